/*
 * Flat, mutable carrier for the 30 program settings that IKonfigurator reads, writes and returns
 * as its default. Each setter stores the given value or reference unchanged, and each getter
 * returns it unchanged, with no validation, copying or null replacement. An unset object field
 * therefore reads as null, and an unset number or flag reads as 0 or false. The only derived
 * results are isStandardBrowser, which merges several spellings of an absent browser path, and
 * toString, which lists every field. Unlike HauptkonfigurationDaten, it holds the country as the
 * Land enum and adds database, logging, network and appearance settings.
 */
package de.elrovan.konfigurator.api;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.errorlogger.api.LogLevel;

public final class KonfigurationDTO {
    private String version;
    private String zuletztAktualisiertDatum;
    private String sprache;
    private String browserpfad;
    private String zeitzoneFuerBeobachtungsort;
    /**
     * An enum rather than text, so only DEUTSCHLAND, OESTERREICH, SCHWEIZ or ANDERE can be held,
     * or null when unset.
     */
    private Land beobachtungsortLand;
    private String beobachtungsortStadt;
    /**
     * The setter keeps the given reference, so the DTO and the caller share the same IKoordinate
     * object.
     */
    private IKoordinate beobachtungsortKoordinate;
    private KoordinatenFormat koordinatenFormat;

    /**
     * Numeric settings are 0 until set, and no lower or upper bound is applied to them.
     */
    private int logFileInKb;
    private int xmxInMB;
    private int schriftgroesseInPixel;
    /**
     * All boolean settings start as false, so a DTO created with new and never filled has every
     * option switched off.
     */
    private boolean nachUpdatesSuchen;
    private boolean anonymeBenutzerstatistikSenden;
    private boolean sendWindowAccess;
    private boolean ergebnisseRunden;
    private boolean filmFensterZeigen;
    private boolean introZeigen;
    private SternbildSprache sternbildSprache;
    /**
     * 0 until set. What the long means is left to the code that writes it.
     */
    private long datenbankUpdateDatum;
    private String datenbankName;
    private String bildZoomAlgorithmus;
    /**
     * Null until set; no default level is chosen here.
     */
    private LogLevel logLevel;

    private String updateUrl;

    private String homepageHostname;

    /**
     * A plain int that defaults to 0. Values outside 0 to 65535 are stored unchanged.
     */
    private int port;

    private boolean votingActive;

    private String guiTheme;

    private boolean useFlickr;

    private String phtUsername;

    public void setPhtUsername(String phtUsername) {
        this.phtUsername = phtUsername;
    }

    public String getPhtUsername() {
        return phtUsername;
    }

    public void setHomepageHostname(String homepageHostname) {
        this.homepageHostname = homepageHostname;
    }

    public String getHomepageHostname() {
        return homepageHostname;
    }

    public boolean isUseFlickr() {
        return useFlickr;
    }

    public void setUseFlickr(boolean useFlickr) {
        this.useFlickr = useFlickr;
    }

    public void setGuiTheme(String guiTheme) {
        this.guiTheme = guiTheme;
    }

    public String getGuiTheme() {
        return guiTheme;
    }

    public void setVotingActive(boolean votingActive) {
        this.votingActive = votingActive;
    }

    public boolean isVotingActive() {
        return votingActive;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setAnonymeBenutzerstatistikSenden(boolean anonymeBenutzerstatistikSenden) {
        this.anonymeBenutzerstatistikSenden = anonymeBenutzerstatistikSenden;
    }

    public boolean isAnonymeBenutzerstatistikSenden() {
        return anonymeBenutzerstatistikSenden;
    }

    public IKoordinate getBeobachtungsortKoordinate() {
        return beobachtungsortKoordinate;
    }

    public void setBeobachtungsortKoordinate(IKoordinate beobachtungsortKoordinate) {
        this.beobachtungsortKoordinate = beobachtungsortKoordinate;
    }

    /**
     * Returns null if never set, so a caller that needs getKonfigurationsdateiname on the result
     * must check for null first.
     */
    public Land getBeobachtungsortLand() {
        return beobachtungsortLand;
    }

    public void setBeobachtungsortLand(Land beobachtungsortLand) {
        this.beobachtungsortLand = beobachtungsortLand;
    }

    public String getBeobachtungsortStadt() {
        return beobachtungsortStadt;
    }

    public void setBeobachtungsortStadt(String beobachtungsortStadt) {
        this.beobachtungsortStadt = beobachtungsortStadt;
    }

    public String getBildZoomAlgorithmus() {
        return bildZoomAlgorithmus;
    }

    public void setBildZoomAlgorithmus(String bildZoomAlgorithmus) {
        this.bildZoomAlgorithmus = bildZoomAlgorithmus;
    }

    /**
     * @return true if 'browserpfad' is '', null or "null", i.e. the standard browser shall be used
     */
    public boolean isStandardBrowser() {
        // No trimming or case folding is done. For example, " " (one space) and "NULL" both give
        // false, so such a path is treated as a real browser path. "" and "null" give true.
        return browserpfad == null || "".equals(browserpfad) || "null".equals(browserpfad);
    }

    public String getBrowserpfad() {
        return browserpfad;
    }

    public void setBrowserpfad(String browserpfad) {
        // Passing "" or "null" here makes isStandardBrowser true, but getBrowserpfad still returns
        // the stored text as given.
        this.browserpfad = browserpfad;
    }

    public String getDatenbankName() {
        return datenbankName;
    }

    public void setDatenbankName(String datenbankName) {
        this.datenbankName = datenbankName;
    }

    public long getDatenbankUpdateDatum() {
        return datenbankUpdateDatum;
    }

    public void setDatenbankUpdateDatum(long datenbankUpdateDatum) {
        this.datenbankUpdateDatum = datenbankUpdateDatum;
    }

    public int getSchriftgroesseInPixel() {
        return schriftgroesseInPixel;
    }

    public void setSchriftgroesseInPixel(int schriftgroesseInPixel) {
        this.schriftgroesseInPixel = schriftgroesseInPixel;
    }

    public boolean isErgebnisseRunden() {
        return ergebnisseRunden;
    }

    public void setErgebnisseRunden(boolean ergebnisseRunden) {
        this.ergebnisseRunden = ergebnisseRunden;
    }

    public boolean isFilmFensterZeigen() {
        return filmFensterZeigen;
    }

    public void setFilmFensterZeigen(boolean filmFensterZeigen) {
        this.filmFensterZeigen = filmFensterZeigen;
    }

    public boolean isIntroZeigen() {
        return introZeigen;
    }

    public void setIntroZeigen(boolean introZeigen) {
        this.introZeigen = introZeigen;
    }

    public KoordinatenFormat getKoordinatenFormat() {
        return koordinatenFormat;
    }

    public void setKoordinatenFormat(KoordinatenFormat koordinatenFormat) {
        this.koordinatenFormat = koordinatenFormat;
    }

    public int getLogFileInKb() {
        return logFileInKb;
    }

    public void setLogFileInKb(int logFileInKb) {
        this.logFileInKb = logFileInKb;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isNachUpdatesSuchen() {
        return nachUpdatesSuchen;
    }

    public void setNachUpdatesSuchen(boolean nachUpdatesSuchen) {
        this.nachUpdatesSuchen = nachUpdatesSuchen;
    }

    public String getSprache() {
        return sprache;
    }

    public void setSprache(String sprache) {
        this.sprache = sprache;
    }

    public SternbildSprache getSternbildSprache() {
        return sternbildSprache;
    }

    public void setSternbildSprache(SternbildSprache sternbildSprache) {
        this.sternbildSprache = sternbildSprache;
    }

    public String getVersion() {
        return version;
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

    public String getZeitzoneFuerBeobachtungsort() {
        return zeitzoneFuerBeobachtungsort;
    }

    public void setZeitzoneFuerBeobachtungsort(String zeitzoneFuerBeobachtungsort) {
        this.zeitzoneFuerBeobachtungsort = zeitzoneFuerBeobachtungsort;
    }

    public String getZuletztAktualisiertDatum() {
        return zuletztAktualisiertDatum;
    }

    public void setZuletztAktualisiertDatum(String zuletztAktualisiertDatum) {
        this.zuletztAktualisiertDatum = zuletztAktualisiertDatum;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSendWindowAccess() {
        return sendWindowAccess;
    }

    public void setSendWindowAccess(boolean sendWindowAccess) {
        this.sendWindowAccess = sendWindowAccess;
    }

    @Override
    public String toString() {
        // Lists all 30 fields in declaration order. Null fields print as "null" through string
        // concatenation, and the coordinate and the enums print through their own toString. For
        // example, a fresh DTO yields "KonfigurationDTO{version=null, ..., port=0, ...,
        // phtUsername=null}".
        return "KonfigurationDTO{" +
            "version=" + version +
            ", zuletztAktualisiertDatum=" + zuletztAktualisiertDatum +
            ", sprache=" + sprache +
            ", browserpfad=" + browserpfad +
            ", zeitzoneFuerBeobachtungsort=" + zeitzoneFuerBeobachtungsort +
            ", beobachtungsortLand=" + beobachtungsortLand +
            ", beobachtungsortStadt=" + beobachtungsortStadt +
            ", beobachtungsortKoordinate=" + beobachtungsortKoordinate +
            ", koordinatenFormat=" + koordinatenFormat +
            ", logFileInKb=" + logFileInKb +
            ", xmxInMB=" + xmxInMB +
            ", schriftgroesseInPixel=" + schriftgroesseInPixel +
            ", nachUpdatesSuchen=" + nachUpdatesSuchen +
            ", anonymeBenutzerstatistikSenden=" + anonymeBenutzerstatistikSenden +
            ", sendWindowAccess=" + sendWindowAccess +
            ", ergebnisseRunden=" + ergebnisseRunden +
            ", filmFensterZeigen=" + filmFensterZeigen +
            ", introZeigen=" + introZeigen +
            ", sternbildSprache=" + sternbildSprache +
            ", datenbankUpdateDatum=" + datenbankUpdateDatum +
            ", datenbankName=" + datenbankName +
            ", bildZoomAlgorithmus=" + bildZoomAlgorithmus +
            ", logLevel=" + logLevel +
            ", updateUrl=" + updateUrl +
            ", homepageHostname=" + homepageHostname +
            ", port=" + port +
            ", votingActive=" + votingActive +
            ", guiTheme=" + guiTheme +
            ", useFlickr=" + useFlickr +
            ", phtUsername=" + phtUsername +
            '}';
    }

}
