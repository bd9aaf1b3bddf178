/*
 * Draws the stellar pulsation section of the PDF report into the shared page context. After a
 * header it either shows a short "not detected" notice and stops, or it draws a summary box, a
 * Test 1 pre-whitening card, an optional three-panel residual chart and one Test 2 block per
 * candidate. Each Test 2 block holds a phase table, a verdict box and two charts side by side.
 * Every block is drawn at offsets below the context's y and then lowers y by its own height plus a
 * gap, so the drawing order fixes the layout. Calls to ensureSpace can swap the page and content
 * stream, so the current stream is re-read after them.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.pulsation.LatteCandidatePulsationResult;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.pulsation.LatteTransitPulsationInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.jfree.chart.JFreeChart;

/**
 * Holds static drawing routines only; the private constructor prevents instances.
 */
public final class LattePdfPulsationRenderer {

    private LattePdfPulsationRenderer() {}

    /**
     * Does nothing when pulsation is null. The sector argument is used only in header text, where
     * values of zero or below are shown as "All".
     */
    public static void drawPulsationSection(LattePdfPageContext context, long ticId, int sector,
                                            LatteLightcurveData data, LattePulsationResult pulsation,
                                            List<LatteTransitEvent> transits) throws IOException {
        if (pulsation == null) return;

        // Reserves 100 units before the header. The header plus a "not detected" box use 32 + 48 =
        // 80 of them.
        context.ensureSpace(100, null);
        // Taken once after the only page-break check in the upper part, so it stays open through
        // sections 6A and 6B.
        PDPageContentStream cs = context.getCurrentCs();
        PDType1Font fontBold = context.getFontBold();
        PDType1Font fontRegular = context.getFontRegular();
        PDType1Font fontItalic = context.getFontItalic();
        float contentWidth = context.getContentWidth();

        // 1. Draw Main Header
        cs.beginText();
        cs.setFont(fontBold, 12);
        cs.setNonStrokingColor(new Color(25, 45, 85));
        cs.newLineAtOffset(40, context.getY() - 12);
        cs.showText("6. Stellar Pulsation & Transit Disentanglement");
        cs.endText();

        cs.beginText();
        cs.setFont(fontRegular, 8);
        cs.setNonStrokingColor(new Color(100, 116, 139));
        cs.newLineAtOffset(40, context.getY() - 24);
        cs.showText("Target: TIC " + ticId + "  |  Sector: " + (sector > 0 ? String.valueOf(sector) : "All"));
        cs.endText();
        context.setY(context.getY() - 32);

        // Without a detection, a fixed 36-unit notice is drawn and the method returns, so both
        // tests, the chart and the candidate blocks are skipped.
        if (!pulsation.isPulsationDetected()) {
            float boxH = 36;
            cs.setNonStrokingColor(new Color(245, 247, 250));
            cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
            cs.fill();
            cs.setStrokingColor(new Color(180, 190, 205));
            cs.setLineWidth(0.8f);
            cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
            cs.stroke();

            cs.beginText(); cs.setFont(fontBold, 8.5f); cs.setNonStrokingColor(new Color(50, 70, 95));
            cs.newLineAtOffset(48, context.getY() - 11); cs.showText("[SKIPPED] No Significant Stellar Pulsation Detected"); cs.endText();
            cs.beginText(); cs.setFont(fontRegular, 7.5f); cs.setNonStrokingColor(new Color(55, 65, 81));
            cs.newLineAtOffset(48, context.getY() - 22); cs.showText("No coherent stellar pulsation or pulsating variable catalog match found for this target."); cs.endText();
            cs.beginText(); cs.setFont(fontRegular, 7.5f); cs.setNonStrokingColor(new Color(55, 65, 81));
            cs.newLineAtOffset(48, context.getY() - 31); cs.showText("Pre-whitening and phase-drift tests skipped. Transit signal is unaffected by stellar variability."); cs.endText();
            
            context.setY(context.getY() - (boxH + 12));
            return;
        }

        // --- Section 6A: High Level Dominant Components ---
        String title6A = String.format(java.util.Locale.US, "[!] Coherent Stellar Pulsation Detected: P = %.2f h (f = %.2f c/d, Amp = %.0f ppm, S/N = %.1f)",
                pulsation.getDominantPeriodHours(), pulsation.getDominantFrequencyCpd(), pulsation.getDominantAmplitudePpm(), pulsation.getSnr());
        
        String catalogType = pulsation.getCatalogVariableType();
        // A catalog type counts only if it is non-blank after trimming.
        boolean hasCatalogMatch = catalogType != null && !catalogType.trim().isEmpty();
        
        float innerPadding = 8;
        float maxTextWidth = contentWidth - 2 * innerPadding;
        // The summary title is wrapped to the box width less 8 units of padding on each side.
        List<String> titleWrapped = LattePdfLayoutHelper.wrapText(fontBold, 8.0f, title6A, maxTextWidth);
        
        // Base height is 32, or 44 when a catalog line is added, plus 10 for every wrapped title
        // line after the first. For example, a three-line title with a catalog match gives 44 + 2
        // * 10 = 64.
        float boxH = hasCatalogMatch ? 44 : 32;
        if (titleWrapped.size() > 1) {
            boxH += (titleWrapped.size() - 1) * 10;
        }
        
        cs.setNonStrokingColor(new Color(239, 246, 255));
        cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
        cs.fill();
        cs.setStrokingColor(new Color(59, 130, 246));
        cs.setLineWidth(0.8f);
        cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
        cs.stroke();

        // Tracks the baseline of the last title line so the catalog and subtitle lines follow
        // however many lines the title wrapped to.
        float titleLineY = context.getY() - 12;
        cs.beginText(); cs.setFont(fontBold, 8.0f); cs.setNonStrokingColor(new Color(29, 78, 216));
        for (int i = 0; i < titleWrapped.size(); i++) {
            if (i == 0) {
                cs.newLineAtOffset(48, titleLineY);
            } else {
                // Inside one text object, newLineAtOffset is relative to the previous line start,
                // so (0, -10) moves down one line at the same x.
                cs.newLineAtOffset(0, -10);
                titleLineY -= 10;
            }
            cs.showText(LattePdfLayoutHelper.sanitizeForPdf(titleWrapped.get(i)));
        }
        cs.endText();

        if (hasCatalogMatch) {
            titleLineY -= 11;
            cs.beginText(); cs.setFont(fontBold, 7.5f); cs.setNonStrokingColor(new Color(30, 64, 175));
            cs.newLineAtOffset(48, titleLineY);
            String catalogText = "Catalog Classification: " + catalogType.trim();
            String safeCatalogText = LattePdfLayoutHelper.sanitizeForPdf(catalogText);
            List<String> wrappedCatalogText = LattePdfLayoutHelper.wrapText(fontBold, 7.5f, safeCatalogText, maxTextWidth);
            // Only the first wrapped line of the catalog text is shown. The unwrapped text is used
            // if wrapping returned no lines.
            cs.showText(wrappedCatalogText.isEmpty() ? safeCatalogText : wrappedCatalogText.get(0));
            cs.endText();
        }
        
        // The subtitle sits 11 below the last title or catalog baseline, inside the box height
        // computed above.
        float subTy = titleLineY - 11;
        cs.beginText(); cs.setFont(fontRegular, 7.0f); cs.setNonStrokingColor(new Color(55, 65, 81));
        cs.newLineAtOffset(48, subTy); cs.showText("Stellar oscillations identified. Harmonic pre-whitening and transit phase-drift tests applied.");
        cs.endText();

        context.setY(context.getY() - (boxH + 12));

        // --- Section 6B: Test 1 - Pre-Whitening Residuals Verdict ---
        cs.beginText();
        cs.setFont(fontBold, 9.5f);
        cs.setNonStrokingColor(new Color(30, 41, 59));
        cs.newLineAtOffset(40, context.getY() - 10);
        cs.showText("Test 1: Pre-Whitening & Residuals Analysis (Transit Profile Preservation)");
        cs.endText();
        context.setY(context.getY() - 16);

        float padding = 8;
        float availCardW = contentWidth - 2 * padding;
        String safeTestDetails = pulsation.getTest1Details();
        // Null details give an empty list; lines are wrapped to the card's inner width in italic 7
        // pt.
        List<String> detailsWrapped = safeTestDetails != null ? LattePdfLayoutHelper.wrapText(fontItalic, 7.0f, safeTestDetails, availCardW) : java.util.List.of();
        // The card is 36 units for the verdict and depth lines plus 9 per detail line, counting at
        // least one line when there are none. Three lines give 36 + 27 = 63.
        float cardH = 36 + Math.max(1, detailsWrapped.size()) * 9;
        
        boolean passed = pulsation.isTest1Passed();
        // A passed test uses a green palette; otherwise the card, border and verdict are red.
        Color cardBg = passed ? new Color(240, 253, 244) : new Color(254, 242, 242);
        Color cardStroke = passed ? new Color(34, 197, 94) : new Color(220, 53, 69);
        Color verdictColor = passed ? new Color(21, 128, 61) : new Color(185, 28, 28);

        cs.setNonStrokingColor(cardBg);
        cs.addRect(40, context.getY() - cardH, contentWidth, cardH);
        cs.fill();
        cs.setStrokingColor(cardStroke);
        cs.setLineWidth(0.8f);
        cs.addRect(40, context.getY() - cardH, contentWidth, cardH);
        cs.stroke();

        // Verdict
        String safeVerdict = (passed ? "[PASSED] " : "[WARNING] ") + pulsation.getTest1Verdict();
        cs.beginText();
        cs.setFont(fontBold, 8.0f);
        cs.setNonStrokingColor(verdictColor);
        cs.newLineAtOffset(48, context.getY() - 11);
        cs.showText(LattePdfLayoutHelper.sanitizeForPdf(safeVerdict));
        cs.endText();

        // Transit depth comparison
        String depthStr = String.format(java.util.Locale.US, "Raw Depth: %.0f ppm  ->  Residual Depth: %.0f ppm (%.1f%% preserved)  |  Transit S/N: %.1f -> %.1f",
                pulsation.getRawTransitDepthPpm(), pulsation.getResidualTransitDepthPpm(),
                pulsation.getDepthPreservationRatio() * 100.0, pulsation.getRawSnr(), pulsation.getResidualSnr());
        // The preservation ratio is scaled by 100 to print as a percentage, and %% gives a literal
        // percent sign.
        cs.beginText();
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(55, 65, 81));
        cs.newLineAtOffset(48, context.getY() - 22);
        cs.showText(depthStr);
        cs.endText();

        // Draw wrapped logic detail lines
        float outTy = 33;
        for (String line : detailsWrapped) {
            cs.beginText();
            cs.setFont(fontItalic, 7.0f);
            cs.setNonStrokingColor(new Color(100, 116, 139));
            cs.newLineAtOffset(48, context.getY() - outTy);
            cs.showText(line);
            cs.endText();
            outTy += 9;
        }
        
        context.setY(context.getY() - (cardH + 14));

        // --- Section 6C: Test 1 - 3-Panel Residual Diagnostic Plot ---
        if (transits != null && !transits.isEmpty()) {
            // The space check uses chartW + 20 = 170. The image is then drawn chartH = 150 tall,
            // followed by a 14-unit gap.
            float chartW = 150, chartH = 150;
            // The chart is rendered at 1040 x 350 pixels and scaled into a contentWidth x 150 area
            // on the page.
            int chartImgW = 1040, chartImgH = 350;
            
            // Check page space for the chart plus a small margin
            context.ensureSpace(chartW + 20, "6. Stellar Pulsation & Transit Disentanglement (continued) - TIC " + ticId);
            
            // Prefers the raw light curve held by the pulsation result and falls back to the data
            // passed in.
            LatteLightcurveData chartData = pulsation.getRawData() != null ? pulsation.getRawData() : data;
            JFreeChart comboChart = LatteChartFactory.createPulsation3PanelResidualChart(chartData, pulsation, transits);
            java.awt.image.BufferedImage img = comboChart.createBufferedImage(chartImgW, chartImgH);
            PDImageXObject pdChart = LosslessFactory.createFromImage(context.getDocument(), img);
            // Uses the context's current stream, not cs, because the ensureSpace call above may
            // have opened a new page.
            context.getCurrentCs().drawImage(pdChart, 40, context.getY() - chartH, contentWidth, chartH);
            context.setY(context.getY() - (chartH + 14));
        }

        // --- Section 6D: Test 2 - Individual Candidate Phase Drift & River Plots ---
        List<LatteCandidatePulsationResult> candidateResults = pulsation.getCandidateResults();
        String sectionTitle = "6. Stellar Pulsation & Transit Disentanglement (continued) - TIC " + ticId;
        
        // Candidates are drawn in list order. With no per-candidate results, one combined block
        // named "All Transits" is built from the pulsation-level Test 2 fields.
        if (candidateResults != null && !candidateResults.isEmpty()) {
            for (LatteCandidatePulsationResult candRes : candidateResults) {
                drawCandidateTest2(context, pulsation, candRes, contentWidth, sectionTitle, ticId, sector);
            }
        } else {
            LatteCandidatePulsationResult fallback = new LatteCandidatePulsationResult(
                    "All Transits", pulsation.isTest2Passed(), pulsation.getTransitPhaseInfos(),
                    pulsation.getTest2Verdict(), pulsation.getTest2Details());
            drawCandidateTest2(context, pulsation, fallback, contentWidth, sectionTitle, ticId, sector);
        }
    }

    /**
     * Draws one candidate's Test 2 block: heading, phase table with page breaks, a verdict box
     * with wrapped details, and, when there are transits, a river chart beside a depth-consistency
     * chart. The candidate's phase list must be non-null, because its size is read before any
     * check.
     */
    private static void drawCandidateTest2(LattePdfPageContext context, LattePulsationResult pulsation,
                                           LatteCandidatePulsationResult candRes, float contentWidth,
                                           String sectionTitle, long ticId, int sector) throws IOException {
        PDType1Font fontBold = context.getFontBold();
        PDType1Font fontRegular = context.getFontRegular();
        List<LatteTransitPulsationInfo> phases = candRes.getTransitPhaseInfos();
        
        // Reserves 60 units plus 16 per transit, so five transits need 140. Longer tables still
        // break inside the row loop below.
        float neededH = 60 + phases.size() * 16;
        context.ensureSpace(neededH, sectionTitle);
        
        String heading = "Test 2: Pulsation Phase Drift & Local Depth Consistency - " + candRes.getCandidateName() + " (" + phases.size() + " Transits)";
        // Read after ensureSpace so it belongs to whichever page the heading lands on.
        PDPageContentStream cs = context.getCurrentCs();
        cs.beginText();
        cs.setFont(fontBold, 9.0f);
        cs.setNonStrokingColor(new Color(30, 41, 59));
        cs.newLineAtOffset(40, context.getY() - 10);
        cs.showText(heading);
        cs.endText();
        context.setY(context.getY() - 16);

        if (!phases.isEmpty()) {
            // The header band is 16 tall, and y drops 18 to leave a 2-unit gap above the first
            // row.
            drawPulsationTest2TableHeader(context.getCurrentCs(), fontBold, context.getY(), contentWidth);
            context.setY(context.getY() - 18);

            float rowH = 15;
            int index = 0;
            for (LatteTransitPulsationInfo row : phases) {
                // The test fires when a row would end below 65, that is, when y < 80.
                // ensureSpace(40) then breaks whenever y - 40 < 60, which holds for any such y, so
                // a new page is opened and the column header is repeated. For example, y = 75
                // gives 60 < 65, then 35 < 60.
                if (context.getY() - rowH < 65) {
                    context.ensureSpace(rowH + 25, sectionTitle);
                    drawPulsationTest2TableHeader(context.getCurrentCs(), fontBold, context.getY(), contentWidth);
                    context.setY(context.getY() - 18);
                }
                // Odd indices get the shaded background. The index keeps counting across page
                // breaks, so the banding continues on the next page.
                drawPulsationTest2TableRow(context.getCurrentCs(), fontBold, fontRegular, context.getY(), contentWidth, row, index % 2 == 1);
                context.setY(context.getY() - rowH);
                index++;
            }
            // Leaves 6 units between the table and the verdict box.
            context.setY(context.getY() - 6);
        }

        float padding = 8;
        float availW = contentWidth - 2 * padding;
        String safeDetails = candRes.getDetails();
        List<String> wrappedLines = safeDetails != null ? LattePdfLayoutHelper.wrapText(fontRegular, 7.0f, safeDetails, availW) : java.util.List.of();
        // The box is 16 plus 9.5 per wrapped line, with at least one line. Two lines give 35.
        // Detail lines actually step by 9 from 20, which fits inside that height.
        float boxH = 16 + Math.max(1, wrappedLines.size()) * 9.5f;
        boolean passed = candRes.isPassed();
        Color boxBg = passed ? new Color(240, 253, 244) : new Color(254, 242, 242);
        Color boxStroke = passed ? new Color(34, 197, 94) : new Color(220, 53, 69);
        Color verdictColor = passed ? new Color(21, 128, 61) : new Color(185, 28, 28);
        
        // The table rows may have started a new page
        cs = context.getCurrentCs();
        cs.setNonStrokingColor(boxBg);
        cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
        cs.fill();
        cs.setStrokingColor(boxStroke);
        cs.setLineWidth(0.8f);
        cs.addRect(40, context.getY() - boxH, contentWidth, boxH);
        cs.stroke();

        // The verdict is prefixed [PASSED] or [WARNING] and sanitized before drawing.
        String safeVerdict = (passed ? "[PASSED] " : "[WARNING] ") + candRes.getVerdict();
        cs.beginText();
        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(verdictColor);
        cs.newLineAtOffset(48, context.getY() - 10);
        cs.showText(LattePdfLayoutHelper.sanitizeForPdf(safeVerdict));
        cs.endText();

        float outTy = 20;
        for (String line : wrappedLines) {
            cs.beginText();
            cs.setFont(fontRegular, 7.0f);
            cs.setNonStrokingColor(new Color(55, 65, 81));
            cs.newLineAtOffset(48, context.getY() - outTy);
            cs.showText(line);
            cs.endText();
            outTy += 9;
        }
        
        // Moves below the box with a 10-unit gap.
        context.setY(context.getY() - (boxH + 10));

        if (!phases.isEmpty()) {
            float chartH = 150;
            float gap = 10;
            // Two charts share the width with a 10-unit gap between them. A content width of 515
            // gives each chart 252.5.
            float chartWidth = (contentWidth - gap) / 2;
            int imgW = 520, imgH = 300;
            
            // Reserves 165 for the 150-tall chart row. The continuation title names the target and
            // the sector, with "All" for zero or below.
            context.ensureSpace(chartH + 15, "5. Stellar Pulsation & Transit Disentanglement (continued) - TIC " + ticId + " / Sector " + (sector > 0 ? sector : "All"));
            
            JFreeChart riverChart = LatteChartFactory.createPulsationPhaseRiverChart(pulsation, candRes.getCandidateName(), phases);
            java.awt.image.BufferedImage riverImg = riverChart.createBufferedImage(imgW, imgH);
            PDImageXObject pdRiver = LosslessFactory.createFromImage(context.getDocument(), riverImg);
            
            JFreeChart depthChart = LatteChartFactory.createPulsationDepthConsistencyChart(phases, candRes.getCandidateName());
            java.awt.image.BufferedImage depthImg = depthChart.createBufferedImage(imgW, imgH);
            PDImageXObject pdDepth = LosslessFactory.createFromImage(context.getDocument(), depthImg);
            
            // Re-read because ensureSpace above may have replaced the stream.
            PDPageContentStream charCs = context.getCurrentCs();
            float chartY = context.getY() - chartH;
            // Both images share the same bottom edge, so they line up as one row. The left chart
            // starts at the margin and the right one after the first chart plus the gap.
            charCs.drawImage(pdRiver, 40, chartY, chartWidth, chartH);
            charCs.drawImage(pdDepth, 40 + chartWidth + gap, chartY, chartWidth, chartH);
            context.setY(chartY - 14);
        }
    }

    /**
     * Draws a dark 16-unit band with white labels. The relative text offsets place the columns at
     * x = 48, 113, 223, 348 and 458, the same offsets the row method uses, so headers and cells
     * line up.
     */
    private static void drawPulsationTest2TableHeader(PDPageContentStream cs, PDType1Font fontBold, float ty, float contentWidth) throws IOException {
        float rowH = 16;
        cs.setNonStrokingColor(new Color(51, 65, 85));
        cs.addRect(40, ty - rowH, contentWidth, rowH);
        cs.fill();
        cs.beginText();
        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(Color.WHITE);
        cs.newLineAtOffset(48, ty - 11.5f);
        cs.showText("Event #");
        cs.newLineAtOffset(65, 0);
        cs.showText("Transit T0 (BTJD)");
        cs.newLineAtOffset(110, 0);
        cs.showText("Pulsation Phase (phi)");
        cs.newLineAtOffset(125, 0);
        cs.showText("Oscillation State");
        cs.newLineAtOffset(110, 0);
        cs.showText("Local Depth");
        cs.endText();
    }

    /**
     * Draws one 15-unit row: a white or light-grey fill chosen by alt, a thin rule along its
     * bottom edge, then five cells at the same column offsets as the header.
     */
    private static void drawPulsationTest2TableRow(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular,
                                                   float ty, float contentWidth, LatteTransitPulsationInfo row, boolean alt) throws IOException {
        float rowH = 15;
        cs.setNonStrokingColor(alt ? new Color(248, 250, 252) : Color.WHITE);
        cs.addRect(40, ty - rowH, contentWidth, rowH);
        cs.fill();
        
        cs.setStrokingColor(new Color(226, 232, 240));
        cs.setLineWidth(0.4f);
        cs.moveTo(40, ty - rowH);
        cs.lineTo(40 + contentWidth, ty - rowH);
        cs.stroke();
        
        cs.beginText();
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(15, 23, 42));
        cs.newLineAtOffset(48, ty - 11);
        cs.showText("Transit #" + row.getTransitIndex());
        cs.newLineAtOffset(65, 0);
        cs.showText(String.format(java.util.Locale.US, "%.4f", row.getTransitTime()));
        cs.newLineAtOffset(110, 0);
        cs.showText(String.format(java.util.Locale.US, "phi = %.3f", row.getPulsationPhase()));
        cs.newLineAtOffset(125, 0);
        
        // A "Near Trough" state is shown in bold red and any other state in regular green. The
        // comparison is exact and case-sensitive.
        boolean isInverted = "Near Trough".equals(row.getBackgroundState());
        if (isInverted) {
            cs.setFont(fontBold, 7.5f);
            cs.setNonStrokingColor(new Color(185, 28, 28));
        } else {
            cs.setFont(fontRegular, 7.5f);
            cs.setNonStrokingColor(new Color(21, 128, 61));
        }
        cs.showText(row.getBackgroundState());
        
        // Resets the font and colour so the depth column does not inherit the state's styling.
        cs.setFont(fontRegular, 7.5f);
        cs.setNonStrokingColor(new Color(15, 23, 42));
        cs.newLineAtOffset(110, 0);
        // The depth is rounded to whole ppm with US formatting, so the decimal separator does not
        // depend on the default locale.
        cs.showText(String.format(java.util.Locale.US, "%.0f ppm", row.getLocalDepthPpm()));
        cs.endText();
    }
}
