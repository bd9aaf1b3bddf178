/*
 * Turns keyboard and mouse input on the light-curve chart into view changes and transit picks for
 * the controller. Arrow keys reach a global key dispatcher, which shifts the axes by a fraction of
 * their span. Reset zoom fits both axes to the current data with some padding. Marking a transit
 * takes two clicks: the first qualifying click stores a start time and draws a temporary dashed
 * marker, and the second orders both times and hands the interval to the controller. The pending
 * start and its marker are the shared state; clearPendingMarker drops both, and toggling mark mode
 * calls it first.
 */
package de.elrovan.platte;

import de.elrovan.platte.dto.LatteLightcurveData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;

/**
 * Chart interaction handling for {@link LatteDialogController}.
 * Details: see {@link LatteDialogController}.
 */
class LatteDialogInteractionHandler {

    /**
     * The controller supplies the dialog and the current data, and it receives the new transits.
     */
    private final LatteDialogController controller;
    /**
     * Start time of a half-made interval. Null means the next qualifying click begins a new
     * interval instead of closing one.
     */
    private Double pendingTransitStart = null;
    /**
     * Dashed marker shown for the pending start, kept so it can be removed from the plot again. It
     * stays null while a start is pending if no chart existed at the first click.
     */
    private org.jfree.chart.plot.ValueMarker pendingMarker = null;

    LatteDialogInteractionHandler(LatteDialogController controller) {
        this.controller = controller;
    }

    private LatteDialog getDialog() { return controller.getDialog(); }

    Double getPendingTransitStart() { return pendingTransitStart; }
    /**
     * Replaces the stored marker reference; clearPendingMarker later removes whatever marker is
     * stored here from the plot.
     */
    void setPendingMarker(org.jfree.chart.plot.ValueMarker marker) { this.pendingMarker = marker; }

    /**
     * Pfeiltasten verschieben den Diagrammausschnitt, solange der Dialog aktiv ist
     * und kein Textfeld den Fokus hat.
     */
    void setupKeyboardNavigation() {
        // Registers with the process-wide focus manager, so it sees keys for every window. Each
        // call adds another dispatcher, so this belongs in one-time setup. Returning true consumes
        // the key; returning false lets normal dispatch continue.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
            new KeyEventDispatcher() {
                @Override
                public boolean dispatchKeyEvent(KeyEvent e) {
                    LatteDialog dialog = getDialog();
                    // Keys are ignored while the dialog is hidden or another window is active, so
                    // other windows keep their arrow keys.
                    if (!dialog.isShowing() || !dialog.isActive()) {
                        return false;
                    }
                    // Arrow keys must still move the caret when a text field or text area has
                    // focus.
                    if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .getFocusOwner() instanceof JTextComponent) {
                        return false;
                    }
                    // Only KEY_PRESSED moves the view. Held keys repeat presses, and the matching
                    // released and typed events pass through unconsumed.
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        switch (e.getKeyCode()) {
                            // Left moves the visible window toward smaller times by 15 % of its
                            // width. Up raises the flux range, so the curve appears to move down.
                            case KeyEvent.VK_LEFT:  panChart(-0.15, 0);     return true;
                            case KeyEvent.VK_RIGHT: panChart(0.15, 0);      return true;
                            case KeyEvent.VK_UP:    panChart(0, 0.15);      return true;
                            case KeyEvent.VK_DOWN:  panChart(0, -0.15);     return true;
                            default:                                        return false;
                        }
                    }
                    return false;
                }
            });
    }

    /**
     * Shifts each axis by the given fraction of its current length and keeps that length, so the
     * zoom level stays the same. Example: an x range of [100, 120] with xFraction -0.15 gives a
     * shift of -3 and a range of [97, 117]. A zero fraction leaves that axis untouched.
     */
    void panChart(double xFraction, double yFraction) {
        ChartPanel chartPanel = getDialog().getChartPanel();
        if (chartPanel == null || chartPanel.getChart() == null) return;
        XYPlot plot = chartPanel.getChart().getXYPlot();
        if (plot == null) return;
        if (xFraction != 0) {
            ValueAxis     xAxis = plot.getDomainAxis();
            Range         r     = xAxis.getRange();
            double        shift = r.getLength() * xFraction;
            xAxis.setRange(new Range(r.getLowerBound() + shift, r.getUpperBound() + shift));
        }
        if (yFraction != 0) {
            ValueAxis     yAxis = plot.getRangeAxis();
            Range         r     = yAxis.getRange();
            double        shift = r.getLength() * yFraction;
            yAxis.setRange(new Range(r.getLowerBound() + shift, r.getUpperBound() + shift));
        }
    }

    /**
     * Fits the axes to the data's minimum and maximum plus padding. Does nothing if the chart or
     * data is missing or has no points.
     */
    void handleResetZoom() {
        LatteLightcurveData data = controller.getCurrentData();
        ChartPanel chartPanel = getDialog().getChartPanel();
        if (chartPanel != null && data != null && data.getDataPointCount() > 0) {
            org.jfree.chart.JFreeChart chart = chartPanel.getChart();
            if (chart != null) {
                org.jfree.chart.plot.XYPlot plot = chart.getXYPlot();
                
                // Zeitachse
                double timeRange   = data.getMaxTime() - data.getMinTime();
                // Time gets 2 % padding on each side: times 1000 to 1010 give a margin of 0.2 and
                // a range of [999.8, 1010.2]. A zero time span gets a fixed margin of 1.0, so the
                // range is never empty.
                double timeMargin  = timeRange > 0 ? timeRange * 0.02 : 1.0;
                plot.getDomainAxis().setRange(new org.jfree.data.Range(
                        data.getMinTime() - timeMargin,
                        data.getMaxTime() + timeMargin));
                        
                // Flux-Achse
                double fluxRange   = data.getMaxFlux() - data.getMinFlux();
                // Flux gets 5 % padding: 0.98 to 1.02 gives a margin of 0.002 and a range of
                // [0.978, 1.022]. A flat curve gets a fixed 0.05.
                double fluxMargin  = fluxRange > 0 ? fluxRange * 0.05 : 0.05;
                plot.getRangeAxis().setRange(new org.jfree.data.Range(
                        data.getMinFlux() - fluxMargin,
                        data.getMaxFlux() + fluxMargin));
            }
        }
    }

    /**
     * Brings the chart's behaviour in line with the mark-transit toggle. Any half-made interval is
     * dropped first, so a start picked in one mode is never closed in the other.
     */
    void handleToggleMarkTransit() {
        LatteDialog dialog = getDialog();
        boolean active = dialog.getToggleMarkTransit().isSelected();
        clearPendingMarker();
        ChartPanel chartPanel = dialog.getChartPanel();
        if (chartPanel != null) {
            // While marking, mouse zoom is off on both axes, so clicks and drags pick times
            // instead of zooming, and the cursor turns into a crosshair.
            chartPanel.setMouseZoomable(!active, !active);
            chartPanel.setCursor(active ? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : Cursor.getDefaultCursor());
        }
        if (active) {
            dialog.setStatusText(dialog.getI18n().getString("platte_gui24"));
        } else {
            dialog.setStatusText("");
        }
    }

    /**
     * Drops the pending start and removes the marker from the plot if a chart is present. The
     * marker reference is cleared even when no chart exists.
     */
    void clearPendingMarker() {
        pendingTransitStart = null;
        if (pendingMarker != null) {
            ChartPanel chartPanel = getDialog().getChartPanel();
            if (chartPanel != null && chartPanel.getChart() != null) {
                org.jfree.chart.plot.XYPlot plot = chartPanel.getChart().getXYPlot();
                plot.removeDomainMarker(pendingMarker);
            }
            pendingMarker = null;
        }
    }

    /**
     * Only left clicks count, and only while mark mode is on or Shift is held, so Shift-click
     * marks without the toggle. Missing or empty data ignores the click.
     */
    void handleChartClicked(ChartMouseEvent event) {
        LatteLightcurveData data = controller.getCurrentData();
        if (data == null || data.getDataPointCount() == 0) return;

        MouseEvent trigger = event.getTrigger();
        LatteDialog dialog = getDialog();
        boolean interactionActive = dialog.getToggleMarkTransit().isSelected() || trigger.isShiftDown();

        if (trigger.getButton() == MouseEvent.BUTTON1 && interactionActive) {
            ChartPanel chartPanel = dialog.getChartPanel();
            // Converts the screen point to chart coordinates, which differ when the panel scales
            // the chart. Clicks outside the plot's data area, for example on axis labels, are
            // ignored.
            Point2D anchor = chartPanel.translateScreenToJava2D(trigger.getPoint());
            XYPlot plot = chartPanel.getChart().getXYPlot();
            java.awt.geom.Rectangle2D dataArea = chartPanel.getScreenDataArea();
            if (dataArea != null && dataArea.contains(anchor)) {
                // Only the time axis is read; the flux value at the click is not used.
                double time = plot.getDomainAxis().java2DToValue(anchor.getX(), dataArea, plot.getDomainAxisEdge());
                handleTransitIntervalClick(time);
            }
        }
    }

    /**
     * The first call records the start, shows the marker and puts the time into the status text
     * with four decimals; the second call closes the interval. Example: clicks at 1500.40 and then
     * 1500.25 give start 1500.25 and end 1500.40, so click order does not matter.
     */
    private void handleTransitIntervalClick(double time) {
        LatteDialog dialog = getDialog();
        if (pendingTransitStart == null) {
            pendingTransitStart = time;
            ChartPanel chartPanel = dialog.getChartPanel();
            if (chartPanel != null && chartPanel.getChart() != null) {
                pendingMarker = new org.jfree.chart.plot.ValueMarker(time);
                pendingMarker.setPaint(new Color(0xff, 0x8c, 0x00));
                pendingMarker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                        1.0f, new float[] {4, 4}, 0));
                chartPanel.getChart().getXYPlot().addDomainMarker(pendingMarker);
            }
            dialog.setStatusText(MessageFormat.format(dialog.getI18n().getString("platte_gui42"),
                    String.format(Locale.US, "%.4f", time)));
        } else {
            double start = Math.min(pendingTransitStart, time);
            double end   = Math.max(pendingTransitStart, time);
            // Cleared before the controller call, so the temporary marker is gone and the next
            // click starts a fresh interval.
            clearPendingMarker();
            controller.addTransitInterval(start, end);
        }
    }

    /**
     * Asks for a time in an input dialog, or warns and stops when no data is loaded. The default
     * text is the midpoint of the data's time span, formatted in US style with three decimals:
     * 1000 and 1010 give "1005.000".
     */
    void handleAddTransitManual() {
        LatteLightcurveData data = controller.getCurrentData();
        LatteDialog dialog = getDialog();
        if (data == null || data.getDataPointCount() == 0) {
            JOptionPane.showMessageDialog(dialog,
                    dialog.getI18n().getString("platte_gui31"),
                    dialog.getI18n().getString("db_f121_titel"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        double defaultTime = (data.getMinTime() + data.getMaxTime()) / 2;
        String input = JOptionPane.showInputDialog(dialog, dialog.getI18n().getString("platte_gui43"),
                String.format(Locale.US, "%.3f", defaultTime));
        // Cancelling the dialog returns null; null or blank input adds nothing.
        if (input != null && !input.trim().isEmpty()) {
            try {
                // Prüfen ob es ein Intervall ist (zwei Zahlen durch Leerzeichen/Komma/Semikolon getrennt)
                String[] parts = input.trim().split("[,;\\s]+");
                // Two or more tokens make an interval from the first two, passed in typed order
                // without sorting, for example "1500.2; 1500.4". Any later tokens are ignored, and
                // a single token is a single transit time.
                if (parts.length >= 2) {
                    double start = Double.parseDouble(parts[0].replace(',', '.'));
                    double end   = Double.parseDouble(parts[1].replace(',', '.'));
                    controller.addTransitInterval(start, end);
                } else {
                    double tIn = Double.parseDouble(parts[0].replace(',', '.'));
                    controller.addTransit(tIn);
                }
            } catch (NumberFormatException e) {
                // Any token that cannot be parsed shows this warning and adds nothing; the
                // interval branch parses both values before adding.
                JOptionPane.showMessageDialog(dialog,
                        dialog.getI18n().getString("platte_gui12"),
                        dialog.getI18n().getString("fehler_titel"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
