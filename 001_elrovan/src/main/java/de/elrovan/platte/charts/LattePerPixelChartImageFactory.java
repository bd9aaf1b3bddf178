package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LattePerPixelLightcurveData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws per-pixel lightcurves (flux over time) onto a grid of cells.
 * Each cell = one pixel, background color = viridis colormap of mean flux.
 * Pipeline mask pixels get a red border. X-axis = time, Y-axis = flux.
 */
public final class LattePerPixelChartImageFactory {

  private LattePerPixelChartImageFactory() {
  }

  /**
   * Create a per-pixel lightcurve image.
   *
   * @param data       the per-pixel LatteLightcurve DTO
   * @param imgWidth   total image width in pixels
   * @param imgHeight  total image height in pixels
   * @return a BufferedImage with the per-pixel lightcurve chart
   */
  public static BufferedImage createPerPixelLightcurveImage(LattePerPixelLightcurveData data,
      int imgWidth, int imgHeight) {
    BufferedImage img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, imgWidth, imgHeight);

      // Missing or empty data yields a blank white image instead of an exception.
      if (data == null)
        return img;

      int rows = data.getRows();
      int cols = data.getCols();
      if (rows <= 0 || cols <= 0)
        return img;

      double[][] meanFlux = data.getMeanFlux();
      boolean[][] mask = data.getPipelineMask();

      double transitTime = data.getTransitTime();

      // Compute global flux ranges for coloring background
      double globalMin = Double.MAX_VALUE, globalMax = -Double.MAX_VALUE;
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          double v = meanFlux[r][c];
          if (!Double.isNaN(v)) {
            if (v < globalMin)
              globalMin = v;
            if (v > globalMax)
              globalMax = v;
          }
        }
      }
      // This covers a flat grid and an all-NaN grid, where the minimum stays at Double.MAX_VALUE.
      // Forcing a non-zero range keeps the colour division below finite.
      if (globalMin >= globalMax)
        globalMax = globalMin + 1.0;

      // Layout margins - reserve space for axis labels
      int marginTop = 36, marginBottom = 40, marginLeft = 55, marginRight = 25;
      int plotW = imgWidth - marginLeft - marginRight;
      int plotH = imgHeight - marginTop - marginBottom;

      // Title
      g.setColor(new Color(30, 30, 30));
      g.setFont(new Font("SansSerif", Font.BOLD, 13));
      // The ±1.5 d in the title must match tMin and tMax below.
      String title = String.format(java.util.Locale.US, "Pixel-Level Lightcurves (T0 = %.4f ± 1.5 d)", transitTime);
      FontMetrics fm = g.getFontMetrics();
      int titleW = fm.stringWidth(title);
      g.drawString(title, (imgWidth - titleW) / 2, marginTop - 12);

      // Pixel dimensions in screen coords
      double pw = (double) plotW / cols;
      double ph = (double) plotH / rows;

      // Time axis range
      double tMin = transitTime - 1.5;
      double tMax = transitTime + 1.5;

      // Draw each pixel cell with its time series
      for (int row = 0; row < rows; row++) {
        // Flip row so row 0 is at the bottom
        int displayRow = rows - 1 - row;
        // Both cell edges are rounded from the same formula, so adjacent cells share borders
        // exactly. For example, with ph = 33.33, row edges fall at 0, 33 and 67.
        int cy = marginTop + (int) Math.round(displayRow * ph);
        int cellH = marginTop + (int) Math.round((displayRow + 1) * ph) - cy;

        for (int col = 0; col < cols; col++) {
          int cx = marginLeft + (int) Math.round(col * pw);
          int cellW = marginLeft + (int) Math.round((col + 1) * pw) - cx;

          // Cell background: viridis color by mean flux
          double t = (meanFlux[row][col] - globalMin) / (globalMax - globalMin);
          g.setColor(LatteImageUtils.getViridisColor(t));
          g.fillRect(cx, cy, cellW, cellH);

          // Light border
          g.setColor(new Color(40, 40, 40, 80));
          g.setStroke(new BasicStroke(0.5f));
          g.drawRect(cx, cy, cellW, cellH);

          // Plot time series for this pixel
          double[] pixTime = data.getPixelTime(row, col);
          double[] pixFlux = data.getPixelFlux(row, col);

          // Time and flux are read with the same index, so pixFlux must be at least as long as
          // pixTime.
          if (pixTime != null && pixFlux != null && pixTime.length > 0) {
            // Calculate robust quantiles to get clearer lightcurves without artificial
            // clipping
            java.util.List<Double> fluxList = new java.util.ArrayList<>();
            for (double f : pixFlux) {
              if (!Double.isNaN(f) && !Double.isInfinite(f)) {
                fluxList.add(f);
              }
            }
            if (!fluxList.isEmpty()) {
              java.util.Collections.sort(fluxList);
              // For an even count this takes the upper of the two middle values.
              double medFlux = fluxList.get(fluxList.size() / 2);

              java.util.List<Double> absDevs = new java.util.ArrayList<>(fluxList.size());
              for (double f : fluxList) {
                absDevs.add(Math.abs(f - medFlux));
              }
              java.util.Collections.sort(absDevs);
              double mad = absDevs.get(absDevs.size() / 2);
              // 1.4826 * MAD estimates the standard deviation of Gaussian noise. The 0.005 floor
              // avoids a zero spread for a flat series.
              double robStd = mad > 1e-6 ? 1.4826 * mad : 0.005;

              // Use absolute percentiles: [1%, 98%]
              int lowIdx = (int) Math.round(fluxList.size() * 0.01);
              int highIdx = (int) Math.min(fluxList.size() - 1, Math.round(fluxList.size() * 0.98));
              double pLow = fluxList.get(Math.max(0, lowIdx));
              double pHigh = fluxList.get(highIdx);

              // Base the vertical scaling on a combination of noise and percentiles
              double vMin = Math.min(pLow, medFlux - 5.0 * robStd);
              double vMax = Math.min(pHigh, medFlux + 3.5 * robStd);

              // Enforce a minimum vertical range
              double targetRange = Math.max(0.02, 3.5 * robStd);
              if ((vMax - vMin) < targetRange) {
                double center = (vMax + vMin) / 2.0;
                vMin = center - targetRange / 2.0;
                vMax = center + targetRange / 2.0;
              } else {
                // Add margins
                double margin = (vMax - vMin) * 0.08;
                vMin -= margin;
                vMax += margin;
              }

              // Above t = 0.55 the background is the lighter end of viridis, so points switch to
              // black for contrast.
              boolean isDark = t > 0.55;
              Color pointColor = isDark ? Color.BLACK : Color.WHITE;
              Color transitColor = isDark ? new Color(220, 40, 0) : new Color(255, 200, 0);

              int marginX = 2;
              int marginY = 2;
              int plotW_cell = cellW - 2 * marginX;
              int plotH_cell = cellH - 2 * marginY;
              // Points up to 10% outside the range are still drawn; they are pinned to the cell
              // edge further down.
              double clipMargin = (vMax - vMin) * 0.1;

              // Render points as 1x1 pixels
              for (int k = 0; k < pixTime.length; k++) {
                double time = pixTime[k];
                double flux = pixFlux[k];
                if (Double.isNaN(time) || Double.isNaN(flux))
                  continue;
                if (time < tMin || time > tMax)
                  continue;
                if (flux > vMax + clipMargin || flux < vMin - clipMargin)
                  continue;

                // px is not clamped; the tMin/tMax filter above is what keeps it inside the cell.
                int px = cx + marginX + (int) Math.round((time - tMin) / (tMax - tMin) * plotW_cell);
                int py = cy + marginY + plotH_cell
                    - (int) Math.round((flux - vMin) / (vMax - vMin) * plotH_cell);

                py = Math.max(cy + marginY, Math.min(cy + cellH - marginY, py));

                // Points within 0.1 d of T0 are highlighted.
                boolean isInTransit = Math.abs(time - transitTime) < 0.1;
                g.setColor(isInTransit ? transitColor : pointColor);

                g.fillRect(px, py, 1, 1);
              }
            }
          }
        }
      }

      // Draw heavy red mask lines on pipeline pixels
      g.setColor(Color.RED);
      // Mask borders are drawn after all cells, so later cell backgrounds cannot paint over them.
      g.setStroke(new BasicStroke(3f));
      for (int row = 0; row < rows; row++) {
        int displayRow = rows - 1 - row;
        int cy = marginTop + (int) Math.round(displayRow * ph);
        int cy2 = marginTop + (int) Math.round((displayRow + 1) * ph);

        for (int col = 0; col < cols; col++) {
          if (mask == null || row >= mask.length || col >= mask[row].length || !mask[row][col])
            continue;

          int cx = marginLeft + (int) Math.round(col * pw);
          int cx2 = marginLeft + (int) Math.round((col + 1) * pw);

          // Top boundary
          if (row == rows - 1 || row + 1 >= mask.length || col >= mask[row + 1].length || !mask[row + 1][col])
            g.drawLine(cx, cy, cx2, cy);
          // Bottom boundary
          if (row == 0 || col >= mask[row - 1].length || !mask[row - 1][col])
            g.drawLine(cx, cy2, cx2, cy2);
          // Left boundary
          if (col == 0 || !mask[row][col - 1])
            g.drawLine(cx, cy, cx, cy2);
          // Right boundary
          if (col == cols - 1 || col + 1 >= mask[row].length || !mask[row][col + 1])
            g.drawLine(cx2, cy, cx2, cy2);
        }
      }

      // === Draw axis labels (flipped: y=0 at bottom, y increases upward) ===
      g.setFont(new Font("SansSerif", Font.PLAIN, 10));
      g.setColor(new Color(60, 60, 60));

      // X-axis labels (pixel columns) — at bottom
      int startCol = data.getStartCol();
      int startRow = data.getStartRow();
      // The end labels are exclusive: startCol + cols is one past the last column.
      int endCol = startCol + cols;
      int endRow = startRow + rows;

      String labStart = String.valueOf(startCol);
      String labEnd = String.valueOf(endCol);
      FontMetrics fmLab = g.getFontMetrics();

      g.drawString(labStart, marginLeft, marginTop + plotH + 14);
      g.drawString(labEnd, marginLeft + plotW - fmLab.stringWidth(labEnd), marginTop + plotH + 14);

      // Y-axis labels (pixel rows) — flipped: startRow at bottom, endRow at top
      String labRowStart = String.valueOf(startRow);
      String labRowEnd = String.valueOf(endRow);
      int wStart = fmLab.stringWidth(labRowStart);
      int wEnd = fmLab.stringWidth(labRowEnd);
      g.drawString(labRowStart, marginLeft - wStart - 5, marginTop + plotH); // bottom = startRow
      g.drawString(labRowEnd, marginLeft - wEnd - 5, marginTop + 10); // top = endRow

      // Axis titles
      g.setFont(new Font("SansSerif", Font.BOLD, 11));

      String xAxisTitle = "column (pixel)";
      FontMetrics fmAxis = g.getFontMetrics();
      g.drawString(xAxisTitle, marginLeft + (plotW - fmAxis.stringWidth(xAxisTitle)) / 2, marginTop + plotH + 28);

      // Y-axis title — vertical
      java.awt.geom.AffineTransform oldYTx = g.getTransform();
      // With a -90° rotation, user point (x, y) lands at screen (y, -x). The negated x below
      // therefore gives the vertical centre, and y gives the horizontal position.
      g.rotate(-Math.PI / 2.0);
      String yAxisTitle = "row (pixel)";
      g.drawString(yAxisTitle, -(marginTop + (plotH + fmAxis.stringWidth(yAxisTitle)) / 2), marginLeft - 32);
      g.setTransform(oldYTx);

    } finally {
      // The Graphics2D is disposed even on the early returns above.
      g.dispose();
    }
    return img;
  }
}
