/*
 * Draws the starspot-modulation section of a PDF report onto the page context's current content
 * stream. It draws a section heading, a subheading with a one-line description, a rendered
 * periodogram chart, a caption summarising the result and, when candidates exist, a per-candidate
 * table. drawStarspotSection runs the starspot evaluation itself, turns the result into a chart
 * image, then hands the candidate list to drawCandidateStarspotTable. Both methods share the
 * context's vertical cursor: each block is placed relative to ctx.getY() and then moves the cursor
 * down by the height it used, so the order of the drawing steps fixes the layout.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.vetting.LatteStarspotCandidateResult;
import de.elrovan.platte.vetting.LatteStarspotService;
import de.elrovan.platte.vetting.LatteStarspotTestResult;
import de.elrovan.platte.vetting.LatteVettingStatus;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.jfree.chart.JFreeChart;

public final class LattePdfStarspotRenderer {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private LattePdfStarspotRenderer() {
    }

    public static void drawStarspotSection(LattePdfPageContext ctx, long brutalLimitPpm, int chartWidth,
                                           LatteLightcurveData data, List<LatteTransitEvent> transitEvents)
            throws IOException {
        // Reserves room for heading, subheading, chart and caption together. The cursor moves by
        // 18 + 32 + 228 + 16 = 294 points in this method before the table, which fits inside the
        // 320 reserved.
        ctx.ensureSpace(320, null);

        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 12);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        // Text is placed at the 40-point left margin with its baseline 12 points below the cursor.
        // The cursor itself only moves after the text is drawn.
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("7. Starspot Modulation");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 18);

        // Subheading for Out-of-Transit Rotational Periodogram
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Out-of-Transit Rotational Periodogram (Starspot Modulation)");
        ctx.getCurrentCs().endText();

        // The cursor was not moved after the subheading, so this description sits 24 below the
        // cursor, 12 below the subheading baseline. The 32-point step after it covers both lines.
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("Lomb-Scargle power spectrum of out-of-transit flux to detect stellar photosphere rotation and constrain starspot visibility");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32);

        // The caption and table code below allows for a null result and for a null candidate list.
        LatteStarspotTestResult starspotResult = LatteStarspotService.evaluate(data, transitEvents);
        JFreeChart periodogramChart = LatteChartFactory.createOotRotationPeriodogramChart(starspotResult, brutalLimitPpm);
        // Rendered at 1030x500 pixels and later scaled into contentWidth x 220 points. The aspect
        // ratio is kept only when the content width is about 453 points (1030 / 500 * 220).
        BufferedImage periodogramImg = periodogramChart.createBufferedImage(1030, 500);
        PDImageXObject periodogramXObject = LosslessFactory.createFromImage(ctx.getDocument(), periodogramImg);

        float chartDrawHeight = 220;
        ctx.getCurrentCs().drawImage(periodogramXObject, 40, ctx.getY() - chartDrawHeight,
                ctx.getContentWidth(), chartDrawHeight);
        // Moves past the 220-point image plus an 8-point gap before the caption.
        ctx.setY(ctx.getY() - (chartDrawHeight + 8));

        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        int numCandidates = (starspotResult != null && starspotResult.getCandidateResults() != null)
                ? starspotResult.getCandidateResults().size() : 0;
        String periodogramCaption;
        // A null result or a NaN rotation period takes the "no detection" branch. Inside it, an
        // applicable result reports its SNR and status, while a non-applicable or null result gets
        // the fixed "unavailable" message.
        if (starspotResult == null || Double.isNaN(starspotResult.getRotPeriodDays())) {
            if (starspotResult != null && starspotResult.isApplicable()) {
                // With more than one candidate, the caption shows the candidate count and points
                // to the table instead of showing a single transit duration.
                if (numCandidates > 1) {
                    periodogramCaption = String.format(java.util.Locale.US,
                            "No significant rotational modulation detected (SNR = %.1f < 3.5) | %d candidates evaluated (see table below) | Status: [%s]",
                            starspotResult.getRotSnr(),
                            numCandidates,
                            starspotResult.getStatus().name());
                } else {
                    periodogramCaption = String.format(java.util.Locale.US,
                            "No significant rotational modulation detected (SNR = %.1f < 3.5) | T_dur = %.1f h | Status: [%s]",
                            starspotResult.getRotSnr(),
                            starspotResult.getTransitDurationHours(),
                            starspotResult.getStatus().name());
                }
            } else {
                periodogramCaption = "Rotational periodogram unavailable (insufficient out-of-transit data points).";
            }
        } else {
            // A rotation period was found. Prot/2 is half of it, e.g. 8.40 d gives 4.20 d.
            if (numCandidates > 1) {
                periodogramCaption = String.format(java.util.Locale.US,
                        "Prot = %.2f d (Prot/2 = %.2f d, SNR = %.1f) | %d candidates evaluated (see table below) | Status: [%s]",
                        starspotResult.getRotPeriodDays(),
                        starspotResult.getRotPeriodDays() * 0.5,
                        starspotResult.getRotSnr(),
                        numCandidates,
                        starspotResult.getStatus().name());
            } else {
                // The single-candidate form also shows the duration ratio as a percentage, e.g.
                // 0.125 gives "12.5%". The %% in the format prints a literal percent sign.
                periodogramCaption = String.format(java.util.Locale.US,
                        "Prot = %.2f d (Prot/2 = %.2f d, SNR = %.1f) | T_dur = %.1f h | "
                                + "Ratio = %.1f%% | Status: [%s]",
                        starspotResult.getRotPeriodDays(),
                        starspotResult.getRotPeriodDays() * 0.5,
                        starspotResult.getRotSnr(),
                        starspotResult.getTransitDurationHours(),
                        starspotResult.getDurationRatio() * 100.0,
                        starspotResult.getStatus().name());
            }
        }
        ctx.getCurrentCs().showText(periodogramCaption);
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 16);

        // The table is drawn only for a non-null, non-empty candidate list. Otherwise the section
        // ends after the caption.
        if (starspotResult != null && starspotResult.getCandidateResults() != null
                && !starspotResult.getCandidateResults().isEmpty()) {
            drawCandidateStarspotTable(ctx, starspotResult.getCandidateResults());
        }
    }

    /**
     * Measures every row first, reserves space for the whole table, then draws the title, the
     * header row and one row per candidate. The colXxxW constants are absolute x positions of each
     * column's text, not widths: Candidate at 46, T_dur at 98, period at 142, ratio at 232, status
     * at 288 and notes at 340.
     */
    private static void drawCandidateStarspotTable(LattePdfPageContext ctx,
                                                    List<LatteStarspotCandidateResult> candidates) throws IOException {
        final float rowH = 18;
        final float headerH = 22;
        final float tableWidth = ctx.getContentWidth();

        final float colCandidateW = 46;
        final float colTdurW = 98;
        final float colPeriodW = 142;
        final float colRatioW = 232;
        final float colStatusW = 288;
        final float colDetailsW = 340;
        // Width left for the notes column, from x = 340 to the right edge of a table that starts
        // at 40, minus 6 points of padding. For a 515-point content width this gives 515 - 300 - 6
        // = 209.
        final float maxDetailsWidth = tableWidth - (colDetailsW - 40) - 6;
        List<List<String>> wrappedDetails = new ArrayList<>(candidates.size());
        List<Float> rowHeights = new ArrayList<>(candidates.size());
        // Starting height covers the 22-point title band, the 18-point header row and a 10-point
        // margin. Each row's height is added in the loop.
        float totalHeight = headerH + rowH + 10;
        for (LatteStarspotCandidateResult candidate : candidates) {
            // A null details string is shown as "-".
            String detail = candidate.getDetails() != null ? candidate.getDetails() : "-";
            List<String> lines = LattePdfLayoutHelper.wrapText(ctx.getFontRegular(), 7, detail, maxDetailsWidth);
            // If wrapping yields no lines, the raw string is used so every row has at least one
            // line.
            if (lines.isEmpty()) {
                lines = List.of(detail);
            }
            wrappedDetails.add(lines);
            // Each row is 16 points plus 9 points for each wrapped line beyond the first, e.g. 3
            // lines give 16 + 2 * 9 = 34.
            float rh = 16 + (Math.max(1, lines.size()) - 1) * 9;
            rowHeights.add(rh);
            totalHeight += rh;
        }
        // Passes the precomputed total height and a continuation heading.
        ctx.ensureSpace(totalHeight, "7. Starspot Modulation (continued)");

        // The stream is fetched after ensureSpace, so drawing goes to whatever stream is current
        // once space has been reserved.
        PDPageContentStream cs = ctx.getCurrentCs();
        float tableY = ctx.getY();

        cs.beginText();
        cs.setFont(ctx.getFontBold(), 9.5f);
        cs.setNonStrokingColor(new Color(30, 58, 138));
        cs.newLineAtOffset(40, tableY - 12);
        cs.showText("Candidate Rotational Modulation & Starspot Vetting Table:");
        cs.endText();

        tableY -= headerH;

        // Header background is filled and then outlined with the same rectangle. The fill colour
        // is set first because the stroke uses a separate stroking colour.
        cs.setNonStrokingColor(new Color(238, 242, 247));
        cs.addRect(40, tableY - rowH, tableWidth, rowH);
        cs.fill();

        cs.setStrokingColor(new Color(203, 213, 225));
        cs.setLineWidth(0.7f);
        cs.addRect(40, tableY - rowH, tableWidth, rowH);
        cs.stroke();

        cs.beginText();
        cs.setFont(ctx.getFontBold(), 7.5f);
        cs.setNonStrokingColor(new Color(30, 41, 59));
        float hdrTextY = tableY - 12;
        // Inside one text object, newLineAtOffset moves relative to the previous line start. Each
        // step is therefore the difference between two column x positions, e.g. 98 - 46 = 52 to
        // reach T_dur.
        cs.newLineAtOffset(40 + 6, hdrTextY);
        cs.showText("Candidate");
        cs.newLineAtOffset(colTdurW - colCandidateW, 0);
        cs.showText("T_dur");
        cs.newLineAtOffset(colPeriodW - colTdurW, 0);
        cs.showText("Orbital Period");
        cs.newLineAtOffset(colRatioW - colPeriodW, 0);
        cs.showText("Prot/2 Ratio");
        cs.newLineAtOffset(colStatusW - colRatioW, 0);
        cs.showText("Status");
        cs.newLineAtOffset(colDetailsW - colStatusW, 0);
        cs.showText("Diagnostic Notes");
        cs.endText();

        tableY -= rowH;

        // Draw data rows
        for (int i = 0; i < candidates.size(); i++) {
            LatteStarspotCandidateResult candidate = candidates.get(i);
            float rh2 = rowHeights.get(i);
            List<String> lines = wrappedDetails.get(i);

            // Every second row (i = 1, 3, ...) gets a light background fill.
            if (i % 2 == 1) {
                cs.setNonStrokingColor(new Color(248, 250, 252));
                cs.addRect(40, tableY - rh2, tableWidth, rh2);
                cs.fill();
            }

            // A thin divider is drawn along each row's bottom edge.
            cs.setStrokingColor(new Color(226, 232, 240));
            cs.setLineWidth(0.5f);
            cs.moveTo(40, tableY - rh2);
            cs.lineTo(40 + tableWidth, tableY - rh2);
            cs.stroke();

            // Baseline of the first text line in every cell, 11.5 points below the row top.
            float rowY = tableY - 11.5f;

            cs.beginText();
            cs.setFont(ctx.getFontBold(), 7.5f);
            cs.setNonStrokingColor(new Color(15, 23, 42));
            cs.newLineAtOffset(40 + 6, rowY);
            cs.showText(candidate.getCandidateName());

            cs.setFont(ctx.getFontRegular(), 7.5f);
            cs.setNonStrokingColor(new Color(51, 65, 85));
            cs.newLineAtOffset(colTdurW - colCandidateW, 0);
            cs.showText(String.format(java.util.Locale.US, "%.2f h", candidate.getTransitDurationHours()));

            cs.newLineAtOffset(colPeriodW - colTdurW, 0);
            // A NaN orbital period shows "-". Otherwise the period is tagged "obs" or "calc"
            // according to isObservedPeriod.
            cs.showText(!Double.isNaN(candidate.getOrbitalPeriodDays())
                    ? String.format(java.util.Locale.US, "%.2f d (%s)",
                            candidate.getOrbitalPeriodDays(),
                            candidate.isObservedPeriod() ? "obs" : "calc")
                    : "-");

            cs.newLineAtOffset(colRatioW - colPeriodW, 0);
            cs.showText(!Double.isNaN(candidate.getDurationRatio())
                    ? String.format(java.util.Locale.US, "%.1f%%", candidate.getDurationRatio() * 100.0)
                    : "-");
            cs.endText();

            // The status cell uses its own text object so it can be placed at the absolute x of
            // 288 rather than by relative offsets. A null status is shown as "[SKIPPED]" in gray.
            cs.beginText();
            cs.setFont(ctx.getFontBold(), 7.5f);
            LatteVettingStatus status = candidate.getStatus();
            cs.setNonStrokingColor(status != null ? status.getColor() : Color.GRAY);
            cs.newLineAtOffset(colStatusW, rowY);
            cs.showText(status != null ? "[" + status.name() + "]" : "[SKIPPED]");
            cs.endText();

            // Diagnostic notes (wrapped)
            for (int l = 0; l < lines.size(); l++) {
                // Each wrapped line sits 9 points below the previous one, matching the 9 points
                // per extra line added to the row height.
                cs.beginText();
                cs.setFont(ctx.getFontRegular(), 7);
                cs.setNonStrokingColor(new Color(71, 85, 105));
                cs.newLineAtOffset(colDetailsW, rowY - l * 9);
                cs.showText(lines.get(l));
                cs.endText();
            }

            // Advances by this row's own height, so tall rows push the following rows down.
            tableY -= rh2;
        }

        // Leaves a 12-point gap below the table for whatever is drawn next.
        ctx.setY(tableY - 12);
    }
}
