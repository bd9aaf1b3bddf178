package de.elrovan.hauptprogramm.konfiguration;

/**
 * Dieses Interface wird im Konfigurationsdialog verwendet, um das Hauptprogramm
 * zu benachrichtigen. (GRASP: indirection)
 * 
 *
 */
public interface IStartDialog {

	/**
	 * Es wird ein normaler Start durchgeführt, also nicht ein Setup durchgeführt
	 * (erstes Mal starten), sondern das normale Programm.
	 */
	public void starteNormal();

	/**
	 * Macht den Dialog von der Konfiguration verschwinden.
	 */
	public void hideDialog();

}
