/*
 * Konfigurator converts between an XML properties file and a KonfigurationDTO, keyed by the names
 * of the KonfigurationKeys constants. read loads the file and parses each string into the DTO's
 * typed field, filling defaults only for a few keys that may be absent or empty. write does the
 * reverse and replaces the file. getDefault builds a complete set of start values.
 * updateConfigurationFromOldConfFile combines these with Hauptkonfiguration to refresh version and
 * date. The only instance state is the file path, so renaming a KonfigurationKeys constant makes
 * existing files unreadable for that key.
 */
package de.elrovan.konfigurator.impl;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.konfigurator.api.HauptkonfigurationDaten;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.api.KonfigurationKeys;
import de.elrovan.konfigurator.api.Land;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Diese Klasse liest und schreibt die Konfigurationsdatei im XML-Format von {@link Properties}.
 */
public final class Konfigurator implements IKonfigurator {

	/**
	 * Used in three places: by read when the key is empty, by write when the DTO value is empty,
	 * and by getDefault.
	 */
	public static final String DEFAULT_HOMEPAGE_HOSTNAME = "astro-portal.example";

	/**
	 * Used by read only when the PORT key is missing entirely, and by write when the DTO port is
	 * 0.
	 */
	public static final int DEFAULT_PORT = 9443;

	private static final String DEFAULT_THEME = "Nimbus";

	/**
	 * Both read and write open this path, so they always work on the same file; a relative path
	 * resolves against the process working directory.
	 */
	private final String konfigDatei;


	private Konfigurator() {
		this("");
	}
	
	/**
	 * Erzeugt einen Konfigurator mit der übergebenen Konfigurationsdatei (XML)<br>
	 * <br>
	 * Die Konfigurationsdatei wird <b>nicht</b> automatisch erstellt, falls sie nicht existiert.<br>
	 * <br>
	 * <code>write</code> überschreibt eine vorhandene Konfigurationsdatei <b>immer</b>.<br>
	 * <br>
	 * <code>read</code> sucht nach einer vorhandenen Konfigurationsdatei.
	 * 
	 * @param konfigDatei Pfad der Konfigurationsdatei
	 */
	protected Konfigurator(final String konfigDatei) {
		super();
		this.konfigDatei = konfigDatei;
	}

	@Override
	public KonfigurationDTO read() throws IOException {
		Properties props;
		KonfigurationDTO dto;
		String temp;

		props = new Properties();
		// try-with-resources closes the stream on every path; a missing file surfaces as
		// FileNotFoundException to the caller, and no defaults are substituted.
		try (FileInputStream fis = new FileInputStream(this.konfigDatei)) {
			// Expects the XML properties format that storeToXML produces in write.
			props.loadFromXML(fis);
			dto = new KonfigurationDTO();

			temp = props.getProperty(KonfigurationKeys.BEOBACHTUNGSSTANDORT_KOORDINATE.name());
			// Parses the string that write stored with Koordinate.toString, so both sides must
			// stay compatible.
			dto.setBeobachtungsortKoordinate(new Koordinate(temp));
			// Enum valueOf throws NullPointerException for a missing key and
			// IllegalArgumentException for an unknown name, so this key and the other enum keys
			// are mandatory.
			dto.setBeobachtungsortLand(Land.valueOf(props.getProperty(KonfigurationKeys.BEOBACHTUNGSSTANDORT_LAND.name())));
			dto.setBeobachtungsortStadt(props.getProperty(KonfigurationKeys.BEOBACHTUNGSSTANDORT_STADT.name()));
			dto.setBildZoomAlgorithmus(props.getProperty(KonfigurationKeys.BILD_ZOOM_ALGORITHMUS.name()));
			dto.setBrowserpfad(props.getProperty(KonfigurationKeys.BROWSER_PFAD.name()));
			dto.setDatenbankName(props.getProperty(KonfigurationKeys.DATENBANK_NAME.name()));
			// Long.parseLong, like the Integer.parseInt calls below, throws NumberFormatException
			// on a missing key, which aborts the whole read.
			dto.setDatenbankUpdateDatum(Long.parseLong(props.getProperty(KonfigurationKeys.DATENBANK_UPDATE_DATUM.name())));
			// Boolean.parseBoolean yields false for null or any text other than "true" (case
			// ignored), so a missing flag here reads as false rather than failing.
			dto.setErgebnisseRunden(Boolean.parseBoolean(props.getProperty(KonfigurationKeys.ERGEBNISSE_RUNDEN.name())));
			dto.setFilmFensterZeigen(Boolean.parseBoolean(props.getProperty(KonfigurationKeys.FILM_FENSTER_ZEIGEN.name())));
			dto.setIntroZeigen(Boolean.parseBoolean(props.getProperty(KonfigurationKeys.INTRO_ZEIGEN.name())));
			dto.setKoordinatenFormat(KoordinatenFormat.valueOf(props.getProperty(KonfigurationKeys.KOORDINATEN_FORMAT.name())));
			dto.setLogFileInKb(Integer.parseInt(props.getProperty(KonfigurationKeys.LOGFILE_GROESSE.name())));
			dto.setLogLevel(LogLevel.valueOf(props.getProperty(KonfigurationKeys.LOG_LEVEL.name())));
			dto.setNachUpdatesSuchen(Boolean.parseBoolean(props.getProperty(KonfigurationKeys.UPDATE_BENACHRICHTIGUNG.name())));
			temp = props.getProperty(KonfigurationKeys.ANONYME_BENUTZERSTATISTIK.name());
			// Unlike the plain boolean keys above, a missing entry here means true; an explicit
			// "false" is still honoured.
			if (temp == null) {
				// nicht gefunden => in diesem Fall true, also senden...
				dto.setAnonymeBenutzerstatistikSenden(true);
			} else {
				dto.setAnonymeBenutzerstatistikSenden(Boolean.parseBoolean(temp));
			}
			temp = props.getProperty(KonfigurationKeys.SEND_WINDOW_ACCESS.name());
			if (temp == null) {
				// nicht gefunden => in diesem Fall true, also senden...
				dto.setSendWindowAccess(true);
			} else {
				dto.setSendWindowAccess(Boolean.parseBoolean(temp));
			}
			dto.setSchriftgroesseInPixel(Integer.parseInt(props.getProperty(KonfigurationKeys.SCHRIFTGROESSE_IN_PIXEL.name())));
			dto.setSprache(props.getProperty(KonfigurationKeys.SPRACHE.name()));
			dto.setSternbildSprache(SternbildSprache.valueOf(props.getProperty(KonfigurationKeys.STERNBILD_SPRACHE.name())));
			dto.setVersion(props.getProperty(KonfigurationKeys.VERSION.name()));
			dto.setXmxInMB(Integer.parseInt(props.getProperty(KonfigurationKeys.XMX_IN_MB.name())));
			dto.setZeitzoneFuerBeobachtungsort(props.getProperty(KonfigurationKeys.ZEITZONE.name()));
			dto.setZuletztAktualisiertDatum(props.getProperty(KonfigurationKeys.ZULETZT_AKTUALISIERT.name()));
			temp = props.getProperty(KonfigurationKeys.UPDATE_URL.name());
			// leere oder veraltete Update-URL durch die Standard-URL ersetzen
			if (Check.isEmpty(temp) || temp.contains("alt-portal.example")) {
				dto.setUpdateUrl("https://www.astro-portal.example/ps/update.txt");
			} else {
				dto.setUpdateUrl(temp);
			}
			temp = props.getProperty(KonfigurationKeys.HOMEPAGE_HOSTNAME.name());
			if (Check.isEmpty(temp)) {
				dto.setHomepageHostname(DEFAULT_HOMEPAGE_HOSTNAME);
			} else {
				dto.setHomepageHostname(temp);
			}
			temp = props.getProperty(KonfigurationKeys.PORT.name());
			// Only absence triggers the default; an empty or non-numeric value throws
			// NumberFormatException.
			if (temp != null) {
				dto.setPort(Integer.parseInt(temp));
			} else {
				dto.setPort(DEFAULT_PORT);
			}
			temp = props.getProperty(KonfigurationKeys.VOTING_ACTIVE.name());
			// Here an empty value counts like a missing one and gives true.
			if (temp == null || temp.isEmpty()) {
				dto.setVotingActive(true);
			} else {
				dto.setVotingActive(Boolean.parseBoolean(temp));
			}
			dto.setGuiTheme(props.getProperty(KonfigurationKeys.GUI_THEME.name()));
			// Only a missing key falls back to the default theme; an empty string is kept as is.
			if (dto.getGuiTheme() == null) {
				dto.setGuiTheme(DEFAULT_THEME);
			}
			// The two-argument getProperty supplies the default, so files without these keys still
			// load.
			dto.setUseFlickr(Boolean.parseBoolean(props.getProperty(KonfigurationKeys.USE_FLICKR.name(), "false")));
			dto.setPhtUsername(props.getProperty(KonfigurationKeys.PHT_USERNAME.name(), ""));
			return dto;
		}
	}

	@Override
	public void write(final KonfigurationDTO dto) throws IOException {
		Properties props;

		props = new Properties();
		props.put(KonfigurationKeys.BEOBACHTUNGSSTANDORT_KOORDINATE.name(), dto.getBeobachtungsortKoordinate().toString());
		props.put(KonfigurationKeys.BEOBACHTUNGSSTANDORT_LAND.name(), dto.getBeobachtungsortLand().name());
		props.put(KonfigurationKeys.BEOBACHTUNGSSTANDORT_STADT.name(), dto.getBeobachtungsortStadt());
		props.put(KonfigurationKeys.BILD_ZOOM_ALGORITHMUS.name(), dto.getBildZoomAlgorithmus());
		if (dto.getBrowserpfad() == null) {
			// Stores the literal text "null"; read then returns the string "null" rather than a
			// null reference.
			props.put(KonfigurationKeys.BROWSER_PFAD.name(), "null");
		} else {
			props.put(KonfigurationKeys.BROWSER_PFAD.name(), dto.getBrowserpfad());
		}
		props.put(KonfigurationKeys.DATENBANK_NAME.name(), dto.getDatenbankName());
		props.put(KonfigurationKeys.DATENBANK_UPDATE_DATUM.name(), Long.toString(dto.getDatenbankUpdateDatum()));
		props.put(KonfigurationKeys.ERGEBNISSE_RUNDEN.name(), Boolean.toString(dto.isErgebnisseRunden()));
		props.put(KonfigurationKeys.FILM_FENSTER_ZEIGEN.name(), Boolean.toString(dto.isFilmFensterZeigen()));
		props.put(KonfigurationKeys.INTRO_ZEIGEN.name(), Boolean.toString(dto.isIntroZeigen()));
		props.put(KonfigurationKeys.KOORDINATEN_FORMAT.name(), dto.getKoordinatenFormat().name());
		props.put(KonfigurationKeys.LOGFILE_GROESSE.name(), Integer.toString(dto.getLogFileInKb()));
		props.put(KonfigurationKeys.LOG_LEVEL.name(), dto.getLogLevel().name());
		props.put(KonfigurationKeys.SCHRIFTGROESSE_IN_PIXEL.name(), Integer.toString(dto.getSchriftgroesseInPixel()));
		props.put(KonfigurationKeys.SPRACHE.name(), dto.getSprache());
		props.put(KonfigurationKeys.STERNBILD_SPRACHE.name(), dto.getSternbildSprache().name());
		props.put(KonfigurationKeys.UPDATE_BENACHRICHTIGUNG.name(), Boolean.toString(dto.isNachUpdatesSuchen()));
		props.put(KonfigurationKeys.ANONYME_BENUTZERSTATISTIK.name(), Boolean.toString(dto.isAnonymeBenutzerstatistikSenden()));
		props.put(KonfigurationKeys.SEND_WINDOW_ACCESS.name(), Boolean.toString(dto.isSendWindowAccess()));
		if (dto.getVersion() == null) {
			// getDefault leaves the version unset, so its result must receive a version before it
			// is passed here.
			throw new IllegalStateException("property Elrovan version is null");
		}
		props.put(KonfigurationKeys.VERSION.name(), dto.getVersion());
		props.put(KonfigurationKeys.XMX_IN_MB.name(), Integer.toString(dto.getXmxInMB()));
		props.put(KonfigurationKeys.ZEITZONE.name(), dto.getZeitzoneFuerBeobachtungsort());
		props.put(KonfigurationKeys.ZULETZT_AKTUALISIERT.name(), dto.getZuletztAktualisiertDatum());
		props.put(KonfigurationKeys.UPDATE_URL.name(), dto.getUpdateUrl());
		if (Check.isEmpty(dto.getHomepageHostname())) {
			// write changes the caller's DTO here and for port and phtUsername, so the defaults
			// are visible to the caller afterwards.
			dto.setHomepageHostname(DEFAULT_HOMEPAGE_HOSTNAME);
		}
		props.put(KonfigurationKeys.HOMEPAGE_HOSTNAME.name(), dto.getHomepageHostname());
		// A port of 0 is treated as unset: 0 is stored and returned as 9443.
		if (dto.getPort() == 0) {
			dto.setPort(DEFAULT_PORT);
		}
		props.put(KonfigurationKeys.PORT.name(), Integer.toString(dto.getPort()));
		// String concatenation gives "true" or "false", the same form Boolean.toString produces
		// above.
		props.put(KonfigurationKeys.VOTING_ACTIVE.name(), "" + dto.isVotingActive());
		if (dto.getGuiTheme() == null) {
			props.put(KonfigurationKeys.GUI_THEME.name(), DEFAULT_THEME);
		} else {
			props.put(KonfigurationKeys.GUI_THEME.name(), dto.getGuiTheme());
		}
		props.put(KonfigurationKeys.USE_FLICKR.name(), "" + dto.isUseFlickr());
		if (dto.getPhtUsername() == null) {
			dto.setPhtUsername("");
		}
		props.put(KonfigurationKeys.PHT_USERNAME.name(), dto.getPhtUsername());
		
		// FileOutputStream truncates an existing file, so the previous content is lost even if
		// storeToXML later fails.
		try (FileOutputStream fos = new FileOutputStream(this.konfigDatei)) {
			props.storeToXML(fos, "Elrovan Konfigurationsdatei");
		}
	}

	@Override
	public boolean updateConfigurationFromOldConfFile() throws IOException {
		HauptkonfigurationDaten daten;
		Hauptkonfiguration hauptkonfiguration;
		KonfigurationDTO dto;
		boolean existsElrovanNew;

		// Returns true only when Hauptkonfiguration reported a new file, whether or not this
		// configuration file already existed.
		hauptkonfiguration = new Hauptkonfiguration();
		existsElrovanNew = hauptkonfiguration.existsElrovanNew();
		// The update step runs before lesen, so the version and date taken from getDaten reflect
		// the state after any update.
		if (existsElrovanNew) {
			hauptkonfiguration.aktualisiereKonfigDateiMitNewDatei();
		}
		hauptkonfiguration.lesen();
		daten = hauptkonfiguration.getDaten();
		if (new File(this.konfigDatei).exists()) {
			// An existing file without a new main file is left unchanged.
			if (existsElrovanNew) {
				// Version und Datum aus der Hauptkonfiguration übernehmen
				dto = read();
				dto.setVersion(daten.getVersion());
				dto.setZuletztAktualisiertDatum(daten.getZuletztAktualisiert());
				write(dto);
			}
		} else {
			// noch keine Konfigurationsdatei vorhanden, also Default-Werte verwenden
			dto = getDefault();
			dto.setVersion(daten.getVersion());
			dto.setZuletztAktualisiertDatum(daten.getZuletztAktualisiert());
			write(dto);
		}
		return existsElrovanNew;
	}
	
	@Override
	public KonfigurationDTO getDefault(){
		KonfigurationDTO dto;
		
		dto = new KonfigurationDTO();
		dto.setBeobachtungsortKoordinate(new Koordinate(12, 22, 26.0));
		dto.setBeobachtungsortLand(Land.DEUTSCHLAND);
		dto.setBeobachtungsortStadt("Leipzig");
		dto.setBildZoomAlgorithmus("standard");
		dto.setBrowserpfad(null);
		dto.setDatenbankName("database");
		dto.setDatenbankUpdateDatum(System.currentTimeMillis());
		dto.setErgebnisseRunden(false);
		dto.setFilmFensterZeigen(true);
		dto.setIntroZeigen(true);
		dto.setKoordinatenFormat(KoordinatenFormat.STUNDEN_DEZIMAL);
		dto.setLogFileInKb(512);
		dto.setLogLevel(LogLevel.INFO);
		dto.setNachUpdatesSuchen(true);
		dto.setAnonymeBenutzerstatistikSenden(true);
		dto.setSendWindowAccess(true);
		dto.setSchriftgroesseInPixel(12);
		dto.setSprache("deutsch");
		dto.setSternbildSprache(SternbildSprache.LATEINISCH);
		dto.setXmxInMB(2560);
		dto.setZeitzoneFuerBeobachtungsort("GMT +01:00h");
		// updateConfigurationFromOldConfFile overwrites this date with the value from the main
		// configuration before writing.
		dto.setZuletztAktualisiertDatum("20.12.2010");
		dto.setUpdateUrl("https://www.astro-portal.example/ps/update.txt");
		dto.setHomepageHostname(DEFAULT_HOMEPAGE_HOSTNAME);
		dto.setPort(DEFAULT_PORT);
		dto.setVotingActive(true);
		dto.setGuiTheme(DEFAULT_THEME);
		dto.setUseFlickr(false);
		dto.setPhtUsername("");

		return dto;
	}

}
