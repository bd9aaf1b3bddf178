package de.elrovan.konfigurator.impl;

import com.google.common.io.Files;

import de.elrovan.konfigurator.api.IDatenbankkonfiguration;
import de.elrovan.konfigurator.helfer.DateiSchreiber;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Die Klasse haelt die Datenbankeinstellungen und bietet Methoden die Konfigurationsdatei einzulesen bzw. zu schreiben.
 * 
 * Die Datenbankkonfiguration besitzt folgende Schluesselwoerter:
 * <ul>
 * 		<li>sternbild</li>
 * 		<li>id</li>
 * 		<li>src</li>
 * 		<li>bildzoom</li>
 * </ul>
 * 
 * @deprecated Sollte entfernt werden.
 */
@Deprecated
public final class Datenbankkonfiguration implements IDatenbankkonfiguration {

	/**
	 * Fields stay null or 0 until lesen() or ladeStandardKonfiguration() runs. schreiben() writes
	 * an unset string as the text "null", and lesen() reads that back as the text.
	 */
	private final File datenbankConfig;
	private String datenbankName;
	private long datenbankAenderungsDatum;
	private String bildZoomAlgo;
	private String sternbildSprache;
	
	/**
	 * The default file is conf/datenbank.conf, relative to the working directory.
	 */
	protected Datenbankkonfiguration() {
		datenbankConfig = new File("conf" + File.separator + "datenbank.conf");
	}
	
	protected Datenbankkonfiguration(File datenbankConfig) {
		this.datenbankConfig = datenbankConfig;
	}
	
	/**
	 * Liest die Datenbankeinstellungen aus der Datenbankkonfigurationsdatei.
	 * 
	 * @throws IOException Falls die Datei nicht gelesen werden kann.
	 */
	@Override
	public void lesen() throws IOException {
		// Only lines with exactly one '=' and a non-empty value are used. Unknown keys are
		// ignored, and for a duplicate key the last line wins. Fields whose key is absent keep
		// their current value.
		for (String zeile: Files.readLines(datenbankConfig, Charset.forName("UTF-8"))) {
			String[] teile = zeile.split("=");
			if (teile.length == 2) {
				if ("sternbild".equals(teile[0])) {
					sternbildSprache = teile[1];
				} else if ("id".equals(teile[0])) {
					// A non-numeric id throws NumberFormatException and aborts reading. Keys from
					// earlier lines are already applied at that point.
					datenbankAenderungsDatum = Long.parseLong(teile[1]);
				} else if ("src".equals(teile[0])) {
					datenbankName = teile[1];
				} else if ("bildzoom".equals(teile[0])) {
					bildZoomAlgo = teile[1];
				}
			}
		}
	}
	
	/**
	 * Schreiben der Datenbankeinstellungen.
	 * 
	 * @throws IOException Falls die Datei nicht beschrieben werden kann
	 */
	@Override
	public void schreiben() throws IOException {
		// The file is truncated, so these four keys replace all earlier content, including any
		// lines lesen() ignored. Keys are always written in this fixed order.
		DateiSchreiber schreiber = new DateiSchreiber(datenbankConfig);
		schreiber.schreibeZeile("sternbild=" + sternbildSprache);
		schreiber.schreibeZeile("id=" + datenbankAenderungsDatum);
		schreiber.schreibeZeile("src=" + datenbankName);
		schreiber.schreibeZeile("bildzoom=" + bildZoomAlgo);
		schreiber.schliessen();
	}
	
	/**
	 * Gibt den Namen der Datenbank zurueck.
	 * 
	 * @return Name der Datenbank
	 */
	@Override
	public String getDatenbankName() {
		return datenbankName;
	}
	
	/**
	 * Gibt den Namen des Bildzoomalgorithmus zurueck.
	 * 
	 * @return Namen des Bildzoomalgorithmus
	 */
	@Override
	public String getBildZoomAlgorithmus() {
		return bildZoomAlgo;
	}
	
	/**
	 * Gibt die Sprache der Sternbilder zurueck
	 * 
	 * @return Sprache der Sternbilder
	 */
	@Override
	public String getSpracheDerSternbilder() {
		return sternbildSprache;
	}
	
	/**
	 * Gibt das Datum der Datenbank zurueck
	 * 
	 * @return Datum der Datenbank
	 */
	@Override
	public long getDatenbankDatum() {
		return datenbankAenderungsDatum;
	}
	
	@Override
	public void setDatenbankName(String datenbankName) {
		this.datenbankName = datenbankName;
	}
	
	@Override
	public void setBildZoomAlgorithmus(String bildZoomAlgo) {
		this.bildZoomAlgo = bildZoomAlgo;
	}
	
	@Override
	public void setSpracheDerSternbilder(String sternbildSprache) {
		this.sternbildSprache = sternbildSprache;
	}
	
	@Override
	public void setDatenbankDatum(long datenbankAenderungsDatum) {
		this.datenbankAenderungsDatum = datenbankAenderungsDatum;
	}
	
	/**
	 * Erzeugt eine Standardkonfiguration fuer die Datenbank
	 */
	@Override
	public void ladeStandardKonfiguration() {
		// Only sets the fields in memory. Nothing reaches the file until schreiben() runs.
		bildZoomAlgo = "standard";
		datenbankAenderungsDatum = 1L;
		datenbankName = "database";
		sternbildSprache = "lateinisch";
	}
}
