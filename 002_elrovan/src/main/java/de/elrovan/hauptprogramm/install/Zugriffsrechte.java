package de.elrovan.hauptprogramm.install;

import java.io.File;

/**
 * Klasse welche überprüft ob die entsprechenden Zugriffsrechte für die Elrovan-Dateien gesetzt sind
 */
public final class Zugriffsrechte {
    /**
     * Relative to pfad. File.separator gives the platform's separator.
     */
    private static final String DATENBANK_UND_PFAD = "database" + File.separator + "database.script";
    private static final String HAUPTPROGRAMM = "elrovan.jar";
    private static final String FEHLERMELDUNG_ANFANG_DE =
            "Elrovan hat im aktuellen Verzeichnis leider keine ";
    private static final String FEHLERMELDUNG_ENDE_DE =
            "\nund kann darum nicht weiter ausgefuehrt werden.";
    private static final String FEHLERMELDUNG_ANFANG_ENG =
            "\nIn the actually path have Elrovan no ";
    private static final String FEHLERMELDUNG_ENDE_ENG =
            "\nand because of this it can't be to continue.";

    private final String pfad;

    /** Erzeugt eine neue Prüfung für den angegebenen Pfad
     *
     * @param pfad der Pfad
     */
    public Zugriffsrechte(final String pfad) {
        this.pfad = pfad;
    }

    /**
     * Überprüft, ob das Hauptprogramm ausführbar und die Datenbankdatei beschreibbar ist.
     *
     * @throws NoExecutionRightsException wenn die Zugriffsrechte nicht entsprechend gesetzt sind.
     */
    public void pruefeZugriffsrechte() throws NoExecutionRightsException {
        // Execute rights are checked first, and only the first failing check is reported.
        if (!elrovanHatAusfuehrrechte()) {
            // One message carries German and then English text, because no language may be set
            // yet.
            throw new NoExecutionRightsException(FEHLERMELDUNG_ANFANG_DE + "Ausfuehrrechte" + FEHLERMELDUNG_ENDE_DE + FEHLERMELDUNG_ANFANG_ENG + "execute rights"
                    + FEHLERMELDUNG_ENDE_ENG);
        }
        if (!elrovanHatSchreibrechte()) {
            throw new NoExecutionRightsException(FEHLERMELDUNG_ANFANG_DE + "Schreibrechte" + FEHLERMELDUNG_ENDE_DE + FEHLERMELDUNG_ANFANG_ENG + "write access"
                    + FEHLERMELDUNG_ENDE_ENG);
        }

    }

    /**
     * Prüft ob die Programmdatei ausführbar ist.
     *
     * @return true, wenn Ausführrechte vorhanden sind
     */
    private boolean elrovanHatAusfuehrrechte() {
        final File file = new File(pfad + File.separator + HAUPTPROGRAMM);
        // Also false when the jar does not exist in pfad, which is then reported as missing
        // execute rights.
        return file.canExecute();
    }

    // Prüft, ob die Datenbankdatei beschreibbar ist
    private boolean elrovanHatSchreibrechte() {
        final File file = new File(pfad + File.separator + DATENBANK_UND_PFAD);
        // Also false when the database file does not exist, which is then reported as missing
        // write access.
        return file.canWrite();
    }
}
