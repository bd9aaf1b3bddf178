package de.elrovan.guidesigner;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Setzt die in den Einstellungen gewählte Schriftgröße auf die angemeldeten Komponenten.
 */
public interface IGuiDesigner {

	/**
	 * Meldet eine Komponente an und setzt sofort ihre Schrift.
	 *
	 * @param komponente Die Komponente
	 * @param ueberschrift true für Überschriften (fett und größer), sonst false
	 */
	void addComponent(JComponent komponente, boolean ueberschrift);

	/**
	 * @param ueberschrift true für die Schrift der Überschriften, sonst die normale Schrift
	 * @return Die Schrift in der eingestellten Größe
	 */
	Font getFont(boolean ueberschrift);
}
