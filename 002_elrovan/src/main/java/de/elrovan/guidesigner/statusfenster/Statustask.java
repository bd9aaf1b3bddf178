/*
 * Timer task that advances the StatusGui progress bar by a fixed step on every run, so the bar
 * keeps moving while work goes on.
 */
package de.elrovan.guidesigner.statusfenster;

import java.util.TimerTask;

/**
 * Bewegt den Fortschrittsbalken des eigenständigen Statusfensters bei jedem Aufruf weiter, damit
 * sichtbar ist, dass das Programm arbeitet.
 */
final class Statustask extends TimerTask {

	/**
	 * Um so viele Prozent rückt der Balken pro Aufruf vor.
	 */
	private static final int SCHRITT = 10;

	private final StatusGui statusGui;

	Statustask(final StatusGui statusGui) {
		this.statusGui = statusGui;
	}

	@Override
	public void run() {
		// Example: 90 becomes 100 and is shown, while 100 becomes 110 and wraps to 0. The bar
		// therefore cycles from 0 to 100 in steps of 10.
		final int fortschritt = statusGui.getFortschritt() + SCHRITT;
		// Beim Erreichen des Endes beginnt der Balken wieder von vorn.
		statusGui.setFortschritt(fortschritt > 100 ? 0 : fortschritt);
	}
}
