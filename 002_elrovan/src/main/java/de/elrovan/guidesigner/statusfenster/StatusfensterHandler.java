/*
 * Owns at most one Statusthread at a time. startAnimation creates it, and stopAnimation or the
 * next start closes it. Every method is synchronized, so calls from a worker thread and from the
 * event thread do not race on that field.
 */
package de.elrovan.guidesigner.statusfenster;

import javax.swing.JFrame;

/**
 * Zeigt während einer längeren Arbeit einen Wartedialog über einem Fenster (ohne Fenster ein
 * eigenes Statusfenster) und gibt den Fortschritt weiter.
 */
public final class StatusfensterHandler {

	private final JFrame parent;
	private final String meldung;
	private Statusthread statusthread;

	/**
	 * @param parent Fenster, über dem der Wartedialog liegt; null für ein eigenes Statusfenster
	 * @param meldung Die anzuzeigende Meldung
	 */
	public StatusfensterHandler(final JFrame parent, final String meldung) {
		this.parent = parent;
		this.meldung = meldung;
	}

	/**
	 * Zeigt den Wartedialog an. Ein noch laufender wird vorher geschlossen.
	 */
	public synchronized void startAnimation() {
		if (statusthread != null) {
			statusthread.closeGUI();
		}
		statusthread = new Statusthread(parent, meldung);
		statusthread.start();
	}

	/**
	 * Schließt den Wartedialog.
	 */
	public synchronized void stopAnimation() {
		// Calling this again, or before any start, does nothing.
		if (statusthread != null) {
			statusthread.closeGUI();
			statusthread = null;
		}
	}

	/**
	 * @param fortschritt Fortschritt in Prozent (0-100)
	 */
	public synchronized void setProgress(final int fortschritt) {
		// Progress set while no dialog is shown is dropped; it is not stored for the next start.
		if (statusthread != null) {
			statusthread.setProgress(fortschritt);
		}
	}

	/**
	 * @return Fortschritt in Prozent, -1 wenn kein Wartedialog angezeigt wird
	 */
	public synchronized int getProgress() {
		return statusthread != null ? statusthread.getProgress() : -1;
	}
}
