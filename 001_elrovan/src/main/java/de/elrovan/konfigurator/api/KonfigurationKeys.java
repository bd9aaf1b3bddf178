/*
 * 30 constants, the same count as the settings fields in KonfigurationDTO. Most names loosely
 * mirror those fields, but UPDATE_BENACHRICHTIGUNG and LOGFILE_GROESSE are spelled differently.
 * Ordinals follow declaration order, so inserting a constant shifts every later ordinal.
 */
package de.elrovan.konfigurator.api;

public enum KonfigurationKeys {
    VERSION,
    ZULETZT_AKTUALISIERT,
    SPRACHE,
    UPDATE_BENACHRICHTIGUNG,
    BROWSER_PFAD,
    ZEITZONE,
    BEOBACHTUNGSSTANDORT_LAND,
    BEOBACHTUNGSSTANDORT_STADT,
    BEOBACHTUNGSSTANDORT_KOORDINATE,
    LOGFILE_GROESSE,
    ERGEBNISSE_RUNDEN,
    SCHRIFTGROESSE_IN_PIXEL,
    XMX_IN_MB,
    FILM_FENSTER_ZEIGEN,
    INTRO_ZEIGEN,
    KOORDINATEN_FORMAT,
    STERNBILD_SPRACHE,
    DATENBANK_UPDATE_DATUM,
    DATENBANK_NAME,
    BILD_ZOOM_ALGORITHMUS,
    LOG_LEVEL,
    ANONYME_BENUTZERSTATISTIK,
    SEND_WINDOW_ACCESS,
    UPDATE_URL,
    VOTING_ACTIVE,
    GUI_THEME,
    USE_FLICKR,
    HOMEPAGE_HOSTNAME,
    PORT,
    PHT_USERNAME;
}
