package de.elrovan.datenbank.reparatur;

import de.elrovan.datenbank.api.IDatenbankDialog;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.IReparaturDialog;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Progress window for the database rebuild. Constructing it asks for confirmation and, if given,
 * starts a Repairthread at once.
 */
public final class ReparaturDialog extends Basisdialog implements IReparaturDialog {
    private final ISprachcontainer sprache;
    private final ParameterDto parameter;
    private final IDatenbankDialog datenbank;
    private boolean erfolgreich;
    private final IDAOhighService daoHighService;

    
    /**
     * Erstellt das Fortschrittsfenster fuer die Wiederherstellung ueber den Startparameter -backup:
     * ohne Rueckfrage, den Repairthread startet der Aufrufer.
     * @param dto Parameter mit dem Sprachcontainer
     * @param daoHighService Service, der die Datenbank neu schreibt
     */
    public ReparaturDialog(ParameterDto dto, IDAOhighService daoHighService) {
        super(BasisdialogId.DATENBANK_REPARATUR);
        initComponents();
        sprache = dto.getSprache();
        this.parameter = dto;
        this.datenbank = null;
        this.daoHighService = daoHighService;
        warnung.setText(sprache.getString("db_m161"));
        setTitle(sprache.getString("db_fenster2"));
    }

    /** 
     * Erstellt den Reparaturdialog und startet nach Bestaetigung die Reparatur.
     * @param forceAnswer erzwingt die Reparatur ohne Rueckfrage
     * @param dto Parameter mit dem Sprachcontainer
     * @param datenbank Datenbankdialog, der nach der Reparatur aktualisiert wird
     * @param daoHighService Service, der die Datenbank neu schreibt
     */
    public ReparaturDialog(boolean forceAnswer, ParameterDto dto, IDatenbankDialog datenbank, IDAOhighService daoHighService) {
        super(BasisdialogId.DATENBANK_REPARATUR);
    	// Must run before the lines below, because it creates ausgabe, warnung, prozent and
    	// fortschritt.
    	initComponents();
        
    	sprache = dto.getSprache();
        this.parameter = dto;
        this.datenbank = datenbank;
        this.daoHighService = daoHighService;

        // With a null layout, every component keeps the absolute bounds set in initComponents.
        getContentPane().setLayout(null);

        // Replaces the built-in German warning with the localized text.
        warnung.setText(sprache.getString("db_m161"));

        setTitle(sprache.getString("db_fenster2"));
        setAlwaysOnTop(true);
        setResizable(false);

        getGuiDesigner().addComponent(ausgabe, false);
        getGuiDesigner().addComponent(warnung, false);
        getGuiDesigner().addComponent(prozent, false);

        try {
        	int entscheidung = 0;
        	// With forceAnswer the user is only informed. entscheidung stays 0, which equals
        	// OK_OPTION and YES_OPTION, so the repair always starts.
        	if (forceAnswer == true) { //erzwingt die Reparatur
        		JOptionPane.showMessageDialog(null, sprache.getString("db_m162"), sprache.getString("db_m162_titel"), JOptionPane.INFORMATION_MESSAGE);
                entscheidung = 0;
        	} else {
        		entscheidung = JOptionPane.showConfirmDialog(null, sprache.getString("db_m163"), sprache.getString("db_m163_titel"), JOptionPane.YES_NO_OPTION);
        	}


            // showConfirmDialog returns YES_OPTION (0, the same value as OK_OPTION) for yes.
            // NO_OPTION, or closing the dialog (CLOSED_OPTION, -1), disposes it without repairing.
            if (entscheidung == JOptionPane.OK_OPTION) {
                startThread();
            } else {
                dispose();
            }

        } catch (Exception e) {
            // Covers failures while asking or while starting the thread. Failures inside the
            // thread are logged by Repairthread itself.
            this.getLogger().error(e);
            JOptionPane.showMessageDialog(null, sprache.getString("db_f16") + "\n" + e.toString(), sprache.getString("db_f4_titel"), JOptionPane.ERROR_MESSAGE);
            this.dispose();
        }
    }
    
    private void startThread() {
        // Clears the output and resets the bar so that each run starts from 0 %.
        ausgabe.setText("");
        fortschritt.setValue(0);

                    ausgabe.append(sprache.getString("db_m164") + " true" + "\n");
                    this.getLogger().info(sprache.getString("db_m164") + " true");
                    //starten des Dataupdates
                    new Repairthread(this, datenbank, parameter, daoHighService).start();
    }

    /**
     * Setzt den Prozentbalken manuell.
     * @param prozent setzt die Fortschrittsleiste auf einen bestimmten Prozentwert
     */
    @Override
    public void setFortschritt(final int prozent) {
        // The label shows the value passed in, even where the bar clamps it to its 0 to 100 range.
        fortschritt.setValue(prozent);
        this.prozent.setText(prozent + " %");
    }

    /**
     * Zaehlt den Prozentbalken um 1 Prozent nach vorne.
     */
    @Override
    public void incrementFortschritt() {
        // The bar clamps at its maximum of 100 and the label reads the value back, so at 100 %
        // further calls leave both at 100.
        fortschritt.setValue(getFortschritt() + 1);
        prozent.setText(getFortschritt() + " %");
    }

    /**
     * Ermittelt den Fortschritt.
     * @return aktuelle Einstellung des Prozentbalkens
     */
    @Override
    public int getFortschritt() {
        return fortschritt.getValue();
    }

    /**
     * Gibt eine Nachricht auf den Bildschirm aus.
     * @param str auszugebender Text
     */
    @Override
    public void setText(String str) {
        // Appends a line rather than replacing the text, so output accumulates across steps.
        ausgabe.append(str + "\n");
    }


    /**
     * @return erfolgreich
     */
    public boolean isErfolgreich() {
        return erfolgreich;
    }

    /**
     * @param erfolgreich the erfolgreich to set
     */
    public void setErfolgreich(boolean erfolgreich) {
        this.erfolgreich = erfolgreich;
    }

    
     /**NICHT AENDERN
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane2 = new JScrollPane();
        ausgabe = new JTextArea();
        fortschritt = new JProgressBar();
        prozent = new JLabel();
        warnung = new JLabel();

        setTitle("Datenbank reparatur");
        setAlwaysOnTop(true);
        setResizable(false);
        getContentPane().setLayout(null);

        ausgabe.setColumns(20);
        ausgabe.setEditable(false);
        ausgabe.setRows(5);
        jScrollPane2.setViewportView(ausgabe);

        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(20, 120, 310, 110);
        getContentPane().add(fortschritt);
        fortschritt.setBounds(20, 240, 260, 14);

        prozent.setText("  0 %");
        getContentPane().add(prozent);
        prozent.setBounds(290, 240, 40, 14);

        warnung.setText("<html>Die Datenbank wird jetzt neu geschrieben. Dies kann einige Sekunden bis Minuten dauern.<br>Bitte brechen Sie den Vorgang nicht ab, da sonst Daten verloren gehen koennen!</html>");
        getContentPane().add(warnung);
        warnung.setBounds(20, 10, 310, 100);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 361 x 296 window. On a 1920 x 1080 screen it is placed at (779, 392).
        setBounds((screenSize.width-361)/2, (screenSize.height-296)/2, 361, 296);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextArea ausgabe;
    private JProgressBar fortschritt;
    private JScrollPane jScrollPane2;
    private JLabel prozent;
    private JLabel warnung;
    // End of variables declaration//GEN-END:variables
}
