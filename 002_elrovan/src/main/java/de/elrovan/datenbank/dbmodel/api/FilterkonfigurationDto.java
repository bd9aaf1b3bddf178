/*
 * Holds the filter switch and, per category index, a lazily created row of ten strings. Rows are
 * prefilled with empty strings and null writes are stored as empty, so reads never return null.
 */
package de.elrovan.datenbank.dbmodel.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Filtereinstellungen der Namensliste, je Kategorie-Index zehn Werte:
 * 0 Objekttyp, 1 Spektraltyp, 2 Leuchtkraftklasse, 3 Entfernung, 4 scheinbare Helligkeit,
 * 5 Flächenhelligkeit, 6 absolute Helligkeit (3 bis 6 als Vergleich, z.B. "&lt; 10" oder
 * "between 1 and 3"), 7 "true" = nur mit Notiz, 8 nur mit Bild, 9 "hinzugefügt am" (Datumsanfang).
 * Ein nicht gesetzter Wert ist leer, nie null.
 */
public final class FilterkonfigurationDto {

	/** Anzahl der Werte je Kategorie */
	public static final int ANZAHL_PARAMETER = 10;

	private boolean filterAktiv;

	private final Map<Integer, String[]> parameterJeKategorie = new HashMap<>();

	public boolean isFilterAktiv() {
		return filterAktiv;
	}

	public void setFilterAktiv(final boolean filterAktiv) {
		this.filterAktiv = filterAktiv;
	}

	/**
	 * @param kategorieIndex Index der Kategorie
	 * @param parameter Nummer des Werts (0 bis 9)
	 * @return der Wert, leer wenn nicht gesetzt
	 */
	public String getParameterWert(final int kategorieIndex, final int parameter) {
		// A category that was never written reads as empty for every parameter. Once its row
		// exists, a parameter outside 0 to 9 throws ArrayIndexOutOfBoundsException.
		final String[] werte = parameterJeKategorie.get(kategorieIndex);
		if (werte == null) {
			return "";
		}
		return werte[parameter];
	}

	/**
	 * @param kategorieIndex Index der Kategorie
	 * @param parameter Nummer des Werts (0 bis 9)
	 * @param wert der Wert, null wird als leer gespeichert
	 */
	public void setParameterWert(final int kategorieIndex, final int parameter, final String wert) {
		// The first write to a category creates its row. For example, setParameterWert(3, 4, "<
		// 10") on a fresh object makes (3, 4) read "< 10", while (3, 5) reads empty.
		final String[] werte = parameterJeKategorie.computeIfAbsent(kategorieIndex, k -> {
			final String[] leer = new String[ANZAHL_PARAMETER];
			Arrays.fill(leer, "");
			return leer;
		});
		werte[parameter] = wert == null ? "" : wert;
	}
}
