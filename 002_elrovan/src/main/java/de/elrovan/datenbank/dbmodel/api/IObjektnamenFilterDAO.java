package de.elrovan.datenbank.dbmodel.api;

import java.util.List;

/**
 * Liefert die Objektnamen einer Kategorie, wahlweise gefiltert.
 */
public interface IObjektnamenFilterDAO {

	/**
	 * @param kategorieIndex Index in der nach Namen sortierten Kategorienliste (9 = Sternbilder)
	 * @param filterAktiv true, wenn die Filterkonfiguration angewendet wird
	 * @param filterKonfiguration die Filtereinstellungen
	 * @return die Namen, aufsteigend sortiert
	 */
	List<String> getNamenFuerKategorie(int kategorieIndex, boolean filterAktiv,
			FilterkonfigurationDto filterKonfiguration);
}
