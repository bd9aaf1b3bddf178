/*
 * Mutable, deprecated holder for the main settings that IHauptkonfiguration hands out through
 * getDaten and takes back through setDaten. It only stores values and does no I/O or validation.
 * Each field starts as null, 0 or false and keeps whatever its setter last received. The land,
 * city and time zone getters turn null into an empty string, while the other getters return the
 * raw field. The isXNichtGesetzt checks tell callers whether a value is unset. Several accessor
 * names differ from the field they touch; for example, getOrt reads beobachtungsortStadt.
 */
package de.elrovan.konfigurator.api;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.KoordinatenFormat;

/**
 * Diese Klasse repräsentiert die in der Konfigurationsdatei gespeicherten Daten
 */
@Deprecated
public final class HauptkonfigurationDaten {

    private String version;
    private String zuletztAktualisiertDatum;
    /**
     * Read and written through getProgrammsprache and setProgrammsprache. Only null makes
     * isProgrammspracheNichtGesetzt true.
     */
    private String sprache;
    private String browserpfad;
    private String zeitzoneFuerBeobachtungsort;
    /**
     * The country is kept here as free text, whereas KonfigurationDTO holds it as the Land enum,
     * so copying between the two classes needs a conversion.
     */
    private String beobachtungsortLand;
    private String beobachtungsortStadt;
    private IKoordinate beobachtungsortKoordinate;
    private KoordinatenFormat koordinatenFormat;
    /**
     * These numbers are 0 until set, and the setters store any int as given, including negative
     * values.
     */
    private int logFileKb;
    private int xmxInMB;
    private int dieSchriftgroesseInPixel;
    private boolean nachUpdatesSuchen;
    private boolean runden;
    private boolean isFilmFensterAktiv;
    private boolean isIntroAktiv;

    public String getBrowserpfad() {
        return browserpfad;
    }

    /**
     * True for null or the literal text "null". An empty string counts as set here, unlike
     * KonfigurationDTO.isStandardBrowser, which also treats "" as unset.
     */
    public boolean isBrowserpfadNichtGesetzt() {
        return browserpfad == null || "null".equals(browserpfad);
    }

    public void setBrowserpfad(String browserpfad) {
        this.browserpfad = browserpfad;
    }

    public boolean isFilmFensterAktiv() {
        return isFilmFensterAktiv;
    }

    public void setFilmFensterAktiv(boolean isFilmFensterAktiv) {
        this.isFilmFensterAktiv = isFilmFensterAktiv;
    }

    public boolean isIntroAktiv() {
        return isIntroAktiv;
    }

    public void setIntroAktiv(boolean isIntroAktiv) {
        this.isIntroAktiv = isIntroAktiv;
    }

    public String getLand() {
        // Null is mapped to "" so callers can compare or concatenate without a null check. A
        // stored "" and a missing value therefore look the same from outside.
        if (beobachtungsortLand == null) {
            return "";
        }
        return beobachtungsortLand;
    }

    public void setLand(String beobachtungsortLand) {
        this.beobachtungsortLand = beobachtungsortLand;
    }

    public int getLogFileKb() {
        return logFileKb;
    }

    public void setLogFileKb(int logFileKb) {
        this.logFileKb = logFileKb;
    }

    public String getOrt() {
        if (beobachtungsortStadt == null) {
            return "";
        }
        return beobachtungsortStadt;
    }

    public void setOrt(String beobachtungsortStadt) {
        this.beobachtungsortStadt = beobachtungsortStadt;
    }

    public IKoordinate getKoordinate() {
        return beobachtungsortKoordinate;
    }

    public void setKoordinate(IKoordinate beobachtungsortKoordinate) {
        this.beobachtungsortKoordinate = beobachtungsortKoordinate;
    }

    public KoordinatenFormat getKoordinatenFormat() {
        return koordinatenFormat;
    }

    public void setKoordinatenFormat(KoordinatenFormat koordinatenFormat) {
        this.koordinatenFormat = koordinatenFormat;
    }

    public String getProgrammsprache() {
        return sprache;
    }

    /**
     * Only null counts as unset here. A stored "" or "null" is reported as set, unlike the browser
     * path check.
     */
    public boolean isProgrammspracheNichtGesetzt() {
        return sprache == null;
    }

    public void setProgrammsprache(String sprache) {
        this.sprache = sprache;
    }

    public boolean isRunden() {
        return runden;
    }

    public void setRunden(boolean runden) {
        this.runden = runden;
    }

    public int getSchriftgroesseInPixel() {
        return dieSchriftgroesseInPixel;
    }

    public void setSchriftgroesseInPixel(int dieSchriftgroesseInPixel) {
        this.dieSchriftgroesseInPixel = dieSchriftgroesseInPixel;
    }

    public boolean isUpdatesSuchen() {
        return nachUpdatesSuchen;
    }

    public void setUpdatesSuchen(boolean nachUpdatesSuchen) {
        this.nachUpdatesSuchen = nachUpdatesSuchen;
    }

    public String getVersion() {
        return version;
    }

    public boolean isVersionNichtGesetzt() {
        return version == null;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getXmxInMB() {
        return xmxInMB;
    }

    public void setXmxInMB(int xmxInMB) {
        this.xmxInMB = xmxInMB;
    }

    public String getZeitzone() {
        // Same mapping as getLand, so an unset time zone yields "" rather than null.
        if (zeitzoneFuerBeobachtungsort == null) {
            return "";
        }
        return zeitzoneFuerBeobachtungsort;
    }

    public void setZeitzone(String zeitzoneFuerBeobachtungsort) {
        this.zeitzoneFuerBeobachtungsort = zeitzoneFuerBeobachtungsort;
    }

    public String getZuletztAktualisiert() {
        return zuletztAktualisiertDatum;
    }

    public boolean isZuletztAktualisiertNichtGesetzt() {
        return zuletztAktualisiertDatum == null;
    }

    public void setZuletztAktualisiert(String zuletztAktualisiertDatum) {
        this.zuletztAktualisiertDatum = zuletztAktualisiertDatum;
    }
}
