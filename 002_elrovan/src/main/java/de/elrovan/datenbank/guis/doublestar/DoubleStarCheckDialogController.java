/*
 * Drives a Swing dialog that checks whether a star, given by its TIC number, shows signs of being
 * a double star: it queries several online catalogs and writes each verdict, status icon and link
 * into the dialog. A click on the check button clears every output on the event dispatch thread
 * and hands the trimmed input to startScan on a background thread. startScan validates the input
 * and requires a TIC catalog entry. It then runs the Sesame, Elrovan and double-star catalog
 * lookups one after another, and finally fans out the remaining catalog queries and sky image
 * downloads as parallel tasks. Each query method writes its fields only through
 * EventQueue.invokeLater, so worker threads never write to Swing components directly. The
 * coordinates found during a scan are kept in two volatile fields that the image click handlers
 * read to open Aladin Lite; showDialog must run first, because it registers all listeners.
 */
package de.elrovan.datenbank.guis.doublestar;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbank.DatenbankDialog;
import de.elrovan.datenbank.doublestar.queries.CorotBinaryDto;
import de.elrovan.datenbank.doublestar.queries.DoubleStarCatalogService;
import de.elrovan.datenbank.doublestar.queries.DoubleStarDto;
import de.elrovan.datenbank.doublestar.queries.EclipsingBinaryCatalogDto;
import de.elrovan.datenbank.doublestar.queries.GaiaRvDataAnalysisService;
import de.elrovan.datenbank.doublestar.queries.GalahSurveyDto;
import de.elrovan.datenbank.doublestar.queries.KeltFalsePositiveDto;
import de.elrovan.datenbank.doublestar.queries.KeplerEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.ElrovanResponseDto;
import de.elrovan.datenbank.doublestar.queries.ElrovanSearchService;
import de.elrovan.datenbank.doublestar.queries.SesameResponseDto;
import de.elrovan.datenbank.doublestar.queries.SesameService;
import de.elrovan.datenbank.doublestar.queries.SimbadObjectTypTrafficLightService;
import de.elrovan.datenbank.doublestar.queries.SkyImageCutoutService;
import de.elrovan.datenbank.doublestar.queries.SuperWaspFalsePositiveDto;
import de.elrovan.datenbank.doublestar.queries.TessTenThousandService;
import de.elrovan.datenbank.doublestar.queries.VizierCorotBinariesService;
import de.elrovan.datenbank.doublestar.queries.VizierGalahSurveySb2Service;
import de.elrovan.datenbank.doublestar.queries.VizierKeltFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierSuperWaspFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierTessEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.VizierTessOBAtypeEbCatalogService;
import de.elrovan.datenbank.gaia.doublestar.GaiaAstrometricDto;
import de.elrovan.datenbank.gaia.doublestar.GaiaDoubleStarIndicatorService;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.tic.VizierTicCatalogDto;
import de.elrovan.datenbank.tic.VizierTicCatalogQueryService;
import de.elrovan.datenbank.vizier.VizierQueryException;
import de.elrovan.datenbank.vsx.AavsoDatabaseApiClient;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Keeps no result state between scans other than the two coordinate fields; everything else a scan
 * produces lives only in the dialog's labels, which copyDataToClipboard later reads back as text.
 */
public class DoubleStarCheckDialogController {

    /**
     * These are resource keys looked up through dialog.getI18n(). I18N_KEY_YES and I18N_KEY_NO are
     * the keys "true" and "false", so rows show whatever text is stored under those keys, not the
     * literal words.
     */
    private static final String I18N_KEY_NO_DATA = "db_m488";
    private static final String I18N_KEY_NO_ENTRY = "db_m500";
    private static final String I18N_KEY_ERROR = "fehler_titel";
    private static final String I18N_KEY_YES = "true";
    private static final String I18N_KEY_NO = "false";
    private static final String I18N_KEY_DAYS = "db_m105";
    private final ILogging logger = LoggingFactory.getLoggerForClass( getClass());
    private final IObjekttypenRepository objekttypenRepository;
    private final Katalogerkenner katalogerkenner;
    private final IObjektnamenRepository objektnamenRepository;
    private final DatenbankDialog datenbankDialog;
    /**
     * The only dialog this controller drives: every listener, query and clear step targets this
     * instance, and getDialog hands out the same object.
     */
    private final DoubleStarCheckDialog dialog = new DoubleStarCheckDialog();
    private final KonfigurationDTO konfiguration;
    private final SesameService sesameService;
    private final GaiaRvDataAnalysisService gaiaRvDataAnalysisService;
    private final VizierTicCatalogQueryService vizierTicCatalogService;
    /**
     * Not final, so setSkyImageCutoutService can swap it; the three image loaders read the field
     * when they run.
     */
    private SkyImageCutoutService skyImageCutoutService;
    /** Stores the current target coordinates for Aladin Lite links (RA in degrees). */
    private volatile Double currentRaDeg;
    /** Stores the current target coordinates for Aladin Lite links (Dec in degrees). */
    private volatile Double currentDecDeg;

    /**
     * Builds every query service itself, apart from the repositories and catalog recognizer passed
     * in. datenbankverbinder and dao are used only to construct the Gaia RV analysis service,
     * which queryGaia consults for its percentile values.
     */
    public DoubleStarCheckDialogController(IObjekttypenRepository objekttypenRepository,
            Katalogerkenner katalogerkenner, IObjektnamenRepository objektnamenRepository,
            KonfigurationDTO konfiguration, DatenbankDialog datenbankDialog, IDatenbankverbinder datenbankverbinder,
            IIdCacheDAO dao) {
        this.objekttypenRepository = objekttypenRepository;
        this.katalogerkenner = katalogerkenner;
        this.objektnamenRepository = objektnamenRepository;
        this.konfiguration = konfiguration;
        this.datenbankDialog = datenbankDialog;
        this.sesameService = new SesameService();
        this.gaiaRvDataAnalysisService = new GaiaRvDataAnalysisService(datenbankverbinder, dao);
        this.vizierTicCatalogService = new VizierTicCatalogQueryService();
        this.skyImageCutoutService = new SkyImageCutoutService();
    }

    public void showDialog() {
        // Listener registration and showing run together on the event dispatch thread; each call
        // adds another set of listeners to the same dialog.
        EventQueue.invokeLater(() -> {
            addButtonListener();
            addLinkListener();
            dialog.setVisible(true);
        });
    }

    private void addLinkListener() {
        // One listener instance, built from the configuration, serves all nine catalog link
        // labels; the labels hold no anchor until a query method writes one into them.
        final JLabelHtmlLinkListener htmlLinkListener = new JLabelHtmlLinkListener(konfiguration);
        dialog.getLabelSimbadLink().addMouseListener(htmlLinkListener);
        dialog.getLabelTessEbLink().addMouseListener(htmlLinkListener);
        dialog.getLabelKeplerEbLink().addMouseListener(htmlLinkListener);
        dialog.getLabelSuperWaspLink().addMouseListener(htmlLinkListener);
        dialog.getLabelGalahSurveyLink().addMouseListener(htmlLinkListener);
        dialog.getLabelCorotLink().addMouseListener(htmlLinkListener);
        dialog.getLabelKeltLink().addMouseListener(htmlLinkListener);
        dialog.getLabelTessObaLink().addMouseListener(htmlLinkListener);
        dialog.getLabelTessTenThousandLink().addMouseListener(htmlLinkListener);
        // The Elrovan link label gets a separate listener built from the database dialog; the
        // anchor it finds there holds the first Elrovan star name, written by
        // queryElrovanReturnStarNames.
        final JLabelElrovanListener elrovanListener
            = new JLabelElrovanListener(datenbankDialog);
        dialog.getLabelElrovanLink().addMouseListener(elrovanListener);

        // The three image labels are clickable from the start. Each handler passes a survey
        // identifier to openAladinLite, which does nothing while either stored coordinate is null.
        // A failed cutout still opens Aladin Lite once coordinates are known, since the handler
        // does not look at the image.
        dialog.getImageTess().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openAladinLite("CDS/P/TESS/2yr");
            }
        });
        dialog.getImageDss2().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openAladinLite("CDS/P/DSS2/color");
            }
        });
        dialog.getImageTwoMass().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openAladinLite("CDS/P/2MASS/color");
            }
        });
    }

    private void addButtonListener() {
        // Each click runs the scan on a new single-thread executor, off the event dispatch thread,
        // so the dialog stays responsive while remote catalogs are queried. The fields are cleared
        // on the event dispatch thread before validation, so a rejected input never leaves the
        // previous target's results on screen.
        dialog.getButtonCheck().addActionListener((ActionEvent e) -> {
            clearAllOutputFields();
            final String searchValue = dialog.getInputTicId().getText().trim();
            // startScan's boolean result is dropped here; the user sees the outcome only through
            // the message dialogs and fields it updates. A new executor is created for each click
            // and given this one task.
            Executors.newSingleThreadExecutor().submit(() -> startScan(searchValue));
        });
        // Copying runs directly on the event dispatch thread, since it only reads label text and
        // sets the clipboard.
        dialog.getButtonCopy().addActionListener((ActionEvent e) -> copyDataToClipboard());
    }

    /**
     * Builds a plain-text report in a fixed order: a title line, a homepage and version line, a
     * separator, then one line per field, made of the localized label, a space and the field's
     * current text. It reads whatever the dialog shows at that moment, so during a running scan
     * some lines may still be blank or hold placeholders.
     */
    void copyDataToClipboard() {
        final StringBuilder builder = new StringBuilder();
        builder.append(getI18n("db_gui155")).append( "\n");
        builder.append("https://www.").append(konfiguration.getHomepageHostname()).append(", v").append(konfiguration.getVersion()).append( "\n");
        builder.append("---------------------------------------------\n");
        builder.append(getI18n("db_gui149")).append( " ").append(dialog.getInputTicId().getText()).append( "\n");
        builder.append(getI18n("db_gui156")).append( " ").append(dialog.getOutputSimbadOtyp().getText()).append( "\n");
        builder.append(getI18n("db_gui160")).append( " ").append(dialog.getOutputElrovanOtyp().getText()).append( "\n");
        builder.append(getI18n("db_gui158")).append( " ").append(dialog.getOutputDoubleStarCatalog().getText()).append( "\n");
        builder.append(getI18n("db_gui150")).append( " ").append(dialog.getInputGaiaId().getText()).append( "\n");
        builder.append(getI18n("db_gui151")).append( " ").append(dialog.getOutputGaiaNonSingle().getText()).append( "\n");
        builder.append(getI18n("db_gui152")).append( " ").append(dialog.getOutputRuwe().getText()).append( "\n");
        builder.append(getI18n("db_gui153")).append( " ").append(dialog.getOutputAens().getText()).append( "\n");
        builder.append(getI18n("db_gui189")).append( " ").append(dialog.getOutputGaiaRvError().getText()).append( "\n");
        builder.append(getI18n("db_gui157")).append( " ").append(dialog.getOutputTessEb().getText()).append( "\n");
        builder.append(getI18n("db_gui159")).append( " ").append(dialog.getOutputKeplerEb().getText()).append( "\n");
        builder.append(getI18n("db_gui184")).append( " ").append(dialog.getOutputSuperWasp().getText()).append( "\n");
        builder.append(getI18n("db_gui186")).append( " ").append(dialog.getOutputCorot().getText()).append( "\n");
        builder.append(getI18n("db_gui187")).append( " ").append(dialog.getOutputKelt().getText()).append( "\n");
        builder.append(getI18n("db_gui185")).append( " ").append(dialog.getOutputGalahSurvey().getText()).append( "\n");
        builder.append(getI18n("db_gui199")).append( " ").append(dialog.getOutputTessOba().getText()).append( "\n");
        builder.append(getI18n("db_gui206")).append( " ").append(dialog.getOutputTessTenThousand().getText()).append( "\n");
        builder.append(getI18n("db_gui202")).append( " ").append(dialog.getOutputAavso().getText()).append( "\n");

        final StringSelection stringSelection = new StringSelection(builder.toString());
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Passing null as the owner means no callback when another program later replaces the
        // clipboard contents.
        clipboard.setContents(stringSelection, null);
    }

    /**
     * Shortcut for resource lookups through the dialog's localisation object; used by
     * copyDataToClipboard and by the network-error message in startScan.
     */
    private String getI18n(final String key) {
        return dialog.getI18n().getString(key);
    }

    public void disposeDialog() {
        dialog.dispose();
    }

    public DoubleStarCheckDialog getDialog() {
        return dialog;
    }

    /**
     * Starts the scan of various data bases.
     *
     * @param ticIdText the TIC ID as String. Will be validated to be a positive number.
     * @return true if successful, otherwise false.
     */
    boolean startScan(String ticIdText) {
        // Validation runs on the worker thread, so every message dialog is queued to the event
        // dispatch thread. Rejections return before the check button is disabled, so there is
        // nothing to re-enable. Empty input gets an information message; a bad number gets a
        // warning.
        if (Check.isEmpty(ticIdText)) {
            final String message = dialog.getI18n().getString("db_m485");
            final String title = dialog.getI18n().getString("db_m486");
            EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.INFORMATION_MESSAGE));
            return false;
        }

        long ticId;
        try {
            // parseLong accepts an optional sign followed by digits only. "-5" and "0" parse but
            // fail the check below, while "12a" or a value above Long.MAX_VALUE, such as
            // 99999999999999999999, throws NumberFormatException. Both paths show the same
            // warning.
            ticId = Long.parseLong(ticIdText);
            if (ticId < 1) {
                final String message = dialog.getI18n().getString("db_f121");
                final String title = dialog.getI18n().getString("db_f121_titel");
                EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.WARNING_MESSAGE));
                return false;
            }
        } catch (NumberFormatException e) {
            final String message = dialog.getI18n().getString("db_f121");
            final String title = dialog.getI18n().getString("db_f121_titel");
            EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.WARNING_MESSAGE));
            return false;
        }

        // The button is disabled and the wait cursor set only after validation. From here every
        // exit path queues the matching reset of cursor and button: the TIC miss, the normal end
        // and both catch blocks.
        EventQueue.invokeLater(() -> {
            dialog.getInputTicId().setText(ticIdText);
            dialog.getButtonCheck().setEnabled(false);
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        });

        try {
            // The TIC catalog lookup gates the whole scan: with no entry nothing else is queried,
            // and the user sees the same warning as for an unparsable number.
            final Optional<VizierTicCatalogDto> ticCatalogEntry = vizierTicCatalogService.findByTicId(ticId);
            if (ticCatalogEntry.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonCheck().setEnabled(true);
                    final String message = dialog.getI18n().getString("db_f121");
                    final String title = dialog.getI18n().getString("db_f121_titel");
                    JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.WARNING_MESSAGE);
                });
                return false;
            }

            // Set names, if metadata from VizieR are available.
            String gaiaName = null;
            // A Gaia DR2 id from the TIC entry wins; Sesame's Gaia name is used only when this
            // stays null.
            if (ticCatalogEntry.get().getGaiaDr2Id() != null) {
                // For example, the DR2 id 12345 gives the name "Gaia DR2 12345".
                gaiaName = "Gaia DR2 " + ticCatalogEntry.get().getGaiaDr2Id();
            }

            // Query Sesame astronomical name translation server - also gaia name.
            final Optional<SesameResponseDto> sesameResult = sesameService.querySesame(ticId);

            // Show SIMBAD object type, or delete entries, if empty
            final String sesameGaiaName = processSesameResultAndReturnGaiaName(sesameResult);

            // Extract Gaia DR3 source_id from Sesame names for AAVSO VSX query
            final long gaiaDr3Id = extractGaiaDr3IdFromSesame(sesameResult);

            // Use either VizierTicCataloge name entry or Sesame (with possible empty name, too)
            if (gaiaName == null) {
                // Sesame's name may itself be null or empty; queryGaia and queryGalahSurveyCatalog
                // then show their no-data text instead of querying.
                gaiaName = sesameGaiaName;
            }

            // Query Elrovan and subsequently check all known star names against the double star catalogs.
            final Set<String> starNames = queryElrovanReturnStarNames(ticIdText, sesameResult);
            // Needs the Elrovan names returned just above as a fallback when the Sesame
            // names give no match.
            showDoubleStarCatalogEntry(sesameResult, starNames);

            // Query other archives online and get the information
            final ExecutorService executor = Executors.newWorkStealingPool();
            // Sesame, Elrovan and the double-star catalog run one after another above,
            // because their results feed the tasks below. The tasks use the Sesame names, the TIC
            // entry and the chosen Gaia name, and are independent of each other, so they run in
            // parallel.
            final Collection<Callable<Void>> tasks = new ArrayList<>();

            // Load sky image cutouts if coordinates are available
            if (ticCatalogEntry.get().getRaJ2000() != null && ticCatalogEntry.get().getDeclJ2000() != null) {
                // VizierTicCatalogDto gives RA in hours (J2000), convert to degrees
                final double raDeg = ticCatalogEntry.get().getRaJ2000() * 360.0 / 24.0;
                // Declination is already in degrees and is used unchanged. With the conversion
                // above, an RA of 6.5 h becomes 6.5 × 360 / 24 = 97.5 degrees.
                final double decDeg = ticCatalogEntry.get().getDeclJ2000();
                // Store coordinates for Aladin Lite links
                this.currentRaDeg = raDeg;
                // The coordinates are stored only when both are present; otherwise they keep the
                // null set by clearAllOutputFields, and the image click handlers stay inert for
                // this target. Volatile makes values written here on the worker thread visible to
                // the click handlers on the event dispatch thread.
                this.currentDecDeg = decDeg;
                // Show loading placeholder
                EventQueue.invokeLater(() -> {
                    // Each load method later replaces the "..." placeholder with either the image
                    // or "-".
                    dialog.getImageTess().setText("...");
                    dialog.getImageDss2().setText("...");
                    dialog.getImageTwoMass().setText("...");
                });
                // The three image tasks exist only for targets with coordinates; without them the
                // image labels stay empty after clearing.
                tasks.add(() -> {
                    loadTessImage(raDeg, decDeg);
                    return null;
                });
                tasks.add(() -> {
                    loadDss2Image(raDeg, decDeg);
                    return null;
                });
                tasks.add(() -> {
                    loadTwoMassImage(raDeg, decDeg);
                    return null;
                });
            }

            // Lambdas need effectively final copies; the same Gaia name feeds both the Gaia query
            // and the GALAH survey query.
            final String finalGaiaName = gaiaName;
            tasks.add(() -> {
                queryGaia(finalGaiaName);
                return null;
            });
            tasks.add(() -> {
                queryTessEbCatalog(ticIdText);
                return null;
            });
            tasks.add(() -> {
                queryKeplerEbCatalog(sesameResult, ticCatalogEntry);
                return null;
            });
            tasks.add(() -> {
                querySuperWaspCatalog(ticId);
                return null;
            });
            tasks.add(() -> {
                queryCorotCatalog(sesameResult);
                return null;
            });
            tasks.add(() -> {
                queryKeltCatalog(ticIdText);
                return null;
            });
            tasks.add(() -> {
                queryGalahSurveyCatalog(finalGaiaName);
                return null;
            });
            tasks.add(() -> {
                queryTessObaEbCatalog(ticIdText);
                return null;
            });
            tasks.add(() -> {
                queryTessTenThousandCatalog(ticIdText);
                return null;
            });
            // Zero means no Gaia DR3 id was found in Sesame's names, and it is passed on unchanged
            // to the AAVSO client.
            final long finalGaiaDr3Id = gaiaDr3Id;
            tasks.add(() -> {
                queryAavsoVsxCatalog(ticCatalogEntry, finalGaiaDr3Id);
                return null;
            });

            // invokeAll blocks until every task has finished or failed. An exception inside a task
            // stays in its Future, which is discarded here, so it neither reaches the catch blocks
            // below nor stops the other tasks; that task's fields keep whatever they last showed.
            // invokeLater runs runnables in submission order, so the reset queued next runs after
            // every field update the tasks queued.
            executor.invokeAll(tasks);
            EventQueue.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonCheck().setEnabled(true);
            });
            // True means the scan reached its end, even if single tasks failed or found nothing.
            return true;
        } catch (final UnknownHostException e) {
            // invokeAll never rethrows a task's exception, so an UnknownHostException can come
            // only from the sequential lookups above. It gets a warning dialog after the reset.
            EventQueue.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonCheck().setEnabled(true);
                JOptionPane.showMessageDialog(getDialog(), getI18n("db_m450"), getI18n("db_m144"),
                    JOptionPane.WARNING_MESSAGE);
            });
            return false;
        } catch (final RuntimeException | InterruptedException e) {
            // Catches an InterruptedException from invokeAll and any unchecked failure of the
            // sequential steps, such as a NumberFormatException from extractGaiaDr3IdFromSesame.
            // It is logged with the TIC id, and only the cursor and button are reset; fields
            // already filled stay as they are.
            logger.error( "TIC id=" + ticIdText, e);
            EventQueue.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonCheck().setEnabled(true);
            });
            return false;
        }
    }

    /**
     * Writes the no-data text into the SIMBAD row and removes its icon and link; the writes are
     * queued because callers run on the scan thread.
     */
    private void showSimbadNoData() {
        EventQueue.invokeLater(() -> {
            dialog.getOutputSimbadOtyp().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
            dialog.getOutputSimbadOtypStatus().setIcon(null);
            dialog.getLabelSimbadLink().setText("");
        });
    }

    /**
     * Shows the SIMBAD object type with a status icon and link when Sesame answered with a
     * non-empty type; otherwise the SIMBAD row shows no data. Either way the Gaia name from the
     * Sesame response is returned, so null comes back for certain only when there was no response
     * at all.
     */
    private String processSesameResultAndReturnGaiaName(final Optional<SesameResponseDto> sesameResult) {
        // show SIMBAD object type
        if (sesameResult.isPresent() && Check.isFilled(sesameResult.get().getSimbadObjectType() )) {
            final SesameResponseDto sesameData = sesameResult.get();
            EventQueue.invokeLater(() -> dialog.getOutputSimbadOtyp().setText(sesameData.getSimbadObjectType()));
            // The icon is chosen from the short object type, while the row shows the full type.
            // Choosing and scaling the icon happen on the worker thread; only the assignment is
            // queued.
            final IconPoolCustom entryStatus = new SimbadObjectTypTrafficLightService()
                .getTrafficLightForDoubleStar(sesameData.getSimbadObjectTypeShort());
            final ImageIcon trafficLightIcon = getScaledTrafficLightIcon(entryStatus);
            trafficLightIcon.setDescription(entryStatus.name());
            EventQueue.invokeLater(() -> dialog.getOutputSimbadOtypStatus().setIcon(trafficLightIcon));
            // Link labels hold a small HTML anchor whose href is the address and whose visible
            // text is "link"; the listener registered in addLinkListener receives clicks on it.
            final String linkHtml = "<html><a href=\"" + sesameData.getSimbadLink() + "\">link</a></html>";
            EventQueue.invokeLater(() -> dialog.getLabelSimbadLink().setText(linkHtml));
            return sesameData.getGaiaName();
        }

        // show no data
        showSimbadNoData();

        // Gaia ID to return, if available
        if (sesameResult.isPresent()) {
            return sesameResult.get().getGaiaName();
        }
        return null;
    }

    /**
     * Three outcomes for the TESS EB catalog. No entry gives the I18N_KEY_NO_ENTRY text without an
     * icon. A hit gives the entry's status icon, a link and the yes text. A VizierQueryException
     * gives the error text. Any other exception ends up in the task's Future.
     */
    private void queryTessEbCatalog(final String ticId) {
        final VizierTessEbCatalogService vizierService = new VizierTessEbCatalogService();
        try {
            final Optional<EclipsingBinaryCatalogDto> tessEbStatus = vizierService.query(ticId);
            if (tessEbStatus.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputTessEb().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputTessEbStatus().setIcon(null);
                });
                return;
            }
            final EclipsingBinaryCatalogDto dto = tessEbStatus.get();
            final IconPoolCustom entryStatus = dto.getEntryStatus();

            EventQueue.invokeLater(() -> {
                dialog.getOutputTessEbStatus().setIcon(getScaledTrafficLightIcon(entryStatus));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelTessEbLink().setText(linkHtml);
                dialog.getOutputTessEb().setText(dialog.getI18n().getString(I18N_KEY_YES));
                // The period is appended by reading back the text just set, which works because
                // both writes run in the same runnable. A period of 2.5 gives "<yes text> (2.5
                // <days text>)".
                if (dto.getPeriodInDays() != null) {
                    dialog.getOutputTessEb().setText(
                        dialog.getOutputTessEb().getText() + " (" + dto.getPeriodInDays().toString() + " " + dialog.getI18n().getString(I18N_KEY_DAYS) + ")");
                }
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputTessEb().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputTessEbStatus().setIcon(null);
            });
        }
    }

    /**
     * Finds a Kepler name: the first Sesame name starting with "KIC ", or else "KIC " plus the KIC
     * id from the TIC entry. The Kepler EB catalog is consulted only when a name is found; without
     * one the row shows I18N_KEY_NO_DATA rather than the no-entry text.
     */
    private void queryKeplerEbCatalog(Optional<SesameResponseDto> sesameResult, final Optional<VizierTicCatalogDto> ticCatalogEntry) {
        // -------- Kepler --------
        String keplerName = null;
        if (sesameResult.isPresent()) {
            for (final String name : sesameResult.get().getNames()) {
                // The prefix match is case-sensitive and includes the space, so "KIC 1234" matches
                // but "kic 1234" does not.
                if (name.startsWith("KIC ")) {
                    keplerName = name;
                    break;
                }
            }
        }
        if (keplerName == null && ticCatalogEntry.isPresent() && ticCatalogEntry.get().getKicId() != null) {
            keplerName = "KIC " + ticCatalogEntry.get().getKicId();
        }

        if (keplerName != null) {
            // This service gets no VizierQueryException handling; the returned entry's status
            // alone decides what the row shows, and anything thrown ends up in the task's Future.
            final EclipsingBinaryCatalogDto keplerEbEntry = new KeplerEbCatalogService().findEntry(keplerName);

            final IconPoolCustom entryStatus = keplerEbEntry.getEntryStatus();

            EventQueue.invokeLater(() -> {
                final String linkHtml = "<html><a href=\"" + keplerEbEntry.getLink() + "\">link</a></html>";
                dialog.getLabelKeplerEbLink().setText(linkHtml);
                // AMPEL_GRUEN shows the yes text with its icon, AMPEL_ROT the no text with its
                // icon, AMPEL_GELB the error text without an icon, and any other status the
                // no-entry text without an icon. The link is written in every case.
                switch (entryStatus) {
                    case AMPEL_GRUEN:
                        dialog.getOutputKeplerEbStatus().setIcon(getScaledTrafficLightIcon(entryStatus));
                        dialog.getOutputKeplerEb().setText(dialog.getI18n().getString(I18N_KEY_YES));
                        break;
                    case AMPEL_ROT:
                        dialog.getOutputKeplerEbStatus().setIcon(getScaledTrafficLightIcon(entryStatus));
                        dialog.getOutputKeplerEb().setText(dialog.getI18n().getString(I18N_KEY_NO));
                        break;
                    case AMPEL_GELB:
                        dialog.getOutputKeplerEbStatus().setIcon(null);
                        dialog.getOutputKeplerEb().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                        break;
                    default:
                        dialog.getOutputKeplerEbStatus().setIcon(null);
                        dialog.getOutputKeplerEb().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                        break;
                }
            });
        } else {
            EventQueue.invokeLater(() -> {
                dialog.getOutputKeplerEb().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
                dialog.getOutputKeplerEbStatus().setIcon(null);
            });
        }
    }

    /**
     * Package-private; fills the Gaia id field and the non-single, RUWE, A_eNS and RV-error rows.
     * With no Gaia name, the id field gets the db_m487 text and all four rows show no data; with a
     * name whose query returns nothing, only the four rows show no data.
     */
    void queryGaia(final String gaiaId) {
        if (Check.isEmpty(gaiaId)) {
            // Reads the TIC input from this worker thread, for the log message only.
            logger.info( "found no Gaia name for TIC " + getDialog().getInputTicId().getText());
            EventQueue.invokeLater(() -> dialog.getInputGaiaId().setText(dialog.getI18n().getString("db_m487")));
            showGaiaNoData();
            return;
        }
        // The id field shows the name before the query runs, so it stays visible even when the
        // query returns nothing.
        EventQueue.invokeLater(() -> dialog.getInputGaiaId().setText(gaiaId));
        final Optional<GaiaAstrometricDto> gaiaData = new GaiaDoubleStarIndicatorService().queryGaia(gaiaId);
        if (gaiaData.isEmpty()) {
            showGaiaNoData();
            return;
        }

        final GaiaAstrometricDto dto = gaiaData.get();
        EventQueue.invokeLater(() -> {
            // ------ Gaia non-single: -------
            if (dto.getIsSingleStar() != null) {
                // The row answers whether the star is non-single: a single star shows the no text,
                // and a non-single one shows the yes text plus its readable type. A null flag
                // shows no data and leaves the icon empty.
                if (dto.getIsSingleStar()) {
                    dialog.getOutputGaiaNonSingle().setText(dialog.getI18n().getString(I18N_KEY_NO));
                    dialog.getOutputGaiaNonSingleStatus().setIcon(getScaledTrafficLightIcon(dto.getNonSingleStarStatus()));
                } else {
                    // non-single; print type
                    dialog.getOutputGaiaNonSingle().setText(dialog.getI18n().getString(I18N_KEY_YES) + " ("
                                                                    + dto.getNonSingleStarType().toReadableString() + ")");
                    dialog.getOutputGaiaNonSingleStatus().setIcon(getScaledTrafficLightIcon(dto.getNonSingleStarStatus()));
                }
            } else {
                dialog.getOutputGaiaNonSingle().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
            }
            // -------- Gaia RUWE -------
            if (dto.getRuwe() != null) {
                // RUWE and A_eNS follow the same rule: a value gives formatted text plus its own
                // status icon, and a null gives the no-data text with no icon.
                dialog.getOutputRuwe().setText(dialog.getI18n().toLocalisedDouble(dto.getRuwe() ));
                dialog.getOutputRuweStatus().setIcon(getScaledTrafficLightIcon(dto.getRuweStatus()));
            } else {
                dialog.getOutputRuwe().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
            }
            // -------- Gaia A_eNS -------
            if (dto.getAstrometricExcessNoiseSignificance() != null) {
                dialog.getOutputAens().setText(dialog.getI18n().toLocalisedDouble(dto.getAstrometricExcessNoiseSignificance() ));
                dialog.getOutputAensStatus().setIcon(getScaledTrafficLightIcon(dto.getAstrometricStatus()));
            } else {
                dialog.getOutputAens().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
            }
        });
        // -------- Gaia RV error -------
        if (dto.getRvErrorInMeterPerSeconds() != null) {
            // The DTO holds RV values in metres per second; dividing by 1000.0 converts them to
            // km/s, so an error of 2500 gives 2.5. The RV itself is converted the same way, and
            // the percentile lookups below also take the km/s value.
            final String rvError = dialog.getI18n().toLocalisedDouble(dto.getRvErrorInMeterPerSeconds() / 1000.0 );
            final String rv = dialog.getI18n().toLocalisedDouble(dto.getRvInMeterPerSeconds() / 1000.0 );
            // The percentile lookups and tooltip strings are computed on the worker thread; only
            // the label writes are queued.
            final int percentOfEbsWithHigherRvError = gaiaRvDataAnalysisService.getPercentOfEbsWithHigherRvError( dto.getRvErrorInMeterPerSeconds() / 1000.0);
            // The tooltip joins two resource templates, each filled with one of the two
            // percentages.
            final String ebsTooltip = dialog.getI18n().getString("db_gui200", percentOfEbsWithHigherRvError);
            final int percentOfStarsWithExoplanetsWithHigherRvError
                = gaiaRvDataAnalysisService.getPercentOfStarsWithExoplanetsWithHigherRvError( dto.getRvErrorInMeterPerSeconds() / 1000.0);
            final String toolTipText = ebsTooltip + " " + dialog.getI18n().getString("db_gui201",
                percentOfStarsWithExoplanetsWithHigherRvError);
            EventQueue.invokeLater(() -> {
                // The text reads RV, "+-", error, "km/s", then the two percentages in brackets.
                // For example, 12.3, 0.8, 40 and 15 give "12.3 +- 0.8 km/s [EBs >40%; Exoplanets
                // >15%]", with the numbers as toLocalisedDouble renders them.
                dialog.getOutputGaiaRvError().setText(rv + " +- " + rvError + " km/s ["
                                                          + "EBs >" + percentOfEbsWithHigherRvError + "%; "
                                                          + "Exoplanets >" + percentOfStarsWithExoplanetsWithHigherRvError + "%" + "]");
                dialog.getOutputGaiaRvError().setToolTipText(toolTipText);
                dialog.getOutputGaiaRvErrorStatus().setIcon(getScaledTrafficLightIcon(dto.getRvErrorStatus()));
            });
        } else {
            // Without an RV error only the text changes; the status icon keeps the null set by
            // clearAllOutputFields.
            EventQueue.invokeLater(() -> dialog.getOutputGaiaRvError().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA)));
        }
    }

    /**
     * Resolves the no-data text once, then writes it into all four Gaia result rows. Status icons
     * are left alone, so they keep the state clearAllOutputFields gave them.
     */
    private void showGaiaNoData() {
        final String gaiaNoData = dialog.getI18n().getString(I18N_KEY_NO_DATA);
        EventQueue.invokeLater(() -> {
            dialog.getOutputGaiaNonSingle().setText(gaiaNoData);
            dialog.getOutputRuwe().setText(gaiaNoData);
            dialog.getOutputAens().setText(gaiaNoData);
            dialog.getOutputGaiaRvError().setText(gaiaNoData);
        });
    }

    /**
     * Searches Elrovan for "TIC <id>" together with the Sesame result. An empty result shows
     * no data and returns an empty set, which lets showDoubleStarCatalogEntry skip its fallback.
     */
    private Set<String> queryElrovanReturnStarNames(final String ticIdText, final Optional<SesameResponseDto> sesameResult) {
        final ElrovanSearchService elrovanService
            = new ElrovanSearchService(objekttypenRepository, objektnamenRepository);

        // The search key is "TIC " plus the validated text, for example "TIC 12345"; the Sesame
        // result is handed to the service as well.
        final Optional<ElrovanResponseDto> elrovanData
            = elrovanService.queryElrovan("TIC " + ticIdText, sesameResult);

        if (elrovanData.isEmpty()) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputElrovanOtyp().setText(dialog.getI18n().getString("db_m488"));
                dialog.getOutputElrovanOtypStatus().setIcon(null);
                dialog.getLabelElrovanLink().setText("");
            });
            return Set.of();
        }

        final ElrovanResponseDto dto = elrovanData.get();
        // The stored object type is translated for the current language before display, and
        // getIsDoubleStar supplies the status icon.
        EventQueue.invokeLater(() -> dialog.getOutputElrovanOtyp().setText(dialog.getI18n().getUebersetzungFuerAktuelleSprache(dto.getObjectType())));
        EventQueue.invokeLater(() -> dialog.getOutputElrovanOtypStatus().setIcon(getScaledTrafficLightIcon(dto.getIsDoubleStar())));
        // The href is the first name the set's iterator yields, so which name is used depends on
        // that set's order.
        final String linkHtml = "<html><a href=\"" + dto.getElrovanStarNames().iterator().next() + "\">link</a></html>";
        EventQueue.invokeLater(() -> dialog.getLabelElrovanLink().setText(linkHtml));
        // The whole name set is returned, for the double-star catalog fallback.
        return dto.getElrovanStarNames();
    }

    /**
     * Sesame names are checked first, and Elrovan names only when Sesame found no catalog
     * name. A result with an empty star name shows "no", but its status icon is still set.
     */
    private void showDoubleStarCatalogEntry(final Optional<SesameResponseDto> sesameResult, final Set<String> starNames) {
        // There is nothing to look up when Sesame gave no response and Elrovan gave no names.
        if (sesameResult.isEmpty() && Check.isEmpty(starNames)) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputDoubleStarCatalog().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
                dialog.getOutputDoubleStarCatalogStatus().setIcon(null);
            });
            return;
        }

        final DoubleStarCatalogService catalogService = new DoubleStarCatalogService(katalogerkenner);
        DoubleStarDto doubleStarDto = null;
        if (sesameResult.isPresent()) {
            doubleStarDto = catalogService.getDoubleStarCatalog(sesameResult.get().getNames());
        }

        // if no entry found, take Elrovan names
        if (Check.isFilled(starNames) && (doubleStarDto == null || Check.isEmpty(doubleStarDto.getStarName()))) {
            // For example, if Sesame answered but its names gave an empty star name while Elrovan
            // names exist, the second lookup's result replaces the first.
            doubleStarDto = catalogService.getDoubleStarCatalog(starNames);
        }

        // When neither lookup produced a DTO, nothing is written and the row stays as
        // clearAllOutputFields left it.
        if (doubleStarDto != null) {
            final DoubleStarDto dto = doubleStarDto;
            EventQueue.invokeLater(() -> {
                if (Check.isEmpty(dto.getStarName())) {
                    dialog.getOutputDoubleStarCatalog().setText(dialog.getI18n().getString(I18N_KEY_NO));
                } else {
                    dialog.getOutputDoubleStarCatalog().setText(dto.getStarName());
                }
                dialog.getOutputDoubleStarCatalogStatus().setIcon(getScaledTrafficLightIcon(dto.getDoubleStarStatus()));
            });
        }
    }

    /**
     * Scales to 12 x 24 (W x H).
     * @param iconPool icon enum value.
     * @return scaled image icon.
     */
    private ImageIcon getScaledTrafficLightIcon(final IconPoolCustom iconPool) {
        // Every status icon in the dialog passes through here, so all share one size. SCALE_SMOOTH
        // favours image quality over speed, and each call builds a new scaled image.
        final Image image
            = iconPool.getImageIcon().getImage().getScaledInstance(12, 24, Image.SCALE_SMOOTH);

        return new ImageIcon(image);
    }

    /**
     * Called directly from the check button's listener, so it runs on the event dispatch thread
     * without invokeLater. It resets every result text, status icon, image label and link label,
     * but not the TIC input, so the value being checked stays visible.
     */
    private void clearAllOutputFields() {
        dialog.getInputGaiaId().setText("");

        dialog.getOutputAens().setText("");
        dialog.getOutputAensStatus().setIcon(null);
        dialog.getOutputGaiaNonSingle().setText("");
        dialog.getOutputGaiaNonSingleStatus().setIcon(null);
        dialog.getOutputRuwe().setText("");
        dialog.getOutputRuweStatus().setIcon(null);
        dialog.getOutputGaiaRvError().setText("");
        dialog.getOutputGaiaRvErrorStatus().setIcon(null);

        dialog.getOutputSimbadOtyp().setText("");
        dialog.getOutputSimbadOtypStatus().setIcon(null);
        dialog.getOutputTessEb().setText("");
        dialog.getOutputTessEbStatus().setIcon(null);
        dialog.getOutputKeplerEb().setText("");
        dialog.getOutputKeplerEbStatus().setIcon(null);

        dialog.getOutputElrovanOtyp().setText("");
        dialog.getOutputElrovanOtypStatus().setIcon(null);

        dialog.getOutputDoubleStarCatalog().setText("");
        dialog.getOutputDoubleStarCatalogStatus().setIcon(null);

        dialog.getOutputSuperWasp().setText("");
        dialog.getOutputSuperWaspStatus().setIcon(null);
        dialog.getOutputGalahSurvey().setText("");
        dialog.getOutputGalahSurveyStatus().setIcon(null);
        dialog.getOutputCorot().setText("");
        dialog.getOutputCorotStatus().setIcon(null);
        dialog.getOutputKelt().setText("");
        dialog.getOutputKeltStatus().setIcon(null);
        dialog.getOutputTessOba().setText("");
        dialog.getOutputTessObaStatus().setIcon(null);
        dialog.getOutputTessTenThousand().setText("");
        dialog.getOutputTessTenThousandStatus().setIcon(null);
        dialog.getOutputAavso().setText("");
        dialog.getOutputAavsoStatus().setIcon(null);

        // Clear sky image cutouts
        currentRaDeg = null;
        // With the coordinates nulled, the image click handlers stay inert until a scan with
        // coordinates stores new ones.
        currentDecDeg = null;
        // Each image label loses its icon, text, tooltip and hand cursor, so a target without
        // coordinates shows empty images.
        dialog.getImageTess().setIcon(null);
        dialog.getImageTess().setText("");
        dialog.getImageTess().setToolTipText(null);
        dialog.getImageTess().setCursor(Cursor.getDefaultCursor());
        dialog.getImageDss2().setIcon(null);
        dialog.getImageDss2().setText("");
        dialog.getImageDss2().setToolTipText(null);
        dialog.getImageDss2().setCursor(Cursor.getDefaultCursor());
        dialog.getImageTwoMass().setIcon(null);
        dialog.getImageTwoMass().setText("");
        dialog.getImageTwoMass().setToolTipText(null);
        dialog.getImageTwoMass().setCursor(Cursor.getDefaultCursor());

        // clear links
        dialog.getLabelSimbadLink().setText("");
        dialog.getLabelElrovanLink().setText("");
        dialog.getLabelTessEbLink().setText("");
        dialog.getLabelKeplerEbLink().setText("");
        dialog.getLabelSuperWaspLink().setText("");
        dialog.getLabelGalahSurveyLink().setText("");
        dialog.getLabelCorotLink().setText("");
        dialog.getLabelKeltLink().setText("");
        dialog.getLabelTessObaLink().setText("");
        dialog.getLabelTessTenThousandLink().setText("");
    }

    /**
     * Looks up the SuperWASP catalog by the numeric TIC id, not by the text form that the other
     * TIC-based queries pass.
     */
    private void querySuperWaspCatalog(final long ticId) {

        final VizierSuperWaspFalsePositiveService vizierService = new VizierSuperWaspFalsePositiveService();
        try {
            final Optional<SuperWaspFalsePositiveDto> result = vizierService.querySuperWasp(ticId);
            if (result.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputSuperWasp().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputSuperWaspStatus().setIcon(null);
                });
                return;
            }
            final SuperWaspFalsePositiveDto dto = result.get();
            EventQueue.invokeLater(() -> {
                // The row text is the flag, followed by the follow-up flag in parentheses when
                // that is filled; flag "A" and follow-up "B" give "A (B)". The icon comes from the
                // flag status.
                String result_text = dto.getFlag();
                if (Check.isFilled(dto.getFollowupFlag())) {
                    result_text += " (" + dto.getFollowupFlag() + ")";
                }
                dialog.getOutputSuperWasp().setText(result_text);
                dialog.getOutputSuperWaspStatus().setIcon(getScaledTrafficLightIcon(dto.getFlagStatus()));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelSuperWaspLink().setText(linkHtml);
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputSuperWasp().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputSuperWaspStatus().setIcon(null);
            });
        }
    }

    /**
     * Uses the Gaia name chosen in startScan; with none, the row shows no data and no query is
     * made. A hit shows the yes text, the entry's status icon and a link.
     */
    private void queryGalahSurveyCatalog(final String gaiaId) {
        if (Check.isEmpty(gaiaId)) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputGalahSurvey().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
                dialog.getOutputGalahSurveyStatus().setIcon(null);
            });
            return;
        }

        final VizierGalahSurveySb2Service vizierService = new VizierGalahSurveySb2Service();
        try {
            final Optional<GalahSurveyDto> result = vizierService.query(gaiaId);
            if (result.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputGalahSurvey().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputGalahSurveyStatus().setIcon(null);
                });
                return;
            }
            final GalahSurveyDto dto = result.get();

            EventQueue.invokeLater(() -> {
                dialog.getOutputGalahSurvey().setText(dialog.getI18n().getString(I18N_KEY_YES));
                dialog.getOutputGalahSurveyStatus().setIcon(getScaledTrafficLightIcon(dto.getStatus()));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelGalahSurveyLink().setText(linkHtml);
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputGalahSurvey().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputGalahSurveyStatus().setIcon(null);
            });
        }
    }

    /**
     * Needs a CoRoT id from Sesame's names; with no Sesame response or no such name, the row shows
     * no data. The catalog query then follows the same no-entry, hit and error pattern as the
     * other catalog rows.
     */
    private void queryCorotCatalog(final Optional<SesameResponseDto> sesameResult) {
        if (sesameResult.isEmpty()) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputCorot().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
                dialog.getOutputCorotStatus().setIcon(null);
            });
            return;
        }

        // find the name starting with "corot " and take the part after the space
        String corotId = null;
        for (final String name : sesameResult.get().getNames()) {
            // The prefix is compared in lower case, but the id is split from the original name, so
            // "CoRoT 102" matches and gives "102". Only the second space-separated token is kept.
            if (name.toLowerCase().startsWith("corot ")) {
                corotId = name.split(" ")[1];
                break;
            }
        }
        if (corotId == null) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputCorot().setText(dialog.getI18n().getString(I18N_KEY_NO_DATA));
                dialog.getOutputCorotStatus().setIcon(null);
            });
            return;
        }

        final VizierCorotBinariesService vizierService = new VizierCorotBinariesService();
        try {
            final Optional<CorotBinaryDto> result = vizierService.query(corotId);
            // Here the present-or-empty decision is made inside the queued runnable instead of
            // before it; the rows end up as in the other catalog methods.
            EventQueue.invokeLater(() -> {
                if (result.isPresent()) {
                    final CorotBinaryDto dto = result.get();
                    dialog.getOutputCorot().setText(dialog.getI18n().getString(I18N_KEY_YES));
                    if (dto.getPeriodInDays() != null) {
                        dialog.getOutputCorot().setText(dialog.getOutputCorot().getText()
                                                            + " (" + dto.getPeriodInDays().toString() + " " + dialog.getI18n().getString(I18N_KEY_DAYS) + ")");
                    }
                    dialog.getOutputCorotStatus().setIcon(getScaledTrafficLightIcon(dto.getStatus()));
                    final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                    dialog.getLabelCorotLink().setText(linkHtml);
                } else {
                    dialog.getOutputCorot().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputCorotStatus().setIcon(null);
                }
            });

        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputCorot().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputCorotStatus().setIcon(null);
            });
        }
    }

    /**
     * The row text is the entry's type, with "; <period> <days text>" appended when a period
     * exists; type X and period 3.1 give "X; 3.1 <days text>".
     */
    private void queryKeltCatalog(final String ticId) {
        final VizierKeltFalsePositiveService vizierService = new VizierKeltFalsePositiveService();
        try {
            final Optional<KeltFalsePositiveDto> result = vizierService.query(ticId);
            if (result.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputKelt().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputKeltStatus().setIcon(null);
                });
                return;
            }
            final KeltFalsePositiveDto dto = result.get();

            EventQueue.invokeLater(() -> {
                dialog.getOutputKelt().setText(dto.getType());
                if (dto.getPeriodInDays() != null) {
                    dialog.getOutputKelt().setText(dialog.getOutputKelt().getText()
                                                       + "; " + dto.getPeriodInDays().toString() + " " + dialog.getI18n().getString(I18N_KEY_DAYS));
                }
                dialog.getOutputKeltStatus().setIcon(getScaledTrafficLightIcon(dto.getStatus()));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelKeltLink().setText(linkHtml);
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputKelt().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputKeltStatus().setIcon(null);
            });
        }
    }

    /**
     * Same pattern as queryTessEbCatalog, applied to the TESS OBA catalog and its own row, icon
     * and link.
     */
    private void queryTessObaEbCatalog(final String ticId) {
        final VizierTessOBAtypeEbCatalogService vizierService = new VizierTessOBAtypeEbCatalogService();
        try {
            final Optional<EclipsingBinaryCatalogDto> tessObaEbCatalogEntry = vizierService.query(ticId);
            if (tessObaEbCatalogEntry.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputTessOba().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputTessObaStatus().setIcon(null);
                });
                return;
            }
            final EclipsingBinaryCatalogDto dto = tessObaEbCatalogEntry.get();
            final IconPoolCustom entryStatus = dto.getEntryStatus();

            EventQueue.invokeLater(() -> {
                dialog.getOutputTessObaStatus().setIcon(getScaledTrafficLightIcon(entryStatus));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelTessObaLink().setText(linkHtml);
                dialog.getOutputTessOba().setText(dialog.getI18n().getString(I18N_KEY_YES));
                if (dto.getPeriodInDays() != null) {
                    dialog.getOutputTessOba().setText(
                        dialog.getOutputTessOba().getText() +
                            " (" + dto.getPeriodInDays().toString() + " " + dialog.getI18n().getString(I18N_KEY_DAYS) + ")");
                }
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputTessOba().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputTessObaStatus().setIcon(null);
            });
        }
    }

    /**
     * Same pattern again, through TessTenThousandService, which also reports failures as
     * VizierQueryException.
     */
    private void queryTessTenThousandCatalog(final String ticId) {
        final TessTenThousandService catalogService = new TessTenThousandService();
        try {
            final Optional<EclipsingBinaryCatalogDto> tessTenThousandCatalogEntry = catalogService.query(ticId);
            if (tessTenThousandCatalogEntry.isEmpty()) {
                EventQueue.invokeLater(() -> {
                    dialog.getOutputTessTenThousand().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                    dialog.getOutputTessTenThousandStatus().setIcon(null);
                });
                return;
            }
            final EclipsingBinaryCatalogDto dto = tessTenThousandCatalogEntry.get();
            final IconPoolCustom entryStatus = dto.getEntryStatus();

            EventQueue.invokeLater(() -> {
                dialog.getOutputTessTenThousandStatus().setIcon(getScaledTrafficLightIcon(entryStatus));
                final String linkHtml = "<html><a href=\"" + dto.getLink() + "\">link</a></html>";
                dialog.getLabelTessTenThousandLink().setText(linkHtml);
                dialog.getOutputTessTenThousand().setText(dialog.getI18n().getString(I18N_KEY_YES));
                if (dto.getPeriodInDays() != null) {
                    dialog.getOutputTessTenThousand().setText(
                        dialog.getOutputTessTenThousand().getText() +
                            " (" + dto.getPeriodInDays().toString() + " " + dialog.getI18n().getString(I18N_KEY_DAYS) + ")");
                }
            });
        } catch (final VizierQueryException e) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputTessTenThousand().setText(dialog.getI18n().getString(I18N_KEY_ERROR));
                dialog.getOutputTessTenThousandStatus().setIcon(null);
            });
        }
    }

    /**
     * Precondition: ticCatalogEntry is present, which startScan ensures by returning early on an
     * empty lookup. The RA is converted from hours to degrees as in startScan. The TIC id, the
     * position and the Gaia DR3 id (0 when none was found) go to the AAVSO client; any exception
     * ends up in the task's Future.
     */
    private void queryAavsoVsxCatalog(final Optional<VizierTicCatalogDto> ticCatalogEntry, final long gaiaDr3Id) {
        final VizierTicCatalogDto dto = ticCatalogEntry.get();
        final AavsoDatabaseApiClient client = new AavsoDatabaseApiClient();
        final double raDeg = dto.getRaJ2000() * 360.0 / 24.0;
        final Optional<StarObjectType> result = client.fetchObjectType(dto.getTicId(), raDeg, dto.getDeclJ2000(), gaiaDr3Id);
        if (result.isEmpty()) {
            EventQueue.invokeLater(() -> {
                dialog.getOutputAavso().setText(dialog.getI18n().getString(I18N_KEY_NO_ENTRY));
                dialog.getOutputAavsoStatus().setIcon(null);
            });
            return;
        }
        final StarObjectType objectType = result.get();
        EventQueue.invokeLater(() -> {
            // The object type's name is translated for the current language before display.
            dialog.getOutputAavso().setText(dialog.getI18n().getUebersetzungFuerAktuelleSprache(objectType.getTypeName()));
            // Traffic light: green for double-star-related, yellow for other
            if (StarObjectType.DOUBLE_STAR_REAL.equals(objectType)
                    || StarObjectType.ECLIPSING_BINARY.equals(objectType)
                    || StarObjectType.ECLIPSING_BINARY_CANDIDATE.equals(objectType)
                    || StarObjectType.MULTI_STAR_SYSTEM.equals(objectType)) {
                dialog.getOutputAavsoStatus().setIcon(getScaledTrafficLightIcon(IconPoolCustom.AMPEL_GRUEN));
            } else {
                dialog.getOutputAavsoStatus().setIcon(getScaledTrafficLightIcon(IconPoolCustom.AMPEL_GELB));
            }
        });
    }

    /**
     * Returns the id from the first Sesame name starting with "Gaia DR3 ". That prefix is 9
     * characters long, so "Gaia DR3 12345" gives 12345.
     */
    private long extractGaiaDr3IdFromSesame(final Optional<SesameResponseDto> sesameResult) {
        if (sesameResult.isPresent()) {
            for (final String name : sesameResult.get().getNames()) {
                if (name.startsWith("Gaia DR3 ")) {
                    return Long.parseLong(name.substring(9).trim());
                }
            }
        }
        // Zero when there is no Sesame response or no Gaia DR3 name.
        return 0L;
    }


    public SkyImageCutoutService getSkyImageCutoutService() {
        return skyImageCutoutService;
    }

    /**
     * Replaces the cutout service for image loads that start after the call; loads already running
     * keep the instance they read.
     */
    public void setSkyImageCutoutService(SkyImageCutoutService skyImageCutoutService) {
        this.skyImageCutoutService = skyImageCutoutService;
    }

    /**
     * Opens Aladin Lite centred on the stored coordinates, with the given survey and a fixed field
     * of view of 0.05. Locale.US makes the decimal separator a point, and "%%20" yields a literal
     * "%20" between the two values: RA 97.5 and Dec -12.25 give "target=97.50000%20-12.25000".
     */
    private void openAladinLite(final String survey) {
        // Both coordinates must be set; they are null before a scan stores them and after
        // clearAllOutputFields.
        if (currentRaDeg == null || currentDecDeg == null) {
            return;
        }
        final String url = String.format(Locale.US,
            "https://aladin.cds.unistra.fr/AladinLite/?target=%.5f%%20%.5f&fov=0.05&survey=%s",
            currentRaDeg, currentDecDeg, survey);
        try {
            // With the standard browser chosen and Desktop supported, the system browser opens the
            // URL. Without the standard browser, the configured browser path is started with the
            // URL as its only argument. With the standard browser chosen but no Desktop support,
            // nothing happens.
            if (konfiguration.isStandardBrowser() && Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(new URI(url));
            } else if (!konfiguration.isStandardBrowser()) {
                final ProcessBuilder processBuilder = new ProcessBuilder(konfiguration.getBrowserpfad(), url);
                // inheritIO sends the browser process's output to this program's console; the
                // started process is not waited for.
                processBuilder.inheritIO();
                processBuilder.start();
            }
        } catch (final Exception e) {
            // Any failure, such as a malformed URI or a process that fails to start, is only
            // logged together with the URL.
            logger.error("Failed to open Aladin Lite: " + url, e);
        }
    }

    /**
     * Fetches the TESS cutout on the worker thread and queues the label update. An image sets the
     * icon, a tooltip and a hand cursor; no image or any exception leaves "-" and the default
     * cursor. The exception is logged with its message only, without the stack trace.
     */
    private void loadTessImage(final double raDeg, final double decDeg) {
        try {
            final Optional<? extends Image> image = skyImageCutoutService.fetchTessCutout(raDeg, decDeg, true);
            EventQueue.invokeLater(() -> {
                if (image.isPresent()) {
                    dialog.getImageTess().setIcon(new ImageIcon(image.get()));
                    dialog.getImageTess().setText("");
                    dialog.getImageTess().setToolTipText("TESS (3' / Klick für Aladin Lite)");
                    dialog.getImageTess().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    dialog.getImageTess().setIcon(null);
                    dialog.getImageTess().setText("-");
                    dialog.getImageTess().setCursor(Cursor.getDefaultCursor());
                }
            });
        } catch (final Exception e) {
            logger.warn("Failed to load TESS cutout: " + e.getMessage());
            EventQueue.invokeLater(() -> {
                dialog.getImageTess().setIcon(null);
                dialog.getImageTess().setText("-");
                dialog.getImageTess().setCursor(Cursor.getDefaultCursor());
            });
        }
    }

    /**
     * Same handling as loadTessImage, for the DSS2 colour cutout and its label.
     */
    private void loadDss2Image(final double raDeg, final double decDeg) {
        try {
            final Optional<? extends Image> image = skyImageCutoutService.fetchDss2ColorCutout(raDeg, decDeg, true);
            EventQueue.invokeLater(() -> {
                if (image.isPresent()) {
                    dialog.getImageDss2().setIcon(new ImageIcon(image.get()));
                    dialog.getImageDss2().setText("");
                    dialog.getImageDss2().setToolTipText("DSS2 Color (3' / Klick für Aladin Lite)");
                    dialog.getImageDss2().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    dialog.getImageDss2().setIcon(null);
                    dialog.getImageDss2().setText("-");
                    dialog.getImageDss2().setCursor(Cursor.getDefaultCursor());
                }
            });
        } catch (final Exception e) {
            logger.warn("Failed to load DSS2 cutout: " + e.getMessage());
            EventQueue.invokeLater(() -> {
                dialog.getImageDss2().setIcon(null);
                dialog.getImageDss2().setText("-");
                dialog.getImageDss2().setCursor(Cursor.getDefaultCursor());
            });
        }
    }

    /**
     * Same handling as loadTessImage, for the 2MASS colour cutout and its label.
     */
    private void loadTwoMassImage(final double raDeg, final double decDeg) {
        try {
            final Optional<? extends Image> image = skyImageCutoutService.fetchTwoMassColorCutout(raDeg, decDeg, true);
            EventQueue.invokeLater(() -> {
                if (image.isPresent()) {
                    dialog.getImageTwoMass().setIcon(new ImageIcon(image.get()));
                    dialog.getImageTwoMass().setText("");
                    dialog.getImageTwoMass().setToolTipText("2MASS Color (3' / Klick für Aladin Lite)");
                    dialog.getImageTwoMass().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    dialog.getImageTwoMass().setIcon(null);
                    dialog.getImageTwoMass().setText("-");
                    dialog.getImageTwoMass().setCursor(Cursor.getDefaultCursor());
                }
            });
        } catch (final Exception e) {
            logger.warn("Failed to load 2MASS cutout: " + e.getMessage());
            EventQueue.invokeLater(() -> {
                dialog.getImageTwoMass().setIcon(null);
                dialog.getImageTwoMass().setText("-");
                dialog.getImageTwoMass().setCursor(Cursor.getDefaultCursor());
            });
        }
    }

}
