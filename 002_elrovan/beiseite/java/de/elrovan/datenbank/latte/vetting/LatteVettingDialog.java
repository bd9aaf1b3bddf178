/*
 * Builds a scrollable Swing dialog that shows the five vetting tests held in one
 * LatteVettingResult. The constructor stores the result and then builds the whole UI in
 * initComponents. For each test, that method reads an applicable flag and a passed flag from the
 * aggregate and gets an HTML details string from a per-test builder; createTestPanel turns the
 * three into a header with a coloured badge and a details label below it. A null result is
 * accepted: each builder then returns "-", and each flag read from the result is false.
 */
package de.elrovan.datenbank.latte.vetting;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Dialog that displays the results of a LATTE vetting analysis.
 * Shows the Odd/Even test, the secondary eclipse test, the momentum dump test,
 * the planetary radius test, and the photometric noise test, each as a header line
 * with name and passed/warning badge followed by the details.
 */
public class LatteVettingDialog extends Basisdialog {

    /**
     * Badge colours: green for passed, red for a failed (warning) test, grey for not applicable.
     * The summary lines below use separate hex colours inside the HTML.
     */
    private static final Color COLOR_PASSED = new Color(25, 135, 60);
    private static final Color COLOR_WARNING = new Color(210, 40, 40);
    private static final Color COLOR_NA = Color.GRAY;

    /**
     * May be null; every reader checks for null before dereferencing it.
     */
    private final LatteVettingResult vettingResult;

    public LatteVettingDialog(final LatteVettingResult vettingResult) {
        super(BasisdialogId.DATENBANK_LATTE);
        // Must be assigned before initComponents runs, because the detail builders called from
        // there read this field.
        this.vettingResult = vettingResult;
        initComponents();
    }

    private void initComponents() {
        setTitle(getI18n().getString("db_gui272"));
        setSize(700, 560);
        setMinimumSize(new Dimension(580, 420));
        setLocationRelativeTo(null);
        setLayout(new BorderLayout(10, 10));

        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

        // Test 1: Odd/Even
        final boolean oddEvenApplicable = vettingResult != null && vettingResult.isOddEvenApplicable();
        final boolean oddEvenPassed = vettingResult != null && vettingResult.isOddEvenPassed();
        // applicable is false when the result is null or the test reports itself not applicable.
        // The aggregate's isOddEvenPassed returns true for a missing sub-result, but a null
        // vettingResult makes passed false here; the badge still shows N/A because applicable is
        // checked first.
        contentPanel.add(createTestPanel(getI18n().getString("db_gui273"), oddEvenApplicable, oddEvenPassed, getOddEvenDetails()));

        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(10));

        // Test 2: Secondary Eclipse
        final boolean secondaryApplicable = vettingResult != null && vettingResult.isSecondaryApplicable();
        final boolean secondaryPassed = vettingResult != null && vettingResult.isSecondaryPassed();
        contentPanel.add(createTestPanel(getI18n().getString("db_gui274"), secondaryApplicable, secondaryPassed, getSecondaryDetails()));

        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(10));

        // Test 3: Momentum Dump Test (always shown as applicable)
        final boolean maDuApplicable = true;
        // Because applicable is fixed to true, this badge is never N/A. With a null vettingResult,
        // passed is false and the warning badge appears. With a result that has no momentum dump
        // sub-result, the aggregate reports passed, so the passed badge appears above a "-" detail
        // text.
        final boolean maDuPassed = vettingResult != null && vettingResult.isMomentumDumpPassed();
        contentPanel.add(createTestPanel(getI18n().getString("db_gui275"), maDuApplicable, maDuPassed, getMomentumDumpDetails()));

        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(10));

        // Test 4: Planetary Radius Test
        final boolean planetRadiusApplicable = vettingResult != null && vettingResult.isPlanetaryRadiusApplicable();
        final boolean planetRadiusPassed = vettingResult != null && vettingResult.isPlanetaryRadiusPassed();
        contentPanel.add(createTestPanel(getI18n().getString("db_gui340"), planetRadiusApplicable, planetRadiusPassed, getPlanetaryRadiusDetails()));

        contentPanel.add(Box.createVerticalStrut(10));
        contentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(10));

        // Test 5: Photometric Noise Sanity Test
        final boolean noiseApplicable = vettingResult != null && vettingResult.isPhotometricNoiseApplicable();
        final boolean noisePassed = vettingResult != null && vettingResult.isPhotometricNoisePassed();
        contentPanel.add(createTestPanel(getI18n().getString("db_gui342"), noiseApplicable, noisePassed, getPhotometricNoiseDetails()));

        // The five sections together can be taller than the window, so they scroll. A unit
        // increment of 16 pixels moves the view a usable distance per arrow click or wheel step.
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);

        // Close button
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        final JButton closeButton = new JButton(getI18n().getString("db_gui283"));
        // dispose closes the dialog and releases its window resources; no result is returned to
        // the caller.
        closeButton.addActionListener(e -> dispose());
        buttonPanel.add(closeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Creates a test panel with a header line (name and passed/warning badge)
     * and the details text below it.
     */
    private JPanel createTestPanel(final String testName, final boolean applicable, final boolean passed, final String details) {
        final JPanel panel = new JPanel(new BorderLayout(6, 4));

        // Header: test name
        final JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        final JLabel nameLabel = new JLabel(testName);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 13f));
        headerPanel.add(nameLabel);
        headerPanel.add(Box.createHorizontalStrut(10));

        // Header: passed/warning badge
        final JLabel statusLabel = new JLabel();
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, 12f));
        // Not applicable is checked before passed, so the passed value is ignored whenever
        // applicable is false.
        if (!applicable) {
            statusLabel.setText("[" + getI18n().getString("db_gui278") + "]");
            statusLabel.setForeground(COLOR_NA);
        } else if (passed) {
            statusLabel.setText("[" + getI18n().getString("db_gui276") + "]");
            statusLabel.setForeground(COLOR_PASSED);
        } else {
            statusLabel.setText("[" + getI18n().getString("db_gui277") + "]");
            statusLabel.setForeground(COLOR_WARNING);
        }
        headerPanel.add(statusLabel);

        panel.add(headerPanel, BorderLayout.NORTH);

        // Below: details text (plain value or HTML with coloured summary line)
        final JLabel detailsLabel = new JLabel("<html>" + details + "</html>");
        detailsLabel.setFont(detailsLabel.getFont().deriveFont(Font.PLAIN, 12f));
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
        panel.add(detailsLabel, BorderLayout.CENTER);

        return panel;
    }

    /** Builds the HTML details string for Test 1 (Odd/Even). */
    private String getOddEvenDetails() {
        // Returns "-" when there is nothing to show. A non-applicable test shows only its summary,
        // without the formatted numbers.
        if (vettingResult == null || vettingResult.getOddEvenResult() == null) {
            return "-";
        }
        final LatteOddEvenTestResult r = vettingResult.getOddEvenResult();
        if (!r.isApplicable()) {
            return r.getSummary();
        }
        // Locale.US forces a dot as the decimal separator whatever the default locale is. %.0f
        // rounds depths to whole ppm (1234.6 becomes "1235"), and %.1f rounds sigma to one decimal
        // (2.96 becomes "3.0").
        final String odd = String.format(Locale.US, "%.0f", r.getOddMeanDepthPpm());
        final String even = String.format(Locale.US, "%.0f", r.getEvenMeanDepthPpm());
        final String diff = String.format(Locale.US, "%.0f", r.getDepthDifferencePpm());
        final String sigma = String.format(Locale.US, "%.1f", r.getSignificanceSigma());
        // The summary line is grey when the test passed and dark red when it failed, matching the
        // badge above it.
        final String color = r.isPassed() ? "#555555" : "#AA2222";
        return getI18n().getString("db_gui279", odd, even, diff, sigma) + "<br>" + "<font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /** Builds the HTML details string for Test 2 (Secondary Eclipse). */
    private String getSecondaryDetails() {
        if (vettingResult == null || vettingResult.getSecondaryEclipseResult() == null) {
            return "-";
        }
        final LatteSecondaryEclipseTestResult r = vettingResult.getSecondaryEclipseResult();
        if (!r.isApplicable()) {
            return r.getSummary();
        }
        final String depth = String.format(Locale.US, "%.0f", r.getDepthPpm());
        final String sigma = String.format(Locale.US, "%.1f", r.getSignificanceSigma());
        final String color = r.isPassed() ? "#555555" : "#AA2222";
        return getI18n().getString("db_gui280", depth, sigma) + "<br>" + "<font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /** Builds the HTML details string for Test 3 (Momentum Dump). */
    private String getMomentumDumpDetails() {
        if (vettingResult == null || vettingResult.getMomentumDumpResult() == null) {
            return "-";
        }
        final LatteMomentumDumpTestResult r = vettingResult.getMomentumDumpResult();
        // This result has no applicable flag, so the only branch is on passed. The passed text
        // shows the checked-transit count, which is 0 when the result was built with the
        // four-argument constructor.
        if (r.isPassed()) {
            return getI18n().getString("db_gui281", r.getTotalTransitsChecked(), r.getTotalMomentumDumps()) + "<br>" + "<font color='#555555'>" + r.getSummary() + "</font>";
        } else {
            // Joins the overlapping indices with a "#" prefix and comma separators, so the list
            // [3, 7] becomes "#3, #7". An empty list yields an empty string.
            final StringBuilder indices = new StringBuilder();
            for (int i = 0; i < r.getOverlappingTransitIndices().size(); i++) {
                if (i > 0) {
                    indices.append(", ");
                }
                indices.append("#").append(r.getOverlappingTransitIndices().get(i));
            }
            return getI18n().getString("db_gui282", indices.toString()) + "<br>" + "<font color='#AA2222'>" + r.getSummary() + "</font>";
        }
    }

    /** Builds the HTML details string for Test 4 (Planetary Radius). */
    private String getPlanetaryRadiusDetails() {
        if (vettingResult == null || vettingResult.getPlanetaryRadiusResult() == null) {
            return "-";
        }
        final LattePlanetaryRadiusTestResult r = vettingResult.getPlanetaryRadiusResult();
        if (!r.isApplicable()) {
            return r.getSummary();
        }
        // Jupiter radii keep two decimals because typical values are near 1, Earth radii keep one;
        // for example 0.1234 becomes "0.12".
        final String rJup = String.format(Locale.US, "%.2f", r.getPlanetRadiusJupiter());
        final String rEarth = String.format(Locale.US, "%.1f", r.getPlanetRadiusEarth());
        final String rStar = String.format(Locale.US, "%.2f", r.getStellarRadiusSun());
        final String color = r.isPassed() ? "#555555" : "#AA2222";
        return getI18n().getString("db_gui341", rJup, rEarth, rStar) + "<br>" + "<font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /** Builds the HTML details string for Test 5 (Photometric Noise Sanity). */
    private String getPhotometricNoiseDetails() {
        if (vettingResult == null || vettingResult.getPhotometricNoiseResult() == null) {
            return "-";
        }
        final LattePhotometricNoiseTestResult r = vettingResult.getPhotometricNoiseResult();
        if (!r.isApplicable()) {
            return r.getSummary();
        }
        final String depth = String.format(Locale.US, "%.0f", r.getTransitDepthPpm());
        final String noise = String.format(Locale.US, "%.0f", r.getNoiseFloorPpm());
        final String snr = String.format(Locale.US, "%.1f", r.getSnr());
        // A NaN magnitude would format as "NaN", so it is shown as "-" instead.
        final String magStr = !Double.isNaN(r.getMagnitude())
                ? String.format(Locale.US, "%.1f", r.getMagnitude())
                : "-";
        // Same grey/red colouring rule for the summary line as in the other detail builders.
        final String color = r.isPassed() ? "#555555" : "#AA2222";
        return getI18n().getString("db_gui343", depth, noise, snr, magStr) + "<br>" + "<font color='" + color + "'>" + r.getSummary() + "</font>";
    }
}
