/*
 * Implements the language container with fixed, locale-independent behaviour: keys come back
 * unchanged as texts, numbers and most dates are rendered with their toString forms, and constant
 * strings serve as licence, privacy and debug texts. The only state is the current language, which
 * starts as DE and can be set to any value, including null. It decides three things: the locale
 * used by the styled date overload, whether German counts as active, and which manual path is
 * returned.
 */
package de.elrovan.sprachcontainer.test;

import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SprachcontainerMock implements ISprachcontainer {

    /**
     * Holds every SupportedLanguage constant in declaration order; List.of already rejects
     * modification.
     */
    private final List<SupportedLanguage> sprachen = List.of(SupportedLanguage.values());
    private SupportedLanguage aktuelleSprache = SupportedLanguage.DE;

    @Override
    public void setAktuelleSprache(SupportedLanguage sprache) {
        aktuelleSprache = sprache;
    }

    @Override
    public SupportedLanguage getAktuelleSprache() {
        return aktuelleSprache;
    }

    @Override
    public List<SupportedLanguage> getUnterstuetzteSprachen() {
        return Collections.unmodifiableList(sprachen);
    }

    @Override
    public String getString(String key) {
        return key ;
    }

    @Override
    public List<String> getElrovanObjektKategorien() {
        // Builds a new mutable list on each call, so callers may change it without affecting later
        // calls.
        List<String> klassen = new ArrayList<>(10);
        klassen.add("Asteroiden");
        klassen.add("Planeten");
        klassen.add("Sterne");
        return klassen;
    }

    @Override
    public double parseDouble(String text) {
        // Uses the dot as the decimal separator whatever the current language is, so "1,5" throws
        // NumberFormatException.
        return Double.parseDouble(text);
    }

    @Override
    public String toLocalisedDouble(Double zahl) {
        return Double.toString(zahl);
    }

    @Override
    public boolean isAktuelleSpracheDeutsch() {
        return aktuelleSprache == SupportedLanguage.DE;
    }

    @Override
    public String getLokalisiertenLizenzText() {
        return "Freeware blah";
    }

    @Override
    public String getLokalisiertenDatenschutzText() {
        return "Datenschutz blah";
    }

    @Override
    public String getLinkZumHandbuch() {
        // DE yields "handbuch/de/index.html"; every other language, and null, yields
        // "handbuch/en/index.html".
        return "handbuch/" + (isAktuelleSpracheDeutsch() ? "de" : "en") + "/index.html";
    }

    @Override
    public String getDebugInfo() {
        return "DebugInfo (Mock)";
    }

    @Override
    public String getHtmlString(String key) {
        return getString(key);
    }

    @Override
    public String getUebersetzungFuerAktuelleSprache(String englischerText) {
        // Marks the text instead of translating it, e.g. "Star" becomes "???Star".
        return "???" + englischerText;
    }

    @Override
    public String getUebersetzungEnglischInDeutsch(String englischerText) {
        return englischerText;
    }

    @Override
    public void reload() {
		// do nothing
    }

    @Override
	public String toLocalisedDate(String datumImReadableFormat) {
		return datumImReadableFormat;
	}

	@Override
	public String toLocalisedDate(MonthDay datum) {
		return datum.toString();
	}

	@Override
	public String toLocalisedDate(LocalDate datum) {
		return datum.toString();
	}

	@Override
	public String getString(String key, Object... args) {
		// The format arguments are ignored and the key is returned unchanged.
		return getString(key);
	}

	@Override
	public String toLocalisedDate(Date datum, int datumsstil) {
		// The style is a DateFormat constant such as DateFormat.SHORT, combined with the locale of
		// the current language.
		final DateFormat dateFormat = DateFormat.getDateInstance(datumsstil, getConfiguredLocale());
		return dateFormat.format(datum);
	}

	@Override
	public String toLocalisedInt(Integer zahl) {
		return zahl.toString();
	}

	@Override
	public String toLocalisedDateTime(Timestamp datum) {
		return datum.toString();
	}

	@Override
	public String toLocalisedDateTime(ZonedDateTime datum) {
		return datum.toString();
	}

	@Override
	public Locale getConfiguredLocale() {
		// A null language falls back to Locale.GERMAN, so the styled date formatting still works
		// after setAktuelleSprache(null).
		return aktuelleSprache != null ? aktuelleSprache.getLocale() : Locale.GERMAN;
	}

	@Override
	public String toLocalisedNumber(Number zahl) {
		return zahl.toString();
	}

	@Override
	public void setRoundNumbers(boolean runden) {
		// nichts zu tun
	}
}
