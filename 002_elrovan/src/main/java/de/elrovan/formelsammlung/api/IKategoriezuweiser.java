package de.elrovan.formelsammlung.api;

import de.elrovan.formelsammlung.berechnungen.api.IFabrik;

import java.util.List;

/**
 * Ordnet jeder Kategorie der Formelsammlung ihre Formeln und ihre Fabrik zu. Die Kategorien sind in
 * der Reihenfolge der Texte fs_gui7 bis fs_gui12 nummeriert: 0 Astronomie, 1 Mechanik, 2 Optik,
 * 3 Elektrizität, 4 Wärmelehre, 5 Atomphysik.
 */
public interface IKategoriezuweiser {

	/**
	 * @param kategorie Nummer der Kategorie (0 bis 5)
	 * @return die Schlüssel der Formeln dieser Kategorie; jeder Schlüssel ist zugleich der
	 *         Sprachschlüssel ihres Namens
	 */
	List<String> getFormelnFuerKategorie(int kategorie);

	/**
	 * @param kategorie Nummer der Kategorie (0 bis 5)
	 * @return die Fabrik, die die Formeln dieser Kategorie erzeugt
	 */
	IFabrik getFabrikFuerKategorie(int kategorie);
}
