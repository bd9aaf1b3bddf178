/*
 * Opens the program's modules on request and keeps one lazily created instance per module in
 * fields, so repeated calls only show the existing window again. Each starter checks its field for
 * null, creates the module from the global settings on first use and then calls showDialog.
 * starteDatenbank also returns the instance, which lets the voting overview jump to objects in it.
 * Modules that are not present only show an information box over the parent window.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.datenbank.api.IStart;
import de.elrovan.formelsammlung.gui.Formelsammlung;
import de.elrovan.formelsammlung.impl.Kategoriezuweiser;
import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.hauptprogramm.voting.DatenbankModulStarter;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;
import de.elrovan.sternkarte.api.SternkartenFabrik;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Öffnet die Module aus dem Menü und mit den F-Tasten des Hauptfensters. Jedes Modul wird beim
 * ersten Aufruf erzeugt und danach nur wieder angezeigt. Leben und Umrechner sind nicht Teil dieser
 * Installation (wie das Quiz, siehe {@link de.elrovan.quiz.Start}); ihre Einträge sagen das dem
 * Benutzer.
 */
public final class ElrovanModulLoader implements DatenbankModulStarter {

	private final JFrame parent;
	private final KonfigurationDTO globalConfig;
	/**
	 * The language container is obtained once, at construction, and used for the missing-module
	 * messages.
	 */
	private final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();

	/**
	 * These fields stay null until the module's first start and are never reset, so settings
	 * changed after creation do not reach a module that already exists.
	 */
	private de.elrovan.datenbank.Start datenbank;
	private IElrovanModul sternkarte;
	private IElrovanModul simulation;
	private IElrovanModul quiz;
	private Formelsammlung formelsammlung;

	/**
	 * @param parent das Hauptfenster, für die Meldungen
	 * @param globalConfig die Programmeinstellungen, die die Module erhalten
	 */
	public ElrovanModulLoader(final JFrame parent, final KonfigurationDTO globalConfig) {
		this.parent = parent;
		this.globalConfig = globalConfig;
	}

	public void starteLeben() {
		zeigeModulFehlt("h_leben_fehlt");
	}

	public void starteFormelsammlung() {
		if (formelsammlung == null) {
			// The rounding flag is read only now, at first creation.
			formelsammlung = new Formelsammlung(globalConfig.isErgebnisseRunden(), new Kategoriezuweiser());
		}
		formelsammlung.showDialog();
	}

	public void starteSimulation() {
		if (simulation == null) {
			simulation = new de.elrovan.simulationen.Start(globalConfig);
		}
		simulation.showDialog();
	}

	@Override
	public IStart starteDatenbank() {
		if (datenbank == null) {
			datenbank = new de.elrovan.datenbank.Start(globalConfig);
		}
		datenbank.showDialog();
		// Once created, every call returns the same instance, so callers that hold it and callers
		// that go through this method share one database window.
		return datenbank;
	}

	public void starteUmrechner() {
		zeigeModulFehlt("h_umrechner_fehlt");
	}

	public void starteQuiz() {
		if (quiz == null) {
			quiz = new de.elrovan.quiz.Start();
		}
		quiz.showDialog();
	}

	public void starteSternenkarte() {
		if (sternkarte == null) {
			// The coordinate format is also fixed at first creation.
			sternkarte = new SternkartenFabrik(globalConfig.getKoordinatenFormat());
		}
		sternkarte.showDialog();
	}

	private void zeigeModulFehlt(final String schluessel) {
		JOptionPane.showMessageDialog(parent, i18n.getString(schluessel), i18n.getString("h_modul_fehlt_titel"),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
