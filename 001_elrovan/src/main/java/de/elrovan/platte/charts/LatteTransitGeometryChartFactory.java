/*
 * Draws a transit-geometry chart into a fixed-size RGB image with three parts: a front view of the
 * stellar disk with the planet's chord at impact parameter b, a side view of the orbit tilted by
 * 90° − i, and a card of derived numbers. For non-null input, the candidate, event and raw-number
 * overloads all lead to the twelve-argument createTransitGeometryImage. That method defaults
 * stellar radius and mass to 1, derives k = Rp/R* and a/R*, splits the width into three columns
 * and hands each column to a private draw routine. The draw routines share only the Graphics2D,
 * and each sets the font, color and stroke it needs before drawing. Two standalone entry points
 * render a single view, and the panel helpers wrap an image in a fixed-size Swing label.
 */
package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Static-only holder whose private constructor prevents instances; each method that allocates an
 * image creates its own Graphics2D from it and disposes that context in a finally block.
 */
public final class LatteTransitGeometryChartFactory {

    /**
     * Solar radius expressed in Earth radii, so dividing Rp by R* times this gives a unitless k: a
     * 2 R⊕ planet on a 1 R☉ star gives 2 / 109.2 ≈ 0.0183. The Kepler constant below turns a
     * period in days and a mass in solar masses into a/R*.
     */
    private static final double EARTH_RADII_PER_SOLAR_RADIUS = 109.2;
    // Kepler scaling: a/R* = 4.209 * (M* * P_days^2)^(1/3) / R*
    private static final double KEPLER_SEMI_MAJOR_CONSTANT = 4.209;

    // Dark slate palette
    private static final Color COLOR_BG = new Color(11, 17, 32);
    /**
     * The card fill is slightly translucent (alpha 235), so it blends faintly with the dark
     * background already painted beneath it.
     */
    private static final Color COLOR_CARD_BG = new Color(15, 23, 42, 235);
    private static final Color COLOR_CARD_BORDER = new Color(51, 65, 85);
    private static final Color COLOR_CHORD = new Color(56, 189, 248);
    /**
     * The corridor fill and its edge lines reuse the chord hue at alpha 45 and 120, so the
     * uncertainty band stays fainter than the 2 px chord drawn over it.
     */
    private static final Color COLOR_CHORD_CORRIDOR = new Color(56, 189, 248, 45);
    private static final Color COLOR_CHORD_CORRIDOR_LINE = new Color(56, 189, 248, 120);
    /**
     * A near-black body with a pale border makes the planet silhouette stand out against the
     * bright stellar gradient in both views.
     */
    private static final Color COLOR_PLANET_BODY = new Color(2, 6, 23);
    private static final Color COLOR_PLANET_BORDER = new Color(224, 242, 254);
    private static final Color COLOR_TEXT_PRIMARY = new Color(241, 245, 249);
    private static final Color COLOR_TEXT_MUTED = new Color(148, 163, 184);
    private static final Color COLOR_TEXT_ACCENT = new Color(56, 189, 248);

    private LatteTransitGeometryChartFactory() {
    }

    /**
     * Maps a candidate onto the raw-number overload; a null candidate yields a plain message image
     * instead of a chart. The inclination slot stays NaN, so the side view and the card derive i
     * from b.
     */
    public static BufferedImage createTransitGeometryImage(LattePotentialPlanet planet, int width, int height) {
        if (planet == null) {
            return createFallbackImage("No Candidate Data", width, height);
        }
        // An observed period takes precedence over the mean estimated one; whichever is chosen
        // feeds the a/R* estimate and so the derived inclination.
        return createTransitGeometryImage(
            planet.getMeanImpactParameter(),
            planet.getMeanImpactParameterError(),
            planet.getMeanPlanetRadiusEarth(),
            planet.getStellarRadius(),
            planet.getStellarMass(),
            planet.getMeanDepthPpm(),
            planet.getEffectiveMeanDurationHours(),
            planet.hasObservedPeriod() ? planet.getObservedPeriodDays() : planet.getMeanEstimatedPeriodDays(),
            "Candidate " + planet.getPlanetDesignator(),
            width,
            height
        );
    }

    /**
     * Same mapping for a single transit event, using its estimated orbital period and a fixed
     * title; a null event yields the fallback message image.
     */
    public static BufferedImage createTransitGeometryImage(LatteTransitEvent event, int width, int height) {
        if (event == null) {
            return createFallbackImage("No Transit Event Data", width, height);
        }
        return createTransitGeometryImage(
            event.getImpactParameter(),
            event.getImpactParameterError(),
            event.getPlanetRadiusEarth(),
            event.getStellarRadius(),
            event.getStellarMass(),
            event.getDepthPpm(),
            event.getEffectiveDurationHours(),
            event.getEstimatedOrbitalPeriodDays(),
            "Transit Event",
            width,
            height
        );
    }

    /**
     * Form without an inclination: it passes NaN, which makes both the side view and the card
     * derive i from b and a/R* instead of using a given angle.
     */
    public static BufferedImage createTransitGeometryImage(
            double impactParameter,
            double impactParameterError,
            double planetRadiusEarth,
            double stellarRadius,
            double stellarMass,
            double depthPpm,
            double durationHours,
            double periodDays,
            String title,
            int width,
            int height) {
        return createTransitGeometryImage(
            impactParameter,
            impactParameterError,
            planetRadiusEarth,
            stellarRadius,
            stellarMass,
            depthPpm,
            durationHours,
            periodDays,
            Double.NaN,
            title,
            width,
            height
        );
    }

    /**
     * Core renderer. For a 720×200 image, scale = min(720/720, 200/200) = 1.0, the left column is
     * 230 px (0.32 × 720 = 230.4) and the middle column 245 px (244.8), and the card starts at x =
     * 481 with width 233. Width and height must be positive, because BufferedImage rejects other
     * sizes. Text and stroke sizes follow scale but have floors, so small images keep readable
     * fonts.
     */
    public static BufferedImage createTransitGeometryImage(
            double impactParameter,
            double impactParameterError,
            double planetRadiusEarth,
            double stellarRadius,
            double stellarMass,
            double depthPpm,
            double durationHours,
            double periodDays,
            double inclinationDeg,
            String title,
            int width,
            int height) {
        // TYPE_INT_RGB has no alpha channel, so translucent colors blend only with what is already
        // drawn, beginning with the opaque background fill below.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            initRenderingHints(g);
            g.setColor(COLOR_BG);
            g.fillRect(0, 0, width, height);

            // A NaN or non-positive stellar radius falls back to 1, so k can still be derived from
            // Rp in Earth radii against one solar radius.
            double rStar = (!Double.isNaN(stellarRadius) && stellarRadius > 0.0) ? stellarRadius : 1.0;
            // The same k feeds the disk drawing, the classification badge, the chord row and the
            // ingress row, so all four agree.
            double kRatio = calculateRadiusRatio(planetRadiusEarth, rStar, depthPpm);

            // Responsive scaling factor
            float scale = (float) Math.min(width / 720.0, height / 200.0);

            // 3-column layout definitions
            int leftW = (int) Math.round(width * 0.32);
            int midW = (int) Math.round(width * 0.34);

            int diskPadding = 6;
            int diskAreaWidth = leftW;
            // The card starts 6 px right of the second separator and ends 6 px before the right
            // edge of the image.
            int cardX = leftW + midW + diskPadding;
            int cardW = width - cardX - diskPadding;

            // 1. Draw Stellar Disk Projection (Left Column - Front View / Sky Plane)
            drawStellarDiskProjection(g, impactParameter, impactParameterError, kRatio, planetRadiusEarth, diskAreaWidth, height, scale);

            // 2. Draw Orbit Inclination Side View Projection (Middle Column - Side View / Line of Sight)
            double rStarFinal = (!Double.isNaN(stellarRadius) && stellarRadius > 0.0) ? stellarRadius : 1.0;
            // Mass and radius default to 1 independently. The card context receives the raw
            // stellarMass, and calculateInclinationString applies the same default, so the side
            // view and the card use the same a/R*.
            double mStarFinal = (!Double.isNaN(stellarMass) && stellarMass > 0.0) ? stellarMass : 1.0;
            // a/R* stays NaN without a positive period, and the side view then falls back to an
            // approximate tilt derived from b alone.
            double semiMajorRatio = Double.NaN;
            if (!Double.isNaN(periodDays) && periodDays > 0.0) {
                // Example: P = 10 d with M* = 1 and R* = 1 gives 4.209 × cbrt(100) ≈ 4.209 × 4.642
                // ≈ 19.5 stellar radii.
                semiMajorRatio = KEPLER_SEMI_MAJOR_CONSTANT * Math.cbrt(mStarFinal * periodDays * periodDays) / rStarFinal;
            }
            // The side view gets leftW as its x origin and midW as its width, so it draws inside
            // the middle column.
            drawOrbitInclinationSideView(g, impactParameter, semiMajorRatio, inclinationDeg, leftW, midW, height, scale);

            // 3. Separators
            g.setColor(COLOR_CARD_BORDER);
            // Vertical separators at the two column boundaries, inset 12 px from the top and
            // bottom.
            g.drawLine(leftW, 12, leftW, height - 12);
            g.drawLine(leftW + midW, 12, leftW + midW, height - 12);

            // 4. Draw Details Card (Right Column)
            GeometryContext context = new GeometryContext(
                impactParameter, impactParameterError, kRatio, planetRadiusEarth,
                rStarFinal, stellarMass, depthPpm, durationHours, periodDays, inclinationDeg, title
            );
            // The card receives the defaulted stellar radius and the derived k; the mass, depth,
            // duration and other values arrive as passed in.
            drawGeometryDetailsCard(g, context, cardX, cardW, height, scale);
        } finally {
            // Disposing in finally releases the graphics context even if a draw step throws; the
            // image is returned only after that.
            g.dispose();
        }
        return image;
    }

    /**
     * Renders standalone Stellar Disk Projection (Front/Sky Plane view).
     */
    public static BufferedImage createStellarDiskImage(
            double impactParameter,
            double impactParameterError,
            double planetRadiusEarth,
            double stellarRadius,
            double depthPpm,
            int width,
            int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            initRenderingHints(g);
            g.setColor(COLOR_BG);
            g.fillRect(0, 0, width, height);
            // Uses the same radius default and k derivation as the composite chart, so the
            // standalone disk shows the same chord and planet size for the same inputs.
            double rStarFinal = (!Double.isNaN(stellarRadius) && stellarRadius > 0.0) ? stellarRadius : 1.0;
            double kRatio = calculateRadiusRatio(planetRadiusEarth, rStarFinal, depthPpm);
            // The reference size here is 320×200 rather than 720×200 because this view fills the
            // whole image; a 320×200 image draws at scale 1.0.
            float scale = (float) Math.min(width / 320.0, height / 200.0);
            drawStellarDiskProjection(g, impactParameter, impactParameterError, kRatio, planetRadiusEarth, width, height, scale);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Renders standalone Orbit Inclination Side View projection (Line of Sight view).
     */
    public static BufferedImage createOrbitInclinationImage(
            double inclinationDeg,
            double impactParameter,
            double semiMajorRatio,
            int width,
            int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            initRenderingHints(g);
            g.setColor(COLOR_BG);
            g.fillRect(0, 0, width, height);
            float scale = (float) Math.min(width / 320.0, height / 200.0);
            // originX is 0, so the side view spans the full width; a NaN inclination with a NaN
            // semiMajorRatio falls through to the rough tilt derived from b.
            drawOrbitInclinationSideView(g, impactParameter, semiMajorRatio, inclinationDeg, 0, width, height, scale);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Builds the candidate chart and wraps it; a null candidate still yields a panel, which holds
     * the fallback message image.
     */
    public static JPanel createTransitGeometryPanel(LattePotentialPlanet planet, int width, int height) {
        return wrapImageInPanel(createTransitGeometryImage(planet, width, height), width, height);
    }

    /**
     * Panel form of the twelve-argument renderer; the same width and height size both the image
     * and the panel.
     */
    public static JPanel createTransitGeometryPanel(
            double impactParameter,
            double impactParameterError,
            double planetRadiusEarth,
            double stellarRadius,
            double stellarMass,
            double depthPpm,
            double durationHours,
            double periodDays,
            double inclinationDeg,
            String title,
            int width,
            int height) {
        return wrapImageInPanel(createTransitGeometryImage(
            impactParameter, impactParameterError, planetRadiusEarth,
            stellarRadius, stellarMass, depthPpm, durationHours, periodDays,
            inclinationDeg, title, width, height
        ), width, height);
    }

    /**
     * Preferred, minimum and maximum sizes all equal the image size, so layout managers that honor
     * them neither stretch nor shrink the panel.
     */
    private static JPanel wrapImageInPanel(BufferedImage image, int width, int height) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(COLOR_BG);
        panel.setBorder(BorderFactory.createLineBorder(COLOR_CARD_BORDER, 1));
        panel.setPreferredSize(new Dimension(width, height));
        panel.setMaximumSize(new Dimension(width, height));
        panel.setMinimumSize(new Dimension(width, height));

        // The image is shown through an ImageIcon on a centered label, so the panel displays a
        // fixed snapshot; new data needs a new image and icon.
        JLabel label = new JLabel(new ImageIcon(image));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Turns on antialiasing for shapes and text plus quality rendering; createFallbackImage does
     * not call this and draws with the default hints.
     */
    private static void initRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    /**
     * Returns k = Rp/R*. It uses Rp and R* when both are positive and not NaN, otherwise
     * sqrt(depth) because depth ≈ k², otherwise a fixed 0.025. Example: 1000 ppm gives sqrt(0.001)
     * ≈ 0.0316. Callers pass a radius already defaulted to 1, so only a missing Rp reaches the
     * depth branch.
     */
    private static double calculateRadiusRatio(double planetRadiusEarth, double stellarRadius, double depthPpm) {
        if (!Double.isNaN(planetRadiusEarth) && planetRadiusEarth > 0.0
                && !Double.isNaN(stellarRadius) && stellarRadius > 0.0) {
            return planetRadiusEarth / (stellarRadius * EARTH_RADII_PER_SOLAR_RADIUS);
        }
        if (!Double.isNaN(depthPpm) && depthPpm > 0.0) {
            return Math.sqrt(depthPpm / 1e6);
        }
        // Used when neither radius nor depth is usable, so the drawing, the badge and the card
        // rows still get a finite k.
        return 0.025;
    }

    /**
     * Draws the sky-plane view. The star has radius maxDw pixels, standing for one stellar radius,
     * so b and k each convert to pixels with one multiplication. On top of it go the chord at b ×
     * maxDw above the center, an optional ±error band, a b ruler, and the planet at the chord's
     * midpoint, sized by k.
     */
    private static void drawStellarDiskProjection(
            Graphics2D g,
            double impactParameter,
            double impactParameterError,
            double radiusRatio,
            double planetRadiusEarth,
            int areaWidth,
            int areaHeight,
            float scale) {
        // Title header
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(9, Math.round(11 * scale))));
        g.setColor(COLOR_TEXT_ACCENT);
        g.drawString("FRONT VIEW (Chord b)", 10, Math.max(16, Math.round(18 * scale)));

        // The disk center sits 10 px right and 8 px below the middle of the area, leaving room for
        // the title and for the b labels to the left of the disk.
        int centerX = areaWidth / 2 + 10;
        int centerY = areaHeight / 2 + 8;
        // The disk radius is the smaller of 34% of the width and 44% of the height below a 50 px
        // band; for a 230×200 column, min(78.2, 66) gives 66 px.
        int maxDw = (int) Math.round(Math.min(areaWidth * 0.34, (areaHeight - 50) * 0.44));

        // 1. Draw realistic sun star disk with radial gradient (Star edge is dark, center is light cream/yellow)
        float[] dist = {0.0f, 0.45f, 0.72f, 0.88f, 1.0f};
        Color[] colors = {
            new Color(255, 253, 235), // Incandescent center
            new Color(254, 240, 138), // Solar yellow
            new Color(245, 158, 11),  // Amber
            new Color(217, 119, 6),   // Amber dark
            new Color(120, 53, 15)    // Chromosphere edge
        };
        // The gradient radius equals maxDw, so the last color stop lands on the rim; only the disk
        // ellipse is filled with this paint.
        RadialGradientPaint paint = new RadialGradientPaint(
            new Point2D.Float(centerX, centerY), maxDw, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE
        );
        g.setPaint(paint);
        g.fill(new Ellipse2D.Float(centerX - maxDw, centerY - maxDw, 2 * maxDw, 2 * maxDw));
        g.setColor(new Color(69, 26, 3));
        g.setStroke(new BasicStroke(1.5f));
        g.draw(new Ellipse2D.Float(centerX - maxDw, centerY - maxDw, 2 * maxDw, 2 * maxDw));

        // 2. Draw horizontal Equator (line of sight) baseline for Impact Parameter ruler
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f));
        // A translucent dashed line through the center marks b = 0, and the chord is measured
        // upward from it.
        g.setColor(new Color(255, 255, 255, 110));
        g.drawLine(centerX - maxDw, centerY, centerX + maxDw, centerY);

        // Labels for axes endpoints
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9.5f * scale))));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(new Color(203, 213, 225, 180));
        String labelEq = "b = 0";
        // Both labels sit just left of the disk: the first centered on the equator, the second at
        // the top of the disk, where b = 1 maps to one disk radius.
        g.drawString(labelEq, centerX - maxDw - fm.stringWidth(labelEq) - 3, centerY + fm.getAscent() / 2 - 1);
        String labelPole = "b = 1.0";
        g.drawString(labelPole, centerX - maxDw - fm.stringWidth(labelPole) - 3, centerY - maxDw + fm.getAscent());

        // 3. Draw Transit chord and projected path
        if (Double.isNaN(impactParameter) || impactParameter < 0.0) {
            // A NaN or negative b ends the drawing here, leaving only the disk and axis labels,
            // with no corridor, chord, ruler or planet.
            return;
        }
        double absB = Math.abs(impactParameter);
        // Larger b moves the chord up, since screen y grows downward. Example: b = 0.5 with maxDw
        // = 66 gives an offset of 33, so chordY = centerY − 33.
        int chordYOffset = (int) Math.round(absB * maxDw);
        int chordY = centerY - chordYOffset;

        // Draw error bounds corridor (shaded transparent strip if provided)
        if (!Double.isNaN(impactParameterError) && impactParameterError > 0.0) {
            // The lower bound is clamped at 0 so the band stops at the equator; the upper bound is
            // not clamped. Example: b = 0.5, error 0.1 and maxDw 66 give offsets of 40 (39.6) and
            // 26 (26.4), so y1 = centerY − 40 and y2 = centerY − 26.
            double bMin = Math.max(0.0, absB - impactParameterError);
            double bMax = absB + impactParameterError;
            int yMaxOffset = (int) Math.round(bMax * maxDw);
            int yMinOffset = (int) Math.round(bMin * maxDw);
            int y1 = centerY - yMaxOffset;
            int y2 = centerY - yMinOffset;
            // A minimum height of 2 px keeps a very small error visible; y2 lies below y1 on
            // screen, because larger b means smaller y.
            int corridorHeight = Math.max(2, y2 - y1);

            // Fill shaded corridor
            Shape oldClip = g.getClip();
            // Clipping to the disk circle confines the band and its bound lines to the star,
            // although the rectangle reaches 10 px past the disk on each side. The previous clip
            // is restored afterwards so that later drawing is not cut off.
            g.setClip(new Ellipse2D.Float(centerX - maxDw, centerY - maxDw, 2 * maxDw, 2 * maxDw));
            g.setColor(COLOR_CHORD_CORRIDOR);
            g.fillRect(centerX - maxDw - 10, y1, 2 * maxDw + 20, corridorHeight);
            
            // Bound limits
            g.setColor(COLOR_CHORD_CORRIDOR_LINE);
            g.setStroke(new BasicStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f));
            g.drawLine(centerX - maxDw, y1, centerX + maxDw, y1);
            g.drawLine(centerX - maxDw, y2, centerX + maxDw, y2);
            g.setClip(oldClip);
        }

        // Semi-chord length calculation for planetary transit (using outer limb 1.0 + kRatio)
        double rEff = 1.0 + radiusRatio;
        // The path counts as crossing the star while b ≤ 1 + k, the distance at which the planet's
        // outer edge still touches the rim.
        boolean intersectsStar = absB <= rEff;

        if (intersectsStar) {
            // Find projected horizontal bounds
            double halfChordMax = Math.sqrt(Math.max(0.0, rEff * rEff - absB * absB));
            // The half-chord uses the outer radius 1 + k, and the line extends 8 px further on
            // each side. Example: b = 0.5 and k = 0.1 give sqrt(1.21 − 0.25) ≈ 0.980, so with
            // maxDw 66 the line runs from centerX − 73 to centerX + 73.
            int xStart = centerX - (int) Math.round(halfChordMax * maxDw) - 8;
            int xEnd = centerX + (int) Math.round(halfChordMax * maxDw) + 8;

            // Draw the chord (orbital projected path across disk)
            g.setColor(COLOR_CHORD);
            g.setStroke(new BasicStroke(2.0f));
            g.drawLine(xStart, chordY, xEnd, chordY);

            // Directional arrow indicating the transit direction across the disk
            int arrowX = centerX + (int) Math.round(halfChordMax * maxDw * 0.40);
            int arrowY = chordY;
            int arrowSize = Math.max(3, Math.round(4.5f * scale));
            // A triangle pointing right, placed 40% of the half-chord right of center, shows
            // motion from left to right; its size follows scale with a 3 px floor.
            int[] xPoints = {arrowX - arrowSize, arrowX, arrowX - arrowSize};
            int[] yPoints = {arrowY - arrowSize, arrowY, arrowY + arrowSize};
            g.fillPolygon(xPoints, yPoints, 3);
        } else {
            // Non-transiting (chord lies outside the outer rim of the disk)
            g.setColor(new Color(239, 68, 68, 160));
            g.setStroke(new BasicStroke(1.5f));
            // When b > 1 + k, a translucent red line at chordY, only as wide as the disk, shows a
            // path that misses the star.
            g.drawLine(centerX - maxDw, chordY, centerX + maxDw, chordY);
        }

        // 4. Draw dynamic impact parameter distance ruler
        int rulerX = centerX - (int) Math.round(maxDw * 0.60);
        g.setColor(COLOR_TEXT_ACCENT);
        g.setStroke(new BasicStroke(1.2f));
        
        // Vertical line
        g.drawLine(rulerX, centerY, rulerX, chordY);
        // Ticks
        g.drawLine(rulerX - 2, centerY, rulerX + 2, centerY);
        g.drawLine(rulerX - 2, chordY, rulerX + 2, chordY);

        // Text value
        String bText = String.format(Locale.US, "b = %.2f", absB);
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(9, Math.round(10.0f * scale))));
        // The b value sits midway between the equator and the chord, 4 px right of the ruler; at b
        // = 0 the ruler has zero length, but the text is still drawn.
        g.drawString(bText, rulerX + 4, (centerY + chordY) / 2 + 4);

        // 5. Draw Planet Silhouette sized by Rp
        int planetRadPxClamped = Math.max(4, (int) Math.round(maxDw * radiusRatio));
        int planetXOffset = centerX;
        int planetYOffset = chordY;
        
        g.setColor(COLOR_PLANET_BODY);
        // The planet radius in pixels is k × maxDw with a 4 px floor, so small planets stay
        // visible: k = 0.0183 on a 66 px disk gives 1 px, which is raised to 4. The planet is
        // centered on the chord at the disk's x center.
        g.fill(new Ellipse2D.Float(planetXOffset - planetRadPxClamped, planetYOffset - planetRadPxClamped, 2 * planetRadPxClamped, 2 * planetRadPxClamped));
        g.setColor(COLOR_PLANET_BORDER);
        g.setStroke(new BasicStroke(1.2f));
        g.draw(new Ellipse2D.Float(planetXOffset - planetRadPxClamped, planetYOffset - planetRadPxClamped, 2 * planetRadPxClamped, 2 * planetRadPxClamped));

        // Planet identifier label
        String planetLabel = (!Double.isNaN(planetRadiusEarth) && planetRadiusEarth > 0.0)
            ? String.format(Locale.US, "Rp = %.1f R⊕", planetRadiusEarth)
            : "Planet";
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9.5f * scale))));
        // The label is centered above the planet, 4 px over its top edge; without a positive Rp it
        // reads only "Planet".
        g.drawString(planetLabel, planetXOffset - g.getFontMetrics().stringWidth(planetLabel) / 2, planetYOffset - planetRadPxClamped - 4);
    }

    /**
     * Draws the edge-on view in a column starting at originX. It shows the star, the horizontal
     * line of sight, the orbit as a line tilted from it, a marker planet, then either an angle arc
     * or a b ruler, a badge with i and Δi, and a footnote. The drawn tilt is enlarged for Δi up to
     * 2.5° so that small tilts remain visible.
     */
    private static void drawOrbitInclinationSideView(
            Graphics2D g,
            double impactParameter,
            double semiMajorRatio,
            double inclinationInput,
            int originX,
            int areaWidth,
            int areaHeight,
            float scale) {
        // Title header
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(9, Math.round(11 * scale))));
        g.setColor(COLOR_TEXT_ACCENT);
        g.drawString("SIDE VIEW (Inclination i)", originX + 10, Math.max(16, Math.round(18 * scale)));

        // Side View parameters
        int starX = originX + (int) Math.round(areaWidth * 0.28);
        int starY = areaHeight / 2 + 8;
        // The star center sits at 28% of the column width. Its radius is the smaller of 16% of the
        // width and 28% of the height below a 50 px band; a 245×200 column gives min(39.2, 42) →
        // 39 px.
        int rStarPx = (int) Math.round(Math.min(areaWidth * 0.16, (areaHeight - 50) * 0.28));

        // 1. Draw Central host Star in side view (2D circle)
        float[] dist = {0.0f, 0.5f, 0.85f, 1.0f};
        Color[] colors = {
            new Color(255, 253, 235), // center
            new Color(254, 240, 138),
            new Color(245, 158, 11),
            new Color(180, 83, 9)     // limb
        };
        RadialGradientPaint sidePaint = new RadialGradientPaint(
            new Point2D.Float(starX, starY), rStarPx, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE
        );
        g.setPaint(sidePaint);
        g.fill(new Ellipse2D.Float(starX - rStarPx, starY - rStarPx, 2 * rStarPx, 2 * rStarPx));
        g.setColor(new Color(69, 26, 3));
        g.setStroke(new BasicStroke(1.2f));
        g.draw(new Ellipse2D.Float(starX - rStarPx, starY - rStarPx, 2 * rStarPx, 2 * rStarPx));
        
        // 2. Draw Earth Line of Sight axis (horizontal direction)
        int losEndX = originX + areaWidth - 10;
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f));
        g.setColor(new Color(255, 255, 255, 120));
        // The line of sight starts 4 px left of the star and ends 10 px before the column's right
        // edge, where a small filled arrowhead marks the direction.
        g.drawLine(starX - rStarPx - 4, starY, losEndX, starY);
        // arrow head
        int[] laxXPoints = {losEndX - 5, losEndX, losEndX - 5};
        int[] laxYPoints = {starY - 3, starY, starY + 3};
        g.fillPolygon(laxXPoints, laxYPoints, 3);
        
        g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, Math.round(9.5f * scale))));
        g.setColor(new Color(203, 213, 225, 170));
        g.drawString("Earth Line of Sight (i = 90°)", starX + rStarPx + 8, starY + 14);

        // 3. Compute and draw tilted orbit chord viewed on-edge
        double absB = (!Double.isNaN(impactParameter)) ? Math.abs(impactParameter) : Double.NaN;
        double iDeg;

        // Picks the inclination in this order: the given angle, clamped to 0–90°; otherwise acos(b
        // / (a/R*)) when a/R* is known and b does not exceed it; otherwise a rough 90 − 1.5·b;
        // otherwise 90° when b itself is missing.
        if (!Double.isNaN(inclinationInput)) {
            iDeg = Math.max(0.0, Math.min(90.0, inclinationInput));
        } else if (!Double.isNaN(absB) && !Double.isNaN(semiMajorRatio) && semiMajorRatio > 0.0 && absB <= semiMajorRatio) {
            // Example: b = 0.5 and a/R* ≈ 19.5 give acos(0.0256) ≈ 88.5°. The b ≤ a/R* test keeps
            // the acos argument within [0, 1].
            iDeg = Math.toDegrees(Math.acos(absB / semiMajorRatio));
        } else if (!Double.isNaN(absB)) {
            // Rough fallback without a/R*: b = 0.5 gives 90 − 0.75 = 89.25°, and the result is
            // clamped to 0–90°.
            iDeg = Math.max(0.0, 90.0 - Math.min(90.0, absB * 1.5));
        } else {
            iDeg = 90.0;
        }
        
        // Orbital tilt angle from line of sight (Delta i = 90 - i)
        double deltaIDeg = Math.max(0.0, 90.0 - iDeg);
        double tiltDeg;
        // A Δi within 0.001° counts as exactly edge-on and draws a flat orbit. A Δi up to 2.5° is
        // stretched to 2 + 1.5·Δi, so 1.47° becomes about 4.2°. A larger Δi is drawn at its real
        // value, capped at 90°.
        if (deltaIDeg <= 0.001) {
            tiltDeg = 0.0;
        } else if (deltaIDeg <= 2.5) {
            // expand lower tilts for drawing visibility
            tiltDeg = 2.0 + (deltaIDeg * 1.5);
        } else {
            tiltDeg = Math.min(90.0, deltaIDeg);
        }

        double tiltRad = Math.toRadians(tiltDeg);
        // The orbit half-length uses the front view's disk-size rule, min(42% of the width, 44% of
        // the height below 50 px), which gives 66 px for a 245×200 column.
        int orbitSemiX = (int) Math.round(Math.min(areaWidth * 0.42, (areaHeight - 50) * 0.44));
        // The orbit is a straight line through the star center at angle tiltDeg; with a 66 px
        // half-length and a 30° tilt, the offsets are 57 and 33 px.
        int orbitOffsetX = (int) Math.round(orbitSemiX * Math.cos(tiltRad));
        int orbitOffsetY = (int) Math.round(orbitSemiX * Math.sin(tiltRad));
        
        // Chord endpoints (elliptical orbit projection onto side view plane)
        int c1X = starX - orbitOffsetX;
        // The right end is raised and the left end lowered, because screen y grows downward; this
        // matches the upward sweep of the arc drawn later.
        int c1Y = starY + orbitOffsetY;
        int c2X = starX + orbitOffsetX;
        int c2Y = starY - orbitOffsetY;

        g.setColor(COLOR_CHORD);
        g.setStroke(new BasicStroke(2.0f));
        g.drawLine(c1X, c1Y, c2X, c2Y);

        // Draw tiny representative planet located on this orbit
        int planetOrbitOffsetX = (int) Math.round(orbitSemiX * 0.70 * Math.cos(tiltRad));
        int planetOrbitOffsetY = (int) Math.round(orbitSemiX * 0.70 * Math.sin(tiltRad));
        // The marker planet sits 70% of the way toward the upper-right end, on the same line; at
        // 30° and 66 px that is 40 px right of and 23 px above the star.
        int pX = starX + planetOrbitOffsetX;
        int pY = starY - planetOrbitOffsetY;

        // The marker size depends only on scale, not on k, with a 4 px floor.
        int planetSizePx = Math.max(4, Math.round(5.0f * scale));
        g.setColor(COLOR_PLANET_BODY);
        g.fillOval(pX - planetSizePx, pY - planetSizePx, 2 * planetSizePx, 2 * planetSizePx);
        g.setColor(COLOR_PLANET_BORDER);
        g.setStroke(new BasicStroke(1.2f));
        g.drawOval(pX - planetSizePx, pY - planetSizePx, 2 * planetSizePx, 2 * planetSizePx);

        // Label on the planet point
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9.5f * scale))));
        g.setColor(COLOR_TEXT_PRIMARY);
        // At tilts of 80° or more the planet sits near the top of the column, so its label moves
        // to the right of it instead of above it.
        if (tiltDeg >= 80.0) {
            g.drawString("Planet (Orbit a)", pX + planetSizePx + 6, pY + 4);
        } else {
            g.drawString("Planet (Orbit a)", pX - 18, pY - planetSizePx - 5);
        }

        // 4. Draw Inclination angle arc (Delta i relative to line of sight) measured at center star
        if (tiltDeg >= 8.0) {
            // An arc is drawn only for tilts of 8° or more. Arc2D angles run counterclockwise from
            // the positive x axis, so a sweep from 0 to tiltDeg follows the raised right end of
            // the orbit. The arc radius is 95% of the star radius, at least 18 px.
            int arcRadius = Math.max(18, (int) Math.round(rStarPx * 0.95));
            g.setColor(new Color(56, 189, 248, 190));
            g.setStroke(new BasicStroke(1.2f));
            Arc2D arc = new Arc2D.Float(starX - arcRadius, starY - arcRadius, 2 * arcRadius, 2 * arcRadius, 0, (float) tiltDeg, Arc2D.OPEN);
            g.draw(arc);
            
            // Stretched tilts stay below 5.75°, so any tilt that reaches this branch equals Δi.
            // The label, placed on the arc's bisector 10 px outside the arc, shows that value
            // rounded to whole degrees.
            double centerAngleRad = Math.toRadians(tiltDeg / 2.0);
            int labelRX = starX + (int) Math.round((arcRadius + 10) * Math.cos(centerAngleRad));
            int labelRYUp = starY - (int) Math.round((arcRadius + 10) * Math.sin(centerAngleRad));
            g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9.0f * scale))));
            g.drawString(String.format(Locale.US, "%.0f°", tiltDeg), labelRX, labelRYUp);
        } else {
            // Small tilts: show the impact parameter offset next to the star instead of an arc
            if (!Double.isNaN(absB) && absB > 0.0) {
                // The ruler length is b times the star radius, capped at 1.2 stellar radii, drawn
                // just left of the star and upward from the line of sight; b = 0.5 on a 39 px star
                // gives 20 px.
                int impRulerPx = (int) Math.round(Math.min(1.2, absB) * rStarPx);
                int impX = starX - rStarPx - 3;
                int impYTop = starY - impRulerPx;
                g.setColor(COLOR_TEXT_ACCENT);
                g.setStroke(new BasicStroke(1.2f));
                g.drawLine(impX, starY, impX, impYTop);
                g.drawLine(impX - 2, starY, impX + 2, starY);
                g.drawLine(impX - 2, impYTop, impX + 2, impYTop);
                g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9.5f * scale))));
                g.drawString("b·R*", impX - 24, (starY + impYTop) / 2 + 4);
            }
        }

        // 5. Draw Side View Summary Badge
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(9, Math.round(10.5f * scale))));
        FontMetrics sm = g.getFontMetrics();
        String badgeTxt;
        // A Δi of at least 89.9° (i near 0) switches the badge to face-on wording. The badge
        // reports the computed i and Δi, not the stretched drawing tilt.
        if (deltaIDeg >= 89.9) {
            badgeTxt = String.format(Locale.US, "i = %.1f° (Face-on, Δi = 90°)", iDeg);
        } else {
            badgeTxt = String.format(Locale.US, "i ≈ %.1f° (Δi ≈ %.1f°)", iDeg, deltaIDeg);
        }
        // The badge size follows the measured text, with 14 px of horizontal and 4 px of vertical
        // padding.
        int badgeW = sm.stringWidth(badgeTxt) + 14;
        int badgeH = sm.getHeight() + 4;
        int badgeX = originX + 10;
        // The badge top is at max(26, 28·scale), 10·scale px below the title baseline once the
        // floors stop applying.
        int badgeY = Math.max(26, Math.round(28 * scale));
        g.setColor(new Color(15, 23, 42, 230));
        g.fill(new RoundRectangle2D.Float(badgeX, badgeY, badgeW, badgeH, 6, 6));
        g.setColor(COLOR_CARD_BORDER);
        g.draw(new RoundRectangle2D.Float(badgeX, badgeY, badgeW, badgeH, 6, 6));
        g.setColor(COLOR_TEXT_ACCENT);
        g.drawString(badgeTxt, badgeX + 7, badgeY + sm.getAscent() + 2);

        // Explanation hint
        g.setFont(new Font("SansSerif", Font.ITALIC, Math.max(7, Math.round(8.5f * scale))));
        g.setColor(new Color(148, 163, 184, 160));
        // The footnote baseline sits 6 px above the bottom of the column.
        g.drawString("*Tilt Δi = 90° - i relative to line of sight", originX + 10, areaHeight - 6);
    }

    /**
     * Draws the right-hand card: a title, a classification badge, then six label–value rows. Each
     * helper returns the next y, and currentY is threaded through the calls so that the rows
     * stack; the last row's return value is not needed.
     */
    private static void drawGeometryDetailsCard(
            Graphics2D g,
            GeometryContext context,
            int cardX,
            int cardW,
            int cardH,
            float scale) {
        // The card is inset 8 px from the top and the bottom of the image.
        int cardY = 8;
        int cardHeight = cardH - 16;

        // 1. Draw Card Background
        g.setColor(COLOR_CARD_BG);
        g.fill(new RoundRectangle2D.Float(cardX, cardY, cardW, cardHeight, 8, 8));
        g.setColor(COLOR_CARD_BORDER);
        g.setStroke(new BasicStroke(1.0f));
        g.draw(new RoundRectangle2D.Float(cardX, cardY, cardW, cardHeight, 8, 8));

        // 2. Draw Card Text
        int textX = cardX + 12;
        int currentY = cardY + Math.max(16, Math.round(18 * scale));

        // Title
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(10, Math.round(12 * scale))));
        g.setColor(COLOR_TEXT_PRIMARY);
        g.drawString(context.title, textX, currentY);

        // Classification Badge
        currentY += Math.max(11, Math.round(13 * scale));
        // The badge receives the raw b and takes its absolute value itself; the y it returns is
        // the badge's bottom edge.
        currentY = drawClassificationBadge(g, context.b, context.kRatio, textX, currentY, cardW, scale);

        // 3. Draw geometry info rows
        currentY += Math.max(12, Math.round(14 * scale));
        Font labelFont = new Font("SansSerif", Font.BOLD, Math.max(9, Math.round(10.5f * scale)));
        Font valueFont = new Font("SansSerif", Font.PLAIN, Math.max(9, Math.round(10.5f * scale)));

        // absB stays NaN when b is missing; the chord, ingress and inclination rows below turn a
        // NaN b into "None" or "N/A".
        double absB = (!Double.isNaN(context.b)) ? Math.abs(context.b) : Double.NaN;
        
        // Impact Parameter Row
        String bStr;
        // There are three formats: the value with a positive error, the value alone, or N/A when b
        // is NaN and no positive error is given.
        if (!Double.isNaN(context.bErr) && context.bErr > 0.0) {
            bStr = String.format(Locale.US, "%.2f ± %.2f", absB, context.bErr);
        } else if (!Double.isNaN(absB)) {
            bStr = String.format(Locale.US, "%.2f", absB);
        } else {
            bStr = "N/A";
        }
        currentY = drawParamRow(g, "Impact b:", bStr, textX, currentY, labelFont, valueFont, scale);

        // Inclination row
        String inclStr = calculateInclinationString(absB, context.periodDays, context.rStar, context.mStar, context.inclinationDeg);
        // The inclination row gets the defaulted R* and the raw M*; calculateInclinationString
        // applies the mass default itself.
        currentY = drawParamRow(g, "Inclination i:", inclStr, textX, currentY, labelFont, valueFont, scale);

        // Transit Chord row
        double rEff = 1.0 + context.kRatio;
        String chordStr;
        // The full chord in stellar radii is 2·sqrt((1 + k)² − b²), measured to the planet's outer
        // edge; b = 0.5 and k = 0.1 give 2 × 0.980 ≈ 1.96 R*. Beyond 1 + k, or with a NaN b, the
        // row reads "0.0 R* (None)".
        if (Double.isNaN(absB) || absB > rEff) {
            chordStr = "0.0 R* (None)";
        } else {
            double halfChord = Math.sqrt(Math.max(0.0, rEff * rEff - absB * absB));
            double chordLen = 2.0 * halfChord;
            chordStr = String.format(Locale.US, "%.2f R*", chordLen);
        }
        currentY = drawParamRow(g, "Transit Chord:", chordStr, textX, currentY, labelFont, valueFont, scale);

        // Ingress fraction row
        String ingressStr = formatIngressFraction(absB, context.kRatio);
        // The flank share of the transit and its shape label come from formatIngressFraction,
        // computed from the same |b| and k.
        currentY = drawParamRow(g, "Flanks τ/D:", ingressStr, textX, currentY, labelFont, valueFont, scale);

        // Radius Ratio row
        String kStr = (!Double.isNaN(context.rpEarth) && context.rpEarth > 0.0)
            ? String.format(Locale.US, "%.4f (%.1f R⊕)", context.kRatio, context.rpEarth)
            : String.format(Locale.US, "%.4f", context.kRatio);
        // k is printed to four decimals, and Rp is appended only when it is positive.
        currentY = drawParamRow(g, "Radius Ratio k:", kStr, textX, currentY, labelFont, valueFont, scale);

        // Duration & Depth row
        String depStr = String.format(Locale.US, "%.2f h | %.0f ppm", context.durationHours, context.depthPpm);
        // Duration to two decimals and depth rounded to whole ppm share the last row.
        drawParamRow(g, "Dur | Depth:", depStr, textX, currentY, labelFont, valueFont, scale);
    }

    /**
     * Classifies by |b| against 1 ± k and returns the badge's bottom y. A NaN b gives a pending
     * badge. With |b| ≤ 1 − k the planet disk lies fully inside the star, up to 1 + k it only
     * overlaps the rim, and beyond that the path misses. Example with k = 0.1: b = 0.95 is grazing
     * and b = 1.2 is non-transiting.
     */
    private static int drawClassificationBadge(Graphics2D g, double b, double kRatio, int x, int y, int maxW, float scale) {
        double absB = Math.abs(b);
        Color bgColor;
        Color borderColor;
        Color textColor;
        String txt;

        if (Double.isNaN(b)) {
            bgColor = new Color(51, 65, 85);
            borderColor = new Color(100, 116, 139);
            textColor = new Color(226, 232, 240);
            txt = "GEOMETRY PENDING";
        } else if (absB <= 1.0 - kRatio) {
            bgColor = new Color(6, 78, 59);
            borderColor = new Color(16, 185, 129);
            textColor = new Color(167, 243, 208);
            txt = "FULL TRANSIT (b ≤ 1 - k)";
        } else if (absB <= 1.0 + kRatio) {
            bgColor = new Color(120, 53, 15);
            borderColor = new Color(245, 158, 11);
            textColor = new Color(253, 230, 138);
            txt = "GRAZING (b > 1 - k)";
        } else {
            bgColor = new Color(127, 29, 29);
            borderColor = new Color(239, 68, 68);
            textColor = new Color(254, 202, 202);
            txt = "NON-TRANSITING";
        }

        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(8, Math.round(9 * scale))));
        FontMetrics fm = g.getFontMetrics();
        // The width is the text width plus 14 px, capped at 20 px less than the card width; the
        // height is one line plus 4 px.
        int w = Math.min(maxW - 20, fm.stringWidth(txt) + 14);
        int h = fm.getHeight() + 4;

        g.setColor(bgColor);
        g.fill(new RoundRectangle2D.Float(x, y, w, h, 5, 5));
        g.setColor(borderColor);
        g.setStroke(new BasicStroke(1.0f));
        g.draw(new RoundRectangle2D.Float(x, y, w, h, 5, 5));

        g.setColor(textColor);
        g.drawString(txt, x + 7, y + fm.getAscent() + 1);

        return y + h;
    }

    /**
     * Draws a label and its value on one baseline and returns the next baseline. The value column
     * starts max(86, 92·scale) px from x, which is 92 px at scale 1. The step is max(13,
     * round(14.5·scale)), which is 15 px at scale 1 because Math.round rounds 14.5 up.
     */
    private static int drawParamRow(Graphics2D g, String label, String val, int x, int y, Font labelFont, Font valueFont, float scale) {
        g.setFont(labelFont);
        g.setColor(COLOR_TEXT_PRIMARY);
        g.drawString(label, x, y);

        int labelWMax = Math.max(86, Math.round(92 * scale));
        g.setFont(valueFont);
        g.setColor(COLOR_TEXT_MUTED);
        g.drawString(val, x + labelWMax, y);
        return y + Math.max(13, Math.round(14.5f * scale));
    }

    /**
     * Formats approximate ingress shape or fraction-of-transit estimate.
     * Grazing geometries (b > 1 - k) are reported as V-shaped.
     */
    private static String formatIngressFraction(double b, double kRatio) {
        // A missing b, or a b past 1 + k, gives N/A; grazing cases have no flat bottom, so they
        // are reported as a fixed 50% V-shape.
        if (Double.isNaN(b) || b > 1.0 + kRatio) {
            return "N/A";
        }
        if (b > 1.0 - kRatio) {
            return "50.0% (V-shape)";
        }
        
        // These are half-chords to the planet's outer and inner contact with the rim. Their
        // difference over the full outer chord is the share of the transit spent in one flank.
        // Example: b = 0 and k = 0.1 give (1.1 − 0.9)/2.2 ≈ 9.1%, a U-shape; b = 0.8 gives (0.755
        // − 0.412)/1.510 ≈ 22.7%, labelled Narrow.
        double chordOuter = Math.sqrt((1.0 + kRatio) * (1.0 + kRatio) - b * b);
        double chordInner = Math.sqrt((1.0 - kRatio) * (1.0 - kRatio) - b * b);
        // This check guards the division below: with k = 0 and b = 1 the outer half-chord is 0.
        if (chordOuter <= 0.0) {
            return "N/A";
        }
        double fraction = (chordOuter - chordInner) / (2.0 * chordOuter);
        double pct = fraction * 100.0;
        String shape;
        if (pct < 10.0) shape = "U-shape";
        else if (pct < 22.0) shape = "U/V-hybrid";
        else shape = "Narrow";
        return String.format(Locale.US, "%.1f%% (%s)", pct, shape);
    }

    /**
     * Approximates planet inclination i.
     * If inclinationDeg is provided, it formats it directly.
     * Otherwise cos(i) = b / (a/R*), with a/R* estimated from period and stellar mass and radius.
     */
    private static String calculateInclinationString(double b, double periodDays, double rStar, double mStar, double inclinationDeg) {
        // A given inclination is printed as passed, without the 0–90° clamping that the side view
        // applies.
        if (!Double.isNaN(inclinationDeg)) {
            return String.format(Locale.US, "%.1f°", inclinationDeg);
        }
        double sMass = (!Double.isNaN(mStar) && mStar > 0.0) ? mStar : 1.0;
        // The mass defaults to 1, but a missing or non-positive period or radius yields N/A.
        if (Double.isNaN(periodDays) || periodDays <= 0.0 || Double.isNaN(rStar) || rStar <= 0.0) {
            return "N/A";
        }
        double aRatio = KEPLER_SEMI_MAJOR_CONSTANT * Math.cbrt(sMass * periodDays * periodDays) / rStar;
        // The negated comparison also rejects a NaN b, because any comparison with NaN is false; a
        // b above a/R* would push the acos argument past 1.
        if (aRatio <= 0.0 || !(b <= aRatio)) {
            return "N/A";
        }
        // Example: b = 0.5 with P = 10 d and M = R = 1 gives a/R* ≈ 19.5 and the text "≈ 88.5°
        // (a/R*≈20)".
        double incDeg = Math.toDegrees(Math.acos(Math.min(1.0, b / aRatio)));
        return String.format(Locale.US, "≈ %.1f° (a/R*≈%.0f)", incDeg, aRatio);
    }

    /**
     * Plain message image for missing input: the background plus muted text 20 px from the left at
     * mid-height, drawn with the default font and rendering hints.
     */
    private static BufferedImage createFallbackImage(String message, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(COLOR_BG);
            g.fillRect(0, 0, w, h);
            g.setColor(COLOR_TEXT_MUTED);
            g.drawString(message, 20, h / 2);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Immutable bundle of the values the details card formats, so drawGeometryDetailsCard takes
     * one argument instead of eleven. rStar holds the defaulted radius and kRatio the derived
     * ratio; the rest arrive as passed in.
     */
    private record GeometryContext(
        double b,
        double bErr,
        double kRatio,
        double rpEarth,
        double rStar,
        double mStar,
        double depthPpm,
        double durationHours,
        double periodDays,
        double inclinationDeg,
        String title
    ) {}
}
