package de.elrovan.guidesigner.components.search;

/**
 * Wird von der {@link JComboBoxWithSearch} aufgerufen, wenn ein Eintrag der Liste ausgewählt wird.
 */
@FunctionalInterface
public interface ItemSelectedListener {

	/**
	 * @param eintrag Der ausgewählte Eintrag
	 */
	void call(String eintrag);
}
