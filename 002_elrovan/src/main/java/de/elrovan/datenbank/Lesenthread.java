/*
 * Loads one named object from the database on a worker thread and shows its data in the owning
 * DatenbankDialog, optionally behind a loading screen. run either hands ladeUndZeigeObjekt to an
 * AsyncLoadingScreenCallbackExecutor or calls it directly. That method clears the text area,
 * switches the service to the requested constellation language, and resolves the name first as an
 * object name, then as a constellation name. It then hands off to one of two loaders, each of
 * which either shows the result or a message dialog. The gui flag set through setSemaphorLooked
 * brackets the whole load.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.Sternbild;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Dieser Thread lädt aus der Datenbank und zeigt alle Daten eines bestimmten Objekts an.
 *
 */
public class Lesenthread extends Thread {
    private final DatenbankDialog gui;
    private final IDatenbankService dao;
    private final ISprachcontainer sprache;
    private final ILogging logging;
    private final String objektName;
    private final SternbildSprache sternbildSprache;
    private final boolean zeigeStatusfenster;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final ISternbilderRepository sternbilderRepository;

    /**
     * Konstruktor.
     *
     * @param objektname
     *            Name des Objekts
     * @param gui
     *            Hauptframe
     * @param dto
     *            Sprache
     * @param zeigeStatusfenster
     *            Boolean false überspringt die Warmlaufphase und erzeugt das Statusfenster nicht
     * @param injectionDto InjectionDto
     */
    public Lesenthread(final String objektname, final DatenbankDialog gui, final ParameterDto dto, final boolean zeigeStatusfenster, final InjectionDto injectionDto) {
        // Only objektname is checked; dto and injectionDto are dereferenced right away, so passing
        // null for either throws NullPointerException from the constructor.
        if (objektname == null) {
            throw new IllegalArgumentException("objektname ist null");
        }
        this.objektName = objektname;
        this.gui = gui;
        this.sprache = dto.getSprache();
        this.sternbildSprache = dto.getSternbildSprache();
        this.zeigeStatusfenster = zeigeStatusfenster;
        this.logging = LoggingFactory.getLoggerForClass(getClass());
        this.dao = injectionDto.getDatenbankService();
        this.elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
        this.objektnamenRepository = injectionDto.getObjektnamenRepository();
        this.sternbilderRepository = injectionDto.getSternbilderRepository();
    }

    @Override
    public void run() {
        // With zeigeStatusfenster false the load runs directly on this thread and no status window
        // is created.
        if (zeigeStatusfenster) {
            (new AsyncLoadingScreenCallbackExecutor()).execute(gui, () -> {
                ladeUndZeigeObjekt();
            });
        } else {
            ladeUndZeigeObjekt();
        }

    }

    /**
     * Liest das Objekt aus der Datenbank und zeigt es an.
     */
    private void ladeUndZeigeObjekt() {
        try {
            // The flag is set before any work and reset in the finally block, so it is cleared on
            // every exit, including the early return for an unknown name and any exception.
            gui.setSemaphorLooked(true);
            gui.getTextarea().setText("");
            // The service language is written only when it differs from the requested one.
            if (!dao.getSternbildsprache().equals(sternbildSprache)) {
                dao.setSternbildsprache(sternbildSprache);
            }
            boolean istSternbild = false;

            // The lookup order matters: object names are tried first, and constellation names only
            // when that returns null. A name found only among constellations leaves idFuerNamen
            // null and sets istSternbild; a name found in neither shows the warning and returns.
            Integer idFuerNamen = objektnamenRepository.getIDFuerNamen(objektName, true);
            if (idFuerNamen == null) {
                Integer idVonNamen = sternbilderRepository.getIdVonNamen(objektName);
                if (idVonNamen == null) {
                    zeigeFehlermeldung();
                    return;
                } else {
                    // es ist ein Objekt vom Typ Sternbild
                    istSternbild = true;
                }
            }
            if (istSternbild) {
                ladeUndZeigeSternbild();
            } else {
                // idFuerNamen is non-null here, because a null value either returned above or set
                // istSternbild.
                ladeUndZeigeElrovanObjekt(idFuerNamen);
            }
        } catch (SQLException | IOException e) {
            loggeUndZeigeFehlermeldung(e);
        } finally {
            gui.setSemaphorLooked(false);
        }

    }

    /**
     * Lädt das Sternbild nach Namen und zeigt es an.
     *
     * @throws SQLException ex
     *            SQLException
     */
    private void ladeUndZeigeSternbild() throws SQLException {
        // The constellation is loaded by its name; the id found during the lookup is used only as
        // an existence check.
        logging.debug("Name des Sternbilds=" + objektName);
        // Daten des Sternbilds holen und das Sternbild anzeigen
        final Sternbild sternbild = new Sternbild();
        // A false result shows the same "not found" warning as an unknown name; only on true is
        // the Sternbild handed to the dialog.
        boolean erfolgreich = dao.getAllDataSternbild(sternbild, objektName);
        if (!erfolgreich) {
            zeigeFehlermeldung();
        } else {
            gui.zeigeSternbild(sternbild);
        }
    }

    /**
     * Lädt das Objekt mit der Id und zeigt es an.
     *
     * @param idFuerNamen Id des Objekts
     * @throws IOException IOException
     * @throws SQLException SQLException
     */
    private void ladeUndZeigeElrovanObjekt(Integer idFuerNamen) throws IOException, SQLException {
        final IElrovanObjekt objekt = elrovanObjektRepository.read(idFuerNamen);
        // A null category counts as a failed load. The code logs two warnings and shows the db_f20
        // error without throwing.
        if (objekt.getCategory() == null) {
            // leeres Objekt, irgendwas hat nicht geklappt
            logging.warn("Laden des Objektes '" + objektName + "' fehlgeschlagen!");
            logging.warn(objekt.toString());
            JOptionPane.showMessageDialog(gui, sprache.getString("db_f20"), sprache.getString("db_f4_titel"), JOptionPane.ERROR_MESSAGE);
        } else {
            gui.zeigeObjekt(objektName, objekt.getCategory(), objekt);
        }

    }

    /**
     * @param e Exception
     */
    private void loggeUndZeigeFehlermeldung(Exception e) {
        // The dialog is parented to gui and adds the exception's toString to the db_f20 text.
        logging.error("Error Objekt: '" + objektName + "'", e);
        JOptionPane.showMessageDialog(gui, sprache.getString("db_f20") + ": " + e.toString(), sprache.getString("db_f4_titel"), JOptionPane.ERROR_MESSAGE);
    }

    private void zeigeFehlermeldung() {
        // The dialog has no parent and is a warning. Its text is db_f18, the quoted object name,
        // then db_f19.
        JOptionPane.showMessageDialog(null, sprache.getString("db_f18") + " '" + objektName + "' " + sprache.getString("db_f19"), sprache.getString("db_f16"), JOptionPane.WARNING_MESSAGE);
    }

}
