/*
 * Fills the formula view for one key. It asks the category's IFabrik how many inputs the formula
 * has and writes the description, formula and result texts from the language container into the
 * controls held by GUIBuilderParameter. Input rows the formula does not use are hidden.
 */
package de.elrovan.formelsammlung.controls;

import de.elrovan.formelsammlung.api.IKategoriezuweiser;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Zeigt die Texte einer Formel in der Formelsammlung an. Die Texte stehen in den Sprachdateien
 * unter dem Schlüssel der Formel mit den Endungen _b (Beschreibung), _f (Formel), _p1 bis _p8
 * (Eingabewerte) und _e (Ergebnis).
 */
public final class GUIBuilder {

	/** Die zu beschriftenden Bedienelemente. */
	private final GUIBuilderParameter parameter;
	/** Die Texte. */
	private final ISprachcontainer i18n;
	/** Liefert die Anzahl der Eingabewerte einer Formel. */
	private final IKategoriezuweiser kategoriezuweiser;

	/**
	 * Konstruktor.
	 *
	 * @param parameter die zu beschriftenden Bedienelemente
	 * @param i18n die Texte
	 * @param kategoriezuweiser ordnet den Kategorien ihre Fabriken zu
	 */
	public GUIBuilder(final GUIBuilderParameter parameter, final ISprachcontainer i18n,
			final IKategoriezuweiser kategoriezuweiser) {
		this.parameter = parameter;
		this.i18n = i18n;
		this.kategoriezuweiser = kategoriezuweiser;
	}

	/**
	 * Zeigt Beschreibung, Formel und Ergebnisbeschriftung einer Formel an und nur so viele
	 * Eingabefelder, wie die Formel Werte braucht.
	 *
	 * @param kategorie Nummer der Kategorie
	 * @param formelKey Schlüssel der Formel
	 * @throws IllegalArgumentException wenn die Kategorie die Formel nicht kennt
	 */
	public void loadAndShowFormelTexte(final int kategorie, final String formelKey) {
		// This is asked first, so an unknown key throws before any label has changed.
		final int anzahl = kategoriezuweiser.getFabrikFuerKategorie(kategorie).getAnzahlParameter(formelKey);
		parameter.getBeschreibungsLabel().setText(i18n.getHtmlString(formelKey + "_b"));
		parameter.getFormelanzeigeLabel().setText(i18n.getHtmlString(formelKey + "_f"));
		final List<JLabel> labels = parameter.getParameterLabels();
		final List<JTextField> werte = parameter.getParameterWerte();
		// The loop runs over the label list, so the field list must be at least as long, and both
		// lists must be set before this call.
		for (int i = 0; i < labels.size(); i++) {
			// With 3 inputs and 8 labels, rows 0 to 2 show _p1 to _p3, and rows 3 to 7 are hidden
			// with empty text.
			final boolean sichtbar = i < anzahl;
			labels.get(i).setText(sichtbar ? i18n.getString(formelKey + "_p" + (i + 1)) : "");
			labels.get(i).setVisible(sichtbar);
			werte.get(i).setVisible(sichtbar);
		}
		parameter.getErgebnisLabel().setText(i18n.getString(formelKey + "_e"));
	}
}
