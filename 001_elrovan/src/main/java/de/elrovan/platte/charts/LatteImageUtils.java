package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteWcsInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Shared color mapping, text formatting, and sky-projection
 * geometry for LATTE
 * chart image factories.
 */
public final class LatteImageUtils {

  private LatteImageUtils() {
  }

  // ------------------------------------------------------------------
  // Perceptually uniform viridis colormap
  // ------------------------------------------------------------------

  /**
   * Return a perceptually uniform colour for the given normalised value t [0, 1]
   * using the 5-stop viridis colormap.
   */
  public static Color getViridisColor(double t) {
    // NaN is sent here on purpose: every comparison with NaN is false, so without this check NaN
    // would skip the loop and get the brightest colour at the end.
    if (Double.isNaN(t) || t <= 0.0) {
      return new Color(68, 1, 84); // #440154
    }
    if (t >= 1.0) {
      return new Color(253, 231, 36); // #FDE724
    }

    // Each row is {position, red, green, blue}. Positions must rise and span exactly 0 to 1, or
    // some t values would match no segment.
    final double[][] stops = {
        { 0.00, 68, 1, 84 },
        { 0.25, 59, 82, 139 },
        { 0.50, 33, 144, 140 },
        { 0.75, 93, 201, 99 },
        { 1.00, 253, 231, 36 }
    };

    for (int i = 0; i < stops.length - 1; i++) {
      if (t >= stops[i][0] && t <= stops[i + 1][0]) {
        // For example, t = 0.6 falls between 0.50 and 0.75, so localT = 0.4. That gives r = 33 +
        // 0.4 * 60 = 57, g = 144 + 0.4 * 57 ≈ 167 and b = 140 + 0.4 * (-41) ≈ 124.
        double localT = (t - stops[i][0]) / (stops[i + 1][0] - stops[i][0]);
        int r = (int) Math.round(stops[i][1] + localT * (stops[i + 1][1] - stops[i][1]));
        int g = (int) Math.round(stops[i][2] + localT * (stops[i + 1][2] - stops[i][2]));
        int b = (int) Math.round(stops[i][3] + localT * (stops[i + 1][3] - stops[i][3]));
        // Math.clamp needs Java 21 or later.
        return new Color(Math.clamp(r, 0, 255), Math.clamp(g, 0, 255), Math.clamp(b, 0, 255));
      }
    }
    // Every t strictly between 0 and 1 matches a segment above, so this only stops the loop from
    // falling through without a result.
    return new Color(253, 231, 36);
  }

  // ------------------------------------------------------------------
  // Text formatting
  // ------------------------------------------------------------------

  /** Format a flux value. */
  public static String formatFluxValue(double value) {
    // Scientific notation is used for |v| >= 10000 and for tiny non-zero values; exact zero stays
    // "0.0". For example, 12345 gives "1.2e+04", 0.005 gives "5.0e-03", 250.4 gives "250" and
    // 12.34 gives "12.3". Locale.US keeps a dot as the decimal separator whatever the default
    // locale is.
    if (Math.abs(value) >= 10000.0 || (Math.abs(value) < 0.01 && Math.abs(value) > 0.0)) {
      return String.format(java.util.Locale.US, "%.1e", value);
    }
    if (Math.abs(value) >= 100.0) {
      return String.format(java.util.Locale.US, "%.0f", value);
    }
    return String.format(java.util.Locale.US, "%.1f", value);
  }

  // ------------------------------------------------------------------
  // Analysis overlays
  // ------------------------------------------------------------------

  /**
   * Draw a compass rose centered at (cx, cy).
   * Shows N direction (up) and E direction (left) for the sky orientation.
   */
  public static void drawCompassRose(Graphics2D g, int cx, int cy, int radius) {
    g.setColor(new Color(255, 255, 255, 180));
    // The box runs from cx - radius - 6 to cx + 18, because the arrows only extend left and up
    // from the centre.
    g.fillRoundRect(cx - radius - 6, cy - radius - 6, radius + 24, radius + 24, 6, 6);
    g.setColor(new Color(160, 160, 160));
    g.setStroke(new BasicStroke(0.8f));
    g.drawRoundRect(cx - radius - 6, cy - radius - 6, radius + 24, radius + 24, 6, 6);

    // N arrow pointing up
    g.setColor(new Color(40, 40, 40));
    g.setStroke(new BasicStroke(1.5f));
    g.drawLine(cx, cy, cx, cy - radius);
    g.drawLine(cx, cy - radius, cx - 3, cy - radius + 5);
    g.drawLine(cx, cy - radius, cx + 3, cy - radius + 5);
    // E arrow pointing left
    g.drawLine(cx, cy, cx - radius, cy);
    g.drawLine(cx - radius, cy, cx - radius + 5, cy - 3);
    g.drawLine(cx - radius, cy, cx - radius + 5, cy + 3);

    g.setFont(new Font("SansSerif", Font.BOLD, 9));
    FontMetrics compassFm = g.getFontMetrics();
    // The N label is centred on the arrow and sits 2 px above its tip.
    g.drawString("N", cx - compassFm.stringWidth("N") / 2, cy - radius - 2);
    // The E label is right-aligned 2 px left of the arrow tip and centred vertically by half the
    // font ascent.
    g.drawString("E", cx - radius - compassFm.stringWidth("E") - 2, cy + compassFm.getAscent() / 2 - 1);
  }

  /**
   * Draw physically-labelled axes on the sky panel with ±2′ markers and axis
   * titles. The center origin (0, 0) is at the panel center.
   */
  public static void drawSkyAxes(Graphics2D g, int ox, int oy, int s) {
    g.setColor(new Color(50, 50, 50));
    g.setFont(new Font("SansSerif", Font.PLAIN, 10));
    FontMetrics tickFm = g.getFontMetrics();

    // Axis tick labels at panel edges and center
    String rMinus = "+2'";
    // The RA labels run from + on the left to - on the right, because East (positive offset) is
    // drawn on the left.
    g.drawString(rMinus, ox - tickFm.stringWidth(rMinus) / 2, oy + s + 14);
    String rZero = "0'";
    g.drawString(rZero, ox + s / 2 - tickFm.stringWidth(rZero) / 2, oy + s + 14);
    String rPlus = "-2'";
    g.drawString(rPlus, ox + s - tickFm.stringWidth(rPlus) / 2, oy + s + 14);

    String dyMinus = "-2'";
    // The Dec labels are right-aligned 6 px left of the panel, with -2' at the bottom edge and +2'
    // at the top.
    g.drawString(dyMinus, ox - tickFm.stringWidth(dyMinus) - 6, oy + s);
    String dyZero = "0'";
    g.drawString(dyZero, ox - tickFm.stringWidth(dyZero) - 6, oy + s / 2 + tickFm.getAscent() / 2);
    String dyPlus = "+2'";
    g.drawString(dyPlus, ox - tickFm.stringWidth(dyPlus) - 6, oy + tickFm.getAscent());

    // Axis titles
    g.setFont(new Font("SansSerif", Font.PLAIN, 11));
    FontMetrics fm = g.getFontMetrics();
    String xLab = "relative RA (East \u2190 West)";
    g.drawString(xLab, ox + (s - fm.stringWidth(xLab)) / 2, oy + s + 30);

    String yLab = "relative Dec (South \u2192 North)";
    // The translate and rotate below change the caller's Graphics2D, so the transform is restored
    // afterwards.
    java.awt.geom.AffineTransform old = g.getTransform();
    // After a -90° rotation the text runs from bottom to top. It therefore starts at the lower
    // end, oy + (s + width) / 2, so that it ends up centred on the panel.
    g.translate(ox - 38, oy + (s + fm.stringWidth(yLab)) / 2);
    g.rotate(-Math.PI / 2.0);
    g.drawString(yLab, 0, 0);
    g.setTransform(old);
  }

  /**
   * Compute the half-sky extent in arcseconds needed so that all four corners
   * of the NxM science footprint map within the square sky panel.
   * Returns halfArcsec such that the panel spans [-halfArcsec, +halfArcsec].
   */
  public static double computeHalfSkySizeArcsec(LatteWcsInfo latteWcsInfo, int nRows, int nCols) {
    double targetRa = latteWcsInfo.getTargetRaEpoch();
    double targetDec = latteWcsInfo.getTargetDecEpoch();
    // cos(dec) turns an RA difference into a true angular distance; otherwise offsets would be
    // overstated away from the equator.
    double cosDec0 = Math.cos(Math.toRadians(targetDec));

    // Check the four corners of the science footprint
    double[][] corners = {
        { -0.5, -0.5 },
        { nCols - 0.5, -0.5 },
        { nCols - 0.5, nRows - 0.5 },
        { -0.5, nRows - 0.5 }
    };

    // The corners sit at half-pixel offsets, because pixel centres lie on integer coordinates and
    // the footprint's outer edges are half a pixel beyond them.
    double maxExtent = 0;
    for (double[] c : corners) {
      double[] worldCoords = latteWcsInfo.pixelToWorld(c[0], c[1]);

      // For example, ΔRA = 0.01° at Dec 60° gives -0.01 * 0.5 * 3600 = -18".
      double dalphaArcsec = -(worldCoords[0] - targetRa) * cosDec0 * 3600.0;
      double ddeltaArcsec = (worldCoords[1] - targetDec) * 3600.0;
      // The larger of the two axes is kept, so the square panel covers the footprint in both
      // directions.
      maxExtent = Math.max(maxExtent, Math.max(Math.abs(dalphaArcsec), Math.abs(ddeltaArcsec)));
    }

    // Fallback: if WCS is degenerate, assume 21" per pixel
    if (maxExtent < 1.0) {
      // For example, an 11x11 grid gives 11 * 21 / 2 = 115.5".
      maxExtent = Math.max(nRows, nCols) * 21.0 / 2.0;
    }
    // For example, 115.5" becomes about 124.7" with the margin.
    return maxExtent * 1.08; // 8% margin
  }

  /**
   * Map an arbitrary sky position (RA, Dec) to screen coordinates inside
   * the square sky panel whose origin is (ox, oy) and side length is s.
   * The planet (target) is always at the panel center.
   */
  public static double[] projectSkyToScreen(double ra, double dec,
      double targetRaEpoch, double targetDecEpoch,
      double halfSkyArcsec,
      int ox, int oy, int s) {
    double cosDec0 = Math.cos(Math.toRadians(targetDecEpoch));
    // RA increases to the East, but we want East on the left (negative relative RA),
    // so negate the ΔRA*cos(dec) term.
    double dalphaArcsec = -(ra - targetRaEpoch) * cosDec0 * 3600.0;
    double ddeltaArcsec = (dec - targetDecEpoch) * 3600.0;

    // An offset of exactly halfSkyArcsec lands on the panel edge, and zero offset lands on the
    // centre.
    double px = ox + s / 2.0 + dalphaArcsec / halfSkyArcsec * (s / 2.0);
    // Screen y grows downward, so a northward offset is subtracted to make North point up.
    double py = oy + s / 2.0 - ddeltaArcsec / halfSkyArcsec * (s / 2.0);
    return new double[] { px, py };
  }

  // ------------------------------------------------------------------
  // Drawing helpers
  // ------------------------------------------------------------------

  public static Path2D.Double createQuadPath(double[] c00, double[] c01, double[] c11, double[] c10) {
    // Corners must go around the quad in order; swapping two of them produces a bow-tie shape
    // instead.
    Path2D.Double path = new Path2D.Double();
    path.moveTo(c00[0], c00[1]);
    path.lineTo(c01[0], c01[1]);
    path.lineTo(c11[0], c11[1]);
    path.lineTo(c10[0], c10[1]);
    path.closePath();
    return path;
  }

  /**
   * Renders the LATTE pixels and mask with rotated solid quads using a pre-calculated grid.
   */
  public static void renderRotatedPixelsAndMask(Graphics2D g, int ox, int oy, int s,
      double[][] grid, boolean[][] mask, Color maskColor, double vMin, double vMax,
      LatteWcsInfo latteWcsInfo) {
    int rows = grid.length;
    // The grid must have at least one row and be rectangular; grid[0] throws on an empty grid.
    int cols = grid[0].length;
    double targetRa = latteWcsInfo.getTargetRaEpoch();
    double targetDec = latteWcsInfo.getTargetDecEpoch();
    double halfSky = computeHalfSkySizeArcsec(latteWcsInfo, rows, cols);

    // Neighbouring pixels share corner points, so each corner is projected once. This takes
    // (rows+1)*(cols+1) WCS calls instead of 4 per pixel, and adjacent quads meet without gaps.
    double[][][] projectedCorners = new double[rows + 1][cols + 1][2];
    for (int r = 0; r <= rows; r++) {
      for (int c = 0; c <= cols; c++) {
        // pixelToWorld takes (x = column, y = row).
        double[] wc = latteWcsInfo.pixelToWorld(c - 0.5, r - 0.5);
        double[] pc = projectSkyToScreen(wc[0], wc[1], targetRa, targetDec, halfSky, ox, oy, s);
        projectedCorners[r][c] = pc;
      }
    }

    for (int r = 0; r < rows; r++) {
      for (int c = 0; c < cols; c++) {
        // If vMax equals vMin, t becomes NaN or infinite. getViridisColor maps these to the end
        // colours instead of throwing.
        double t = (grid[r][c] - vMin) / (vMax - vMin);
        Color fill = LatteImageUtils.getViridisColor(t);
        Path2D.Double quad = createQuadPath(projectedCorners[r][c], projectedCorners[r][c + 1],
            projectedCorners[r + 1][c + 1], projectedCorners[r + 1][c]);
        g.setColor(fill);
        g.fill(quad);
      }
    }

    // The mask must be at least rows x cols; its neighbours are indexed without a size check.
    if (mask != null && maskColor != null) {
      g.setColor(maskColor);
      g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          if (mask[r][c]) {
            double[] pTL = projectedCorners[r][c];
            double[] pTR = projectedCorners[r][c + 1];
            double[] pBR = projectedCorners[r + 1][c + 1];
            double[] pBL = projectedCorners[r + 1][c];

            // An edge is drawn only where it faces an unmasked pixel or the grid border, so the
            // stroke outlines the masked region rather than every masked pixel.
            if (r == 0 || !mask[r - 1][c])
              g.draw(new Line2D.Double(pTL[0], pTL[1], pTR[0], pTR[1]));
            if (c == cols - 1 || !mask[r][c + 1])
              g.draw(new Line2D.Double(pTR[0], pTR[1], pBR[0], pBR[1]));
            if (r == rows - 1 || !mask[r + 1][c])
              g.draw(new Line2D.Double(pBR[0], pBR[1], pBL[0], pBL[1]));
            if (c == 0 || !mask[r][c - 1])
              g.draw(new Line2D.Double(pBL[0], pBL[1], pTL[0], pTL[1]));
          }
        }
      }
    }
  }

  /**
   * Renders the LATTE pixels and mask with unrotated (native up/down, left/right) solid quads.
   */
  public static void renderNativePixelsAndMask(Graphics2D g, int ox, int oy, int s,
      double[][] grid, boolean[][] mask, Color maskColor, double vMin, double vMax) {
    int rows = grid.length;
    int cols = grid[0].length;

    // The cells stretch to fill the square panel, so a non-square grid gives non-square cells.
    double cellW = (double) s / cols;
    double cellH = (double) s / rows;

    // Draw flat rectangles for each pixel (row 0 at the bottom)
    for (int row = 0; row < rows; row++) {
      // (rows - 1 - row) flips the rows so that row 0 is drawn at the bottom.
      double py = oy + (rows - 1 - row) * cellH;
      for (int c = 0; c < cols; c++) {
        double px = ox + c * cellW;
        double t = (grid[row][c] - vMin) / (vMax - vMin);
        Color fill = LatteImageUtils.getViridisColor(t);
        g.setColor(fill);
        // The extra half pixel overlaps neighbouring rectangles and hides hairline seams left by
        // antialiasing.
        g.fill(new Rectangle2D.Double(px, py, cellW + 0.5, cellH + 0.5));
      }
    }

    if (mask != null && maskColor != null) {
      g.setColor(maskColor);
      g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      for (int row = 0; row < rows; row++) {
        for (int c = 0; c < cols; c++) {
          if (mask[row][c]) {
            double x0 = ox + c * cellW;
            double x1 = ox + (c + 1) * cellW;
            double y0 = oy + (rows - 1 - row) * cellH;
            double y1 = oy + (rows - row) * cellH;

            // Row + 1 is drawn above this row, so it is the neighbour across the top edge y0.
            boolean boundTop = (row == rows - 1) || !mask[row + 1][c];
            boolean boundBottom = (row == 0) || !mask[row - 1][c];
            boolean boundLeft = (c == 0) || !mask[row][c - 1];
            boolean boundRight = (c == cols - 1) || !mask[row][c + 1];

            if (boundTop)
              g.draw(new Line2D.Double(x0, y0, x1, y0));
            if (boundBottom)
              g.draw(new Line2D.Double(x0, y1, x1, y1));
            if (boundLeft)
              g.draw(new Line2D.Double(x0, y0, x0, y1));
            if (boundRight)
              g.draw(new Line2D.Double(x1, y0, x1, y1));
          }
        }
      }
    }
  }

  /**
   * Draw a 5-point star centered at (cx, cy) with the given outer radius.
   * Used to mark the target position on the sky view panel.
   */
  public static void drawStar(Graphics2D g, double cx, double cy, double outerR, Color fill) {
    int points = 5;
    double innerR = outerR * 0.45;
    java.awt.geom.Path2D star = new java.awt.geom.Path2D.Double();
    for (int i = 0; i < points * 2; i++) {
      // i = 0 gives -π/2, the top point, because screen y points down. Each step turns 36° and
      // alternates between the outer and inner radius.
      double angle = Math.PI * i / points - Math.PI / 2;
      double r = (i % 2 == 0) ? outerR : innerR;
      double x = cx + Math.cos(angle) * r;
      double y = cy + Math.sin(angle) * r;
      if (i == 0)
        star.moveTo(x, y);
      else
        star.lineTo(x, y);
    }
    star.closePath();
    g.setColor(fill);
    g.fill(star);
    g.setColor(new Color(160, 0, 0));
    g.setStroke(new BasicStroke(1f));
    g.draw(star);
  }
}
