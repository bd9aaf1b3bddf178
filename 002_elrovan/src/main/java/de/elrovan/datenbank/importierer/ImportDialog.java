/*
 * Import window that lets the user choose one of four import kinds, a source file where one is
 * needed, and the add, update, replace, complete, test and XML-redirect options, then starts the
 * matching importer thread. The importers receive this dialog as IImportDialog, or through
 * importController on the NASA path. They call back into it from their own threads to write
 * output, progress and remaining time and to read the option checkboxes. The combo box index
 * decides both which fields are enabled and which importer starteImport builds, so the order of
 * the items added in initComponents is part of that contract. The running importer is kept in
 * laufenderImport, so a second start is ignored and the cancel button can interrupt it.
 */
package de.elrovan.datenbank.importierer;

import de.elrovan.datenbank.ads.NasaAdsApiClient;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.api.ImportController;
import de.elrovan.datenbank.importierer.csv.AllNasaExoplanetImporter;
import de.elrovan.datenbank.importierer.csv.CtoiToiCsvImportierer;
import de.elrovan.datenbank.importierer.csv.NasaExoplanetCsvImportierer;
import de.elrovan.datenbank.importierer.csv.NasaK2NamesCsvImportierer;
import de.elrovan.datenbank.importierer.csv.NasaKeplerNamesCsvImportierer;
import de.elrovan.datenbank.importierer.csv.nasa.CsvFileNames;
import de.elrovan.datenbank.importierer.csv.nasa.NasaCsvDownloader;
import de.elrovan.datenbank.importierer.tsvimport.TsvImportthread;
import de.elrovan.datenbank.importierer.xml.ImportthreadXML;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Fenster fuer den Import in die Datenbank: XML-Datei, NASA Exoplanet Archive, ExoFOP CTOI/TOI
 * oder eine beliebige CSV-Datei nach dem gespeicherten TSV-Schema. Es zeigt Fortschritt und Ausgabe
 * der Importthreads und bietet die Importoptionen an.
 */
public class ImportDialog extends Basisdialog implements IImportDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Relative directory name, resolved against the working directory. The NASA downloader and the
     * CTOI/TOI importer both get it, and starteNasaImport reads the downloaded CSV files from it.
     */
    private static final String TEMP = "temp";

    /**
     * The collaborators are transient because the dialog, like every Swing window, is
     * Serializable; they are all null when the protected no-argument constructor is used.
     */
    private final transient ParameterDto parameter;
    private final transient InjectionDto injectionDto;
    private final transient KonfigurationDTO konfiguration;
    private final transient IStart start;
    private final transient IDatenbankverbinder datenbankverbinder;

    private final JComboBox<String> importTyp = new JComboBox<>();
    private final JTextField datei = new JTextField(30);
    private final JButton dateiWaehlen = new JButton("…");
    private final JCheckBox hinzufuegen = new JCheckBox();
    private final JCheckBox ersetzen = new JCheckBox();
    private final JCheckBox updaten = new JCheckBox();
    private final JCheckBox ergaenzen = new JCheckBox();
    private final JCheckBox test = new JCheckBox();
    private final JCheckBox umleitungInXml = new JCheckBox();
    private final JTextArea ausgabe = new JTextArea(12, 50);
    private final JProgressBar status = new JProgressBar(0, 100);
    private final JLabel restzeit = new JLabel(" ");
    private final JButton startButton = new JButton();
    private final JButton abbrechen = new JButton();

    /**
     * Last importer thread started by starte; only isAlive() tells whether it is still running,
     * and a finished thread is simply left here.
     */
    private transient Thread laufenderImport;
    /**
     * Set only when the XML redirect is chosen at start; otherwise it keeps the file from an
     * earlier run, or null.
     */
    private File xmlZieldatei;

    /** Dialog und Zieldatei einer Umleitung in XML fuer die NASA-Importierer */
    private final transient ImportController importController = new ImportController() {
        @Override
        public IImportDialog getDialog() {
            return ImportDialog.this;
        }

        @Override
        public File getXMLDatei() {
            return xmlZieldatei;
        }
    };

    /**
     * @param parameter Parameter mit dem Sprachcontainer
     * @param injectionDto Repositories und Dienste
     * @param konfiguration Konfiguration
     * @param start Datenbankmodul
     * @param datenbankverbinder Verbindung zur Datenbank
     */
    public ImportDialog(final ParameterDto parameter, final InjectionDto injectionDto, final KonfigurationDTO konfiguration,
            final IStart start, final IDatenbankverbinder datenbankverbinder) {
        super(BasisdialogId.DATENBANK_IMPORT_DIALOG);
        this.parameter = parameter;
        this.injectionDto = injectionDto;
        this.konfiguration = konfiguration;
        this.start = start;
        this.datenbankverbinder = datenbankverbinder;
        initComponents();
    }

    /**
     * Fuer einen Dialog, der nie gezeigt wird und keinen Import startet (siehe DummyDialog).
     */
    protected ImportDialog() {
        super();
        this.parameter = null;
        this.injectionDto = null;
        this.konfiguration = null;
        this.start = null;
        this.datenbankverbinder = null;
        initComponents();
    }

    private void initComponents() {
        setTitle(i18n.getString("db_imp_titel"));
        // The item order fixes the indices used below: 0 XML file, 1 NASA Exoplanet Archive, 2
        // ExoFOP CTOI/TOI, 3 CSV by the stored TSV schema.
        importTyp.addItem(i18n.getString("db_imp_typ_xml"));
        importTyp.addItem(i18n.getString("db_imp_typ_nasa"));
        importTyp.addItem(i18n.getString("db_gui135"));
        importTyp.addItem(i18n.getString("db_fenster7"));
        // The listener is added after the items, so filling the box does not fire it; the initial
        // state comes from the explicit aktualisiereAuswahl call at the end.
        importTyp.addActionListener(e -> aktualisiereAuswahl());

        hinzufuegen.setText(i18n.getString("db_imp_hinzufuegen"));
        ersetzen.setText(i18n.getString("db_imp_ersetzen"));
        updaten.setText(i18n.getString("db_imp_updaten"));
        ergaenzen.setText(i18n.getString("db_imp_ergaenzen"));
        test.setText(i18n.getString("db_imp_test"));
        umleitungInXml.setText(i18n.getString("db_imp_umleitung"));
        // Defaults are to add new objects and update existing ones; replace, complete, test and
        // redirect start unchecked.
        hinzufuegen.setSelected(true);
        updaten.setSelected(true);
        startButton.setText(i18n.getString("db_imp_start"));
        abbrechen.setText(i18n.getString("db_imp_abbrechen"));
        ausgabe.setEditable(false);
        status.setStringPainted(true);

        final JPanel oben = new JPanel(new GridLayout(0, 1));
        final JPanel typZeile = new JPanel();
        typZeile.add(new JLabel(i18n.getString("db_imp_typ")));
        typZeile.add(importTyp);
        oben.add(typZeile);
        final JPanel dateiZeile = new JPanel();
        dateiZeile.add(new JLabel(i18n.getString("db_imp_datei")));
        dateiZeile.add(datei);
        dateiZeile.add(dateiWaehlen);
        oben.add(dateiZeile);
        // Two rows of three, filled in adding order: add, update, replace, then complete, test,
        // redirect.
        final JPanel optionen = new JPanel(new GridLayout(2, 3));
        optionen.setBorder(BorderFactory.createTitledBorder(i18n.getString("db_imp_optionen")));
        optionen.add(hinzufuegen);
        optionen.add(updaten);
        optionen.add(ersetzen);
        optionen.add(ergaenzen);
        optionen.add(test);
        optionen.add(umleitungInXml);
        oben.add(optionen);

        final JPanel unten = new JPanel(new BorderLayout());
        final JPanel fortschritt = new JPanel(new BorderLayout());
        fortschritt.add(status, BorderLayout.CENTER);
        fortschritt.add(restzeit, BorderLayout.EAST);
        unten.add(fortschritt, BorderLayout.NORTH);
        final JPanel knoepfe = new JPanel();
        knoepfe.add(startButton);
        knoepfe.add(abbrechen);
        unten.add(knoepfe, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(oben, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(ausgabe), BorderLayout.CENTER);
        getContentPane().add(unten, BorderLayout.SOUTH);

        dateiWaehlen.addActionListener(e -> waehleDatei());
        startButton.addActionListener(e -> starteImport());
        abbrechen.addActionListener(e -> brecheAb());
        aktualisiereAuswahl();
        // pack sizes the window to its contents before centring; the null argument centres it on
        // the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Waehlt den Importtyp ueber seinen angezeigten Text.
     *
     * @param anzeigetext Text des Eintrags, z.B. der von db_gui135
     */
    public void setSelectedImportType(final String anzeigetext) {
        // The text must equal a localised item exactly, because a non-editable JComboBox ignores a
        // value that is not in its list. An actual change fires aktualisiereAuswahl.
        importTyp.setSelectedItem(anzeigetext);
    }

    private void aktualisiereAuswahl() {
        // NASA und ExoFOP laden ihre Dateien selbst herunter
        final int typ = importTyp.getSelectedIndex();
        // Indices 0 and 3 are the two kinds for which starteImport reads the path from the text
        // field; for 1 and 2 the field and its button are greyed out.
        final boolean mitDatei = typ == 0 || typ == 3;
        datei.setEnabled(mitDatei);
        dateiWaehlen.setEnabled(mitDatei);
    }

    private void waehleDatei() {
        // new File("").getAbsoluteFile() is the current working directory, so the chooser opens
        // there.
        final JFileChooser chooser = new JFileChooser(new File("").getAbsoluteFile());
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            datei.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void starteImport() {
        // A second click while the previous importer thread is alive does nothing.
        if (laufenderImport != null && laufenderImport.isAlive()) {
            return;
        }
        try {
            if (umleitungInXml.isSelected()) {
                final JFileChooser chooser = new JFileChooser(new File("").getAbsoluteFile());
                // Cancelling the save dialog aborts the whole start, so with redirect on no import
                // runs without a target file.
                if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                xmlZieldatei = chooser.getSelectedFile();
            }
            switch (importTyp.getSelectedIndex()) {
            case 0:
                // The path is used as typed, with no check here that the file exists.
                final ImportthreadXML xml = new ImportthreadXML(new File(datei.getText()), this, parameter, start, injectionDto,
                        datenbankverbinder);
                starte(xml);
                break;
            case 1:
                starteNasaImport();
                break;
            case 2:
                // CTOI/TOI needs no user file; it gets TEMP and the catalogue recogniser from
                // injectionDto.
                starte(new CtoiToiCsvImportierer(parameter, injectionDto, injectionDto.getKatalogerkenner(), this, TEMP,
                        konfiguration, true));
                break;
            default:
                // Any index other than 0, 1 and 2 falls through to the TSV-schema importer.
                starte(new TsvImportthread(new File(datei.getText()), this, injectionDto));
                break;
            }
        } catch (final IOException | RuntimeException e) {
            getLogger().error(e);
            appendOutput(i18n.getString("db_f34_titel") + ": " + e.getMessage());
        }
    }

    private void starteNasaImport() {
        // Download and importer creation run inside the loading-screen executor; if downloadFiles
        // reports false, nothing is started and nothing more is shown here.
        final AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor();
        executor.execute(this, () -> {
            final NasaCsvDownloader downloader = new NasaCsvDownloader(TEMP, this);
            if (!downloader.downloadFiles(executor)) {
                return;
            }
            try {
                // The three CSV files are looked up under their CsvFileNames names in the same
                // TEMP directory the downloader was given.
                final File keplerNamen = new File(TEMP, CsvFileNames.NASA_KEPLER_NAMES.getFilename());
                final File k2Namen = new File(TEMP, CsvFileNames.NASA_K2_NAMES.getFilename());
                final File exoplaneten = new File(TEMP, CsvFileNames.NASA_EXOPLANETS.getFilename());
                final AllNasaExoplanetImporter importer = new AllNasaExoplanetImporter(
                        new NasaK2NamesCsvImportierer(k2Namen, importController, parameter, injectionDto, injectionDto.getKatalogerkenner(), konfiguration),
                        new NasaK2NamesCsvImportierer(k2Namen, importController, parameter, injectionDto, injectionDto.getKatalogerkenner(), konfiguration),
                        new NasaKeplerNamesCsvImportierer(keplerNamen, importController, parameter, injectionDto, injectionDto.getKatalogerkenner(), konfiguration),
                        new NasaKeplerNamesCsvImportierer(keplerNamen, importController, parameter, injectionDto, injectionDto.getKatalogerkenner(), konfiguration),
                        new NasaExoplanetCsvImportierer(exoplaneten, importController, parameter, injectionDto, injectionDto.getKatalogerkenner(),
                                konfiguration, new NasaAdsApiClient()),
                        injectionDto.getDaoHighService());
                // The thread is started through invokeLater, so laufenderImport is written on the
                // event thread as for the other import kinds.
                SwingUtilities.invokeLater(() -> starte(importer));
            } catch (final IOException e) {
                getLogger().error(e);
                appendOutput(e.toString());
            }
        });
    }

    /**
     * Every importer is a Thread; it is recorded before start, so brecheAb and starteImport see it
     * at once.
     */
    private void starte(final Thread importThread) {
        laufenderImport = importThread;
        importThread.start();
    }

    private void brecheAb() {
        if (laufenderImport != null && laufenderImport.isAlive()) {
            // interrupt only asks the importer thread to stop; the dialog stays open until cancel
            // is pressed again after the thread has ended.
            laufenderImport.interrupt();
        } else {
            // With no live import, the cancel button hides and disposes the window instead.
            setVisible(false);
            dispose();
        }
    }

    @Override
    public void appendOutput(final String text) {
        // Importer threads call this, so it and the following setters post their Swing change with
        // invokeLater.
        SwingUtilities.invokeLater(() -> ausgabe.append(text + System.lineSeparator()));
    }

    @Override
    public void setStatus(final int prozent) {
        SwingUtilities.invokeLater(() -> status.setValue(prozent));
    }

    @Override
    public void setRestzeit(final long sekunden) {
        // Shown as the plain number of seconds, e.g. 125 becomes 125 s.
        SwingUtilities.invokeLater(() -> restzeit.setText(sekunden + " s"));
    }

    @Override
    public void setStartButtonEnabled(final boolean enabled) {
        SwingUtilities.invokeLater(() -> startButton.setEnabled(enabled));
    }

    @Override
    public void setCursurWait(final boolean warten) {
        // Unlike the other setters, this changes the cursor directly rather than through
        // invokeLater.
        setCursor(warten ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    }

    @Override
    public boolean objekteErgaenzen() {
        // The option getters read the checkbox state directly from whatever thread calls them.
        return ergaenzen.isSelected();
    }

    @Override
    public boolean objekteErsetzen() {
        return ersetzen.isSelected();
    }

    @Override
    public boolean objekteUpdaten() {
        return updaten.isSelected();
    }

    @Override
    public boolean objekteHinzufuegen() {
        return hinzufuegen.isSelected();
    }

    @Override
    public boolean test() {
        return test.isSelected();
    }

    @Override
    public boolean umleitungInXML() {
        return umleitungInXml.isSelected();
    }

    @Override
    public void setObjekteErgaenzen(final boolean wert) {
        ergaenzen.setSelected(wert);
    }

    @Override
    public void setObjekteErsetzen(final boolean wert) {
        ersetzen.setSelected(wert);
    }

    @Override
    public void setObjekteHinzufuegen(final boolean wert) {
        hinzufuegen.setSelected(wert);
    }

    @Override
    public void setObjekteUpdaten(final boolean wert) {
        updaten.setSelected(wert);
    }

    @Override
    public void setUmleitungInXML(final boolean wert) {
        umleitungInXml.setSelected(wert);
    }

    @Override
    public void setTest(final boolean wert) {
        test.setSelected(wert);
    }

    @Override
    public Component getDialog() {
        return this;
    }
}
