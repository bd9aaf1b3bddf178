package de.elrovan.datenbank.reorganisieren;

import de.elrovan.datenbank.dbbereinigung.KorrigiereDatenTabelleDAO;
import de.elrovan.datenbank.dbbereinigung.KorrigiereEntdeckerTabelleDAO;
import de.elrovan.datenbank.dbbereinigung.KorrigiereNamenTabelleDAO;
import de.elrovan.datenbank.dbbereinigung.KorrigiereZTTabelleDAO;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.StatusGui;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Ermöglicht die nebenläufige Datenbankbereinigung. Die Klasse startet mehrere SQL-Befehle zum Bereinigen der
 * Datenbank.<br>
 * <br>
 */
public final class Aufraeumthread extends Thread {

    /** Gui welche Statusmeldungen anzeigt */
    private final StatusGui statusgui;
    /** Sprachcontainer */
    private final ISprachcontainer sprache;
    /** Logging */
    private final ILogging logging;
    /**
     * True, wenn statt einer Korrektur die fehlerhaften ID's gelöscht werden sollen, false sonst
     */
    private final boolean fehlerLoeschen;
    /**
     * Wenn true, so wird nach dem Aufräumen kein Hinweisfenster angezeigt
     */
    private final boolean stillesAufraeumen;
    /**
     * Datenbankverbindung mit der Datenbank in der aufgeräumt werden soll
     */
    private final IDatenbankverbinder datenbankverbinder;

    /**
     * Holt sich den Sprachcontainer und einen Logger und baut eine Statusgui auf
     *
     * @param fehlerLoeschen
     *            True, wenn statt einer Korrektur die fehlerhaften ID's gelöscht werden sollen, false
     *            sonst
     * @param stillesAufraeumen
     *            Wenn false, so wird nach dem Aufräumen ein Hinweisfenster angezeigt
     * @param datenbankverbinder
     *            {@see Aufraeumthread#datenbankverbinder}
     */
    public Aufraeumthread(boolean fehlerLoeschen, boolean stillesAufraeumen,
            IDatenbankverbinder datenbankverbinder) {
        this.fehlerLoeschen = fehlerLoeschen;
        this.stillesAufraeumen = stillesAufraeumen;
        sprache = SprachcontainerFabrik.getSprachcontainer();
        logging = LoggingFactory.getLoggerForClass(this.getClass());
        // The status window is created on the constructing thread. Both the success and the
        // failure path dispose of it.
        statusgui = new StatusGui();
        statusgui.setTitle(sprache.getString("db_menu_12"));
        this.datenbankverbinder = datenbankverbinder;
    }

    @Override
    public void run() {
        // run() discards the result. Calling dbAufraeumenStarten directly runs the cleanup on the
        // caller's thread and returns the result.
        dbAufraeumenStarten();
    }

    /**
     * Löscht bzw. korrigiert nicht zugehörige Einträge in den Tabellen G_namen, G_entdecker,
     * G_zusatztabellen und G_daten.
     *
     * @return true, wenn das aufräumen erfolgreich war, false sonst
     */
    public boolean dbAufraeumenStarten() {
        logging.info("DB Reorganisation gestartet");

        // Taken once, so each debug line shows the time since the start and not the time of that
        // step. Example: 120 ms and then 300 ms means the second step took 180 ms.
        long start = System.currentTimeMillis();

        try {
            statusgui.setFortschritt(0);
            statusgui.setLauftext(sprache.getString("db_m314"));

            // All four DAOs work on the same database connection. Each step receives
            // fehlerLoeschen to choose between deleting and correcting.
            KorrigiereNamenTabelleDAO kDAO = new KorrigiereNamenTabelleDAO(datenbankverbinder);
            KorrigiereEntdeckerTabelleDAO entdDAO = new KorrigiereEntdeckerTabelleDAO(datenbankverbinder);
            KorrigiereZTTabelleDAO zDAO = new KorrigiereZTTabelleDAO(datenbankverbinder);
            KorrigiereDatenTabelleDAO dDAO = new KorrigiereDatenTabelleDAO(datenbankverbinder);


            // Progress values are fixed per step, and the bar never reaches 100 before the window
            // is disposed.
            statusgui.setFortschritt(30);
            statusgui.setLauftext(sprache.getString("db_m435"));

            // ungenutzte Datenzeilen (referenziert aber nicht existant) löschen
            // Pfad: G_namen -> G_daten existiert nicht
            kDAO.loescheNamenMitFehlerhafterDatenid(fehlerLoeschen);
            logging.debug("loescheNamenMitFehlerhafterDatenid: "
                    + (System.currentTimeMillis() - start) + " ms");

            statusgui.setFortschritt(40);
            statusgui.setLauftext(sprache.getString("db_m436"));

            // ungenutzte Entdeckereinträge löschen
            // Pfad: G_entdecker -> nicht in G_daten
            entdDAO.findeUndLoescheUngenutzteEntdecker(fehlerLoeschen);
            logging.debug("loescheUngenutzteEntdecker: " + (System.currentTimeMillis() - start) + " ms");

            statusgui.setFortschritt(60);
            statusgui.setLauftext(sprache.getString("db_m437"));

            // alle fehlerhaften Zeilen in G_entdecker löschen
            // Pfad: G_entdecker -> G_daten existiert nicht
            entdDAO.findeUndLoescheEntdeckerMitFehlerhafterDatenid(fehlerLoeschen);
            logging.debug("loescheEntdeckerMitFehlerhafterDatenid: " + (System.currentTimeMillis() - start)
                    + " ms");

            statusgui.setFortschritt(70);
            statusgui.setLauftext(sprache.getString("db_m438"));

            // Alle fehlerhaften Zeilen in G_zusatztabelle löschen
            zDAO.loescheZTEintragMitFehlerhaftenIDs(fehlerLoeschen);
            logging.debug("loescheZTEintragMitFehlerhaftenIDs: " + (System.currentTimeMillis() - start)
                    + " ms");


            statusgui.setFortschritt(80);
            statusgui.setLauftext(sprache.getString("db_m439"));

            // Einträge aus G_daten ohne Namen löschen
            dDAO.loescheDatenOhneNamen(fehlerLoeschen);
            logging.debug("loescheDatenOhneNamen: " + (System.currentTimeMillis() - start) + " ms");

            // Einträge aus G_daten löschen, die auf sich selber referenzieren
            dDAO.korrigiereDatenWelcheAufSichSelbstReferenzieren(fehlerLoeschen);
            logging.debug("loescheDatenWelcheAufSichSelbstReferenzieren: "
                    + (System.currentTimeMillis() - start) + " ms");

            logging.info("DB Reorganisation beendet");
            // Disposed before the dialog so that the status window does not stay open behind it.
            statusgui.dispose();
           
            // Fertig mit aufräumen - Info anzeigen wenn nicht still aufgeräumt werden soll        
            if(!stillesAufraeumen){
                // The dialog has no parent and blocks this thread until it is closed. Only then
                // does the method return true.
                JOptionPane.showMessageDialog(null, sprache.getString("db_m432"),
                    sprache.getString("db_m432_titel"), JOptionPane.INFORMATION_MESSAGE);
            }
            
            return true;

        } catch (RuntimeException | SQLException e) {
            // The remaining steps are skipped and no dialog is shown. Steps that had already run
            // are not undone here.
            logging.info("DB Reorganisation abgebrochen");
            statusgui.dispose();
            logging.error(e);
            return false;
        }
    }
}
