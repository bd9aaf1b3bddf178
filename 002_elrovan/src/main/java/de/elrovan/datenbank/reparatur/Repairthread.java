/*
 * Runs the database rebuild on its own thread. It calls createDB with the dialog as the progress
 * target, stores the result on the dialog, and writes the final steps (98, 99 and 100 %) to both
 * the dialog text and the log. It then shows a success or error message. The constructor used
 * decides what follows: the IDatenbankDialog variant calls updateEnde, while the IStart variant
 * calls exitApp at the very end. An exception stops all remaining steps and is only logged.
 */
package de.elrovan.datenbank.reparatur;

import de.elrovan.datenbank.api.IDatenbankDialog;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import javax.swing.JOptionPane;

public final class Repairthread extends Thread {

    private final ReparaturDialog repairgui;
    private final ISprachcontainer sprache;
    private final ILogging logging;
    private final IDatenbankDialog datenbank;
    private final IStart start;
    private final IDAOhighService daoHighService;
    
    

    /**
     * Constructor for the repair started from the database dialog. start stays null, so exitApp is
     * never reached on this path. dto must not be null, because the language container is read
     * from it right away.
     */
    public Repairthread(ReparaturDialog repairgui, IDatenbankDialog datenbank, ParameterDto dto, IDAOhighService daoHighService) {
        this.repairgui = repairgui;
        this.sprache = dto.getSprache();
        this.datenbank = datenbank;
        this.start = null;
        this.logging=LoggingFactory.getLoggerForClass(getClass());
        this.daoHighService = daoHighService;
    }

    /**
     * Constructor for the startup path. datenbank stays null, so updateEnde is skipped and run
     * ends with exitApp.
     */
    public Repairthread(ReparaturDialog repairgui, IStart start, ParameterDto dto, IDAOhighService daoHighService) {
        this.repairgui = repairgui;
        this.sprache = dto.getSprache();
        this.datenbank = null;
        this.start = start;
        this.logging=LoggingFactory.getLoggerForClass(getClass());
        this.daoHighService = daoHighService;
    }

    /**
     * Die run-Methode muss eine thread- und exceptionsafe Implementation beinhalten. <br>
     */
    @Override
    public void run() {
        try {
            int arrayNummer = 0;
            boolean mitMessage = false;
            
            // createDB gets the dialog itself, so it can report progress and text while it runs.
            // The steps below start only after it returns.
            boolean erfolgreich = daoHighService.createDB(repairgui);

            // The result is kept on the dialog, and the success branch further down reads it back
            // through isErfolgreich.
            repairgui.setErfolgreich(erfolgreich);

            repairgui.setText(sprache.getString("db_m156") + " " + Boolean.toString(erfolgreich));
            logging.info(sprache.getString("db_m156") + " " + Boolean.toString(erfolgreich));

            repairgui.setFortschritt(98);
            repairgui.setText(sprache.getString("db_m157") + " " + Boolean.toString(mitMessage));
            logging.info(sprache.getString("db_m157") + " " + Boolean.toString(mitMessage));
            
            repairgui.setFortschritt(99);
            repairgui.setText(sprache.getString("db_m158") + " " + Boolean.toString(mitMessage));
            logging.info(sprache.getString("db_m158") + " " + Boolean.toString(mitMessage));

            //ENDE
            if (datenbank != null) {
                datenbank.updateEnde();
            }


            repairgui.setFortschritt(100);
            repairgui.setText(sprache.getString("db_m159") + " " + Boolean.toString(repairgui.isErfolgreich()));
            logging.info(sprache.getString("db_m159") + " " + Boolean.toString(repairgui.isErfolgreich()));

            // On success the dialog is closed after the message. On failure it stays open with its
            // output, so the user can read it.
            if (repairgui.isErfolgreich() == true) {
                JOptionPane.showMessageDialog(repairgui, sprache.getString("db_m160"), sprache.getString("db_m160_titel"), JOptionPane.INFORMATION_MESSAGE);
                repairgui.dispose();
                interrupt();
            } else {
                JOptionPane.showMessageDialog(repairgui, sprache.getString("db_f33"), sprache.getString("db_f33_titel"), JOptionPane.ERROR_MESSAGE);
            }

            // This is reached after either branch, so the startup path exits the application
            // whether the repair worked or not.
            if (start != null) {
                start.exitApp();
            }
        } 
        catch (Exception e) {
            // Any exception from createDB, the dialog calls or the messages ends run here. Later
            // steps, including updateEnde and exitApp, are then skipped.
            logging.error(e);           
        }

    }
}
