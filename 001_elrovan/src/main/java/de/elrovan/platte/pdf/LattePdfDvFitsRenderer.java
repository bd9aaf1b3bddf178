/*
 * Draws the second report section onto PDFBox pages. It covers a stellar-parameter band with
 * catalogue and TCE link annotations, a fit table with one row per marked event, a table of
 * candidates grouped by LatteTransitAnalysisService with footnotes and warnings, and a
 * known-companion table. After those come per-candidate vetting dispositions and grouped
 * diagnostic boxes. drawDvFitsResults is the drawing entry point: it passes a local y coordinate
 * down through the private table routines, each taking the current top edge and returning the new
 * one. The candidate grouping is computed once and shared by both tables. The vetting routines run
 * only after y is written back to the page context, and they read space, stream and y through that
 * context.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.dto.LatteIncompleteTransitWarning;
import de.elrovan.platte.dto.LatteKnownCompanionDto;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteMissingTransitInfo;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTransitOverlapWarning;
import de.elrovan.platte.services.LatteTransitAnalysisService;
import de.elrovan.platte.vetting.LatteCandidateDisposition;
import de.elrovan.platte.vetting.LatteVettingDisposition;
import de.elrovan.platte.vetting.LatteVettingResult;
import de.elrovan.platte.vetting.LatteVettingService;
import de.elrovan.platte.vetting.LatteVettingStatus;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

/**
 * Renders section 2 (stellar parameters, DV fit results, vetting diagnostics).
 */
public final class LattePdfDvFitsRenderer {

    /**
     * Formats the impact parameter, substituting with "< X" limit format if b <= b_err.
     */
    public static String formatImpactParameter(double b, double bErr) {
        // Missing or negative values render as a dash, while a zero b is still formatted. With a
        // positive error and b no larger than it, an upper limit b + err is shown instead of a
        // central value: b = 0.10, err = 0.25 gives "< 0.35", while b = 0.50, err = 0.10 gives
        // "0.50 ± 0.10". Without a usable error the bare value is printed to two decimals.
        if (Double.isNaN(b) || b < 0.0) {
            return "-";
        }
        if (!Double.isNaN(bErr) && bErr > 0.0) {
            if (b <= bErr) {
                return String.format(Locale.US, "< %.2f", b + bErr);
            }
            return String.format(Locale.US, "%.2f ± %.2f", b, bErr);
        }
        return String.format(Locale.US, "%.2f", b);
    }

    private LattePdfDvFitsRenderer() {
        // utility class
    }

    /**
     * Renders the stellar parameters box, the fits results table, the potential planets table,
     * the known companions table and the vetting diagnostics.
     */
    public static void drawDvFitsResults(LattePdfPageContext context,
                                               LatteLightcurveData lightcurveData,
                                               List<LatteTransitEvent> transitEvents,
                                               List<LatteKnownCompanionDto> knownCompanions,
                                               String tpfVettingSummary) throws IOException {
        // Fonts, width and the starting y are read once. Every sub-table below draws to this same
        // content stream and page and passes the running y on. The context's own y is not touched
        // until all of them are done.
        PDPageContentStream cs = context.getCurrentCs();
        PDPage page = context.getCurrentPage();
        PDType1Font fontBold = context.getFontBold();
        PDType1Font fontRegular = context.getFontRegular();
        PDType1Font fontItalic = context.getFontItalic();
        float contentWidth = context.getContentWidth();
        float y = context.getY();

        // Section 2 Title
        cs.beginText();
        cs.setFont(fontBold, 12);
        cs.setNonStrokingColor(new Color(30, 30, 30));
        cs.newLineAtOffset(40, y - 12);
        cs.showText("2. Stellar Parameters & DV Fits Results");
        cs.endText();
        // 18 points cover the 12-point title, whose baseline sits 12 below y, plus a small gap
        // before the stellar box.
        y -= 18;

        // Draw Stellar Parameters Box (Compact horizontal band)
        y = drawStellarBox(cs, page, fontBold, fontRegular, fontItalic, y, contentWidth, lightcurveData);

        // Calculate potential planets from transit events
        List<LattePotentialPlanet> planets = transitEvents != null && !transitEvents.isEmpty()
                ? LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, lightcurveData)
                : java.util.Collections.emptyList();

        // Draw DV Fits Table
        y = drawFitsResultsTable(cs, fontBold, fontRegular, fontItalic, y, contentWidth, transitEvents, planets, lightcurveData);


        // Print footnote if stellar mass/radius is unknown
        boolean hasStellarR = lightcurveData != null && lightcurveData.hasStellarRadius();
        boolean hasStellarM = lightcurveData != null && lightcurveData.hasStellarMass();
        // The footnote appears when either value is missing. This branch is only reached with at
        // least one value missing. So a present radius means the mass is absent, and a present
        // mass means the radius is absent. The three labels therefore cover the mass-only,
        // radius-only and both-missing cases.
        if (!hasStellarR || !hasStellarM) {
            String label;
            if (lightcurveData != null && lightcurveData.hasStellarRadius()) {
                label = "* Note: Stellar mass could not be resolved from TIC v8.2 or Gaia DR3. Planetary period estimates are omitted.";
            } else if (lightcurveData != null && lightcurveData.hasStellarMass()) {
                label = "* Note: Stellar radius could not be resolved from TIC v8.2 or Gaia DR3. Planetary size and period estimates are omitted.";
            } else {
                label = "* Note: Stellar radius and mass could not be resolved from TIC v8.2 or Gaia DR3. Planetary size and period estimates are omitted.";
            }
            // The footnote sits 4 points below the fits table with its baseline 8 further down. y
            // ends 12 below fnY so the next table starts clear of the italic text.
            float fnY = y - 4;
            cs.beginText();
            cs.setFont(fontItalic, 7.5f);
            cs.setNonStrokingColor(new Color(170, 70, 0));
            cs.newLineAtOffset(42, fnY - 8);
            cs.showText(label);
            cs.endText();
            y = fnY - 12;
        }

        // Draw Potential Planets Table
        y = drawPotentialPlanetsTable(cs, fontBold, fontRegular, fontItalic, y, contentWidth, transitEvents, planets, lightcurveData);

        // Known Exoplanets & Brown Dwarfs table
        y = drawKnownCompanions(page, cs, fontBold, fontRegular, fontItalic, y, contentWidth, knownCompanions);

        // The running y is written back before the vetting part because drawVettingDiagnostics and
        // its helpers read y, the content stream and the available space through the context
        // rather than through parameters.
        context.setY(y);

        // Vetting output comes last and is skipped entirely when no transit events were marked.
        drawVettingDiagnostics(context, lightcurveData, transitEvents, tpfVettingSummary);
    }

    /**
     * Formats a physical parameter with asymmetric/symmetric error margins.
     */
    public static String formatParamWithError(double value, double errLo, double errHi, String unit, int decimals) {
        // Non-positive or NaN values yield "N/A", so zero and negative quantities also show as N/A
        // rather than as numbers.
        if (Double.isNaN(value) || value <= 0) {
            return "N/A";
        }
        // The pattern is built from the decimals count so value and errors share one precision:
        // decimals 3 gives "%.3f", decimals 0 gives whole numbers as used for Teff.
        String fmt = "%." + decimals + "f";
        String result = String.format(Locale.US, fmt, value);

        boolean hasLo = !Double.isNaN(errLo) && errLo > 0;
        boolean hasHi = !Double.isNaN(errHi) && errHi > 0;

        if (hasLo && hasHi) {
            // Errors closer than 1e-4 are treated as symmetric. With decimals 3 and unit R_Sun,
            // value 1.02 with errLo 0.05 and errHi 0.07 gives "1.020 (+0.070/-0.050) R_Sun". With
            // errLo = errHi = 0.05 it gives "1.020 ± 0.050 R_Sun".
            if (Math.abs(errLo - errHi) < 1e-4) {
                return String.format(Locale.US, fmt + " ± " + fmt + " %s", value, errLo, unit).trim();
            } else {
                // The upper error follows the plus sign and the lower error the minus sign, so the
                // format arguments are ordered errHi before errLo, unlike the parameter list.
                return String.format(Locale.US, fmt + " (+" + fmt + "/-" + fmt + ") %s", value, errHi, errLo, unit).trim();
            }
        } else if (hasHi) {
            return String.format(Locale.US, fmt + " (+" + fmt + ") %s", value, errHi, unit).trim();
        } else if (hasLo) {
            return String.format(Locale.US, fmt + " (-" + fmt + ") %s", value, errLo, unit).trim();
        }
        // trim drops the trailing space that an empty unit would otherwise leave after the number.
        return (result + " " + unit).trim();
    }

    /**
     * Builds the text for radius, mass, Teff, log g and optional age, then picks a one-line or
     * two-line layout from the measured text width. The box height, the text rows and the position
     * of the links row all depend on that choice. Returns the y 8 points below the box bottom.
     */
    private static float drawStellarBox(PDPageContentStream cs, PDPage page, PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontItalic, float y, float contentWidth, LatteLightcurveData data) throws IOException {
        boolean isMassCalc = data != null && data.isStellarMassCalculated();
        double starR = data != null ? data.getStellarRadius() : Double.NaN;
        double starRLo = data != null ? data.getStellarRadiusErrorLower() : Double.NaN;
        double starRHi = data != null ? data.getStellarRadiusErrorUpper() : Double.NaN;

        double starM = data != null ? data.getStellarMass() : Double.NaN;
        double starMLo = data != null ? data.getStellarMassErrorLower() : Double.NaN;
        double starMHi = data != null ? data.getStellarMassErrorUpper() : Double.NaN;

        double starT = data != null ? data.getStellarTeff() : Double.NaN;
        double starTLo = data != null ? data.getStellarTeffErrorLower() : Double.NaN;
        double starTHi = data != null ? data.getStellarTeffErrorUpper() : Double.NaN;

        double starLogg = data != null ? data.getStellarLogg() : Double.NaN;
        double starLoggLo = data != null ? data.getStellarLoggErrorLower() : Double.NaN;
        double starLoggHi = data != null ? data.getStellarLoggErrorUpper() : Double.NaN;

        double starAge = data != null ? data.getStellarAgeGyr() : Double.NaN;
        double starAgeLo = data != null ? data.getStellarAgeErrorLower() : Double.NaN;
        double starAgeHi = data != null ? data.getStellarAgeErrorUpper() : Double.NaN;
        // Age is only appended when positive. Otherwise both the value and its separator are left
        // out, rather than shown as N/A like the other parameters.
        boolean hasAge = !Double.isNaN(starAge) && starAge > 0;
        String ageStr = hasAge ? formatParamWithError(starAge, starAgeLo, starAgeHi, "Gyr", 2) : "";
        String ageSuffix = hasAge ? "   |   Age = " + ageStr : "";

        String rStr = formatParamWithError(starR, starRLo, starRHi, "R_Sun", 3);
        // The "(calc.)" tag marks a mass the data object reports as calculated. It is skipped when
        // the mass itself is not positive, so it never follows "N/A".
        String mStr = formatParamWithError(starM, starMLo, starMHi, "M_Sun", 3) + (isMassCalc && starM > 0 ? " (calc.)" : "");
        String tStr = formatParamWithError(starT, starTLo, starTHi, "K", 0);
        String loggStr = formatParamWithError(starLogg, starLoggLo, starLoggHi, "(cgs)", 2);
        // A null or blank source is shown as "None".
        String src = data != null && data.getStellarSource() != null && !data.getStellarSource().isBlank()
                ? data.getStellarSource() : "None";

        String title = "Stellar Parameters: ";
        String values = "R* = " + rStr + "   |   M* = " + mStr + "   |   Teff = " + tStr + "   |   log(g) = " + loggStr + ageSuffix + "   |   Source: " + src;

        // Estimate whether a single line fits; otherwise split into two lines
        float baseFs = 8.5f;
        float availableWidth = contentWidth - 16f; // padding from box edges
        // PDFBox string widths are in thousandths of the font size, so dividing by 1000 and
        // multiplying by 8.5 gives points. The title is bold and the values regular, hence two
        // separate measurements. Their sum is compared against the content width minus 16 points
        // of inner padding.
        float combinedWidth = (fontBold.getStringWidth(title) / 1000f) * baseFs
                + (fontRegular.getStringWidth(values) / 1000f) * baseFs;
        boolean twoLines = combinedWidth > availableWidth;

        // One text row plus the links row fits in 40 points. Two text rows plus the links row need
        // 52.
        float boxHeight = twoLines ? 52 : 40;
        cs.setNonStrokingColor(new Color(245, 247, 250));
        cs.addRect(40, y - boxHeight, contentWidth, boxHeight);
        cs.fill();
        cs.setStrokingColor(new Color(210, 215, 225));
        cs.setLineWidth(0.8f);
        cs.addRect(40, y - boxHeight, contentWidth, boxHeight);
        cs.stroke();

        cs.setNonStrokingColor(new Color(40, 40, 40));
        if (!twoLines) {
            cs.beginText();
            cs.setFont(fontBold, baseFs);
            cs.newLineAtOffset(48, y - 14);
            cs.showText(title);
            cs.setFont(fontRegular, baseFs);
            cs.showText(values);
            cs.endText();
            // Second row: External Data & Catalogs links
            drawLinksRow(page, cs, fontBold, fontRegular, fontItalic, 48, y - 29, data != null ? data.getTicId() : 0, data);
        } else {
            // The two-line layout starts at 8 points. It puts radius, mass and age on the title
            // line and Teff, log g and source on the second line.
            float fs = 8.0f;
            // Split values into two logical line segments
            String line1 = "R* = " + rStr + "   |   M* = " + mStr + ageSuffix;
            String line2 = "Teff = " + tStr + "   |   log(g) = " + loggStr + "   |   Source: " + src;

            // Adjust font further if needed for long values
            float w1 = (fontBold.getStringWidth(title) / 1000f) * fs + (fontRegular.getStringWidth(line1) / 1000f) * fs;
            float w2 = (fontRegular.getStringWidth(line2) / 1000f) * fs;
            float maxW = Math.max(w1, w2);
            // If the wider of the two lines still overflows, the size is scaled by availableWidth
            // / maxW with a floor of 6 points. For example, availableWidth 500 and maxW 560 give 8
            // × 500 / 560 ≈ 7.14 points. The positive-width check keeps the ratio from going
            // negative or dividing nonsensically on a degenerate width.
            if (maxW > availableWidth && availableWidth > 0) {
                fs = Math.max(6.0f, fs * (availableWidth / maxW));
            }

            cs.beginText();
            cs.setFont(fontBold, fs);
            cs.newLineAtOffset(48, y - 13);
            cs.showText(title);
            cs.setFont(fontRegular, fs);
            cs.showText(line1);
            cs.endText();

            cs.beginText();
            cs.setFont(fontRegular, fs);
            cs.newLineAtOffset(48, y - 25);
            cs.showText(line2);
            cs.endText();

            // Third row: External Data & Catalogs links
            drawLinksRow(page, cs, fontBold, fontRegular, fontItalic, 48, y - 39, data != null ? data.getTicId() : 0, data);
        }

        // The caller continues 8 points below the box bottom.
        return y - (boxHeight + 8);
    }

    /**
     * Draws one row per marked event, in the caller's order. Header fill, outer border and column
     * rules are sized in advance from the row count. Cell values come from the matching event
     * inside a grouped candidate when one exists, so grouped per-event depth and duration are
     * shown. Returns the y below the last row.
     */
    private static float drawFitsResultsTable(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontItalic, float y, float contentWidth, List<LatteTransitEvent> transitEvents, List<LattePotentialPlanet> planets, LatteLightcurveData data) throws IOException {
        float rowHeight = 16;
        float headerHeight = 16;
        // With no events the table still reserves one row for the placeholder message, so the
        // border and rules enclose it.
        int numRows = (transitEvents != null && !transitEvents.isEmpty()) ? transitEvents.size() : 1;
        float totalHeight = headerHeight + numRows * rowHeight;

        // Header Background
        cs.setNonStrokingColor(new Color(230, 235, 245));
        cs.addRect(40, y - headerHeight, contentWidth, headerHeight);
        cs.fill();

        // Border
        cs.setStrokingColor(new Color(200, 205, 215));
        cs.setLineWidth(0.6f);
        cs.addRect(40, y - totalHeight, contentWidth, totalHeight);
        cs.stroke();

        // Column positions
        float[] colX = {40, 72, 130, 204, 252, 300, 376, 452};
        // Each column starts where the previous one ends: 40 + 32 = 72, 72 + 58 = 130 and so on up
        // to 452. The last width, contentWidth - 412, makes the final column end at 40 +
        // contentWidth, the right edge of the border. colX, colW, headers and the per-row value
        // array must keep the same length and order.
        float[] colW = {32, 58, 74, 48, 48, 76, 76, contentWidth - 412};

        // Draw vertical lines
        for (int i = 0; i < colX.length - 1; i++) {
            // Rules are drawn at the right edge of every column except the last, whose edge is the
            // border itself.
            float lx = colX[i] + colW[i];
            cs.moveTo(lx, y);
            cs.lineTo(lx, y - totalHeight);
            cs.stroke();
        }

        // Headers
        String[] headers = {"Event", "T0 (BTJD)", "Duration", "Depth", "b", "Rp (R_Earth)", "Rp (R_Jup)", "Calc. Period"};
        cs.setFont(fontBold, 8);
        cs.setNonStrokingColor(new Color(20, 20, 20));
        // Header x positions are accumulated from colW rather than read from colX, so the two
        // arrays must stay consistent.
        float hx = colX[0];
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(hx + 4, y - 11.5f);
            cs.showText(headers[i]);
            cs.endText();
            hx += colW[i];
        }

        // Rows
        float currentY = y - headerHeight;
        // The placeholder occupies the single row that was reserved for the empty case.
        if (transitEvents == null || transitEvents.isEmpty()) {
            cs.beginText();
            cs.setFont(fontItalic, 8);
            cs.setNonStrokingColor(Color.GRAY);
            cs.newLineAtOffset(46, currentY - 11.5f);
            cs.showText("No transit events marked for fitting.");
            cs.endText();
            currentY -= rowHeight;
        } else {
            for (int i = 0; i < transitEvents.size(); i++) {
                var event = transitEvents.get(i);

                // Find the corresponding individual transit within its grouped planet candidate
                // to display UN-APPROXIMATED depth and duration (not averaged MAD values)
                var alignedEvent = event;
                // Matching is by transit time within 1e-4 days. The break only leaves the current
                // planet's list; later planets are still scanned. If two planets held an event at
                // the same time, the one later in the list supplies the values. Without any match
                // the marked event itself is used.
                for (var planet : planets) {
                    for (var ev : planet.getTransitEvents()) {
                        if (Math.abs(ev.getTransitTime() - event.getTransitTime()) < 1e-4) {
                            alignedEvent = ev;
                            break;
                        }
                    }
                }

                cs.setStrokingColor(new Color(220, 225, 235));
                cs.moveTo(40, currentY);
                cs.lineTo(40 + contentWidth, currentY);
                cs.stroke();

                String evId = "#" + (i + 1);
                String t0Str = String.format(Locale.US, "%.4f", alignedEvent.getTransitTime());
                // Completeness is judged on the marked event, not the aligned one. A cut-off
                // transit gets "> " before its duration, because only a lower bound was observed.
                // Its period estimate is replaced by a note further down, whatever was computed.
                boolean cutOff = data != null && LatteTransitAnalysisService.isIncompleteTransit(event, data);
                String durStr;
                if (alignedEvent.hasDistinctFittedDuration()) {
                    durStr = String.format(Locale.US, "%.2f h (fit: %.2f h)", alignedEvent.getDurationHours(), alignedEvent.getFittedDurationHours());
                } else {
                    durStr = String.format(Locale.US, "%.2f h", alignedEvent.getDurationHours());
                }
                if (cutOff) durStr = "> " + durStr;
                String depStr = String.format(Locale.US, "%.0f ppm", alignedEvent.getDepthPpm());
                // The b column uses the same upper-limit rule as the candidate table through
                // formatImpactParameter.
                String bStr = alignedEvent.hasImpactParameter() ? formatImpactParameter(alignedEvent.getImpactParameter(), alignedEvent.getImpactParameterError()) : "-";
                String rpEarth = formatEventPlanetRadiusEarth(alignedEvent, data);
                String rpJup = formatEventPlanetRadiusJupiter(alignedEvent, data);
                String orbPerStr = "-";
                // A NaN period leaves the dash. Otherwise asymmetric errors take precedence over a
                // single error: 12.3 with +1.4/-0.9 becomes "12.3 +1.4/-0.9 d", and 12.3 with 1.1
                // becomes "12.3 ± 1.1 d".
                if (!Double.isNaN(alignedEvent.getEstimatedOrbitalPeriodDays())) {
                    if (alignedEvent.hasAsymmetricPeriodError()) {
                        orbPerStr = String.format(Locale.US, "%.1f +%.1f/-%.1f d", alignedEvent.getEstimatedOrbitalPeriodDays(), alignedEvent.getEstimatedPeriodDaysUpperError(), alignedEvent.getEstimatedPeriodDaysLowerError());
                    } else if (alignedEvent.hasEstimatedPeriodDaysError()) {
                        orbPerStr = String.format(Locale.US, "%.1f ± %.1f d", alignedEvent.getEstimatedOrbitalPeriodDays(), alignedEvent.getEstimatedPeriodDaysError());
                    } else {
                        orbPerStr = String.format(Locale.US, "%.1f d", alignedEvent.getEstimatedOrbitalPeriodDays());
                    }
                }
                if (cutOff) {
                    orbPerStr = "ignored (cut off)";
                }

                String[] vals = {evId, t0Str, durStr, depStr, bStr, rpEarth, rpJup, orbPerStr};
                cs.setNonStrokingColor(new Color(40, 40, 40));
                float vx = colX[0];
                for (int j = 0; j < vals.length; j++) {
                    String t = vals[j];
                    // Each cell is fitted to its column minus 6 points. Text measured at 8 points
                    // is scaled down in proportion but never below 5.5. A 52-point budget for a
                    // 65-point string gives 8 × 52 / 65 = 6.4 points. Below the 5.5 floor no
                    // further shrinking happens.
                    float maxW = colW[j] - 6;
                    float fs = 8.0f;
                    float actW = (fontRegular.getStringWidth(t) / 1000f) * fs;
                    if (actW > maxW && maxW > 0) {
                        fs = Math.max(5.5f, fs * (maxW / actW));
                    }
                    cs.setFont(fontRegular, fs);
                    cs.beginText();
                    cs.newLineAtOffset(vx + 4, currentY - 11.5f);
                    cs.showText(t);
                    cs.endText();
                    vx += colW[j];
                }
                currentY -= rowHeight;
            }
        }

        // currentY is the bottom of the last row, which coincides with the bottom of the border
        // drawn earlier.
        return currentY;
    }

    /**
     * Draws the candidate table with its footnotes, then adds wrapped warning and info lines in a
     * fixed order. The order is: period-aliasing notes, predicted overlaps, truncated transits,
     * and expected transits that were not marked. Returns the y below the last line drawn.
     */
    private static float drawPotentialPlanetsTable(PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontItalic, float y, float contentWidth, List<LatteTransitEvent> transitEvents, List<LattePotentialPlanet> planets, LatteLightcurveData data) throws IOException {
        float currentY = y;
        java.util.List<LatteIncompleteTransitWarning> incompleteTransits = LatteTransitAnalysisService.findIncompleteTransits(transitEvents, data);
        // With neither candidates nor truncated transits nothing is drawn and y is returned
        // unchanged. With truncated transits but no candidates, the table part is skipped and the
        // warning sections still run.
        if (planets.isEmpty() && incompleteTransits.isEmpty()) {
            return currentY;
        }

        if (!planets.isEmpty()) {
            currentY -= 4;
            cs.beginText();
            cs.setFont(fontBold, 8.5f);
            cs.setNonStrokingColor(new Color(50, 50, 50));
            cs.newLineAtOffset(42, currentY - 8.5f);
            cs.showText("Potential Planets (grouped by transit duration and depth):");
            cs.endText();
            // 12 points cover the 8.5-point sub-header, and the table header starts directly below
            // it.
            currentY -= 12;

            float rowHeight = 16;
            float headerHeight = 16;
            int numRows = planets.size();
            float totalHeight = headerHeight + numRows * rowHeight;

            float[] colX = {40, 82, 162, 212, 258, 298, 354, 414, 490};
            // Columns chain as in the fits table, 40 + 42 = 82 up to 490. contentWidth - 450 makes
            // the T_eq column end at the right border.
            float[] colW = {42, 80, 50, 46, 40, 56, 60, 76, contentWidth - 450};

            String[] headers = {"Candidate", "Transits", "Mean Dur", "Mean Depth", "b", "Rp (R_Earth)", "Obs. Period", "Calc. Period", "T_eq (K)"};

            cs.setNonStrokingColor(new Color(230, 238, 248));
            cs.addRect(40, currentY - headerHeight, contentWidth, headerHeight);
            cs.fill();
            cs.setStrokingColor(new Color(200, 205, 215));
            cs.setLineWidth(0.6f);
            cs.addRect(40, currentY - totalHeight, contentWidth, totalHeight);
            cs.stroke();

            for (int i = 0; i < colX.length - 1; i++) {
                float vx = colX[i] + colW[i];
                cs.moveTo(vx, currentY);
                cs.lineTo(vx, currentY - totalHeight);
                cs.stroke();
            }

            cs.setFont(fontBold, 7.5f);
            cs.setNonStrokingColor(new Color(20, 35, 60));
            float hx = colX[0];
            for (int i = 0; i < headers.length; i++) {
                cs.beginText();
                cs.newLineAtOffset(hx + 3, currentY - 10.5f);
                cs.showText(headers[i]);
                cs.endText();
                hx += colW[i];
            }

            float rowY = currentY - headerHeight;
            for (LattePotentialPlanet planet : planets) {
                cs.setStrokingColor(new Color(220, 225, 235));
                cs.setLineWidth(0.6f);
                cs.moveTo(40, rowY);
                cs.lineTo(40 + contentWidth, rowY);
                cs.stroke();

                String name = "Planet " + planet.getPlanetDesignator();
                // The transit list is shortened in advance to the column width minus 5 at 7.5
                // points, so it usually needs no further font scaling in the cell loop.
                String transits = formatTransitList(planet, transitEvents, fontRegular, 7.5f, colW[1] - 5);
                String dur = formatCandidateDuration(planet);
                String dep = formatCandidateDepth(planet);
                String b = !Double.isNaN(planet.getMeanImpactParameter())
                        ? formatImpactParameter(planet.getMeanImpactParameter(), planet.getMeanImpactParameterError()) : "-";
                    
                // These stellar radius errors come from the light-curve data when it exists,
                // otherwise from the candidate. They feed only the T_eq bounds below; the radius
                // column uses formatCandidatePlanetRadius.
                double starRLo = data != null ? data.getStellarRadiusErrorLower() : planet.getStellarRadiusErrorLower();
                double starRHi = data != null ? data.getStellarRadiusErrorUpper() : planet.getStellarRadiusErrorUpper();

                String rpEarth = formatCandidatePlanetRadius(planet, data);
                String obsPeriod = planet.hasObservedPeriod() ? String.format(Locale.US, "%.3f d", planet.getObservedPeriodDays()) : "n/a (single)";
                String calcPeriod = "-";
                if (!Double.isNaN(planet.getMeanEstimatedPeriodDays())) {
                    if (planet.hasAsymmetricMeanEstimatedPeriodDaysError()) {
                        calcPeriod = String.format(Locale.US, "%.1f +%.1f/-%.1f d", planet.getMeanEstimatedPeriodDays(),
                                planet.getMeanEstimatedPeriodDaysUpperError(), planet.getMeanEstimatedPeriodDaysLowerError());
                    } else if (planet.hasMeanEstimatedPeriodDaysError()) {
                        calcPeriod = String.format(Locale.US, "%.1f ± %.1f d", planet.getMeanEstimatedPeriodDays(),
                                planet.getMeanEstimatedPeriodDaysError());
                    } else {
                        calcPeriod = String.format(Locale.US, "%.1f d", planet.getMeanEstimatedPeriodDays());
                    }
                }

                // Stellar inputs are passed as NaN unless present and positive, so the candidate's
                // temperature calculation receives NaN for any missing or non-physical value.
                double sTeff = (data != null && !Double.isNaN(data.getStellarTeff()) && data.getStellarTeff() > 0) ? data.getStellarTeff() : Double.NaN;
                double sRad = (data != null && !Double.isNaN(data.getStellarRadius()) && data.getStellarRadius() > 0) ? data.getStellarRadius() : Double.NaN;
                double sMass = (data != null && !Double.isNaN(data.getStellarMass()) && data.getStellarMass() > 0) ? data.getStellarMass() : Double.NaN;
                double teq = planet.calculateEquilibriumTemperatureK(sTeff, sRad, sMass);
                double sTeffLo = data != null ? data.getStellarTeffErrorLower() : Double.NaN;
                double sTeffHi = data != null ? data.getStellarTeffErrorUpper() : Double.NaN;
                double sMassLo = data != null ? data.getStellarMassErrorLower() : Double.NaN;
                double sMassHi = data != null ? data.getStellarMassErrorUpper() : Double.NaN;

                // The lower temperature bound pairs the Teff and radius lower errors with the mass
                // upper error. The upper bound uses the opposite pairing.
                double teqLo = planet.calculateEquilibriumTemperatureLowerK(sTeff, sTeffLo, sRad, starRLo, sMass, sMassHi);
                double teqHi = planet.calculateEquilibriumTemperatureUpperK(sTeff, sTeffHi, sRad, starRHi, sMass, sMassLo);

                String teqStr;
                if (!Double.isNaN(teq) && teq > 0) {
                    // Bounds are shown only if both exist and at least one side differs from T_eq
                    // by 0.5 K or more, so it would print as at least 1 K. Negative differences
                    // are clamped to 0. Example: teq 850, upper 872, lower 831 gives "850
                    // (+22/-19) K". A NaN or non-positive T_eq prints "N/A".
                    boolean hasBounds = !Double.isNaN(teqLo) && !Double.isNaN(teqHi) && (teqHi - teq >= 0.5 || teq - teqLo >= 0.5);
                    if (hasBounds) {
                        teqStr = String.format(Locale.US, "%.0f (+%.0f/-%.0f) K", teq, Math.max(0, teqHi - teq), Math.max(0, teq - teqLo));
                    } else {
                        teqStr = String.format(Locale.US, "%.0f K", teq);
                    }
                } else {
                    teqStr = "N/A";
                }

                String[] vals = {name, transits, dur, dep, b, rpEarth, obsPeriod, calcPeriod, teqStr};
                cs.setNonStrokingColor(new Color(40, 40, 40));
                float vx = colX[0];
                for (int j = 0; j < vals.length; j++) {
                    String t = vals[j];
                    float maxW = colW[j] - 5;
                    float fs = 7.5f;
                    float actW = (fontRegular.getStringWidth(t) / 1000f) * fs;
                    if (actW > maxW && maxW > 0) {
                        fs = Math.max(5.5f, fs * (maxW / actW));
                    }
                    cs.setFont(fontRegular, fs);
                    cs.beginText();
                    cs.newLineAtOffset(vx + 3, rowY - 10.5f);
                    cs.showText(t);
                    cs.endText();
                    vx += colW[j];
                }
                rowY -= rowHeight;
            }

            // Two italic footnotes explain the calculated-period and T_eq columns. The second is
            // placed 8 points below the first by a relative offset in the same text object, and y
            // ends 16 below footerY.
            float footerY = rowY - 2;
            cs.beginText();
            cs.setFont(fontItalic, 6.8f);
            cs.setNonStrokingColor(new Color(120, 130, 145));
            cs.newLineAtOffset(42, footerY - 7);
            cs.showText("* Calc. Period: Keplerian period estimated from transit duration and stellar density assuming a circular orbit (e = 0).");
            cs.newLineAtOffset(0, -8);
            cs.showText("* T_eq: Theoretical equilibrium surface temperature (assuming Bond albedo A = 0 and uniform heat redistribution).");
            cs.endText();
            currentY = footerY - 16;
        }

        // Check for potential aliased double planet candidates (similar periods)
        if (planets.size() >= 2) {
            // Every unordered pair with observed periods is compared. The break leaves only the
            // inner loop, so each first candidate of a pair emits at most one note, while later
            // candidates can still emit their own.
            for (int i = 0; i < planets.size(); i++) {
                for (int j = i + 1; j < planets.size(); j++) {
                    LattePotentialPlanet p1 = planets.get(i);
                    LattePotentialPlanet p2 = planets.get(j);
                    if (p1.hasObservedPeriod() && p2.hasObservedPeriod()) {
                        double per1 = p1.getObservedPeriodDays();
                        double per2 = p2.getObservedPeriodDays();
                        // The relative difference is taken against the longer period. Example:
                        // 10.0 d and 10.3 d give 0.3 / 10.3 ≈ 0.029, under 0.05. If either
                        // candidate has at most two transits, a note with the mean interval 10.15
                        // d is written.
                        double relDiff = Math.abs(per1 - per2) / Math.max(per1, per2);
                        if (relDiff < 0.05 && (p1.getTransitCount() <= 2 || p2.getTransitCount() <= 2)) {
                            String warnText = "* Note: Candidates " + p1.getPlanetDesignator() + " and " + p2.getPlanetDesignator()
                                    + " share a nearly identical observed transit interval (~" + String.format(Locale.US, "%.2f d", (per1 + per2) / 2.0)
                                    + "). With only 2 transits observed, this may represent an integer multiple (e.g. 2x, 3x) of the true period due to observation gaps (e.g. TESS downlink gap).";
                            java.util.List<String> warnLines = LattePdfLayoutHelper.wrapText(fontItalic, 7.2f, warnText, contentWidth - 4);
                            for (String line : warnLines) {
                                // Each wrapped line first drops 2 points, is drawn with its
                                // baseline 7.5 further down, then drops 8 more. Every warning or
                                // info line therefore costs 10 points, and this holds in all four
                                // sections.
                                currentY -= 2;
                                cs.beginText();
                                cs.setFont(fontItalic, 7.2f);
                                cs.setNonStrokingColor(new Color(170, 70, 0));
                                cs.newLineAtOffset(42, currentY - 7.5f);
                                cs.showText(line);
                                cs.endText();
                                currentY -= 8;
                            }
                            break; // Only one warning per first candidate of a pair
                        }
                    }
                }
            }
        }

        // Check for predicted transit overlaps between candidates and with marked events
        java.util.List<LatteTransitOverlapWarning> overlaps = LatteTransitAnalysisService.findTransitOverlaps(planets, data, transitEvents);
        // Each overlap warning names the two candidates, and optionally the marked event it
        // coincides with by its 1-based number in the fits table.
        for (LatteTransitOverlapWarning overlap : overlaps) {
            String extraText = "";
            if (overlap.getMarkedEvent() != null && transitEvents != null) {
                // indexOf returns -1 when the event is not in the list, which becomes 0 here. The
                // loop below then looks for a marked event at the same time within 1e-4 days. If
                // the number is still 0, no suffix is added.
                int dvctId = transitEvents.indexOf(overlap.getMarkedEvent()) + 1;
                if (dvctId <= 0) {
                    // check by time if not in list
                    for (int i = 0; i < transitEvents.size(); i++) {
                        if (Math.abs(transitEvents.get(i).getTransitTime() - overlap.getMarkedEvent().getTransitTime()) < 1e-4) {
                            dvctId = i + 1;
                            break;
                        }
                    }
                }
                if (dvctId > 0) {
                    extraText = " (coincides with marked transit #" + dvctId + ")";
                }
            }

            String warnText = String.format(Locale.US,
                    "* Warning: Predicted transit overlap between Planet %s and Planet %s at BTJD %.2f (offset: %.1f h, combined dur: %.1f h)%s. Overlapping transits produce wider/deeper dips that should not be mistaken for an independent planet.",
                    overlap.getPlanetDesignatorA(),
                    overlap.getPlanetDesignatorB(),
                    overlap.getOverlapTime(),
                    overlap.getOffsetHours(),
                    overlap.getCombinedDurationHours(),
                    extraText);

            java.util.List<String> warnLines = LattePdfLayoutHelper.wrapText(fontItalic, 7.2f, warnText, contentWidth - 4);
            for (String line : warnLines) {
                currentY -= 2;
                cs.beginText();
                cs.setFont(fontItalic, 7.2f);
                cs.setNonStrokingColor(new Color(180, 40, 20));
                cs.newLineAtOffset(42, currentY - 7.5f);
                cs.showText(line);
                cs.endText();
                currentY -= 8;
            }
        }

        // Warnings for incomplete transits
        for (LatteIncompleteTransitWarning warn : incompleteTransits) {
            // Truncated transits come from the same detection used for the early-return check.
            // Each is listed with its time, its lower-bound duration, its depth and its reason.
            String warnText = String.format(Locale.US,
                    "* Warning: Incomplete/truncated transit at T0 = %.4f with duration > %.2f h and mean depth %.0f ppm was ignored for candidate determination (%s). Truncated profiles distort impact parameter (b), orbital period, and planetary radius (R_Earth).",
                    warn.getTransitTime(), warn.getDurationHours(), warn.getDepthPpm(), warn.getReason());
            java.util.List<String> warnLines = LattePdfLayoutHelper.wrapText(fontItalic, 7.2f, warnText, contentWidth - 4);
            for (String line : warnLines) {
                currentY -= 2;
                cs.beginText();
                cs.setFont(fontItalic, 7.2f);
                cs.setNonStrokingColor(new Color(170, 70, 0));
                cs.newLineAtOffset(42, currentY - 7.5f);
                cs.showText(line);
                cs.endText();
                currentY -= 8;
            }
        }

        // Info notes for missing transits (anchored but not marked), grouped per candidate
        java.util.List<LatteMissingTransitInfo> missingTransits = LatteTransitAnalysisService.findMissingTransits(planets, data, transitEvents);
        if (!missingTransits.isEmpty()) {
            // LinkedHashMap keeps candidates in the order their first missing epoch was reported.
            // One note per candidate lists all its epochs to two decimals, for example "1234.56,
            // 1262.10".
            java.util.Map<String, java.util.List<LatteMissingTransitInfo>> grouped = new java.util.LinkedHashMap<>();
            for (LatteMissingTransitInfo info : missingTransits) {
                grouped.computeIfAbsent(info.getPlanetDesignator(), k -> new java.util.ArrayList<>()).add(info);
            }

            for (java.util.Map.Entry<String, java.util.List<LatteMissingTransitInfo>> entry : grouped.entrySet()) {
                String designator = entry.getKey();
                java.util.List<LatteMissingTransitInfo> infos = entry.getValue();
                StringBuilder epochsStr = new StringBuilder();
                for (int k = 0; k < infos.size(); k++) {
                    if (k > 0) epochsStr.append(", ");
                    epochsStr.append(String.format(Locale.US, "%.2f", infos.get(k).getExpectedTime()));
                }

                String infoText = String.format(Locale.US,
                        "* Info: Planet %s has expected transit(s) at BTJD %s with valid photometric data that was not marked (potential shallow dip).",
                        designator, epochsStr.toString());
                java.util.List<String> infoLines = LattePdfLayoutHelper.wrapText(fontItalic, 7.2f, infoText, contentWidth - 4);
                for (String line : infoLines) {
                    currentY -= 2;
                    cs.beginText();
                    cs.setFont(fontItalic, 7.2f);
                    cs.setNonStrokingColor(new Color(30, 80, 150));
                    cs.newLineAtOffset(42, currentY - 7.5f);
                    cs.showText(line);
                    cs.endText();
                    currentY -= 8;
                }
            }
        }

        return currentY;
    }

    /**
     * Priority order: a distinct fitted duration is shown next to the mean. Otherwise a scatter
     * term appears only when the MAD exceeds 0.01 h and at least two transits contribute. A single
     * transit always shows the bare mean.
     */
    private static String formatCandidateDuration(LattePotentialPlanet planet) {
        if (planet.hasDistinctFittedDuration()) {
            return String.format(Locale.US, "%.2f h (fit: %.2f h)", planet.getMeanDurationHours(), planet.getMeanFittedDurationHours());
        }
        if (!Double.isNaN(planet.getDurationMadHours()) && planet.getDurationMadHours() > 0.01 && planet.getTransitCount() >= 2) {
            return String.format(Locale.US, "%.2f ± %.2f h", planet.getMeanDurationHours(), planet.getDurationMadHours());
        }
        return String.format(Locale.US, "%.2f h", planet.getMeanDurationHours());
    }

    private static String formatCandidateDepth(LattePotentialPlanet planet) {
        // The same rule as for duration, with a 1 ppm threshold: a mean of 1200 ppm with MAD 85
        // over three transits gives "1200 ± 85 ppm".
        if (!Double.isNaN(planet.getDepthMadPpm()) && planet.getDepthMadPpm() > 1.0 && planet.getTransitCount() >= 2) {
            return String.format(Locale.US, "%.0f ± %.0f ppm", planet.getMeanDepthPpm(), planet.getDepthMadPpm());
        }
        return String.format(Locale.US, "%.0f ppm", planet.getMeanDepthPpm());
    }

    /**
     * The planet radius error here comes only from the stellar radius: each relative stellar error
     * is applied to Rp. Example: Rp 2.00 with R* 0.80 and errors 0.04 and 0.08 gives -0.10 and
     * +0.20, printed "2.00 (+0.20/-0.10)". A NaN or non-positive Rp prints a dash.
     */
    private static String formatEventPlanetRadiusEarth(LatteTransitEvent event, LatteLightcurveData data) {
        if (event == null || Double.isNaN(event.getPlanetRadiusEarth()) || event.getPlanetRadiusEarth() <= 0) {
            return "-";
        }
        // The stellar radius falls back to the event's own value when the data lacks one. The
        // errors, however, are taken from the data whenever a data object exists, even if its
        // radius is missing.
        double starR = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : event.getStellarRadius();
        double starRLo = data != null ? data.getStellarRadiusErrorLower() : event.getStellarRadiusErrorLower();
        double starRHi = data != null ? data.getStellarRadiusErrorUpper() : event.getStellarRadiusErrorUpper();

        // Without a usable stellar radius, or when both errors are absent or non-positive, only
        // the bare planet radius is printed.
        if (Double.isNaN(starR) || starR <= 0 || Double.isNaN(starRLo) || Double.isNaN(starRHi) || (starRLo <= 0 && starRHi <= 0)) {
            return String.format(Locale.US, "%.2f", event.getPlanetRadiusEarth());
        }

        double lo = event.getPlanetRadiusEarth() * (starRLo / starR);
        double hi = event.getPlanetRadiusEarth() * (starRHi / starR);
        // Scaled errors equal within 1e-4 collapse into the ± form.
        if (Math.abs(lo - hi) < 1e-4) {
            return String.format(Locale.US, "%.2f ± %.2f", event.getPlanetRadiusEarth(), hi);
        }
        return String.format(Locale.US, "%.2f (+%.2f/-%.2f)", event.getPlanetRadiusEarth(), hi, lo);
    }

    /**
     * Same derivation as the Earth-radius column, with three decimals for the larger Jupiter unit.
     */
    private static String formatEventPlanetRadiusJupiter(LatteTransitEvent event, LatteLightcurveData data) {
        if (event == null || Double.isNaN(event.getPlanetRadiusJupiter()) || event.getPlanetRadiusJupiter() <= 0) {
            return "-";
        }
        double starR = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : event.getStellarRadius();
        double starRLo = data != null ? data.getStellarRadiusErrorLower() : event.getStellarRadiusErrorLower();
        double starRHi = data != null ? data.getStellarRadiusErrorUpper() : event.getStellarRadiusErrorUpper();

        if (Double.isNaN(starR) || starR <= 0 || Double.isNaN(starRLo) || Double.isNaN(starRHi) || (starRLo <= 0 && starRHi <= 0)) {
            return String.format(Locale.US, "%.3f", event.getPlanetRadiusJupiter());
        }

        double lo = event.getPlanetRadiusJupiter() * (starRLo / starR);
        double hi = event.getPlanetRadiusJupiter() * (starRHi / starR);
        if (Math.abs(lo - hi) < 1e-4) {
            return String.format(Locale.US, "%.3f ± %.3f", event.getPlanetRadiusJupiter(), hi);
        }
        return String.format(Locale.US, "%.3f (+%.3f/-%.3f)", event.getPlanetRadiusJupiter(), hi, lo);
    }

    /**
     * Candidate counterpart of the per-event radius formatter. It prints the asymmetric form
     * whenever errors exist, even when both sides are equal. Only a NaN mean radius produces a
     * dash; a zero or negative mean reaches the formatting below.
     */
    private static String formatCandidatePlanetRadius(LattePotentialPlanet planet, LatteLightcurveData data) {
        if (Double.isNaN(planet.getMeanPlanetRadiusEarth())) {
            return "-";
        }
        double starR = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : planet.getStellarRadius();
        double starRLo = data != null ? data.getStellarRadiusErrorLower() : planet.getStellarRadiusErrorLower();
        double starRHi = data != null ? data.getStellarRadiusErrorUpper() : planet.getStellarRadiusErrorUpper();

        if (Double.isNaN(starR) || starR <= 0 || Double.isNaN(starRLo) || Double.isNaN(starRHi) || (starRLo <= 0 && starRHi <= 0)) {
            return String.format(Locale.US, "%.2f", planet.getMeanPlanetRadiusEarth());
        }

        double lo = planet.getMeanPlanetRadiusEarth() * (starRLo / starR);
        double hi = planet.getMeanPlanetRadiusEarth() * (starRHi / starR);
        return String.format(Locale.US, "%.2f (+%.2f/-%.2f)", planet.getMeanPlanetRadiusEarth(), hi, lo);
    }

    /**
     * Draws one row of text and clickable links starting at (x, y). curX advances by each
     * segment's measured width at 8.5 points, so the next segment starts where the previous one
     * ended. Each link is underlined 1 point below the baseline and backed by a borderless link
     * annotation added to the page.
     */
    private static void drawLinksRow(PDPage page, PDPageContentStream cs, PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontItalic, float x, float y, long ticId, LatteLightcurveData data) throws IOException {
        float curX = x;
        Color linkColor = new Color(0, 102, 204);

        // Draw "External Data & Catalogs:" label
        String prefix = "External Data & Catalogs: ";
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(40, 40, 40));
        cs.newLineAtOffset(curX, y);
        cs.showText(prefix);
        cs.endText();
        // The prefix is measured in the bold font because it is drawn bold; measuring it in
        // another font would misplace every following segment.
        curX += (fontBold.getStringWidth(prefix) / 1000f) * 8.5f;

        // The ExoFOP link is only emitted for a positive TIC id. The caller passes 0 when there is
        // no data, which skips it. The separator below is drawn in either case.
        if (ticId > 0) {
            String exofopText = "ExoFOP Target Page";
            float exofopWidth = (fontRegular.getStringWidth(exofopText) / 1000f) * 8.5f;

            cs.beginText();
            cs.setFont(fontRegular, 8.5f);
            cs.setNonStrokingColor(linkColor);
            cs.newLineAtOffset(curX, y);
            cs.showText(exofopText);
            cs.endText();

            cs.setStrokingColor(linkColor);
            cs.setLineWidth(0.5f);
            cs.moveTo(curX, y - 1);
            cs.lineTo(curX + exofopWidth, y - 1);
            cs.stroke();

            PDAnnotationLink exofopLink = new PDAnnotationLink();
            // The annotation rectangle starts 2 points below the baseline and is 11 high, which
            // covers the 8.5-point glyphs and the underline. Its width equals the measured text
            // width.
            PDRectangle rect = new PDRectangle(curX, y - 2, exofopWidth, 11);
            exofopLink.setRectangle(rect);
            PDActionURI exofopAction = new PDActionURI();
            exofopAction.setURI("https://exofop.ipac.caltech.edu/tess/target.php?id=" + ticId);
            exofopLink.setAction(exofopAction);
            PDBorderStyleDictionary exofopBorder = new PDBorderStyleDictionary();
            exofopBorder.setWidth(0);
            exofopLink.setBorderStyle(exofopBorder);
            page.getAnnotations().add(exofopLink);

            curX += exofopWidth;
        }

        String separator = "   |   ";
        float separatorW = (fontRegular.getStringWidth(separator) / 1000f) * 8.5f;
        cs.beginText();
        cs.setFont(fontRegular, 8.5f);
        cs.setNonStrokingColor(new Color(120, 125, 135));
        cs.newLineAtOffset(curX, y);
        cs.showText(separator);
        cs.endText();
        curX += separatorW;

        String tceLabel = "TCEs: ";
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(40, 40, 40));
        cs.newLineAtOffset(curX, y);
        cs.showText(tceLabel);
        cs.endText();
        curX += (fontBold.getStringWidth(tceLabel) / 1000f) * 8.5f;

        // One link is drawn per DVS data URI from the data. A single URI gets a descriptive label;
        // several are numbered from 1 and separated by grey commas.
        if (data != null && data.hasTce()) {
            java.util.List<String> tceUris = data.getDvsDataUris();
            int tceCount = tceUris.size();
            for (int t = 0; t < tceCount; t++) {
                String dvsUri = tceUris.get(t);
                if (t > 0) {
                    String comma = ", ";
                    float commaW = (fontRegular.getStringWidth(comma) / 1000f) * 8.5f;
                    cs.beginText();
                    cs.setFont(fontRegular, 8.5f);
                    cs.setNonStrokingColor(new Color(80, 80, 80));
                    cs.newLineAtOffset(curX, y);
                    cs.showText(comma);
                    cs.endText();
                    curX += commaW;
                }

                String linkText = tceCount == 1 ? "Available (TCE Report)" : "TCE Report #" + (t + 1);
                float linkW = (fontRegular.getStringWidth(linkText) / 1000f) * 8.5f;

                cs.beginText();
                cs.setFont(fontRegular, 8.5f);
                cs.setNonStrokingColor(linkColor);
                cs.newLineAtOffset(curX, y);
                cs.showText(linkText);
                cs.endText();

                cs.setStrokingColor(linkColor);
                cs.setLineWidth(0.5f);
                cs.moveTo(curX, y - 1);
                cs.lineTo(curX + linkW, y - 1);
                cs.stroke();

                // The URI is form-encoded as a query parameter value, so characters such as
                // slashes, colons and ampersands cannot break the surrounding request string.
                String fullTceUrl = "https://mast.stsci.edu/api/v0.1/Download/file?uri=" + java.net.URLEncoder.encode(dvsUri, java.nio.charset.StandardCharsets.UTF_8);
                PDAnnotationLink tceLink = new PDAnnotationLink();
                PDRectangle tceRect = new PDRectangle(curX, y - 2, linkW, 11);
                tceLink.setRectangle(tceRect);
                PDActionURI tceAction = new PDActionURI();
                tceAction.setURI(fullTceUrl);
                tceLink.setAction(tceAction);
                PDBorderStyleDictionary tceBorder = new PDBorderStyleDictionary();
                tceBorder.setWidth(0);
                tceLink.setBorderStyle(tceBorder);
                page.getAnnotations().add(tceLink);

                curX += linkW;
            }
        } else {
            // Without a data object or a TCE, the label is followed by an italic placeholder
            // instead of links.
            cs.beginText();
            cs.setFont(fontItalic, 8.5f);
            cs.setNonStrokingColor(Color.GRAY);
            cs.newLineAtOffset(curX, y);
            cs.showText("None recorded");
            cs.endText();
        }
    }

    /**
     * Draws a sub-header, then either a placeholder box or a table with one row per companion. Row
     * height grows with the number of wrapped discoverer lines. Returns 6 points below the closing
     * rule or below the placeholder box.
     */
    private static float drawKnownCompanions(PDPage page, PDPageContentStream cs,
                                             PDType1Font fontBold, PDType1Font fontRegular, PDType1Font fontItalic,
                                             float y, float contentWidth,
                                            List<LatteKnownCompanionDto> knownCompanions) throws IOException {
        float currentY = y - 4;

        // Draw section sub-header
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        cs.newLineAtOffset(42, currentY - 8.5f);
        cs.showText("Known Exoplanets & Brown Dwarfs (Elrovan DB):");
        cs.endText();
        currentY -= 12;

        // A null or empty list produces an 18-point message box and returns early, so the table
        // code below always has at least one companion.
        if (knownCompanions == null || knownCompanions.isEmpty()) {
            // Draw a message box stating that no known companions are recorded
            float msgBoxHeight = 18;
            cs.setNonStrokingColor(new Color(248, 250, 253));
            cs.addRect(40, currentY - msgBoxHeight, contentWidth, msgBoxHeight);
            cs.fill();

            cs.setStrokingColor(new Color(215, 222, 232));
            cs.setLineWidth(0.6f);
            cs.addRect(40, currentY - msgBoxHeight, contentWidth, msgBoxHeight);
            cs.stroke();

            cs.beginText();
            cs.setFont(fontItalic, 8.0f);
            cs.setNonStrokingColor(new Color(110, 115, 125));
            cs.newLineAtOffset(48, currentY - 11.5f);
            cs.showText("No known exoplanets or brown dwarfs recorded in local Elrovan database for this star.");
            cs.endText();

            return currentY - (msgBoxHeight + 6);
        }

        // Table configuration
        float headerHeight = 16f;

        // Widths: Companion(88), Type(56), Status(50), Period(52), Rp(54), Discovery(58), Discoverer(flex, min 130)
        float wName = 88f;
        float wType = 56f;
        float wStat = 50f;
        float wPer = 52f;
        float wRp = 54f;
        float wDisc = 58f;
        // The six fixed columns total 358 points. The discoverer column takes the rest of the
        // content width, but never less than 130 points.
        float wDisco = Math.max(130f, contentWidth - (wName + wType + wStat + wPer + wRp + wDisc));

        float[] widths = {wName, wType, wStat, wPer, wRp, wDisc, wDisco};
        String[] headers = {"Companion", "Type", "Status", "Period", "Rp (R_Earth)", "Discovery", "Discoverer"};

        // Header background
        cs.setNonStrokingColor(new Color(230, 238, 248));
        cs.addRect(40, currentY - headerHeight, contentWidth, headerHeight);
        cs.fill();

        cs.setFont(fontBold, 7.5f);
        cs.setNonStrokingColor(new Color(20, 35, 60));

        float hx = 40;
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(hx + 3, currentY - 10.5f);
            cs.showText(headers[i]);
            cs.endText();
            hx += widths[i];
        }
        currentY -= headerHeight;

        // Rows & Multi-line Wrapping Discoverer
        Color linkColor = new Color(0, 102, 204);

        for (LatteKnownCompanionDto c : knownCompanions) {
            // The name is truncated to its column so it cannot run into the type column. The other
            // left cells are short formatted values and are drawn without fitting.
            String planetName = LattePdfLayoutHelper.truncateText(fontRegular, 7.5f, c.getName(), widths[0] - 6);
            String pType = formatCompanionType(c.getType(), c.getCategory());
            String status = c.isConfirmed() ? "Confirmed" : "Candidate";
            String pPer = c.hasPeriod() ? String.format(Locale.US, "%.4f d", c.getPeriodDays()) : "-";
            String pRp = c.hasRadius() ? String.format(Locale.US, "%.2f", c.getRadiusEarth()) : "-";
            String pDisc = formatDiscoveryMethod(c.getDiscoveryMethod(), c.getDiscoveryYear());
            
            // Multi-line discoverer string
            String rawDisco = (c.getDiscoverer() != null && !c.getDiscoverer().isBlank()) ? c.getDiscoverer() : "-";
            // The discoverer is wrapped rather than truncated, so long author lists make the row
            // taller. An empty wrap result is replaced by the raw string so that at least one line
            // is drawn.
            java.util.List<String> discoLines = LattePdfLayoutHelper.wrapText(fontRegular, 7.5f, rawDisco, widths[6] - 6);
            if (discoLines.isEmpty()) {
                discoLines = java.util.List.of(rawDisco);
            }

            int numLines = discoLines.size();
            // Each extra line adds 9 points: three discoverer lines give 16 + 2 × 9 = 34. Text
            // baselines start 10.5 below the row top.
            float rowHeight = 16f + (numLines - 1) * 9.0f;
            float rowTopY = currentY - 10.5f; // single-line Y origin

            // Left part of the row
            float activeY = rowTopY;
            cs.setStrokingColor(new Color(220, 225, 235));
            cs.moveTo(40, currentY); // start of row
            cs.lineTo(40 + contentWidth, currentY);
            cs.stroke();

            String[] leftVals = {planetName, pType, status, pPer, pRp, pDisc};
            float px = 40;
            for (int i = 0; i < leftVals.length; i++) {
                cs.beginText();
                // Index 2 is the status cell. It is drawn bold, in green for confirmed companions
                // and orange for candidates.
                if (i == 2) {
                    cs.setFont(fontBold, 7.5f);
                    cs.setNonStrokingColor(c.isConfirmed() ? new Color(25, 130, 50) : new Color(180, 90, 0));
                } else {
                    cs.setFont(fontRegular, 7.5f);
                    cs.setNonStrokingColor(new Color(40, 40, 40));
                }
                cs.newLineAtOffset(px + 3, activeY);
                cs.showText(leftVals[i]);
                cs.endText();
                px += widths[i];
            }

            // Draw discoverer lines (potentially multi-line)
            boolean isLink = c.hasBibcode() && page != null;
            // Each wrapped line is also truncated to the column and drawn 9 points below the
            // previous one. When the companion has a bibcode and a page is available, every line
            // becomes its own underlined link annotation to the same ADS abstract.
            for (int i = 0; i < numLines; i++) {
                String lineStr = LattePdfLayoutHelper.truncateText(fontRegular, 7.5f, discoLines.get(i), widths[6] - 6);
                float lineTopY = activeY - i * 9.0f;

                float textWidth = (fontRegular.getStringWidth(lineStr) / 1000f) * 7.5f;

                cs.beginText();
                cs.setFont(fontRegular, 7.5f);
                if (isLink) {
                    cs.setNonStrokingColor(linkColor);
                } else {
                    cs.setNonStrokingColor(new Color(40, 40, 40));
                }
                cs.newLineAtOffset(px + 3, lineTopY);
                cs.showText(lineStr);
                cs.endText();

                if (isLink) {
                    cs.setStrokingColor(linkColor);
                    cs.setLineWidth(0.5f);
                    cs.moveTo(px + 3, lineTopY - 1);
                    cs.lineTo(px + 3 + textWidth, lineTopY - 1);
                    cs.stroke();

                    String bibcodeUrl = buildAdsUrl(c.getBibcode());

                    PDAnnotationLink bibLink = new PDAnnotationLink();
                    PDRectangle rect = new PDRectangle(px + 3, lineTopY - 2, textWidth, 9.5f);
                    bibLink.setRectangle(rect);
                    PDActionURI action = new PDActionURI();
                    action.setURI(bibcodeUrl);
                    bibLink.setAction(action);
                    PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                    border.setWidth(0);
                    bibLink.setBorderStyle(border);
                    page.getAnnotations().add(bibLink);
                }
            }

            // Rows are separated only by the horizontal rule at their top. No vertical rules or
            // outer border are drawn for this table.
            currentY -= rowHeight;
        }

        // Final cap line
        cs.setStrokingColor(new Color(220, 225, 235));
        // Closes the last row, since each row draws only its upper rule.
        cs.moveTo(40, currentY);
        cs.lineTo(40 + contentWidth, currentY);
        cs.stroke();

        return currentY - 6;
    }

    /**
     * Builds an ADS abstract address from a bibcode, removing leading and trailing whitespace
     * first.
     */
    private static String buildAdsUrl(String bibcode) {
        String cleanBib = bibcode.trim();
        // URLEncoder produces form encoding, where a space becomes "+". Replacing that with "%20"
        // keeps spaces correct inside a path segment. A literal "+" in the bibcode is already
        // encoded as "%2B", so the replace does not alter it.
        String encoded = java.net.URLEncoder.encode(cleanBib, StandardCharsets.UTF_8).replace("+", "%20");
        return "https://ui.adsabs.harvard.edu/abs/" + encoded + "/abstract";
    }

    /**
     * Lists a candidate's transits by their numbers in the fits table, e.g. "#1, #3, #4". When the
     * list would exceed maxWidth at the given font size, it is shortened with ", ...".
     */
    private static String formatTransitList(LattePotentialPlanet planet, List<LatteTransitEvent> allEvents, PDType1Font font, float fontSize, float maxWidth) throws IOException {
        java.util.List<LatteTransitEvent> events = planet.getTransitEvents();
        if (events == null || events.isEmpty()) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            var ev = events.get(i);
            // Resolve the 1-based index of this event within the marked transit list
            int origIndex = -1;
            if (allEvents != null) {
                for (int k = 0; k < allEvents.size(); k++) {
                    // Events are matched to the marked list by time within 1e-4 days, then by
                    // equality through indexOf, and finally by position within the candidate. A
                    // number is therefore always produced.
                    if (Math.abs(allEvents.get(k).getTransitTime() - ev.getTransitTime()) < 1e-4) {
                        origIndex = k + 1;
                        break;
                    }
                }
                if (origIndex <= 0) {
                    origIndex = allEvents.indexOf(ev) + 1;
                }
            }
            if (origIndex <= 0) {
                origIndex = i + 1; // fallback to sequential index
            }
            String pair = (i == 0 ? "" : ", ") + "#" + origIndex;
            // The width test includes a trailing ", ..." for every item except the last, so when
            // the list is cut the appended ellipsis was already counted. The first item is always
            // kept, because the overflow check needs a non-empty builder.
            String suffix = (i < events.size() - 1) ? ", ..." : "";
            String next = sb.toString() + pair + suffix;
            float w = (font.getStringWidth(next) / 1000f) * fontSize;
            if (w > maxWidth && sb.length() > 0) {
                sb.append(", ...");
                break;
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * Maps free-text companion types, German or English, to a short English label. The category
     * check runs first and forces "Brown Dwarf". A null or blank type defaults to "Exoplanet", and
     * unrecognised types pass through unchanged.
     */
    private static String formatCompanionType(String type, de.elrovan.datamodel.api.ObjektKategorie category) {
        if (category == de.elrovan.datamodel.api.ObjektKategorie.BR_ZWERGE) {
            return "Brown Dwarf";
        }
        if (type == null || type.isBlank()) {
            return "Exoplanet";
        }
        // Lowercasing with Locale.ROOT keeps matching independent of the default locale.
        // "planetar" must be tested before "planet", because every string containing the former
        // also contains the latter.
        String lower = type.toLowerCase(java.util.Locale.ROOT);
        if (lower.contains("brauner zwerg") || lower.contains("brown dwarf")) {
            return "Brown Dwarf";
        } else if (lower.contains("gasriese") || lower.contains("gas giant")) {
            return "Gas Giant";
        } else if (lower.contains("erdaehnlich") || lower.contains("erdähnlich") || lower.contains("terrestrial")) {
            return "Terrestrial";
        } else if (lower.contains("planetar")) {
            return "Planetary Comp.";
        } else if (lower.contains("planet")) {
            return "Exoplanet";
        }
        return type;
    }

    /**
     * Returns a short method label by substring match, tested in the order written, so a text
     * mentioning both transit and timing reads "Transit". The year is used only when no method is
     * given: null with 2019 gives "2019", and null with 0 gives "-".
     */
    private static String formatDiscoveryMethod(String methodDb, int year) {
        if (methodDb == null || methodDb.isBlank()) {
            return year > 0 ? String.valueOf(year) : "-";
        }
        String lower = methodDb.toLowerCase(java.util.Locale.ROOT);
        if (lower.contains("transit")) return "Transit";
        if (lower.contains("radial")) return "Radial Vel.";
        if (lower.contains("imaging") || lower.contains("beobachtung") || lower.contains("abbildung")) return "Imaging";
        if (lower.contains("microlens") || lower.contains("mikrolins")) return "Microlensing";
        if (lower.contains("timing") || lower.contains("ttv")) return "Timing";
        if (lower.contains("astrometr")) return "Astrometry";
        // Unmatched methods are cut to nine characters to fit the 58-point column, so "Orbital
        // Brightness" becomes "Orbital B".
        return methodDb.length() > 9 ? methodDb.substring(0, 9) : methodDb;
    }

    // =========================================================================
    // Vetting diagnostics box
    // =========================================================================


    private static void drawOverallVettingDispositions(LattePdfPageContext context,
            java.util.List<LatteCandidateDisposition> dispositions) throws IOException {
        // Draws one coloured box per candidate disposition. Heights for all boxes are computed
        // before drawing, so a single space reservation covers the title and every box together.
        if (dispositions == null || dispositions.isEmpty()) return;

        PDType1Font fontBold = context.getFontBold();
        PDType1Font fontRegular = context.getFontRegular();
        float contentWidth = context.getContentWidth();

        float titleHeight = 14;
        float boxPadding = 6;

        // Pre-compute all items and their wrapped text to calculate the required total height
        java.util.List<java.util.List<String>> itemsWrappedLines = new java.util.ArrayList<>();
        java.util.List<Float> rowHeights = new java.util.ArrayList<>();
        float totalItemsHeight = 0;

        for (LatteCandidateDisposition d : dispositions) {
            String details = d.getVerdictDetails();
            java.util.List<String> wrapped = (details != null && !details.isEmpty())
                    ? LattePdfLayoutHelper.wrapText(fontRegular, 7.0f, details, contentWidth - 16)
                    : java.util.Collections.emptyList();
            itemsWrappedLines.add(wrapped);

            // Each box gets 9 points for the header row, 18 for the summary and gaps, 9.5 per
            // detail line with at least one line reserved, and 5 of padding. Two detail lines give
            // 9 + 18 + 19 + 5 = 51. Each box also adds the 6-point gap used when advancing y
            // below.
            float bodyH = 9.0f + 18.0f + (Math.max(1, wrapped.size()) * 9.5f);
            float rowH = bodyH + 5.0f;
            rowHeights.add(rowH);
            totalItemsHeight += rowH;
            totalItemsHeight += boxPadding;
        }

        float totalBoxHeight = titleHeight + totalItemsHeight;
        float overallNeededHeight = totalBoxHeight + 10f;

        // The content stream and y are read from the context only after ensureSpace, so any change
        // it makes to them is picked up.
        context.ensureSpace(overallNeededHeight, "2. Stellar Parameters & DV Fits Results (continued)");

        PDPageContentStream cs = context.getCurrentCs();
        float startY = context.getY();
        float y = startY - 4f;

        // Draw sub-header title
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        cs.newLineAtOffset(42, y - 8.5f);
        cs.showText("Overall Vetting Disposition (per Candidate):");
        cs.endText();
        y -= titleHeight;

        // Draw individual boxes
        for (int i = 0; i < dispositions.size(); i++) {
            LatteCandidateDisposition d = dispositions.get(i);
            float rh = rowHeights.get(i);
            java.util.List<String> wrapped = itemsWrappedLines.get(i);

            // The disposition supplies the box fill as well as the colour shared by the border and
            // the badge.
            LatteVettingDisposition v = d.getDisposition();

            cs.setNonStrokingColor(v.getBackgroundColor());
            cs.addRect(40, y - rh, contentWidth, rh);
            cs.fill();

            cs.setStrokingColor(v.getColor());
            cs.setLineWidth(0.8f);
            cs.addRect(40, y - rh, contentWidth, rh);
            cs.stroke();

            // Draw row components
            float curY = y - 5;

            // Candidate name
            String candHeader = d.getCandidateName() + " (" + d.getTransitsSummary() + ")";
            candHeader = LattePdfLayoutHelper.sanitizeForPdf(candHeader);

            cs.beginText();
            cs.setFont(fontBold, 8.0f);
            cs.setNonStrokingColor(new Color(20, 30, 45));
            cs.newLineAtOffset(48, curY - 8.0f);
            cs.showText(candHeader);
            cs.endText();

            // Badge label
            String badgeLabel = "[" + v.getLabel() + "]";
            float badgeWidth = (fontBold.getStringWidth(badgeLabel) / 1000f) * 8.0f;
            cs.beginText();
            cs.setFont(fontBold, 8.0f);
            cs.setNonStrokingColor(v.getColor());
            // The badge is right-aligned: its measured width plus 8 points of margin is subtracted
            // from the box's right edge.
            cs.newLineAtOffset(40 + contentWidth - badgeWidth - 8, curY - 8.0f);
            cs.showText(badgeLabel);
            cs.endText();

            curY -= 12;

            // Short Summary
            cs.beginText();
            cs.setFont(fontRegular, 7.5f);
            cs.setNonStrokingColor(new Color(40, 50, 65));
            cs.newLineAtOffset(48, curY - 7.5f);
            cs.showText(LattePdfLayoutHelper.sanitizeForPdf(d.getSummary()));
            cs.endText();

            curY -= 11;

            // Full Details / Reasons Wrapped Lines
            for (String line : wrapped) {
                cs.beginText();
                cs.setFont(fontRegular, 7.0f);
                cs.setNonStrokingColor(new Color(70, 75, 85));
                cs.newLineAtOffset(48, curY - 7.0f);
                cs.showText(LattePdfLayoutHelper.sanitizeForPdf(line));
                cs.endText();
                curY -= 9.5f;
            }

            // Advancing by the box height plus 6 matches the boxPadding counted per item in the
            // height estimate.
            y -= (rh + 6);
        }
        context.setY(y - 4f);
    }

    private static void drawVettingDiagnostics(LattePdfPageContext context,
                                               LatteLightcurveData lightcurveData,
                                               List<LatteTransitEvent> transitEvents,
                                               String fallbackSummary) throws IOException {
        // Nothing is vetted or drawn without marked events. Otherwise every candidate disposition
        // returned by the vetting service first gets a summary box. Each one then gets a full
        // diagnostics box with three groups in fixed order.
        if (transitEvents == null || transitEvents.isEmpty()) {
            return;
        }

        LatteVettingService vettingService = new LatteVettingService();
        // All candidates are evaluated in one call. The fallback summary is handed to the service
        // and later reused in the TPF item text.
        java.util.List<LatteCandidateDisposition> dispositions = vettingService.evaluateAllCandidateDispositions(lightcurveData, transitEvents, fallbackSummary);

        drawOverallVettingDispositions(context, dispositions);

        for (LatteCandidateDisposition disposition : dispositions) {
            LatteVettingResult result = disposition.getVettingResult();
            // Dispositions without a detailed result still appear in the summary boxes, but they
            // get no diagnostics box.
            if (result == null) continue;

            java.util.List<VettingGroup> groups = new java.util.ArrayList<>();
            // Only the instrumental group receives the fallback summary, which it uses in the TPF
            // description.
            groups.add(buildInstrumentalGroup(result, lightcurveData, disposition.getTransitEvents(), fallbackSummary));
            groups.add(buildEbAndBlendGroup(result, lightcurveData, disposition.getTransitEvents()));
            groups.add(buildPlanetaryGroup(result, lightcurveData));

            // The candidate name and transit list appear in the heading only when several
            // candidates are reported; a single candidate keeps the short heading.
            String sectionTitle = (dispositions.size() > 1)
                    ? "Astrophysical & Instrumental Vetting Diagnostics: " + disposition.getCandidateName() + " (" + disposition.getTransitsSummary() + ")"
                    : "Astrophysical & Instrumental Vetting Diagnostics:";
            sectionTitle = LattePdfLayoutHelper.sanitizeForPdf(sectionTitle);
            drawVettingBox(context, groups, sectionTitle);
        }
    }

    /**
     * Prepares text wrapping and renders a complete grouped vetting diagnostics box.
     */
    private static void drawVettingBox(LattePdfPageContext context,
                                        java.util.List<VettingGroup> groups,
                                        String sectionTitle) throws IOException {
        // Works in two passes. First every item wraps its text and the total height is summed.
        // Then space is reserved, the background box is drawn at that height, and groups and items
        // are written inside it. The drawing pass relies on the lines prepared in the first pass.
        PDType1Font fontBold = context.getFontBold();
        PDType1Font fontRegular = context.getFontRegular();
        float contentWidth = context.getContentWidth();

        float bodyFontSize = 7.5f;
        float bodyLineH = 10f;
        float pad = 5f;
        float x = 48f;
        float textWidth = contentWidth - 16;
        float continuationIndent = 12f;

        float groupTitleH = 13f;
        float groupTitleContentSpacing = 4f;
        float rowSpacing = 4f;
        float groupSpacing = 6f;

        int totalWrappedLines = 0;
        int totalItems = 0;
        // prepareLines must run before both the height sum and the drawing, because both read
        // continuationLines and firstLineSummary.
        for (VettingGroup g : groups) {
            for (VettingItem item : g.items) {
                item.prepareLines(fontBold, fontRegular, textWidth, continuationIndent);
                totalWrappedLines += 1 + item.continuationLines.size();
                totalItems++;
            }
        }

        // Each item uses one line plus its continuation lines. Row spacing falls only between
        // items, so the first item of each group has none, and group spacing falls only between
        // groups. With three groups of 7, 9 and 8 one-line items: 10 + 3 × 17 + 24 × 10 + 21 × 4 +
        // 2 × 6 = 397 points.
        float neededHeight = pad + pad
                + groups.size() * (groupTitleH + groupTitleContentSpacing)
                + totalWrappedLines * bodyLineH
                + (totalItems - groups.size()) * rowSpacing
                + (groups.size() - 1) * groupSpacing;

        // The reservation adds the heading and its margins plus the 10-point gap left below the
        // box, so 397 becomes 424 in the example above.
        context.ensureSpace(12 + 5 + neededHeight + 10f, "2. Stellar Parameters & DV Fits Results (continued)");

        PDPageContentStream cs = context.getCurrentCs();
        float startY = context.getY();
        float y = startY - 4f;
        cs.beginText();
        cs.setFont(fontBold, 8.5f);
        cs.setNonStrokingColor(new Color(50, 50, 50));
        cs.newLineAtOffset(42, y - 8.5f);
        cs.showText(sectionTitle);
        cs.endText();
        y -= 13f;

        cs.setNonStrokingColor(new Color(248, 250, 253));
        cs.addRect(40, y - neededHeight, contentWidth, neededHeight);
        cs.fill();
        cs.setStrokingColor(new Color(215, 222, 232));
        cs.setLineWidth(0.6f);
        cs.addRect(40, y - neededHeight, contentWidth, neededHeight);
        cs.stroke();

        float currentY = y - pad;

        for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
            VettingGroup group = groups.get(gIdx);

            if (gIdx > 0) {
                currentY -= groupSpacing;
            }

            cs.setNonStrokingColor(new Color(233, 239, 248));
            // The group title band is inset 1 point from the box on each side. It reaches 7 points
            // below and 6 above the current line, and the title baseline sits 2.5 below it.
            cs.addRect(41, currentY - 7f, contentWidth - 2, groupTitleH);
            cs.fill();
            cs.setStrokingColor(new Color(210, 220, 235));
            cs.setLineWidth(0.5f);
            cs.addRect(41, currentY - 7f, contentWidth - 2, groupTitleH);
            cs.stroke();

            cs.beginText();
            cs.setFont(fontBold, 7.5f);
            cs.setNonStrokingColor(new Color(25, 55, 110));
            cs.newLineAtOffset(x, currentY - 2.5f);
            cs.showText(group.title);
            cs.endText();
            currentY -= groupTitleH + groupTitleContentSpacing;

            for (int iIdx = 0; iIdx < group.items.size(); iIdx++) {
                VettingItem item = group.items.get(iIdx);

                if (iIdx > 0) {
                    currentY -= rowSpacing;
                }

                cs.beginText();
                cs.setFont(fontBold, bodyFontSize);
                cs.setNonStrokingColor(new Color(30, 30, 30));
                cs.newLineAtOffset(x, currentY);
                // Title, bracketed badge and first summary segment share one text object, so each
                // piece continues where the previous one ended. Only the badge uses its status
                // colour. These pieces' widths were subtracted from the first-line budget in
                // prepareLines.
                cs.showText(item.title + "  [");
                cs.setNonStrokingColor(item.badgeColor);
                cs.showText(item.badge);
                cs.setNonStrokingColor(new Color(30, 30, 30));
                cs.showText("]  ");
                if (!item.firstLineSummary.isEmpty()) {
                    cs.setFont(fontRegular, 7.0f);
                    cs.setNonStrokingColor(new Color(60, 60, 60));
                    cs.showText(item.firstLineSummary);
                }
                cs.endText();
                currentY -= bodyLineH;

                for (String wLine : item.continuationLines) {
                    cs.beginText();
                    cs.setFont(fontRegular, 7.0f);
                    cs.setNonStrokingColor(new Color(60, 60, 60));
                    cs.newLineAtOffset(x + continuationIndent, currentY);
                    cs.showText(wLine);
                    cs.endText();
                    currentY -= bodyLineH;
                }
            }
        }

        // y already excludes the heading; the next content starts 10 points below the box.
        context.setY(y - neededHeight - 10f);
    }

    /**
     * Builds seven items in fixed order. Most come straight from optional sub-results of the
     * vetting result: a null sub-result shows as a grey SKIPPED with "Not evaluated.", otherwise
     * its status name, colour and summary are used. The TPF item is derived here from whether
     * sector data is available.
     */
    private static VettingGroup buildInstrumentalGroup(LatteVettingResult result, LatteLightcurveData data, List<LatteTransitEvent> transitEvents, String fallbackSummary) {
        VettingGroup g = new VettingGroup("Instrumental & Data Quality Tests");

        // Momentum Dump Check
        String mdStatus = result.isMomentumDumpPassed() ? "PASSED" : "WARNING";
        Color mdColor = result.isMomentumDumpPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40);
        g.items.add(new VettingItem("Spacecraft Momentum Dumps:", mdStatus, mdColor, result.getMomentumDumpSummary()));

        // TPF Vetting
        boolean tpfAnalyzed = false;
        boolean tpfPartial = false;
        int totalEvents = 0;
        long analyzedEvents = 0;
        // For multi-sector data, each marked event is checked against its own sector, found by
        // sector number when positive and by transit time otherwise. All events covered gives
        // PASSED, some gives PARTIAL and none gives WARNING; 2 of 3 covered yields "(2/3 transits
        // analyzed)". Multi-sector data without events counts as passed. Single-sector data
        // depends on the data object alone.
        if (data != null && data.isMultiSector()) {
            if (transitEvents != null && !transitEvents.isEmpty()) {
                totalEvents = transitEvents.size();
                analyzedEvents = transitEvents.stream().filter(ev -> {
                    LatteLightcurveData sData = (ev.getSector() > 0) ? data.getSectorData(ev.getSector()) : data.getSectorDataForTime(ev.getTransitTime());
                    return sData != null && sData.hasSmallApertureData();
                }).count();
                tpfAnalyzed = (analyzedEvents == totalEvents);
                tpfPartial = (analyzedEvents > 0 && !tpfAnalyzed);
            } else {
                tpfAnalyzed = true;
            }
        } else {
            tpfAnalyzed = data != null && data.hasSmallApertureData();
        }

        String tpfStatus = tpfAnalyzed ? "PASSED"  : (tpfPartial ? "PARTIAL" : "WARNING");
        Color tpfColor = tpfAnalyzed ? new Color(25, 135, 60) : (tpfPartial ? new Color(195, 115, 10) : new Color(210, 40, 40));
        String tpfDesc = tpfAnalyzed
                ? "Target Pixel File analyzed. Small aperture flux & pixel masks verified."
                : (tpfPartial
                ? String.format(Locale.US, "Target Pixel File partially verified (%d/%d transits analyzed). Missing for: %s.", analyzedEvents, totalEvents, fallbackSummary != null ? fallbackSummary : "some sectors")
                : (fallbackSummary != null ? "TPF unavailable (" + fallbackSummary + "). Aperture tests omitted." : "Target Pixel File unavailable. Aperture & pixel tests omitted."));
        g.items.add(new VettingItem("Target Pixel File (TPF) Vetting:", tpfStatus, tpfColor, tpfDesc));

        // Photometric Noise & Mag Limit
        String noiseStatus = result.isPhotometricNoiseApplicable() ? (result.isPhotometricNoisePassed() ? "PASSED" : "WARNING") : "SKIPPED";
        Color noiseColor = result.isPhotometricNoiseApplicable() ? (result.isPhotometricNoisePassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY;
        g.items.add(new VettingItem("Photometric Noise & Mag Limit:", noiseStatus, noiseColor, result.getPhotometricNoiseSummary()));

        // Transit Flank Completeness
        String flankStatus = result.hasIncompleteTransits() ? "WARNING" : "PASSED";
        // An incomplete-transit warning in the result marks this item as WARNING and lists every
        // truncated event, separated by semicolons.
        Color flankColor = result.hasIncompleteTransits() ? new Color(210, 40, 40) : new Color(25, 135, 60);
        String flankDesc;
        if (result.hasIncompleteTransits()) {
            StringBuilder sbInc = new StringBuilder();
            sbInc.append("Incomplete transits ignored due to cut-off ingress/egress: ");
            for (int i = 0; i < result.getIncompleteTransitWarnings().size(); i++) {
                LatteIncompleteTransitWarning w = result.getIncompleteTransitWarnings().get(i);
                if (i > 0) sbInc.append("; ");
                sbInc.append(String.format(Locale.US, "T0=%.4f (dur > %.2f h, depth %.0f ppm, %s)", w.getTransitTime(), w.getDurationHours(), w.getDepthPpm(), w.getReason()));
            }
            sbInc.append(". Truncated profiles yield distorted parameters (b, period, Rp).");
            flankDesc = sbInc.toString();
        } else {
            flankDesc = "All marked transits show complete ingress and egress flanks without truncation by data boundaries or gaps.";
        }
        g.items.add(new VettingItem("Transit Flank Completeness:", flankStatus, flankColor, flankDesc));

        // SAP vs PDCSAP Flux Consistency
        String sapStatus = result.getSapVsPdcsapResult() != null ? result.getSapVsPdcsapResult().getStatus().name() : "SKIPPED";
        // These sub-results share one pattern: the enum name becomes the badge text, and the enum
        // supplies the colour.
        Color sapColor = result.getSapVsPdcsapResult() != null ? result.getSapVsPdcsapResult().getStatus().getColor() : Color.GRAY;
        String sapDesc = result.getSapVsPdcsapResult() != null ? result.getSapVsPdcsapResult().getSummary() : "Not evaluated.";
        g.items.add(new VettingItem("SAP vs. PDCSAP Flux Consistency:", sapStatus, sapColor, sapDesc));

        // TPF Aperture Size Test (60 vs 100)
        String apStatus = result.getApertureSizeResult() != null ? result.getApertureSizeResult().getStatus().name() : "SKIPPED";
        Color apColor = result.getApertureSizeResult() != null ? result.getApertureSizeResult().getStatus().getColor() : Color.GRAY;
        String apDesc = result.getApertureSizeResult() != null ? result.getApertureSizeResult().getSummary() : "Not evaluated.";
        g.items.add(new VettingItem("TPF Aperture Size Test (60% vs 100%):", apStatus, apColor, apDesc));

        String bgStatus = result.getBackgroundSpikeResult() != null ? result.getBackgroundSpikeResult().getStatus().name() : "SKIPPED";
        Color bgColor = result.getBackgroundSpikeResult() != null ? result.getBackgroundSpikeResult().getStatus().getColor() : Color.GRAY;
        String bgDesc = result.getBackgroundSpikeResult() != null ? result.getBackgroundSpikeResult().getSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Background Flux Spike & Scattered Light:", bgStatus, bgColor, bgDesc));

        return g;
    }

    /**
     * Builds nine items in fixed order covering eclipsing-binary and blend checks. The first three
     * use applicable/passed flags and show SKIPPED, PASSED or FAILED. The rest take a status
     * object; the last two are resolved by static vetting-service calls from the data and the
     * events.
     */
    private static VettingGroup buildEbAndBlendGroup(LatteVettingResult result, LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        VettingGroup g = new VettingGroup("Eclipsing Binary & Blend Tests (EB / NEB / BEB)");

        // Odd-Even Depth Test
        String oeStatus = result.isOddEvenApplicable() ? (result.isOddEvenPassed() ? "PASSED" : "FAILED") : "SKIPPED";
        Color oeColor = result.isOddEvenApplicable() ? (result.isOddEvenPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY;
        g.items.add(new VettingItem("Odd-Even Depth Test:", oeStatus, oeColor, result.getOddEvenSummary()));

        // Secondary Eclipse Check
        String secStatus = result.isSecondaryApplicable() ? (result.isSecondaryPassed() ? "PASSED" : "FAILED") : "SKIPPED";
        Color secColor = result.isSecondaryApplicable() ? (result.isSecondaryPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY;
        g.items.add(new VettingItem("Secondary Eclipse Check (Phase 0.5):", secStatus, secColor, result.getSecondarySummary()));

        // Ellipsoidal Phase Modulation
        String ellStatus = result.isEllipsoidalApplicable() ? (result.isEllipsoidalPassed() ? "PASSED" : "FAILED") : "SKIPPED";
        Color ellColor = result.isEllipsoidalApplicable() ? (result.isEllipsoidalPassed() ? new Color(25, 135, 60) : new Color(210, 40, 40)) : Color.GRAY;
        g.items.add(new VettingItem("Ellipsoidal Phase Modulation (Twin EB Test):", ellStatus, ellColor, result.getEllipsoidalSummary()));

        // Nearby Blend / NEB
        var neb = result.getNearbyBlendResult();
        LatteVettingStatus nebStatus;
        // A detailed blend result with a status takes precedence. Otherwise the boolean flags
        // decide between PASSED and WARNING, and without applicability the item is SKIPPED.
        if (neb != null && neb.getStatus() != null) {
            nebStatus = neb.getStatus();
        } else if (result.isNearbyBlendApplicable()) {
            nebStatus = result.isNearbyBlendPassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING;
        } else {
            nebStatus = LatteVettingStatus.SKIPPED;
        }
        String nebStatusStr = nebStatus.name();
        Color nebColor = nebStatus.getColor();
        g.items.add(new VettingItem("Nearby Blend / NEB Exclusion Test:", nebStatusStr, nebColor, result.getNearbyBlendSummary()));

        var centroidOffsetRes = result.getCentroidOffsetResult();
        LatteVettingStatus centroidStatus;
        // The summary text still comes from the vetting result even when the status falls back to
        // SKIPPED.
        if (centroidOffsetRes != null) {
            centroidStatus = centroidOffsetRes.getStatus();
        } else {
            centroidStatus = LatteVettingStatus.SKIPPED;
        }
        String centroidStatusStr = centroidStatus.name();
        Color centroidColor = centroidStatus.getColor();
        g.items.add(new VettingItem("Centroid Offset Test (2D Gauss):", centroidStatusStr, centroidColor, result.getCentroidOffsetSummary()));

        // Centroid Time-Series Shift (Moments)
        String cenStatus = result.getCentroidMotionResult() != null ? result.getCentroidMotionResult().getStatus().name() : "SKIPPED";
        Color cenColor = result.getCentroidMotionResult() != null ? result.getCentroidMotionResult().getStatus().getColor() : Color.GRAY;
        String cenDesc = result.getCentroidMotionResult() != null ? result.getCentroidMotionResult().getSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Centroid Time-Series Shift (Moments):", cenStatus, cenColor, cenDesc));

        // Nearest Neighbours Transit Correlation
        String nnStatus = result.getNearestNeighboursResult() != null ? result.getNearestNeighboursResult().getStatus().name() : "SKIPPED";
        Color nnColor = result.getNearestNeighboursResult() != null ? result.getNearestNeighboursResult().getStatus().getColor() : Color.GRAY;
        String nnDesc = result.getNearestNeighboursResult() != null ? result.getNearestNeighboursResult().getSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Nearest Neighbours Transit Correlation:", nnStatus, nnColor, nnDesc));

        // Stellar Binarity
        var dbInfo = LatteVettingService.resolveDoubleStarStatus(data);
        String dbStatus = dbInfo.status().name();
        Color dbColor = dbInfo.status().getColor();
        g.items.add(new VettingItem("Stellar Binarity / Gaia Non-Single Star:", dbStatus, dbColor, dbInfo.summary()));

        // Unresolved BEB & Sub-Arcsec Blend Exclusion
        var gaiaInfo = LatteVettingService.resolveGaiaAstrometryStatus(data, transitEvents);
        String gaiaStatus = gaiaInfo.status().name();
        Color gaiaColor = gaiaInfo.status().getColor();
        g.items.add(new VettingItem("Unresolved BEB & Sub-Arcsec Blend Exclusion:", gaiaStatus, gaiaColor, gaiaInfo.summary()));

        return g;
    }

    /**
     * Builds eight items in fixed order. Statuses missing from the result default to grey SKIPPED,
     * and most missing summaries default to "Not evaluated.". The radius and Roche summaries are
     * passed through as given, and VettingItem turns a null into empty text.
     */
    private static VettingGroup buildPlanetaryGroup(LatteVettingResult result, LatteLightcurveData data) {
        VettingGroup g = new VettingGroup("Planetary & Astrophysical Tests");

        // Physical Radius Limit
        LatteVettingStatus radStatus = result.getPlanetaryRadiusStatus();
        String radStatusStr = radStatus != null ? radStatus.name() : "SKIPPED";
        Color radColor = radStatus != null ? radStatus.getColor() : Color.GRAY;
        g.items.add(new VettingItem("Physical Planet Radius Limit:", radStatusStr, radColor, result.getPlanetaryRadiusSummary()));

        // Roche Limit Check
        LatteVettingStatus rocheStatus = result.getRocheStatus();
        String rocheStr = rocheStatus != null ? rocheStatus.name() : "SKIPPED";
        Color rocheColor = rocheStatus != null ? rocheStatus.getColor() : Color.GRAY;
        g.items.add(new VettingItem("Roche Limit & Orbital Distance:", rocheStr, rocheColor, result.getRocheSummary()));

        // Demographic Plausibility (Host & Population)
        String demoStatus = result.getDemographicStatus() != null ? result.getDemographicStatus().name() : "SKIPPED";
        Color demoColor = result.getDemographicStatus() != null ? result.getDemographicStatus().getColor() : Color.GRAY;
        String demoSummary = result.getDemographicSummary() != null ? result.getDemographicSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Demographic Plausibility (Host & Population):", demoStatus, demoColor, demoSummary));

        // Stellar Age & YSO / Pre-Main Sequence
        String ageStatus = result.getStellarAgeStatus() != null ? result.getStellarAgeStatus().name() : "SKIPPED";
        Color ageColor = result.getStellarAgeStatus() != null ? result.getStellarAgeStatus().getColor() : Color.GRAY;
        String ageSummary = result.getStellarAgeSummary() != null ? result.getStellarAgeSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Stellar Age & YSO / Pre-Main Sequence:", ageStatus, ageColor, ageSummary));

        String topStarStatus = result.getStarspotStatus() != null ? result.getStarspotStatus().name() : "SKIPPED";
        Color topStarColor = result.getStarspotStatus() != null ? result.getStarspotStatus().getColor() : Color.GRAY;
        String topStarSummary = result.getStarspotSummary() != null ? result.getStarspotSummary() : "Not evaluated.";
        g.items.add(new VettingItem("Starspot & Rotational Modulation:", topStarStatus, topStarColor, topStarSummary));

        // Stellar Pulsation (Pre-Whitening and Phase Drift) if detected
        de.elrovan.platte.pulsation.LattePulsationResult puls = (data != null) ? data.getPulsationResult() : null;
        // Both pulsation items depend on a detected pulsation. Otherwise they are SKIPPED and show
        // explanatory text instead of the test details.
        boolean isPuls = puls != null && puls.isPulsationDetected();

        String pw1Status = isPuls ? puls.getTest1Status().name() : "SKIPPED";
        Color pw1Color = isPuls ? puls.getTest1Status().getColor() : Color.GRAY;
        String pw1Summary = isPuls ? puls.getTest1Details() : "No coherent stellar pulsation detected. Pre-whitening analysis skipped.";
        g.items.add(new VettingItem("Stellar Pulsation: Pre-Whitening (Test 1):", pw1Status, pw1Color, pw1Summary));

        String pdStatus = isPuls ? puls.getTest2Status().name() : "SKIPPED";
        Color pdColor = isPuls ? puls.getTest2Status().getColor() : Color.GRAY;
        String pdSummary = isPuls ? puls.getTest2Details() : "No coherent stellar pulsation detected. Phase-drift analysis skipped.";
        g.items.add(new VettingItem("Stellar Pulsation: Phase Drift (Test 2):", pdStatus, pdColor, pdSummary));

        // Transit Asymmetry Status
        String assymStatus = result.getTransitAsymmetryStatus() != null ? result.getTransitAsymmetryStatus().name() : "SKIPPED";
        Color assymColor = result.getTransitAsymmetryStatus() != null ? result.getTransitAsymmetryStatus().getColor() : Color.GRAY;
        String assymSummary = result.getTransitAsymmetrySummary() != null ? result.getTransitAsymmetrySummary() : "Not evaluated.";
        g.items.add(new VettingItem("Transit Ingress/Egress Asymmetry:", assymStatus, assymColor, assymSummary));

        return g;
    }

    /**
     * One diagnostic row: a bold title, a coloured badge and a summary. prepareLines splits the
     * summary into a first segment sharing the title's line and indented continuation lines.
     */
    private static final class VettingItem {
        private final String title;
        private final String badge;
        private final Color badgeColor;
        private final String summary;
        private final java.util.List<String> continuationLines = new java.util.ArrayList<>();
        /**
         * Stays empty until prepareLines runs. drawVettingBox skips the summary part of the first
         * line while it is empty.
         */
        private String firstLineSummary = "";

        private VettingItem(String title, String badge, Color badgeColor, String summary) {
            this.title = title;
            this.badge = badge;
            this.badgeColor = badgeColor;
            // A null summary is stored as empty, which prepareLines treats as blank, so no summary
            // text is drawn.
            this.summary = summary != null ? summary : "";
        }

        /**
         * Greedy word wrap at 7 points of the regular font. The first-line budget is textWidth
         * minus the title, brackets and badge measured in bold at 7.5 points, with a floor of 20.
         * Continuation lines get textWidth minus the indent, also with a floor of 20. Clearing
         * first makes repeated calls give the same result.
         */
        private void prepareLines(PDType1Font fontBold, PDType1Font fontRegular, float textWidth, float continuationIndent) throws IOException {
            continuationLines.clear();
            
            float firstLineW = textWidth
                    - (fontBold.getStringWidth(title + "  [") / 1000f) * 7.5f
                    - (fontBold.getStringWidth(badge) / 1000f) * 7.5f
                    - (fontBold.getStringWidth("]  ") / 1000f) * 7.5f;
            firstLineW = Math.max(20f, firstLineW);
            
            float otherLineW = Math.max(20f, textWidth - continuationIndent);
            
            String desc = LattePdfLayoutHelper.sanitizeForPdf(summary);
            if (desc.isBlank()) {
                firstLineSummary = "";
                return;
            }

            // Splitting on runs of whitespace yields a leading empty token when the text starts
            // with whitespace. Empty tokens are skipped in both loops.
            String[] words = desc.split("\\s+");
            StringBuilder currentLine = new StringBuilder();
            int wordIdx = 0;

            // Fill first line
            while (wordIdx < words.length) {
                String word = words[wordIdx];
                if (word.isEmpty()) {
                    wordIdx++;
                    continue;
                }
                String test = currentLine.isEmpty() ? word : currentLine + " " + word;
                float w = (fontRegular.getStringWidth(test) / 1000f) * 7.0f;
                // A word is accepted when it fits or when the line is still empty, so the first
                // line always holds at least one word, even one wider than the budget. The first
                // word that does not fit starts the continuation lines.
                if (w <= firstLineW || currentLine.isEmpty()) {
                    currentLine = new StringBuilder(test);
                    wordIdx++;
                } else {
                    break;
                }
            }
            firstLineSummary = currentLine.toString();

            // Fill subsequent lines
            currentLine = new StringBuilder();
            while (wordIdx < words.length) {
                String word = words[wordIdx];
                if (word.isEmpty()) {
                    wordIdx++;
                    continue;
                }
                String test = currentLine.isEmpty() ? word : currentLine + " " + word;
                float w = (fontRegular.getStringWidth(test) / 1000f) * 7.0f;
                if (w <= otherLineW || currentLine.isEmpty()) {
                    currentLine = new StringBuilder(test);
                    wordIdx++;
                } else {
                    // On overflow the current line is closed and the word starts the next one. A
                    // single overlong word therefore becomes its own line rather than being split.
                    continuationLines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                    wordIdx++;
                }
            }
            // The last partial line is added after the loop. Example: with a 40-point first
            // budget, if the first two words measure 38 points, they share the title line. The
            // remaining words fill as many indented continuation lines as their widths need.
            if (!currentLine.isEmpty()) {
                continuationLines.add(currentLine.toString());
            }
        }
    }

    /**
     * A titled list of items. drawVettingBox renders groups, and the items within each group, in
     * the order they were added.
     */
    private static final class VettingGroup {
        private final String title;
        private final java.util.List<VettingItem> items = new java.util.ArrayList<>();

        private VettingGroup(String title) {
            this.title = title;
        }
    }

}
