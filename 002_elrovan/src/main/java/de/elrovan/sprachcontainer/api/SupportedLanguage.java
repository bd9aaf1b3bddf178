/*
 * Lists the supported program languages, each with its configuration code, ISO code and Locale. A
 * configuration code is resolved to a constant by scanning the constants in declaration order.
 */
package de.elrovan.sprachcontainer.api;

import java.util.Locale;

/**
 * Unterstuetzte Programmsprachen. Die Reihenfolge ist wichtig: der Uebersetzer des Sprachcontainers
 * bildet Deutsch und Englisch aus den ersten beiden Eintraegen.
 */
public enum SupportedLanguage {
	DE("deutsch", "de", Locale.GERMANY),
	EN("englisch", "en", Locale.UK),
	/**
	 * There is no Locale constant for Spain, so this one is built with Locale.of.
	 */
	ES("spanisch", "es", Locale.of("es", "ES")),
	FR("franzoesisch", "fr", Locale.FRANCE),
	IT("italienisch", "it", Locale.ITALY);

	/**
	 * Code in der Konfiguration, zugleich Name der Sprachdatei sprachen/&lt;code&gt;.dat
	 */
	private final String code;
	/**
	 * Two-letter language code, kept separate from the configuration code.
	 */
	private final String isoCode;
	private final Locale locale;

	SupportedLanguage(final String code, final String isoCode, final Locale locale) {
		this.code = code;
		this.isoCode = isoCode;
		this.locale = locale;
	}

	/**
	 * Liefert die Sprache zum Code aus der Konfiguration (z.B. "deutsch").
	 *
	 * @param code Code der Sprache, Gross-/Kleinschreibung egal
	 * @return die Sprache
	 * @throws UnsupportedLanguageException wenn es zum Code keine Sprache gibt
	 */
	public static SupportedLanguage fromCode(final String code) throws UnsupportedLanguageException {
		// Linear search over values(). The comparison ignores case, so "Deutsch" and "DEUTSCH"
		// both give DE. A null code matches nothing and ends in the exception.
		for (final SupportedLanguage sprache : values()) {
			if (sprache.code.equalsIgnoreCase(code)) {
				return sprache;
			}
		}
		throw new UnsupportedLanguageException(code);
	}

	/**
	 * @return Code fuer Konfiguration und Sprachdatei, z.B. "deutsch"
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * @return ISO-639-Kuerzel, z.B. "de"
	 */
	public String getIsoCode() {
		return this.isoCode;
	}

	public Locale getLocale() {
		return this.locale;
	}
}
