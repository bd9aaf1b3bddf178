/*
 * Lays out the transit-diagnostic, TTV and nearby-star parts of a PDF report. It renders
 * JFreeChart charts and factory-built images to bitmaps, embeds them losslessly and draws each at
 * x = 40 across the content width. Every drawing method shares the page context: it reserves space
 * with ensureSpace, draws below the current y and then lowers y by the block height plus a gap, so
 * the order of calls fixes the order on the page. Pixel flux, per-pixel lightcurves, Gaia stars
 * and nearest neighbours are loaded on demand through the optional service and stored back on the
 * lightcurve objects for later reuse.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.charts.LatteImageFactory;
import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteMissingTransitInfo;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LattePerPixelLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.dto.LatteTtvResult;
import de.elrovan.platte.services.LatteLightcurveService;
import de.elrovan.platte.services.LatteTransitAnalysisService;
import de.elrovan.platte.services.LatteTtvService;
import de.elrovan.platte.vetting.LatteNearbyBlendTestResult;
import de.elrovan.platte.vetting.LatteNearestNeighboursTestResult;
import de.elrovan.platte.vetting.LattePixelVettingService;
import de.elrovan.platte.vetting.LatteVettingStatus;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Renders the transit geometry, phase-folded, per-transit diagnostics
 * (marked transit cutouts, SAP vs. PDCSAP, centroid and aperture-size charts,
 * aperture pixel masks, in-/out-of-transit and difference flux images,
 * per-pixel lightcurves), TTV/O-C diagnostics and nearest-neighbour /
 * field-survey sections of the PDF report.
 */
public final class LattePdfTransitDiagnosticsRenderer {

    private LattePdfTransitDiagnosticsRenderer() {
        // Utility class
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Transit Geometry & Impact Parameter Section
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Draws the Transit Geometry & Stellar Disk Projection section showing candidate disk overlaps and impact parameter.
     */
    public static void drawTransitGeometrySection(LattePdfPageContext ctx, int selectedSector,
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits) throws IOException {
        // No transits means no candidates to group, so the section is skipped before anything is
        // reserved or drawn on the page.
        if (detectedTransits == null || detectedTransits.isEmpty()) return;

        // Grouping uses the lightcurve as well as the events. A null or empty grouping result also
        // ends the section without output.
        List<LattePotentialPlanet> potentialPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(detectedTransits, lightcurveData);
        if (potentialPlanets == null || potentialPlanets.isEmpty()) return;

        // Each geometry image is rendered 320 px wide by the image factory and then scaled into a
        // 150 pt tall block spanning the content width.
        float geomChartHeightPdf = 150f;
        int geomChartWidthImg = 320;

        for (LattePotentialPlanet candidate : potentialPlanets) {
            // Reserves the image height plus 25 pt for the caption line, so the caption and its
            // image end up on the same page. The title string naming this candidate is handed to
            // the page context together with the reserved height.
            ctx.ensureSpace(geomChartHeightPdf + 25, "Transit Geometry & Impact Parameter - Candidate " + candidate.getPlanetDesignator());

            PDPageContentStream cs = ctx.getCurrentCs();
            cs.beginText();
            cs.setFont(ctx.getFontBold(), 10);
            cs.setNonStrokingColor(new Color(50, 50, 50));
            cs.newLineAtOffset(40, ctx.getY() - 10);
            cs.showText("Transit Geometry & Stellar Disk Projection (Candidate " + candidate.getPlanetDesignator() + "):");
            cs.endText();
            // The caption baseline sits 10 pt below y, so lowering y by 15 pt leaves room for the
            // caption before the image starts.
            ctx.setY(ctx.getY() - 15);

            java.awt.image.BufferedImage geomImg = LatteImageFactory.createTransitGeometryImage(candidate, selectedSector, geomChartWidthImg);
            PDImageXObject pdImage = LosslessFactory.createFromImage(ctx.getDocument(), geomImg);
            // PDF coordinates grow upward, so the image's lower-left corner is placed one block
            // height below the current y. This makes the image's top edge touch y.
            ctx.getCurrentCs().drawImage(pdImage, 40, ctx.getY() - geomChartHeightPdf, ctx.getContentWidth(), geomChartHeightPdf);
            // Leaves a 12 pt gap below each candidate's image before the next candidate or the
            // next section begins.
            ctx.setY(ctx.getY() - (geomChartHeightPdf + 12));
        }
    }

    /**
     * Draws the Phase-Folded Transits section with phase-folded diagnostic charts.
     * Creates a PDF section displaying period-folded transit signals and individual transit details.
     *
     * @param ctx                Page context managing PDF page lifecycle and positioning
     * @param targetTicId        TESS Input Catalog identifier for the target
     * @param selectedSector     Selected TESS sector for analysis
     * @param pdfChartWidthImg   Target width in pixels for rasterized diagrams
     * @param lightcurveData     Light curve time series data
     * @param detectedTransits   Identified transit events for folding
     * @throws IOException if an error occurs while writing the PDF content
     */
    public static void drawPhaseFoldedSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, int pdfChartWidthImg, 
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits) throws IOException {

        // group transits into planets
        List<LattePotentialPlanet> potentialPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(detectedTransits, lightcurveData);

        // filter planets with at least 2 transits for phase-folding
        List<LattePotentialPlanet> activePlanets = new ArrayList<>();
        // Phase folding needs at least two transits of a candidate. Single-transit candidates are
        // dropped here and get neither a phase-folded chart nor a TTV block.
        for (LattePotentialPlanet planet : potentialPlanets) {
            if (planet.getTransitCount() >= 2) {
                activePlanets.add(planet);
            }
        }

        // When no candidate qualifies, nothing is drawn at all, not even the
        // individual-diagnostics heading at the end of this method.
        if (!activePlanets.isEmpty()) {
            float phaseChartHeightPdf = 180f;
            int phaseChartWidthImg = 360;

            for (LattePotentialPlanet activePlanet : activePlanets) {
                // The sector label reads "All" when the data is multi-sector or when no sector is
                // selected (a value of 0 or below). Otherwise it shows the selected sector number.
                ctx.ensureSpace(phaseChartHeightPdf + 25, "Phase-Folded Transits (continued) - TIC " + targetTicId + " / Sector " + ((lightcurveData != null && lightcurveData.isMultiSector()) ? "All" : (selectedSector > 0 ? selectedSector : "All")));

                JFreeChart phaseChart = LatteChartFactory.createPhaseFoldedChart(lightcurveData, activePlanet, detectedTransits);
                // The bitmap is pdfChartWidthImg pixels wide and phaseChartWidthImg (360) pixels
                // high. It is then scaled into a 180 pt tall block across the content width.
                java.awt.image.BufferedImage phaseImg = phaseChart.createBufferedImage(pdfChartWidthImg, phaseChartWidthImg);
                PDImageXObject pdImage = LosslessFactory.createFromImage(ctx.getDocument(), phaseImg);
                ctx.getCurrentCs().drawImage(pdImage, 40, ctx.getY() - phaseChartHeightPdf, ctx.getContentWidth(), phaseChartHeightPdf);
                ctx.setY(ctx.getY() - (phaseChartHeightPdf + 10));

                // Each candidate's TTV / O-C block follows directly under its own phase-folded
                // chart. The two are drawn in pairs before the loop moves on to the next
                // candidate.
                drawTtvAnalysis(ctx, activePlanet, pdfChartWidthImg, lightcurveData, detectedTransits);
            }

            // Reserves only 25 pt, which covers the heading line and the 16 pt step taken after
            // it. A null title means no section text is passed along with the reservation.
            ctx.ensureSpace(25, null);
            PDPageContentStream cs = ctx.getCurrentCs();
            cs.beginText();
            cs.setFont(ctx.getFontBold(), 10);
            cs.setNonStrokingColor(new Color(50, 50, 50));
            cs.newLineAtOffset(40, ctx.getY() - 10);
            cs.showText("Individual Transit Diagnostics (+/- 0.5 days):");
            cs.endText();
            ctx.setY(ctx.getY() - 16);
        }
    }

    /**
     * Draws the full per-transit diagnostics section: marked cutout, centroid
     * analysis and aperture size test — the drill-down detail for every transit
     * event found in the light curve.
     *
     * @param ctx                Page context managing PDF page lifecycle and positioning
     * @param targetTicId        TESS Input Catalog identifier for the target
     * @param selectedSector     Selected TESS sector for analysis
     * @param lightcurveData     Light curve time series data
     * @param detectedTransits   Identified transit events for analysis
     * @param tpfService         Optional service for on-demand lightcurve/image loading
     * @param tpfUnavailableDetail optional detail text shown in the banner when
     *                             TPF-dependent diagnostics (aperture shapes,
     *                             pixel flux, per-pixel curves) are omitted
     * @throws IOException if an error occurs while writing the PDF content
     */
    public static void drawTransitDiagnosticsSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, 
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, LatteLightcurveService tpfService,
            String tpfUnavailableDetail) throws IOException {
        // Delegates with a null callback, so this overload reports no progress.
        drawTransitDiagnosticsSection(ctx, targetTicId, selectedSector, lightcurveData, detectedTransits, tpfService, tpfUnavailableDetail, null);
    }

    /**
     * Overload reporting progress (0-100) after each transit.
     *
     * @param progressCallback receives the overall export progress percentage;
     *                         may be {@code null}
     */
    public static void drawTransitDiagnosticsSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, 
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, LatteLightcurveService tpfService,
            String tpfUnavailableDetail, java.util.function.IntConsumer progressCallback) throws IOException {
        
        // Every chart in this section is rasterized 1030 px wide. The per-chart "WidthImg" values
        // below are passed as the bitmap heights.
        int plotWidth = 1010 + 20;
        int pdfChartWidthImg = plotWidth;

        // A missing TPF must never be a silent omission: sectors without pixel data
        // are reported up front (and partial coverage noted per event).
        boolean anySectorWithTpf;
        // The two flags pick the banner drawn before the first event. Both true draws no banner.
        // Any-but-not-all draws the partial banner. Neither draws the full "unavailable" banner.
        boolean allSectorsWithTpf;
        if (lightcurveData != null && lightcurveData.isMultiSector()) {
            // With no events there is nothing to omit, so both flags are set true and no banner
            // appears.
            if (detectedTransits.isEmpty()) {
                anySectorWithTpf = true;
                allSectorsWithTpf = true;
            } else {
                // Counts the events whose sector has small-aperture data. The sector is found by
                // the event's tag when positive, otherwise by the sector covering its transit
                // time. For example, three events with two in covered sectors give withTpf = 2:
                // any is true, all is false, and the partial banner is drawn.
                long withTpf = detectedTransits.stream()
                    .filter(evt -> {
                        LatteLightcurveData sLd = evt.getSector() > 0
                            ? lightcurveData.getSectorData(evt.getSector())
                            : lightcurveData.getSectorDataForTime(evt.getTransitTime());
                        return sLd != null && sLd.hasSmallApertureData();
                    })
                    .count();
                anySectorWithTpf = withTpf > 0;
                allSectorsWithTpf = withTpf == detectedTransits.size();
            }
        } else {
            // Single-sector or null data gives one answer for all events, so both flags share it.
            // A null lightcurve yields false and therefore the full banner.
            anySectorWithTpf = lightcurveData != null && lightcurveData.hasSmallApertureData();
            allSectorsWithTpf = anySectorWithTpf;
        }

        if (!allSectorsWithTpf) {
            drawTpfUnavailableBanner(ctx, tpfUnavailableDetail, anySectorWithTpf);
        }

        // Computed once for the whole list and reused for every event's difference-flux panel.
        // When it is not NaN, it takes precedence over the event's own depth there.
        double pdfCandidateAvgDepthPpm = calculateCandidateDeltaMagCrit(detectedTransits);

        for (int i = 0; i < detectedTransits.size(); i++) {
            // Events are drawn in list order. Their 1-based position appears in the separator
            // header and the omission notice, and drives the progress value.
            LatteTransitEvent event = detectedTransits.get(i);

            // Prominent section header per transit — separates the big grouped
            // diagnostic blocks so they do not run into one another visually
            drawTransitSeparatorHeader(ctx, i + 1, detectedTransits.size(), event);

            double transitTime = event.getTransitTime();
            // Resolves the dataset for this event in three steps: the sector tag first, then the
            // sector covering the transit time, then the whole lightcurve. As a result, later
            // steps have data whenever the input lightcurve was non-null.
            LatteLightcurveData sectorLd = null;
            if (lightcurveData != null && lightcurveData.isMultiSector()) {
                if (event.getSector() > 0) {
                    sectorLd = lightcurveData.getSectorData(event.getSector());
                }
                if (sectorLd == null) {
                    sectorLd = lightcurveData.getSectorDataForTime(transitTime);
                }
            } else {
                sectorLd = lightcurveData;
            }
            if (sectorLd == null) {
                sectorLd = lightcurveData;
            }
            // Sector used in titles and for lazy loads. It is the event's tag if positive, else
            // the resolved dataset's sector, else the selected sector.
            int actSector = event.getSector() > 0 ? event.getSector() : (sectorLd != null && sectorLd.getSector() > 0 ? sectorLd.getSector() : selectedSector);

            boolean hasBg = sectorLd != null && sectorLd.hasBackgroundFlux();

            boolean hasCentroid = sectorLd != null && sectorLd.hasCentroidData();
            boolean hasSmall = sectorLd != null && sectorLd.hasSmallApertureData();
            boolean hasApertureImg = sectorLd != null && sectorLd.hasApertureImageData();
            // Background flux adds content to the cutout, so its block grows from 160 pt and 320
            // px high to 200 pt and 420 px high.
            float cutoutHeight = hasBg ? 200f : 160f;
            float centroidHeight = 190f;
            float apertureHeight = 160f;
            float pixelImgHeight = 175f;
            float pixelFluxHeight = 175f;
            int cutoutWidthImg = hasBg ? 420 : 320;
            int centroidWidthImg = 360;
            int apertureWidthImg = 320;
            int pixelImgWidthImg = 350;
            int pixelFluxWidthImg = 350;
            // Reserves an extra 24 pt when a fitted-duration note will follow. The note's own 16
            // pt box plus its 8 pt gap then fit on the same page as the cutout.
            float poorDurationNoteHeight = event != null && event.hasDistinctFittedDuration() ? 24f : 0f;
            ctx.ensureSpace(cutoutHeight + 25 + poorDurationNoteHeight, "Marked Transit Cutouts (continued) - TIC " + targetTicId + " / Sector " + actSector);

            // Duration in hours, used only when positive and not NaN; otherwise NaN. This value is
            // also passed unchanged to the pixel-flux loader further down.
            double poorBinTransitDur = event != null && !Double.isNaN(event.getDurationHours()) && event.getDurationHours() > 0 ? event.getDurationHours() : Double.NaN;
            double poorBinDurationDays = !Double.isNaN(poorBinTransitDur) ? (poorBinTransitDur / 24.0) : 0.0;
            // The window is half the duration plus half a day on each side of the transit time.
            // For example, a 3 h transit is 0.125 d, giving 0.0625 + 0.5 = 0.5625 d; a missing
            // duration gives 0.5 d. The same window is passed to the cutout, SAP, centroid and
            // aperture charts.
            double poorBinWindow = (poorBinDurationDays / 2.0) + 0.5;

            // 1. Transit Cutout Chart
            JFreeChart cutoutChart = LatteChartFactory.createTransitCutoutChart(sectorLd, event, i + 1, poorBinWindow);
            java.awt.image.BufferedImage cutoutImg = cutoutChart.createBufferedImage(pdfChartWidthImg, cutoutWidthImg);
            PDImageXObject pdImage2 = LosslessFactory.createFromImage(ctx.getDocument(), cutoutImg);
            ctx.getCurrentCs().drawImage(pdImage2, 40, ctx.getY() - cutoutHeight, ctx.getContentWidth(), cutoutHeight);
            // Leaves a 6 pt gap; the duration note or the extra 4 pt below completes the spacing.
            ctx.setY(ctx.getY() - (cutoutHeight + 6));

            // Fitted-duration vs. user-marked-window note directly under the graph
            if (event != null && event.hasDistinctFittedDuration()) {
                // The note draws its own box and lowers y by 24 pt, which the earlier reservation
                // already accounted for.
                drawTransitDurationComparisonNote(ctx, event);
            } else {
                // Without a note, the total gap under the cutout becomes 10 pt.
                ctx.setY(ctx.getY() - 4);
            }

            // 1b. SAP vs. PDCSAP Flux Chart (if available)
            if (sectorLd != null && sectorLd.hasSapFlux()) {
                float sapHeight = 150f;
                int sapWidthImg = 300;
                ctx.ensureSpace(sapHeight + 15, "SAP vs. PDCSAP Flux (continued) - TIC " + targetTicId + " / Sector " + actSector);
                JFreeChart sapChart = LatteChartFactory.createSapVsPdcsapChart(sectorLd, event, i + 1, poorBinWindow);
                java.awt.image.BufferedImage sapImg = sapChart.createBufferedImage(pdfChartWidthImg, sapWidthImg);
                PDImageXObject pdImageSap = LosslessFactory.createFromImage(ctx.getDocument(), sapImg);
                ctx.getCurrentCs().drawImage(pdImageSap, 40, ctx.getY() - sapHeight, ctx.getContentWidth(), sapHeight);
                ctx.setY(ctx.getY() - (sapHeight + 10));
            }

            // 2. Centroid Analysis Chart
            if (hasCentroid) {
                ctx.ensureSpace(centroidHeight + 15, "Centroid Positions (continued) - TIC " + targetTicId + " / Sector " + actSector);

                // Centroids are charted around the event's transit time using the same window
                // width as the cutout.
                JFreeChart centroidChart = LatteChartFactory.createCentroidChart(sectorLd, transitTime, i + 1, poorBinWindow);
                java.awt.image.BufferedImage centroidImg = centroidChart.createBufferedImage(pdfChartWidthImg, centroidWidthImg);
                PDImageXObject pdImage3 = LosslessFactory.createFromImage(ctx.getDocument(), centroidImg);
                ctx.getCurrentCs().drawImage(pdImage3, 40, ctx.getY() - centroidHeight, ctx.getContentWidth(), centroidHeight);
                ctx.setY(ctx.getY() - (centroidHeight + 12));
            }

            // 3. Aperture Analysis Chart & Pixel Flux differences
            if (hasSmall) {
                ctx.ensureSpace(apertureHeight + 15, "Aperture Size Test (continued) - TIC " + targetTicId + " / Sector " + actSector);

                JFreeChart apertureChart = LatteChartFactory.createApertureSizeChart(sectorLd, transitTime, i + 1, poorBinWindow);
                java.awt.image.BufferedImage apertureImg = apertureChart.createBufferedImage(pdfChartWidthImg, apertureWidthImg);
                PDImageXObject pdImage4 = LosslessFactory.createFromImage(ctx.getDocument(), apertureImg);
                ctx.getCurrentCs().drawImage(pdImage4, 40, ctx.getY() - apertureHeight, ctx.getContentWidth(), apertureHeight);
                ctx.setY(ctx.getY() - (apertureHeight + 12));

                // The mask image also needs aperture image data, so it can be absent even when the
                // aperture-size chart is drawn.
                if (hasApertureImg) {
                    ctx.ensureSpace(pixelImgHeight + 15, "Aperture Shapes (continued) - TIC " + targetTicId + " / Sector " + actSector);

                    java.awt.image.BufferedImage maskImg = LatteImageFactory.createAperturePixelImage(sectorLd.getApertureImageData(), pdfChartWidthImg, pixelImgWidthImg);
                    PDImageXObject pdImage5 = LosslessFactory.createFromImage(ctx.getDocument(), maskImg);
                    ctx.getCurrentCs().drawImage(pdImage5, 40, ctx.getY() - pixelImgHeight, ctx.getContentWidth(), pixelImgHeight);
                    ctx.setY(ctx.getY() - (pixelImgHeight + 12));
                }

                // Stored pixel flux for this transit time is tried first. Only when it is missing
                // and a service exists is the flux loaded, using the event's resolved sector and
                // duration.
                LatteTransitPixelFluxData tpd = sectorLd.getTransitPixelFluxData(transitTime);
                if (tpd == null && tpfService != null) {
                    tpd = tpfService.loadTransitPixelFlux(targetTicId, actSector, transitTime, poorBinTransitDur);
                    // Caching needs aperture image data to hold the result. Without it, loaded
                    // flux is used for this event only and a later section must load it again.
                    if (tpd != null && sectorLd.getApertureImageData() != null) {
                        sectorLd.getApertureImageData().putTransitPixelFluxData(transitTime, tpd);
                    }
                }
                if (tpd != null) {
                    ctx.ensureSpace(pixelFluxHeight + 15, "In/Out-of-Transit & Difference Flux (continued) - TIC " + targetTicId + " / Sector " + actSector);

                    // The in-transit, out-of-transit and difference images are built from the
                    // pixel flux around the transit time, 350 px high.
                    java.awt.image.BufferedImage pixelFluxImg = LatteImageFactory.createTransitPixelFluxImage(tpd, transitTime, pdfChartWidthImg, pixelFluxWidthImg);
                    PDImageXObject pdImage6 = LosslessFactory.createFromImage(ctx.getDocument(), pixelFluxImg);
                    ctx.getCurrentCs().drawImage(pdImage6, 40, ctx.getY() - pixelFluxHeight, ctx.getContentWidth(), pixelFluxHeight);
                    ctx.setY(ctx.getY() - (pixelFluxHeight + 12));

                    // The panel with nearby stars also needs aperture image data. Loaded pixel
                    // flux alone therefore draws only the in/out-of-transit image above.
                    if (sectorLd.getApertureImageData() != null) {
                        float diffFluxPanelHeight = 190f;
                        int diffFluxPanelWidthImg = 380;
                        ctx.ensureSpace(diffFluxPanelHeight + 15, "Difference Flux & Nearby Stars (continued) - TIC " + targetTicId + " / Sector " + actSector);

                        double depthPpm = event.getDepthPpm();
                        // Picks the critical delta magnitude in order: the candidate-wide value,
                        // then one derived from this event's positive depth, else NaN.
                        double deltaMagCrit;
                        if (!Double.isNaN(pdfCandidateAvgDepthPpm)) {
                            deltaMagCrit = pdfCandidateAvgDepthPpm;
                        } else if (!Double.isNaN(depthPpm) && depthPpm > 0) {
                            deltaMagCrit = LatteNearbyBlendTestResult.calculateDeltaMagCrit(depthPpm);
                        } else {
                            deltaMagCrit = Double.NaN;
                        }

                        // The target TESS magnitude is taken from the resolved sector dataset, not
                        // from the combined lightcurve.
                        double targetTessMag = sectorLd != null ? sectorLd.getTessMag() : Double.NaN;
                        java.awt.image.BufferedImage diffImg = LatteImageFactory.createDifferenceFluxWithStarsImage(
                                tpd, sectorLd.getApertureImageData(), transitTime, targetTessMag, deltaMagCrit,
                                pdfChartWidthImg, diffFluxPanelWidthImg);
                        PDImageXObject pdDiffImage = LosslessFactory.createFromImage(ctx.getDocument(), diffImg);
                        ctx.getCurrentCs().drawImage(pdDiffImage, 40, ctx.getY() - diffFluxPanelHeight, ctx.getContentWidth(), diffFluxPanelHeight);
                        ctx.setY(ctx.getY() - (diffFluxPanelHeight + 12));
                    }
                }

                // Per-pixel lightcurves (stored aperture data, or lazy-loaded)
                LattePerPixelLightcurveData ppLc = sectorLd.getApertureImageData() != null
                        ? sectorLd.getApertureImageData().getPerPixelLightcurveData(transitTime) : null;
                // Per-pixel curves follow the same pattern as pixel flux: stored data keyed by
                // transit time first, then a service load. The loaded result is cached back only
                // when aperture image data exists.
                if (ppLc == null && tpfService != null) {
                    ppLc = tpfService.loadPerPixelLightcurves(targetTicId, actSector, transitTime);
                    if (ppLc != null && sectorLd.getApertureImageData() != null) {
                        sectorLd.getApertureImageData().putPerPixelLightcurveData(transitTime, ppLc);
                    }
                }
                if (ppLc != null) {
                    // This is the tallest block at 310 pt, because the per-pixel grid is rendered
                    // 580 px high.
                    float ppHeight = 310f;
                    int ppWidthImg = 580;
                    ctx.ensureSpace(ppHeight + 15, "Pixel-Level Lightcurves (T0 +- 1.5 d) - TIC " + targetTicId + " / Sector " + actSector);

                    java.awt.image.BufferedImage ppImg = LatteImageFactory.createPerPixelLightcurveImage(ppLc, pdfChartWidthImg, ppWidthImg);
                    PDImageXObject pdPpImage = LosslessFactory.createFromImage(ctx.getDocument(), ppImg);
                    ctx.getCurrentCs().drawImage(pdPpImage, 40, ctx.getY() - ppHeight, ctx.getContentWidth(), ppHeight);
                    ctx.setY(ctx.getY() - (ppHeight + 12));
                }
            } else {
                // No small-aperture TPF data for this event's sector: state the
                // omission explicitly per event instead of silently rendering
                // one event without aperture diagnostics
                drawEventTpfOmittedNotice(ctx, i + 1);
            }

            // Per-event progress maps onto 75–85 percent. With four transits, the first event
            // reports 75 + (int) 2.5 = 77 and the last reports 75 + 10 = 85; Math.min caps the
            // value at 85.
            if (progressCallback != null && !detectedTransits.isEmpty()) {
                progressCallback.accept(Math.min(85, 75 + (int) (10.0 * (i + 1) / detectedTransits.size())));
            }
        }
    }

    /**
     * Variant without detected transits (no critical delta magnitude available).
     */
    public static void drawTargetFieldSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, 
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, LatteLightcurveService tpfService) throws IOException {
        // Passes null transits, so calculateCandidateDeltaMagCrit yields NaN for the field image.
        drawTargetFieldSection(ctx, targetTicId, selectedSector, pdfChartWidthImg, lightcurveData, null, tpfService);
    }

    /**
     * Draws the target plus nearby Gaia DR2 stars over DSS/2MASS cutout images.
     */
    public static void drawTargetFieldSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, 
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, 
            LatteLightcurveService tpfService) throws IOException {
        // Aperture image data on the combined lightcurve wins. For multi-sector data without it,
        // the first sector dataset the map yields that has such data is used, and that sector's
        // number replaces the selected sector.
        LatteApertureImageData apertureImgData = null;
        int actSector = selectedSector;
        if (lightcurveData != null) {
            if (lightcurveData.hasApertureImageData()) {
                apertureImgData = lightcurveData.getApertureImageData();
            } else if (lightcurveData.isMultiSector()) {
                for (LatteLightcurveData sData : lightcurveData.getSectorDataMap().values()) {
                    if (sData != null && sData.hasApertureImageData()) {
                        apertureImgData = sData.getApertureImageData();
                        actSector = sData.getSector();
                        break;
                    }
                }
            }
        }
        
        // Without aperture image data anywhere, the whole field block is skipped and nothing is
        // drawn.
        if (apertureImgData != null) {
            // Query nearby stars if not already loaded
            if (!apertureImgData.hasNearbyStars() && tpfService != null && apertureImgData.getWcsInfo() != null) {
                apertureImgData.setNearbyStars(tpfService.queryGaiaDr2NearbyStars(apertureImgData.getWcsInfo()));
            }

            float fieldPanelHeight = 225f;
            int fieldPanelWidthImg = 440;
            // Falls back to the selected sector when the resolved sector is not positive. The
            // title shows "All" when neither value is positive.
            int sectorToShow = actSector > 0 ? actSector : selectedSector;
            ctx.ensureSpace(fieldPanelHeight + 15, "4. Nearby Stars & Field Survey Tests (continued) - TIC " + targetTicId + " / Sector " + (sectorToShow > 0 ? String.valueOf(sectorToShow) : "All"));

            // 1) Fetch all survey cutouts concurrently to improve PDF creation speed
            java.awt.image.BufferedImage dss1Img = null;
            java.awt.image.BufferedImage dss2Img = null;
            java.awt.image.BufferedImage twoMassImg = null;
            java.awt.image.BufferedImage wiseImg = null;
            java.awt.image.BufferedImage tessImg = null;

            // Without a service or WCS info, all five cutouts stay null and the image factory
            // receives nulls for them.
            if (tpfService != null && apertureImgData.getWcsInfo() != null) {
                double ra = apertureImgData.getWcsInfo().getTargetRa();
                double dec = apertureImgData.getWcsInfo().getTargetDec();

                // supplyAsync without an executor runs on the common ForkJoinPool. The five survey
                // fetches therefore overlap, and the total wait is roughly the slowest single
                // fetch.
                var f1 = java.util.concurrent.CompletableFuture.supplyAsync(() -> tpfService.fetchDss1Cutout(ra, dec));
                var f2 = java.util.concurrent.CompletableFuture.supplyAsync(() -> tpfService.fetchDss2Cutout(ra, dec));
                var f3 = java.util.concurrent.CompletableFuture.supplyAsync(() -> tpfService.fetchTwoMassCutout(ra, dec));
                var f4 = java.util.concurrent.CompletableFuture.supplyAsync(() -> tpfService.fetchWiseCutout(ra, dec));
                var f5 = java.util.concurrent.CompletableFuture.supplyAsync(() -> tpfService.fetchTessCutout(ra, dec));

                // exceptionally turns any failed fetch into null, so one failing survey leaves an
                // empty slot instead of aborting the report. join blocks until that fetch has
                // finished.
                dss1Img = f1.exceptionally(ex -> null).join();
                dss2Img = f2.exceptionally(ex -> null).join();
                twoMassImg = f3.exceptionally(ex -> null).join();
                wiseImg = f4.exceptionally(ex -> null).join();
                tessImg = f5.exceptionally(ex -> null).join();
            }

            // 2) Draw Nearby Survey Field Image
            double pdfCandidateAvgDepthPpm = calculateCandidateDeltaMagCrit(detectedTransits);
            // The field image gets the combined lightcurve's TESS magnitude and the candidate-wide
            // critical delta magnitude. With no transits, that value is NaN.
            java.awt.image.BufferedImage fieldImg = LatteImageFactory.createTargetFieldImage(apertureImgData,
                    dss1Img, dss2Img, twoMassImg, wiseImg, tessImg, sectorToShow, 
                    lightcurveData != null ? lightcurveData.getTessMag() : Double.NaN, pdfCandidateAvgDepthPpm, pdfChartWidthImg, fieldPanelWidthImg);
            PDImageXObject pdFieldImage = LosslessFactory.createFromImage(ctx.getDocument(), fieldImg);
            ctx.getCurrentCs().drawImage(pdFieldImage, 40, ctx.getY() - fieldPanelHeight, ctx.getContentWidth(), fieldPanelHeight);
            ctx.setY(ctx.getY() - (fieldPanelHeight + 12));
        }
    }

    /**
     * Draws the lightcurves of the closest TESS-observed stars within 4.0
     * arcminutes. Neighbours are loaded on demand and cached on the
     * lightcurve data.
     */
    public static void drawNearestNeighboursSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, 
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, 
            LatteLightcurveService tpfService) throws IOException {

        // Resolve active analyzed sectors
        List<Integer> activeSectors = resolveTransitSectors(lightcurveData, detectedTransits, selectedSector);

        // Both values are computed before any load, because the neighbour loader takes the target
        // magnitude and the critical delta magnitude as inputs.
        double pdfCandidateAvgDepthPpm = calculateCandidateDeltaMagCrit(detectedTransits);
        double pdfTargetTessMag = lightcurveData != null ? lightcurveData.getTessMag() : Double.NaN;

        List<LatteNearbyTarget> targetStars = lightcurveData != null ? lightcurveData.getNearbyTargets() : null;
        // Neighbours are loaded only when none are cached, a service exists and neither coordinate
        // is NaN. A non-null result is stored on the lightcurve, so later calls skip the load.
        if ((targetStars == null || targetStars.isEmpty()) && tpfService != null && lightcurveData != null
                && !Double.isNaN(lightcurveData.getRa()) && !Double.isNaN(lightcurveData.getDec())) {
            // The sectors passed to the loader come from resolveTransitSectors, so neighbours are
            // sought in the sectors where transits were found.
            targetStars = tpfService.loadNearestNeighbours(targetTicId, activeSectors,
                    lightcurveData.getRa(), lightcurveData.getDec(), pdfTargetTessMag, pdfCandidateAvgDepthPpm);
            if (targetStars != null) {
                lightcurveData.setNearbyTargets(targetStars);
            }
        }

        // Charts show the first targets in the order returned
        List<LatteNearbyTarget> displayStars = new ArrayList<>();
        // At most five stars are shown, taken in the order the list holds them.
        if (targetStars != null) {
            for (LatteNearbyTarget star : targetStars) {
                if (displayStars.size() >= 5) break; // Max 5 stars
                displayStars.add(star);
            }
        }

        if (!displayStars.isEmpty()) {
            // The blend flag considers only the displayed stars. It changes how much space the
            // first sector's chart reserves.
            boolean potentialBlend = checkPotentialBlend(displayStars, pdfTargetTessMag, pdfCandidateAvgDepthPpm);
            // determineSectorsToRender yields one chart per transit sector for multi-sector data,
            // or one chart for the whole lightcurve otherwise.
            renderSectorNeighbourCharts(ctx, selectedSector, pdfChartWidthImg, lightcurveData, detectedTransits,
                    displayStars, pdfCandidateAvgDepthPpm, determineSectorsToRender(lightcurveData, detectedTransits, selectedSector), potentialBlend);
            // Shows where a confirmed contaminant sits relative to the
            // target/aperture, or a notice that none was detected
            drawNebHighlightIfDetected(ctx, targetTicId, selectedSector, pdfChartWidthImg, lightcurveData,
                    detectedTransits, tpfService, targetStars, pdfTargetTessMag, pdfCandidateAvgDepthPpm);
        } else {
            // No TESS-observed neighbours within the 4.0' radius: render an
            // explicit notice so that it is never mistaken for a skipped section.
            float noStarsHeight = 32f;
            // The empty case still reserves space and prints a line, so the section shows up in
            // the report even without neighbours.
            ctx.ensureSpace(noStarsHeight, "The lightcurves of the closest stars observed by TESS (NASA SPOC / MIT QLP within 4.0').");
            PDPageContentStream cs = ctx.getCurrentCs();
            cs.beginText();
            cs.setFont(ctx.getFontItalic(), 8.5f);
            cs.setNonStrokingColor(new Color(125, 135, 145));
            cs.newLineAtOffset(44, ctx.getY() - 10);
            cs.showText("No other TESS observed stars found within 4.0 arcminutes of the target.");
            cs.endText();
            // The net drop is 18 pt: the 32 pt block height minus 14.
            ctx.setY(ctx.getY() - noStarsHeight + 14);
        }
    }

    /**
     * Returns true when any displayed star lies within 3.5 arcmin and is no fainter than the
     * target by more than the critical delta magnitude.
     */
    private static boolean checkPotentialBlend(List<LatteNearbyTarget> displayStars, double tessMag, double deltaMagCrit) {
        // A potential blend is a target within 3.5' whose magnitude difference
        // does not exceed the critical delta magnitude
        for (LatteNearbyTarget star : displayStars) {
            // Stars with no distance or more than 3.5 arcmin away are ignored, even though the
            // displayed list reaches out to 4.0 arcmin.
            if (Double.isNaN(star.getDistanceArcmin()) || star.getDistanceArcmin() > 3.5) continue;
            double starTessMag = star.getTessMag();
            // deltaMag is positive for a fainter neighbour. For example, target 10.0, star 12.5
            // and critical value 3.0 give deltaMag 2.5 ≤ 3.0, so a blend is reported. A NaN
            // magnitude on either side skips the star.
            double deltaMag = (!Double.isNaN(tessMag) && !Double.isNaN(starTessMag)) ? (starTessMag - tessMag) : Double.NaN;
            if (!Double.isNaN(deltaMag) && !Double.isNaN(deltaMagCrit) && deltaMag <= deltaMagCrit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detected transit sectors for the vetting service: per-transit sector
     * tags, falling back to the covering sector dataset, falling back to the
     * selected/single sector, falling back to all covered sectors.
     */
    public static List<Integer> resolveTransitSectors(LatteLightcurveData lightcurveData,
            List<LatteTransitEvent> detectedTransits, int selectedSector) {
        // The TreeSet removes duplicates and sorts ascending. For example, events tagged 14,
        // untagged within sector 15, and 14 again give [14, 15].
        java.util.Set<Integer> sectors = new java.util.TreeSet<>();
        if (detectedTransits != null) {
            for (LatteTransitEvent evt : detectedTransits) {
                if (evt == null) continue;
                if (evt.getSector() > 0) {
                    sectors.add(evt.getSector());
                } else if (lightcurveData != null) {
                    LatteLightcurveData sector = lightcurveData.getSectorDataForTime(evt.getTransitTime());
                    if (sector != null && sector.getSector() > 0) {
                        sectors.add(sector.getSector());
                    }
                }
            }
        }
        // Fallbacks apply only when no event yielded a sector: first the selected sector, then the
        // lightcurve's own sector, then every sector it lists.
        if (sectors.isEmpty()) {
            if (selectedSector > 0) {
                sectors.add(selectedSector);
            } else if (lightcurveData != null && lightcurveData.getSector() > 0) {
                sectors.add(lightcurveData.getSector());
            } else if (lightcurveData != null && !lightcurveData.getSectors().isEmpty()) {
                sectors.addAll(lightcurveData.getSectors());
            }
        }
        // Returns a new list, so callers may sort or change it without touching the set.
        return new ArrayList<>(sectors);
    }

    /**
     * Per-sector rendering applies only to multi-sector data with more than one sector dataset.
     * Otherwise the whole lightcurve is the single entry.
     */
    private static List<LatteLightcurveData> determineSectorsToRender(LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, int selectedSector) {
        List<LatteLightcurveData> sectorsToRender = new ArrayList<>();
        if (lightcurveData != null && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null && lightcurveData.getSectorDataMap().size() > 1) {
            List<Integer> activeSectors = resolveTransitSectors(lightcurveData, detectedTransits, selectedSector);
            java.util.Collections.sort(activeSectors);
            for (Integer sNum : activeSectors) {
                LatteLightcurveData sLd = lightcurveData.getSectorData(sNum);
                // Sectors missing from the map or holding no data points are skipped.
                if (sLd != null && sLd.getDataPointCount() > 0) {
                    sectorsToRender.add(sLd);
                }
            }
        }
        // Falls back to the combined lightcurve. A null lightcurve leaves the list empty, so no
        // neighbour chart is drawn and only the pipeline footnote follows.
        if (sectorsToRender.isEmpty() && lightcurveData != null) {
            sectorsToRender.add(lightcurveData);
        }
        return sectorsToRender;
    }

    private static void renderSectorNeighbourCharts(LattePdfPageContext ctx, int selectedSector, 
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, 
            List<LatteNearbyTarget> displayStars, double pdfCandidateAvgDepthPpm,
            List<LatteLightcurveData> sectorsToRender, boolean potentialBlend) throws IOException {
        
        float neighbourPanelHeight = 310f;
        int neighbourPanelWidthImg = 720;

        for (int sIdx = 0; sIdx < sectorsToRender.size(); sIdx++) {
            LatteLightcurveData sectorLd = sectorsToRender.get(sIdx);
            int actSector = sectorLd != null && sectorLd.getSector() > 0 ? sectorLd.getSector() : selectedSector;

            // The first sector's chart reserves 345 pt when a blend is flagged and 355 pt
            // otherwise. Later sectors always reserve 355 pt.
            float neededHeight = (sIdx == 0 && potentialBlend) ? neighbourPanelHeight + 35 : neighbourPanelHeight + 45;

            ctx.ensureSpace(neededHeight, "4. Nearby Stars & Field Survey Tests (continued) - Closest Stars within 4.0'" + (sectorLd != null && sectorLd.getSector() > 0 ? " - Sector " + actSector : ""));

            List<Double> candidateTransitTimes = new ArrayList<>();
            for (LatteTransitEvent evt : detectedTransits) {
                if (evt != null) {
                    double tb = evt.getTransitTime();
                    // In multi-sector data, an event belongs to this sector if its tag matches or
                    // its time lies within half a day of the sector's range. For a range
                    // 1600.0–1625.0, an untagged transit at 1625.3 is included and one at 1625.6
                    // is not. Single-sector data keeps every event.
                    if (lightcurveData.isMultiSector()) {
                        boolean belongs = (evt.getSector() > 0 && evt.getSector() == actSector) ||
                                          (tb >= sectorLd.getMinTime() - 0.5 && tb <= sectorLd.getMaxTime() + 0.5);
                        if (!belongs) continue;
                    }
                    candidateTransitTimes.add(tb);
                }
            }

            List<LatteNearbyTarget> slicedDisplayStars = new ArrayList<>();
            for (LatteNearbyTarget star : displayStars) {
                // Each star's lightcurve is cut to this sector's time range, so the chart shows
                // only data matching the target sector.
                slicedDisplayStars.add(LatteChartFactory.sliceNearbyTargetForSector(star, sectorLd.getMinTime(), sectorLd.getMaxTime()));
            }

            JFreeChart manyStarsChart = LatteChartFactory.createNearestNeighboursChart(sectorLd, slicedDisplayStars, candidateTransitTimes, pdfCandidateAvgDepthPpm);
            java.awt.image.BufferedImage manyStarsImg = manyStarsChart.createBufferedImage(pdfChartWidthImg, neighbourPanelWidthImg);
            PDImageXObject pdImageMany = LosslessFactory.createFromImage(ctx.getDocument(), manyStarsImg);
            ctx.getCurrentCs().drawImage(pdImageMany, 40, ctx.getY() - neighbourPanelHeight, ctx.getContentWidth(), neighbourPanelHeight);

            // Only 4 pt separate consecutive sector charts. The extra height reserved above also
            // covers the 4 pt gap and the 23 pt footnote that follows the last chart.
            ctx.setY(ctx.getY() - (neighbourPanelHeight + 4));
        }

        // The two-line footnote is drawn once after all sector charts, not once per sector.
        PDPageContentStream cs = ctx.getCurrentCs();
        cs.beginText();
        cs.setFont(ctx.getFontItalic(), 7.5f);
        cs.setNonStrokingColor(new Color(125, 135, 145));
        cs.newLineAtOffset(44, ctx.getY() - 7);
        cs.showText("Pipelines: Target star lightcurve from NASA Ames SPOC (2-min / PDCSAP);");
        cs.newLineAtOffset(0, -9);
        cs.showText("nearby star lightcurves from MIT Quick-Look Pipeline / HLSP (DET_FLUX) & NASA SPOC.");
        cs.endText();
        ctx.setY(ctx.getY() - 23);
    }

    /**
     * When nearest-neighbours vetting confirmed a contaminant, renders a
     * dedicated page section: the difference flux image with the confirmed
     * NEB/BEB's position drawn in. Otherwise draws a short notice that no
     * BEB/NEB was detected. Nothing is drawn when the contaminant is not among
     * the nearby targets or no pixel flux data is available.
     */
    private static void drawNebHighlightIfDetected(LattePdfPageContext ctx, long targetTicId, int selectedSector,
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits,
            LatteLightcurveService tpfService, List<LatteNearbyTarget> nearbyTargets, double targetTessMag,
            double deltaMagCrit) throws IOException {
        // Vetting is evaluated afresh on every call from the transits and the full lightcurve,
        // rather than read from a stored result.
        LatteNearestNeighboursTestResult nnResult =
            LattePixelVettingService.evaluateNearestNeighbours(detectedTransits, lightcurveData);
        Long contaminant = nnResult != null ? nnResult.getContaminatingTicId() : null;
        // A location highlight requires both a contaminant id and a FAILED status. Every other
        // outcome, including a null result, draws the green "no BEB/NEB" notice instead.
        boolean coincident = contaminant != null
            && nnResult.getStatus() == LatteVettingStatus.FAILED;
        if (!coincident) {
            // Positive but quiet: in-page explanation that nothing was detected
            float boxH = 22;
            // Reserves the 22 pt box plus the 12 pt gap that is subtracted after it.
            ctx.ensureSpace(boxH + 12, null);
            PDPageContentStream cs = ctx.getCurrentCs();
            float baseY = ctx.getY();
            cs.setNonStrokingColor(new Color(0xF0, 0xFD, 0xF4));
            cs.addRect(40, baseY - boxH, ctx.getContentWidth(), boxH);
            cs.fill();
            cs.setStrokingColor(new Color(0xBB, 0xF7, 0xD0));
            cs.setLineWidth(0.6f);
            cs.addRect(40, baseY - boxH, ctx.getContentWidth(), boxH);
            cs.stroke();
            cs.beginText();
            cs.setFont(ctx.getFontItalic(), 8);
            cs.setNonStrokingColor(new Color(0x16, 0x65, 0x34));
            cs.newLineAtOffset(48, baseY - 14);
            cs.showText("No BEB/NEB detected: Analysis of nearby star lightcurves shows no coincident dips with target transits.");
            cs.endText();
            ctx.setY(baseY - boxH - 12);
            return;
        }
        // The contaminant's coordinates come from the nearby-target list. If it is not there, the
        // method returns without drawing anything, not even the notice.
        LatteNearbyTarget contaminantTarget = null;
        if (nearbyTargets != null) {
            for (LatteNearbyTarget t : nearbyTargets) {
                if (t.getTicId() == contaminant) {
                    contaminantTarget = t;
                    break;
                }
            }
        }
        if (contaminantTarget == null) return;

        // Uses the first coincident transit time when available, else the first detected transit's
        // time, else NaN.
        double epoch = nnResult.getCoincidentTransitTimes() != null
            && !nnResult.getCoincidentTransitTimes().isEmpty()
            ? nnResult.getCoincidentTransitTimes().get(0)
            : (!detectedTransits.isEmpty() ? detectedTransits.get(0).getTransitTime() : Double.NaN);

        // Stored pixel flux is searched first on the combined lightcurve's aperture data, then on
        // each sector's aperture data until one holds flux for this epoch.
        LatteTransitPixelFluxData tpd = null;
        if (lightcurveData != null && lightcurveData.getApertureImageData() != null) {
            tpd = lightcurveData.getApertureImageData().getTransitPixelFluxData(epoch);
        }
        if (tpd == null && lightcurveData != null && lightcurveData.isMultiSector()
                && lightcurveData.getSectorDataMap() != null) {
            for (LatteLightcurveData sLd : lightcurveData.getSectorDataMap().values()) {
                if (sLd != null && sLd.hasApertureImageData()) {
                    tpd = sLd.getApertureImageData().getTransitPixelFluxData(epoch);
                    if (tpd != null) break;
                }
            }
        }
        // Last resort: load the pixel flux for the sector covering the epoch
        if (tpd == null && tpfService != null && lightcurveData != null) {
            // Loads for the sector whose time range contains the epoch, scanning the sector map.
            // If none matches, it falls back to the selected sector.
            int sector = selectedSector;
            if (lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
                for (java.util.Map.Entry<Integer, LatteLightcurveData> e
                        : lightcurveData.getSectorDataMap().entrySet()) {
                    if (e.getValue() != null && epoch >= e.getValue().getMinTime()
                            && epoch <= e.getValue().getMaxTime()) {
                        sector = e.getKey();
                        break;
                    }
                }
            }
            double durationHours = Double.NaN;
            if (detectedTransits != null) {
                for (LatteTransitEvent evt : detectedTransits) {
                    // Takes the duration of an event lying within 0.05 d (1.2 h) of the epoch.
                    // Otherwise the duration stays NaN.
                    if (evt != null && Math.abs(evt.getTransitTime() - epoch) < 0.05) {
                        durationHours = evt.getDurationHours();
                        break;
                    }
                }
            }
            // Any exception from the loader leaves tpd null, so the highlight section is skipped.
            // Unlike in the per-transit section, the loaded flux is not cached here.
            try {
                tpd = tpfService.loadTransitPixelFlux(targetTicId, sector, epoch, durationHours);
            } catch (Exception e) {
                // pixel flux stays unavailable; section is skipped
            }
        }

        if (tpd == null) return;

        float panelHeight = 190f;
        int panelWidthImg = 380;
        ctx.ensureSpace(panelHeight + 25, "Identified BEB/NEB Location on Aperture - TIC " + targetTicId);

        // Aperture data comes from the combined lightcurve first, then from the first sector that
        // has it. It may remain null when passed to the image factory.
        LatteApertureImageData apertureData = lightcurveData != null ? lightcurveData.getApertureImageData() : null;
        if (apertureData == null && lightcurveData != null && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
            for (LatteLightcurveData sLd : lightcurveData.getSectorDataMap().values()) {
                if (sLd != null && sLd.hasApertureImageData()) {
                    apertureData = sLd.getApertureImageData();
                    break;
                }
            }
        }
        java.awt.image.BufferedImage nebImg = LatteImageFactory.createDifferenceFluxWithNebHighlightImage(
            tpd, apertureData, epoch, targetTessMag, deltaMagCrit, contaminant,
            contaminantTarget.getRa(), contaminantTarget.getDec(), pdfChartWidthImg, panelWidthImg);
        PDImageXObject pdNebImg = LosslessFactory.createFromImage(ctx.getDocument(), nebImg);
        ctx.getCurrentCs().drawImage(pdNebImg, 40, ctx.getY() - panelHeight,
            ctx.getContentWidth(), panelHeight);
        ctx.setY(ctx.getY() - (panelHeight + 12));
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Wrapper Methods for Lightcurve Sections
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Draws the nearby stars section header.
     */
    public static void drawNearbyStarsSectionHeader(LattePdfPageContext ctx, long targetTicId, int selectedSector) throws IOException {
        // Reserves 50 pt for the heading and the subtitle line, then lowers y by only 32 pt.
        ctx.ensureSpace(50, null);

        PDPageContentStream cs = ctx.getCurrentCs();
        PDType1Font fontBold = ctx.getFontBold();
        PDType1Font fontRegular = ctx.getFontRegular();

        cs.beginText();
        cs.setFont(fontBold, 12f);
        cs.setNonStrokingColor(new Color(25, 45, 85));
        cs.newLineAtOffset(40, ctx.getY() - 12f);
        cs.showText("4. Nearby Stars & Field Survey Tests");
        cs.endText();

        // The sector shows as "All" for 0 or less.
        String sectStr = selectedSector > 0 ? String.valueOf(selectedSector) : "All";
        cs.beginText();
        cs.setFont(fontRegular, 8f);
        cs.setNonStrokingColor(new Color(100, 116, 139));
        cs.newLineAtOffset(40, ctx.getY() - 24f);
        cs.showText("Target: TIC " + targetTicId + "  |  Sector: " + sectStr + "  |  Gaia DR2 Catalog & Sky Surveys (DSS1 / DSS2 / 2MASS / AllWISE / TESS)");
        cs.endText();

        ctx.setY(ctx.getY() - 32f);
    }

    /**
     * Draws the target field section with nearby star survey image and nearest neighbour lightcurves.
     */
    public static void drawNearbyStarsSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, int pdfChartWidthImg, 
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, LatteLightcurveService tpfService) throws IOException {
        // Delegates with a null callback, so this overload reports no progress.
        drawNearbyStarsSection(ctx, targetTicId, selectedSector, pdfChartWidthImg, lightcurveData, detectedTransits, tpfService, null);
    }

    /**
     * Overload reporting progress after the field image and after the
     * nearest-neighbour charts.
     *
     * @param progressCallback receives the overall export progress percentage;
     *                         may be {@code null}
     */
    public static void drawNearbyStarsSection(LattePdfPageContext ctx, long targetTicId, int selectedSector, int pdfChartWidthImg, 
            LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits, LatteLightcurveService tpfService,
            java.util.function.IntConsumer progressCallback) throws IOException {

        // The order places the header, then the field image, then the neighbour charts. Progress
        // values 87 and 89 continue after the 75–85 range used by the per-transit section.
        drawNearbyStarsSectionHeader(ctx, targetTicId, selectedSector);
        drawTargetFieldSection(ctx, targetTicId, selectedSector, pdfChartWidthImg, lightcurveData, detectedTransits, tpfService);
        if (progressCallback != null) progressCallback.accept(87);
        drawNearestNeighboursSection(ctx, targetTicId, selectedSector, pdfChartWidthImg, lightcurveData, detectedTransits, tpfService);
        if (progressCallback != null) progressCallback.accept(89);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Diagnostics layout helpers (transit separators, notices, TTV)
    // ═══════════════════════════════════════════════════════════════════════════

    private static void drawTransitSeparatorHeader(LattePdfPageContext ctx, int transitIndex, int totalTransits, LatteTransitEvent event) throws IOException {
        // Reserves the 24 pt header plus 20 pt, so the header is not placed with less than 20 pt
        // beneath it on the page.
        float headerHeight = 24f;
        ctx.ensureSpace(headerHeight + 20, null);
        PDPageContentStream cs = ctx.getCurrentCs();
        float x = 40f;
        float y = ctx.getY();
        float w = ctx.getContentWidth();

        cs.setNonStrokingColor(new Color(238, 242, 255));
        cs.addRect(x, y - headerHeight, w, headerHeight);
        cs.fill();

        // A 4 pt wide accent strip drawn over the left edge of the filled header.
        cs.setNonStrokingColor(new Color(59, 130, 246));
        cs.addRect(x, y - headerHeight, 4, headerHeight);
        cs.fill();

        cs.setStrokingColor(new Color(199, 210, 254));
        cs.setLineWidth(0.8f);
        cs.addRect(x, y - headerHeight, w, headerHeight);
        cs.stroke();

        // Locale.US keeps a dot as the decimal separator whatever the default locale is. For
        // example, T0 = 1438.12345 prints as 1438.1235, and a depth of 512.6 ppm prints as 513.
        String headerStr = String.format(java.util.Locale.US,
            "DIAGNOSTIC CHARTS: TRANSIT %d OF %d (T0 = %.4f BTJD | Duration = %.1f h | Depth = %.0f ppm)",
            transitIndex, totalTransits, event.getTransitTime(), event.getDurationHours(), event.getDepthPpm());

        cs.beginText();
        cs.setFont(ctx.getFontBold(), 10.5f);
        cs.setNonStrokingColor(new Color(30, 58, 138));
        cs.newLineAtOffset(x + 10, y - 16);
        cs.showText(headerStr);
        cs.endText();

        // Lowers y by the 24 pt header and a 12 pt gap.
        ctx.setY(y - headerHeight - 12);
    }

    /**
     * Repeats the fitted-duration guard, so the method can be called directly without a prior
     * check.
     */
    static void drawTransitDurationComparisonNote(LattePdfPageContext ctx, LatteTransitEvent event) throws IOException {
        if (event == null || !event.hasDistinctFittedDuration()) return;

        // The original window uses the event's stored start and end times, which need not be
        // centred on the transit time.
        double startTimeBtjd = event.getStartTime();
        double endTimeBtjd = event.getEndTime();
        double originalDurHours = event.getDurationHours();
        double fittedDurHours = event.getEffectiveDurationHours();

        double fittedDurDays = fittedDurHours / 24.0;
        // The fitted window is centred on the transit time. For example, T0 = 1500.0 with a fitted
        // duration of 2.4 h (0.1 d) gives 1499.95 to 1500.05.
        double fittedStartTimeBtjd = event.getTransitTime() - (fittedDurDays / 2.0);
        double fittedEndTimeBtjd = event.getTransitTime() + (fittedDurDays / 2.0);

        float noteHeight = 16f;
        ctx.ensureSpace(noteHeight + 10, null);

        PDPageContentStream cs = ctx.getCurrentCs();
        float x = 40f;
        float y = ctx.getY();
        float w = ctx.getContentWidth();

        cs.setNonStrokingColor(new Color(248, 250, 252));
        cs.addRect(x, y - noteHeight, w, noteHeight);
        cs.fill();

        cs.setStrokingColor(new Color(215, 222, 232));
        cs.setLineWidth(0.6f);
        cs.addRect(x, y - noteHeight, w, noteHeight);
        cs.stroke();

        cs.beginText();
        cs.setFont(ctx.getFontBold(), 7.5f);
        cs.setNonStrokingColor(new Color(70, 80, 95));
        cs.newLineAtOffset(x + 6, y - 11.5f);
        cs.showText("Transit Window: ");

        cs.setFont(ctx.getFontRegular(), 7.5f);
        cs.setNonStrokingColor(new Color(90, 100, 115));
        cs.showText(String.format(java.util.Locale.US,
            "Original marked: BTJD %.4f - %.4f (%.2f h)   |   Trapezoid fit: BTJD %.4f - %.4f (%.2f h)",
            startTimeBtjd, endTimeBtjd, originalDurHours,
            fittedStartTimeBtjd, fittedEndTimeBtjd, fittedDurHours));
        cs.endText();

        // Lowers y by the 16 pt box plus an 8 pt gap, which matches the 24 pt the caller reserved
        // for this note.
        ctx.setY(y - noteHeight - 8);
    }

    /**
     * This overload always draws the full "unavailable" banner, not the partial one.
     */
    private static void drawTpfUnavailableBanner(LattePdfPageContext ctx, String detail) throws IOException {
        drawTpfUnavailableBanner(ctx, detail, false);
    }

    /**
     * Compact warning banner with word wrap, so that a long TPF error note
     * stays inside the border box.
     */
    private static void drawTpfUnavailableBanner(LattePdfPageContext ctx, String detail, boolean partial) throws IOException {
        PDType1Font fontBold = ctx.getFontBold();
        PDType1Font fontRegular = ctx.getFontRegular();
        float contentW = ctx.getContentWidth();

        String heading = partial
            ? "[!] Target Pixel File (TPF) Partially Unavailable: "
            : "[!] Target Pixel File (TPF) Unavailable: ";
        // The detail text is added in parentheses only when non-null and not blank. The closing
        // sentence depends on whether coverage is partial or missing entirely.
        String body = (detail != null && !detail.isBlank() ? "(" + detail + ") " : "")
            + (partial
                ? "Aperture tests, difference flux, and per-pixel curves omitted for sectors without TPF."
                : "Aperture size test, pixel masks, difference flux, and per-pixel lightcurves omitted.");
        // Text is wrapped at 7.5 pt to the content width less 16 pt, leaving an 8 pt inset on each
        // side. Widths are measured with the bold font for the whole text.
        List<String> lines = LattePdfLayoutHelper.wrapText(fontBold, 7.5f, heading + body, contentW - 16f);
        // If wrapping yields no lines, the whole text is drawn as one line so the box is never
        // empty.
        if (lines.isEmpty()) {
            lines = List.of(heading + body);
        }
        float lineHeight = 10f;
        float pad = 6f;
        // The box grows with the line count. Two lines give 6 + 6 + 2 × 10 = 32 pt, and 44 pt is
        // reserved including the gap below.
        float boxHeight = pad + 6f + lines.size() * lineHeight;
        ctx.ensureSpace(boxHeight + 12, null);

        PDPageContentStream cs = ctx.getCurrentCs();
        float x = 40f;
        float y = ctx.getY();
        Color bg = partial ? new Color(254, 249, 235) : new Color(254, 242, 242);
        Color border = partial ? new Color(245, 158, 11) : new Color(239, 68, 68);
        Color boldC = partial ? new Color(146, 64, 14) : new Color(127, 29, 29);
        Color headC = partial ? new Color(180, 83, 9) : new Color(185, 28, 28);
        cs.setNonStrokingColor(bg);
        cs.addRect(x, y - boxHeight, contentW, boxHeight);
        cs.fill();
        cs.setStrokingColor(border);
        cs.setLineWidth(0.8f);
        cs.addRect(x, y - boxHeight, contentW, boxHeight);
        cs.stroke();

        // The first baseline sits 13.5 pt below the top edge, and each later line is 10 pt lower.
        float lineY = y - pad - 7.5f;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            cs.beginText();
            cs.newLineAtOffset(x + 8, lineY);
            // The heading gets its own colour only while the first wrapped line still starts with
            // the complete heading. If wrapping splits the heading, every line is drawn in the
            // regular font.
            if (i == 0 && line.startsWith(heading)) {
                cs.setFont(fontBold, 7.5f);
                cs.setNonStrokingColor(headC);
                cs.showText(heading);
                cs.setFont(fontRegular, 7.5f);
                cs.setNonStrokingColor(boldC);
                String rest = line.substring(heading.length());
                if (!rest.isEmpty()) {
                    cs.showText(rest);
                }
            } else {
                cs.setFont(fontRegular, 7.5f);
                cs.setNonStrokingColor(boldC);
                cs.showText(line);
            }
            cs.endText();
            lineY -= lineHeight;
        }
        ctx.setY(y - (boxHeight + 12));
    }

    /**
     * Reserves 22 pt, although the notice lowers y by 24 pt (16 pt box plus 8 pt gap).
     */
    private static void drawEventTpfOmittedNotice(LattePdfPageContext ctx, int eventNumber) throws IOException {
        ctx.ensureSpace(22, null);

        PDPageContentStream cs = ctx.getCurrentCs();
        float x = 40f;
        float y = ctx.getY();
        float boxH = 16f;

        cs.setNonStrokingColor(new Color(254, 242, 242));
        cs.addRect(x, y - boxH, ctx.getContentWidth(), boxH);
        cs.fill();

        cs.setStrokingColor(new Color(248, 113, 113));
        cs.setLineWidth(0.5f);
        cs.addRect(x, y - boxH, ctx.getContentWidth(), boxH);
        cs.stroke();

        cs.beginText();
        cs.setFont(ctx.getFontBold(), 7.5f);
        cs.setNonStrokingColor(new Color(185, 28, 28));
        cs.newLineAtOffset(x + 6, y - 11);
        // The bold label and the italic explanation share one text object, so the italic part
        // continues on the same line right after the label.
        cs.showText("Event #" + eventNumber + " Aperture & Pixel Diagnostics: ");

        cs.setFont(ctx.getFontItalic(), 7f);
        cs.setNonStrokingColor(new Color(127, 29, 29));
        cs.showText("Omitted (Target Pixel File could not be retrieved from MAST archive).");
        cs.endText();

        ctx.setY(y - boxH - 8);
    }

    /**
     * Draws the Transit Timing Variations (TTV) / O-C diagram and statistics summary box.
     */
    private static void drawTtvAnalysis(LattePdfPageContext ctx, LattePotentialPlanet activePlanet, 
            int pdfChartWidthImg, LatteLightcurveData lightcurveData, List<LatteTransitEvent> detectedTransits) throws IOException {
        // Fewer than two O-C epochs leave nothing to plot, so the candidate gets no TTV block.
        LatteTtvResult ttvRes = LatteTtvService.analyzeTtv(activePlanet, lightcurveData);
        if (ttvRes == null || ttvRes.getEpochs().size() < 2) {
            return; 
        }

        String statsText;
        // With exactly two complete transits the linear fit has zero degrees of freedom. The text
        // explains this and, when some transits were excluded, names how many.
        if (ttvRes.getCompleteTransitCount() == 2) {
            if (ttvRes.getExcludedTransitCount() > 0) {
                statsText = String.format(java.util.Locale.US, "Linear Ephemeris Base (N=%d complete transits; %d with data gaps excluded): Zero degrees of freedom (O-C = 0.0 min by definition). At least 3 complete transits are required to detect timing variations (TTV).", ttvRes.getCompleteTransitCount(), ttvRes.getExcludedTransitCount());
            } else {
                statsText = "Linear Ephemeris Base (N=2 transits): Zero degrees of freedom (O-C = 0.0 min by definition). At least 3 transits are required to detect timing variations (TTV).";
            }
        } else if (ttvRes.isSignificantTtv()) {
            // The significance flag comes from the TTV result. The text here only reports the
            // verdict computed there.
            statsText = "TTV Detected (> 3 sigma)! Potential gravitational perturbations by additional companion.";
        } else {
            statsText = "Linear Ephemeris Consistent: No significant TTV detected (Timing jitter < 3 sigma).";
        }

        String lineHeading = "TTV / O-C Statistics (Candidate " + ttvRes.getPlanetDesignator() + "): " + statsText;
        List<String> detailLines = new ArrayList<>();
        // Every summary line is formatted with Locale.US so decimals use dots.
        String linearLine = String.format(java.util.Locale.US, "Linear Period: %.5f d  |  Epoch T0: %.4f d  |  RMS O-C: %.2f min  |  Max |O-C|: %.2f min  |  chi2: %.2f",
                ttvRes.getLinearPeriodDays(), ttvRes.getLinearEpochT0(), ttvRes.getRmsMinutes(), ttvRes.getMaxAbsOmcMinutes(), ttvRes.getChiSquare());

        // The excluded count is appended to the same linear-ephemeris line rather than added as a
        // separate line.
        if (ttvRes.getExcludedTransitCount() > 0) {
            linearLine += String.format(java.util.Locale.US, " (N=%d complete transits; %d with data gap excluded from fit)",
                    ttvRes.getCompleteTransitCount(), ttvRes.getExcludedTransitCount());
        }
        detailLines.add(linearLine);

        // Perturber hypotheses are listed only for significant TTV with a positive minimum mass.
        // The 2:1 case always follows then; 3:2 needs its own positive minimum mass.
        if (ttvRes.isSignificantTtv() && ttvRes.getEstimatedMinCompanionMassEarth() > 0) {
            // Host mass defaults to 1.0 solar mass when the stellar mass is missing or not
            // positive.
            double hostMassSun = (lightcurveData != null && lightcurveData.getStellarMass() > 0) ? lightcurveData.getStellarMass() : 1.0;
            double periodDays = ttvRes.getLinearPeriodDays();

            addMmrHypothesisDetails(detailLines, "2:1", ttvRes.getEstimatedMinCompanionMassEarth(), ttvRes.getEstimatedMaxCompanionMassJupiter(), 2.0, hostMassSun, periodDays);
            if (ttvRes.getEstimatedMinCompanionMassEarth32() > 0) {
                addMmrHypothesisDetails(detailLines, "3:2", ttvRes.getEstimatedMinCompanionMassEarth32(), ttvRes.getEstimatedMaxCompanionMassJupiter32(), 1.5, hostMassSun, periodDays);
            }
        }

        // Counts incomplete transits independently of the fit's own exclusions. This count is used
        // only when nothing was excluded and the TTV is significant.
        int countIncompleteTransits = 0;
        if (activePlanet != null && activePlanet.getTransitEvents() != null && lightcurveData != null) {
            for (LatteTransitEvent evt : activePlanet.getTransitEvents()) {
                if (LatteTransitAnalysisService.isIncompleteTransit(evt, lightcurveData)) {
                    countIncompleteTransits++;
                }
            }
        }
        // Excluded transits produce either a caution (significant TTV) or a note. The data-gap
        // caution below appears only when nothing was excluded.
        if (ttvRes.getExcludedTransitCount() > 0) {
            if (ttvRes.isSignificantTtv()) {
                detailLines.add(String.format(java.util.Locale.US, "CAUTION: TTV detected on %d complete transit(s), but %d transit(s) with data gaps were excluded from fit.",
                        ttvRes.getCompleteTransitCount(), ttvRes.getExcludedTransitCount()));
            } else {
                detailLines.add(String.format(java.util.Locale.US, "Note: %d incomplete transit(s) with data gaps (e.g. truncated bottom) were evaluated at nominal center (O-C = 0.0 min) and excluded from TTV fit.",
                        ttvRes.getExcludedTransitCount()));
            }
        } else if (countIncompleteTransits > 0 && ttvRes.isSignificantTtv()) {
            detailLines.add(String.format(java.util.Locale.US, "CAUTION: %d transit(s) have data gaps / missing data (e.g. truncated bottom); TTV signal may be an artifact of data gap!", countIncompleteTransits));
        }

        if (lightcurveData != null && detectedTransits != null) {
            // Expected times of unmarked transits with available data are listed with two
            // decimals, separated by commas.
            List<LatteMissingTransitInfo> missingTransits = LatteTransitAnalysisService.findMissingTransitsForPlanet(activePlanet, lightcurveData, detectedTransits);
            if (!missingTransits.isEmpty()) {
                StringBuilder missingStr = new StringBuilder();
                for (int j = 0; j < missingTransits.size(); j++) {
                    if (j > 0) missingStr.append(", ");
                    missingStr.append(String.format(java.util.Locale.US, "%.2f", missingTransits.get(j).getExpectedTime()));
                }
                detailLines.add("Unmarked Transits (data available): BTJD " + missingStr.toString());
            }
        }

        float contentW = ctx.getContentWidth();
        float innerW = contentW - 12f;
        // Heading and body are wrapped at the content width less 12 pt, which matches the 6 pt
        // inset of text drawn at x = 46.
        List<String> headingLines = LattePdfLayoutHelper.wrapText(ctx.getFontBold(), 8f, lineHeading, innerW);
        List<String> bodyLines = new ArrayList<>();
        for (String dl : detailLines) {
            bodyLines.addAll(LattePdfLayoutHelper.wrapText(ctx.getFontRegular(), 8f, dl, innerW));
        }

        float lineHeight = 11.5f;
        float pad = 10f;
        // The box height follows the wrapped line count. Two heading and three body lines give 5 ×
        // 11.5 + 10 = 67.5 pt.
        float textContentHeight = (headingLines.size() + bodyLines.size()) * lineHeight;
        float boxHeight = pad + textContentHeight;
        float ttvChartHeightPdf = 110f;
        int ttvChartHeightImg = 220;

        // Reserves the chart, the box and 14 pt together, so the chart and its statistics box stay
        // on one page.
        ctx.ensureSpace(ttvChartHeightPdf + boxHeight + 14, null);

        JFreeChart ttvChart = createTtvOmcChart(ttvRes);
        // The O-C chart is rendered pdfChartWidthImg wide and 220 px high, then drawn 110 pt tall.
        java.awt.image.BufferedImage ttvImg = ttvChart.createBufferedImage(pdfChartWidthImg, ttvChartHeightImg);
        PDImageXObject pdImage = LosslessFactory.createFromImage(ctx.getDocument(), ttvImg);
        ctx.getCurrentCs().drawImage(pdImage, 40, ctx.getY() - ttvChartHeightPdf, ctx.getContentWidth(), ttvChartHeightPdf);

        ctx.setY(ctx.getY() - (ttvChartHeightPdf + 4));

        float startY = ctx.getY();
        PDPageContentStream cs = ctx.getCurrentCs();

        cs.setNonStrokingColor(ttvRes.isSignificantTtv() ? new Color(254, 243, 242) : new Color(245, 248, 252));
        cs.addRect(40, startY - boxHeight, contentW, boxHeight);
        cs.fill();

        cs.setStrokingColor(ttvRes.isSignificantTtv() ? new Color(243, 194, 190) : new Color(215, 225, 238));
        cs.setLineWidth(0.8f);
        cs.addRect(40, startY - boxHeight, contentW, boxHeight);
        cs.stroke();

        // The first heading baseline sits 11 pt below the box top. Later heading lines step down
        // 11.5 pt each.
        float currentY = startY - 11f;
        cs.setFont(ctx.getFontBold(), 8f);
        cs.setNonStrokingColor(ttvRes.isSignificantTtv() ? new Color(180, 40, 40) : new Color(30, 60, 110));
        for (int k = 0; k < headingLines.size(); k++) {
            if(k > 0) currentY -= lineHeight;
            cs.beginText();
            cs.newLineAtOffset(46, currentY);
            cs.showText(headingLines.get(k));
            cs.endText();
        }

        cs.setFont(ctx.getFontRegular(), 8f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        for (String bLine : bodyLines) {
            // Body lines step down before drawing, so the first body line sits one line below the
            // last heading line.
            currentY -= lineHeight;
            cs.beginText();
            cs.newLineAtOffset(46, currentY);
            cs.showText(bLine);
            cs.endText();
        }

        ctx.setY(startY - (boxHeight + 12));
    }

    private static void addMmrHypothesisDetails(List<String> detailLines, String ratioStr,
            double minMassEarth, double maxMassJupiter, double ratioVal,
            double hostMassSun, double periodDays) {
        // 317.828 converts between Earth and Jupiter masses in both directions, giving each bound
        // in both units.
        double minMassJup = minMassEarth / 317.828;
        double maxMassEarth = maxMassJupiter * 317.828;

        // Radii are estimated from each mass bound. The radius line is added only when both
        // estimates are positive numbers.
        double minRadiusEarth = LatteTtvResult.estimateRadiusEarthFromMassEarth(minMassEarth);
        double maxRadiusEarth = LatteTtvResult.estimateRadiusEarthFromMassEarth(maxMassEarth);

        detailLines.add("Perturber Hypothesis (" + ratioStr + " MMR):");
        detailLines.add(String.format(java.util.Locale.US, "  - Mass: >= %.1f M_Earth (%.3f M_Jup) to < %.1f M_Earth (%.3f M_Jup)",
                minMassEarth, minMassJup, maxMassEarth, maxMassJupiter));

        if (!Double.isNaN(minRadiusEarth) && !Double.isNaN(maxRadiusEarth) && minRadiusEarth > 0 && maxRadiusEarth > 0) {
            // 11.209 converts the Earth-radius estimates into the Jupiter radii printed beside
            // them.
            detailLines.add(String.format(java.util.Locale.US, "  - Radius (est.): ~ %.1f R_Earth (%.2f R_Jup) to ~ %.1f R_Earth (%.2f R_Jup)",
                    minRadiusEarth, minRadiusEarth / 11.209, maxRadiusEarth, maxRadiusEarth / 11.209));
        }

        if (periodDays > 0) {
            // Kepler's third law in AU, years and solar masses, a = cbrt(M·P²), is scaled by
            // ratio^(2/3) for the outer orbit and its inverse for the inner one. For P = 10 d, M =
            // 1 and 2:1, a ≈ 0.091 AU, giving outer ≈ 0.144 AU (20 d) and inner ≈ 0.057 AU (5 d).
            double pYears = periodDays / 365.25;
            double aOuter = Math.cbrt(hostMassSun * Math.pow(pYears, 2.0)) * Math.pow(ratioVal, 2.0 / 3.0);
            double aInner = Math.cbrt(hostMassSun * Math.pow(pYears, 2.0)) * Math.pow(1.0 / ratioVal, 2.0 / 3.0);
            detailLines.add(String.format(java.util.Locale.US, "  - Orbit: outer at a ~ %.3f AU (P ~ %.2f d)  or  inner at a ~ %.3f AU (P ~ %.2f d)",
                    aOuter, periodDays * ratioVal, aInner, periodDays / ratioVal));
        }
    }

    private static JFreeChart createTtvOmcChart(LatteTtvResult ttvRes) {
        // Series are neither auto-sorted nor deduplicated, so points keep the epoch order of the
        // result and repeated epochs are kept.
        XYSeries omcSeries = new XYSeries("Complete Transits (fitted)", false, true);
        XYSeries excludedSeries = new XYSeries("Excluded (Data Gap, O-C = 0)", false, true);

        // The y range starts at ±5 min, so small O-C values still get a readable axis.
        double minVal = -5.0;
        double maxVal = 5.0;

        boolean hasExcluded = ttvRes != null && ttvRes.hasExcludedTransits();
        if (ttvRes != null) {
            List<Integer> epochs = ttvRes.getEpochs();
            List<Double> omcs = ttvRes.getOmcMinutes();
            for (int i = 0; i < epochs.size(); i++) {
                double val = omcs.get(i);
                boolean includedInFit = ttvRes.isTransitIncludedInFit(i);

                // A point goes to the excluded series only when the result has excluded transits
                // and this transit is not in the fit. Otherwise all points share series 0.
                if (hasExcluded && !includedInFit) {
                    excludedSeries.add(epochs.get(i).intValue(), val);
                } else {
                    omcSeries.add(epochs.get(i).intValue(), val);
                }
                
                // Minimum and maximum are tracked across both series, so the axis fits every
                // plotted point.
                if (val < minVal) minVal = val;
                if (val > maxVal) maxVal = val;
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(omcSeries);
        if (hasExcluded) {
            dataset.addSeries(excludedSeries);
        }

        NumberAxis xAxis = new NumberAxis("Transit Epoch # (Cycle)");
        xAxis.setAutoRangeIncludesZero(true);
        xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        xAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));
        xAxis.setTickLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9));

        NumberAxis yAxis = new NumberAxis("O - C (minutes)");
        yAxis.setAutoRangeIncludesZero(true);
        // Pads a quarter of the span on each side. Values between -8 and 3 min give min -8, max 5
        // and padding 3.25, so the axis runs from -11.25 to 8.25.
        double padding = Math.max(2.0, (maxVal - minVal) * 0.25);
        // setRange switches the axis off auto-ranging, so the computed bounds are what the chart
        // shows.
        yAxis.setRange(minVal - padding, maxVal + padding);
        yAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));
        yAxis.setTickLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9));

        // Series 0 draws blue circles joined by lines in epoch order.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        renderer.setSeriesPaint(0, new Color(41, 128, 185));
        renderer.setSeriesStroke(0, new BasicStroke(1.5f));
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-4, -4, 8, 8));

        if (hasExcluded) {
            // Series 1 exists only when transits were excluded. It shows orange squares without
            // connecting lines.
            renderer.setSeriesLinesVisible(1, false);
            renderer.setSeriesShapesVisible(1, true);
            renderer.setSeriesPaint(1, new Color(230, 126, 34));
            renderer.setSeriesStroke(1, new BasicStroke(1.5f));
            renderer.setSeriesShape(1, new java.awt.geom.Rectangle2D.Double(-4, -4, 8, 8));
        }

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setBackgroundPaint(new Color(250, 252, 255));
        plot.setDomainGridlinePaint(new Color(220, 225, 230));
        plot.setRangeGridlinePaint(new Color(220, 225, 230));

        // A dashed red line at O-C = 0 marks the linear ephemeris and is drawn in front of the
        // data.
        ValueMarker zeroLine = new ValueMarker(0.0);
        zeroLine.setPaint(new Color(180, 40, 40));
        zeroLine.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{4.0f, 4.0f}, 0.0f));
        zeroLine.setLabel("Linear Ephemeris (O-C = 0)");
        zeroLine.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
        zeroLine.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
        zeroLine.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8));
        zeroLine.setLabelPaint(new Color(180, 40, 40));
        plot.addRangeMarker(zeroLine, org.jfree.chart.ui.Layer.FOREGROUND);

        String subtitle = ttvRes != null ? String.format(java.util.Locale.US, "TTV O-C Diagram: Candidate %s (RMS = %.2f min)", ttvRes.getPlanetDesignator(), ttvRes.getRmsMinutes()) : "TTV O-C Diagram";

        // The legend is created only when a second series needs telling apart. Its font is
        // adjusted only in that case.
        JFreeChart chart = new JFreeChart(subtitle, new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11), plot, hasExcluded);
        if (hasExcluded && chart.getLegend() != null) {
            chart.getLegend().setItemFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8));
        }
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new org.jfree.chart.ui.RectangleInsets(4, 4, 4, 4));

        return chart;
    }

    /**
     * Calculates average critical limit delta magnitude from candidate transits
     */
    public static double calculateCandidateDeltaMagCrit(List<LatteTransitEvent> detectedTransits) {
        // Averages only the positive, non-NaN depths before converting. Depths 1000, NaN and 3000
        // ppm average to 2000 ppm, which is passed to calculateDeltaMagCrit. A null list, an empty
        // list, or no usable depth gives NaN.
        if (detectedTransits == null || detectedTransits.isEmpty()) return Double.NaN;
        double sumDepth = 0;
        int count = 0;
        for (LatteTransitEvent evt : detectedTransits) {
            if (!Double.isNaN(evt.getDepthPpm()) && evt.getDepthPpm() > 0) {
                sumDepth += evt.getDepthPpm();
                count++;
            }
        }
        if (count > 0) {
            double avgDepthPpm = sumDepth / count;
            return LatteNearbyBlendTestResult.calculateDeltaMagCrit(avgDepthPpm);
        }
        return Double.NaN;
    }

}
