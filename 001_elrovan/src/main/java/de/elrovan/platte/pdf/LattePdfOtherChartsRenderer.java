/*
 * Draws section 8 of a PDF report: a heading, six chart blocks and a closing boxed notice, all
 * placed on pages held by a shared LattePdfPageContext. The blocks are, in order, the HRD chart,
 * then known-exoplanet period-radius, insolation-radius and Teq-radius charts, then PHT
 * period-radius and Teq-radius charts. Each block is drawn as a bold title, a grey description
 * line, a chart picture and an italic footer. The context supplies the document, the current
 * content stream, the fonts and a vertical cursor Y. Each step draws relative to Y and then lowers
 * it, so the steps must run in the order written. A null HRD or population service gives an empty
 * comparison sample instead of failing.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.charts.LattePopulationChartFactory;
import de.elrovan.platte.dto.LatteExoplanetPopulationItem;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteHrdService;
import de.elrovan.platte.services.LattePopulationService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Holds only static drawing code; nothing here keeps state between calls, all of it lives in the
 * passed context.
 */
public final class LattePdfOtherChartsRenderer {

    /**
     * Private so the class is never instantiated.
     */
    private LattePdfOtherChartsRenderer() {
    }

    /**
     * Convenience overload that forwards every argument unchanged and adds an empty PHT
     * transit-event list.
     */
    public static void drawOtherChartsSection(LattePdfPageContext ctx, long tic, int fileIndex, LatteLightcurveData lcData, LatteHrdService hrdService, 
            LattePopulationService populationService, List<LattePotentialPlanet> potentialPlanets) throws IOException {
        drawOtherChartsSection(ctx, tic, fileIndex, lcData, hrdService, populationService, potentialPlanets, java.util.Collections.emptyList());
    }

    public static void drawOtherChartsSection(LattePdfPageContext ctx, long tic, int fileIndex, LatteLightcurveData lcData, LatteHrdService hrdService, 
            LattePopulationService populationService, List<LattePotentialPlanet> potentialPlanets, List<LatteTransitEvent> phtTransitEvents) throws IOException {
        // --- SECTION 8: HRD & Planet Populations ---
        float neededSpace8 = 310;
        // Reserves 310 pt before the section heading; the null label is passed where the later
        // calls pass a "(continued)" heading text.
        ctx.ensureSpace(neededSpace8, null);
        
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 12);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        // PDF y grows upward, so Y is the top of the free area and every block draws at Y minus an
        // offset and then lowers Y. The heading baseline sits 12 pt under Y.
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("8. HRD & Planet Populations");
        ctx.getCurrentCs().endText();
        // Moves the cursor 24 pt down past the heading, leaving room under the 12 pt text.
        ctx.setY(ctx.getY() - 24);

        // --- 8.1 HRD Diagram ---
        // Title 1: HRD Diagram
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        // The title goes 12 pt below Y and the description 24 pt below, both inside one 32 pt band
        // that is cleared afterwards.
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Hertzsprung-Russell Diagram (HRD)");
        ctx.getCurrentCs().endText();

        // Description 1
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("Target star placement against the stellar population in the local Elrovan Database");
        ctx.getCurrentCs().endText();
        // With Y = 700, the title baseline is 688, the description 676, and the chart starts from
        // 668.
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // Render HRD chart
        org.jfree.chart.JFreeChart hrdChart = (hrdService != null) ? hrdService.createHrdChart(tic, lcData) 
                : LatteChartFactory.createHrdChart(java.util.Collections.emptyList(), tic, Double.NaN, Double.NaN);
        
        // Each chart is rendered to a 1030 x 560 pixel bitmap. That pixel size only sets the
        // resolution; the draw call scales the bitmap to fill contentWidth by 250 pt.
        BufferedImage hrdImg = hrdChart.createBufferedImage(1030, 560);
        // LosslessFactory embeds the bitmap without lossy compression, which keeps the thin chart
        // lines and text sharp.
        PDImageXObject hrdPdImg = LosslessFactory.createFromImage(ctx.getDocument(), hrdImg);
        float hrdHeight = 250; // Image height in pt
        // drawImage takes the lower-left corner, so the image spans from Y - 250 up to Y. It
        // starts at the same 40 pt left margin as the text.
        ctx.getCurrentCs().drawImage(hrdPdImg, 40, ctx.getY() - hrdHeight, ctx.getContentWidth(), hrdHeight);
        // Drops the cursor by the image height plus an 8 pt gap, which is 258 pt in total.
        ctx.setY(ctx.getY() - (hrdHeight + 8));

        // Footer and verification of target star coordinates
        double tStar = Double.NaN;
        // Both values stay NaN when there is no HRD service, which sends the footer to the "could
        // not be fully determined" sentence.
        double mbol = Double.NaN;
        if (hrdService != null) {
            // Index 0 is read as the effective temperature and index 1 as the magnitude shown in
            // the footer.
            double[] targetPos = hrdService.resolveTargetStarHrdParameters(tic, lcData);
            tStar = targetPos[0];
            mbol = targetPos[1];
        }

        // A count of zero, including the no-service case, drops the "Comparison sample" line and
        // leaves a one-line footer.
        int starCount = (hrdService != null) ? hrdService.getDatabaseStars().size() : 0;
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        
        if (starCount > 0) {
            // Locale.US keeps the output independent of the machine locale: %,d prints 12345 as
            // "12,345" and %.2f uses a decimal point.
            ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Comparison sample: %,d stars from Elrovan DB.", starCount));
            // newLineAtOffset is relative to the start of the previous line, so -9.5 moves exactly
            // one footer line down.
            ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
            // The target is described only when both values are numbers and the temperature is
            // positive. A NaN magnitude or a zero temperature both take the fallback text.
            if (!Double.isNaN(tStar) && !Double.isNaN(mbol) && tStar > 0) {
                ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Target Star: TIC %d is located at Teff = %.0f K, M = %.2f mag (marked as cross).", tic, tStar, mbol));
            } else {
                ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Target Star: TIC %d temperature or absolute magnitude could not be fully determined.", tic));
            }
            ctx.getCurrentCs().endText();
            // A two-line footer at Y - 8 and Y - 17.5 needs 26 pt, while the single-line branch
            // below needs only 18 pt.
            ctx.setY(ctx.getY() - 26);
        } else {
            if (!Double.isNaN(tStar) && !Double.isNaN(mbol) && tStar > 0) {
                ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Target Star: TIC %d is located at Teff = %.0f K, M = %.2f mag (marked as cross).", tic, tStar, mbol));
            } else {
                ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Target Star: TIC %d temperature or absolute magnitude could not be fully determined.", tic));
            }
            ctx.getCurrentCs().endText();
            ctx.setY(ctx.getY() - 18);
        }

        // --- SECTION 8.2: Exoplanet Population (Period vs Radius) ---
        ctx.ensureSpace(340, "8. HRD & Planet Populations (continued)");
        // Each later block uses 14 pt spacing, a 32 pt title band, 258 pt of chart and an 18 to 32
        // pt footer. For example, 14 + 32 + 258 + 18 = 322 fits inside the 340 pt reserved just
        // before.
        ctx.setY(ctx.getY() - 14); // Spacing between subsections

        // Title 1: Period vs. Radius
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Known Exoplanet Population (Period vs. Radius)");
        ctx.getCurrentCs().endText();

        // Description 1
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("Report candidate(s) compared against known exoplanets in the local Elrovan Database");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // Retrieve confirmed exoplanet items
        List<LatteExoplanetPopulationItem> confirmedPlanets = (populationService != null) 
                ? populationService.getConfirmedExoplanets() 
                : java.util.Collections.emptyList();

        // Render Exoplanet Population chart
        org.jfree.chart.JFreeChart popChart1 = LattePopulationChartFactory.createConfirmedExoplanetsPopulationChart(confirmedPlanets, potentialPlanets, tic);
        // The same render-embed-draw sequence as the HRD chart, reusing the 250 pt height held in
        // popHeight.
        BufferedImage popImg1 = popChart1.createBufferedImage(1030, 560);
        PDImageXObject popPdImg1 = LosslessFactory.createFromImage(ctx.getDocument(), popImg1);
        
        float popHeight = 250; 
        ctx.getCurrentCs().drawImage(popPdImg1, 40, ctx.getY() - popHeight, ctx.getContentWidth(), popHeight);
        ctx.setY(ctx.getY() - (popHeight + 8));

        // Footer
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        // The count is the whole confirmed list, including entries that the chart factory may not
        // plot.
        ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Comparison sample: %,d confirmed exoplanets from Elrovan DB. Red crosses denote report candidate(s).", confirmedPlanets.size()));
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 18);

        // --- SECTION 8.3: Exoplanet Population (Insolation vs Radius) & Habitable Zone ---
        ctx.ensureSpace(340, "8. HRD & Planet Populations (continued)");
        ctx.setY(ctx.getY() - 14);

        // Title 2: Insolation vs. Radius
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Known Exoplanet Population (Insolation vs. Radius)");
        ctx.getCurrentCs().endText();

        // Description 2
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("Incident stellar flux S (relative to Earth) vs. planetary radius with Habitable Zone context");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // The star's temperature, radius and mass feed both habitable-zone charts. They become NaN
        // when there is no light-curve data, and are passed on in that form.
        double tStarForHz = (lcData != null) ? lcData.getStellarTeff() : Double.NaN;
        double rStarForHz = (lcData != null) ? lcData.getStellarRadius() : Double.NaN;
        double mStarForHz = (lcData != null) ? lcData.getStellarMass() : Double.NaN;

        // Render Insolation chart
        org.jfree.chart.JFreeChart popInsol = LattePopulationChartFactory.createInsolationRadiusPopulationChart(
                confirmedPlanets, potentialPlanets, tic, tStarForHz, rStarForHz, mStarForHz);
        BufferedImage popImgInsol = popInsol.createBufferedImage(1030, 560);
        PDImageXObject popPdInsol = LosslessFactory.createFromImage(ctx.getDocument(), popImgInsol);
        
        ctx.getCurrentCs().drawImage(popPdInsol, 40, ctx.getY() - popHeight, ctx.getContentWidth(), popHeight);
        ctx.setY(ctx.getY() - (popHeight + 8));

        // Footer 2
        long insolationPlanetsCount = confirmedPlanets.stream().filter(LatteExoplanetPopulationItem::hasInsolation).count();
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "Comparison sample: %,d confirmed exoplanets with stellar insolation from Elrovan DB.", insolationPlanetsCount));
        ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
        ctx.getCurrentCs().showText("Habitable Zones: Dark Green (Rocky Cons. HZ: 0.36-1.11 S_E), Light Green (Rocky Opt. HZ: 0.25-1.76 S_E, Rp <= 1.6 R_E),");
        ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
        ctx.getCurrentCs().showText("Teal (Hycean HZ: 0.25-10.4 S_E, 1.6-2.6 R_E). Red cross: Report candidate.");
        ctx.getCurrentCs().endText();
        // Three footer lines at Y - 8, Y - 17.5 and Y - 27 need the 32 pt taken here; the block
        // then totals 14 + 32 + 258 + 32 = 336 of the 340 reserved.
        ctx.setY(ctx.getY() - 32);

        // --- SECTION 8.4: Radius vs. Equilibrium Temperature & Habitable Zone ---
        ctx.ensureSpace(340, "8. HRD & Planet Populations (continued)");
        ctx.setY(ctx.getY() - 14);

        // Title 3: Temperature vs. Radius
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Habitable Zone & Planetary Temperatures (Teq vs. Radius)");
        ctx.getCurrentCs().endText();

        // Description 3
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("Equilibrium temperature Teq with color-coded Habitable Zone regimes and Solar System reference planets");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // Render Temperature chart
        org.jfree.chart.JFreeChart popTemp = LattePopulationChartFactory.createHabitableZoneTemperatureChart(confirmedPlanets, potentialPlanets, tic, tStarForHz, rStarForHz, mStarForHz);
        BufferedImage popImgTemp = popTemp.createBufferedImage(1030, 560);
        PDImageXObject popPdTemp = LosslessFactory.createFromImage(ctx.getDocument(), popImgTemp);
        
        ctx.getCurrentCs().drawImage(popPdTemp, 40, ctx.getY() - popHeight, ctx.getContentWidth(), popHeight);
        ctx.setY(ctx.getY() - (popHeight + 8));

        // Footer 3
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        ctx.getCurrentCs().showText("Habitable Zones: Dark Green (Rocky Cons. HZ: 215-285 K), Light Green (Rocky Opt. HZ: 195-215 K & 285-320 K, Rp <= 1.6 R_E),");
        ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
        ctx.getCurrentCs().showText("Teal (Hycean HZ: 200-500 K, 1.6-2.6 R_E). Solar System: Mercury to Neptune (orange circles). Red cross: Candidate.");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 26);

        // --- SECTION 8.5: Planet Hunters TESS (PHT) Exoplanet Population (Period vs Radius) ---
        ctx.ensureSpace(340, "8. HRD & Planet Populations (continued)");
        ctx.setY(ctx.getY() - 14);

        // Title 4: PHT Population
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Planet Hunters TESS (PHT) Population (Period vs. Radius)");
        ctx.getCurrentCs().endText();

        // Description 4
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("All confirmed & unconfirmed PHT discoveries from Elrovan DB with report candidates");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // Retrieve PHT planets
        List<LatteExoplanetPopulationItem> phtPlanets = (populationService != null)
                ? populationService.getPhtPlanets()
                : java.util.Collections.emptyList();

        long confirmedPhtCount = phtPlanets.stream().filter(LatteExoplanetPopulationItem::isConfirmed).count();
        // Everything not confirmed counts as a candidate. For example, 120 PHT entries with 45
        // confirmed give 75 candidates.
        long candidatePhtCount = phtPlanets.size() - confirmedPhtCount;

        org.jfree.chart.JFreeChart popPht = LattePopulationChartFactory.createPhtExoplanetsPopulationChart(phtPlanets, potentialPlanets, tic);
        BufferedImage popImgPht = popPht.createBufferedImage(1030, 560);
        PDImageXObject popPdPht = LosslessFactory.createFromImage(ctx.getDocument(), popImgPht);

        ctx.getCurrentCs().drawImage(popPdPht, 40, ctx.getY() - popHeight, ctx.getContentWidth(), popHeight);
        ctx.setY(ctx.getY() - (popHeight + 8));

        // Footer 4
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        // Plain %d with no grouping is used here, unlike the %,d in the other sample counts.
        ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "PHT Sample: %d confirmed planets (green) and %d unconfirmed candidates (blue). Red crosses denote report candidate(s).", confirmedPhtCount, candidatePhtCount));
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 18);

        // --- SECTION 8.6: Planet Hunters TESS (PHT) Temperatures & Habitable Zone ---
        ctx.ensureSpace(340, "8. HRD & Planet Populations (continued)");
        ctx.setY(ctx.getY() - 14);

        // Title 5: PHT Temperatures & HZ
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontBold(), 10.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(25, 45, 85));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 12);
        ctx.getCurrentCs().showText("Planet Hunters TESS (PHT) Temperatures & Habitable Zone (Teq vs. Radius)");
        ctx.getCurrentCs().endText();

        // Description 5
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontRegular(), 8.5f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(100, 116, 139));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 24);
        ctx.getCurrentCs().showText("PHT discoveries & candidates with color-coded Habitable Zone regimes and Solar System reference planets");
        ctx.getCurrentCs().endText();
        ctx.setY(ctx.getY() - 32); // 24 for text + 8 padding

        // Render PHT Temperature chart
        org.jfree.chart.JFreeChart popPhtTemp = LattePopulationChartFactory.createPhtHabitableZoneTemperatureChart(phtPlanets, potentialPlanets, tic, tStarForHz, rStarForHz, mStarForHz);
        BufferedImage popImgPhtTemp = popPhtTemp.createBufferedImage(1030, 560);
        PDImageXObject popPdPhtTemp = LosslessFactory.createFromImage(ctx.getDocument(), popImgPhtTemp);

        ctx.getCurrentCs().drawImage(popPdPhtTemp, 40, ctx.getY() - popHeight, ctx.getContentWidth(), popHeight);
        ctx.setY(ctx.getY() - (popHeight + 8));

        // Footer 5
        long confirmedPhtInsolCount = phtPlanets.stream().filter(p -> p.isConfirmed() && p.hasInsolation()).count();
        long candidatePhtInsolCount = phtPlanets.stream().filter(p -> !p.isConfirmed() && p.hasInsolation()).count();
        ctx.getCurrentCs().beginText();
        ctx.getCurrentCs().setFont(ctx.getFontItalic(), 8.0f);
        ctx.getCurrentCs().setNonStrokingColor(new Color(80, 80, 80));
        ctx.getCurrentCs().newLineAtOffset(40, ctx.getY() - 8);
        ctx.getCurrentCs().showText(String.format(java.util.Locale.US, "PHT Sample: %d confirmed planets (green) and %d candidates (blue) with temperature Teq from DB.", confirmedPhtInsolCount, candidatePhtInsolCount));
        ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
        ctx.getCurrentCs().showText("Habitable Zones: Dark Green (Rocky Cons. HZ: 215-285 K), Light Green (Rocky Opt. HZ: 195-215 K & 285-320 K, Rp <= 1.6 R_E),");
        ctx.getCurrentCs().newLineAtOffset(0, -9.5f);
        ctx.getCurrentCs().showText("Teal (Hycean HZ: 200-500 K, 1.6-2.6 R_E). Solar System: Mercury to Neptune (orange circles). Red cross: Candidate.");
        ctx.getCurrentCs().endText();
        // Two footer lines need 26 pt; the boxed notice below reserves its own space.
        ctx.setY(ctx.getY() - 26);

        // Statistical Validation & Diagnostic Scope Disclaimer
        drawStatisticalValidationDisclaimer(ctx);
    }

    /**
     * Draws a fixed-size panel at the current Y. The panel is a light filled rectangle with a dark
     * 3.5 pt bar on the left, a thin border, a bold title and six lines of small body text, and
     * the cursor is left below it.
     */
    private static void drawStatisticalValidationDisclaimer(LattePdfPageContext ctx) throws IOException {
        float spacerBefore = 28f;
        float boxHeight = 74f;
        // Reserves 74 + 28 + 10 = 112 pt so the gap, the box and a small margin are checked
        // together before anything is drawn.
        ctx.ensureSpace(boxHeight + spacerBefore + 10f, "8. HRD & Planet Populations (continued) - Validation Scope");
        ctx.setY(ctx.getY() - spacerBefore);

        // The stream is read after ensureSpace and then reused, so every shape and text line below
        // goes to the stream the context holds at that point.
        PDPageContentStream cs = ctx.getCurrentCs();
        // boxTop is fixed after the 28 pt spacer, and every box coordinate below is measured down
        // from it.
        float boxTop = ctx.getY();
        float boxWidth = ctx.getContentWidth();
        float boxLeft = 40f;

        // Draw background
        cs.setNonStrokingColor(new Color(248, 250, 252)); // Slate 50
        // The rectangle is anchored at its lower-left corner, boxTop - 74, and reaches up to
        // boxTop.
        cs.addRect(boxLeft, boxTop - boxHeight, boxWidth, boxHeight);
        cs.fill();

        // The fill colour is changed before the second rectangle so the accent bar paints over the
        // left edge of the background.
        cs.setNonStrokingColor(new Color(41, 74, 110)); // Accent bar
        cs.addRect(boxLeft, boxTop - boxHeight, 3.5f, boxHeight);
        cs.fill();

        // The border is stroked after both fills, so it stays visible on top of the background and
        // the bar.
        cs.setStrokingColor(new Color(215, 222, 232));
        cs.setLineWidth(0.6f);
        cs.addRect(boxLeft, boxTop - boxHeight, boxWidth, boxHeight);
        cs.stroke();

        // Text is indented 10 pt, which clears the 3.5 pt accent bar.
        float textX = boxLeft + 10f;
        float textY = boxTop - 12f;

        // The title baseline sits 12 pt below the top edge of the box.
        cs.beginText();
        cs.setFont(ctx.getFontBold(), 8.0f);
        cs.setNonStrokingColor(new Color(25, 45, 85));
        cs.newLineAtOffset(textX, textY);
        cs.showText("Vetting Diagnostic Scope & Statistical Validation Disclaimer (TRICERATOPS / VESPA)");
        cs.endText();

        // The body starts 23 pt below the top and steps down 8.5 pt per line. The sixth line lands
        // at boxTop - 65.5, inside the 74 pt box.
        float bodyY = boxTop - 23f;
        float lineSpacing = 8.5f;
        cs.beginText();
        // At 6.8 pt the long body lines are laid out as separate showText calls, one per line.
        cs.setFont(ctx.getFontRegular(), 6.8f);
        cs.setNonStrokingColor(new Color(70, 80, 95));
        cs.newLineAtOffset(textX, bodyY);
        cs.showText("* PLATTE's 24 deterministic vetting diagnostics and multi-epoch survey images (DSS/2MASS) rule out instrumental artifacts,");
        // Each negative offset moves one body line down from the start of the previous line.
        cs.newLineAtOffset(0, -lineSpacing);
        cs.showText("  stellar activity, resolved NEBs/BEBs, and background blends revealed by target proper motion or Gaia DR3 astrometry (RUWE/IPD).");
        cs.newLineAtOffset(0, -lineSpacing);
        cs.showText("* The primary scenario not ruled out deterministically is a bound Hierarchical Triple (HEB) sharing the star's proper motion, or an");
        cs.newLineAtOffset(0, -lineSpacing);
        cs.showText("  unresolved line-of-sight BEB on a host with negligible proper motion (< 0.2 - 0.4 arcsec, Delta m > 6 mag, diluted to transit depth).");
        cs.newLineAtOffset(0, -lineSpacing);
        cs.showText("* In these sub-arcsecond cases, centroid motion and Gaia astrometry remain unperturbed. Definitive validation requires Bayesian tools");
        cs.newLineAtOffset(0, -lineSpacing);
        cs.showText("  (TRICERATOPS / VESPA with Galactic population priors) or follow-up High-Resolution Imaging (Speckle interferometry / Adaptive Optics).");
        cs.endText();

        // The cursor goes to 12 pt below the bottom edge of the box. The 86 pt drop counts from
        // boxTop, which was already 28 pt under the Y on entry.
        ctx.setY(boxTop - (boxHeight + 12f));
    }
}
