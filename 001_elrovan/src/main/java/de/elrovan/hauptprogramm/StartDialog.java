/*
 * Builds and runs the main window: a null-layout dialog with module, option and help menus, fixed
 * labels for eclipses and meteor streams, a voting line, and four time labels along the bottom.
 * The constructor lays out and labels the widgets, then either hands control to the configuration
 * dialog in installation mode or calls starteNormal. starteNormal loads the global configuration,
 * sets up logging, may play an intro, and starts the slideshow, the update search and two
 * java.util.Timer tasks. The time task and the voting task write back through the
 * IZeitaktualisierGUI and IVotingLabel methods implemented here. Window and focus events pause
 * both timers by cancelling and discarding them, and restart them through start methods whose null
 * checks keep at most one of each running.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datenbankkern.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolCustom;
import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.guidesigner.icons.IconPoolDevelopment;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.hauptprogramm.featurerequest.FeatureRequestController;
import de.elrovan.hauptprogramm.konfiguration.IStartDialog;
import de.elrovan.hauptprogramm.konfiguration.KonfigurationsdialogControler;
import de.elrovan.hauptprogramm.threads.Diashowthread;
import de.elrovan.hauptprogramm.threads.IntroThread;
import de.elrovan.hauptprogramm.threads.LastVotingTimerTask;
import de.elrovan.hauptprogramm.threads.Zeitupdater;
import de.elrovan.hauptprogramm.threads.api.IIntroDialog;
import de.elrovan.hauptprogramm.threads.api.IVotingLabel;
import de.elrovan.hauptprogramm.threads.api.IZeitaktualisierGUI;
import de.elrovan.hauptprogramm.update.UpdateDialog;
import de.elrovan.hauptprogramm.update.UpdateFileHandler;
import de.elrovan.hauptprogramm.update.UpdateHintergrundsucher;
import de.elrovan.hauptprogramm.update.UpdateScriptWriter;
import de.elrovan.hauptprogramm.voting.LastVotingLabelClickHandler;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.IFinsternisseKonfiguration;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.web.connector.voting.RemoteVotingService;
import de.elrovan.web.connector.voting.VotingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Implements three callback interfaces, so the configuration controller, the time updater and the
 * voting task can drive this window without touching its widgets.
 */
public final class StartDialog extends Basisdialog implements IZeitaktualisierGUI, IStartDialog, IVotingLabel
{
    /**
     * Refresh period of the voting line: 60000 ms, one minute between runs after the 500 ms start
     * delay in starteLastVotingTimer.
     */
    private static final int VOTING_TIMER_PERIOD_IN_MS = 60000;
    /**
     * Refresh period of the time labels: 1000 ms, so UT, JD and both sidereal times are rewritten
     * once per second after a 100 ms start delay.
     */
    private static final int ASTRO_TIMER_PERIOD_IN_MS = 1000;

    private final IHauptprogramm hauptprogramm;
    /**
     * When set, starteNormal relaunches updater.jar and closes this program instead of staying
     * open.
     */
    private final boolean updateFortsetzen;
    /**
     * Starts true but is overwritten from the configuration in starteNormal; it gates both the
     * first voting timer start and every restart in starteLastVotingTimer.
     */
    private boolean showVoting = true;

    /**
     * Null until starteNormal builds it from the configured host and port; starteLastVotingTimer
     * checks for null, so early focus events start no voting timer.
     */
    private VotingService votingService;
    /**
     * Kept so that disableVotingOverview can remove exactly this listener; stays null until
     * addVotingClickHandler runs at the end of starteNormal.
     */
    private LastVotingLabelClickHandler lastVotingLabelClickHandler;

    /**
     * Holds the intro thread only when the configuration asks for an intro.
     */
    private Thread intro;

    private JLabel utLabel;
    private JLabel jdLabel;
    private JLabel greenwichSternzeitLabel;
    private JLabel lokaleSternzeitLabel;
    private JLabel lastVotingLabel;

    /**
     * Created in starteNormal before pruefeAufElrovanNew, which needs it to migrate an old
     * configuration file.
     */
    private IKonfigurator konfigurator;
    /**
     * Null until starteNormal reads it; starteZeitaktualisierer tests for null because focus
     * events can arrive before that.
     */
    private KonfigurationDTO globalConfig;
    /**
     * Read once in the constructor and passed to both variants of the configuration dialog.
     */
    private final IBeobachtungsortkonfiguration beobachtungsortKonfiguration;
    private ElrovanModulLoader elrovanModulLoader;
    /**
     * Null means the time updates are not running. The focus handlers cancel it and set it to
     * null, and starteZeitaktualisierer then creates a new one, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer astroTimer;
    /**
     * Follows the same pause rule as astroTimer, for the voting line task.
     */
    private Timer votingTimer;
    /**
     * Created on the first use of the bug report menu item and reused after that.
     */
    private FeatureRequestController featureRequestController;

    public StartDialog(IHauptprogramm hauptprogramm, boolean installationsModus, boolean updateFortsetzen)
    {
        // Basisdialog is keyed by this id. The helpers used below, such as getGuiDesigner,
        // getLogger, i18n and resizeToCenter, are inherited rather than declared here.
        super(BasisdialogId.HAUPTPROGRAMM_HAUPTFENSTER);
        this.hauptprogramm = hauptprogramm;
        this.updateFortsetzen = updateFortsetzen;

        beobachtungsortKonfiguration = KonfiguratorFabrik.getBeobachtungskonfiguration();

        // initComponents sets a size of 691 by 468; setSize then replaces it with 765 by 520
        // before the window is centred on those values.
        initComponents();
        setSize(765, 520);
        resizeToCenter(getWidth(), getHeight());

        // Both label builders position their labels from getHeight, so they must follow setSize.
        // With a height of 520 the voting label sits at y 385 and the time labels at y 420.
        erzeugeVotingLabel();
        erzeugeZeitangabenLabels();
        // Must follow the two builders above: it sets tooltips on utLabel, jdLabel and the
        // sidereal labels, which would otherwise still be null.
        beschrifteGUI();

        // The wait cursor stays until starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow
        // resets it; after an intro, that happens only when the intro finishes.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // erzeuge GuiComponent-Objekte fuer jLabel1 und jLabel7
        getGuiDesigner().addComponent(jLabel1, true);
        // Together with the loop below, every content pane child reaches addComponent exactly
        // once: the two headings with true, the rest with false. The cast holds because the pane
        // contains only JLabels and JSeparators at this point.
        getGuiDesigner().addComponent(jLabel7, true);
        // jetzt alle anderen Komponenten
        for (int i = 0; i < getContentPane().getComponentCount(); i++)
            if (!getContentPane().getComponent(i).equals(jLabel1) && !getContentPane().getComponent(i).equals(jLabel7))
                getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);

        // In installation mode the window stays hidden and the configuration dialog takes over,
        // receiving this dialog as its IStartDialog; otherwise normal startup runs at once.
        if (installationsModus)
        {
            setVisible(false);
            setzteInstallationFort();
        }
        else
            starteNormal();
    }


    /**
     * Part of IStartDialog; only hides the window and leaves the timers and fields as they are.
     */
    @Override
    public void hideDialog()
    {
        setVisible(false);
    }

    /**
     * Called from the constructor, or through IStartDialog from outside. It shows the window
     * first, so focus and activation events may already fire while globalConfig and votingService
     * are still null.
     */
    @Override
    public void starteNormal()
    {
        setVisible(true);

        // The background first covers the whole window and is loaded from a relative image path;
        // the slideshow setup later shrinks it to a 160 by 160 box or hides it.
        hintergrundbild.setBounds(0, 0, getWidth(), getHeight());
        String s = "hintergrund" + File.separator + "hauptprogramm.jpg";
        hintergrundbild.setIcon(new ImageIcon(s));

        konfigurator = KonfiguratorFabrik.getKonfigurator();

        // Runs before the read below and rereads the configuration itself after a migration; the
        // read below then loads it once more.
        pruefeAufElrovanNew();

        try
        {
            globalConfig = konfigurator.read();
        }
        catch (IOException ioe)
        {
            getLogger().error(ioe);

            JOptionPane.showMessageDialog(
                    this,
                    "Da die Programmeinstellungen nicht richtig geladen werden konnten,\n"
                            + " wird das Programm ggf. nicht richtig funktionieren!\n"
                            + "The program settings can't read completly! Likely in the next time more errors occours...\n" + ioe.toString(),
                    "Fehler beim Einlesen der Einstellungen / can't read the program settings", JOptionPane.ERROR_MESSAGE);
            // After a failed read the defaults are used, so everything below still has a non-null
            // configuration.
            globalConfig = konfigurator.getDefault();
        }

        // From here on, the voting line depends on the configuration; the client below is built
        // either way.
        showVoting = globalConfig.isVotingActive();
        final char[] votingSchluessel = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
        // The client receives the key array plus the configured host and port; the timer task and
        // the click handler created later share it.
        votingService = new RemoteVotingService(votingSchluessel, globalConfig.getHomepageHostname(), globalConfig.getPort());

        // The designer's font size comes from the configuration, so this call must follow the
        // read.
        GuiDesignerFabrik.init(globalConfig.getSchriftgroesseInPixel());

        // Logfile Einstellungen
        getLogger().setLogdateigroesseInKB(globalConfig.getLogFileInKb());
        getLogger().setLevel(globalConfig.getLogLevel());
        getLogger().info("Elrovan gestartet...");
        getLogger().info("Elrovan-Version " + globalConfig.getVersion());
        getLogger().info("Einstellungen geladen fuer: " + globalConfig.getBeobachtungsortLand().name() + ", "
                + globalConfig.getBeobachtungsortStadt());
        getLogger().debug("debug Modus enabled");
        // Java environment details are gathered only when debug logging is on; an IOException
        // there is logged and startup continues.
        if (getLogger().isDebugEnabled())
        {
            try
            {
                getLogger().debug("wird lokale jre verwendet? " + JavaVersionHelperUtil.isLocalJreAvailable());
                getLogger().debug("aktueller jre pfad? " + JavaVersionHelperUtil.getCurrentJavaPath());
                getLogger().debug("installierte jre version? " + JavaVersionHelperUtil.getInstalledJavaVersion());
            }
            catch (IOException e)
            {
                getLogger().error(e);
            }
        }

        // With the intro, all content except the background is hidden, and the timers and
        // slideshow start only when IntroThread calls finishIntro; without the intro they start
        // right away.
        if (globalConfig.isIntroZeigen())
        {
            zeigeGUIKomponenten(false); // blende alles bis auf den Hintergrund aus
            // The width is captured in a final local because the anonymous IIntroDialog declares
            // its own getWidth; calling getWidth inside it would call itself.
            final int dialogWidth = getWidth();

            IIntroDialog introDialog = new IIntroDialog()
            {
                @Override
                public int getWidth()
                {
                    return dialogWidth;
                }

                @Override
                public void finishIntro()
                {
                    zeigeGUIKomponenten(true);
                    starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow();
                }
            };

            // IntroThread receives the background label, which is the one component
            // zeigeGUIKomponenten leaves visible.
            intro = new IntroThread(introDialog, hintergrundbild);
            intro.start();
        }
        else
            starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow();

        // These three steps run right after the intro thread starts, so they overlap with it. They
        // handle a pending update file, fill the eclipse labels, and write the batch files for the
        // current version and heap size.
        new UpdateFileHandler().verarbeiteUpdateDatei();
        ladeFinsternisse();
        new UpdateScriptWriter().aktualisiereBatchDateien(globalConfig.getVersion(), globalConfig.getXmxInMB());

        // The relaunch uses the running Java path and the configured heap as -Xmx in megabytes,
        // and passes the current version and -update to updater.jar. The window is then disposed
        // and the program is asked to exit with code 0. A failed launch is rethrown unchecked.
        if (updateFortsetzen)
        {
            try
            {
                getLogger().info("setzte nach Update des Updaters Update-Prozess fort...");
                Runtime.getRuntime().exec(new String[] {
                        String.valueOf(JavaVersionHelperUtil.getCurrentJavaPath()), "-Xmx" + globalConfig.getXmxInMB() + "m",
                        "-XX:+UseStringDeduplication", "-jar", "updater.jar", String.valueOf(globalConfig.getVersion()), "-update" });
                dispose();
                hauptprogramm.programmSchliessen(this, 0); // beende das Programm normal!
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
        {
            // User statistics are handed to a single-thread executor, so startup does not wait for
            // that work.
            BenutzerStatistikUpdater updater = new BenutzerStatistikUpdater(globalConfig);
            Executors.newSingleThreadExecutor().execute(updater);
            setVisible(true);
        }

        // Both the menu actions and the F3 to F8 keys go through elrovanModulLoader, which
        // exists only from here on.
        elrovanModulLoader = new ElrovanModulLoader(this, globalConfig);

        // The click handler is added last because it needs the loader. Until then, clicks on the
        // voting line and on votingMenuItem reach no voting handler.
        addVotingClickHandler(elrovanModulLoader);
    }


    /**
     * Toggles every content pane child except the background. The menu bar is set with setJMenuBar
     * and lives outside the content pane, so the menus stay usable during the intro.
     */
    public void zeigeGUIKomponenten(boolean sichtbar)
    {
        for (Component c : getContentPane().getComponents())
        // gehe Elemente des Hauptfensters durch
        {
            if (!c.equals(hintergrundbild))
                // blende alle KOmponenten ausser dem Hintergrund aus
                c.setVisible(sichtbar);
        }
    }


    /**
     * Runs once the visible UI is ready, called from starteNormal or from finishIntro. It resets
     * the cursor, sets up the picture box, may start the update search, checks the version age,
     * and starts the timers.
     */
    public void starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow()
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        if (globalConfig.isFilmFensterZeigen())
        {
            // With a width of 765, the box starts at x 595 and spans 160 pixels, ending 10 pixels
            // from the right edge.
            int ausgangsKoordinate = getWidth() - 170;
            hintergrundbild.setBounds(ausgangsKoordinate, 0, 160, 160);
            // This slideshow timer is not kept in a field, so the focus handlers do not pause it.
            // The first image change comes after 100 ms, then every 4000 ms.
            new java.util.Timer().schedule(new Diashowthread(hintergrundbild), 100, 4000);
        }
        else
            hintergrundbild.setVisible(false);

        if (globalConfig.isNachUpdatesSuchen())
            starteUpdateSucher();

        // After an intro, any warning from this check appears only once the intro has finished.
        pruefeObVersionAelterAlsEinJahr();

        // The time updater always starts, but the voting timer only with voting enabled; both
        // start methods do nothing if their timer already runs.
        starteZeitaktualisierer();
        if (showVoting)
            starteLastVotingTimer();
    }


    /**
     * Part of IVotingLabel, through which the voting timer task, given this dialog, updates the
     * voting line.
     */
    @Override
    public void setLastVotingText(final String text)
    {
        lastVotingLabel.setText(text);
    }


    /**
     * Turns the voting overview off: the menu item and the label are disabled and the click
     * handler removed, so votingMenuItemActionPerformed no longer reaches it. The voting timer is
     * not stopped here.
     */
    @Override
    public void disableVotingOverview()
    {
        votingMenuItem.setEnabled(false);
        lastVotingLabel.setEnabled(false);
        lastVotingLabel.removeMouseListener(lastVotingLabelClickHandler);
    }


    /**
     * Replaces the initComponents texts with localized names and periods. Each stream uses a label
     * key plus the same key with the suffix _wert.
     */
    private void beschrifteMeteorstroeme()
    {
        quadrantidenLabel.setText(i18n.getString("h_meteorstrom_quadrantiden"));
        quadrantidenWert.setText(i18n.getString("h_meteorstrom_quadrantiden_wert"));

        lyridenLabel.setText(i18n.getString("h_meteorstrom_lyriden"));
        lyridenWert.setText(i18n.getString("h_meteorstrom_lyriden_wert"));

        etaAquaridenLabel.setText(i18n.getString("h_meteorstrom_etaAquariden"));
        etaAquaridenWert.setText(i18n.getString("h_meteorstrom_etaAquariden_wert"));

        deltaAquaridenLabel.setText(i18n.getString("h_meteorstrom_deltaAquariden"));
        deltaAquaridenWert.setText(i18n.getString("h_meteorstrom_deltaAquariden_wert"));

        perseidenLabel.setText(i18n.getString("h_meteorstrom_perseiden"));
        perseidenWert.setText(i18n.getString("h_meteorstrom_perseiden_wert"));

        orionidenLabel.setText(i18n.getString("h_meteorstrom_orioniden"));
        orionidenWert.setText(i18n.getString("h_meteorstrom_orioniden_wert"));

        tauridenLabel.setText(i18n.getString("h_meteorstrom_tauriden"));
        tauridenWert.setText(i18n.getString("h_meteorstrom_tauriden_wert"));

        leonidenLabel.setText(i18n.getString("h_meteorstrom_leoniden"));
        leonidenWert.setText(i18n.getString("h_meteorstrom_leoniden_wert"));

        geminidenLabel.setText(i18n.getString("h_meteorstrom_geminiden"));
        geminidenWert.setText(i18n.getString("h_meteorstrom_geminiden_wert"));

        ursidenLabel.setText(i18n.getString("h_meteorstrom_ursiden"));
        ursidenWert.setText(i18n.getString("h_meteorstrom_ursiden_wert"));
    }


    /**
     * Starts the once-per-second time update; the focus and activation handlers call it
     * repeatedly, and the guards below turn repeated calls into no-ops.
     */
    private void starteZeitaktualisierer()
    {
        try
        {
            if (astroTimer != null)
                return; // Timer laeuft bereits
            if (globalConfig == null)
                return; // config noch nicht gesetzt

            // This is logged on every restart, so each regain of focus writes a line.
            getLogger().info("Timer gestartet am: " + new Date().toString());

            final IKoordinate beobachtungsortKoordinate = globalConfig.getBeobachtungsortKoordinate();
            final String zeitzoneFuerBeobachtungsort = globalConfig.getZeitzoneFuerBeobachtungsort();
            // The updater gets i18n, the observing site's coordinate and time zone, and this
            // dialog as its IZeitaktualisierGUI. It runs on the Timer's background thread and
            // writes through the synchronized setters further down.
            Zeitupdater zeitupdater = new Zeitupdater(i18n, beobachtungsortKoordinate, zeitzoneFuerBeobachtungsort, this);

            // A named Timer, so its thread is easy to identify; the no-daemon constructor variant
            // is used.
            astroTimer = new Timer("astroTimer");
            astroTimer.schedule(zeitupdater, 100, ASTRO_TIMER_PERIOD_IN_MS);
        }
        catch (NumberFormatException nfe)
        {
            // A NumberFormatException from the steps above is logged and shown as a JD error.
            // astroTimer then stays null, so the next focus event tries again.
            getLogger().error(nfe);
            JOptionPane.showMessageDialog(this, i18n.getString("start_jd_error"), i18n.getString("start_jd_error_titel"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Reads eclipse data in German or not, depending on the active language, and writes the next
     * lunar and solar eclipse into the two labels. On an IOException the labels keep the texts set
     * in initComponents.
     */
    private void ladeFinsternisse()
    {
        try
        {
            IFinsternisseKonfiguration finsternisseKonfiguration = KonfiguratorFabrik.getFinsternisseKonfiguration(i18n
                    .isAktuelleSpracheDeutsch());
            finsternisseKonfiguration.lesen();

            mondfinsternis.setText(finsternisseKonfiguration.getNaechsteMondfinsternis());
            sonnenfinsternis.setText(finsternisseKonfiguration.getNaechsteSonnenfinsternis());
        }
        catch (IOException ioe)
        {
            getLogger().error(ioe);
            JOptionPane.showMessageDialog(this, i18n.getString("finsternis_error") + "\n" + ioe.toString(),
                    i18n.getString("finsternis_error_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Migrates an old configuration file if one exists and tells the user. A missing file is only
     * logged at info level. Any other exception shows an error dialog; globalConfig may then still
     * be null, which the read in starteNormal covers.
     */
    private void pruefeAufElrovanNew()
    {
        boolean gefunden = false;
        try
        {
            gefunden = konfigurator.updateConfigurationFromOldConfFile();
            globalConfig = konfigurator.read(); // nochmals die neu geschriebene config einlesen, damit aktuelle Version richtig eingelesen wird
            if (gefunden)
            {
                getLogger().info(
                        "" + "Update der elrovan.conf und globalConfig.xml auf " + globalConfig.getVersion() + " erfolgreich!");
                JOptionPane.showMessageDialog(this, "Elrovan auf neuste Version aktualisiert!\nElrovan was successfuly updated!",
                        "Update abgeschlossen / Update successful", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            getLogger().info("keine elrovan.new gefunden...");
        }
        catch (Exception e)
        {
            getLogger().error(e);
            JOptionPane.showMessageDialog(this, "Fehler beim Installieren des neuen Updates!\nElrovan wasn't update successfuly!",
                    "Update abgebrochen / Update canceled", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Starts a new background search thread on each call. If starting throws
     * IllegalThreadStateException, it is logged and startup goes on without the search.
     */
    private void starteUpdateSucher()
    {
        try
        {
            UpdateHintergrundsucher updateSucher = new UpdateHintergrundsucher(
                    globalConfig.getVersion(),
                    i18n,
                    hauptprogramm,
                    globalConfig.getUpdateUrl(),
                    globalConfig.getXmxInMB());
            updateSucher.start();
        }
        catch (java.lang.IllegalThreadStateException ie)
        {
            getLogger().error("Fehler beim CheckUpdate starten", ie);
        }
    }


    /**
     * Shows a warning when the stored last-update date plus one year lies in the past. The value
     * must follow the TT.MM.JJJJ layout exactly; a shorter or non-numeric value throws out of this
     * method uncaught.
     */
    private void pruefeObVersionAelterAlsEinJahr()
    {
        // Datum im Format TT.MM.JJJJ
        int tag = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(0, 2));
        // Characters 0-1, 3-4 and 6-9 hold day, month and year, and the dots at 2 and 5 are
        // skipped; for example, day 15, month 3 and year Y parse to 15, 3 and Y.
        int monat = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(3, 5));
        int jahr = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(6, 10));

        GregorianCalendar ungefaehresFaelligkeitsDatum = new GregorianCalendar();
        // Calendar months count from 0, so the stored month is reduced by one.
        ungefaehresFaelligkeitsDatum.set(jahr + 1, monat - 1, tag);
        // set changes only the date fields, so both calendars carry nearly the same time of day
        // and the test is effectively by date. With 15, 3 and Y, the warning appears from day 15
        // of month index 2 in year Y + 1.
        if (ungefaehresFaelligkeitsDatum.before(new GregorianCalendar()))
        {
            JOptionPane.showMessageDialog(this, i18n.getString("h_m1"), i18n.getString("h_m1_titel"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Builds every widget with absolute bounds on a null layout and wires each menu item and
     * window event to a handler method. Most texts set here are later replaced by beschrifteGUI
     * and ladeFinsternisse. The size and the bounds of the separators and the background are also
     * reset later.
     */
    private void initComponents()
    {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        mondfinsternis = new JLabel();
        sonnenfinsternis = new JLabel();
        jLabel7 = new JLabel();
        quadrantidenLabel = new JLabel();
        lyridenLabel = new JLabel();
        quadrantidenWert = new JLabel();
        lyridenWert = new JLabel();
        etaAquaridenLabel = new JLabel();
        etaAquaridenWert = new JLabel();
        deltaAquaridenLabel = new JLabel();
        deltaAquaridenWert = new JLabel();
        perseidenLabel = new JLabel();
        perseidenWert = new JLabel();
        orionidenLabel = new JLabel();
        orionidenWert = new JLabel();
        tauridenLabel = new JLabel();
        tauridenWert = new JLabel();
        leonidenLabel = new JLabel();
        leonidenWert = new JLabel();
        geminidenLabel = new JLabel();
        geminidenWert = new JLabel();
        ursidenLabel = new JLabel();
        ursidenWert = new JLabel();
        hintergrundbild = new JLabel();
        jSeparatorTop = new JSeparator();
        jSeparatorDown = new JSeparator();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        leben = new JMenuItem();
        formeln = new JMenuItem();
        simulationen = new JMenuItem();
        datenbank = new JMenuItem();
        menuStarMap = new JMenuItem();
        umrechner = new JMenuItem();
        quiz = new JMenuItem();
        jMenu2 = new JMenu();
        einstellung = new JMenuItem();
        votingMenuItem = new JMenuItem();
        update = new JMenuItem();
        jMenu3 = new JMenu();
        hilfe = new JMenuItem();
        menuItemReportBugImprovement = new JMenuItem();
        info = new JMenuItem();

        // Closing is left to formWindowClosing, which asks hauptprogramm to end with code -1;
        // Swing does not dispose the window by itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        setTitle("Elrovan");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setResizable(false);
        // Three listener kinds feed the pause and resume logic: component focus, window focus and
        // window activation each stop or restart the timers.
        addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent evt)
            {
                formFocusGained(evt);
            }


            public void focusLost(FocusEvent evt)
            {
                formFocusLost(evt);
            }
        });
        addWindowFocusListener(new WindowFocusListener()
        {
            public void windowGainedFocus(WindowEvent evt)
            {
                formWindowGainedFocus(evt);
            }


            public void windowLostFocus(WindowEvent evt)
            {
                formWindowLostFocus(evt);
            }
        });
        // windowClosing goes to programmSchliessen; the other two events use the same timer pause
        // and resume as the focus listeners.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }


            public void windowActivated(WindowEvent evt)
            {
                formWindowActivated(evt);
            }


            public void windowDeactivated(WindowEvent evt)
            {
                formWindowDeactivated(evt);
            }
        });
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                formKeyPressed(evt);
            }
        });

        // With a null layout, every component needs setBounds after add; without it, the component
        // has zero size and stays invisible.
        getContentPane().setLayout(null);

        // Font style 1 is Font.BOLD and 0 is Font.PLAIN; the two bold labels are the headings the
        // constructor passes to the designer with true.
        jLabel1.setFont(new Font("Tahoma", 1, 14));
        jLabel1.setText("aktuelles (Zeitangaben nach MEZ):");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 370, 17);

        jLabel2.setFont(new Font("Tahoma", 0, 12));
        jLabel2.setText("in Deutschland sichtbar:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 50, 180, 15);

        jLabel3.setFont(new Font("Tahoma", 0, 12));
        jLabel3.setText("naechte Mondfinsternis:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 80, 170, 15);

        jLabel4.setFont(new Font("Tahoma", 0, 12));
        jLabel4.setText("naechte Sonnenfinsternis:");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 100, 170, 15);

        mondfinsternis.setFont(new Font("Tahoma", 0, 12));
        // ladeFinsternisse overwrites these two texts when its read succeeds.
        mondfinsternis.setText("07.09.2006 um 19:51 (partiell)");
        getContentPane().add(mondfinsternis);
        mondfinsternis.setBounds(190, 80, 320, 14);

        sonnenfinsternis.setFont(new Font("Tahoma", 0, 12));
        sonnenfinsternis.setText("01.08.2008 um 11:21 Uhr (partiell)");
        getContentPane().add(sonnenfinsternis);
        sonnenfinsternis.setBounds(190, 100, 320, 15);

        jLabel7.setFont(new Font("Tahoma", 1, 14));
        jLabel7.setText("Meteorstroeme (fuer mittlere noerdliche Breiten, Auswahl):");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(20, 140, 500, 17);

        // Each meteor stream has a name label at x 20 and a value label at x 190, each row 20
        // pixels below the last, from y 170 down to 350.
        quadrantidenLabel.setFont(new Font("Tahoma", 0, 12));
        quadrantidenLabel.setText("Quadrantiden:");
        getContentPane().add(quadrantidenLabel);
        quadrantidenLabel.setBounds(20, 170, 130, 15);

        lyridenLabel.setFont(new Font("Tahoma", 0, 12));
        lyridenLabel.setText("Lyriden:");
        getContentPane().add(lyridenLabel);
        lyridenLabel.setBounds(20, 190, 100, 15);

        quadrantidenWert.setFont(new Font("Tahoma", 0, 12));
        quadrantidenWert.setText("01.01. - 05.01. (Maximum 03.01.); rund 120 Meteore/h");
        getContentPane().add(quadrantidenWert);
        quadrantidenWert.setBounds(190, 170, 470, 15);

        lyridenWert.setFont(new Font("Tahoma", 0, 12));
        lyridenWert.setText("16.04. - 25.04. (Maximum 22.04.); rund 18 Meteore/h");
        getContentPane().add(lyridenWert);
        lyridenWert.setBounds(190, 190, 480, 15);

        etaAquaridenLabel.setFont(new Font("Tahoma", 0, 12));
        etaAquaridenLabel.setText("Eta-Aquariden:");
        getContentPane().add(etaAquaridenLabel);
        etaAquaridenLabel.setBounds(20, 210, 120, 15);

        etaAquaridenWert.setFont(new Font("Tahoma", 0, 12));
        etaAquaridenWert.setText("19.04. - 28.05. (Maximum 05.05.); rund 60 Meteore/h");
        getContentPane().add(etaAquaridenWert);
        etaAquaridenWert.setBounds(190, 210, 470, 15);

        deltaAquaridenLabel.setFont(new Font("Tahoma", 0, 12));
        deltaAquaridenLabel.setText("Delta-Aquariden:");
        getContentPane().add(deltaAquaridenLabel);
        deltaAquaridenLabel.setBounds(20, 230, 130, 15);

        deltaAquaridenWert.setFont(new Font("Tahoma", 0, 12));
        deltaAquaridenWert.setText("12.07. - 19.08. (Maximum 28.07.); rund 20 Meteore/h");
        getContentPane().add(deltaAquaridenWert);
        deltaAquaridenWert.setBounds(190, 230, 470, 15);

        perseidenLabel.setFont(new Font("Tahoma", 0, 12));
        perseidenLabel.setText("Perseiden:");
        getContentPane().add(perseidenLabel);
        perseidenLabel.setBounds(20, 250, 130, 15);

        perseidenWert.setFont(new Font("Tahoma", 0, 12));
        perseidenWert.setText("17.07. - 24.08. (Maximum 12.08.); rund 100 Meteore/h");
        getContentPane().add(perseidenWert);
        perseidenWert.setBounds(190, 250, 470, 15);

        orionidenLabel.setFont(new Font("Tahoma", 0, 12));
        orionidenLabel.setText("Orioniden:");
        getContentPane().add(orionidenLabel);
        orionidenLabel.setBounds(20, 270, 130, 15);

        orionidenWert.setFont(new Font("Tahoma", 0, 12));
        orionidenWert.setText("02.10. - 07.11. (Maximum 21.10.); rund 23 Meteore/h");
        getContentPane().add(orionidenWert);
        orionidenWert.setBounds(190, 270, 470, 15);

        tauridenLabel.setFont(new Font("Tahoma", 0, 12));
        tauridenLabel.setText("noerdliche Tauriden:");
        getContentPane().add(tauridenLabel);
        tauridenLabel.setBounds(20, 290, 160, 15);

        tauridenWert.setFont(new Font("Tahoma", 0, 12));
        tauridenWert.setText("01.10. - 25.11. (Maximum 12.11.); rund 5 Meteore/h");
        getContentPane().add(tauridenWert);
        tauridenWert.setBounds(190, 290, 470, 15);

        leonidenLabel.setFont(new Font("Tahoma", 0, 12));
        leonidenLabel.setText("Leoniden:");
        getContentPane().add(leonidenLabel);
        leonidenLabel.setBounds(20, 310, 130, 15);

        leonidenWert.setFont(new Font("Tahoma", 0, 12));
        leonidenWert.setText("14.11. - 21.11. (Maximum 19.11.); >100 Meteore/h");
        getContentPane().add(leonidenWert);
        leonidenWert.setBounds(190, 310, 470, 15);

        geminidenLabel.setFont(new Font("Tahoma", 0, 12));
        geminidenLabel.setText("Geminiden:");
        getContentPane().add(geminidenLabel);
        geminidenLabel.setBounds(20, 330, 120, 15);

        geminidenWert.setFont(new Font("Tahoma", 0, 12));
        geminidenWert.setText("07.12. - 17.12. (Maximum 14.12.); rund 120 Meteore/h");
        getContentPane().add(geminidenWert);
        geminidenWert.setBounds(190, 330, 470, 15);

        ursidenLabel.setFont(new Font("Tahoma", 0, 12));
        ursidenLabel.setText("Ursiden:");
        getContentPane().add(ursidenLabel);
        ursidenLabel.setBounds(20, 350, 130, 15);

        ursidenWert.setFont(new Font("Tahoma", 0, 12));
        ursidenWert.setText("17.12. - 26.12. (Maximum 22.12.); rund 10 Meteore/h");
        getContentPane().add(ursidenWert);
        ursidenWert.setBounds(190, 350, 470, 15);

        // The picture label starts at 470,0 with a size of 150 by 150. starteNormal first
        // stretches it to the whole window, and the slideshow setup then shrinks or hides it.
        hintergrundbild.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        hintergrundbild.setDoubleBuffered(true);
        hintergrundbild.setOpaque(true);
        getContentPane().add(hintergrundbild);
        hintergrundbild.setBounds(470, 0, 150, 150);

        // erzeugeVotingLabel replaces these separator bounds once the final window height is
        // known.
        getContentPane().add(jSeparatorTop);
        jSeparatorTop.setBounds(0, 370, 670, 10);

        getContentPane().add(jSeparatorDown);
        jSeparatorDown.setBounds(0, 390, 670, 10);

        // beschrifteGUI replaces these menu texts and tooltips; the F-key hints correspond to the
        // keys handled in formKeyPressed.
        jMenu1.setText("Module");

        leben.setText("Entstehung von Leben (F3)");
        leben.setToolTipText("Welche Voraussetzungen benoetigen Lebewesen?");
        leben.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                lebenActionPerformed(evt);
            }
        });

        jMenu1.add(leben);

        formeln.setText("Formelsammlung (F4)");
        formeln.setToolTipText("Formeln aus Physik und Astronomie");
        formeln.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                formelnActionPerformed(evt);
            }
        });

        jMenu1.add(formeln);

        simulationen.setText("Simulationen (F5)");
        simulationen.setToolTipText("Diagramme, Sternenkarte, Planetenbahnen etc.");
        simulationen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                simulationenActionPerformed(evt);
            }
        });

        jMenu1.add(simulationen);

        datenbank.setText("Datenbank (F6)");
        datenbank.setToolTipText("Daten mit Erklaerung und Bild, Rekorde, etc.");
        datenbank.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                datenbankActionPerformed(evt);
            }
        });

        jMenu1.add(datenbank);

        // The star map item has no F-key and is reachable only from the menu.
        menuStarMap.setText("sternkarte");

        menuStarMap.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menuStarMapActionPerformed(evt);
            }
        });

        jMenu1.add(menuStarMap);

        umrechner.setText("Umrechner (F7)");
        umrechner.setToolTipText("Entfernungseinheiten umrechen mit Vergleich");
        umrechner.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                umrechnerActionPerformed(evt);
            }
        });

        jMenu1.add(umrechner);

        quiz.setText("Quiz (F8)");
        quiz.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                quizActionPerformed(evt);
            }
        });

        jMenu1.add(quiz);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Optionen");

        einstellung.setText("Einstellungen");
        einstellung.setToolTipText("Programmeinstellungen aendern");
        einstellung.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                einstellungActionPerformed(evt);
            }
        });

        jMenu2.add(einstellung);

        // This item imitates a click on the voting label; see votingMenuItemActionPerformed.
        votingMenuItem.setText("Voting Statistik");
        votingMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                votingMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(votingMenuItem);

        update.setText("Update");
        update.setToolTipText("das Programm ueber das Internet aktualisieren");
        update.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                updateActionPerformed(evt);
            }
        });

        jMenu2.add(update);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Hilfe");

        hilfe.setText("Programmhilfe (F1)");
        hilfe.setToolTipText("Readme mit FAQ, Versionshistory etc.");
        hilfe.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                hilfeActionPerformed(evt);
            }
        });

        jMenu3.add(hilfe);

        menuItemReportBugImprovement.setText("bug melden");
        menuItemReportBugImprovement.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                menuItemReportBugImprovementActionPerformed(evt);
            }
        });

        jMenu3.add(menuItemReportBugImprovement);

        info.setText("Info (F2)");
        info.setToolTipText("ueber das Programm und den Autor");
        info.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                infoActionPerformed(evt);
            }
        });

        jMenu3.add(info);

        jMenuBar1.add(jMenu3);

        // setJMenuBar places the menu bar outside the content pane, which is why the loops over
        // the content pane never touch it.
        setJMenuBar(jMenuBar1);

        // This size and centring are only interim: the constructor sets 765 by 520 and centres
        // again.
        setSize(new Dimension(691, 468));
        setLocationRelativeTo(null);
    }

    /**
     * The four time setters are synchronized on the dialog, so updates arriving from the timer
     * thread do not interleave with one another.
     */
    @Override
    public synchronized void setTextUT(String ut)
    {
        utLabel.setText(ut);
    }

    @Override
    public synchronized void setTextJD(String jd)
    {
        jdLabel.setText(jd);
    }

    /**
     * The sidereal text also becomes the tooltip, replacing the explanatory tooltip from
     * beschrifteGUI after the first update.
     */
    @Override
    public synchronized void setTextGreenwichSternzeit(String siderischeZeit)
    {
        greenwichSternzeitLabel.setText(siderischeZeit);
        greenwichSternzeitLabel.setToolTipText(siderischeZeit);
    }

    @Override
    public synchronized void setTextLokaleSternzeit(String siderischeZeit)
    {
        lokaleSternzeitLabel.setText(siderischeZeit);
        lokaleSternzeitLabel.setToolTipText(siderischeZeit);
    }

    /**
     * Places four bordered labels in one row 100 pixels above the bottom. At x 10, 105, 245 and
     * 520 with widths 95, 140, 275 and 235, the row ends at 755, 10 pixels from the 765 edge.
     */
    private void erzeugeZeitangabenLabels()
    {
        int y = getHeight() - 100;

        utLabel = new JLabel();
        utLabel.setHorizontalAlignment(SwingConstants.CENTER);
        utLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        getContentPane().add(utLabel);
        utLabel.setBounds(10, y, 95, 20);

        jdLabel = new JLabel();
        // The other three labels copy utLabel's alignment and share its border object.
        jdLabel.setHorizontalAlignment(utLabel.getHorizontalAlignment());
        jdLabel.setBorder(utLabel.getBorder());
        getContentPane().add(jdLabel);
        jdLabel.setBounds(105, y, 140, 20);

        greenwichSternzeitLabel = new JLabel();
        greenwichSternzeitLabel.setHorizontalAlignment(utLabel.getHorizontalAlignment());
        greenwichSternzeitLabel.setBorder(utLabel.getBorder());
        getContentPane().add(greenwichSternzeitLabel);
        greenwichSternzeitLabel.setBounds(245, y, 275, 20);

        lokaleSternzeitLabel = new JLabel();
        lokaleSternzeitLabel.setHorizontalAlignment(utLabel.getHorizontalAlignment());
        lokaleSternzeitLabel.setBorder(utLabel.getBorder());
        getContentPane().add(lokaleSternzeitLabel);
        lokaleSternzeitLabel.setBounds(520, y, 235, 20);
    }

    /**
     * Replaces the initComponents texts with localized strings and adds icons; the time labels
     * must already exist when it runs.
     */
    private void beschrifteGUI()
    {
        jMenu1.setText(i18n.getString("h_module"));

        leben.setText(i18n.getString("h_leben"));
        leben.setToolTipText(i18n.getString("h_leben_tipp"));
        // Module icons are scaled smoothly to 39 by 29; the option and help icons further down are
        // used at their stored size.
        leben.setIcon(new ImageIcon(IconPoolCustom.MODUL_LEBEN.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        formeln.setText(i18n.getString("h_formeln"));
        formeln.setToolTipText(i18n.getString("h_formeln_tipp"));
        formeln.setIcon(new ImageIcon(IconPoolCustom.MODUL_FORMELSAMMLUNG.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        simulationen.setText(i18n.getString("h_simulationen"));
        simulationen.setToolTipText(i18n.getString("h_simulationen_tipp"));
        simulationen.setIcon(new ImageIcon(IconPoolCustom.MODUL_SIMULATIONEN.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        datenbank.setText(i18n.getString("h_datenbank"));
        datenbank.setToolTipText(i18n.getString("h_datenbank_tipp"));
        datenbank.setIcon(new ImageIcon(IconPoolCustom.MODUL_DATENBANK.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        menuStarMap.setText(i18n.getString("sim_gui67"));
        menuStarMap.setIcon(new ImageIcon(IconPoolCustom.STERNBILD_ORION.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        umrechner.setText(i18n.getString("h_umrechner"));
        umrechner.setToolTipText(i18n.getString("h_umrechner_tipp"));
        umrechner.setIcon(new ImageIcon(IconPoolCustom.MODUL_UMRECHNER.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        quiz.setText(i18n.getString("h_quiz"));
        quiz.setToolTipText(i18n.getString("h_quiz_tipp"));
        quiz.setIcon(new ImageIcon(IconPoolCustom.MODUL_QUIZ.getImageIcon().getImage()
                .getScaledInstance(39, 29, java.awt.Image.SCALE_SMOOTH)));

        jMenu2.setText(i18n.getString("h_optionen"));

        einstellung.setText(i18n.getString("h_einstellungen"));
        einstellung.setToolTipText(i18n.getString("h_einstellungen_tipp"));
        einstellung.setIcon(IconPoolDefault.PREFERENCES.getImageIcon());

        votingMenuItem.setText(i18n.getString("h_voting_overview"));
        votingMenuItem.setIcon(IconPoolDefault.HISTORY.getImageIcon());

        update.setText(i18n.getString("h_update"));
        update.setToolTipText(i18n.getString("h_update_tipp"));
        update.setIcon(IconPoolDefault.INTERNET_SEARCH.getImageIcon());

        jMenu3.setText(i18n.getString("h_hilfe"));

        hilfe.setText(i18n.getString("h_programmhilfe"));
        hilfe.setToolTipText(i18n.getString("h_programmhilfe_tipp"));
        hilfe.setIcon(IconPoolDefault.HELP.getImageIcon());

        info.setText(i18n.getString("h_info"));
        info.setToolTipText(i18n.getString("h_info_tipp"));
        info.setIcon(IconPoolDefault.INFO.getImageIcon());

        menuItemReportBugImprovement.setText(i18n.getString("h_bugmelden"));
        menuItemReportBugImprovement.setIcon(IconPoolDevelopment.INTERNET.getImageIcon());

        jLabel1.setText(i18n.getString("ueberschrift1"));
        jLabel2.setText(i18n.getString("indsichtbar"));
        jLabel3.setText(i18n.getString("naechstemondf"));
        jLabel4.setText(i18n.getString("naechstesonnenf"));
        jLabel7.setText(i18n.getString("ueberschrift2"));

        utLabel.setToolTipText(i18n.getString("h_ut_tipp"));
        jdLabel.setToolTipText(i18n.getString("h_jd_tipp"));
        // These two tooltips hold only until the first time update overwrites them with the
        // current sidereal time.
        greenwichSternzeitLabel.setToolTipText(i18n.getString("mdgreenwich"));
        lokaleSternzeitLabel.setToolTipText(i18n.getString("mdsternzeit"));
        beschrifteMeteorstroeme();
    }

    /**
     * Key shortcuts arrive only while the dialog itself has keyboard focus. F3 to F8 assume
     * starteNormal has already created elrovanModulLoader.
     */
    private void formKeyPressed(KeyEvent evt)
    {
        // F1 and F2 need only the configuration and i18n; the star map has no key here.
        if (evt.getKeyCode() == KeyEvent.VK_F1)
            starteHilfe();
        else if (evt.getKeyCode() == KeyEvent.VK_F2)
            zeigeProgramminfo();
        else if (evt.getKeyCode() == KeyEvent.VK_F3)
            elrovanModulLoader.starteLeben();
        else if (evt.getKeyCode() == KeyEvent.VK_F4)
            elrovanModulLoader.starteFormelsammlung();
        else if (evt.getKeyCode() == KeyEvent.VK_F5)
            elrovanModulLoader.starteSimulation();
        else if (evt.getKeyCode() == KeyEvent.VK_F6)
            elrovanModulLoader.starteDatenbank();
        else if (evt.getKeyCode() == KeyEvent.VK_F7)
            elrovanModulLoader.starteUmrechner();
        else if (evt.getKeyCode() == KeyEvent.VK_F8)
            elrovanModulLoader.starteQuiz();
    }

    /**
     * A new info dialog controller is built on each request.
     */
    private void zeigeProgramminfo()
    {
        new ProgramminfoControler(globalConfig).showDialog();
    }

    private void updateActionPerformed(ActionEvent evt)
    {
        // A fresh update dialog is opened on each request.
        new UpdateDialog(hauptprogramm, globalConfig).setVisible(true);
    }

    /**
     * With the standard browser configured, the manual opens only if Desktop is supported.
     * Otherwise nothing happens and no message is shown. Otherwise the configured browser is run
     * with the absolute path of the manual as its argument.
     */
    private void starteHilfe()
    {
        try
        {
            // The manual path comes from i18n; in the browser case it is handed over as an
            // absolute path.
            File handbuch = new File(i18n.getLinkZumHandbuch());
            if (globalConfig.isStandardBrowser() && Desktop.isDesktopSupported())
                Desktop.getDesktop().open(handbuch);
            else if (!globalConfig.isStandardBrowser())
            {
                // starte Browser mit dem Handbuch als Parameter
                Runtime.getRuntime().exec(new String[] { globalConfig.getBrowserpfad(), handbuch.getAbsolutePath() });
            }
        }
        catch (IOException ioe)
        {
            getLogger().error(ioe);
            JOptionPane.showMessageDialog(this, i18n.getString("start_hilfe-starten_ioException") + "\n" + ioe.toString(),
                    i18n.getString("start_hilfe-starten_error_titel"), JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ioe)
        {
            // Any other exception gets the general help error text instead of the I/O text.
            getLogger().error(ioe);
            JOptionPane.showMessageDialog(this, i18n.getString("start_hilfe-starten_error") + "\n" + ioe.toString(),
                    i18n.getString("start_hilfe-starten_error_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void hilfeActionPerformed(ActionEvent evt)
    {
        starteHilfe();
    }

    private void einstellungActionPerformed(ActionEvent evt)
    {
        // The normal settings dialog is built without the start dialog and shown with false,
        // unlike the installation path in setzteInstallationFort.
        new KonfigurationsdialogControler(beobachtungsortKonfiguration, BeanFactory.getInjector().getInstance(IDatenbankService.class))
                .showDialog(false);
    }

    private void umrechnerActionPerformed(ActionEvent evt)
    {
        // All module menu handlers delegate to elrovanModulLoader, which exists only after
        // starteNormal has run.
        elrovanModulLoader.starteUmrechner();
    }

    private void simulationenActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteSimulation();
    }

    private void formelnActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteFormelsammlung();
    }

    private void lebenActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteLeben();
    }

    private void datenbankActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteDatenbank();
    }

    private void infoActionPerformed(ActionEvent evt)
    {
        zeigeProgramminfo();
    }

    private void formWindowClosing(WindowEvent evt)
    {
        // The exit code -1 here differs from the 0 used after relaunching the updater.
        hauptprogramm.programmSchliessen(this, -1);
    }

    private void quizActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteQuiz();
    }

    private void menuItemReportBugImprovementActionPerformed(ActionEvent evt)
    {
        if (featureRequestController == null)
            featureRequestController = new FeatureRequestController(globalConfig);
        featureRequestController.showDialog();
    }

    /**
     * Calls mouseClicked with a null event on every mouse listener of the label, not just the
     * voting handler, so each of them must accept null. After disableVotingOverview the item is
     * disabled and the handler is gone.
     */
    private void votingMenuItemActionPerformed(ActionEvent evt)
    {
        // simulate mouseClick on lastVotingLabel
        MouseListener[] mouseListeners = lastVotingLabel.getMouseListeners();
        for (MouseListener listener : mouseListeners)
        {
            listener.mouseClicked(null);
        }
    }

    private void menuStarMapActionPerformed(ActionEvent evt)
    {
        elrovanModulLoader.starteSternenkarte();
    }

    /**
     * Pause: the timer is cancelled, its queue purged and the field cleared, so a later start
     * builds a new Timer. formWindowDeactivated and formFocusLost repeat these steps.
     */
    private void formWindowLostFocus(WindowEvent evt)
    {
        if (astroTimer != null)
        {
            // kein Fokus also Timer auf Pause schalten
            astroTimer.cancel();
            astroTimer.purge();
            astroTimer = null;
        }

        if (votingTimer != null)
        {
            // same here
            votingTimer.cancel();
            votingTimer.purge();
            votingTimer = null;
        }
    }

    /**
     * Resume: both start methods ignore the call while their timer still runs, so overlapping
     * focus and activation events start each timer once.
     */
    private void formWindowGainedFocus(WindowEvent evt)
    {
        starteZeitaktualisierer();
        starteLastVotingTimer();
    }

    /**
     * Applies the same pause as formWindowLostFocus when the window is deactivated.
     */
    private void formWindowDeactivated(WindowEvent evt)
    {
        if (astroTimer != null)
        {
            // kein Fokus also Timer auf Pause schalten
            astroTimer.cancel();
            astroTimer.purge();
            astroTimer = null;
        }

        if (votingTimer != null)
        {
            // same here
            votingTimer.cancel();
            votingTimer.purge();
            votingTimer = null;
        }
    }

    /**
     * Applies the same resume as formWindowGainedFocus when the window is activated.
     */
    private void formWindowActivated(WindowEvent evt)
    {
        starteZeitaktualisierer();
        starteLastVotingTimer();
    }

    /**
     * Applies the same resume when the dialog itself gains component focus.
     */
    private void formFocusGained(FocusEvent evt)
    {
        starteZeitaktualisierer();
        starteLastVotingTimer();
    }

    /**
     * Applies the same pause on component focus loss; because three handlers share these steps,
     * any change has to be made in all three.
     */
    private void formFocusLost(FocusEvent evt)
    {
        if (astroTimer != null)
        {
            // kein Fokus also Timer auf Pause schalten
            astroTimer.cancel();
            astroTimer.purge();
            astroTimer = null;
        }

        if (votingTimer != null)
        {
            // same here
            votingTimer.cancel();
            votingTimer.purge();
            votingTimer = null;
        }
    }

    /**
     * Installation path: the controller gets this dialog as its IStartDialog and is shown with
     * true, while the window stays hidden.
     */
    private void setzteInstallationFort()
    {
        setVisible(false);
        IDatenbankService datenbankService = BeanFactory.getInjector().getInstance(IDatenbankService.class);
        new KonfigurationsdialogControler(this, beobachtungsortKonfiguration, datenbankService).showDialog(true);
    }

    /**
     * Places the voting line between the two separators. With a height of 520 and a width of 765,
     * the separators sit at y 375 and 410, and the label at y 385 is 745 pixels wide, 10 from the
     * left.
     */
    private void erzeugeVotingLabel()
    {
        jSeparatorTop.setBounds(10, getHeight() - 145, getWidth() - 20, 20);
        jSeparatorDown.setBounds(10, getHeight() - 110, getWidth() - 20, 20);
        int y = getHeight() - 135;
        lastVotingLabel = new JLabel();
        lastVotingLabel.setHorizontalAlignment(SwingConstants.LEFT);
        lastVotingLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        getContentPane().add(lastVotingLabel);
        lastVotingLabel.setBounds(10, y, getWidth() - 20, 20);
        lastVotingLabel.setToolTipText(i18n.getString("h_voting_click")); // vorsichtshalber schon mal setzen
    }

    /**
     * The parameter shadows the field of the same name. The handler gets this dialog, the label,
     * the voting client and the loader.
     */
    private void addVotingClickHandler(ElrovanModulLoader elrovanModulLoader)
    {
        this.lastVotingLabelClickHandler = new LastVotingLabelClickHandler(this, lastVotingLabel, votingService,
                elrovanModulLoader);
        lastVotingLabel.addMouseListener(lastVotingLabelClickHandler);
    }

    /**
     * Starts the once-a-minute voting task unless voting is off, a timer already runs, or
     * starteNormal has not built the client yet; the first run comes after 500 ms.
     */
    private void starteLastVotingTimer()
    {
        if (showVoting && votingTimer == null && votingService != null)
        // nur wenn Timer noch nicht laeuft und der Dienst nicht deaktiviert wurde ;)
        {
            // The task receives this dialog, whose IVotingLabel methods setLastVotingText and
            // disableVotingOverview update or switch off the voting line.
            LastVotingTimerTask votingTimerTask = new LastVotingTimerTask(i18n, this, votingService);
            votingTimer = new Timer("votingTimer");
            votingTimer.schedule(votingTimerTask, 500, VOTING_TIMER_PERIOD_IN_MS);
        }
    }

    /**
     * Widget fields filled by initComponents; jLabel1 and jLabel7 are the two headings the
     * constructor registers with the designer separately.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JSeparator jSeparatorDown;
    private javax.swing.JSeparator jSeparatorTop;
    private javax.swing.JMenuItem leben;
    private javax.swing.JMenuItem menuItemReportBugImprovement;
    private javax.swing.JMenuItem votingMenuItem;
    private javax.swing.JMenuItem datenbank;
    private javax.swing.JMenuItem einstellung;
    private javax.swing.JMenuItem formeln;
    private javax.swing.JMenuItem hilfe;
    private javax.swing.JMenuItem info;
    private javax.swing.JMenuItem quiz;
    private javax.swing.JMenuItem simulationen;
    private javax.swing.JMenuItem umrechner;
    private javax.swing.JMenuItem update;
    private javax.swing.JMenuItem menuStarMap;
    private javax.swing.JLabel deltaAquaridenLabel;
    private javax.swing.JLabel deltaAquaridenWert;
    private javax.swing.JLabel etaAquaridenLabel;
    private javax.swing.JLabel etaAquaridenWert;
    private javax.swing.JLabel geminidenLabel;
    private javax.swing.JLabel geminidenWert;
    /**
     * Used first as the full-window background, then as the 160 by 160 slideshow box, or hidden
     * when the film window is off.
     */
    private javax.swing.JLabel hintergrundbild;
    private javax.swing.JLabel leonidenLabel;
    private javax.swing.JLabel leonidenWert;
    private javax.swing.JLabel lyridenLabel;
    private javax.swing.JLabel lyridenWert;
    /**
     * Filled by ladeFinsternisse together with sonnenfinsternis.
     */
    private javax.swing.JLabel mondfinsternis;
    private javax.swing.JLabel orionidenLabel;
    private javax.swing.JLabel orionidenWert;
    private javax.swing.JLabel perseidenLabel;
    private javax.swing.JLabel perseidenWert;
    private javax.swing.JLabel quadrantidenLabel;
    private javax.swing.JLabel quadrantidenWert;
    private javax.swing.JLabel sonnenfinsternis;
    private javax.swing.JLabel tauridenLabel;
    private javax.swing.JLabel tauridenWert;
    private javax.swing.JLabel ursidenLabel;
    private javax.swing.JLabel ursidenWert;
}
