/*
 * Module entry for the quiz that shows only an information message. The message box has no parent
 * window, and both its title and its text come from the language container.
 */
package de.elrovan.quiz;

import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import javax.swing.JOptionPane;

/**
 * Platzhalter für das Quiz-Modul: das Quiz ist nicht Teil dieser Installation (der erste Stand des
 * Programms enthält keinen Code dafür). Wie die Menüeinträge "Leben" und "Umrechner" des
 * Hauptfensters teilt diese kleine Klasse dem Benutzer das nur mit. Aufgerufen vom Hauptfenster
 * (F8, über den ElrovanModulLoader) und vom Update-Tool, das während des Downloads das Quiz anbietet.
 */
public final class Start implements IElrovanModul {

	private final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();

	@Override
	public void showDialog() {
		JOptionPane.showMessageDialog(null, i18n.getString("h_quiz_fehlt"), i18n.getString("h_modul_fehlt_titel"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
