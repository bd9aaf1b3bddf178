package de.elrovan.konfigurator.impl;

import com.google.common.io.Files;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.konfigurator.api.HauptkonfigurationDaten;
import de.elrovan.konfigurator.api.IHauptkonfiguration;
import de.elrovan.konfigurator.helfer.DateiSchreiber;
import de.elrovan.konfigurator.helfer.KoordinatenUmwandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Einstellungen des Programms.
 * 
 * <p>
 * In dieser Datei werden die vielfaeltigen Einstellungen des Programms
 * gehalten und die Sprache des Programms, Browserpfad, die zuletzt
 * ausgewaehlte Zeitzone sowie die letzten Einstellungen zum Standort.
 * </p>
 * 
 * 
 * 
 * Die Hauptkonfiguration besitzt folgende Schluesselwoerter:
 * <ul>
 * 		<li>version</li>
 * 		<li>zulaktu</li>
 * 		<li>sprache</li>
 * 		<li>updates</li>
 * 		<li>brpfad</li>
 * 		<li>zz</li>
 * 		<li>land</li>
 * 		<li>ort</li>
 * 		<li>koordinate</li>
 * 		<li>error</li>
 * 		<li>runden</li>
 * 		<li>schriftgroesse</li>
 * 		<li>xmx = maximale Speicher der JVM</li>
 * 		<li>film</li>
 * 		<li>intro</li>
 * 		<li>koordinatenformat</li>
 * 		<li>gl = veraltete Einstellung, die Land, Ort und Koordinate in einem Wert enthaelt</li>
 * </ul>
 * 
 * 
 * @deprecated Sollte geloescht werden.
 * 
 */
@Deprecated
public final class Hauptkonfiguration implements IHauptkonfiguration {
	
	private static final String ELROVAN_CONF = "conf" + File.separator + "elrovan.conf";
	
	/**
	 * Not final: aktualisiereKonfigDateiMitNewDatei repoints it, first to elrovan.new and
	 * then to the default path.
	 */
	private File elrovanConfig;
	private HauptkonfigurationDaten daten;
	
	/**
	 * The default file is conf/elrovan.conf, relative to the working directory. The data
	 * start as the minimal defaults.
	 */
	protected Hauptkonfiguration() {
		erzeugeMinimalhauptkonfiguration();
		elrovanConfig = new File(ELROVAN_CONF);
	}
	
	/**
	 * These defaults survive a file that lacks the keys. Version, last update and language stay
	 * unset here, so schreiben() refuses until they are read or set.
	 */
	private void erzeugeMinimalhauptkonfiguration() {
		daten = new HauptkonfigurationDaten();
		daten.setLand("Deutschland");
		daten.setSchriftgroesseInPixel(12);
		daten.setXmxInMB(512);
		daten.setFilmFensterAktiv(true);
		daten.setIntroAktiv(true);
		daten.setKoordinatenFormat(KoordinatenFormat.STUNDEN_DEZIMAL);
	}
	
	/**
	 * Rejected here because lesen(), schreiben() and existsElrovanConf() all use the file
	 * without a null check.
	 */
	protected Hauptkonfiguration(File elrovanConfig) {
		if (elrovanConfig == null) {
			throw new IllegalArgumentException("config file is null!");
		}
		this.elrovanConfig = elrovanConfig;
		erzeugeMinimalhauptkonfiguration();
	}
	
	/**
	 * @return Einstellungen
	 */
	@Override
	public HauptkonfigurationDaten getDaten() {
		// Returns the held object itself, so changes made by the caller are written by the next
		// schreiben().
		return daten;
	}
	
	/**
	 * Setzt die Einstellungen
	 * 
	 * @param daten Einstellungen des Programms.
	 */
	@Override
	public void setDaten(HauptkonfigurationDaten daten) {
		this.daten = daten;
	}
	
	/**
	 * 
	 * @return True, falls die Datei existiert, sonst False.
	 */
	public boolean existsElrovanConf() {
		return elrovanConfig.exists();
	}
	
	/**
	 * Liest die Datei aus, die durch den Konstruktor uebergeben wurde.
	 * {@inheritDoc}
	 * 
	 * @throws IOException Falls die Datei nicht gelesen werden kann oder nicht existiert.
	 */
	@Override
	public void lesen() throws IOException {
		if ( !elrovanConfig.exists()) {
			throw new FileNotFoundException(elrovanConfig.getName() + " not found!");
		}
		// Values are merged into the current data, not replacing it, so keys missing from the file
		// keep their previous values. Lines with an empty value, or with more than one '=' (e.g. a
		// path containing '='), are skipped.
		for (String zeile : Files.readLines(elrovanConfig, Charset.forName("UTF-8"))) {
			String[] teile = zeile.split("=");
			if (teile.length == 2 && !teile[1].isEmpty()) {
				setzeEinstellungen(teile);
			}
		}
	}
	
	/**
	 * Uebernimmt eine gelesene Einstellung.
	 * 
	 * @param teile Schluessel und Wert der Einstellung, die aus der Datei gelesen wurden.
	 */
	private void setzeEinstellungen(String[] teile) {
		// Parse errors in numbers, enum names or coordinates escape as runtime exceptions and
		// abort lesen() partway. Settings from earlier lines stay applied.
		if (HauptkonfigurationKonstanten.VERSION.equals(teile[0])) {
			daten.setVersion(teile[1]);
		} else if (HauptkonfigurationKonstanten.ZULETZT_AKTUALISIERT.equals(teile[0])) {
			daten.setZuletztAktualisiert(teile[1]);
		} else if (HauptkonfigurationKonstanten.SPRACHE.equals(teile[0])) {
			daten.setProgrammsprache(teile[1]);
		} else if (HauptkonfigurationKonstanten.UPDATE_BENACHRICHTIGUNG.equals(teile[0])) {
			daten.setUpdatesSuchen(Boolean.parseBoolean(teile[1]));
		} else if (HauptkonfigurationKonstanten.BROWSER_PFAD.equals(teile[0])) {
			daten.setBrowserpfad(teile[1]);
		} else if (HauptkonfigurationKonstanten.ZEITZONE.equals(teile[0])) {
			daten.setZeitzone(teile[1]);
		} else if (HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_LAND.equals(teile[0])) {
			daten.setLand(teile[1]);
		} else if (HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_ORT.equals(teile[0])) {
			daten.setOrt(teile[1]);
		} else if (HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_KOORDINATE.equals(teile[0])) {
			IKoordinate koordinate = KoordinatenUmwandler.parseKoordinate(teile[1]);
			daten.setKoordinate(koordinate);
		} else if (HauptkonfigurationKonstanten.LAND_ORT_KOORDINATE.equals(teile[0])) {
			// Legacy value "Land, Ort (H°M'S)". The country ends at the first comma. The town
			// starts two characters later and ends one before '(', which drops the space.
			// "Deutschland, Goerlitz (14°59'0.0)" gives Deutschland, Goerlitz and 14/59/0.0.
			// Whether gl or land/ort/koordinate wins depends on which line comes later.
			int kommaIndex = teile[1].indexOf(',');
			int klammerIndex = teile[1].indexOf('(');
			daten.setLand(teile[1].substring(0, kommaIndex));
			daten.setOrt(teile[1].substring(kommaIndex + 2, klammerIndex - 1));
			daten.setKoordinate(KoordinatenUmwandler.parseKoordinateFromOldFormat(teile[1]));
		} else if (HauptkonfigurationKonstanten.LOGFILE_GROESSE.equals(teile[0])) {
			// The value is parsed as a double and truncated, so "64.0" is accepted and "64.9"
			// becomes 64.
			daten.setLogFileKb((int) Double.parseDouble(teile[1]));
		} else if (HauptkonfigurationKonstanten.ERGEBNISSE_RUNDEN.equals(teile[0])) {
			daten.setRunden(Boolean.parseBoolean(teile[1]));
		} else if (HauptkonfigurationKonstanten.SCHRIFTGROESSE.equals(teile[0])) {
			daten.setSchriftgroesseInPixel(Integer.parseInt(teile[1]));
		} else if (HauptkonfigurationKonstanten.XMX.equals(teile[0])) {
			daten.setXmxInMB((int) Double.parseDouble(teile[1]));
		} else if (HauptkonfigurationKonstanten.FILM_FENSTER.equals(teile[0])) {
			daten.setFilmFensterAktiv(Boolean.parseBoolean(teile[1]));
		} else if (HauptkonfigurationKonstanten.INTRO.equals(teile[0])) {
			daten.setIntroAktiv(Boolean.parseBoolean(teile[1]));
		} else if (HauptkonfigurationKonstanten.KOORDINATEN_FORMAT.equals(teile[0])) {
			// valueOf accepts only the exact constant name written by schreiben(); anything else
			// throws IllegalArgumentException.
			daten.setKoordinatenFormat(KoordinatenFormat.valueOf(teile[1]));
		}
	}
	
	/**
	 * Speichert die Daten in die durch den Konstruktor erhaltene Datei.
	 * {@inheritDoc}
	 * 
	 * @throws IOException Falls auf die Datei nicht zugegriffen werden kann
	 */
	@Override
	public void schreiben() throws IOException {
		// This check runs before the file is opened, so an incomplete configuration leaves the
		// existing file untouched.
		if (daten.isVersionNichtGesetzt() || daten.isZuletztAktualisiertNichtGesetzt() || daten.isProgrammspracheNichtGesetzt()) {
			throw new UnsupportedOperationException("an uncomplete configuration can't be saved");
		}
		
		DateiSchreiber schreiber = new DateiSchreiber(elrovanConfig);
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.VERSION, daten.getVersion());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.ZULETZT_AKTUALISIERT, daten.getZuletztAktualisiert());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.SPRACHE, daten.getProgrammsprache());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.UPDATE_BENACHRICHTIGUNG, Boolean.toString(daten.isUpdatesSuchen()));
		// An unset string is written as the text "null", and lesen() reads that back as the text
		// rather than as null.
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.BROWSER_PFAD, daten.getBrowserpfad());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.ZEITZONE, daten.getZeitzone());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_LAND, daten.getLand());
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_ORT, daten.getOrt());
		// Without a coordinate the line is omitted, so a later lesen() keeps whatever coordinate
		// is already held.
		if (daten.getKoordinate() != null) {
			schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.BEOBACHTUNGSSTANDORT_KOORDINATE, KoordinatenUmwandler.toString(daten.getKoordinate()));
		}
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.LOGFILE_GROESSE, Integer.toString(daten.getLogFileKb()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.ERGEBNISSE_RUNDEN, Boolean.toString(daten.isRunden()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.SCHRIFTGROESSE, Integer.toString(daten.getSchriftgroesseInPixel()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.XMX, Integer.toString(daten.getXmxInMB()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.FILM_FENSTER, Boolean.toString(daten.isFilmFensterAktiv()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.INTRO, Boolean.toString(daten.isIntroAktiv()));
		schreiber.verketteUndSchreibeZeile(HauptkonfigurationKonstanten.KOORDINATEN_FORMAT, daten.getKoordinatenFormat().name());
		schreiber.schliessen();
	}
	
	/**
	 * Erzeugt eine Standardkonfiguration.
	 */
	@Override
	public void ladeStandardKonfiguration() {
		// The browser path is the literal text "null", the same text an unset path produces on
		// writing.
		daten.setBrowserpfad("null");
		daten.setLand("Deutschland");
		daten.setOrt("Goerlitz");
		daten.setKoordinate(new Koordinate(14, 59, 0.0));
		daten.setLogFileKb(64);
		daten.setProgrammsprache("deutsch");
		daten.setSchriftgroesseInPixel(12);
		daten.setUpdatesSuchen(true);
		daten.setVersion("4.3.3"); 
		daten.setZeitzone("GMT +01:00h");
		daten.setZuletztAktualisiert("29.09.2010");
		daten.setXmxInMB(512);
		daten.setIntroAktiv(true);
		daten.setFilmFensterAktiv(true);
		daten.setKoordinatenFormat(KoordinatenFormat.STUNDEN_DEZIMAL);
	}
	
	/**
	 * Prueft, ob die Datei elrovan.new existiert.
	 * 
	 * @return True, falls die Datei existiert, sonst False.
	 */
	public boolean existsElrovanNew() {
		// Relative to the working directory, not to conf.
		return new File("elrovan.new").exists();
	}
	
	/**
	 * Fuehrt das Update der Konfiguration innerhalb der Konfigurationsdatei durch.
	 * 
	 * @throws FileNotFoundException Falls die Datei elrovan.new nicht existiert
	 * @throws IOException Falls eine der Dateien nicht gelesen oder geschrieben werden kann
	 */
	@Override
	public void aktualisiereKonfigDateiMitNewDatei() throws IOException {
		// Order matters. elrovan.new is read first only to capture version and last-update
		// date. The existing configuration is then read over the same data and those two values
		// are restored. Because lesen() merges, keys present only in the new file also survive.
		File file = new File("elrovan.new");
		if ( !file.exists()) {
			throw new FileNotFoundException(file.getName() + " don't exists");
		}
		elrovanConfig = file;
		lesen();
		String version = daten.getVersion();
		String zuletztAktualisiert = daten.getZuletztAktualisiert();
		
		// Always switches to the default path, even if this object was built for another file.
		// Later lesen() and schreiben() calls use this path.
		elrovanConfig = new File(ELROVAN_CONF);
		lesen();
		daten.setVersion(version);
		daten.setZuletztAktualisiert(zuletztAktualisiert);
		schreiben();
		// If the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
		if ( !file.delete()) {
			file.deleteOnExit();
		}
	}
}
