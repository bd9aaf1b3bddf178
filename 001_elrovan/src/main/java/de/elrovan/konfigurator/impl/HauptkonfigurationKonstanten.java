package de.elrovan.konfigurator.impl;

/**
 * Konstanten, die im Zusammenhang mit den Hauptkonfigurationen stehen
 *
 * @deprecated Sollte Namensraum der impl-Ebene verlassen
 */
@Deprecated
public final class HauptkonfigurationKonstanten {
	
	/**
	 * These strings are the keys in elrovan.conf. lesen() ignores unknown keys, so renaming
	 * one silently drops that setting from existing files.
	 */
	protected static final String VERSION = "version";
	protected static final String ZULETZT_AKTUALISIERT = "zulaktu";
	protected static final String SPRACHE = "sprache";
	protected static final String UPDATE_BENACHRICHTIGUNG = "updates";
	protected static final String BROWSER_PFAD = "brpfad";
	protected static final String ZEITZONE = "zz";
	protected static final String BEOBACHTUNGSSTANDORT_LAND = "land";
	protected static final String BEOBACHTUNGSSTANDORT_ORT = "ort";
	protected static final String BEOBACHTUNGSSTANDORT_KOORDINATE = "koordinate";
	/**
	 * The key "error" holds the log file size in KB, not an error flag.
	 */
	protected static final String LOGFILE_GROESSE = "error";
	protected static final String ERGEBNISSE_RUNDEN = "runden";
	protected static final String SCHRIFTGROESSE = "schriftgroesse";
	protected static final String XMX = "xmx";
	protected static final String FILM_FENSTER = "film";
	protected static final String INTRO = "intro";
	protected static final String KOORDINATEN_FORMAT = "koordinatenformat";
	
	/** @deprecated Veraltetes Schluesselwort */
	@Deprecated
	protected static final String LAND_ORT_KOORDINATE = "gl";
	
	private HauptkonfigurationKonstanten() {
		// Utility Konstanten Klasse, keine Instanzierung noetig
	}
}
