/*
 * Builds an A4 PDF report with PDFBox for one TIC target from its lightcurve data and transit
 * events. generateReportForEvents works on a copy of the data and resolves stellar parameters for
 * it, then rebinds the events to that copy. It calls prepareTpfAndTransitSectors to fetch pixel
 * data (progress 0–45), and reuses or computes the double-star and pulsation results, storing them
 * back on the copy. It then opens a PDDocument and passes one shared LattePdfPageContext through
 * the header and section renderers in a fixed order. Section page numbers registered along the way
 * are read at the end to place the table-of-contents links.
 */
package de.elrovan.platte.services;

import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.pdf.LattePdfDoubleStarRenderer;
import de.elrovan.platte.pdf.LattePdfDvFitsRenderer;
import de.elrovan.platte.pdf.LattePdfHeaderRenderer;
import de.elrovan.platte.pdf.LattePdfLayoutHelper;
import de.elrovan.platte.pdf.LattePdfOtherChartsRenderer;
import de.elrovan.platte.pdf.LattePdfPageContext;
import de.elrovan.platte.pdf.LattePdfPulsationRenderer;
import de.elrovan.platte.pdf.LattePdfStarspotRenderer;
import de.elrovan.platte.pdf.LattePdfTransitDiagnosticsRenderer;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.pulsation.LattePulsationService;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zusammenstellung aller relevanten Analysen als A4-PDF-Report.
 * Enthaelt Lichtkurven-Diagramme, DV-/Anomalie-Tabellen, Transit-Diagnosen, Nachbarsterne,
 * Doppelsterntests, Pulsations- und Sternflecken-Analyse sowie weitere Diagramme.
 */
public class LattePdfReportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LattePdfReportService.class);
    /**
     * None of these six fields is null after construction, because the six-argument constructor
     * replaces each null argument with a new default instance; the later null checks on them
     * therefore always pass.
     */
    private final LatteLightcurveService lightcurveService;
    private final LatteDoubleStarService doubleStarService;
    private final LatteKnownObjectsService knownObjectsService;
    private final LattePulsationService pulsationService;
    private final LatteHrdService hrdService;
    private final LattePopulationService populationService;

    /**
     * Creates a fresh default instance of every service.
     */
    public LattePdfReportService() {
        this(new LatteLightcurveService(), new LatteDoubleStarService(), new LatteKnownObjectsService(), new LattePulsationService(), new LatteHrdService(), new LattePopulationService());
    }

    /**
     * Each shorter constructor delegates one step toward the six-argument constructor, filling the
     * services it does not take with new default instances.
     */
    public LattePdfReportService(LatteLightcurveService lightcurveService) {
        this(lightcurveService, new LatteDoubleStarService(), new LatteKnownObjectsService(), new LattePulsationService());
    }

    public LattePdfReportService(LatteLightcurveService lightcurveService, LatteDoubleStarService doubleStarService) {
        this(lightcurveService, doubleStarService, new LatteKnownObjectsService(), new LattePulsationService());
    }

    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService) {
        this(lightcurveService, doubleStarService, knownObjectsService, new LattePulsationService());
    }

    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService,
                                 LattePulsationService pulsationService) {
        this(lightcurveService, doubleStarService, knownObjectsService, pulsationService, new LatteHrdService());
    }

    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService,
                                 LattePulsationService pulsationService,
                                 LatteHrdService hrdService) {
        this(lightcurveService, doubleStarService, knownObjectsService, pulsationService, hrdService, new LattePopulationService());
    }

    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService,
                                 LattePulsationService pulsationService,
                                 LatteHrdService hrdService,
                                 LattePopulationService populationService) {
        // A null argument falls back to a new instance here, so callers may pass null for any
        // service they do not want to supply.
        this.lightcurveService = lightcurveService != null ? lightcurveService : new LatteLightcurveService();
        this.doubleStarService = doubleStarService != null ? doubleStarService : new LatteDoubleStarService();
        this.knownObjectsService = knownObjectsService != null ? knownObjectsService : new LatteKnownObjectsService();
        this.pulsationService = pulsationService != null ? pulsationService : new LattePulsationService();
        this.hrdService = hrdService != null ? hrdService : new LatteHrdService();
        this.populationService = populationService != null ? populationService : new LattePopulationService();
    }

/**
     * Erstellt einen PDF-Report fuer die angegebenen Transitzeitpunkte.
     */
    public void generateReport(File targetFile, long ticId, int sector, LatteLightcurveData data, List<Double> transitTimes) throws IOException {
        // Each non-null transit time becomes an event analysed over a window of plus or minus 0.05
        // around it; for a transit at 1500.30 the window is 1500.25 to 1500.35. A null list or
        // null entries just yield fewer events, and an empty list produces a report without the
        // transit sections.
        List<LatteTransitEvent> events = new ArrayList<>();
        if (transitTimes != null) {
            for (Double transit : transitTimes) {
                if (transit != null) {
                    events.add(LatteTransitAnalysisService.analyzeTransit(transit - 0.05, transit + 0.05, data));
                }
            }
        }
        // No progress listener is passed, so progress is not reported.
        generateReportForEvents(targetFile, ticId, sector, data, events, null);
    }

    /**
     * Same as the six-argument variant, without progress reporting.
     */
    public void generateReportForEvents(File targetFile, long ticId, int sector, LatteLightcurveData data, List<LatteTransitEvent> transitEvents) throws IOException {
        generateReportForEvents(targetFile, ticId, sector, data, transitEvents, null);
    }

    /**
     * Main entry point: gathers all analysis results first, then renders every section into
     * targetFile. The progress listener, if given, sees values from 0 to 100 that never decrease.
     */
    public void generateReportForEvents(File targetFile, long ticId, int sector, LatteLightcurveData data, List<LatteTransitEvent> transitEvents, IntConsumer progressListener) throws IOException {
        AtomicInteger lastProgress = new AtomicInteger(0);
        // The wrapper clamps each value to 0..100 and never goes below the last value forwarded.
        // Sub-steps and renderers report on their own scales, so for example a 30 that arrives
        // after 45 is passed on as 45.
        IntConsumer progress = progressListener == null ? null : percent -> {
            int clamped = Math.max(lastProgress.get(), Math.max(0, Math.min(100, percent)));
            lastProgress.set(clamped);
            progressListener.accept(clamped);
        };
        // Every setter called below acts on reportData, which is the value returned by
        // shallowCopy, and not on the data object passed in.
        LatteLightcurveData reportData = data == null ? null : data.shallowCopy();
        if (reportData != null && lightcurveService != null && lightcurveService.getStellarParameterService() != null) {
            // Stellar parameters are resolved before the events are rebound, so each event below
            // is bound to the resolved data.
            reportData = lightcurveService.getStellarParameterService().resolveStellarParametersForPdf(ticId, reportData);
        }
        List<LatteTransitEvent> reportTransitEvents = new ArrayList<>();
        if (transitEvents != null) {
            for (LatteTransitEvent te : transitEvents) {
                // Null events keep their position as null. A list that holds only nulls is still
                // non-empty, so hasTransits below becomes true for it.
                reportTransitEvents.add(te == null ? null : te.withStellarData(reportData));
            }
        }
        reportProgress(progress, 0);
        // This step may write a resolved sector onto these rebound events and fills progress from
        // 0 to 45. It returns null or a warning text, which is passed on to the header and DV
        // renderers.
        String tpfStatus = prepareTpfAndTransitSectors(ticId, sector, reportData, reportTransitEvents, progress);
        reportProgress(progress, 45);

        // reportTransitEvents is always a new list here, so only its emptiness decides
        // hasTransits.
        boolean hasTransits = reportTransitEvents != null && !reportTransitEvents.isEmpty();
        // Planet grouping runs only when transits exist; its result is used only by section 8.
        List<de.elrovan.platte.dto.LattePotentialPlanet> confirmedPlanets = hasTransits
                ? LatteTransitAnalysisService.groupTransitsIntoPlanets(reportTransitEvents, reportData)
                : Collections.emptyList();

        // Versuche Doppelsterntest, falls nicht bereits vorhanden
        reportProgress(progress, 47);
        // An existing double-star result on the data is reused; otherwise the check runs with the
        // target coordinates, which are NaN when there is no data.
        LatteDoubleStarTestResult doubleStarResults = reportData != null ? reportData.getDoubleStarTestResult() : null;
        if (doubleStarResults == null && doubleStarService != null) {
            double ra = reportData != null ? reportData.getRa() : Double.NaN;
            double dec = reportData != null ? reportData.getDec() : Double.NaN;
            // If the check throws, doubleStarResults stays null and the report continues without
            // section 5.
            try {
                doubleStarResults = doubleStarService.performDoubleStarCheck(ticId, ra, dec);
                if (reportData != null) {
                    reportData.setDoubleStarTestResult(doubleStarResults);
                }
            } catch (Exception e) {
                // Unterbrechung/Timeout und HTTP-5xx-Fremdfehler (erkannt ueber UrlQueryUtil)
                // werden ohne Stacktrace als Warnung geloggt.
                if (e instanceof TimeoutException || e instanceof InterruptedException) {
                    // Timeouts and interruptions are logged as a warning with only the exception
                    // message.
                    LOGGER.warn("Doppelsterntest fuer TIC {} unterbrochen/Timeout: {}", ticId, e.getMessage());
                } else if (UrlQueryUtil.isHttp5xx(e)) {
                    // External server errors are logged as a warning with only the message.
                    LOGGER.warn("Doppelsterntest fuer TIC {} fehlgeschlagen wegen externem Serverfehler (HTTP 5xx): {}", ticId, e.getMessage());
                } else {
                    // Any other failure is logged as an error with the full stack trace.
                    LOGGER.error("Fehler beim Ausfuehren des Doppelsterntests fuer TIC " + ticId, e);
                }
            }
        }
        reportProgress(progress, 51);
        // Section 5 needs a result with at least one item; an empty result counts as no double
        // stars.
        boolean hasDoubleStars = (doubleStarResults != null && !doubleStarResults.getItems().isEmpty());

        // Pulsations-Test: bereits analysiert? Nur Transit-Test nachziehen. Sonst frisch analysieren.
        LattePulsationResult pulsationResult = reportData != null ? reportData.getPulsationResult() : null;
        // There are three cases. A detected pulsation only gets its transit tests refreshed, using
        // the result's raw data when present. A missing result gets a full analysis, which needs
        // reportData. An existing result without a detection is kept unchanged.
        if (pulsationService != null) {
            if (pulsationResult != null && pulsationResult.isPulsationDetected()) {
                LatteLightcurveData lightcurveForTransitTest =
                        pulsationResult.getRawData() != null ? pulsationResult.getRawData() : reportData;
                pulsationResult = pulsationService.updateTransitTests(
                        pulsationResult, lightcurveForTransitTest, reportTransitEvents);
                if (reportData != null) {
                    reportData.setPulsationResult(pulsationResult);
                }
            } else if (pulsationResult == null && reportData != null) {
                pulsationResult = pulsationService.analyze(reportData, doubleStarResults, reportTransitEvents);
                reportData.setPulsationResult(pulsationResult);
            }
        }
        reportProgress(progress, 56);
        // Any pulsation result, detected or not, makes section 6 appear.
        boolean hasPulsation = pulsationResult != null;

        // try-with-resources closes the document after saving, or when rendering throws.
        try (PDDocument doc = new PDDocument()) {
            PDType1Font fontBold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            PDType1Font fontReg = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDType1Font fontItalic = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);

            // A4-Dimensionen
            PDPage firstPage = new PDPage(PDRectangle.A4);
            doc.addPage(firstPage);
            // On A4 the width is about 595.3 pt, so contentWidth is 595.3 − 2·40 = 515.3 pt.
            float pageWidth = firstPage.getMediaBox().getWidth();
            // marginY holds the full page height, about 841.9 pt. It is the starting Y for
            // top-down layout and the top of the open destination below.
            float marginY = firstPage.getMediaBox().getHeight();
            float marginHorizontal = 40f;
            float contentWidth = pageWidth - 2 * marginHorizontal;

            // The context may replace this stream when it starts new pages; the finally block
            // closes whichever stream is current at the end.
            PDPageContentStream cs = new PDPageContentStream(doc, firstPage);
            LattePdfPageContext ctx = new LattePdfPageContext(doc, firstPage, cs, contentWidth, marginY, fontBold, fontReg, fontItalic);

            try {
                LattePdfHeaderRenderer.drawReportHeader(ctx, ticId, sector, reportData, reportTransitEvents, tpfStatus);
                // The Y value is captured before the table of contents is drawn, so the link
                // annotations added at the end line up with its rows.
                float tocLinkY = ctx.getY(); // Y-Position vor dem Inhaltsverzeichnis merken
                LattePdfHeaderRenderer.drawTableOfContents(ctx, hasTransits, hasDoubleStars, hasPulsation);

                // --- Sektion 1: Voll-Cycle-Diagramm ---
                reportProgress(progress, 58);
                ctx.setY(ctx.getY() - 10);

                // Registers the current page as the target for section 1; addTocLinkAnnotations
                // uses these registrations at the end.
                ctx.registerSectionPage(1);

                float sec1Y = ctx.getY();
                PDPageContentStream activeCs = ctx.getCurrentCs();
                activeCs.beginText();
                activeCs.setFont(fontBold, 12);
                activeCs.setNonStrokingColor(new Color(30, 30, 30));
                activeCs.newLineAtOffset(marginHorizontal, sec1Y - 12);
                // Picks the label in this order: the sector list for multi-sector data, then the
                // requested sector if above 0, then the data's own sector, then "All". With sector
                // 0 and a data sector of 14, the label is "Sector 14".
                String sectorLabel = (reportData != null && reportData.isMultiSector()) ? "All Sectors: " + reportData.getSectorsString() : "Sector " + (sector > 0 ? sector : (reportData != null && reportData.getSector() > 0 ? reportData.getSector() : "All"));
                activeCs.showText("1. Full Lightcurve Overview (" + sectorLabel + ")");
                activeCs.endText();

                float chartY = sec1Y - 18;
                org.jfree.chart.JFreeChart mainChart = LatteChartFactory.createReportOverviewChartWithEvents(reportData, ticId, sector, reportTransitEvents);
                // The chart is rasterised at 1030×420 px and scaled into contentWidth × 135 pt
                // when transit mini charts follow, or × 190 pt when they do not.
                PDImageXObject chartImage = LosslessFactory.createFromImage(doc, mainChart.createBufferedImage(1030, 420));
                float chartHeight = hasTransits ? 135f : 190f;
                activeCs.drawImage(chartImage, marginHorizontal, chartY - chartHeight, contentWidth, chartHeight);
                ctx.setY(chartY - (chartHeight + 8));

                if (hasTransits) {
                    List<JFreeChart> sideBySideCharts = LatteChartFactory.createAllTransitsSideBySideCharts(reportData, reportTransitEvents);
                    // With more than one mini chart, each gets a slightly lower drawn height and
                    // raster height, so more of them fit on a page.
                    float miniTransitVectorHeight = sideBySideCharts.size() > 1 ? 92f : 100f;
                    int miniTransitImageHeight = sideBySideCharts.size() > 1 ? 235 : 260;

                    for (int miniIndex = 0; miniIndex < sideBySideCharts.size(); miniIndex++) {
                        JFreeChart miniTransitChart = sideBySideCharts.get(miniIndex);
                        // Asks the context for room for the chart plus 14 pt before drawing,
                        // passing this continuation heading. The Y value is read only afterwards,
                        // because a page break moves it.
                        ctx.ensureSpace(miniTransitVectorHeight + 14, "1. Full Lightcurve Overview (continued) - Marked Transits");
                        float miniChartTopY = ctx.getY();
                        PDImageXObject miniTransitImage = LosslessFactory.createFromImage(doc, miniTransitChart.createBufferedImage(1030, miniTransitImageHeight));
                        ctx.getCurrentCs().drawImage(miniTransitImage, marginHorizontal, miniChartTopY - miniTransitVectorHeight, contentWidth, miniTransitVectorHeight);
                        ctx.setY(miniChartTopY - (miniTransitVectorHeight + 10));
                    }
                    ctx.setY(ctx.getY() - 4);
                } else {
                    ctx.setY(ctx.getY() - 6);
                }

                // --- Sektion 2: Datenvalidierung und Anomalien ---
                reportProgress(progress, 64);
                // With transits, section 2 starts on a new page; without them, it continues below
                // the overview on the same page.
                if (hasTransits) {
                    ctx.startNewPage();
                }
                ctx.registerSectionPage(2);
                if (lightcurveService != null && reportData != null && !reportData.hasTce()) {
                    // TCE information is loaded only when the data has none, before the DV
                    // renderer needs it.
                    lightcurveService.ensureTceInfoLoaded(reportData);
                }

                // Naechste Nachbarn vor LattePdfDvFitsRenderer.drawDvFitsResults(...) vorab laden.
                if (reportData != null
                        && (reportData.getNearbyTargets() == null
                                || reportData.getNearbyTargets().isEmpty())
                        && lightcurveService != null) {
                    // The neighbour prefetch uses a delta-magnitude limit derived from the events
                    // and the sectors the transits fall in. Any failure is logged at debug level,
                    // and the DV renderer then works with whatever neighbour list the data already
                    // holds.
                    try {
                        double prefetchDeltaMag =
                                LattePdfTransitDiagnosticsRenderer.calculateCandidateDeltaMagCrit(
                                        reportTransitEvents);
                        double prefetchTessMag = reportData.getTessMag();
                        java.util.List<Integer> prefetchSectors =
                                LattePdfTransitDiagnosticsRenderer.resolveTransitSectors(
                                        reportData, reportTransitEvents, sector);
                        java.util.List<de.elrovan.platte.dto
                                .LatteNearbyTarget> prefetchedNeighbours =
                                lightcurveService.loadNearestNeighbours(
                                        ticId, prefetchSectors,
                                        reportData.getRa(), reportData.getDec(),
                                        prefetchTessMag, prefetchDeltaMag);
                        // A null result leaves the existing empty or null neighbour list
                        // untouched.
                        if (prefetchedNeighbours != null) {
                            reportData.setNearbyTargets(prefetchedNeighbours);
                        }
                    } catch (Exception e) {
                        LOGGER.debug("Nearest neighbours pre-loading for Section 2 skipped: {}",
                                e.getMessage());
                    }
                }
                reportProgress(progress, 67);
                // Known companions are looked up here, right before the DV renderer receives them.
                LattePdfDvFitsRenderer.drawDvFitsResults(ctx, reportData, reportTransitEvents, knownObjectsService != null ? knownObjectsService.findKnownCompanions(ticId, reportData) : Collections.emptyList(), tpfStatus);
                reportProgress(progress, 72);

                // --- Sektion 3: Marked Transit Cutouts & Phase-Folded Plots ---
                if (hasTransits) {
                    // Section 3 gets its own registered page only when transits exist. Without
                    // them, the heading below is drawn on the current page and no section 3 page
                    // is registered.
                    ctx.startNewPage();
                    ctx.registerSectionPage(3);
                }
                float sec3Y = ctx.getY();
                // The stream is fetched again because the renderers above may have moved to a new
                // page with a new stream.
                activeCs = ctx.getCurrentCs();

                activeCs.beginText();
                activeCs.setFont(fontBold, 12);
                activeCs.setNonStrokingColor(new Color(30, 30, 30));
                activeCs.newLineAtOffset(marginHorizontal, sec3Y - 12);
                activeCs.showText("3. Marked Transit Cutouts & Phase-Folded Analysis");
                activeCs.endText();

                ctx.setY(sec3Y - 16);

                // Without transits, only a placeholder line is drawn and progress jumps to 85;
                // sections 4 to 8 are skipped entirely.
                if (!hasTransits) {
                    activeCs.beginText();
                    activeCs.setFont(fontItalic, 10);
                    activeCs.setNonStrokingColor(Color.GRAY);
                    activeCs.newLineAtOffset(marginHorizontal, ctx.getY() - 10);
                    activeCs.showText("No transits marked.");
                    activeCs.endText();
                    ctx.setY(ctx.getY() - 20);
                    reportProgress(progress, 85);
                } else {
                    // This is the pixel width used when the diagnostics renderers rasterise their
                    // chart tiles.
                    int tileWidth = 1030;
                    LattePdfTransitDiagnosticsRenderer.drawTransitGeometrySection(ctx, tileWidth, reportData, reportTransitEvents);
                    LattePdfTransitDiagnosticsRenderer.drawPhaseFoldedSection(ctx, ticId, sector, tileWidth, reportData, reportTransitEvents);
                    reportProgress(progress, 75);
                    // This renderer receives the wrapped listener and may report values between 75
                    // and 85; the wrapper keeps the sequence non-decreasing.
                    LattePdfTransitDiagnosticsRenderer.drawTransitDiagnosticsSection(ctx, ticId, sector, reportData, reportTransitEvents, lightcurveService, tpfStatus, progress);
                    reportProgress(progress, 85);
                    // With transits, sections 4, 7 and 8 always get their own pages, while
                    // sections 5 and 6 depend on the flags computed earlier.
                    ctx.startNewPage();
                    ctx.registerSectionPage(4);
                    LattePdfTransitDiagnosticsRenderer.drawNearbyStarsSection(ctx, ticId, sector, tileWidth, reportData, reportTransitEvents, lightcurveService, progress);
                    reportProgress(progress, 89);

                    // --- Sektion 5: Doppelsterntests (Folgeseite) ---
                    if (hasDoubleStars) {
                        ctx.startNewPage();
                        ctx.registerSectionPage(5);
                        LattePdfDoubleStarRenderer.drawDoubleStarSection(ctx, ticId, sector, doubleStarResults);
                    }
                    reportProgress(progress, 91);

                    // --- Sektion 6: Pulsations-Test ---
                    if (hasPulsation) {
                        ctx.startNewPage();
                        ctx.registerSectionPage(6);
                        LattePdfPulsationRenderer.drawPulsationSection(ctx, ticId, sector, reportData, pulsationResult, reportTransitEvents);
                    }
                    reportProgress(progress, 93);

                    // --- Sektion 7: Sternflecken-Analyse ---
                    ctx.startNewPage();
                    ctx.registerSectionPage(7);
                    LattePdfStarspotRenderer.drawStarspotSection(ctx, ticId, sector, reportData, reportTransitEvents);
                    reportProgress(progress, 95);

                    // --- Sektion 8: Weitere Diagramme (HRD und Exoplaneten-Population) ---
                    ctx.startNewPage();
                    ctx.registerSectionPage(8);
                    LattePdfOtherChartsRenderer.drawOtherChartsSection(ctx, ticId, sector, reportData, hrdService, populationService, confirmedPlanets);
                    reportProgress(progress, 97);
                }

                // Finaler Footer fuer die letzte Seite
                LattePdfLayoutHelper.drawFooter(ctx.getCurrentPage(), ctx.getCurrentCs(), fontItalic, ctx.getPageNumber(), contentWidth);

                // Links are added only now, once every section page has been registered.
                LattePdfHeaderRenderer.addTocLinkAnnotations(ctx, firstPage, hasTransits, hasDoubleStars, hasPulsation, tocLinkY);

                // Oeffnen-Verhalten: Beim PDF-Oeffnen auf die erste Seite (Cover) springen.
                org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination firstPageDest = new org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination();
                // Sets an open action so a viewer starts at the top-left corner of the cover page.
                firstPageDest.setPage(firstPage);
                // Linke obere Ecke der ersten Seite
                firstPageDest.setLeft(0);
                firstPageDest.setTop((int) marginY);
                firstPageDest.setZoom(0); // keep zoom
                org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo openAction = new org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo();
                openAction.setDestination(firstPageDest);
                doc.getDocumentCatalog().setOpenAction(openAction);
            } finally {
                // Closes the current content stream even if a renderer throws, before the document
                // itself is closed.
                ctx.getCurrentCs().close();
            }

            reportProgress(progress, 98);
            // Saving happens only after the stream is closed, so the last page's content is
            // complete.
            doc.save(targetFile);
            reportProgress(progress, 100);
        }
    }

    /**
     * Meldet einen auf 0-100 begrenzten Fortschrittswert an den Listener weiter.
     *
     * @param progressListener Fortschrittslistener oder null
     * @param percent gewuenschter Prozentwert
     */
    private void reportProgress(IntConsumer progressListener, int percent) {
        // Does nothing for a null listener; when given the wrapper from generateReportForEvents,
        // clamping happens twice, which does no harm.
        if (progressListener != null) {
            progressListener.accept(Math.max(0, Math.min(100, percent)));
        }
    }

    /**
     * Delegiert auf den {@link LattePdfDoubleStarRenderer}.
     */
    static String determineDoubleStarStatusText(LatteDoubleStarItem item) {
        // Package-private pass-through, so code in this package can reach the renderer's status
        // text through this class.
        return LattePdfDoubleStarRenderer.determineDoubleStarStatusText(item);
    }

    /**
     * Bestimmt alle fuer manuelle Transits benoetigten Sektoren, ergaenzt fehlende Sektoren
     * an den Transits, laedt fehlende TPF-Daten in einer gemeinsamen Downloadphase und bereitet
     * fehlende Transit-Pixel-Fluxdaten vor. Der Gesamtfortschritt wird 0-45 % belegt.
     *
     * @param ticId TIC-Nummer des Ziels
     * @param requestedSector vom Anwender gewählter Standard-Sektor oder 0 für Auto
     * @param data Lightcurve-Daten, die die Multi-Sektor-Zusammenfuehrung kennen
     * @param transitEvents Transitbewertungen
     * @param progressListener Fortschrittslistener oder null
     * @return null bei Erfolg, sonst Warnstatus fuer den PDF-Report
     */
    private String prepareTpfAndTransitSectors(long ticId, int requestedSector,
                                               LatteLightcurveData data,
                                               List<LatteTransitEvent> transitEvents,
                                               IntConsumer progressListener) {
        // A TreeSet keeps the sectors unique and in ascending order, so each sector is downloaded
        // once, lowest first.
        java.util.Set<Integer> requiredSectors = new java.util.TreeSet<>();
        if (transitEvents != null) {
            for (LatteTransitEvent event : transitEvents) {
                if (event == null) continue;
                int eventSector = event.getSector();
                // An event without a sector (0 or less) takes the sector of the dataset that
                // covers its transit time. That sector is written back onto the event, so later
                // steps and renderers see it.
                if (eventSector <= 0 && data != null) {
                    LatteLightcurveData sectorData = data.getSectorDataForTime(event.getTransitTime());
                    if (sectorData != null && sectorData.getSector() > 0) {
                        eventSector = sectorData.getSector();
                        event.setSector(eventSector);
                    }
                }
                if (eventSector > 0) {
                    requiredSectors.add(eventSector);
                }
            }
        }

        String tpfStatus = null;
        // For multi-sector data with no sector taken from events, the fallback order is the
        // requested sector, then the data's sector, then the first listed sector.
        if (data != null && data.isMultiSector()) {
            if (requiredSectors.isEmpty()) {
                if (requestedSector > 0) {
                    requiredSectors.add(requestedSector);
                } else if (data.getSector() > 0) {
                    requiredSectors.add(data.getSector());
                } else if (!data.getSectors().isEmpty()) {
                    requiredSectors.add(data.getSectors().get(0));
                }
            }
            // At least 1, so the progress formulas never divide by zero.
            int total = Math.max(1, requiredSectors.size());
            int current = 0;
            List<String> statuses = new ArrayList<>();
            for (int sector : requiredSectors) {
                int currentSector = current++;
                LatteLightcurveData sectorData = data.getSectorData(sector);
                // A sector without its own dataset is skipped and adds no status text.
                if (sectorData != null) {
                    String status = ensureTpfLoadedQuietly(ticId, sector, sectorData,
                            percent -> reportProgress(progressListener,
                                    (int) (((currentSector * 100.0) + percent) / total * 0.30)));
                    if (status != null) {
                        statuses.add("Sector " + sector + ": " + status);
                    }
                }
                // Marks the sector as finished: after two of three sectors, (2 · 100 / 3) · 0.30
                // gives 20.
                reportProgress(progressListener, (int) (((currentSector + 1) * 100.0) / total * 0.30));
            }
            if (!statuses.isEmpty()) {
                // All per-sector warnings are joined into one text, for example "Sector 14: …,
                // Sector 15: …".
                tpfStatus = String.join(", ", statuses);
            }
        } else {
            // Single-sector fallback order is the requested sector, then the data's sector, then
            // 1.
            int sector = requestedSector > 0 ? requestedSector
                    : data != null && data.getSector() > 0 ? data.getSector() : 1;
            // The download percent is scaled into 0–30; 50 % becomes 15.
            tpfStatus = ensureTpfLoadedQuietly(ticId, sector, data,
                    percent -> reportProgress(progressListener, (int) (percent * 0.30)));
            reportProgress(progressListener, 30);
        }
        if (transitEvents != null && lightcurveService != null) {
            int total = Math.max(1, transitEvents.size());
            for (int index = 0; index < transitEvents.size(); index++) {
                LatteTransitEvent event = transitEvents.get(index);
                if (event != null) {
                    // An event still without a sector uses requestedSector, which may be 0.
                    int eventSector = event.getSector() > 0 ? event.getSector() : requestedSector;
                    LatteLightcurveData eventData = data != null && data.isMultiSector()
                            ? data.getSectorData(eventSector)
                            : data;
                    // Pixel flux is fetched only when aperture image data exists and nothing is
                    // cached yet for this transit time. The result is stored on that aperture
                    // data, so a repeat call skips it.
                    if (eventData != null && eventData.hasApertureImageData()
                            && !eventData.hasTransitPixelFluxData(event.getTransitTime())) {
                        LatteTransitPixelFluxData transitData = lightcurveService.loadTransitPixelFlux(
                                ticId, eventSector, event.getTransitTime(), event.getDurationHours());
                        if (transitData != null) {
                            eventData.getApertureImageData().putTransitPixelFluxData(
                                    event.getTransitTime(), transitData);
                        }
                    }
                    // Spreads progress over 30–45 by event count: after 2 of 4 events, 30 + (int)
                    // 7.5 = 37. Null events do not report.
                    reportProgress(progressListener, 30 + (int) (15.0 * (index + 1) / total));
                }
            }
        }
        reportProgress(progressListener, 45);
        return tpfStatus;
    }

    /**
     * Stellt das Laden der TPF- und Apertur-Daten sicher, ohne Fehler weiterzuwerfen.
     * Erfolg liefert null, Fehler eine lesbare Meldung.
     *
     * @param ticId TIC-Nummer des Ziels
     * @param sector MAST-Sektor fuer die TPF-Pixeldaten
     * @param data herangezogene Lightcurve-Daten
     * @param progressListener Fortschrittslistener oder null
     * @return null bei Erfolg, sonst Fehlertext fuer die PDF-Warnung
     */
    private String ensureTpfLoadedQuietly(long ticId, int sector, LatteLightcurveData data,
                                          IntConsumer progressListener) {
        // Missing data or service yields a fixed warning instead of an attempt to load.
        if (data == null || lightcurveService == null) {
            return "Target Pixel File data not present";
        }
        // Already loaded small-aperture data counts as success without any download.
        if (data.hasSmallApertureData()) {
            return null;
        }
        try {
            lightcurveService.ensureTpfLoaded(ticId, sector, data, progressListener);
            // Success is judged by checking the data again after the call, not by the call
            // returning.
            return data.hasSmallApertureData() ? null
                    : "No Target Pixel File URI found in MAST archive";
        } catch (Exception e) {
            LOGGER.warn("Target Pixel File fuer PDF-Report (TIC {}, Sektor {}) konnte nicht geladen werden: {}",
                    ticId, sector, e.getMessage());
            // If the exception has no message, this returns null, the same value that means
            // success.
            return e.getMessage();
        }
    }

}
