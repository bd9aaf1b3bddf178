/*
 * Module entry for the simulations. It creates the main simulation window through the Guice
 * injector the first time it is shown and reuses that window after that.
 */
package de.elrovan.simulationen;

import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.simulationen.dbmodel.BeanFactory;

/**
 * Einsprungpunkt des Simulationsmoduls. Die Datenbank öffnet das Hauptprogramm.
 */
public final class Start implements IElrovanModul {

	/**
	 * Stays null until the first showDialog call.
	 */
	private SimulationHauptfenster hauptfenster;

	/**
	 * @param globalConfig die Programmeinstellungen; die Simulationen lesen zur Zeit keine davon
	 */
	public Start(final KonfigurationDTO globalConfig) {
		// Der Injector und das Fenster entstehen erst beim ersten Öffnen.
	}

	@Override
	public void showDialog() {
		if (hauptfenster == null) {
			// The injector is first requested here, so nothing is injected before the module is
			// opened.
			hauptfenster = BeanFactory.getInjector().getInstance(SimulationHauptfenster.class);
		}
		hauptfenster.showDialog();
	}
}
