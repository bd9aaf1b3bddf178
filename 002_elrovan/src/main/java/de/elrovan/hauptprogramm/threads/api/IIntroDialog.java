package de.elrovan.hauptprogramm.threads.api;

/**
 * Rückmeldung des Intros an das Hauptfenster (siehe IntroThread).
 */
public interface IIntroDialog {

	/**
	 * @return Breite des Hauptfensters in Pixel; das Hintergrundbild wird an dessen rechten Rand geschoben
	 */
	int getWidth();

	/**
	 * Das Intro ist beendet: das Hauptfenster zeigt seine Komponenten und startet die Timer.
	 */
	void finishIntro();
}
