package de.elrovan.sprachcontainer.impl;

import com.google.common.io.Files;

import de.elrovan.core.Check;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;
import de.elrovan.sprachcontainer.api.UnsupportedLanguageException;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Diese Klasse ermoeglicht es, Text in der gewuenschten Sprache anzuzeigen.
 */
public final class Sprachcontainer implements ISprachcontainer {

	/**
	 * Resolved once at class load against the working directory of the process. The language files
	 * "<code>.dat", the licence texts and the privacy texts are all read from here.
	 */
	public static final String PATH = new File("").getAbsolutePath() + "/sprachen";

	/**
	 * Liste aller Worter in der aktuellen Programm-Sprache
	 */
	private Map<String, String> woerterListe;

	/**
	 * aktuell verwendete Sprache
	 */
	private SupportedLanguage aktuellVerwendeteSprache;

	/**
	 * Liste aller verfuegbaren! Sprachen
	 */
	private List<SupportedLanguage> verfuegbareSprachen;

	/**
	 * uebersetzt ins Englische
	 */
	private Map<String, String> german2English;

	/**
	 * uebersetzt ins Deutsche - mappt nicht eindeutig - waere aber nur denkbar,
	 * wenn man 2 Wordbooks erzeugen wuerde!
	 */
	private Map<String, String> english2German;

	/**
	 * Anzahl der Pskeys in der Phrasen-Datei
	 */
	private int anzahlPskeys;

	private boolean roundNumbers;

	/**
	 * Resets all state before a reload; verfuegbareSprachen is filled here and again by
	 * readSupportedLanguages.
	 */
	private void init() {
		this.anzahlPskeys = 0;
		/* Liste aller verfuegbaren! Sprachen befuellen */
		this.verfuegbareSprachen = new ArrayList<>(List.of(SupportedLanguage.values()));
		this.woerterListe = new HashMap<>(2000);
		this.german2English = new HashMap<>();
		this.english2German = new HashMap<>();
	}

	@Override
	public String getUebersetzungFuerAktuelleSprache(final String schluessel) {
		String uebersetzung;
		// For German the key is read as English text and its German counterpart is returned. For
		// every other language the key is read as German and the English text is returned. Unknown
		// text comes back unchanged.
		if (this.isAktuelleSpracheDeutsch()) {
			uebersetzung = this.english2German.get(schluessel);
			if (uebersetzung == null) {
				uebersetzung = schluessel;
			}
		} else {
			uebersetzung = this.german2English.get(schluessel);
			if (uebersetzung == null) {
				uebersetzung = schluessel;
			}
		}
		return uebersetzung;
	}

	@Override
	public String getUebersetzungEnglischInDeutsch(final String schluessel) {
		// Returns null when no translation is known, unlike getUebersetzungFuerAktuelleSprache.
		return this.english2German.get(schluessel);
	}

	/**
	 * The order matters: the translator table is sized by the "ps_" count stored while reading the
	 * dictionary, and the locale override must come before any formatting.
	 */
	@Override
	public void reload() throws IOException {
		/* alles zuruecksetzen! */
		this.init();

		/* Liste aller verfuegbaren! Sprachen befuellen */
		this.readSupportedLanguages();

		/* Aktuell konfigurierte Sprache finden */
		this.readConfiguredLanguage();

		/* Woerterbuch der aktuellen Sprache laden */
		this.readDictionaryForConfiguredLanguage();

		/* Woerterbuch fuer die Uebersetzer-Funktion */
		this.readTranslatorDictionary();

		/* Ob Ergebnisse gerundet werden oder nicht */
		this.readConfiguredNumberRounding();
	}

	@Override
	public String toLocalisedDate(final String datum) {
		if ((datum != null) && !datum.isEmpty()) {
			/* ohne Tag und Monat wird nur der Rest (das Jahr) zurueckgegeben */
			if (datum.startsWith("00.00.")) {
				// Returns everything after the first six characters, which is only the year.
				return datum.substring(6);
			}
			try {
				// SimpleDateFormat is lenient by default, so out-of-range day or month values roll
				// over instead of failing, and text after a valid date is ignored. A parse failure
				// returns the input unchanged.
				final SimpleDateFormat format = new SimpleDateFormat();
				format.applyPattern("dd.MM.yyyy");
				final Date date = format.parse(datum);
				return DateFormat.getDateInstance(DateFormat.MEDIUM, this.getConfiguredLocale())
						.format(date);
			} catch (final ParseException e) {
				return datum;
			}
		}
		return "";
	}

	private void readConfiguredNumberRounding() throws IOException {
		/* Konfigurierte Rundung der Ergebnisse lesen */
		final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
		try {
			// Any failure while reading the configuration leaves rounding off.
			this.roundNumbers = konfigurator.read().isErgebnisseRunden();
		} catch (final Exception e) {
			this.roundNumbers = false;
		}
	}

	/**
	 * Reads the configuration and the language files at construction, so a missing file makes the
	 * constructor throw IOException.
	 */
	protected Sprachcontainer() throws IOException {
		this.reload();
	}

	/**
	 * Ermittelt die aktuell verwendete Sprache in einem File - zur Initialisierung!
	 * @throws IOException wenn die Konfigurationsdatei nicht gelesen werden kann
	 */
	private void readConfiguredLanguage() throws IOException {
		/* Aktuell konfigurierte Sprache finden */
		final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
		try {
			// Any exception while reading the configuration or resolving the code falls back to
			// German.
			this.aktuellVerwendeteSprache = SupportedLanguage.fromCode(konfigurator.read().getSprache());
		} catch (final Exception e) {
			this.aktuellVerwendeteSprache = SupportedLanguage.DE;
		}
	}

	/**
	 * Bestimmt alle derzeit verfuegbaren Sprachen.
	 */
	private void readSupportedLanguages() {
		this.verfuegbareSprachen = new ArrayList<>(List.of(SupportedLanguage.values()));
	}

	/**
	 * Liest die uebersetzungsdatei der aktuellen Sprache in die Wortliste ein.
	 * 
	 * @return boolean ob die Datei Eingelesen werden konnte
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	private boolean readDictionaryForConfiguredLanguage() throws IOException {

		// Sprache uebschreiben - sonst greifen die Formatierungsklassen nicht!
		this.overrideDefaultLocale();

		// The new map replaces the old one only after the whole file has been read, so an
		// IOException while reading keeps the previous word list and count.
		final Map<String, String> woerter = new HashMap<>(1000);
		int anzahl = 0;

		for (final String zeile : this
				.readLinesFromMessageFile(this.aktuellVerwendeteSprache)) {

			// Lines starting with "//", empty lines and lines without a key before the first '='
			// are skipped. The value is everything after the first '=', so it may itself contain
			// '='. A later duplicate key overwrites an earlier one.
			if ((!zeile.startsWith("//")) && (zeile.length() > 0)) {
				final int trennIndex = zeile.indexOf('=');
				if (trennIndex > 0) {
					final String schluessel = zeile.substring(0, trennIndex);
					String wert = zeile.substring(trennIndex + 1, zeile.length());

					/*
					 * Ersatz fuer \n! Damit wird ein HTML-String erstellt
					 */
					if (zeile.contains("<br>")) {
						// A "<br>" anywhere in the line, even in the key, causes the wrapping.
						wert = "<html>" + wert.trim() + "</html>";
					}
					woerter.put(schluessel.trim(), wert.trim());

					/* Anzahl der Woerter zaehlen! */
					if (zeile.startsWith("ps_")) {
						// Only lines beginning with "ps_" are counted; this count sizes the
						// translator table in readTranslatorDictionary.
						anzahl++;
					}
				}
			}
		}

		/*
		 * die Worter und die Anzahl übernehmen, wenn alles gut gelaufen ist
		 */
		this.woerterListe = woerter;
		this.anzahlPskeys = anzahl;

		// Always true; read failures surface as IOException.
		return true;
	}

	/**
	 * Changes the default Locale of the whole JVM, which also affects formatters created elsewhere
	 * without an explicit locale.
	 */
	private void overrideDefaultLocale() {
		Locale.setDefault(this.getConfiguredLocale());
	}

	/**
	 * Baut das / die Translation Dictionary/ies Liest die files fuer alle Sprachen.
	 * 
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	private void readTranslatorDictionary() throws IOException {
		/* Anzahl an Schluesselwoertern! */
		final String[][] tabelle = new String[this.verfuegbareSprachen.size() + 1][this.anzahlPskeys];

		// Rows are matched by position: row i holds the i-th "ps_" line of every language file, so
		// all files are expected to list the same keys in the same order. The table has one row
		// per "ps_" key of the current language, which is why this runs after the dictionary has
		// been read.
		int spalte = 0;
		for (final SupportedLanguage sprache : this.verfuegbareSprachen) {
			// Zeilennummer =Index
			int zeilenIndex = 0;
			for (final String zeile : this
					.readLinesFromMessageFile(sprache)) {

				if (zeile.startsWith("ps_")) {
					// erste Spalte - nur 1x auszufuellen
					if (spalte == 0) {
						tabelle[spalte][zeilenIndex] = zeile.substring(0, zeile.indexOf("ps_"));
					}
					// Wert hinter dem '=' kommt in die Spalte der Sprache
					tabelle[spalte + 1][zeilenIndex] =
							zeile.substring(zeile.indexOf('=') + 1, zeile.length());
					zeilenIndex++;
				}
			}
			// aktuelle Sprache erhaelt die naechste Spaltennummer
			spalte++;
		}

		// befuellen des woerterbuches aus der tabelle
		for (int zeilenIndex = 0; zeilenIndex < tabelle[1].length; zeilenIndex++) {
			// Maps the text of the first language in verfuegbareSprachen to the text of the
			// second, and back, so at least two languages are needed. When two rows share a text,
			// the later row wins.
			this.german2English.put(tabelle[1][zeilenIndex], tabelle[2][zeilenIndex]);
			this.english2German.put(tabelle[2][zeilenIndex], tabelle[1][zeilenIndex]);
		}
	}

	/**
	 * Liest alle Zeilen der Datei mit den Sprachertexten.
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	private List<String> readLinesFromMessageFile(
			final SupportedLanguage sprache) throws IOException {
		return Files.readLines(new File(Sprachcontainer.PATH + File.separator + sprache.getCode()
		+ ".dat"), StandardCharsets.UTF_8);
	}

	@Override
	public void setAktuelleSprache(final SupportedLanguage neueSprache) throws IOException {
		Objects.requireNonNull(neueSprache, "neueSprache");

		// Only the word list and the default locale are reloaded; the translator tables and the
		// rounding setting keep their values until the next reload.
		if (!this.verfuegbareSprachen.contains(neueSprache)) {
			throw new UnsupportedLanguageException(neueSprache.name());
		}

		this.aktuellVerwendeteSprache = neueSprache;

		/* Woerterbuch der aktuellen Sprache laden */
		this.readDictionaryForConfiguredLanguage();
	}

	@Override
	public SupportedLanguage getAktuelleSprache() {
		return this.aktuellVerwendeteSprache;
	}

	@Override
	public List<SupportedLanguage> getUnterstuetzteSprachen() {
		return Collections.unmodifiableList(this.verfuegbareSprachen);
	}

	@Override
	public String getString(final String schluessel) {
		// The placeholder check looks at the key string, not at the stored text, so a placeholder
		// inside the value is returned unformatted.
		if ((schluessel.contains("{}")) || (schluessel.contains("{0}"))) {
			throw new UnsupportedOperationException("Method without args called, but message with key "
					+ "'" + schluessel + "' contains a placeholder!");
		}

		// Never returns null: a missing key yields a visible marker text. A null key throws
		// NullPointerException at the check above.
		final String wort = this.woerterListe.get(schluessel);
		if (wort != null) {
			return wort;
		} else {
			/* Platzhalter, wenn der Text fehlen sollte! */
			return "???missing translation for key '" + schluessel + "'???";
		}
	}

	@Override
	public String getString(final String schluessel, final Object... werte) {
		// At least one argument is required, and Check.isEmpty must not report the first one as
		// empty. A missing key still formats, using the marker text as the pattern.
		if ((Check.isEmpty(werte)) || (Check.isEmpty(werte[0]))) {
			throw new IllegalArgumentException("missing parameter(s) for i18n key " + schluessel + "!");
		}
		return this.getFormattedText(this.getString(schluessel), werte);
	}

	/**
	 * Erzeugt den formatierten Text unter Beruecksichtigung der Ortssprache und des
	 * verwendeten Datentypes.
	 * 
	 * @param muster
	 *            das zu verwendende Textmuster
	 * @param argumente
	 *            Liste der zu ersetzenden Parameter
	 * @return formatierter Text
	 */
	String getFormattedText(final String muster, final Object[] argumente) {
		final Locale lokale = this.getConfiguredLocale();
		final MessageFormat format = new MessageFormat(muster, lokale);

		// Formatierung des Datums und der Zahlen
		for (int i = 0; i < argumente.length; i++) {
			// Formats are set by argument index, so placeholder {i} must refer to argument i; an
			// index the pattern does not use is ignored. Double and BigDecimal keep at least one
			// fraction digit and Integer and Long none; other types keep the MessageFormat
			// default.
			if ((argumente[i] instanceof Double) || (argumente[i] instanceof BigDecimal)) {
				format.setFormatByArgumentIndex(i, this.createFractionDigitFormatter());
			} else if ((argumente[i] instanceof Integer) || (argumente[i] instanceof Long)) {
				format.setFormatByArgumentIndex(i, this.createNonFractionDigitFormatter());
			} else if ((argumente[i] instanceof Date) || (argumente[i] instanceof Timestamp)
					|| (argumente[i] instanceof Instant)) {
				format.setFormatByArgumentIndex(i, this.createDateTimeFormatter());
			}
		}

		/*
		 * Konvertierung des Datums und der Zahlen (geht nicht anders)!
		 */
		final Object[] argumenteKopie = argumente.clone();
		// Every argument must be non-null. Instant is turned into Date because DateFormat cannot
		// format an Instant, and MonthDay is preformatted to a string. The clone keeps the
		// caller's array unchanged.
		for (int i = 0; i < argumente.length; i++) {
			if (argumente[i].getClass().isAssignableFrom(Instant.class)) {
				argumenteKopie[i] = Date.from((Instant) argumente[i]);
			} else if (argumente[i] instanceof MonthDay) {
				final MonthDay tag = (MonthDay) argumente[i];
				argumenteKopie[i] = tag.format(this.createFormatterForMonthDay());
			}
		}

		return format.format(argumenteKopie);
	}

	@Override
	public List<String> getElrovanObjektKategorien() {
		// With a dictionary loaded there are always twelve entries in this fixed order, and a
		// missing key adds null. An empty dictionary gives an empty list.
		final List<String> werte = new ArrayList<>(12);
		/*
		 * sollte die Map nicht leer sein
		 */
		if (!this.woerterListe.isEmpty()) {
			werte.add(this.woerterListe.get("ps_asteroiden"));
			werte.add(this.woerterListe.get("ps_br_zwerge"));
			werte.add(this.woerterListe.get("ps_glx_neb"));
			werte.add(this.woerterListe.get("ps_glxhaufen"));
			werte.add(this.woerterListe.get("ps_kometen"));

			werte.add(this.woerterListe.get("ps_meteor"));
			werte.add(this.woerterListe.get("ps_monde"));
			werte.add(this.woerterListe.get("ps_planeten"));
			werte.add(this.woerterListe.get("ps_sonstiges"));

			werte.add(this.woerterListe.get("ps_sternbilder"));
			werte.add(this.woerterListe.get("ps_sterne"));
			werte.add(this.woerterListe.get("ps_sternhaufen"));
		}
		return werte;
	}

	/**
	 * Blank or unparsable input throws NumberFormatException, which the caller reports. A null
	 * input throws NullPointerException.
	 */
	@Override
	public double parseDouble(final String eingabe) {
		if (eingabe.trim().isEmpty()) {
			throw new NumberFormatException(this.getString("um_f2"));
		}
		try {
			double wert;
			String ergebnis;
			/*
			 * bei Deutsch bzw. Italienisch bzw. Spanisch bzw. Franzoesisch wird der Punkt als
			 * Tausendertrennzeichen ("10.000") und das Komma als Trennzeichen für die
			 * Dezimalstellen gelesen
			 */
			if (this.isAktuelleSpracheDeutsch()
					|| (this.aktuellVerwendeteSprache == SupportedLanguage.ES)
					|| (this.aktuellVerwendeteSprache == SupportedLanguage.IT)
					|| (this.aktuellVerwendeteSprache == SupportedLanguage.FR)) {
				// vorhandene Tausendertrennzeichen muessen entfernt werden, wenn auch ein Komma vorkommt
				ergebnis = eingabe;
				// Dots count as thousands separators only when a comma is also present: "1.000,65"
				// becomes "1000.65", but "1.000" stays as it is and parses as 1.0.
				if ((eingabe.indexOf(',') > -1) && (eingabe.indexOf('.') > -1)) {
					ergebnis = ergebnis.replaceAll("\\.", "");
				}
				ergebnis = ergebnis.replaceAll(",", ".");
			} else {
				// Commas are dropped as thousands separators: "1,000.65" becomes "1000.65", while
				// "1,5" parses as 15.0.
				ergebnis = eingabe.replaceAll(",", "");
			}
			wert = Double.parseDouble(ergebnis.trim());
			return wert;
		} catch (final NumberFormatException e) {
			throw new NumberFormatException(this.getString("fs_f1"));
		}
	}

	@Override
	public String toLocalisedInt(final Integer zahl) {
		if (zahl == null) {
			return "";
		}
		final NumberFormat formatter = this.createNonFractionDigitFormatter();
		return formatter.format(zahl);
	}

	@Override
	public String toLocalisedDouble(final Double zahl) {
		if (zahl == null) {
			return "";
		}
		final NumberFormat formatter = this.createFractionDigitFormatter();
		return formatter.format(zahl);
	}

	@Override
	public String toLocalisedNumber(final Number zahl) {
		if (zahl == null) {
			return "";
		} else if ((zahl instanceof Double) || (zahl instanceof BigDecimal)) {
			return this.createFractionDigitFormatter().format(zahl);
		} else {
			return this.createNonFractionDigitFormatter().format(zahl);
		}
	}

	private NumberFormat createFractionDigitFormatter() {
		final NumberFormat formatter = this.createNumberFormatter();
		// Keeps at least one fraction digit, so 2.0 formats as "2,0" in German.
		formatter.setMinimumFractionDigits(1);
		return formatter;
	}

	private NumberFormat createNonFractionDigitFormatter() {
		final NumberFormat formatter = this.createNumberFormatter();
		// Overrides the minimum of one set by createNumberFormatter, so 1234567 in German formats
		// as "1.234.567". Fractions are still shown up to the maximum.
		formatter.setMinimumFractionDigits(0);
		return formatter;
	}

	/**
	 * Shared base: HALF_UP rounding, grouping on, and at most 4 fraction digits with rounding
	 * enabled, otherwise 12. With rounding in German, 1234.56789 formats as "1.234,5679".
	 */
	private NumberFormat createNumberFormatter() {
		final NumberFormat formatter =
				DecimalFormat.getInstance(this.getConfiguredLocale());
		formatter.setRoundingMode(RoundingMode.HALF_UP);
		formatter.setMinimumFractionDigits(1);
		/*
		 * Sollten gerundete Ergebnisse gewuenscht werden, dann nehmen wir hier einen Wert von 4
		 */
		formatter.setMaximumFractionDigits(this.roundNumbers ? 4 : 12);
		/* Ausgabe mit Trennzeichen!! */
		formatter.setGroupingUsed(true);

		return formatter;
	}

	@Override
	public boolean isAktuelleSpracheDeutsch() {
		return this.aktuellVerwendeteSprache == SupportedLanguage.DE;
	}

	@Override
	public String getLokalisiertenLizenzText() throws IOException {
		// The file name uses getIsoCode, not getCode as the language files do. A missing file
		// falls back to English, and a missing English file throws IOException. Every line,
		// including the last, ends with "\n".
		final StringBuilder stb = new StringBuilder(100);

		// bei gesetzter Sprache
		String dateiName =
				"lizenz_"
						+ ((this.aktuellVerwendeteSprache != null) ? this.aktuellVerwendeteSprache
								.getIsoCode() : "de") + ".dat";
		// ist die Sprachdatei nicht vorhanden
		if (!new File(PATH + File.separator + dateiName).exists()) {
			// nehmen wir einfach englisch statt der nicht-verfuegbaren Sprache
			dateiName = "lizenz_en.dat";
		}

		final List<String> lines = Files.readLines(new File(PATH + File.separator
				+ dateiName), StandardCharsets.UTF_8);

		for (final String line : lines) {
			stb.append(line);
			stb.append("\n");
		}

		return stb.toString();
	}

	/**
	 * Retourniert den lokalisierten Datenschutztext.
	 * 
	 * @return lokalisierter Datenschutztext
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	@Override
	public String getLokalisiertenDatenschutzText() throws IOException {
		// Same file lookup and fallback rules as the licence text.
		final StringBuilder stb = new StringBuilder(100);

		// bei gesetzter Sprache
		String dateiName =
				"datenschutz_"
						+ ((this.aktuellVerwendeteSprache != null) ? this.aktuellVerwendeteSprache
								.getIsoCode() : "de") + ".dat";
		// ist die Sprachdatei nicht vorhanden
		if (!new File(PATH + File.separator + dateiName).exists()) {
			// nehmen wir einfach englisch statt der nicht-verfuegbaren Sprache
			dateiName = "datenschutz_en.dat";
		}

		final List<String> lines = Files.readLines(new File(PATH + File.separator
				+ dateiName), StandardCharsets.UTF_8);

		for (final String line : lines) {
			stb.append(line);
			stb.append("\n");
		}

		return stb.toString();
	}

	/**
	 * Bestimmt den Link zum Handbuch fuer die Elrovan in der aktuellen Sprache
	 * (Deutsch, sonst Englisch).
	 * 
	 * @return Link zum Handbuch
	 */
	@Override
	public String getLinkZumHandbuch() {
		final String sprachKuerzel;
		// Every non-German language gets the English manual. The path is relative and uses the
		// platform separator.
		if (this.isAktuelleSpracheDeutsch()) {
			sprachKuerzel = "de";
		} else {
			sprachKuerzel = "en";
		}

		return "handbuch" + File.separator + sprachKuerzel + File.separator + "index.html";
	}

	/**
	 * Method returning debug information.
	 * 
	 * @return debug information
	 */
	@Override
	public String getDebugInfo() {
		return "Insgesamt " + this.woerterListe.size() + " Keys fuer die Sprache '"
				+ this.aktuellVerwendeteSprache + "' geladen!";
	}

	/**
	 * Liefert den Text zum Schluessel in HTML eingebettet.
	 * 
	 * @param schluessel
	 *            Key aus der Uebersetzungsdatei
	 * @return Text als HTML-String
	 */
	@Override
	public String getHtmlString(final String schluessel) {
		return "<html>" + this.getString(schluessel) + "</html>";
	}

	/**
	 * Fuegt der Wortliste einen Eintrag hinzu.
	 * 
	 * @param ps_key Phrasenschluessel
	 * @param uebersetzung uebersetzter Text
	 */
	void addEntry(final String ps_key, final String uebersetzung) {
		// Overwrites an existing key; anzahlPskeys and the translator tables stay as they are.
		this.woerterListe.put(ps_key, uebersetzung);
	}

	/**
	 * Liefert das Datum formatiert in der definierten Form (z.B. Kuerzel oder lang)
	 * 
	 * @param datum
	 *            das Datum
	 * @param stil
	 *            z.B. {@link DateFormat#LONG}
	 * @return formatiertes Datum oder leerer String wenn null uebergeben wurde
	 */
	@Override
	public String toLocalisedDate(final Date datum, final int stil) {
		if (datum == null) {
			return "";
		}
		// stil must be one of the DateFormat style constants; other values throw
		// IllegalArgumentException.
		return DateFormat.getDateInstance(stil, this.getConfiguredLocale()).format(datum);
	}

	@Override
	public String toLocalisedDate(final MonthDay tag) {
		if (tag == null) {
			return "";
		}
		return tag.format(this.createFormatterForMonthDay());
	}

	private DateTimeFormatter createFormatterForMonthDay() {
		// default in Deutschland
		final Locale locale = this.getConfiguredLocale();
		String muster = "dd.MM.";
		// English, Spanish, Italian and French get "dd/MM" and all others get "dd.MM.", so 5 March
		// prints as "05/03" or as "05.03.".
		if ("en".equalsIgnoreCase(locale.getLanguage()) //
				|| "es".equalsIgnoreCase(locale.getLanguage()) //
				|| "it".equalsIgnoreCase(locale.getLanguage()) //
				|| "fr".equalsIgnoreCase(locale.getLanguage()) //
		) {
			muster = "dd/MM";
		}
		return DateTimeFormatter.ofPattern(muster, locale);
	}

	@Override
	public String toLocalisedDateTime(final Timestamp zeitstempel) {
		if (zeitstempel == null) {
			return "";
		}
		final Locale locale = this.getConfiguredLocale();
		// The Timestamp is shown as its local date-time without a zone. With a LocalDateTime only
		// MEDIUM or SHORT work, because LONG and FULL need a zone.
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
				.withLocale(locale)
				.format(zeitstempel.toLocalDateTime());
	}

	@Override
	public String toLocalisedDate(final LocalDate datum) {
		if (datum == null) {
			return "";
		}
		final Locale locale = this.getConfiguredLocale();
		return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
				.withLocale(locale)
				.format(datum);
	}

	@Override
	public String toLocalisedDateTime(final ZonedDateTime zeit) {
		if (zeit == null) {
			return "";
		}
		final Locale locale = this.getConfiguredLocale();
		// Shows the wall-clock time in the zone held by zeit, without converting to another zone.
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
				.withLocale(locale)
				.format(zeit.toLocalDateTime());
	}

	private DateFormat createDateTimeFormatter() {
		// Used for Date, Timestamp and Instant arguments in getFormattedText.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this
				.getConfiguredLocale());
	}

	@Override
	public Locale getConfiguredLocale() {
		// Without a language, German is used for all formatting.
		if (this.aktuellVerwendeteSprache == null) {
			return Locale.GERMAN;
		}
		return this.aktuellVerwendeteSprache.getLocale();
	}

	@Override
	public void setRoundNumbers(final boolean roundNumbers) {
		this.roundNumbers = roundNumbers;

	}
}
