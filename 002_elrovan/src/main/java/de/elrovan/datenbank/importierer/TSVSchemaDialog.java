/*
 * Provides a Swing dialog for defining how the columns of a delimited text file map to import
 * information, saving that mapping as a named ".csvc" file in the "temp" folder and loading it
 * again. Choosing a saved schema copies it over "temp/csv_schema.txt", and ladeSchema reads that
 * file back into the text fields, the category box and arr, which holds one information entry per
 * column. Picking an information value only records a pending pair (spaltenNr, spaltenWert), which
 * is written into arr when another column is chosen or when saving. The flag spalteWirdGeladen
 * stops the information listener from recording a pending pair while the column listener sets the
 * information box itself. Saving checks the separator and every column entry before it writes
 * lines of the form "key=:=value".
 */
package de.elrovan.datenbank.importierer;

import de.elrovan.datenbank.KatalogService;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.api.TSVSpaltenTyp;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Stellt eine Moeglichkeit bereit, das Einlesen verschiedener CSV-Schemata zu speichern und wiederzuverwenden.
 */
public final class TSVSchemaDialog extends Basisdialog {

    /**
     * Supplies every displayed text, including the placeholder db_m267 that heads the column,
     * information and schema boxes and marks a column that has no information assigned yet.
     */
    private final ISprachcontainer sprache;
    private final ILogging logging;

    /**
    * In jedem Array-Feld wird festgehalten, um welche Information es sich bei der entsprechenden Spalte handelt
    */
    private String arr[];

    // zuletzt gewaehlte, noch nicht ins Array uebernommene Zuordnung
    private int spaltenNr = -1;
    /**
     * An empty value means nothing is pending; the pair is only copied into arr when spaltenNr >
     * -1 and this text is not empty.
     */
    private String spaltenWert = "";

    // true, solange spalteActionPerformed die Information der gewaehlten Spalte anzeigt
    private boolean spalteWirdGeladen = false;

    /**
     * Holds the first comma-separated field of each line in the catalog file; it is offered as the
     * choice list when a column is set to a catalog number, and entry 0 is preselected.
     */
    private String kataloge[];
    private javax.swing.JTextField autor;
    private javax.swing.JTextField ignorierenzeichen;
    private javax.swing.JComboBox<String> information;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JComboBox<String> kategorie;
    private javax.swing.JButton loeschenButton;
    private javax.swing.JComboBox<String> schemen;
    private javax.swing.JComboBox<String> spalte;
    private javax.swing.JButton speichernButton;
    private javax.swing.JTextField trennzeichen;

    /**
     * initComponents must run before the text setters below, because they fill components that it
     * creates.
     */
    public TSVSchemaDialog(final ParameterDto parameter) {
        super(BasisdialogId.DATENBANK_TSV_SCHEMA);

        initComponents();

        this.sprache = parameter.getSprache();
        logging = LoggingFactory.getLoggerForClass(getClass());

        setTitle(sprache.getString("db_fenster7"));
        jLabel6.setText(sprache.getString("db_gui47"));
        jLabel9.setText(sprache.getString("db_gui110"));
        loeschenButton.setText(null);
        loeschenButton.setIcon(IconPoolDefault.DELETE.getImageIcon());
        loeschenButton.setSize(24, 24);
        loeschenButton.setToolTipText(sprache.getString("db_gui111"));
        speichernButton.setText(null);
        speichernButton.setIcon(IconPoolDefault.SAVE.getImageIcon());
        speichernButton.setSize(24, 24);
        speichernButton.setToolTipText(sprache.getString("db_gui115"));
        jButton2.setText(sprache.getString("db_gui48"));
        jLabel1.setText(sprache.getString("db_gui49"));
        jLabel2.setText(sprache.getString("db_gui50"));
        jLabel7.setText(sprache.getString("db_gui51"));
        jLabel8.setText(sprache.getString("db_gui52"));
        jLabel3.setText(sprache.getString("db_gui53"));
        jLabel4.setText(sprache.getString("db_gui54"));
        jLabel5.setText(sprache.getString("db_gui55"));
        autor.setText(sprache.getString("db_gui56"));
        // Any exception from these setup steps is logged and shown in an error box, and the dialog
        // still opens with whatever was filled up to that point.
        try {
            aktualisiereSchemaNamen();
            information.setToolTipText(sprache.getString("db_m266"));

            // ermittle installierte Kataloge
            final List katalognamen = this.getKatalognamen();
            // Copied into an array because the catalog choice dialog in informationActionPerformed
            // takes its selection values as an Object array.
            kataloge = new String[katalognamen.size()];
            for (int i = 0; i < katalognamen.size(); i++) {
                kataloge[i] = (String) katalognamen.get(i);
            }

            kategorie.removeAllItems();
            // The first category entry uses the same text db_gui56 as the author field's default.
            kategorie.addItem(sprache.getString("db_gui56"));
            for (final String kategorie1 : sprache.getElrovanObjektKategorien()) {
                kategorie.addItem(kategorie1);
            }

            // Information
            information.removeAllItems();
            // The placeholder comes first and is followed by each TSVSpaltenTyp as its toString
            // text; spalteActionPerformed reselects entries by these strings, so values stored in
            // arr must match them.
            information.addItem(sprache.getString("db_m267"));
            for (final TSVSpaltenTyp type : TSVSpaltenTyp.values()) {
                information.addItem(type.toString());
            }
            information.setSelectedIndex(0);

            // Registers every child of the content pane with the GUI designer; the cast holds
            // because initComponents adds only Swing JComponents.
            for (int i = 0; i < getContentPane().getComponentCount(); i++) {
                getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);
            }

            // Runs last so that the category box is already filled and setSelectedItem can find a
            // saved category.
            ladeSchema();
        }
        catch (final Exception e) {
            logging.error(e);

            final String message = sprache.getString("db_f100") + "\n" + e.toString();
            JOptionPane.showMessageDialog(null, message, sprache.getString("db_f4_titel"),
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A catalog line without a comma yields the whole line as its name, because split then returns
     * a single element.
     */
    private List<String> getKatalognamen() throws IOException {
        // ermittle installierte Kataloge
        final KatalogService katalogService = new KatalogService();
        final List<String> namen = new ArrayList<>();
        for (final String bekannterKatalog : katalogService.ladeKatalogDatei()) {
            final String[] katalog = bekannterKatalog.split(",");
            namen.add(katalog[0]);
        }
        return namen;
    }

    /**
     * Reads the active schema from "temp/csv_schema.txt" under the working directory and does
     * nothing if that file is absent. Lines are handled in file order, so the "anzahl" line must
     * come before any numbered column line because it creates arr; speicherEinstellungen writes it
     * second, after "version".
     */
    private void ladeSchema() {
        try {
            // überspringe, falls keine Konfigurationsdatei vorhanden
            final File configFile = new File(new File("").getAbsolutePath() + "/temp" + File.separator + "csv_schema.txt");
            if (configFile.exists()) {
                final List<String> configData = Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
                for (final String datenzeile : configData) {
                    if (datenzeile.startsWith("anzahl=:=")) {
                        // The 9 skipped characters are "anzahl=:=", so "anzahl=:=4" creates an
                        // array of 4 empty slots. The pending pair is reset so that a column index
                        // from the previous schema is never written into the new array.
                        arr = new String[Integer.parseInt(datenzeile.substring(9, datenzeile.length()))];
                        spaltenNr = -1;
                        spaltenWert = "";
                    }
                    else if (datenzeile.startsWith("trenner=:=")) {
                        trennzeichen.setText(datenzeile.substring(10, datenzeile.length()));
                    }
                    else if (datenzeile.startsWith("ignorieren=:=")) {
                        ignorierenzeichen.setText(datenzeile.substring(13, datenzeile.length()));
                    }
                    else if (datenzeile.startsWith("kategorie=:=")) {
                        // Because the box is not editable, a saved category that is not in the
                        // list leaves the current selection unchanged.
                        kategorie.setSelectedItem(datenzeile.substring(12, datenzeile.length()));
                    }
                    else if (datenzeile.startsWith("autor=:=")) {
                        autor.setText(datenzeile.substring(8, datenzeile.length()));
                    }
                    else if (!datenzeile.startsWith("version=:=")) {
                        final String[] werte = datenzeile.split("=:=");
                        arr[Integer.parseInt(werte[0]) - 1] = werte[1];
                    }
                }

                // fülle Combobox für Spalten

                spalte.removeAllItems();
                spalte.addItem(sprache.getString("db_m267"));
                for (int i = 1; i <= arr.length; i++) {
                    spalte.addItem(Integer.toString(i));
                }
                spalte.setSelectedIndex(0);

            }
        }
        catch (final Exception e) {
            logging.error(e);
            final String message = sprache.getString("db_f100") + "\n" + e.toString();
            JOptionPane.showMessageDialog(this, message, sprache.getString("db_f4_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns false when the listing fails. For example, listFiles returns null when "temp" is
     * missing, and the loop's NullPointerException is caught here. The list then holds only the
     * placeholder.
     */
    private boolean aktualisiereSchemaNamen() {
        boolean ergebnis = true;
        try {
            schemen.removeAllItems();
            // The placeholder stays at index 0, which the schema and delete listeners treat as "no
            // schema chosen"; adding it to the emptied box selects it and fires
            // schemenActionPerformed, which ignores index 0.
            schemen.addItem(sprache.getString("db_m267"));

            // Hole alle Dateien im temp Verzeichnis
            final File[] files = new File("temp").listFiles();

            // Suche jetzt alle Dateien, die mit .csvc enden, also der Konfiguration eines Schemas
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".csvc")) {
                    schemen.addItem(files[i].getName());
                }
            }
        }
        catch (final Exception e) {
            logging.error(e);
            ergebnis = false;
        }
        return ergebnis;
    }

    /**
     * The layout is null, so each component is placed only by its setBounds call. The texts set
     * here are defaults that the constructor replaces with language texts.
     */
    private void initComponents() {

        spalte = new javax.swing.JComboBox<>();
        information = new javax.swing.JComboBox<>();
        speichernButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        trennzeichen = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        ignorierenzeichen = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        kategorie = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        autor = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        schemen = new javax.swing.JComboBox<>();
        loeschenButton = new javax.swing.JButton();

        setTitle("beliebige CSV-Datei importieren");
        setAlwaysOnTop(true);
        setResizable(false);
        getContentPane().setLayout(null);

        spalte.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                spalteActionPerformed(evt);
            }
        });
        getContentPane().add(spalte);
        spalte.setBounds(10, 390, 200, 24);

        information.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                informationActionPerformed(evt);
            }
        });
        getContentPane().add(information);
        information.setBounds(250, 390, 220, 24);

        speichernButton.setText("Schema speichern");
        speichernButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                speichernButtonActionPerformed(evt);
            }
        });
        getContentPane().add(speichernButton);
        speichernButton.setBounds(250, 430, 160, 24);

        jLabel1.setText("Trennzeichen(-kette) fuer Spalten:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 110, 230, 24);

        trennzeichen.setText(";");
        getContentPane().add(trennzeichen);
        trennzeichen.setBounds(250, 110, 50, 24);

        jLabel2.setText("Zeilen die mit diesem Zeichen/Zeichenkette beginnen ignorieren:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 140, 400, 24);

        ignorierenzeichen.setText("//");
        getContentPane().add(ignorierenzeichen);
        ignorierenzeichen.setBounds(250, 170, 50, 24);

        jLabel3.setText("Legen Sie jetzt fest, in welcher Spalte welche Information gespeichert ist:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(10, 340, 450, 24);

        jLabel4.setText("Spalte");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(10, 360, 100, 24);

        jLabel5.setText("Information");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(250, 360, 190, 24);

        jButton2.setText("neues Schema");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton2);
        jButton2.setBounds(10, 30, 140, 24);

        jLabel6.setText("Pro Zeile darf nur ein Objekt stehen!");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(10, 10, 230, 24);

        jLabel7.setText("Soll fuer alle Objekte die selbe Kategorie gelten?");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(10, 210, 460, 24);

        getContentPane().add(kategorie);
        kategorie.setBounds(250, 240, 220, 24);

        jLabel8.setText("Soll fuer alle Objekte der selbe Autor gelten?");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(10, 270, 460, 24);

        autor.setText("nein");
        getContentPane().add(autor);
        autor.setBounds(250, 300, 220, 24);

        jLabel9.setText("aktuell gewaehltes CSV-Schema:");
        getContentPane().add(jLabel9);
        jLabel9.setBounds(250, 10, 200, 24);

        schemen.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                schemenActionPerformed(evt);
            }
        });
        getContentPane().add(schemen);
        schemen.setBounds(250, 30, 220, 24);

        loeschenButton.setText("Schema loeschen");
        loeschenButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                loeschenButtonActionPerformed(evt);
            }
        });
        getContentPane().add(loeschenButton);
        loeschenButton.setBounds(250, 60, 160, 24);

        final java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 493 x 491 window. On a 1920 x 1080 screen this gives x = (1920 - 493)
        // / 2 = 713 and y = (1080 - 491) / 2 = 294.
        setBounds((screenSize.width - 493) / 2, (screenSize.height - 491) / 2, 493, 491);
    }

    /**
     * Asks for the column count. Cancel returns null and changes nothing, while non-numeric input
     * makes parseInt throw, and the message is shown in an error box.
     */
    private void jButton2ActionPerformed(final java.awt.event.ActionEvent evt) {
        try {
            final String anzahl = JOptionPane.showInputDialog(this, sprache.getString("db_m268"),
                sprache.getString("db_m268_titel"), JOptionPane.QUESTION_MESSAGE);
            if (anzahl != null) {
                final int menge = Integer.parseInt(anzahl);
                // The column box is rebuilt before arr is replaced, so the listener fired here
                // flushes any pending pair into the old array, which is then discarded.
                spalte.removeAllItems();
                spalte.addItem(sprache.getString("db_m267"));
                for (int i = 1; i <= menge; i++) {
                    spalte.addItem(Integer.toString(i));
                }
                spalte.setSelectedIndex(0);

                // schreibe die neue Anzahl aufs Array
                arr = new String[menge];
                spaltenNr = -1;
                spaltenWert = "";
                for (int i = 0; i < menge; i++) {
                    arr[i] = sprache.getString("db_m267");
                }
            }
        }
        catch (final Exception e) {
            logging.error(e);
            JOptionPane.showMessageDialog(this, e.toString(), sprache.getString("db_f70_titel"),
                JOptionPane.ERROR_MESSAGE);
        }
    }

    private void speichernButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        try {
            // letzte Eingabe muss noch gespeichert werden
            if (spaltenNr > -1 && !spaltenWert.isEmpty()) {
                arr[spaltenNr] = spaltenWert;
            }

            // Only a separator that is exactly "|" is refused; longer strings containing it pass
            // this check.
            if ("|".equals(trennzeichen.getText())) {
                JOptionPane.showMessageDialog(this, sprache.getString("db_f101"),
                    sprache.getString("db_f101_titel"), JOptionPane.WARNING_MESSAGE);
            }
            else {
                // Test: Sind alle Spalten ausgefuellt?
                boolean pruefe = true;
                final StringBuilder fehlender = new StringBuilder();
                // Collects the 1-based numbers of unassigned columns. If columns 2 and 4 still
                // hold the placeholder, the builder holds "2, 4, " and the trim below turns it
                // into "2, 4".
                for (int k = 0; k < arr.length; k++) {
                    if (arr[k].equals(sprache.getString("db_m267"))) {
                        pruefe = false;
                        fehlender.append(k + 1).append(", ");
                    }
                }
                String spaltenkonkat = fehlender.toString();
                if (spaltenkonkat.length() > 2) {
                    spaltenkonkat = spaltenkonkat.substring(0, spaltenkonkat.length() - 2);
                }

                if (!pruefe) {
                    JOptionPane.showMessageDialog(this, sprache.getString("db_f102") + "\n" + spaltenkonkat,
                        sprache.getString("db_f101_titel"), JOptionPane.WARNING_MESSAGE);
                }
                else {
                    // Test: Es duerfen nicht alle Spalten ignoriert werden, sonst ist CSV unbrauchbar
                    int leerspalten = 0;
                    for (int m = 0; m < arr.length; m++) {
                        // Counts only columns whose value is exactly the text "Spalte ignorieren".
                        // Saving is refused only when every column has that value.
                        if ("Spalte ignorieren".equals(arr[m])) {
                            leerspalten++;
                        }
                    }
                    if (leerspalten == arr.length) {
                        JOptionPane.showMessageDialog(this, sprache.getString("db_f103"),
                            sprache.getString("db_f101_titel"), JOptionPane.WARNING_MESSAGE);
                    }
                    else {
                        zeigeSpeichernEingabeDialog();
                    }
                }
            }
        }
        catch (final Exception e) {
            JOptionPane.showMessageDialog(this, sprache.getString("db_f104") + "\n" + e.toString(),
                sprache.getString("db_f92_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Zeigt den Dialog für die Eingabe des Namens, speichert also jetzt.
     */
    private void zeigeSpeichernEingabeDialog() throws IOException {
        // The name is trimmed and gets ".csvc" appended if it lacks it, so an input of " kunden "
        // becomes "temp/kunden.csvc". Cancel or a blank name saves nothing.
        File schemafile = null;
        final String gewaehlterDateiname = JOptionPane.showInputDialog(this, sprache.getString("db_m419"), "");

        if ((gewaehlterDateiname != null) && (!gewaehlterDateiname.trim().isEmpty())) {
            // Endung noch einfuegen, falls nicht
            String mag = gewaehlterDateiname.trim();
            if (!mag.endsWith(".csvc")) {
                mag += ".csvc";
            }

            // teste, ob es diesen Namen schon gibt, wenn ja, sicherheitshalber rueckfragen
            schemafile = new File("temp" + File.separator + mag);

            // Starts at 0, which is JOptionPane.YES_OPTION, so a new file is written without
            // asking. For an existing file, No or closing the box (-1) skips saving.
            int antwort = 0;
            if (schemafile.exists()) {
                antwort = JOptionPane.showConfirmDialog(this, sprache.getString("db_m254"),
                    sprache.getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
            }

            if (antwort == 0) {
                speicherEinstellungen(schemafile);
                // Reselecting the saved name fires schemenActionPerformed, which copies the file
                // to csv_schema.txt and reloads it. The success message appears even when
                // refreshing the list failed.
                if (aktualisiereSchemaNamen()) {
                    schemen.setSelectedItem(schemafile.getName());
                }
                JOptionPane.showMessageDialog(this, sprache.getString("db_m269"),
                    sprache.getString("db_m214_titel"), JOptionPane.INFORMATION_MESSAGE);
            }

        }
    }

    /**
     * Writes the keys in the order ladeSchema needs, with "anzahl" ahead of the numbered column
     * lines. Files.writeString creates or overwrites the file and throws if the "temp" folder does
     * not exist.
     */
    private void speicherEinstellungen(final File schemafile) throws IOException {
        // Speichere nun die Einstellungen des Schemas
        final StringBuilder datensatz = new StringBuilder(1024);
        // Lines end with the platform separator; ladeSchema reads them with Files.readAllLines,
        // which accepts both \n and \r\n.
        final String ls = System.lineSeparator();
        datensatz.append("version=:=2").append(ls);
        datensatz.append("anzahl=:=").append(arr.length).append(ls);
        datensatz.append("trenner=:=").append(trennzeichen.getText()).append(ls);
        datensatz.append("ignorieren=:=").append(ignorierenzeichen.getText()).append(ls);
        datensatz.append("kategorie=:=").append(kategorie.getSelectedItem().toString()).append(ls);
        datensatz.append("autor=:=").append(autor.getText()).append(ls);

        // je Spalte: Spaltennummer=:=Information
        for (int i = 0; i < arr.length; i++) {
            // Column numbers are written 1-based, matching the "- 1" in ladeSchema. Four columns
            // produce lines "1=:=..." through "4=:=...".
            datensatz.append(i + 1).append("=:=").append(arr[i]).append(ls);
        }

        Files.writeString(schemafile.toPath(), datensatz.toString(), StandardCharsets.UTF_8);
    }

    private void informationActionPerformed(final java.awt.event.ActionEvent evt) {
        // Both boxes fire events while removeAllItems and addItem refill them, so events from an
        // empty box are ignored.
        if ((information.getItemCount() > 0) && (spalte.getItemCount() > 0)) {
            // Skips events from clearing the selection (index -1) and from spalteActionPerformed
            // displaying a stored value, so that only a user's choice becomes pending.
            if (information.getSelectedIndex() > -1 && !spalteWirdGeladen) {
                try {
                    // For a catalog number, the stored value is the type text directly followed by
                    // the chosen catalog name, for example the type text plus "Haupt". If the
                    // choice is cancelled, the previous pending pair stays as it was. With no
                    // installed catalogs, kataloge[0] throws and the exception is logged.
                    if (TSVSpaltenTyp.KATALOG_NR.toString().equals(information.getSelectedItem().toString())) {
                        // bei Katalognummern zusaetzlich den Katalog abfragen
                        final Object eingabe = JOptionPane.showInputDialog(this, sprache.getString("db_m270"),
                            sprache.getString("db_m270_titel"), JOptionPane.QUESTION_MESSAGE, null, kataloge,
                            kataloge[0]);
                        if (eingabe != null) {
                            spaltenNr = spalte.getSelectedIndex() - 1;
                            spaltenWert = information.getSelectedItem().toString() + eingabe.toString();
                        }
                    }
                    else {
                        // Index 0 of the column box is the placeholder, so the array index is the
                        // box index minus 1. With the placeholder selected this gives -1, and
                        // nothing is flushed later.
                        spaltenNr = spalte.getSelectedIndex() - 1;
                        spaltenWert = information.getSelectedItem().toString();
                    }
                }
                catch (final Exception e) {
                    logging.error(e);
                }
            }
        }

    }

    private void spalteActionPerformed(final java.awt.event.ActionEvent evt) {
        if ((information.getItemCount() > 0) && (spalte.getItemCount() > 0)) {
            try {
                // vorherige Eingabe muss noch gespeichert werden
                if (spaltenNr > -1 && !spaltenWert.isEmpty()) {
                    arr[spaltenNr] = spaltenWert;
                }

                // Bestimme jetzt den Feldtyp
                if (spalte.getSelectedIndex() > 0) {
                    // Set before the programmatic selections below so that
                    // informationActionPerformed does not record the loaded value as a new pending
                    // pair.
                    spalteWirdGeladen = true;
                    // The selection is cleared first, so if the stored value matches no entry, the
                    // index stays -1 and the check below falls back to the placeholder.
                    information.setSelectedIndex(-1);

                    // Katalognummer mit angehaengtem Katalognamen
                    if (arr[spalte.getSelectedIndex() - 1].startsWith(TSVSpaltenTyp.KATALOG_NR.name())) {
                        information.setSelectedItem(TSVSpaltenTyp.KATALOG_NR.name());
                    }
                    else {
                        information.setSelectedItem(arr[spalte.getSelectedIndex() - 1]);
                    }

                    if (information.getSelectedIndex() == -1) {
                        information.setSelectedItem(sprache.getString("db_m267"));
                    }
                }
            }
            catch (final Exception e) {
                logging.error(e);
            }
            finally {
                // Reset in finally so that an exception in the lookup cannot leave the information
                // listener switched off.
                spalteWirdGeladen = false;
            }
        }

    }

    /**
     * Copies the chosen ".csvc" file over "temp/csv_schema.txt", making it the active schema, and
     * then loads it. The copy remains after the dialog closes. Index 0, the placeholder, is
     * ignored, which also covers the event fired when the list is refilled.
     */
    private void schemenActionPerformed(final java.awt.event.ActionEvent evt) {
        if (schemen.getSelectedIndex() > 0) {
            try {
                Files.copy(
                    Paths.get(new File("").getAbsolutePath() + "/temp" + File.separator
                        + schemen.getSelectedItem().toString()),
                    Paths.get(new File("").getAbsolutePath() + "/temp" + File.separator + "csv_schema.txt"),
                    StandardCopyOption.REPLACE_EXISTING);
                ladeSchema();

            }
            catch (final IOException e) {
                logging.error(e);
            }

        }
    }

    private void loeschenButtonActionPerformed(final java.awt.event.ActionEvent evt) {

        try {
            if (schemen.getSelectedIndex() > 0) {

                // sicherheitshalber nachfragen, ob loeschen gewuenscht ist
                final int antwort = JOptionPane.showConfirmDialog(this,
                    sprache.getString("db_m420") + " '" + schemen.getSelectedItem().toString() + "' ?",
                    sprache.getString("db_m200"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // 0 is JOptionPane.YES_OPTION. Only the ".csvc" file is deleted; an earlier copy
                // in csv_schema.txt stays in place.
                if (antwort == 0) {
                    final File zuloeschen = new File("temp" + File.separator + schemen.getSelectedItem().toString());
                    // On success the list is refilled and returns to the placeholder. If
                    // File.delete returns false, the list keeps the name and the failure is only
                    // logged as a warning.
                    if (zuloeschen.delete()) {
                        aktualisiereSchemaNamen();
                    }
                    else {
                        logging.warn("Fehler beim Loeschen der Datei '" + zuloeschen.getName() + "'");
                    }
                }
            }
        }
        catch (final Exception e) {
            logging.error(e);
        }
    }

}
