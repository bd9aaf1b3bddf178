/*
 * Builds a multi-page A4 PDF transit vetting report for one TIC target and sector with PDFBox. It
 * turns lightcurve data and marked transit events into five numbered sections of text, tables and
 * chart or image panels, each panel stored as a lossless image. Control runs top to bottom through
 * generateReportForEvents: it first tries to load Target Pixel File data, then draws the header,
 * overview chart, fitted-results tables, per-transit diagnostics, field and neighbour panels,
 * double-star vetting and pulsation analysis. A cursor in points moves down each page, and most
 * blocks first check whether they would end below MARGIN_BOTTOM + 20. If so, the page is closed
 * with a footer and a new page and content stream are opened. Helpers share the page, stream, page
 * number and cursor through a mutable PDPageHolder, and the caller copies these back after each
 * helper call, because the helper may have closed the stream it was given.
 */
package de.elrovan.datenbank.latte;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.latte.dto.LatteApertureImageData;
import de.elrovan.datenbank.latte.dto.LatteDoubleStarItem;
import de.elrovan.datenbank.latte.dto.LatteDoubleStarTestResult;
import de.elrovan.datenbank.latte.dto.LatteKnownCompanionDto;
import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LattePerPixelLightcurveData;
import de.elrovan.datenbank.latte.dto.LattePotentialPlanet;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;
import de.elrovan.datenbank.latte.dto.LatteTransitPixelFluxData;
import de.elrovan.datenbank.latte.pulsation.LattePulsationResult;
import de.elrovan.datenbank.latte.pulsation.LattePulsationService;
import de.elrovan.datenbank.latte.pulsation.LatteTransitPulsationInfo;
import de.elrovan.datenbank.latte.vetting.LatteVettingResult;
import de.elrovan.datenbank.latte.vetting.LatteVettingService;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-report state in fields. Everything about the page being drawn lives in locals and
 * PDPageHolder instances, so each call builds and saves its own PDDocument. Results fetched lazily
 * during a report are written onto the LatteLightcurveData passed in, where a setter exists.
 */
public class LattePdfReportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LattePdfReportService.class);

    /**
     * Page geometry in PDF points (1/72 inch). On A4 (about 595.28 x 841.89 pt), MARGIN_X leaves a
     * content width of about 515.28 pt, and the table column widths further down add up to 515 pt.
     * The page-break threshold used throughout is MARGIN_BOTTOM + 20 = 60 pt, which keeps content
     * above the footer drawn at MARGIN_BOTTOM.
     */
    private static final float MARGIN_X = 40;
    private static final float MARGIN_TOP = 40;
    private static final float MARGIN_BOTTOM = 40;
    
    /**
     * Collaborators that fetch or analyse data on demand. The four-argument constructor replaces
     * any null argument with a new default instance, so these fields are non-null once
     * construction completes.
     */
    private final LatteLightcurveService lightcurveService;
    private final LatteDoubleStarService doubleStarService;
    private final LatteKnownObjectsService knownObjectsService;
    private final LattePulsationService pulsationService;
    
    /**
     * Creates default instances of all four services.
     */
    public LattePdfReportService() {
        this(new LatteLightcurveService(), new LatteDoubleStarService(), new LatteKnownObjectsService(),
                new LattePulsationService());
    }
    
    /**
     * Keeps the given lightcurve service and defaults the other three; every shorter constructor
     * delegates to the four-argument one.
     */
    public LattePdfReportService(LatteLightcurveService lightcurveService) {
        this(lightcurveService, new LatteDoubleStarService(), new LatteKnownObjectsService(),
                new LattePulsationService());
    }
    
    public LattePdfReportService(LatteLightcurveService lightcurveService, LatteDoubleStarService doubleStarService) {
        this(lightcurveService, doubleStarService, new LatteKnownObjectsService(), new LattePulsationService());
    }
    
    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService) {
        this(lightcurveService, doubleStarService, knownObjectsService, new LattePulsationService());
    }
    
    /**
     * Each null argument falls back to a freshly created default service, so callers may pass null
     * for any collaborator they do not want to supply.
     */
    public LattePdfReportService(LatteLightcurveService lightcurveService,
                                 LatteDoubleStarService doubleStarService,
                                 LatteKnownObjectsService knownObjectsService,
                                 LattePulsationService pulsationService) {
        this.lightcurveService = lightcurveService != null ? lightcurveService : new LatteLightcurveService();
        this.doubleStarService = doubleStarService != null ? doubleStarService : new LatteDoubleStarService();
        this.knownObjectsService = knownObjectsService != null ? knownObjectsService : new LatteKnownObjectsService();
        this.pulsationService = pulsationService != null ? pulsationService : new LattePulsationService();
    }

    /**
     * Generates a comprehensive vetting PDF report containing all plots and transits.
     */
    public void generateReport(File targetFile, long ticId, int sector,
                               LatteLightcurveData data, List<Double> transitTimes) throws IOException {
        // Each non-null transit time tt becomes an event analysed over the window tt - 0.05 to tt
        // + 0.05 in the data's time units; for tt = 1500.30 that window is 1500.25 to 1500.35. A
        // null list and null entries are skipped. An empty result leads to the "No transits
        // marked." branch of the report.
        List<LatteTransitEvent> events = new ArrayList<>();
        if (transitTimes != null) {
            for (Double tt : transitTimes) {
                if (tt != null) {
                    events.add(LatteTransitAnalysisService.analyzeTransit(tt - 0.05, tt + 0.05, data));
                }
            }
        }
        generateReportForEvents(targetFile, ticId, sector, data, events);
    }
    
    /**
     * Loading the TPF comes first because three later steps depend on it: the header notice, the
     * TPF row of section 2, and the choice between aperture panels and omitted notices. All of
     * them read tpfStatus or data.hasSmallApertureData() after the load attempt. Null data is
     * tolerated by the null checks along the way.
     */
    public void generateReportForEvents(File targetFile, long ticId, int sector,
                                        LatteLightcurveData data, List<LatteTransitEvent> events) throws IOException {
        // Load the Target Pixel File so the small aperture diagnostics are available
        String tpfStatus = ensureTpfLoadedQuietly(ticId, sector, data);
        
        // try-with-resources closes the document even when drawing fails. save is reached only
        // after every section has drawn without an exception, so a failure in any section means
        // this call writes no file.
        try (PDDocument document = new PDDocument()) {
            // Standard 14 Helvetica fonts need no embedding but can only encode a limited
            // character set. For that reason, text from services and catalogs is passed through
            // sanitizeForPdf before showText in several places.
            PDType1Font fontBold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            PDType1Font fontRegular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDType1Font fontItalic = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);
            
            // page, cs and pageNum always describe the page being drawn on. They are replaced
            // together at each page break, and the footer relies on page and cs belonging to each
            // other.
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            
            // For A4 this gives about 595.28 x 841.89 pt, so contentWidth is about 515.28 pt.
            float pageWidth = page.getMediaBox().getWidth();
            float pageHeight = page.getMediaBox().getHeight();
            float contentWidth = pageWidth - 2 * MARGIN_X;
            int pageNum = 1;
            
            // cs is reassigned at every page break. Streams replaced at a break are closed there,
            // and the finally block below closes whichever stream is current at the end.
            PDPageContentStream cs = new PDPageContentStream(document, page);
            try {
                // Document Header
                float currentY = drawReportHeader(cs, fontBold, fontRegular, pageHeight, contentWidth,
                        ticId, sector, data, events, tpfStatus);

                // Overview Section Title
                cs.beginText();
                cs.setFont(fontBold, 12);
                cs.setNonStrokingColor(new Color(30, 30, 30));
                // Text is positioned by its baseline, so a 12 pt title is placed 12 pt below the
                // cursor, and the cursor then drops 18 pt to leave a small gap under it.
                cs.newLineAtOffset(MARGIN_X, currentY - 12);
                cs.showText("1. Full Lightcurve Overview (Sector " + sector + ")");
                cs.endText();
                currentY -= 18;

                // Render Overview Chart with Transit Markers
                JFreeChart overviewChart = LatteChartFactory.createReportOverviewChartWithEvents(data, ticId, sector, events);
                // The chart is rendered at 1030 x 420 pixels, roughly two pixels per point of the
                // 515 pt content width, and then scaled into a 515 x 200 pt box on the page.
                PDImageXObject overviewImage = LosslessFactory.createFromImage(document,
                        overviewChart.createBufferedImage(1030, 420));
                
                // PDF y grows upward, so the image's lower-left corner goes at currentY - 200 and
                // its top edge sits on the cursor.
                cs.drawImage(overviewImage, MARGIN_X, currentY - 200, contentWidth, 200);
                // 200 pt for the image plus a 16 pt gap.
                currentY -= 216;
                // Section 2 may start new pages, so it draws through a holder seeded with the
                // current page, stream, page number and cursor.
                PDPageHolder phFits = new PDPageHolder(page, cs, pageNum, currentY);
                // drawDvFitsResults returns the new cursor, but page, stream and page number only
                // come back through phFits. Known companions of the target are looked up right
                // here and passed in as a list.
                currentY = drawDvFitsResults(document, phFits, pageHeight, fontBold, fontRegular, fontItalic, currentY, contentWidth, data, events,
                        knownObjectsService != null ? knownObjectsService.findKnownCompanions(ticId, data) : Collections.emptyList(),
                        tpfStatus);
                // Section 2 may end near the footer, so the section 3 title gets its own check.
                currentY = breakPageIfNeeded(document, phFits, currentY, 16, pageHeight, fontItalic, contentWidth);
                // These values are read back after the title space check, because
                // breakPageIfNeeded may have opened a new page. Drawing on the old cs after a
                // break would write to a closed stream.
                page = phFits.getPage();
                cs = phFits.getCs();
                pageNum = phFits.getPageNumber();

                // Transit Cutouts & Phase-Folded Section Title
                cs.beginText();
                cs.setFont(fontBold, 12);
                cs.setNonStrokingColor(new Color(30, 30, 30));
                cs.newLineAtOffset(MARGIN_X, currentY - 12);
                cs.showText("3. Marked Transit Cutouts & Phase-Folded Analysis");
                cs.endText();
                currentY -= 16;

                // The phase folds, per-transit panels, field and neighbour panels, and sections 4
                // and 5 are drawn only when at least one event exists. With a null or empty list,
                // only a one-line notice follows the section 3 title.
                if (events != null && !events.isEmpty()) {
                    // This holder ph is used again after the per-transit loop for the closing
                    // sections, so it is refreshed from the locals before that use.
                    PDPageHolder ph = new PDPageHolder(page, cs, pageNum, currentY);
                    int renderWidth = 1030;
                    // Draws phase-folded charts for candidates with two or more transits, followed
                    // by the "Individual Transit Diagnostics" label. The locals are then refreshed
                    // from ph, because these charts may have filled pages.
                    drawPhaseFoldedSection(document, ph, ticId, sector, contentWidth, pageHeight, renderWidth,
                            fontBold, fontItalic, data, events);
                    page = ph.getPage();
                    cs = ph.getCs();
                    pageNum = ph.getPageNumber();
                    currentY = ph.getY();

                    // Detect if optional LATTE extra data is available
                    boolean hasBackgroundFlux = (data != null && data.hasBackgroundFlux());
                    // The flags are read once before the loop. They fix the cutout height and
                    // decide which panels each event gets; hasApertureImageData is consulted only
                    // inside the small-aperture branch.
                    boolean hasCentroidData = (data != null && data.hasCentroidData());
                    boolean hasSmallApertureData = (data != null && data.hasSmallApertureData());
                    boolean hasApertureImageData = (data != null && data.hasApertureImageData());
                    
                    // If small aperture data is missing, print a notice banner
                    if (!hasSmallApertureData) {
                        // The banner appears once, ahead of the first event, when small aperture
                        // data is still missing after the load attempt. Each event then gets a
                        // short omitted notice instead of its aperture and pixel panels.
                        PDPageHolder phNotice = new PDPageHolder(page, cs, pageNum, currentY);
                        currentY = drawTpfUnavailableBanner(document, phNotice, contentWidth, pageHeight,
                                fontBold, fontRegular, fontItalic, tpfStatus);
                        page = phNotice.getPage();
                        cs = phNotice.getCs();
                        pageNum = phNotice.getPageNumber();
                    }

                    // Dynamic heights of diagnostic charts render blocks
                    float cutoutHeight = hasBackgroundFlux ? 200 : 160;
                    float centroidHeight = 190;
                    float apertureHeight = 160;
                    float shapesHeight = 175;
                    float pixelFluxHeight = 175;
                    // Drawn heights are in points and render heights in pixels. The cutout grows
                    // from 160 to 200 pt, and from 320 to 420 px, when background flux exists; the
                    // other panels have fixed sizes.
                    int cutoutPixelHeight = hasBackgroundFlux ? 420 : 320;
                    int centroidPixelHeight = 360;
                    int aperturePixelHeight = 320;
                    int shapesPixelHeight = 350;
                    int pixelFluxPixelHeight = 350;

                    // Per event, the panels stack in a fixed order: cutout, then centroid if
                    // available, then with small aperture data the aperture size chart, aperture
                    // shapes, difference flux and per-pixel lightcurves. Each panel checks space
                    // on its own, so one event's panels may spread over several pages.
                    for (int i = 0; i < events.size(); i++) {
                        LatteTransitEvent event = events.get(i);
                        double tt = event.getTransitTime();

                        // Check if there is enough space for Cutout Chart
                        if (currentY - (cutoutHeight + 25) < MARGIN_BOTTOM + 20) {
                            // Page break: footer on the finished page, close its stream, then a
                            // fresh A4 page with an 11 pt continuation heading and a 20 pt drop.
                            // The cutout needs cutoutHeight + 25 above the 60 pt threshold. With
                            // background flux that means a cursor of at least 285 pt, otherwise at
                            // least 245 pt.
                            drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                            cs.close();
                            pageNum++;
                            page = new PDPage(PDRectangle.A4);
                            document.addPage(page);
                            cs = new PDPageContentStream(document, page);
                            currentY = pageHeight - MARGIN_TOP;
                            cs.beginText();
                            cs.setFont(fontBold, 11);
                            cs.setNonStrokingColor(new Color(60, 60, 60));
                            cs.newLineAtOffset(MARGIN_X, currentY - 11);
                            cs.showText("Marked Transit Cutouts (continued) - TIC " + ticId + " / Sector " + sector);
                            cs.endText();
                            currentY -= 20;
                        }

                        // Draw Cutout Chart
                        JFreeChart cutoutChart = LatteChartFactory.createTransitCutoutChart(data, event, i + 1, 0.5);
                        // i + 1 numbers events from 1, matching the "#n" labels in the section 2
                        // table. The 0.5 matches the +/- 0.5 days named in the diagnostics label.
                        BufferedImage cutoutBuffered = cutoutChart.createBufferedImage(renderWidth, cutoutPixelHeight);
                        PDImageXObject cutoutImg = LosslessFactory.createFromImage(document, cutoutBuffered);
                        cs.drawImage(cutoutImg, MARGIN_X, currentY - cutoutHeight, contentWidth, cutoutHeight);
                        // A 10 pt gap follows the cutout; the later panels use 12 pt gaps.
                        currentY -= (cutoutHeight + 10);

                        // Draw Centroid Chart immediately below
                        if (hasCentroidData) {
                            // The centroid chart needs 190 + 15 pt above the 60 pt threshold, so
                            // the cursor must be at least 265 pt.
                            if (currentY - (centroidHeight + 15) < MARGIN_BOTTOM + 20) {
                                drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                                cs.close();
                                pageNum++;
                                page = new PDPage(PDRectangle.A4);
                                document.addPage(page);
                                cs = new PDPageContentStream(document, page);
                                currentY = pageHeight - MARGIN_TOP;
                                cs.beginText();
                                cs.setFont(fontBold, 11);
                                cs.setNonStrokingColor(new Color(60, 60, 60));
                                cs.newLineAtOffset(MARGIN_X, currentY - 11);
                                cs.showText("Centroid Positions (continued) - TIC " + ticId + " / Sector " + sector);
                                cs.endText();
                                currentY -= 20;
                            }

                            // The centroid and aperture charts receive only the transit time tt,
                            // while the cutout chart receives the whole event.
                            JFreeChart centroidChart = LatteChartFactory.createCentroidChart(data, tt, i + 1, 0.5);
                            BufferedImage centroidBuffered = centroidChart.createBufferedImage(renderWidth, centroidPixelHeight);
                            PDImageXObject centroidImg = LosslessFactory.createFromImage(document, centroidBuffered);
                            cs.drawImage(centroidImg, MARGIN_X, currentY - centroidHeight, contentWidth, centroidHeight);
                            currentY -= (centroidHeight + 12);
                        }

                        // Draw Aperture Size Chart immediately below
                        if (hasSmallApertureData) {
                            // The aperture size chart needs the cursor at 235 pt or higher (160 +
                            // 15 + 60).
                            if (currentY - (apertureHeight + 15) < MARGIN_BOTTOM + 20) {
                                drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                                cs.close();
                                pageNum++;
                                page = new PDPage(PDRectangle.A4);
                                document.addPage(page);
                                cs = new PDPageContentStream(document, page);
                                currentY = pageHeight - MARGIN_TOP;
                                cs.beginText();
                                cs.setFont(fontBold, 11);
                                cs.setNonStrokingColor(new Color(60, 60, 60));
                                cs.newLineAtOffset(MARGIN_X, currentY - 11);
                                cs.showText("Aperture Size Test (continued) - TIC " + ticId + " / Sector " + sector);
                                cs.endText();
                                currentY -= 20;
                            }

                            JFreeChart apertureChart = LatteChartFactory.createApertureSizeChart(data, tt, i + 1, 0.5);
                            BufferedImage apertureBuffered = apertureChart.createBufferedImage(renderWidth, aperturePixelHeight);
                            PDImageXObject apertureImg = LosslessFactory.createFromImage(document, apertureBuffered);
                            cs.drawImage(apertureImg, MARGIN_X, currentY - apertureHeight, contentWidth, apertureHeight);
                            currentY -= (apertureHeight + 12);

                            // Draw Aperture Shapes Pixel Graphic
                            if (hasApertureImageData) {
                                // Check if there is enough space for Shapes Pixel Graphic
                                if (currentY - (shapesHeight + 15) < MARGIN_BOTTOM + 20) {
                                    // The shapes graphic needs the cursor at 250 pt or higher. Its
                                    // inputs do not include tt, so every event gets an image built
                                    // from the same aperture data.
                                    drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                                    cs.close();
                                    pageNum++;
                                    page = new PDPage(PDRectangle.A4);
                                    document.addPage(page);
                                    cs = new PDPageContentStream(document, page);
                                    currentY = pageHeight - MARGIN_TOP;
                                    cs.beginText();
                                    cs.setFont(fontBold, 11);
                                    cs.setNonStrokingColor(new Color(60, 60, 60));
                                    cs.newLineAtOffset(MARGIN_X, currentY - 11);
                                    cs.showText("Aperture Shapes (continued) - TIC " + ticId + " / Sector " + sector);
                                    cs.endText();
                                    currentY -= 20;
                                }

                                BufferedImage shapesBuffered = LatteImageFactory.createAperturePixelImage(
                                        data.getApertureImageData(), renderWidth, shapesPixelHeight);
                                PDImageXObject shapesImg = LosslessFactory.createFromImage(document, shapesBuffered);
                                cs.drawImage(shapesImg, MARGIN_X, currentY - shapesHeight, contentWidth, shapesHeight);
                                currentY -= (shapesHeight + 12);
                            }
                            
                            // Draw Difference Flux Graphic
                            LatteTransitPixelFluxData pixelFluxData = data != null ? data.getTransitPixelFluxData(tt) : null;
                            // Pixel flux for this transit is taken from data first. On a miss, the
                            // lightcurve service loads it for (ticId, sector, tt), and a non-null
                            // result is put into the aperture image data under tt. A null result
                            // simply omits the panel.
                            if (pixelFluxData == null && lightcurveService != null) {
                                pixelFluxData = lightcurveService.loadTransitPixelFlux(ticId, sector, tt);
                                if (pixelFluxData != null && data != null && data.getApertureImageData() != null) {
                                    data.getApertureImageData().putTransitPixelFluxData(tt, pixelFluxData);
                                }
                            }
                            if (pixelFluxData != null) {
                                // Check if there is enough space for Difference Flux Graphic
                                if (currentY - (pixelFluxHeight + 15) < MARGIN_BOTTOM + 20) {
                                    // The difference flux panel needs the cursor at 250 pt or
                                    // higher (175 + 15 + 60).
                                    drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                                    cs.close();
                                    pageNum++;
                                    page = new PDPage(PDRectangle.A4);
                                    document.addPage(page);
                                    cs = new PDPageContentStream(document, page);
                                    currentY = pageHeight - MARGIN_TOP;
                                    cs.beginText();
                                    cs.setFont(fontBold, 11);
                                    cs.setNonStrokingColor(new Color(60, 60, 60));
                                    cs.newLineAtOffset(MARGIN_X, currentY - 11);
                                    cs.showText("In/Out-of-Transit & Difference Flux (continued) - TIC " + ticId + " / Sector " + sector);
                                    cs.endText();
                                    currentY -= 20;
                                }
                                
                                BufferedImage pixelFluxBuffered = LatteImageFactory.createTransitPixelFluxImage(
                                        pixelFluxData, tt, renderWidth, pixelFluxPixelHeight);
                                PDImageXObject pixelFluxImg = LosslessFactory.createFromImage(document, pixelFluxBuffered);
                                cs.drawImage(pixelFluxImg, MARGIN_X, currentY - pixelFluxHeight, contentWidth, pixelFluxHeight);
                                currentY -= (pixelFluxHeight + 12);
                            }

                            // Draw Per-Pixel Lightcurves Visual Panel
                            LattePerPixelLightcurveData perPixelData = data != null && data.getApertureImageData() != null 
                                    ? data.getApertureImageData().getPerPixelLightcurveData(tt) : null;
                            // Same lazy pattern for per-pixel lightcurves: look up tt in the
                            // aperture image data, load on a miss, and store a non-null result
                            // back there. A later lookup for the same tt in the same data then
                            // finds it without loading again.
                            if (perPixelData == null && lightcurveService != null) {
                                perPixelData = lightcurveService.loadPerPixelLightcurves(ticId, sector, tt);
                                if (perPixelData != null && data != null && data.getApertureImageData() != null) {
                                    data.getApertureImageData().putPerPixelLightcurveData(tt, perPixelData);
                                }
                            }
                            if (perPixelData != null) {
                                // This is the tallest per-event panel, 310 pt drawn from 580 px.
                                // It needs the cursor at 385 pt or higher; otherwise a new page
                                // starts with its own heading.
                                float perPixelHeight = 310;
                                int perPixelPixelHeight = 580;
                                
                                if (currentY - (perPixelHeight + 15) < MARGIN_BOTTOM + 20) {
                                    drawFooter(page, cs, fontItalic, pageNum, contentWidth);
                                    cs.close();
                                    pageNum++;
                                    page = new PDPage(PDRectangle.A4);
                                    document.addPage(page);
                                    cs = new PDPageContentStream(document, page);
                                    currentY = pageHeight - MARGIN_TOP;
                                    cs.beginText();
                                    cs.setFont(fontBold, 11);
                                    cs.setNonStrokingColor(new Color(60, 60, 60));
                                    cs.newLineAtOffset(MARGIN_X, currentY - 11);
                                    cs.showText("Pixel-Level Lightcurves (T0 +- 1.5 d) - TIC " + ticId + " / Sector " + sector);
                                    cs.endText();
                                    currentY -= 20;
                                }
                                
                                BufferedImage perPixelBuffered = LatteImageFactory.createPerPixelLightcurveImage(
                                        perPixelData, renderWidth, perPixelPixelHeight);
                                PDImageXObject perPixelImg = LosslessFactory.createFromImage(document, perPixelBuffered);
                                cs.drawImage(perPixelImg, MARGIN_X, currentY - perPixelHeight, contentWidth, perPixelHeight);
                                currentY -= (perPixelHeight + 12);
                            }
                        } else {
                            // Draw the TPF-omitted notice for individual transits
                            PDPageHolder phOmit = new PDPageHolder(page, cs, pageNum, currentY);
                            // The notice is drawn through a holder so that a page break inside the
                            // helper becomes visible here. The helper returns the cursor, and the
                            // other three locals are refreshed from phOmit.
                            currentY = drawEventTpfOmittedNotice(document, phOmit, contentWidth, pageHeight,
                                    fontBold, fontItalic, i + 1);
                            page = phOmit.getPage();
                            cs = phOmit.getCs();
                            pageNum = phOmit.getPageNumber();
                        }
                    }
                    
                    // Target field overview and nearest neighbours follow the per-transit diagnostics
                    ph.setPage(page);
                    // ph still holds the page from before the loop. These four setters bring it up
                    // to date so the closing sections draw on the current page and stream.
                    ph.setCs(cs);
                    ph.setPageNumber(pageNum);
                    ph.setY(currentY);
                    // The field image and the nearest-neighbour panel each return early when their
                    // data is missing, leaving ph unchanged.
                    drawTargetFieldSection(document, ph, ticId, sector, contentWidth, pageHeight, renderWidth, fontBold, fontItalic, data);
                    drawNearestNeighboursSection(document, ph, ticId, sector, contentWidth, pageHeight, renderWidth,
                            fontBold, fontItalic, data, events);

                    // 4. Stellar Binarity & Double Star Vetting (Cross-Match)
                    LatteDoubleStarTestResult dstRes = data != null ? data.getDoubleStarTestResult() : null;
                    // The double-star check runs only when data carries no stored result; with
                    // null data it queries with NaN coordinates. The result is stored on data, so
                    // a second report built from the same data skips the query.
                    if (dstRes == null && doubleStarService != null) {
                        double queryRa = data != null ? data.getRa() : Double.NaN;
                        double queryDec = data != null ? data.getDec() : Double.NaN;
                        dstRes = doubleStarService.performDoubleStarCheck(ticId, queryRa, queryDec);
                        if (data != null) {
                            data.setDoubleStarTestResult(dstRes);
                        }
                    }
                    // Section 4 is skipped for a null result and for a result without catalog
                    // items.
                    if (dstRes != null && !dstRes.getItems().isEmpty()) {
                        drawDoubleStarSection(document, ph, ticId, sector, contentWidth, pageHeight,
                                fontBold, fontRegular, fontItalic, dstRes);
                    }

                    // 5. Stellar Pulsation & Transit Disentanglement
                    LattePulsationResult pulsationRes = data != null ? data.getPulsationResult() : null;
                    // Pulsation analysis needs non-null data and also receives the double-star
                    // result and the events. Its result is stored on data in the same way as the
                    // double-star result.
                    if (pulsationRes == null && data != null && pulsationService != null) {
                        pulsationRes = pulsationService.analyze(data, dstRes, events);
                        data.setPulsationResult(pulsationRes);
                    }
                    if (pulsationRes != null) {
                        drawPulsationSection(document, ph, ticId, sector, contentWidth, pageHeight,
                                fontBold, fontRegular, fontItalic, pulsationRes);
                    }
                    
                    // Locals are resynced so the final footer lands on the last page created by
                    // the closing sections.
                    page = ph.getPage();
                    cs = ph.getCs();
                    pageNum = ph.getPageNumber();
                    currentY = ph.getY();

                } else {
                    // Reached only with no events. In this case the field and neighbour panels and
                    // sections 4 and 5 are not drawn at all.
                    cs.beginText();
                    cs.setFont(fontItalic, 10);
                    cs.setNonStrokingColor(Color.GRAY);
                    cs.newLineAtOffset(MARGIN_X, currentY - 10);
                    cs.showText("No transits marked.");
                    cs.endText();
                    currentY -= 20;
                }

                // Footer of last page
                drawFooter(page, cs, fontItalic, pageNum, contentWidth);
            } finally {
                // Closes whichever stream is current, also on exceptions. PDFBox requires page
                // content streams to be closed before the document is saved, so this must run
                // before save.
                cs.close();
            }
            
            // Saving happens after the try-finally, once the last stream has been closed.
            document.save(targetFile);
        }
    }
    
    private void drawPhaseFoldedSection(PDDocument doc, PDPageHolder ph, long ticId, int sector,
                                        float contentWidth, float pageHeight, int renderWidth,
                                        PDType1Font fontBold, PDType1Font fontOblique,
                                        LatteLightcurveData lcData, List<LatteTransitEvent> events)
            throws IOException {
        // Group transits into potential planets
        List<LattePotentialPlanet> planets = LatteTransitAnalysisService.groupTransitsIntoPlanets(events);
        List<LattePotentialPlanet> validPlanets = new ArrayList<>();
        for (LattePotentialPlanet p : planets) {
            // Only candidates with two or more transits are kept. For example, events grouped as
            // {#1, #3} and {#2} produce a single phase-folded chart.
            if (p.getTransitCount() >= 2) {
                validPlanets.add(p);
            }
        }

        // Without such a candidate nothing is drawn, not even the "Individual Transit Diagnostics"
        // label, and the holder is left untouched.
        if (validPlanets.isEmpty()) {
            return;
        }

        float phaseFoldHeight = 180;
        int phasePixelHeight = 360;

        for (LattePotentialPlanet planet : validPlanets) {
            // Each chart needs 180 + 25 pt above the 60 pt threshold, i.e. a cursor of at least
            // 265 pt. The break mirrors the one in generateReportForEvents but updates the holder
            // in place.
            if (ph.getY() - (phaseFoldHeight + 25) < MARGIN_BOTTOM + 20) {
                drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
                ph.getCs().close();
                ph.setPageNumber(ph.getPageNumber() + 1);
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                ph.setPage(page);
                ph.setCs(new PDPageContentStream(doc, page));
                ph.setY(pageHeight - MARGIN_TOP);
                
                ph.getCs().beginText();
                ph.getCs().setFont(fontBold, 11);
                ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
                ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
                ph.getCs().showText("Phase-Folded Transits (continued) - TIC " + ticId + " / Sector " + sector);
                ph.getCs().endText();
                ph.setY(ph.getY() - 20);
            }

            // The chart receives the full event list along with the candidate.
            JFreeChart chart = LatteChartFactory.createPhaseFoldedChart(lcData, planet, events);
            BufferedImage buffered = chart.createBufferedImage(renderWidth, phasePixelHeight);
            PDImageXObject imgXObj = LosslessFactory.createFromImage(doc, buffered);
            
            ph.getCs().drawImage(imgXObj, MARGIN_X, ph.getY() - phaseFoldHeight, contentWidth, phaseFoldHeight);
            // 180 pt chart plus a 12 pt gap.
            ph.setY(ph.getY() - (phaseFoldHeight + 12));
        }
        
        // After printing all phase-folded panels, print individual transits header label
        if (ph.getY() - 25 < MARGIN_BOTTOM + 20) {
            // The label needs 25 pt. A page started here gets no continuation heading, because the
            // label itself follows at once.
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);
        }
        // The label is drawn only when at least one phase fold was drawn. The cursor ends 16 pt
        // lower.
        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 10);
        ph.getCs().setNonStrokingColor(new Color(50, 50, 50));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 10);
        ph.getCs().showText("Individual Transit Diagnostics (+/- 0.5 days):");
        ph.getCs().endText();
        ph.setY(ph.getY() - 16);
    }
    
    /**
     * Draws one image of the field around the target from the aperture image data plus optional
     * DSS2 and 2MASS cutouts. Nothing is drawn when the data or its aperture image data is
     * missing.
     */
    private void drawTargetFieldSection(PDDocument doc, PDPageHolder ph, long ticId, int sector,
                                        float contentWidth, float pageHeight, int renderWidth,
                                        PDType1Font fontBold, PDType1Font fontOblique,
                                        LatteLightcurveData lcData) throws IOException {
        if (lcData == null || !lcData.hasApertureImageData()) {
            return;
        }
        
        LatteApertureImageData ai = lcData.getApertureImageData();
        
        // Lazy-fetch survey nearby stars if missing but WCS exists
        if (!ai.hasNearbyStars() && lightcurveService != null && ai.getWcsInfo() != null) {
            // Gaia DR2 stars are fetched only when none are stored and WCS info exists. They are
            // stored on the aperture image data, so later calls find them there.
            ai.setNearbyStars(lightcurveService.queryGaiaDr2NearbyStars(ai.getWcsInfo()));
        }
        
        // 220 pt drawn from 420 px; the block needs the cursor at 295 pt or higher (220 + 15 +
        // 60).
        float fieldHeight = 220;
        int fieldPixelHeight = 420;
        
        if (ph.getY() - (fieldHeight + 15) < MARGIN_BOTTOM + 20) {
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);
            
            ph.getCs().beginText();
            ph.getCs().setFont(fontBold, 11);
            ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
            ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
            ph.getCs().showText("Nearby Stars Field (Gaia DR2) - TIC " + ticId + " / Sector " + sector);
            ph.getCs().endText();
            ph.setY(ph.getY() - 20);
        }
        
        // Both survey cutouts stay null without WCS info. In this method they are fetched on every
        // call, not stored, and are passed to the image factory as they come.
        BufferedImage dss = null;
        BufferedImage twoMass = null;
        if (lightcurveService != null && ai.getWcsInfo() != null) {
            double targetRa = ai.getWcsInfo().getTargetRa();
            double targetDec = ai.getWcsInfo().getTargetDec();
            dss = lightcurveService.fetchDss2Cutout(targetRa, targetDec);
            twoMass = lightcurveService.fetchTwoMassCutout(targetRa, targetDec);
        }
        
        BufferedImage buffered = LatteImageFactory.createTargetFieldImage(
                ai, dss, twoMass, sector, renderWidth, fieldPixelHeight);
        PDImageXObject imgXObj = LosslessFactory.createFromImage(doc, buffered);
        
        ph.getCs().drawImage(imgXObj, MARGIN_X, ph.getY() - fieldHeight, contentWidth, fieldHeight);
        ph.setY(ph.getY() - (fieldHeight + 12));
    }

    /**
     * Charts nearby targets' lightcurves with the event times marked. The targets come from data
     * when present and are otherwise loaded by coordinates.
     */
    private void drawNearestNeighboursSection(PDDocument doc, PDPageHolder ph, long ticId, int sector,
                                              float contentWidth, float pageHeight, int renderWidth,
                                              PDType1Font fontBold, PDType1Font fontOblique,
                                              LatteLightcurveData lcData, List<LatteTransitEvent> events)
            throws IOException {
        // Retrieve downloaded light curves list
        List downloaded = lcData != null ? lcData.getNearbyTargets() : null;
        
        // If not present in the data, load them from the service
        if ((downloaded == null || downloaded.isEmpty()) && lightcurveService != null && lcData != null) {
            // Loading needs both coordinates. A NaN in either leaves the list empty and the panel
            // is skipped. A loaded list is used for this panel only.
            double targetRa = lcData.getRa();
            double targetDec = lcData.getDec();
            if (!Double.isNaN(targetRa) && !Double.isNaN(targetDec)) {
                downloaded = lightcurveService.loadNearestNeighbours(ticId, sector, targetRa, targetDec);
            }
        }
        
        if (downloaded == null || downloaded.isEmpty()) {
            return;
        }
        
        // 320 pt drawn from 600 px; the panel needs the cursor at 395 pt or higher.
        float nnHeight = 320;
        int nnPixelHeight = 600;
        
        if (ph.getY() - (nnHeight + 15) < MARGIN_BOTTOM + 20) {
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);
            
            ph.getCs().beginText();
            ph.getCs().setFont(fontBold, 11);
            ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
            ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
            ph.getCs().showText("The lightcurves of the 5 closest stars that were also observed by TESS (TP files).");
            ph.getCs().endText();
            ph.setY(ph.getY() - 20);
        }
        
        // Only the transit times go to the chart. events must be non-null here; the caller draws
        // this section only inside its non-empty branch.
        List<Double> transitTimes = new ArrayList<>();
        for (LatteTransitEvent e : events) {
            transitTimes.add(e.getTransitTime());
        }
        
        JFreeChart chart = LatteChartFactory.createNearestNeighboursChart(lcData, downloaded, transitTimes);
        BufferedImage buffered = chart.createBufferedImage(renderWidth, nnPixelHeight);
        PDImageXObject imgXObj = LosslessFactory.createFromImage(doc, buffered);
        
        ph.getCs().drawImage(imgXObj, MARGIN_X, ph.getY() - nnHeight, contentWidth, nnHeight);
        ph.setY(ph.getY() - (nnHeight + 12));
    }
    
    private void drawDoubleStarSection(PDDocument doc, PDPageHolder ph, long ticId, int sector,
                                       float contentWidth, float pageHeight,
                                       PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontOblique,
                                       LatteDoubleStarTestResult result) throws IOException {
        if (result == null || result.getItems().isEmpty()) {
            return;
        }

        // Check space for title box
        if (ph.getY() - 150 < MARGIN_BOTTOM + 20) {
            // 150 pt is reserved so the title, ID line, status banner and start of the table stay
            // together. A page started here gets no continuation heading, since the section title
            // follows at once.
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);
        }

        // Draw Section Title
        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 12);
        ph.getCs().setNonStrokingColor(new Color(25, 45, 85));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 12);
        ph.getCs().showText("4. Stellar Binarity & Double Star Vetting (Catalog Cross-Match)");
        ph.getCs().endText();

        // Subheader with IDs
        String idsText = "Target: TIC " + ticId
                + "  |  Gaia DR2: " + (result.getGaiaDr2Id() != null ? result.getGaiaDr2Id() : "N/A")
                + "  |  Gaia DR3: " + (result.getGaiaDr3Id() != null ? result.getGaiaDr3Id() : "N/A");
        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 8);
        ph.getCs().setNonStrokingColor(new Color(100, 116, 139));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 24);
        ph.getCs().showText(idsText);
        ph.getCs().endText();

        // The 12 pt title and the 8 pt ID line take 32 pt together.
        ph.setY(ph.getY() - 32);

        // Draw Status Highlight Banner
        float statusHeight = 32;
        // hasBinaryIndication selects the red warning or green pass styling for the banner fill,
        // border and text in one place.
        boolean binary = result.hasBinaryIndication();
        Color bgColor = binary ? new Color(254, 242, 242) : new Color(240, 253, 244); // red-50 vs green-50
        Color borderColor = binary ? new Color(220, 53, 69) : new Color(34, 197, 94); // red-500 vs green-500
        Color textColor = binary ? new Color(185, 28, 28) : new Color(21, 128, 61); // red-800 vs green-800

        ph.getCs().setNonStrokingColor(bgColor);
        ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
        ph.getCs().fill();

        ph.getCs().setStrokingColor(borderColor);
        ph.getCs().setLineWidth(1.0f);
        ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
        ph.getCs().stroke();

        // A warning counts the catalogs with a detection, while a pass counts all queried items.
        // With 2 detections the text reads "in 2 catalog(s)"; with none out of 7 items it reads
        // "across 7 queried catalogs".
        String statusMsg;
        if (binary) {
            statusMsg = "[!] WARNING: Potential stellar binarity / eclipsing binary indicator detected in "
                    + result.getBinaryDetectionCount() + " catalog(s).";
        } else {
            statusMsg = "[OK] PASSED: No binarity or stellar false positive indicators identified across "
                    + result.getItems().size() + " queried catalogs.";
        }

        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 8.5f);
        ph.getCs().setNonStrokingColor(textColor);
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 12);
        ph.getCs().showText(sanitizeForPdf(statusMsg));
        ph.getCs().endText();

        String reportedImpact = binary
                ? "The transit events may be attributable to stellar eclipses or a background blend rather than a planet."
                : "Observations and astrometry are consistent with a single star / planetary candidate.";
        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 7.5f);
        ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 24);
        ph.getCs().showText(sanitizeForPdf(reportedImpact));
        ph.getCs().endText();

        // 32 pt banner plus a 10 pt gap.
        ph.setY(ph.getY() - (statusHeight + 10));

        // Draw Multi-column Table Header
        drawDoubleStarTableHeader(ph.getCs(), fontBold, ph.getY(), contentWidth);
        // The header bar is 18 pt tall; data rows are 16 pt.
        ph.setY(ph.getY() - 18);

        // Draw Multi-column Table Rows
        float rowHeight = 16;
        int rowIndex = 0;
        
        // Sort result items with the service's comparator
        List<LatteDoubleStarItem> sortedItems = new ArrayList<>(result.getItems());
        // Sorts a copy, so the result's own item list keeps its order. The ordering itself comes
        // from LatteDoubleStarService.compareDoubleStarItems.
        sortedItems.sort(LatteDoubleStarService::compareDoubleStarItems);
        
        for (LatteDoubleStarItem item : sortedItems) {
            // Rows break at MARGIN_BOTTOM + 25 = 65 pt, 5 pt stricter than most blocks. A new page
            // repeats the section title with the IDs and then the table header, so each page's
            // part of the table starts with a header.
            if (ph.getY() - rowHeight < MARGIN_BOTTOM + 25) {
                drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
                ph.getCs().close();
                ph.setPageNumber(ph.getPageNumber() + 1);
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                ph.setPage(page);
                ph.setCs(new PDPageContentStream(doc, page));
                ph.setY(pageHeight - MARGIN_TOP);
                
                ph.getCs().beginText();
                ph.getCs().setFont(fontBold, 11);
                ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
                ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
                ph.getCs().showText("4. Stellar Binarity & Double Star Vetting (continued) - TIC " + ticId + "  |  Gaia DR2: " + (result.getGaiaDr2Id() != null ? result.getGaiaDr2Id() : "N/A") + "  |  Gaia DR3: " + (result.getGaiaDr3Id() != null ? result.getGaiaDr3Id() : "N/A"));
                ph.getCs().endText();
                ph.setY(ph.getY() - 20);
                
                drawDoubleStarTableHeader(ph.getCs(), fontBold, ph.getY(), contentWidth);
                ph.setY(ph.getY() - 18);
            }

            // rowIndex % 2 == 1 shades the 2nd, 4th and later rows. The count is not reset at page
            // breaks, so the striping continues across pages.
            drawDoubleStarTableRow(ph.getCs(), fontBold, fontRegular, ph.getY(), contentWidth, item, rowIndex % 2 == 1);
            ph.setY(ph.getY() - rowHeight);
            rowIndex++;
        }

        // 8 pt gap below the table.
        ph.setY(ph.getY() - 8);
    }

    /**
     * Draws a dark 18 pt bar with white bold labels. The column widths must stay equal to those in
     * drawDoubleStarTableRow, or labels and cells stop lining up.
     */
    private void drawDoubleStarTableHeader(PDPageContentStream cs, PDType1Font fontBold, float y, float width) throws IOException {
        float rowHeight = 18;
        cs.setNonStrokingColor(new Color(51, 65, 85)); // slate-700
        cs.addRect(MARGIN_X, y - rowHeight, width, rowHeight);
        cs.fill();

        // The columns add up to 220 + 185 + 90 = 495 pt, about 20 pt less than the content width,
        // so the bar extends past the last column.
        float catalogCol = 220;
        float resCol = 185;
        float statusCol = 90;

        float currX = MARGIN_X;
        String[] headers = {"Catalog / Survey", "Finding / Classification", "Binarity Status"};
        float[] widths = {catalogCol, resCol, statusCol};

        // Font and colour set outside the text blocks stay in effect for every label in the loop.
        cs.setFont(fontBold, 8);
        cs.setNonStrokingColor(Color.WHITE);
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(currX + 4, y - 12);
            cs.showText(headers[i]);
            cs.endText();
            currX += widths[i];
        }
    }

    private void drawDoubleStarTableRow(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                        float y, float width, LatteDoubleStarItem item, boolean alternate) throws IOException {
        float rowHeight = 16;
        // Alternating rows get a light fill and the rest white; each row paints its own background
        // first, so earlier drawing below it is covered.
        Color bgColor = alternate ? new Color(248, 250, 252) : Color.WHITE; // slate-50 / white
        cs.setNonStrokingColor(bgColor);
        cs.addRect(MARGIN_X, y - rowHeight, width, rowHeight);
        cs.fill();

        // Highlight binarity column individually if true
        float catalogCol = 220;
        float resCol = 185;
        float statusCol = 90;

        // Only the status cell, starting at x = MARGIN_X + 405, gets a light red fill when
        // flagged. It is painted after the row background, so it sits on top.
        if (item.isBinaryFlag()) {
            cs.setNonStrokingColor(new Color(254, 226, 226)); // red-100
            cs.addRect(MARGIN_X + catalogCol + resCol, y - rowHeight, statusCol, rowHeight);
            cs.fill();
        }

        // Draw row border
        cs.setStrokingColor(new Color(226, 232, 240)); // slate-200
        cs.setLineWidth(0.5f);
        // Only the bottom border is drawn; the header bar and the neighbouring rows provide the
        // other edges.
        cs.moveTo(MARGIN_X, y - rowHeight);
        cs.lineTo(MARGIN_X + width, y - rowHeight);
        cs.stroke();

        float currX = MARGIN_X;

        // Column 1: Catalog Name
        cs.beginText();
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(30, 41, 59)); // slate-800
        cs.newLineAtOffset(currX + 4, y - 11.5f);
        // Cell texts are sanitized and cut to the column width minus 8 pt (4 pt padding on each
        // side). A long catalog name therefore ends in "..." instead of running into the next
        // column.
        cs.showText(truncateText(fontRegular, 7.5f, item.getCatalogName(), catalogCol - 8));
        cs.endText();
        currX += catalogCol;

        // Column 2: Finding / Classification Result
        cs.beginText();
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(15, 23, 42)); // slate-900
        cs.newLineAtOffset(currX + 4, y - 11.5f);
        cs.showText(truncateText(fontRegular, 7.5f, item.getResult(), resCol - 8));
        cs.endText();
        currX += resCol;

        // Column 3: Binarity Status
        cs.beginText();
        String status;
        Color statusColorTxt;
        PDType1Font statusFont = fontRegular;

        // The status is chosen in order. The binary flag wins. Otherwise the lower-cased result
        // text is searched for no-data phrases, so "No match within 5 arcsec" gives "No
        // Detection". Any other text counts as "SINGLE STAR". Locale.ROOT keeps the lower-casing
        // independent of the default locale.
        String resLower = item.getResult().toLowerCase(Locale.ROOT);
        if (item.isBinaryFlag()) {
            status = "EB / BINARY";
            statusColorTxt = new Color(185, 28, 28); // red-800
            statusFont = fontBold;
        } else if (resLower.contains("no entry") || resLower.contains("no match") || resLower.contains("not in") 
                || resLower.contains("not cataloged") || resLower.contains("unavailable") || resLower.contains("no data")) {
            status = "No Detection";
            statusColorTxt = new Color(100, 116, 139); // slate-500
        } else {
            status = "SINGLE STAR";
            statusColorTxt = new Color(21, 128, 61); // green-800
            statusFont = fontBold;
        }

        cs.setFont(statusFont, 7.5f);
        cs.setNonStrokingColor(statusColorTxt);
        cs.newLineAtOffset(currX + 4, y - 11.5f);
        cs.showText(status);
        cs.endText();
    }

    /**
     * Reduces text to ASCII for the Standard 14 fonts. ASCII characters pass unchanged, four
     * symbols get ASCII spellings, and any other character becomes '?'. For example, "12.5° ± 0.3
     * (≤ 2)" becomes "12.5 deg +- 0.3 (<= 2)". Null yields an empty string.
     */
    private static String sanitizeForPdf(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        // Works per UTF-16 char, so a character outside the Basic Multilingual Plane, stored as a
        // surrogate pair, becomes "??". ASCII control characters such as line breaks pass through,
        // which is why some callers also replace \p{Cntrl}.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else if (c == '\u00b1') { // ±
                sb.append("+-");
            } else if (c == '\u00b0') { // °
                sb.append(" deg");
            } else if (c == '\u2264') { // ≤
                sb.append("<=");
            } else if (c == '\u2265') { // ≥
                sb.append(">=");
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /**
     * Returns sanitized text that fits within maxWidth points at the given font and size,
     * shortened with a trailing "..." when it does not fit.
     */
    private static String truncateText(PDType1Font font, float fontSize, String text, float maxWidth) throws IOException {
        String safeText = sanitizeForPdf(text);
        // PDFBox string widths are in thousandths of an em, so units / 1000 * fontSize gives
        // points. A Helvetica period is 278 units, which makes "..." 834 units, about 6.26 pt at
        // 7.5 pt.
        float textWidth = font.getStringWidth(safeText) / 1000f * fontSize;
        if (textWidth <= maxWidth) {
            return safeText;
        }
        String suffix = "...";
        float suffixWidth = font.getStringWidth(suffix) / 1000f * fontSize;
        StringBuilder sb = new StringBuilder();
        // Greedy: characters are added while the prefix plus "..." still fits. With maxWidth 212
        // pt, a long name is cut at the last character that leaves room for the ellipsis; if not
        // even one character fits, the result is just "...".
        for (int i = 0; i < safeText.length(); i++) {
            char c = safeText.charAt(i);
            String nextSb = sb.toString() + c;
            float nextWidth = font.getStringWidth(nextSb) / 1000f * fontSize;
            if (nextWidth + suffixWidth > maxWidth) {
                break;
            }
            sb.append(c);
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Draws section 2 onto the holder's stream and returns the new cursor. That covers stellar
     * parameters, the per-event table, grouped candidates, known companions and vetting
     * diagnostics. Each of the last four blocks starts a new page through the holder when it would
     * reach the footer; the cursor is passed in and returned, not kept in the holder.
     */
    private float drawDvFitsResults(PDDocument doc, PDPageHolder ph, float pageHeight, PDType1Font fontBold, PDType1Font fontRegular,
                                    PDType1Font fontOblique, float currentY, float contentWidth,
                                    LatteLightcurveData lcData, List<LatteTransitEvent> events,
                                    List<LatteKnownCompanionDto> knownCompanions, String tpfStatus) throws IOException {
        // cs is a local copy of the holder's stream and must be re-read from ph after each
        // breakPageIfNeeded call, since a break closes the old stream.
        PDPageContentStream cs = ph.getCs();
        // startY, and later rowStartY, is the running cursor. The holder's y changes only at
        // breaks, so the caller has to use the returned value.
        float startY = currentY;
        
        // Section Title
        cs.beginText();
        cs.setFont(fontBold, 12);
        cs.setNonStrokingColor(new Color(30, 30, 30));
        cs.newLineAtOffset(MARGIN_X, startY - 12);
        cs.showText("2. Stellar Parameters & DV Fits Results");
        cs.endText();
        startY -= 18;

        // 1. Stellar Parameters Row Box
        float boxHeight = 24;
        cs.setNonStrokingColor(new Color(245, 247, 250)); // Light grey/blue
        // The stellar parameter strip is drawn at the incoming cursor without a space check. It is
        // 24 pt tall, with its text baseline 15 pt below the top.
        cs.addRect(MARGIN_X, startY - boxHeight, contentWidth, boxHeight);
        cs.fill();
        cs.setStrokingColor(new Color(210, 215, 225)); // Border
        cs.setLineWidth(0.8f);
        cs.addRect(MARGIN_X, startY - boxHeight, contentWidth, boxHeight);
        cs.stroke();

        // Locale.US keeps '.' as the decimal separator whatever the default locale is. A radius of
        // 1.0234 reads "1.023 R_Sun"; missing values show "N/A".
        String radiusStr = (lcData != null && lcData.hasStellarRadius()) ?
                String.format(Locale.US, "%.3f R_Sun", lcData.getStellarRadius()) : "N/A";
        String massStr = (lcData != null && lcData.hasStellarMass()) ?
                String.format(Locale.US, "%.3f M_Sun", lcData.getStellarMass()) : "N/A";
        // Teff and log g count as present only when they are not NaN and are positive, so a stored
        // 0 shows "N/A".
        String teffStr = (lcData != null && !Double.isNaN(lcData.getStellarTeff()) && lcData.getStellarTeff() > 0) ?
                String.format(Locale.US, "%.0f K", lcData.getStellarTeff()) : "N/A";
        String loggStr = (lcData != null && !Double.isNaN(lcData.getStellarLogg()) && lcData.getStellarLogg() > 0) ?
                String.format(Locale.US, "%.2f (cgs)", lcData.getStellarLogg()) : "N/A";
        String stellarSourceStr = (lcData != null && lcData.getStellarSource() != null) ?
                lcData.getStellarSource() : "None";
        
        cs.beginText();
        cs.setFont(fontBold, 9);
        cs.setNonStrokingColor(new Color(40, 40, 40));
        cs.newLineAtOffset(MARGIN_X + 8, startY - 15);
        cs.showText("Stellar Parameters: ");
        cs.setFont(fontRegular, 9);
        cs.showText(
                "R* = " + radiusStr + "   |   " +
                "M* = " + massStr + "   |   " +
                "Teff = " + teffStr + "   |   " +
                "log(g) = " + loggStr + "   |   " +
                "Source: " + stellarSourceStr
        );
        cs.endText();
        // 24 pt box plus an 8 pt gap.
        startY -= (boxHeight + 8);

        // Group transits into potential planets to use their fitted event parameters
        List<LattePotentialPlanet> planets = events != null && !events.isEmpty()
                ? LatteTransitAnalysisService.groupTransitsIntoPlanets(events) : Collections.emptyList();

        // 2. Individual Transits Table Box
        float tableHeight = (events != null && !events.isEmpty() ? events.size() : 1) * 16 + 16;
        // The table height is one 16 pt row per event plus a 16 pt header, or a single notice row
        // when there are no events; 3 events give 64 pt. The whole table is reserved in one check
        // and has no breaks inside it.
        float rowHeight = 16;
        // If the table does not fit above the threshold, it moves to a new page as a whole before
        // anything of it is drawn.
        startY = breakPageIfNeeded(doc, ph, startY, tableHeight, pageHeight, fontOblique, contentWidth);
        cs = ph.getCs();
        
        // Draw table headers
        cs.setNonStrokingColor(new Color(230, 235, 245)); // Header Background
        cs.addRect(MARGIN_X, startY - rowHeight, contentWidth, rowHeight);
        cs.fill();
        cs.setStrokingColor(new Color(200, 205, 215));
        cs.setLineWidth(0.6f);
        cs.addRect(MARGIN_X, startY - tableHeight, contentWidth, tableHeight);
        cs.stroke();

        // Define Column X Offsets
        float[] colWidths = {40, 70, 65, 60, 45, 75, 75, 85}; 
        // The eight column widths add up to 515 pt. A vertical separator is drawn at each of the
        // seven inner boundaries, down the full table height.
        float tableX = MARGIN_X;
        for (int i = 0; i < colWidths.length - 1; i++) {
            tableX += colWidths[i];
            cs.moveTo(tableX, startY);
            cs.lineTo(tableX, startY - tableHeight);
            cs.stroke();
        }

        // Header texts
        String[] headers = {"Event", "T0 (BTJD)", "Duration", "Depth", "b", "Rp (R_Earth)", "Rp (R_Jup)", "Est. Period"};
        // Header labels are inset 4 pt into each column, with the baseline 11.5 pt below the row
        // top.
        cs.setFont(fontBold, 8);
        cs.setNonStrokingColor(new Color(20, 20, 20));
        tableX = MARGIN_X;
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(tableX + 4, startY - 11.5f);
            cs.showText(headers[i]);
            cs.endText();
            tableX += colWidths[i];
        }

        // Data Rows
        float rowStartY = startY - rowHeight;
        // The outer border was already drawn with the full tableHeight, so each data row only adds
        // a horizontal separator at its top.
        if (events != null && !events.isEmpty()) {
            for (int i = 0; i < events.size(); i++) {
                LatteTransitEvent ev = events.get(i);
                // Use the grouped event with fitted parameters, matched by transit time
                LatteTransitEvent evWithParams = ev;
                // Fitted values come from the grouped copy whose transit time lies within 1e-4
                // days (about 8.6 s) of this event. The break leaves only the inner loop, so if
                // several candidates hold a match, the last one scanned is used. Without any match
                // the raw event is shown.
                for (LattePotentialPlanet p : planets) {
                    for (LatteTransitEvent pe : p.getTransitEvents()) {
                        if (Math.abs(pe.getTransitTime() - ev.getTransitTime()) < 1e-4) {
                            evWithParams = pe;
                            break;
                        }
                    }
                }
                
                // Draw horizontal border line
                cs.setStrokingColor(new Color(220, 225, 235));
                cs.moveTo(MARGIN_X, rowStartY);
                cs.lineTo(MARGIN_X + contentWidth, rowStartY);
                cs.stroke();
                
                // Add row values
                String evNum = "#" + (i + 1);
                // T0 is printed to 4 decimals (1523.456789 becomes 1523.4568), duration in hours
                // to 2 decimals, and depth in whole ppm.
                String t0Str = String.format(Locale.US, "%.4f", evWithParams.getTransitTime());
                String durStr = String.format(Locale.US, "%.2f h", evWithParams.getDurationHours());
                String depthStr = String.format(Locale.US, "%.0f ppm", evWithParams.getDepthPpm());
                // Optional fitted values print "-" when absent. The impact parameter uses its own
                // presence flag, while the radii and the period are tested for NaN.
                String bStr = evWithParams.hasImpactParameter() ? String.format(Locale.US, "%.2f", evWithParams.getImpactParameter()) : "-";
                String rpEStr = !Double.isNaN(evWithParams.getPlanetRadiusEarth()) ? String.format(Locale.US, "%.2f", evWithParams.getPlanetRadiusEarth()) : "-";
                String rpJStr = !Double.isNaN(evWithParams.getPlanetRadiusJupiter()) ? String.format(Locale.US, "%.3f", evWithParams.getPlanetRadiusJupiter()) : "-";
                String pEstStr = !Double.isNaN(evWithParams.getEstimatedOrbitalPeriodDays()) ? String.format(Locale.US, "~ %.1f d", evWithParams.getEstimatedOrbitalPeriodDays()) : "-";
                
                String[] cells = {evNum, t0Str, durStr, depthStr, bStr, rpEStr, rpJStr, pEstStr};

                cs.setFont(fontRegular, 8);
                cs.setNonStrokingColor(new Color(40, 40, 40));
                tableX = MARGIN_X;
                for (int j = 0; j < cells.length; j++) {
                    cs.beginText();
                    cs.newLineAtOffset(tableX + 4, rowStartY - 11.5f);
                    cs.showText(cells[j]);
                    cs.endText();
                    tableX += colWidths[j];
                }
                rowStartY -= rowHeight;
            }
        } else {
            // With no events, the single reserved row holds a gray notice.
            cs.beginText();
            cs.setFont(fontOblique, 8);
            cs.setNonStrokingColor(Color.GRAY);
            cs.newLineAtOffset(MARGIN_X + 6, rowStartY - 11.5f);
            cs.showText("No transit events marked for fitting.");
            cs.endText();
            rowStartY -= rowHeight;
        }

        // Add warning note below the table if stellar radius or mass is missing
        if (lcData == null || !lcData.hasStellarRadius() || !lcData.hasStellarMass()) {
            // The warning note needs 16 pt: it starts 4 pt below the table, its baseline sits 8 pt
            // lower, and it takes 4 + 12 pt in all.
            rowStartY = breakPageIfNeeded(doc, ph, rowStartY, 16, pageHeight, fontOblique, contentWidth);
            cs = ph.getCs();
            rowStartY -= 4;
            cs.beginText();
            cs.setFont(fontOblique, 7.5f);
            cs.setNonStrokingColor(new Color(170, 70, 0)); // dark orange warning
            cs.newLineAtOffset(MARGIN_X + 2, rowStartY - 8);
            cs.showText("* Note: Stellar radius or mass could not be resolved from FITS header, TIC v8.2, or Gaia DR3. Planetary size and period estimates are omitted.");
            cs.endText();
            rowStartY -= 12;
        }

        // 3. Potential Planets Table Box
        if (!planets.isEmpty()) {
            // The candidate block is reserved as one unit: a 4 + 12 pt subtitle, a 16 pt header
            // and 16 pt per candidate, i.e. 32 + 16n. Two candidates need 64 pt.
            rowStartY = breakPageIfNeeded(doc, ph, rowStartY, 32 + planets.size() * rowHeight, pageHeight, fontOblique, contentWidth);
            cs = ph.getCs();
            rowStartY -= 4;
            // Draw sub-title
            cs.beginText();
            cs.setFont(fontBold, 8.5f);
            cs.setNonStrokingColor(new Color(50, 50, 50));
            cs.newLineAtOffset(MARGIN_X + 2, rowStartY - 8.5f);
            cs.showText("Potential Planets (grouped by transit duration):");
            cs.endText();
            rowStartY -= 12;
            
            // Draw Header Row
            float planetColWidths[] = {46, 85, 44, 46, 26, 54, 68, 68, 78}; // 9 columns
            // These nine widths also add up to 515 pt.
            String[] planetHeaders = {"Candidate", "Transits", "Mean Dur", "Mean Depth", "b", "Rp (R_Earth)", "Obs. Period", "Est. Period", "Period Diff"};
            
            cs.setNonStrokingColor(new Color(230, 238, 248));
            cs.addRect(MARGIN_X, rowStartY - rowHeight, contentWidth, rowHeight);
            cs.fill();
            
            cs.setFont(fontBold, 7.5f);
            cs.setNonStrokingColor(new Color(20, 35, 60));
            float pTableX = MARGIN_X;
            for (int i = 0; i < planetHeaders.length; i++) {
                cs.beginText();
                cs.newLineAtOffset(pTableX + 3, rowStartY - 10.5f);
                cs.showText(planetHeaders[i]);
                cs.endText();
                pTableX += planetColWidths[i];
            }
            
            rowStartY -= rowHeight;
            
            // Draw Data Rows
            for (LattePotentialPlanet p : planets) {
                // Draw row border line
                cs.setStrokingColor(new Color(220, 225, 235));
                // Each candidate row gets a separator line along its top edge.
                cs.moveTo(MARGIN_X, rowStartY);
                cs.lineTo(MARGIN_X + contentWidth, rowStartY);
                cs.stroke();
                
                String planetName = "Planet " + p.getPlanetDesignator();
                
                // Build transits string (e.g. "#1, #3, #5")
                StringBuilder tranList = new StringBuilder();
                // Each candidate event is mapped back to its 1-based position in events: first by
                // transit time within 1e-4, then by indexOf, and finally by its position inside
                // the candidate. Events at 1.0, 5.0 and 9.0, with a candidate holding 1.0 and 9.0,
                // give "#1, #3".
                for (int i = 0; i < p.getTransitEvents().size(); i++) {
                    if (i > 0) tranList.append(", ");
                    LatteTransitEvent ev = p.getTransitEvents().get(i);
                    int indexInEvents = -1;
                    for (int j = 0; j < events.size(); j++) {
                        if (Math.abs(events.get(j).getTransitTime() - ev.getTransitTime()) < 1e-4) {
                            indexInEvents = j + 1;
                            break;
                        }
                    }
                    if (indexInEvents <= 0) {
                        indexInEvents = events.indexOf(ev) + 1;
                    }
                    tranList.append("#").append(indexInEvents > 0 ? indexInEvents : (i + 1));
                }
                
                String durStr = String.format(Locale.US, "%.2f h", p.getMeanDurationHours());
                String depthStr = String.format(Locale.US, "%.0f ppm", p.getMeanDepthPpm());
                String bStr = !Double.isNaN(p.getMeanImpactParameter()) ? String.format(Locale.US, "%.2f", p.getMeanImpactParameter()) : "-";
                String rpStr = !Double.isNaN(p.getMeanPlanetRadiusEarth()) ? String.format(Locale.US, "%.2f", p.getMeanPlanetRadiusEarth()) : "-";
                // The observed period is printed with 3 decimals, or as "n/a (single)" when the
                // candidate has none.
                String obsStr = p.hasObservedPeriod() ? String.format(Locale.US, "%.3f d", p.getObservedPeriodDays()) : "n/a (single)";
                String estStr = !Double.isNaN(p.getMeanEstimatedPeriodDays()) ? String.format(Locale.US, "~ %.1f d", p.getMeanEstimatedPeriodDays()) : "-";
                
                String periodDiffStr = "-";
                if (p.hasObservedPeriod() && !Double.isNaN(p.getMeanEstimatedPeriodDays())) {
                    // Computed only when both periods exist: diff = observed - estimated, and pct
                    // = diff / observed * 100. An observed 10.0 d with an estimated 8.5 d gives
                    // "+1.5 d (+15%)"; %+ forces the sign to show.
                    double diff = p.getObservedPeriodDays() - p.getMeanEstimatedPeriodDays();
                    double pct = (diff / p.getObservedPeriodDays()) * 100.0;
                    periodDiffStr = String.format(Locale.US, "%+.1f d (%+.0f%%)", diff, pct);
                }
                
                String[] planetRowCells = {planetName, tranList.toString(), durStr, depthStr, bStr, rpStr, obsStr, estStr, periodDiffStr};
                
                cs.setNonStrokingColor(new Color(40, 40, 40));
                pTableX = MARGIN_X;
                for (int j = 0; j < planetRowCells.length; j++) {
                    String rawText = planetRowCells[j];
                    // 5 pt narrower than the column, leaving room for the 3 pt left inset.
                    float maxWidth = planetColWidths[j] - 5; // internal margin adjustment
                    float fontSize = 7.5f;
                    
                    // Calculate text width at default font size
                    float textWidth = fontRegular.getStringWidth(rawText) / 1000f * fontSize;
                    
                    // Scale down font if it exceeds column width
                    if (textWidth > maxWidth && maxWidth > 0) {
                        // Text too wide for its column shrinks by maxWidth / textWidth, but not
                        // below 5.5 pt. A cell 60 pt wide in the 41 pt Candidate column would
                        // scale 7.5 pt to 5.1 pt and is clamped to 5.5 pt, so very long text can
                        // still extend past its column.
                        float ratio = maxWidth / textWidth;
                        fontSize = Math.max(5.5f, fontSize * ratio);
                    }
                    
                    // The font is set per cell because the size can differ from cell to cell.
                    cs.setFont(fontRegular, fontSize);
                    cs.beginText();
                    cs.newLineAtOffset(pTableX + 3, rowStartY - 10.5f);
                    cs.showText(rawText);
                    cs.endText();
                    pTableX += planetColWidths[j];
                }
                rowStartY -= rowHeight;
            }
        }

        // The companions block is 40 pt with its notice box, else 38 pt plus one row per companion.
        rowStartY = breakPageIfNeeded(doc, ph, rowStartY, knownCompanions == null || knownCompanions.isEmpty()
                ? 40 : 38 + knownCompanions.size() * rowHeight, pageHeight, fontOblique, contentWidth);
        // The reserved heights match drawKnownCompanions: 40 = 4 + 12 + 18 pt box + 6, and 38 = 4
        // + 12 + 16 pt header + 6, plus 16 per row.
        cs = ph.getCs();
        rowStartY = drawKnownCompanions(cs, fontBold, fontRegular, fontOblique,
                rowStartY, contentWidth, knownCompanions);

        // 4. Vetting Diagnostics Boxes
        LatteVettingService vettingService = new LatteVettingService();
        // A new LatteVettingService is created for each report; its result feeds the six
        // diagnostic rows below.
        LatteVettingResult vetRes = vettingService.performVetting(lcData, events);
        // Label and box take 4 + 13 + 108 pt.
        rowStartY = breakPageIfNeeded(doc, ph, rowStartY, 125, pageHeight, fontOblique, contentWidth);
        // Re-read after the possible break, for the same reason as above.
        cs = ph.getCs();
        rowStartY = drawVettingDiagnostics(cs, fontBold, fontRegular, fontOblique, rowStartY, contentWidth, vetRes, lcData, tpfStatus);

        // Leaves a 10 pt gap below section 2; the caller continues drawing from this cursor.
        return rowStartY - 10;
    }

    /**
     * Starts a new page when a block of the given height, drawn from y down, would end below
     * MARGIN_BOTTOM + 20, with the same steps as the breaks in the other sections: footer on the
     * old page, stream closed, new page and stream written to the holder. Returns the cursor for the
     * block: the top margin after a break, else y unchanged.
     */
    private float breakPageIfNeeded(PDDocument doc, PDPageHolder ph, float y, float height, float pageHeight,
                                    PDType1Font fontOblique, float contentWidth) throws IOException {
        // The comparison uses >=, so a block ending exactly at 60 pt still fits. With y = 200, a
        // height of 150 ends at 50 and breaks, while a height of 140 ends at 60 and stays on the
        // page.
        if (y - height >= MARGIN_BOTTOM + 20) {
            return y;
        }
        drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
        ph.getCs().close();
        ph.setPageNumber(ph.getPageNumber() + 1);
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        ph.setPage(page);
        ph.setCs(new PDPageContentStream(doc, page));
        ph.setY(pageHeight - MARGIN_TOP);
        // The returned cursor equals the holder's new y. No continuation heading is drawn here, so
        // a caller that wants one adds it itself.
        return ph.getY();
    }

    /**
     * Draws the companions label, then either a notice box or a header plus one row per companion,
     * and returns the cursor below. The caller must reserve the space, since nothing here breaks
     * pages.
     */
    private float drawKnownCompanions(PDPageContentStream cs, PDType1Font fontBold,
                                      PDType1Font fontRegular, PDType1Font fontOblique,
                                      float rowStartY, float contentWidth,
                                      List<LatteKnownCompanionDto> knownCompanions) throws IOException {
        rowStartY -= 4;
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        cs.newLineAtOffset(MARGIN_X + 2, rowStartY - 8.5f);
        cs.showText("Known Exoplanets & Brown Dwarfs (Elrovan DB):");
        cs.endText();
        rowStartY -= 12;

        // A null or empty list draws an 18 pt notice box and returns 6 pt below it, 40 pt in total
        // together with the label.
        if (knownCompanions == null || knownCompanions.isEmpty()) {
            float fallbackBoxHeight = 18;
            cs.setNonStrokingColor(new Color(248, 250, 253));
            cs.addRect(MARGIN_X, rowStartY - fallbackBoxHeight, contentWidth, fallbackBoxHeight);
            cs.fill();
            cs.setStrokingColor(new Color(215, 222, 232));
            cs.setLineWidth(0.6f);
            cs.addRect(MARGIN_X, rowStartY - fallbackBoxHeight, contentWidth, fallbackBoxHeight);
            cs.stroke();

            cs.beginText();
            cs.setFont(fontOblique, 8.0f);
            cs.setNonStrokingColor(new Color(110, 115, 125));
            cs.newLineAtOffset(MARGIN_X + 8, rowStartY - 11.5f);
            cs.showText("No known exoplanets or brown dwarfs recorded in local Elrovan database for this star.");
            cs.endText();
            return rowStartY - (fallbackBoxHeight + 6);
        }

        float rowHeight = 16;
        cs.setNonStrokingColor(new Color(230, 238, 248));
        cs.addRect(MARGIN_X, rowStartY - rowHeight, contentWidth, rowHeight);
        cs.fill();

        // These nine widths add up to 515 pt as well.
        float[] colWidths = {90, 60, 55, 65, 60, 55, 45, 45, 40};
        String[] headers = {"Companion", "Type", "Status", "Period", "Rp (R_Earth)", "Rp (R_Jup)", "a (AU)", "Mp (M_Jup)", "Discovery"};

        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(new Color(20, 35, 60));
        float currX = MARGIN_X;
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(currX + 3, rowStartY - 10.5f);
            cs.showText(headers[i]);
            cs.endText();
            currX += colWidths[i];
        }
        rowStartY -= rowHeight;

        for (LatteKnownCompanionDto candidate : knownCompanions) {
            cs.setStrokingColor(new Color(220, 225, 235));
            cs.moveTo(MARGIN_X, rowStartY);
            cs.lineTo(MARGIN_X + contentWidth, rowStartY);
            cs.stroke();

            // The name is cut to 84 pt (90 minus 6) with an ellipsis. The other cells are short
            // formatted values drawn as they are.
            String nameStr = truncateText(fontRegular, 7.5f, candidate.getName(), colWidths[0] - 6);
            String typeStr = formatCompanionType(candidate.getType(), candidate.getCategory());
            String statusStr = candidate.isConfirmed() ? "Confirmed" : "Candidate";
            String periodStr = candidate.hasPeriod() ? String.format(Locale.US, "%.4f d", candidate.getPeriodDays()) : "-";
            String rpEStr = candidate.hasRadius() ? String.format(Locale.US, "%.2f", candidate.getRadiusEarth()) : "-";
            // Jupiter radius, semi-major axis and mass are shown only when positive and not NaN,
            // so a stored 0 reads "-".
            String rpJStr = !Double.isNaN(candidate.getRadiusJupiter()) && candidate.getRadiusJupiter() > 0 ? String.format(Locale.US, "%.3f", candidate.getRadiusJupiter()) : "-";
            String aStr = !Double.isNaN(candidate.getSemiMajorAxisAu()) && candidate.getSemiMajorAxisAu() > 0 ? String.format(Locale.US, "%.3f AU", candidate.getSemiMajorAxisAu()) : "-";
            String mpStr = !Double.isNaN(candidate.getMassJupiter()) && candidate.getMassJupiter() > 0 ? String.format(Locale.US, "%.2f", candidate.getMassJupiter()) : "-";
            String discMethodStr = formatDiscoveryMethod(candidate.getDiscoveryMethod(), candidate.getDiscoveryYear());

            String[] rowCells = {nameStr, typeStr, statusStr, periodStr, rpEStr, rpJStr, aStr, mpStr, discMethodStr};

            currX = MARGIN_X;
            for (int i = 0; i < rowCells.length; i++) {
                cs.beginText();
                // The status cell is bold green for confirmed companions and bold orange for
                // candidates. Font and colour are reset for every cell, so that colour does not
                // carry over into later cells.
                if (i == 2) {
                    cs.setFont(fontBold, 7.5f);
                    cs.setNonStrokingColor(candidate.isConfirmed() ? new Color(25, 130, 50) : new Color(180, 90, 0));
                } else {
                    cs.setFont(fontRegular, 7.5f);
                    cs.setNonStrokingColor(new Color(40, 40, 40));
                }
                cs.newLineAtOffset(currX + 3, rowStartY - 10.5f);
                cs.showText(rowCells[i]);
                cs.endText();
                currX += colWidths[i];
            }
            rowStartY -= rowHeight;
        }

        // 6 pt gap below the table.
        return rowStartY - 6;
    }

    /**
     * Normalizes a free-text companion type by matching German or English keywords in a fixed
     * order, returning the first label that matches.
     */
    private static String formatCompanionType(String rawType, ObjektKategorie category) {
        // A brown-dwarf category overrides whatever the type text says.
        if (category == ObjektKategorie.BR_ZWERGE) {
            return "Brown Dwarf";
        }
        if (rawType == null || rawType.isBlank()) {
            return "Exoplanet";
        }
        String low = rawType.toLowerCase(Locale.ROOT);
        if (low.contains("brauner zwerg") || low.contains("brown dwarf")) {
            return "Brown Dwarf";
        }
        if (low.contains("gasriese") || low.contains("gas giant")) {
            return "Gas Giant";
        }
        // Both the spelling with "ae" and the umlaut spelling are matched. This test comes before
        // the plain "planet" tests, so "Erdähnlicher Planet" becomes "Terrestrial".
        if (low.contains("erdaehnlich") || low.contains("erd\u00e4hnlich") || low.contains("terrestrial")) {
            return "Terrestrial";
        }
        // "planetar" has to be tested before "planet", which it contains. Otherwise a type such as
        // "Planetary-mass companion" would come out as "Exoplanet".
        if (low.contains("planetar")) {
            return "Planetary Comp.";
        }
        if (low.contains("planet")) {
            return "Exoplanet";
        }
        // Unrecognized type text is returned unchanged, with no length limit here.
        return rawType;
    }

    /**
     * Produces a short label for the 40 pt Discovery column. The year is used only when no method
     * text is available.
     */
    private static String formatDiscoveryMethod(String rawMethod, int year) {
        // Without method text, the year is used if positive; otherwise the cell shows "-".
        if (rawMethod == null || rawMethod.isBlank()) {
            return year > 0 ? String.valueOf(year) : "-";
        }
        // Keyword order decides ties: "Transit Timing Variations" contains "transit", so it gives
        // "Transit", not "Timing".
        String low = rawMethod.toLowerCase(Locale.ROOT);
        if (low.contains("transit")) {
            return "Transit";
        }
        if (low.contains("radial")) {
            return "Radial Vel.";
        }
        if (low.contains("imaging") || low.contains("beobachtung") || low.contains("abbildung")) {
            return "Imaging";
        }
        if (low.contains("microlens") || low.contains("mikrolins")) {
            return "Microlensing";
        }
        if (low.contains("timing") || low.contains("ttv")) {
            return "Timing";
        }
        if (low.contains("astrometr")) {
            return "Astrometry";
        }
        // Other methods are cut to their first 9 characters: "Orbital brightness modulation"
        // becomes "Orbital b".
        return rawMethod.length() > 9 ? rawMethod.substring(0, 9) : rawMethod;
    }

    /**
     * Draws six status rows inside one fixed box and returns the cursor at the box bottom. Space
     * is reserved by the caller.
     */
    private float drawVettingDiagnostics(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                         PDType1Font fontOblique, float rowStartY, float contentWidth,
                                         LatteVettingResult res, LatteLightcurveData data, String tpfStatus) throws IOException {
        // With no result, nothing is drawn and the cursor is returned unchanged, even though the
        // caller reserved 125 pt.
        if (res == null) {
            return rowStartY;
        }

        rowStartY -= 4;
        // Draw sub-section label
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        cs.newLineAtOffset(MARGIN_X + 2, rowStartY - 8.5f);
        cs.showText("Astrophysical & Instrumental Vetting Diagnostics:");
        cs.endText();
        rowStartY -= 13;

        // Draw Vetting Rows Table Box
        float boxHeight = 108; // 6 vetting rows
        // The box is fixed at 108 pt for six rows. The first baseline sits 11 pt down and the rows
        // follow in 16 pt steps, so the sixth baseline is 91 pt down.
        cs.setNonStrokingColor(new Color(248, 250, 253));
        cs.addRect(MARGIN_X, rowStartY - boxHeight, contentWidth, boxHeight);
        cs.fill();
        cs.setStrokingColor(new Color(215, 222, 232));
        cs.setLineWidth(0.6f);
        cs.addRect(MARGIN_X, rowStartY - boxHeight, contentWidth, boxHeight);
        cs.stroke();

        float testY = rowStartY - 11;

        // Test A: Odd-Even Widths & Depths
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Odd-Even Depth Test:",
                res.isOddEvenApplicable() ? (res.isOddEvenPassed() ? "PASSED" : "WARNING") : "N/A",
                res.isOddEvenApplicable() ? (res.isOddEvenPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY,
                res.getOddEvenSummary());
        // Each status maps an applicable, passed test to PASSED in green, an applicable, failed
        // test to WARNING in red, and a test that does not apply to N/A in gray.
        testY -= 16;

        // Test B: Secondary Eclipse Check
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Secondary Eclipse Check (Phase 0.5):",
                res.isSecondaryApplicable() ? (res.isSecondaryPassed() ? "PASSED" : "WARNING") : "N/A",
                res.isSecondaryApplicable() ? (res.isSecondaryPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY,
                res.getSecondarySummary());
        // The momentum-dump row that follows has no applicability flag, so it shows only PASSED or
        // WARNING.
        testY -= 16;

        // Test C: Momentum Dump Cross-Correlation
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Spacecraft Momentum Dumps:",
                res.isMomentumDumpPassed() ? "PASSED" : "WARNING",
                res.isMomentumDumpPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40),
                res.getMomentumDumpSummary());
        testY -= 16;

        // Test D: Planetary Radius Check
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Physical Planet Radius Limit:",
                res.isPlanetaryRadiusApplicable() ? (res.isPlanetaryRadiusPassed() ? "PASSED" : "WARNING") : "N/A",
                res.isPlanetaryRadiusApplicable() ? (res.isPlanetaryRadiusPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY,
                res.getPlanetaryRadiusSummary());
        testY -= 16;

        // Test E: Photometric Noise & Mag Limit
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Photometric Noise & Mag Limit:",
                res.isPhotometricNoiseApplicable() ? (res.isPhotometricNoisePassed() ? "PASSED" : "WARNING") : "N/A",
                res.isPhotometricNoiseApplicable() ? (res.isPhotometricNoisePassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY,
                res.getPhotometricNoiseSummary());
        testY -= 16;

        // 6. Target Pixel File (TPF) Vetting
        boolean hasSmallAperture = (data != null && data.hasSmallApertureData());
        // The TPF row passes exactly when small aperture data is present after the load attempt.
        boolean tpfPassed = hasSmallAperture;
        // tpfStatus is sanitized and its control characters are turned into spaces, so an
        // exception message with line breaks renders as one line. A null status gets a generic
        // text instead.
        String tpfSummary = tpfPassed ? "Target Pixel File analyzed. Small aperture flux & pixel masks verified." :
                (tpfStatus != null ? "TPF unavailable (" + sanitizeForPdf(tpfStatus).replaceAll("\\p{Cntrl}", " ") + "). Aperture tests omitted." :
                "Target Pixel File unavailable. Aperture & pixel tests omitted.");

        // Drawn on the sixth row position, 80 pt below the first baseline.
        drawVettingRow(cs, fontBold, fontRegular, MARGIN_X + 8, testY,
                "Target Pixel File (TPF) Vetting:",
                tpfPassed ? "PASSED" : "WARNING",
                tpfPassed ? new Color(25, 135, 60) : new Color(210, 40, 40),
                tpfSummary);

        // Returns the bottom edge of the box.
        return rowStartY - boxHeight;
    }

    /**
     * Uses a single text object: the bold test name, the coloured status in brackets, then the
     * regular summary. Each showText continues where the previous one ended.
     */
    private void drawVettingRow(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                float x, float y, String testName, String status, Color statusColor, String summary) throws IOException {
        // Truncate summary to ensure it fits inside the rectangle
        String displaySummary = summary != null ? summary : "";
        // Summaries longer than 95 characters become their first 92 characters plus "...", 95 in
        // all. The limit counts characters, not points, so very wide glyphs can still reach the
        // box edge.
        if (displaySummary.length() > 95) {
            displaySummary = displaySummary.substring(0, 92) + "...";
        }

        // Test Name (bold)
        cs.beginText();
        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(new Color(30, 30, 30));
        cs.newLineAtOffset(x, y);
        cs.showText(testName + "  [");
        // A colour change inside the text object affects only the glyphs shown after it.
        cs.setNonStrokingColor(statusColor);
        cs.showText(status);
        cs.setNonStrokingColor(new Color(30, 30, 30));
        cs.showText("]  ");
        
        // Summary (regular)
        cs.setFont(fontRegular, 7);
        cs.setNonStrokingColor(new Color(60, 60, 60));
        cs.showText(displaySummary);
        cs.endText();
    }

    /**
     * Draws a separator rule, two underlined link words with gray text between them, and a
     * right-aligned page number. page must be the page cs draws on, because the link annotations
     * are attached to page.
     */
    private void drawFooter(PDPage page, PDPageContentStream cs, PDType1Font fontOblique, int pageNum, float contentWidth) throws IOException {
        cs.setStrokingColor(new Color(220, 220, 220));
        cs.setLineWidth(0.5f);
        // The rule at MARGIN_BOTTOM + 12 = 52 pt lies below the 60 pt break threshold, so content
        // that respects the threshold stays above it.
        cs.moveTo(MARGIN_X, MARGIN_BOTTOM + 12);
        cs.lineTo(MARGIN_X + contentWidth, MARGIN_BOTTOM + 12);
        cs.stroke();
        
        // Footer text with linked parts
        String elrovanVer = getElrovanVersion();
        String linkedName = "Elrovan";
        // The version part is left out when the configuration has none or it is blank.
        String grayRemainder = (elrovanVer != null && !elrovanVer.isBlank() ? " v" + elrovanVer : "")
                + " - PLATTE - ";
        String latteName = "original LATTE";
        String grayEnd = " redeveloped in Java and improved";
        
        // Widths measured at 8 pt give the x advance of each piece, so pieces drawn in separate
        // text objects still line up as one line.
        float lnW = fontOblique.getStringWidth(linkedName) / 1000f * 8.0f;
        float grW = fontOblique.getStringWidth(grayRemainder) / 1000f * 8.0f;
        float ltW = fontOblique.getStringWidth(latteName) / 1000f * 8.0f;

        Color blueLinkColor = new Color(25, 70, 170);
        
        float currX = MARGIN_X;
        
        // 1. Linked Elrovan
        cs.beginText();
        cs.setFont(fontOblique, 8.0f);
        cs.setNonStrokingColor(blueLinkColor);
        cs.newLineAtOffset(currX, MARGIN_BOTTOM);
        cs.showText(linkedName);
        cs.endText();
        cs.setStrokingColor(blueLinkColor);
        cs.setLineWidth(0.5f);
        cs.moveTo(currX, MARGIN_BOTTOM - 1);
        cs.lineTo(currX + lnW, MARGIN_BOTTOM - 1);
        cs.stroke();
        PDAnnotationLink ln1 = new PDAnnotationLink();
        // The link rectangle starts 2 pt below the baseline and is 11 pt tall, covering the 8 pt
        // glyphs and the underline. The zero-width border style suppresses the border box a link
        // annotation shows by default.
        ln1.setRectangle(new PDRectangle(currX, MARGIN_BOTTOM - 2, lnW, 11));
        PDActionURI uri1 = new PDActionURI();
        uri1.setURI("https://www.astro-portal.example");
        ln1.setAction(uri1);
        PDBorderStyleDictionary bs1 = new PDBorderStyleDictionary();
        bs1.setWidth(0.0f);
        ln1.setBorderStyle(bs1);
        page.getAnnotations().add(ln1);
        currX += lnW;
        
        // 2. Gray version and PLATTE name
        cs.beginText();
        cs.setFont(fontOblique, 8.0f);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(currX, MARGIN_BOTTOM);
        cs.showText(grayRemainder);
        cs.endText();
        currX += grW;
        
        // 3. Linked LATTE
        cs.beginText();
        cs.setFont(fontOblique, 8.0f);
        cs.setNonStrokingColor(blueLinkColor);
        cs.newLineAtOffset(currX, MARGIN_BOTTOM);
        cs.showText(latteName);
        cs.endText();
        cs.setStrokingColor(blueLinkColor);
        cs.setLineWidth(0.5f);
        cs.moveTo(currX, MARGIN_BOTTOM - 1);
        cs.lineTo(currX + ltW, MARGIN_BOTTOM - 1);
        cs.stroke();
        PDAnnotationLink ln2 = new PDAnnotationLink();
        ln2.setRectangle(new PDRectangle(currX, MARGIN_BOTTOM - 2, ltW, 11));
        PDActionURI uri2 = new PDActionURI();
        uri2.setURI("https://github.com/noraeisner/LATTE");
        ln2.setAction(uri2);
        PDBorderStyleDictionary bs2 = new PDBorderStyleDictionary();
        bs2.setWidth(0.0f);
        ln2.setBorderStyle(bs2);
        page.getAnnotations().add(ln2);
        currX += ltW;
        
        // 4. Gray remainder
        cs.beginText();
        cs.setFont(fontOblique, 8.0f);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(currX, MARGIN_BOTTOM);
        cs.showText(grayEnd);
        cs.endText();
        
        // Draw Page Number right-aligned at the content edge
        String pageStr = "Page " + pageNum;
        // Right-aligned at x = MARGIN_X + contentWidth - width, so the text ends at about 555 pt
        // on A4 whatever the page number's length.
        float pageWidth = fontOblique.getStringWidth(pageStr) / 1000 * 8.0f;
        cs.beginText();
        cs.setFont(fontOblique, 8);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(MARGIN_X + contentWidth - pageWidth, MARGIN_BOTTOM);
        cs.showText(pageStr);
        cs.endText();
    }
    
    /**
     * Returns the configured version, trimmed. A null configuration, a null version or any
     * exception while reading it gives null, so the footer can still be drawn.
     */
    private String getElrovanVersion() {
        try {
            KonfigurationDTO dKonfig = KonfiguratorFabrik.getKonfigurator().read();
            if (dKonfig == null || dKonfig.getVersion() == null) {
                return null;
            }
            String version = dKonfig.getVersion().trim();
            return version;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when TPF data is available, and also for null data. Otherwise it returns a
     * reason string, which the header notice, the banner and the TPF vetting row display.
     * Exceptions from the load call are caught and turned into that reason.
     */
    private String ensureTpfLoadedQuietly(long ticId, int sector, LatteLightcurveData lcData) {
        // Early exit when there is nothing to load: null data, or data already holding small
        // aperture data. A missing service yields only the generic reason.
        if (lcData == null || lcData.hasSmallApertureData() || lightcurveService == null) {
            return (lcData != null && !lcData.hasSmallApertureData()) ? "Target Pixel File data not present" : null;
        }
        // If the URI is missing AND no TPF file is in cache, we can't possibly download or extract it
        if (lcData.getTpDataUri() == null && !lightcurveService.isTpfCached(ticId, sector)) {
            // Without a download URI and without a cached file there is no source to load from, so
            // no load is attempted.
            LOGGER.warn("Kein Target Pixel File fuer TIC {}, Sektor {} in MAST gefunden", ticId, sector);
            return "No Target Pixel File URI found in MAST archive";
        }
        try {
            lightcurveService.ensureTpfLoaded(ticId, sector, lcData);
        } catch (Exception e) {
            // Report the failure reason instead of aborting the report
            LOGGER.warn("Target Pixel File fuer PDF-Report konnte nicht geladen werden: {}", e.getMessage());
            // The exception message becomes the reason shown in the report, instead of the
            // exception aborting it.
            return e.getMessage();
        }
        // A load call can finish without producing small aperture data; that case gets its own
        // reason.
        return lcData.hasSmallApertureData() ? null : "Target Pixel File could not be loaded";
    }

    private float drawTpfUnavailableBanner(PDDocument doc, PDPageHolder ph, float contentWidth, float pageHeight,
                                           PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontOblique,
                                           String tpfStatus) throws IOException {
        PDPage page = ph.getPage();
        PDPageContentStream cs = ph.getCs();
        int pageNum = ph.getPageNumber();
        float currentY = ph.getY();

        // The banner needs 32 pt. On a break, the holder's page, stream and number are updated at
        // once, and its y at the end of the method.
        if (currentY - 32 < MARGIN_BOTTOM + 20) {
            drawFooter(page, cs, fontOblique, pageNum, contentWidth);
            cs.close();
            pageNum++;
            page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            currentY = pageHeight - MARGIN_TOP;
            ph.setPage(page);
            ph.setCs(cs);
            ph.setPageNumber(pageNum);
        }

        float bannerHeight = 24;
        cs.setNonStrokingColor(new Color(254, 242, 242)); // Red-50
        cs.addRect(MARGIN_X, currentY - bannerHeight, contentWidth, bannerHeight);
        cs.fill();
        cs.setStrokingColor(new Color(239, 68, 68)); // Red-500
        cs.setLineWidth(0.8f);
        cs.addRect(MARGIN_X, currentY - bannerHeight, contentWidth, bannerHeight);
        cs.stroke();

        cs.beginText();
        cs.setFont(fontBold, 8.0f);
        cs.setNonStrokingColor(new Color(185, 28, 28)); // Red-800
        cs.newLineAtOffset(MARGIN_X + 6, currentY - 10);
        cs.showText("[!] Target Pixel File (TPF) Unavailable: ");
        
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(127, 29, 29)); // Dark red-ish text
        // The reason appears in parentheses when it is non-blank; for example, the missing-URI
        // reason is placed ahead of the list of omitted diagnostics.
        String reason = (tpfStatus != null && !tpfStatus.isBlank())
                ? "(" + sanitizeForPdf(tpfStatus).replaceAll("\\p{Cntrl}", " ") + ") " : "";
        String details = reason + "Aperture size test, pixel masks, difference flux, and per-pixel lightcurves omitted.";
        // Text over 115 characters is cut to 112 plus "..." so it stays inside the banner.
        if (details.length() > 115) {
            details = details.substring(0, 112) + "...";
        }
        cs.showText(details);
        cs.endText();

        currentY -= (bannerHeight + 12);
        // The cursor is both stored in the holder and returned, so either form of read-back works.
        ph.setY(currentY);
        return currentY;
    }

    private float drawEventTpfOmittedNotice(PDDocument doc, PDPageHolder ph, float contentWidth, float pageHeight,
                                            PDType1Font fontBold, PDType1Font fontOblique, int eventIndex) throws IOException {
        PDPage page = ph.getPage();
        PDPageContentStream cs = ph.getCs();
        int pageNum = ph.getPageNumber();
        float currentY = ph.getY();

        // The notice needs 22 pt; it is 16 pt tall and the cursor drops 24 pt in all.
        if (currentY - 22 < MARGIN_BOTTOM + 20) {
            drawFooter(page, cs, fontOblique, pageNum, contentWidth);
            cs.close();
            pageNum++;
            page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            currentY = pageHeight - MARGIN_TOP;
            ph.setPage(page);
            ph.setCs(cs);
            ph.setPageNumber(pageNum);
        }

        float noticeHeight = 16;
        cs.setNonStrokingColor(new Color(254, 242, 242)); // Red-50
        cs.addRect(MARGIN_X, currentY - noticeHeight, contentWidth, noticeHeight);
        cs.fill();
        cs.setStrokingColor(new Color(248, 113, 113)); // Red-400
        cs.setLineWidth(0.5f);
        cs.addRect(MARGIN_X, currentY - noticeHeight, contentWidth, noticeHeight);
        cs.stroke();

        cs.beginText();
        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(new Color(185, 28, 28)); // Red-800
        cs.newLineAtOffset(MARGIN_X + 6, currentY - 11);
        cs.showText("Event #" + eventIndex + " Aperture & Pixel Diagnostics: ");
        
        cs.setFont(fontOblique, 7.0f);
        cs.setNonStrokingColor(new Color(127, 29, 29));
        cs.showText("Omitted (Target Pixel File could not be retrieved from MAST archive).");
        cs.endText();

        currentY -= (noticeHeight + 8);
        ph.setY(currentY);
        return currentY;
    }

    /**
     * Draws section 5. When a pulsation is detected it adds two tests; otherwise it draws a single
     * status box.
     */
    private void drawPulsationSection(PDDocument doc, PDPageHolder ph, long ticId, int sector,
                                      float contentWidth, float pageHeight,
                                      PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontOblique,
                                      LattePulsationResult res) throws IOException {
        if (res == null) {
            return;
        }

        // Check space for title block
        if (ph.getY() - 100 < MARGIN_BOTTOM + 20) {
            // 100 pt is reserved for the title and the status box. A page started here gets no
            // continuation heading.
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);
        }

        // Draw Section Title
        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 12);
        ph.getCs().setNonStrokingColor(new Color(25, 45, 85));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 12);
        ph.getCs().showText("5. Stellar Pulsation & Transit Disentanglement");
        ph.getCs().endText();

        // Subheader with Target ID
        String idsText = "Target: TIC " + ticId + "  |  Sector: " + sector;
        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 8);
        ph.getCs().setNonStrokingColor(new Color(100, 116, 139));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 24);
        ph.getCs().showText(idsText);
        ph.getCs().endText();

        // The title and the ID line take 32 pt.
        ph.setY(ph.getY() - 32);

        if (!res.isPulsationDetected()) {
            // Draw simple "no pulsation" status box and terminate summary
            float statusHeight = 28;
            // Without a detected pulsation, a 28 pt green box ends the section, using 40 pt of the
            // page.
            ph.getCs().setNonStrokingColor(new Color(240, 253, 244)); // green-50
            ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
            ph.getCs().fill();

            ph.getCs().setStrokingColor(new Color(34, 197, 94)); // green-500
            ph.getCs().setLineWidth(0.8f);
            ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
            ph.getCs().stroke();

            ph.getCs().beginText();
            ph.getCs().setFont(fontBold, 8.5f);
            ph.getCs().setNonStrokingColor(new Color(21, 128, 61)); // green-800
            ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 11);
            ph.getCs().showText("[OK] No Significant Stellar Pulsation Detected");
            ph.getCs().endText();

            ph.getCs().beginText();
            ph.getCs().setFont(fontRegular, 7.5f);
            ph.getCs().setNonStrokingColor(new Color(55, 65, 81));
            ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 22);
            ph.getCs().showText("No coherent stellar pulsation or pulsating variable catalog match found for this target. Transit signal is unaffected by stellar variability.");
            ph.getCs().endText();

            ph.setY(ph.getY() - (statusHeight + 12));
            return;
        }

        // Draw Pulsation Detected status box
        float statusHeight = 32;
        ph.getCs().setNonStrokingColor(new Color(239, 246, 255)); // blue-50
        ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
        ph.getCs().fill();

        ph.getCs().setStrokingColor(new Color(59, 130, 246)); // blue-500
        ph.getCs().setLineWidth(0.8f);
        ph.getCs().addRect(MARGIN_X, ph.getY() - statusHeight, contentWidth, statusHeight);
        ph.getCs().stroke();

        // The headline is formatted with Locale.US, e.g. "P = 5.50 h (f = 4.36 c/d, Amp = 850 ppm,
        // S/N = 12.3)". A non-empty catalog variable type is appended after "  |  ", and the whole
        // line is sanitized when drawn.
        String headline = String.format(Locale.US,
                "[!] Coherent Stellar Pulsation Detected: P = %.2f h (f = %.2f c/d, Amp = %.0f ppm, S/N = %.1f)",
                res.getDominantPeriodHours(), res.getDominantFrequencyCpd(), res.getDominantAmplitudePpm(), res.getSnr());
        
        if (res.getCatalogVariableType() != null && !res.getCatalogVariableType().isEmpty()) {
            headline += "  |  " + res.getCatalogVariableType();
        }

        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 8.5f);
        ph.getCs().setNonStrokingColor(new Color(29, 78, 216)); // blue-700
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 12);
        ph.getCs().showText(sanitizeForPdf(headline));
        ph.getCs().endText();

        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 7.5f);
        ph.getCs().setNonStrokingColor(new Color(55, 65, 81));
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 23);
        ph.getCs().showText("Stellar oscillations identified. Harmonic pre-whitening and transit phase-drift tests applied to evaluate transit credibility.");
        ph.getCs().endText();

        // 32 pt box plus a 12 pt gap.
        ph.setY(ph.getY() - (statusHeight + 12));

        // --- Test 1: Pre-Whitening & Residuals Analysis ---
        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 9.5f);
        ph.getCs().setNonStrokingColor(new Color(30, 41, 59));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 10);
        ph.getCs().showText("Test 1: Pre-Whitening & Residuals Analysis (Transit Profile Preservation)");
        ph.getCs().endText();

        ph.setY(ph.getY() - 16);

        // The Test 1 box is 44 pt tall, with the verdict, depth line and detail line at 11, 22 and
        // 34 pt down. Its colours follow isTest1Passed.
        float infoBoxHeight = 44;
        boolean t1Pass = res.isTest1Passed();
        Color t1BgColor = t1Pass ? new Color(240, 253, 244) : new Color(254, 242, 242);
        Color t1BorderColor = t1Pass ? new Color(34, 197, 94) : new Color(220, 53, 69);
        Color t1TextColor = t1Pass ? new Color(21, 128, 61) : new Color(185, 28, 28);

        ph.getCs().setNonStrokingColor(t1BgColor);
        ph.getCs().addRect(MARGIN_X, ph.getY() - infoBoxHeight, contentWidth, infoBoxHeight);
        ph.getCs().fill();
        ph.getCs().setStrokingColor(t1BorderColor);
        ph.getCs().setLineWidth(0.8f);
        ph.getCs().addRect(MARGIN_X, ph.getY() - infoBoxHeight, contentWidth, infoBoxHeight);
        ph.getCs().stroke();

        String t1Status = t1Pass ? "[PASSED] " : "[WARNING] ";
        String t1Summary = res.getTest1Verdict();
        String t1Msg = t1Status + t1Summary;

        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 8.0f);
        ph.getCs().setNonStrokingColor(t1TextColor);
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 11);
        ph.getCs().showText(sanitizeForPdf(t1Msg));
        ph.getCs().endText();

        // The preservation ratio is a fraction printed as a percent: 0.873 shows "87.3%
        // preserved".
        String t1DepthStr = String.format(Locale.US, 
                "Raw Depth: %.0f ppm  ->  Residual Depth: %.0f ppm (%.1f%% preserved)  |  Transit S/N: %.1f -> %.1f",
                res.getRawTransitDepthPpm(), res.getResidualTransitDepthPpm(), res.getDepthPreservationRatio() * 100.0,
                res.getRawSnr(), res.getResidualSnr());

        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 7.5f);
        ph.getCs().setNonStrokingColor(new Color(55, 65, 81));
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 22);
        ph.getCs().showText(t1DepthStr);
        ph.getCs().endText();

        String t1Detail = res.getTest1Details();
        // Details over 115 characters are cut to 112 plus "...".
        if (t1Detail != null && t1Detail.length() > 115) {
            t1Detail = t1Detail.substring(0, 112) + "...";
        }
        ph.getCs().beginText();
        ph.getCs().setFont(fontOblique, 7.0f);
        ph.getCs().setNonStrokingColor(new Color(100, 116, 139));
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 34);
        ph.getCs().showText(sanitizeForPdf(t1Detail != null ? t1Detail : ""));
        ph.getCs().endText();

        // 44 pt box plus a 14 pt gap.
        ph.setY(ph.getY() - (infoBoxHeight + 14));

        // --- Test 2: Pulsation Phase Drift & Local Depth Consistency ---
        // Calculate space requirement for the phase table (Test 2)
        int numEvents = res.getTransitPhaseInfos().size();
        // Reserves 50 pt for the title, header and verdict plus 16 pt per event, while rows are
        // drawn 15 pt tall. With 4 events that is 114 pt above the 65 pt threshold, so the cursor
        // must be at least 179 pt.
        float t2TableHeight = 50 + (numEvents * 16); // Title, header and verdict + rows
        
        if (ph.getY() - t2TableHeight < MARGIN_BOTTOM + 25) {
            drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
            ph.getCs().close();
            ph.setPageNumber(ph.getPageNumber() + 1);
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            ph.setPage(page);
            ph.setCs(new PDPageContentStream(doc, page));
            ph.setY(pageHeight - MARGIN_TOP);

            ph.getCs().beginText();
            ph.getCs().setFont(fontBold, 11);
            ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
            ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
            ph.getCs().showText("5. Stellar Pulsation & Transit Disentanglement (continued) - TIC " + ticId);
            ph.getCs().endText();
            ph.setY(ph.getY() - 20);
        }

        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 9.5f);
        ph.getCs().setNonStrokingColor(new Color(30, 41, 59));
        ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 10);
        ph.getCs().showText("Test 2: Pulsation Phase Drift & Local Depth Consistency");
        ph.getCs().endText();

        ph.setY(ph.getY() - 16);

        List<LatteTransitPulsationInfo> phaseInfos = res.getTransitPhaseInfos();
        // Without phase infos, only the title and the verdict box are drawn.
        if (phaseInfos != null && !phaseInfos.isEmpty()) {
            drawPulsationTest2TableHeader(ph.getCs(), fontBold, ph.getY(), contentWidth);
            ph.setY(ph.getY() - 18);

            float rowHeight = 15;
            int rowIdx = 0;
            for (LatteTransitPulsationInfo info : phaseInfos) {
                // A row break repeats the continuation heading and the table header on the new
                // page.
                if (ph.getY() - rowHeight < MARGIN_BOTTOM + 25) {
                    drawFooter(ph.getPage(), ph.getCs(), fontOblique, ph.getPageNumber(), contentWidth);
                    ph.getCs().close();
                    ph.setPageNumber(ph.getPageNumber() + 1);
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    ph.setPage(page);
                    ph.setCs(new PDPageContentStream(doc, page));
                    ph.setY(pageHeight - MARGIN_TOP);

                    ph.getCs().beginText();
                    ph.getCs().setFont(fontBold, 11);
                    ph.getCs().setNonStrokingColor(new Color(60, 60, 60));
                    ph.getCs().newLineAtOffset(MARGIN_X, ph.getY() - 11);
                    ph.getCs().showText("5. Stellar Pulsation & Transit Disentanglement (continued) - TIC " + ticId);
                    ph.getCs().endText();
                    ph.setY(ph.getY() - 20);

                    drawPulsationTest2TableHeader(ph.getCs(), fontBold, ph.getY(), contentWidth);
                    ph.setY(ph.getY() - 18);
                }

                // The alternating shade continues across page breaks, because rowIdx is not reset.
                boolean altRow = (rowIdx % 2 == 1);
                drawPulsationTest2TableRow(ph.getCs(), fontBold, fontRegular, ph.getY(), contentWidth, info, altRow);
                ph.setY(ph.getY() - rowHeight);
                rowIdx++;
            }
            ph.setY(ph.getY() - 6);
        }

        // The 24 pt verdict box is drawn at the cursor left after the rows, without a space check
        // of its own.
        float verdictHeight = 24;
        boolean t2Pass = res.isTest2Passed();
        Color t2BgColor = t2Pass ? new Color(240, 253, 244) : new Color(254, 242, 242);
        Color t2BorderColor = t2Pass ? new Color(34, 197, 94) : new Color(220, 53, 69);
        Color t2TextColor = t2Pass ? new Color(21, 128, 61) : new Color(185, 28, 28);

        ph.getCs().setNonStrokingColor(t2BgColor);
        ph.getCs().addRect(MARGIN_X, ph.getY() - verdictHeight, contentWidth, verdictHeight);
        ph.getCs().fill();
        ph.getCs().setStrokingColor(t2BorderColor);
        ph.getCs().setLineWidth(0.8f);
        ph.getCs().addRect(MARGIN_X, ph.getY() - verdictHeight, contentWidth, verdictHeight);
        ph.getCs().stroke();

        String t2Status = t2Pass ? "[PASSED] " : "[WARNING] ";
        String t2Summary = res.getTest2Verdict();
        String t2Msg = t2Status + t2Summary;

        ph.getCs().beginText();
        ph.getCs().setFont(fontBold, 7.5f);
        ph.getCs().setNonStrokingColor(t2TextColor);
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 9);
        ph.getCs().showText(sanitizeForPdf(t2Msg));
        ph.getCs().endText();

        String t2Detail = res.getTest2Details();
        // Details over 120 characters are cut to 117 plus "...".
        if (t2Detail != null && t2Detail.length() > 120) {
            t2Detail = t2Detail.substring(0, 117) + "...";
        }
        ph.getCs().beginText();
        ph.getCs().setFont(fontRegular, 7.0f);
        ph.getCs().setNonStrokingColor(new Color(55, 65, 81));
        ph.getCs().newLineAtOffset(MARGIN_X + 8, ph.getY() - 18);
        ph.getCs().showText(sanitizeForPdf(t2Detail != null ? t2Detail : ""));
        ph.getCs().endText();

        // 24 pt box plus a 10 pt gap.
        ph.setY(ph.getY() - (verdictHeight + 10));
    }

    /**
     * The columns start at 40, 105, 215, 340 and 450 pt, each with an 8 pt inset.
     * drawPulsationTest2TableRow advances by the same steps of 65, 110, 125 and 110, so both
     * methods must change together.
     */
    private void drawPulsationTest2TableHeader(PDPageContentStream cs, PDType1Font fontBold, float y, float width) throws IOException {
        float rowHeight = 16;
        cs.setNonStrokingColor(new Color(51, 65, 85)); // slate-700
        cs.addRect(MARGIN_X, y - rowHeight, width, rowHeight);
        cs.fill();

        float currX = MARGIN_X;
        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(Color.WHITE);

        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11.5f);
        cs.showText("Event #");
        cs.endText();
        currX += 65;

        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11.5f);
        cs.showText("Transit T0 (BTJD)");
        cs.endText();
        currX += 110;

        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11.5f);
        cs.showText("Pulsation Phase (phi)");
        cs.endText();
        currX += 125;

        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11.5f);
        cs.showText("Oscillation State");
        cs.endText();
        currX += 110;

        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11.5f);
        cs.showText("Local Depth");
        cs.endText();
    }

    /**
     * Draws one 15 pt row with the same column steps as the header. Only the oscillation-state
     * cell changes style.
     */
    private void drawPulsationTest2TableRow(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                            float y, float width, LatteTransitPulsationInfo info, boolean altRow) throws IOException {
        float rowHeight = 15;
        
        cs.setNonStrokingColor(altRow ? new Color(248, 250, 252) : Color.WHITE);
        cs.addRect(MARGIN_X, y - rowHeight, width, rowHeight);
        cs.fill();

        cs.setStrokingColor(new Color(226, 232, 240));
        cs.setLineWidth(0.4f);
        cs.moveTo(MARGIN_X, y - rowHeight);
        cs.lineTo(MARGIN_X + width, y - rowHeight);
        cs.stroke();

        float currX = MARGIN_X;
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(15, 23, 42));

        // Column 1: Event #
        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11);
        cs.showText("Transit #" + info.getTransitIndex());
        cs.endText();
        currX += 65;

        // Column 2: Transit T0 (BTJD)
        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11);
        cs.showText(String.format(Locale.US, "%.4f", info.getTransitTime()));
        cs.endText();
        currX += 110;

        // Column 3: Pulsation Phase (phi)
        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11);
        cs.showText(String.format(Locale.US, "phi = %.3f", info.getPulsationPhase()));
        cs.endText();
        currX += 125;

        // Column 4: Oscillation State (colored)
        boolean isTrough = "Near Trough".equals(info.getBackgroundState());
        // Only the exact text "Near Trough" is shown in bold red; any other state is shown in
        // regular green.
        if (isTrough) {
            cs.setFont(fontBold, 7.5f);
            cs.setNonStrokingColor(new Color(185, 28, 28)); // red-800
        } else {
            cs.setFont(fontRegular, 7.5f);
            cs.setNonStrokingColor(new Color(21, 128, 61)); // green-800
        }
        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11);
        cs.showText(info.getBackgroundState());
        cs.endText();
        currX += 110;

        // Column 5: Local Depth
        cs.setFont(fontRegular, 7.5f);
        // Font and colour are reset, because the state column changed them.
        cs.setNonStrokingColor(new Color(15, 23, 42));
        cs.beginText();
        cs.newLineAtOffset(currX + 8, y - 11);
        cs.showText(String.format(Locale.US, "%.0f ppm", info.getLocalDepthPpm()));
        cs.endText();
    }

    /**
     * Starts at the top margin, about 801.89 pt on A4, and returns the cursor below the header: 90
     * pt lower without the TPF notice, 102 pt lower with it.
     */
    private float drawReportHeader(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                   float pageHeight, float contentWidth, long ticId, int sector,
                                   LatteLightcurveData lcData, List<LatteTransitEvent> events, String tpfStatus) throws IOException {
        float currentY = pageHeight - MARGIN_TOP;

        // Report Title
        cs.beginText();
        cs.setFont(fontBold, 18);
        cs.setNonStrokingColor(new Color(25, 60, 140));
        cs.newLineAtOffset(MARGIN_X, currentY - 18);
        cs.showText("PLATTE - Transit Vetting Report");
        cs.endText();
        currentY -= 26;

        cs.beginText();
        cs.setFont(fontRegular, 10);
        cs.setNonStrokingColor(Color.DARK_GRAY);
        cs.newLineAtOffset(MARGIN_X, currentY - 10);
        cs.showText("Elrovan Lightcurve Analysis Tool for Transiting Exoplanets (PLATTE)");
        cs.endText();
        currentY -= 18;

        // Divider line
        cs.setStrokingColor(new Color(200, 200, 200));
        cs.setLineWidth(1.0f);
        cs.moveTo(MARGIN_X, currentY);
        cs.lineTo(MARGIN_X + contentWidth, currentY);
        cs.stroke();
        currentY -= 14;

        // Target Metadata
        String generatedAt = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.US));
        // The counts fall back to 0 for null events or data. The timestamp above uses the default
        // time zone, shown with its abbreviation through the pattern letter z.
        int transitCount = events != null ? events.size() : 0;
        int dataPointsCount = lcData != null ? lcData.getDataPointCount() : 0;
        // Bold labels and regular values alternate inside one text object, each showText
        // continuing on the same line.
        cs.beginText();
        cs.setFont(fontBold, 10);
        cs.setNonStrokingColor(Color.BLACK);
        cs.newLineAtOffset(MARGIN_X, currentY - 10);
        cs.showText("Target TIC ID: ");
        cs.setFont(fontRegular, 10);
        cs.showText(String.valueOf(ticId));
        
        cs.setFont(fontBold, 10);
        cs.showText("   |   Sector: ");
        cs.setFont(fontRegular, 10);
        cs.showText(String.valueOf(sector));
        
        cs.setFont(fontBold, 10);
        cs.showText("   |   Data Points: ");
        cs.setFont(fontRegular, 10);
        cs.showText(String.valueOf(dataPointsCount));

        cs.setFont(fontBold, 10);
        cs.showText("   |   Marked Transits: ");
        cs.setFont(fontRegular, 10);
        cs.showText(String.valueOf(transitCount));
        cs.endText();
        currentY -= 14;

        cs.beginText();
        cs.setFont(fontRegular, 9);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(MARGIN_X, currentY - 9);
        cs.showText("Generated on: " + generatedAt);
        cs.endText();

        // Show TPF notice if the TPF is unavailable
        if (tpfStatus != null) {
            // The notice depends on tpfStatus, not on hasSmallApertureData. With null data there
            // is no status, and so no notice.
            cs.beginText();
            cs.setFont(fontBold, 8.5f);
            cs.setNonStrokingColor(new Color(200, 30, 30));
            cs.newLineAtOffset(MARGIN_X, currentY - 22);
            cs.showText("[!] Notice: Target Pixel File (TPF) unavailable - Aperture & pixel vetting diagnostics are omitted");
            cs.endText();
            currentY -= 30;
        } else {
            currentY -= 18;
        }
        return currentY;
    }

    /**
     * Helper class to track current PDF pages and positions.
     */
    private static class PDPageHolder {
        /**
         * page and cs must refer to the same page, because the footer attaches its link
         * annotations to page while drawing on cs. pageNumber starts at the caller's count and
         * rises by one at each break, and y is the cursor in points from the page bottom. Helpers
         * change one shared instance, and callers read all four values back.
         */
        private PDPage page;
        private PDPageContentStream cs;
        private int pageNumber;
        private float y;

        PDPageHolder(PDPage page, PDPageContentStream cs, int pageNumber, float y) {
            this.page = page;
            this.cs = cs;
            this.pageNumber = pageNumber;
            this.y = y;
        }

        public PDPage getPage() { return page; }
        public void setPage(PDPage page) { this.page = page; }

        public PDPageContentStream getCs() { return cs; }
        public void setCs(PDPageContentStream cs) { this.cs = cs; }

        public int getPageNumber() { return pageNumber; }
        public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }

        public float getY() { return y; }
        public void setY(float y) { this.y = y; }
    }
}
