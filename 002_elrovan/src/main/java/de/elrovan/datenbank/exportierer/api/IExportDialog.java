/*
 * Declares what an export thread may see and do with the export dialog. The thread reads which
 * selection kinds are active, their chosen values, redirected import objects and the notes and
 * images options. It then reports progress through output text, percentage, remaining time, button
 * state and cursor, and finishes with exportEnde.
 */
package de.elrovan.datenbank.exportierer.api;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.io.File;

import javax.swing.JFrame;

/**
 * Der Exportdialog, wie ihn die Exportthreads sehen: die Auswahl der zu exportierenden Objekte,
 * Optionen und die Anzeige des Fortschritts.
 */
public interface IExportDialog {

	/**
	 * The selection queries come in pairs by name with the getAuswahl methods below; this
	 * interface alone does not say how a thread combines them.
	 */
	boolean objektIsSelected();

	boolean kategorieIsSelected();

	boolean autorIsSelected();

	boolean tagIsSelected();

	boolean zeitraumIsSelected();

	String getAuswahlObjekt();

	String getAuswahlKategorie();

	String getAuswahlAutor();

	String getAuswahlTag();

	String getAuswahlZeitraum();

	/**
	 * @return die von einem Import in die XML-Datei umgeleiteten Objekte, leer wenn keine
	 */
	IElrovanObjekt[] getUmgeleitetVonImport();

	boolean isNotizenExportieren();

	boolean isBilderExportieren();

	void setAusgabe(String text);

	void setStatus(int prozent);

	/**
	 * @param sekunden geschaetzte Restzeit in Sekunden
	 */
	void setRestzeit(long sekunden);

	void setButtonEnable(boolean enabled);

	void setCursurWait(boolean warten);

	/**
	 * Meldet das Ende des Exports.
	 *
	 * @param erfolgreich ob der Export gelang
	 * @param meldung Meldung bei Erfolg
	 * @param datei geschriebene Datei
	 */
	void exportEnde(boolean erfolgreich, String meldung, File datei);

	JFrame getDialog();
}
