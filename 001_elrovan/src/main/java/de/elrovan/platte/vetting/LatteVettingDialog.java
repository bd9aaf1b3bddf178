/*
 * Builds a Swing dialog that shows the LATTE vetting results for detected transit candidates. The
 * constructors turn the result, candidate and transit inputs into unmodifiable lists. When no
 * candidates are given, they group the transits into candidates through
 * LatteTransitAnalysisService. initComponents then builds the whole view once: an optional
 * candidate table with impact-geometry charts, then three groups of test panels, stacked in a
 * scroll pane. Each test panel pairs a colored status label with an HTML details string from a
 * matching get...Details method. Those methods share the formatting, badge, summary-trimming and
 * escaping helpers at the end of the class.
 */
package de.elrovan.platte.vetting;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.platte.charts.LatteTransitGeometryChartFactory;
import de.elrovan.platte.dto.LatteIncompleteTransitWarning;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Vetting dialog for the LATTE detection pipeline.
 */
public class LatteVettingDialog extends Basisdialog
{

    // Colors
    private static final Color COLOR_PASSED = new Color(25, 135, 60);
    /**
     * Red for the boolean overload's non-passed label. (210, 40, 40) is the same color as the
     * #D22828 used in HTML badges and notes, just as COLOR_PASSED (25, 135, 60) equals #19873C.
     */
    private static final Color COLOR_WARNING = new Color(210, 40, 40);
    /**
     * Gray for SKIPPED and not-applicable status labels.
     */
    private static final Color COLOR_NA = Color.GRAY;

    /**
     * Source of every details string; may be null, and each method that reads it checks for that
     * first.
     */
    private final LatteVettingResult vettingResult;
    /**
     * Never null: either an unmodifiable copy of the given or derived candidates, or an empty
     * list.
     */
    private final List<LattePotentialPlanet> potentialPlanets;
    /**
     * Never null; its order defines the 1-based "#n" transit numbers used in the candidate table
     * and the transit list.
     */
    private final List<LatteTransitEvent> transitEvents;

    /**
     * Creates the vetting dialog with a LatteVettingResult
     * (potential planet candidates and transit events are obtained from it).
     */
    public LatteVettingDialog(LatteVettingResult vettingResult)
    {
        // Each list is read only when the result is not null, so a null result still reaches the
        // main constructor, which then builds the dialog from empty lists.
        this(vettingResult, vettingResult != null ? vettingResult.getPotentialPlanets() : null,
                vettingResult != null ? vettingResult.getTransitEvents() : null);
    }

    /**
     * Creates the vetting dialog with potential planet candidates, transit events,
     * and the pipeline vetting result. Missing candidates are grouped from the transit events.
     */
    public LatteVettingDialog(LatteVettingResult vettingResult,
            List<LattePotentialPlanet> potentialPlanets,
            List<LatteTransitEvent> transitEvents)
    {
        super(BasisdialogId.DATENBANK_LATTE);

        this.vettingResult = vettingResult;
        // An explicit transit list takes precedence over the result's list; the result is
        // consulted only when the argument is null, not when it is empty.
        List<LatteTransitEvent> effectiveTransitEvents = transitEvents != null
                ? transitEvents
                : (vettingResult != null ? vettingResult.getTransitEvents() : null);
        // Copying before wrapping keeps later changes to the caller's list out of the dialog. This
        // assignment must come before the candidate fallback below, which groups
        // this.transitEvents.
        this.transitEvents = effectiveTransitEvents != null
                ? Collections.unmodifiableList(new java.util.ArrayList<LatteTransitEvent>(effectiveTransitEvents))
                : Collections.<LatteTransitEvent>emptyList();

        // Same precedence as for transits: argument first, then the result's candidates.
        List<LattePotentialPlanet> effectivePotentialPlanets = potentialPlanets != null
                ? potentialPlanets
                : (vettingResult != null ? vettingResult.getPotentialPlanets() : null);
        // Grouping runs when candidates are null or empty but at least one transit exists; e.g. a
        // result with 3 transits and an empty candidate list gets its candidates from the service.
        // With no transits the candidate list stays empty and the overview section is left out.
        if ((effectivePotentialPlanets == null || effectivePotentialPlanets.isEmpty())
                && !this.transitEvents.isEmpty())
        {
            // The argument is the already copied, unmodifiable transit list, so the derived
            // candidates refer to the same event objects the dialog numbers.
            effectivePotentialPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(this.transitEvents, null);
        }
        this.potentialPlanets = effectivePotentialPlanets != null
                ? Collections.unmodifiableList(new java.util.ArrayList<LattePotentialPlanet>(effectivePotentialPlanets))
                : Collections.<LattePotentialPlanet>emptyList();

        // All components are built once here from the final fields; nothing rebuilds them later,
        // so the dialog shows the data as it was at construction.
        initComponents();
    }

    /**
     * Lays out a vertically stacked content panel in a scroll pane in the center and a
     * right-aligned close button in the south. Tests are added in a fixed order, and each one's
     * details string is computed at the moment its panel is added.
     */
    private void initComponents()
    {
        setTitle(getI18n().getString("platte_gui63"));
        // Opens at 880 x 820 px; the minimum of 800 x 650 still leaves room for the 810 px details
        // tables plus the 15 px side borders.
        setSize(880, 820);
        setMinimumSize(new Dimension(800, 650));
        // A null relative component centers the dialog on the screen.
        setLocationRelativeTo(null);
        setLayout(new BorderLayout(10, 10));

        JPanel contentPanel = new JPanel();
        // The Y_AXIS BoxLayout stacks sections top to bottom. Struts give fixed gaps: 6 px inside
        // a group and 16 px between groups.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

        // --- Detected Planet Candidates ---
        if (potentialPlanets != null && !potentialPlanets.isEmpty())
        {
            // The candidate section appears only when at least one candidate exists after the
            // constructor's fallback.
            contentPanel.add(createGroupHeaderPanel(getI18n().getString("platte_gui229")));
            contentPanel.add(Box.createVerticalStrut(6));
            contentPanel.add(createCandidateOverviewPanel(potentialPlanets, transitEvents));
            contentPanel.add(Box.createVerticalStrut(16));
        }

        // --- First test group ---
        contentPanel.add(createGroupHeaderPanel(getI18n().getString("platte_gui199")));
        contentPanel.add(Box.createVerticalStrut(6));
        // The momentum dump panel passes applicable = true, so it can show only the passed or
        // non-passed label, never the not-applicable one. With a null result its passed flag is
        // false.
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui66"),
                true,
                (vettingResult != null && vettingResult.isMomentumDumpPassed()),
                getMomentumDumpDetails(),
                false));

        // Each separator between two tests of a group is padded by a 6 px strut on both sides.
        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Photometric noise test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui133"),
                vettingResult != null && vettingResult.isPhotometricNoiseApplicable(),
                vettingResult != null && vettingResult.isPhotometricNoisePassed(),
                getPhotometricNoiseDetails(),
                false));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Incomplete transit check
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui223"),
                vettingResult != null ? vettingResult.getIncompleteTransitStatus() : LatteVettingStatus.SKIPPED,
                getIncompleteTransitDetails()));

        contentPanel.add(Box.createVerticalStrut(16));

        // --- Second test group ---
        contentPanel.add(createGroupHeaderPanel(getI18n().getString("platte_gui200")));
        // The second group uses the boolean overload with showSkippedText = true, so a
        // non-applicable test shows the platte_gui217 label, whereas the first group shows
        // platte_gui69.
        contentPanel.add(Box.createVerticalStrut(6));

        // Odd/Even test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui64"),
                vettingResult != null && vettingResult.isOddEvenApplicable(),
                vettingResult != null && vettingResult.isOddEvenPassed(),
                getOddEvenDetails(),
                true));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Secondary eclipse test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui65"),
                vettingResult != null && vettingResult.isSecondaryApplicable(),
                vettingResult != null && vettingResult.isSecondaryPassed(),
                getSecondaryDetails(),
                true));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Ellipsoidal variations test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui196"),
                vettingResult != null && vettingResult.isEllipsoidalApplicable(),
                vettingResult != null && vettingResult.isEllipsoidalPassed(),
                getEllipsoidalDetails(),
                true));

        contentPanel.add(Box.createVerticalStrut(16));

        // --- Third test group ---
        contentPanel.add(createGroupHeaderPanel(getI18n().getString("platte_gui201")));
        // The third group uses the status overload; a null result or a null status resolves to
        // SKIPPED.
        contentPanel.add(Box.createVerticalStrut(6));

        // Planetary radius check
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui131"),
                vettingResult != null ? vettingResult.getPlanetaryRadiusStatus() : LatteVettingStatus.SKIPPED,
                getPlanetaryRadiusDetails()));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Roche lobe test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui180"),
                vettingResult != null ? vettingResult.getRocheStatus() : LatteVettingStatus.SKIPPED,
                getRocheDetails()));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Demographic test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui218"),
                vettingResult != null ? vettingResult.getDemographicStatus() : LatteVettingStatus.SKIPPED,
                getDemographicDetails()));
        contentPanel.add(Box.createVerticalStrut(6));

        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Stellar age test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui219"),
                vettingResult != null ? vettingResult.getStellarAgeStatus() : LatteVettingStatus.SKIPPED,
                getStellarAgeDetails()));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Starspot test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui220"),
                vettingResult != null ? vettingResult.getStarspotStatus() : LatteVettingStatus.SKIPPED,
                getStarspotDetails()));

        contentPanel.add(Box.createVerticalStrut(6));
        contentPanel.add(new javax.swing.JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(Box.createVerticalStrut(6));

        // Transit asymmetry test
        contentPanel.add(createTestPanel(
                getI18n().getString("platte_gui221"),
                vettingResult != null ? vettingResult.getTransitAsymmetryStatus() : LatteVettingStatus.SKIPPED,
                getAsymmetryDetails()));

        // The scroll pane carries the whole content panel, so a dialog shorter than the content
        // scrolls vertically instead of clipping.
        JScrollPane scrollPane = new JScrollPane(contentPanel);
        scrollPane.setBorder(null);
        // Horizontal scrolling is never offered; the 810 px details tables and charts are sized to
        // fit inside the 880 px dialog.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Sixteen pixels per arrow or wheel step instead of JScrollBar's default of 1 px.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        add(scrollPane, BorderLayout.CENTER);

        // Close button
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JButton closeButton = new JButton(getI18n().getString("platte_gui74"));
        // dispose releases the window; the getters still return the stored data afterwards.
        closeButton.addActionListener(e -> dispose());
        buttonPanel.add(closeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Creates the overview panel for detected planet candidates with the mapping
     * to transit events as well as a transit geometry diagram (b / impact parameter)
     * per candidate.
     */
    private JPanel createCandidateOverviewPanel(List<LattePotentialPlanet> potentialPlanets, 
            List<LatteTransitEvent> transitEvents)
    {
        // The HTML table goes to NORTH and the optional chart stack to CENTER of this
        // BorderLayout.
        JPanel panel = new JPanel(new BorderLayout(6, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));

        // Construct HTML table for the candidate overview
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        // The whole overview, the table plus the transit list, is one HTML string rendered by a
        // single JLabel.
        html.append("<table border='0' cellspacing='0' cellpadding='4' width='100%'>");
        
        // Table header
        html.append("<tr bgcolor='#E8F0FE'>");
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>").append(getI18n().getString("platte_gui230")).append("</b></th>");
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>").append(getI18n().getString("platte_gui231")).append("</b></th>");
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>").append(getI18n().getString("platte_gui232")).append("</b></th>");
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>").append(getI18n().getString("platte_gui233")).append("</b></th>");
        // The impact column header is literal text, unlike the localized headers around it.
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>b (Impact)</b></th>");
        html.append("<th align='left' style='border-bottom: 1px solid #B0C4DE;'><b>").append(getI18n().getString("platte_gui234")).append("</b></th>");
        html.append("</tr>");

        // The row counter drives the alternating background only.
        int row = 0;
        for (LattePotentialPlanet planet : potentialPlanets)
        {
            // Rows 0, 2, 4 stay white and rows 1, 3 get the #F8FAFC tint.
            String bgColor = (row % 2 == 1) ? "#F8FAFC" : "#FFFFFF";
            html.append("<tr bgcolor='").append(bgColor).append("'>");
            
            // Candidate name
            html.append("<td><b>Candidate ").append(planet.getPlanetDesignator()).append("</b></td>");
            
            // Transit numbers (assigned transits)
            String transitNumbers = formatCandidateTransitNumbers(planet, transitEvents);
            // Receives the output of formatCandidateTransitNumbers, e.g. "#2, #5", or "-" for a
            // candidate without transits.
            html.append("<td><b>").append(transitNumbers).append("</b></td>");
            
            // Period (observed or estimated)
            String period;
            // An observed period wins over an estimated one. Observed periods get three decimals;
            // estimates get "~" and one decimal, e.g. 3.41 days becomes "~ 3.4 d".
            if (planet.hasObservedPeriod())
            {
                period = String.format(Locale.US, "%.3f d (%s)", planet.getObservedPeriodDays(), getI18n().getString("platte_gui236"));
            }
            else if (planet.hasEstimatedPeriod())
            {
                period = String.format(Locale.US, "~ %.1f d (%s)", planet.getMeanEstimatedPeriodDays(), getI18n().getString("platte_gui237"));
            }
            else
            {
                // Neither period is known, so a localized placeholder is shown instead of a
                // number.
                period = getI18n().getString("platte_gui238");
            }
            html.append("<td>").append(period).append("</td>");
            
            // Duration / depth
            String durDep = String.format(Locale.US, "%.2f h | %.0f ppm", 
                    planet.getEffectiveMeanDurationHours(), planet.getMeanDepthPpm());
            // Both values come from the candidate's means, e.g. 2.5 h and 1234.6 ppm give "2.50 h
            // | 1235 ppm".
            html.append("<td>").append(durDep).append("</td>");
            
            // Impact parameter b
            String bImpact = "-";
            // The cell shows "-" unless an impact parameter exists. The ± error is added only when
            // a mean error exists, e.g. 0.42 and 0.07 give "0.42 ± 0.07".
            if (planet.hasImpactParameter())
            {
                if (planet.hasMeanImpactParameterError())
                {
                    bImpact = String.format(Locale.US, "%.2f \u00b1 %.2f", 
                            planet.getMeanImpactParameter(), planet.getMeanImpactParameterError());
                }
                else
                {
                    bImpact = String.format(Locale.US, "%.2f", planet.getMeanImpactParameter());
                }
            }
            html.append("<td><b>").append(bImpact).append("</b></td>");
            
            // Planet radius
            String radiusStr = "-";
            // A NaN or non-positive radius shows "-". Otherwise the cell shows Earth radii with
            // one decimal and Jupiter radii with two.
            if (!Double.isNaN(planet.getMeanPlanetRadiusEarth()) && planet.getMeanPlanetRadiusEarth() > 0)
            {
                radiusStr = String.format(Locale.US, "%.1f R<sub>&oplus;</sub> (%.2f R<sub>Jup</sub>)", 
                        planet.getMeanPlanetRadiusEarth(), 
                        planet.getMeanPlanetRadiusJupiter());
            }
            html.append("<td>").append(radiusStr).append("</td>");
            
            html.append("</tr>");
            row++;
        }
        html.append("</table>");

        // Transit overview (which transits belong to which candidate)
        if (transitEvents != null && !transitEvents.isEmpty())
        {
            html.append("<br><b>").append(getI18n().getString("platte_gui235")).append("</b>");
            // i + 1 is the same 1-based number findTransitIndex returns, so the "#n" entries in
            // the table's transit column point at these lines.
            for (int i = 0; i < transitEvents.size(); i++)
            {
                LatteTransitEvent t = transitEvents.get(i);
                // Returns "Candidate <designator>" for the first candidate holding a transit at
                // this time, or "-" if none does.
                String candidateName = findCandidateForTransit(t, potentialPlanets);
                // Note incompleteness warning if applicable
                String incompleteNote = getIncompleteNote(t);
                // One bullet line per transit, e.g. "Transit #2: T0 = 1520.1234 BTJD, Tdur = 2.10
                // h, δ = 850 ppm → Candidate b", followed by an incompleteness note when one
                // applies.
                html.append(String.format(Locale.US,
                        "<br>&nbsp;&bull;&nbsp;<b>Transit #%d</b>: T<sub>0</sub> = %.4f BTJD, "
                        + "T<sub>dur</sub> = %.2f h, &delta; = %.0f ppm &rarr; "
                        + "<font color='#1E468C'><b>%s</b></font>%s",
                        i + 1,
                        t.getTransitTime(),
                        t.getEffectiveDurationHours(),
                        t.getDepthPpm(),
                        candidateName,
                        incompleteNote));
            }
        }

        html.append("</html>");

        JLabel textLabel = new JLabel(html.toString());
        // Plain 12 pt so the overview matches the details labels of the test panels.
        textLabel.setFont(textLabel.getFont().deriveFont(Font.PLAIN, 12f));
        panel.add(textLabel, BorderLayout.NORTH);

        // Transit geometry (b impact) per candidate below the table
        boolean hasImpactValues = false;
        // Charts are added only if at least one candidate has an impact parameter; without any,
        // the CENTER area stays empty.
        for(LattePotentialPlanet pp : potentialPlanets) {
             if (pp.hasImpactParameter()) hasImpactValues = true;
        }
        
        if (hasImpactValues) {
            JPanel chartsContainer = new JPanel();
            chartsContainer.setLayout(new BoxLayout(chartsContainer, BoxLayout.Y_AXIS));
            chartsContainer.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
            // LEFT_ALIGNMENT lines this container up with the left edge of the surrounding
            // BoxLayout panel.
            chartsContainer.setAlignmentX(JPanel.LEFT_ALIGNMENT);

            for (LattePotentialPlanet planet : potentialPlanets)
            {
                if (planet.hasImpactParameter())
                {
                    // The 810 x 215 px size matches the 810 px width of the details tables below.
                    JPanel chartPanel = LatteTransitGeometryChartFactory.createTransitGeometryPanel(planet, 810, 215);
                    // Wrap in a left-aligned panel
                    JPanel wrap = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
                    // The transparent FlowLayout wrapper lays the chart out at its preferred size,
                    // flush left, instead of letting the BoxLayout size it.
                    wrap.setOpaque(false);
                    wrap.setAlignmentX(JPanel.LEFT_ALIGNMENT);
                    wrap.add(chartPanel);
                    chartsContainer.add(wrap);
                    // A 6 px gap follows each chart, including the last.
                    chartsContainer.add(Box.createVerticalStrut(6));
                }
            }
            panel.add(chartsContainer, BorderLayout.CENTER);
        }

        return panel;
    }

    /**
     * Formats the transit numbers for a candidate (e.g. "#1, #2, #3").
     */
    private String formatCandidateTransitNumbers(LattePotentialPlanet planet, List<LatteTransitEvent> allTransits)
    {
        // Works from the candidate's own transit list and looks each entry up in the dialog-wide
        // list by transit time.
        List<LatteTransitEvent> candidateTransits = planet.getTransitEvents();
        if (candidateTransits == null || candidateTransits.isEmpty())
        {
            return "-";
        }
        
        // Find indices of the transits within the total transit list
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < candidateTransits.size(); i++)
        {
            LatteTransitEvent ct = candidateTransits.get(i);
            // A found transit uses its global number; one missing from the overall list falls back
            // to its 1-based position in the candidate's list. E.g. matches at global entries 2
            // and 5 give "#2, #5"; if the first were not found, the result would be "#1, #5".
            int idx = findTransitIndex(ct, allTransits);
            if (idx > 0)
            {
                // The comma goes before every entry after the first, in both branches, so the
                // output never starts or ends with a separator.
                if (i > 0) numbers.append(", ");
                numbers.append("#").append(idx);
            }
            else
            {
                if (i > 0) numbers.append(", ");
                numbers.append("#").append(i + 1);
            }
        }
        return numbers.toString();
    }

    /** Finds the 1-based transit number of an event within the total transit list. */
    private static int findTransitIndex(LatteTransitEvent transit, List<LatteTransitEvent> allTransits)
    {
        // -1 signals "not found"; the caller's idx > 0 test treats it that way.
        if (allTransits == null) return -1;
        for (int i = 0; i < allTransits.size(); i++)
        {
            LatteTransitEvent t = allTransits.get(i);
            // Transits are matched by time within 0.0001 rather than by identity, so different
            // objects with the same time still match. The first match in list order wins.
            if (Math.abs(t.getTransitTime() - transit.getTransitTime()) < 0.0001)
            {
                return i + 1; // 1-based
            }
        }
        return -1;
    }

    /** Finds the name of the candidate a transit event was assigned to. */
    private static String findCandidateForTransit(LatteTransitEvent transit, List<LattePotentialPlanet> candidates)
    {
        // Candidates are scanned in list order with the same 0.0001 tolerance; a transit shared by
        // two candidates is named after the first of them.
        if (candidates == null) return "-";
        for (LattePotentialPlanet pp : candidates)
        {
            // A candidate without a transit list is skipped rather than failing the whole search.
            if (pp.getTransitEvents() != null)
            {
                for (LatteTransitEvent ct : pp.getTransitEvents())
                {
                    if (Math.abs(ct.getTransitTime() - transit.getTransitTime()) < 0.0001)
                    {
                        return "Candidate " + pp.getPlanetDesignator();
                    }
                }
            }
        }
        return "-";
    }

    /**
     * Returns a warning note for an incomplete transit (otherwise empty).
     */
    private String getIncompleteNote(LatteTransitEvent transit)
    {
        // Warnings are scanned only when the result reports incomplete transits. The first warning
        // within 0.0001 of the transit time supplies the note.
        if (vettingResult != null && vettingResult.hasIncompleteTransits())
        {
            for (LatteIncompleteTransitWarning w : vettingResult.getIncompleteTransitWarnings())
            {
                if (Math.abs(w.getTransitTime() - transit.getTransitTime()) < 0.0001)
                {
                    // The reason is escaped because it is placed inside HTML, e.g. " – [partial
                    // ingress]" in orange.
                    return " &ndash; <font color='#D27B00'>[" + escapeHtml(w.getReason()) + "]</font>";
                }
            }
        }
        // The empty string lets the caller append the note unconditionally.
        return "";
    }

    /**
     * Creates a prominent group header (step separator) for a group of tests.
     */
    private JPanel createGroupHeaderPanel(String groupTitle)
    {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(new Color(238, 244, 252));
        // A 4 px dark-blue bar on the left plus 6/10 px padding marks the start of a test group.
        headerPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 4, 0, 0, new Color(30, 70, 140)),
            BorderFactory.createEmptyBorder(6, 10, 6, 10)));

        JLabel label = new JLabel(groupTitle);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 13f));
        label.setForeground(new Color(25, 55, 110));
        headerPanel.add(label, BorderLayout.WEST);

        // Unbounded width with a 32 px maximum height lets the BoxLayout stretch the header across
        // the dialog without making it taller when there is spare height.
        headerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
        return headerPanel;
    }

    /**
     * Three-state variant for status-based tests. SKIPPED is gray and PASSED green; every other
     * status shows the non-passed label in the status's own color, so WARNING and FAILED share the
     * text but can differ in color.
     */
    private JPanel createTestPanel(String testName, LatteVettingStatus status, String details)
    {
        // A null status is shown like SKIPPED.
        LatteVettingStatus resolvedStatus = status != null ? status : LatteVettingStatus.SKIPPED;

        JPanel panel = new JPanel(new BorderLayout(6, 4));

        // Test title with status line
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel nameLabel = new JLabel(testName);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 13f));
        headerPanel.add(nameLabel);

        // A 10 px gap separates the test name from its bracketed status.
        headerPanel.add(Box.createHorizontalStrut(10));

        JLabel statusLabel = new JLabel();
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, 12f));

        if (resolvedStatus == LatteVettingStatus.SKIPPED)
        {
            statusLabel.setText("[" + getI18n().getString("platte_gui217") + "]");
            statusLabel.setForeground(COLOR_NA);
        }
        else if (resolvedStatus == LatteVettingStatus.PASSED)
        {
            statusLabel.setText("[" + getI18n().getString("platte_gui67") + "]");
            statusLabel.setForeground(COLOR_PASSED);
        }
        else
        {
            statusLabel.setText("[" + getI18n().getString("platte_gui68") + "]");
            // The color comes from the status value, unlike the boolean overload, which uses
            // COLOR_WARNING.
            statusLabel.setForeground(resolvedStatus.getColor());
        }
        headerPanel.add(statusLabel);
        panel.add(headerPanel, BorderLayout.NORTH);

        // Test details (HTML for highlighting)
        JLabel detailsLabel = new JLabel("<html><table border='0' cellspacing='0' cellpadding='0' width='810'><tr><td>" + details + "</td></tr></table></html>");
        detailsLabel.setFont(detailsLabel.getFont().deriveFont(Font.PLAIN, 12f));
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
        panel.add(detailsLabel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Overload for tests that expose applicability.
     */
    private JPanel createTestPanel(String testName, boolean applicable, boolean passed, 
                                   String details, boolean showSkippedText)
    {
        // Boolean variant. Not applicable takes precedence over passed, so applicable = false
        // shows gray whatever passed says.
        JPanel panel = new JPanel(new BorderLayout(6, 4));

        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel nameLabel = new JLabel(testName);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 13f));
        headerPanel.add(nameLabel);

        headerPanel.add(Box.createHorizontalStrut(10));

        JLabel statusLabel = new JLabel();
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, 12f));

        if (!applicable)
        {
            // showSkippedText chooses between two localized not-applicable labels: the first group
            // passes false, the second true.
            String statusText = showSkippedText ? getI18n().getString("platte_gui217") : getI18n().getString("platte_gui69");
            statusLabel.setText("[" + statusText + "]");
            statusLabel.setForeground(COLOR_NA);
        }
        else if (passed)
        {
            statusLabel.setText("[" + getI18n().getString("platte_gui67") + "]");
            statusLabel.setForeground(COLOR_PASSED);
        }
        else
        {
            statusLabel.setText("[" + getI18n().getString("platte_gui68") + "]");
            statusLabel.setForeground(COLOR_WARNING);
        }
        headerPanel.add(statusLabel);
        panel.add(headerPanel, BorderLayout.NORTH);

        // Same fixed-width HTML wrapping as in the status overload.
        JLabel detailsLabel = new JLabel("<html><table border='0' cellspacing='0' cellpadding='0' width='810'><tr><td>" + details + "</td></tr></table></html>");
        detailsLabel.setFont(detailsLabel.getFont().deriveFont(Font.PLAIN, 12f));
        detailsLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
        panel.add(detailsLabel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Returns the details string for the odd/even test.
     */
    private String getOddEvenDetails()
    {
        // Returns "-" when there is no result. A non-applicable result shows only its summary, as
        // is.
        if (vettingResult == null || vettingResult.getOddEvenResult() == null)
        {
            return "-";
        }

        LatteOddEvenTestResult r = vettingResult.getOddEvenResult();

        if (!r.isApplicable())
        {
            return r.getSummary();
        }

        // Depths and their difference are rounded to whole ppm and significance to one decimal,
        // e.g. 1523.4 ppm gives "1523" and 2.96 σ gives "3.0".
        String oddStr = String.format(Locale.US, "%.0f", r.getOddMeanDepthPpm());
        String evenStr = String.format(Locale.US, "%.0f", r.getEvenMeanDepthPpm());
        String diffStr = String.format(Locale.US, "%.0f", r.getDepthDifferencePpm());
        String sigmaStr = String.format(Locale.US, "%.1f", r.getSignificanceSigma());

        // Gray when passed, dark red otherwise; the same pair is used by the ellipsoidal,
        // secondary and photometric tests.
        String color = r.isPassed() ? "#555555" : "#AA2222";

        // The four preformatted strings fill the localized template in this order; the colored
        // summary follows on its own line.
        return getI18n().getString("platte_gui70", oddStr, evenStr, diffStr, sigmaStr)
               + "<br><font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /**
     * Returns the details string for the ellipsoidal test.
     */
    private String getEllipsoidalDetails()
    {
        if (vettingResult == null || vettingResult.getEllipsoidalResult() == null)
        {
            return "-";
        }

        LatteEllipsoidalTestResult r = vettingResult.getEllipsoidalResult();

        // Not applicable means no numbers are shown, only the result's summary.
        if (!r.isApplicable())
        {
            return r.getSummary();
        }

        // Amplitude, reflection and beaming are rounded to whole ppm and SNR to one decimal.
        String ampStr = String.format(Locale.US, "%.0f", r.getAmplitudePpm());
        String snrStr = String.format(Locale.US, "%.1f", r.getSnr());
        String reflectionStr = String.format(Locale.US, "%.0f", r.getReflectionPpm());
        String beamingStr = String.format(Locale.US, "%.0f", r.getBeamingPpm());

        String color = r.isPassed() ? "#555555" : "#AA2222";

        return getI18n().getString("platte_gui198", ampStr, snrStr, reflectionStr, beamingStr)
               + "<br><font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /**
     * Returns the details string for the secondary eclipse test.
     */
    private String getSecondaryDetails()
    {
        if (vettingResult == null || vettingResult.getSecondaryEclipseResult() == null)
        {
            return "-";
        }

        LatteSecondaryEclipseTestResult r = vettingResult.getSecondaryEclipseResult();

        // A non-applicable secondary eclipse result shows its summary without the depth line.
        if (!r.isApplicable())
        {
            return r.getSummary();
        }

        // Depth to whole ppm and significance to one decimal, in the argument order the localized
        // template expects.
        String depthStr = String.format(Locale.US, "%.0f", r.getDepthPpm());
        String sigmaStr = String.format(Locale.US, "%.1f", r.getSignificanceSigma());

        String color = r.isPassed() ? "#555555" : "#AA2222";

        return getI18n().getString("platte_gui71", depthStr, sigmaStr)
               + "<br><font color='" + color + "'>" + r.getSummary() + "</font>";
    }

    /**
     * Returns the details string for the momentum dump check.
     */
    private String getMomentumDumpDetails()
    {
        if (vettingResult == null || vettingResult.getMomentumDumpResult() == null)
        {
            return "-";
        }

        // There is no applicability check here: a present result either passed or lists the
        // overlapping transit indices.
        LatteMomentumDumpTestResult r = vettingResult.getMomentumDumpResult();

        if (r.isPassed())
        {
            // The checked-transit and dump counts are passed as raw values, not as preformatted
            // strings.
            return getI18n().getString("platte_gui72", r.getTotalTransitsChecked(), r.getTotalMomentumDumps())
                   + "<br><font color='#555555'>" + r.getSummary() + "</font>";
        }
        else
        {
            StringBuilder indices = new StringBuilder();
            // Indices are printed as stored in the result, e.g. [3, 7] gives "#3, #7".
            for (int i = 0; i < r.getOverlappingTransitIndices().size(); i++)
            {
                if (i > 0) indices.append(", ");
                indices.append("#").append(r.getOverlappingTransitIndices().get(i));
            }
            return getI18n().getString("platte_gui73", indices.toString())
                   + "<br><font color='#AA2222'>" + r.getSummary() + "</font>";
        }
    }

    /**
     * Returns the details string for the planetary radius check.
     */
    private String getPlanetaryRadiusDetails()
    {
        if (vettingResult == null || vettingResult.getPlanetaryRadiusResult() == null)
        {
            return "-";
        }

        LattePlanetaryRadiusTestResult r = vettingResult.getPlanetaryRadiusResult();

        // From this test on, summaries pass through escapeHtml before being placed in the HTML.
        if (!r.isApplicable())
        {
            return escapeHtml(r.getSummary());
        }

        String rpJup = String.format(Locale.US, "%.2f", r.getPlanetRadiusJupiter());
        String rpEarth = String.format(Locale.US, "%.1f", r.getPlanetRadiusEarth());
        String rStar = String.format(Locale.US, "%.2f", r.getStellarRadiusSun());

        // Three-way detail color: PASSED gray, WARNING orange, anything else red.
        String color = r.getStatus() == LatteVettingStatus.PASSED ? "#555555" :
                       r.getStatus() == LatteVettingStatus.WARNING ? "#D27B00" : "#AA2222";

        // Multiple candidates -> display individually
        if (r.getCandidateInfos() != null && r.getCandidateInfos().size() > 1)
        {
            // With more than one candidate, the summary line is followed by one bullet per
            // candidate. After the bullets comes only the general part of the summary, since the
            // per-candidate text is already shown.
            StringBuilder sb = new StringBuilder();

            // Summary line
            sb.append(getI18n().getString("platte_gui132", rpJup, rpEarth, rStar));

            // Individual values
            for (LattePlanetaryRadiusTestResult.CandidateRadiusInfo ci : r.getCandidateInfos())
            {
                String ciRpJup = String.format(Locale.US, "%.2f", ci.planetRadiusJupiter());
                String ciRpEarth = String.format(Locale.US, "%.1f", ci.planetRadiusEarth());
                // Each bullet shows the radius in Jupiter radii (two decimals), Earth radii (one
                // decimal) and the depth in whole ppm, then the candidate's badge.
                sb.append(String.format(Locale.US,
                        "<br>&nbsp;&bull;&nbsp;<b>%s</b>: R<sub>p</sub> = %s R<sub>Jup</sub> (%s R<sub>&oplus;</sub>, Tiefe: %.0f ppm) &nbsp;%s",
                        ci.candidateName(), ciRpJup, ciRpEarth, ci.depthPpm(),
                        formatCandidateBadge(ci.status())));

                // Notes appear only for non-passed candidates with non-empty notes: orange for
                // WARNING, red for any other status.
                if (ci.status() != LatteVettingStatus.PASSED && ci.notes() != null && !ci.notes().isEmpty())
                {
                    String noteColor = ci.status() == LatteVettingStatus.WARNING ? "#D27B00" : "#D22828";
                    sb.append(" &ndash; <font color='").append(noteColor).append("'>")
                      .append(escapeHtml(ci.notes()))
                      .append("</font>");
                }
            }

            // extractGeneralSummary cuts the summary before its first " Candidate X:" block.
            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(extractGeneralSummary(r.getSummary())))
              .append("</font>");
            return sb.toString();
        }
        else
        {
            // Single candidate -> standard display
            return getI18n().getString("platte_gui132", rpJup, rpEarth, rStar)
                   + "<br><font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
        }
    }


    /**
     * Returns the details string for the photometric noise test.
     */
    private String getPhotometricNoiseDetails()
    {
        if (vettingResult == null || vettingResult.getPhotometricNoiseResult() == null)
        {
            return "-";
        }

        LattePhotometricNoiseTestResult r = vettingResult.getPhotometricNoiseResult();

        if (!r.isApplicable())
        {
            // A non-applicable result shows only its escaped summary.
            return escapeHtml(r.getSummary());
        }

        String depthStr = String.format(Locale.US, "%.0f", r.getTransitDepthPpm());
        String noiseStr = String.format(Locale.US, "%.0f", r.getNoiseFloorPpm());
        String snrStr = String.format(Locale.US, "%.1f", r.getSnr());
        // A NaN magnitude is shown as "-" instead of "NaN".
        String magStr = !Double.isNaN(r.getMagnitude())
                ? String.format(Locale.US, "%.1f", r.getMagnitude()) : "-";

        // Gray when passed, dark red otherwise.
        String color = r.isPassed() ? "#555555" : "#AA2222";

        return getI18n().getString("platte_gui134", depthStr, noiseStr, snrStr, magStr)
               + "<br><font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
    }

    /**
     * Returns details for the demographic test.
     */
    private String getDemographicDetails()
    {
        if (vettingResult == null || vettingResult.getDemographicResult() == null)
        {
            return "-";
        }

        LatteDemographicTestResult r = vettingResult.getDemographicResult();

        if (!r.isApplicable())
        {
            return escapeHtml(r.getSummary());
        }

        // A failing demographic result is orange rather than red.
        String color = r.isPassed() ? "#555555" : "#D27B00";

        // Multi-candidate -> show individual results
        if (r.getCandidateInfos() != null && r.getCandidateInfos().size() > 1)
        {
            StringBuilder sb = new StringBuilder();
            // The header line shows Teff in whole kelvin and the stellar radius with two decimals.
            sb.append(String.format(Locale.US,
                "Populationsabgleich (T<sub>eff</sub> = %.0f K, R* = %.2f R<sub>&odot;</sub>):",
                r.getStellarTeff(), r.getStellarRadius()));

            for (LatteDemographicTestResult.CandidateDemographicInfo ci : r.getCandidateInfos())
            {
                String rpStr = String.format(Locale.US, "%.1f", ci.planetRadiusEarth());
                String ppStr = String.format(Locale.US, "%.2f", ci.orbitalPeriodDays());

                // Each bullet shows the radius to one decimal, the period to two decimals, the
                // disposition's display text and the badge.
                sb.append(String.format(Locale.US,
                    "<br>&nbsp;&bull;&nbsp;<b>%s</b>: R<sub>p</sub> = %s R<sub>&oplus;</sub>, P = %s d [%s] &nbsp;%s",
                    ci.candidateName(),
                    rpStr, ppStr,
                    ci.disposition().getDisplayText(),
                    formatCandidateBadge(ci.status())));

                // Notes follow the same rule as the radius test: only for non-passed candidates,
                // orange for WARNING, red otherwise.
                if (ci.status() != LatteVettingStatus.PASSED && ci.notes() != null && !ci.notes().isEmpty())
                {
                    String noteColor = ci.status() == LatteVettingStatus.WARNING ? "#D27B00" : "#D22828";
                    sb.append(" &ndash; <font color='").append(noteColor).append("'>")
                      .append(escapeHtml(ci.notes()))
                      .append("</font>");
                }
            }

            // Only the general part of the summary closes the multi-candidate block.
            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(extractGeneralSummary(r.getSummary())))
              .append("</font>");
            return sb.toString();
        }

        // Single-candidate or no candidate details
        return "<font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
    }

    /**
     * Returns details for the stellar age test.
     */
    private String getStellarAgeDetails()
    {
        if (vettingResult == null || vettingResult.getStellarAgeResult() == null)
        {
            return "-";
        }

        LatteStellarAgeTestResult r = vettingResult.getStellarAgeResult();

        if (!r.isApplicable())
        {
            return escapeHtml(r.getSummary());
        }

        // Stellar age shows only its summary, gray when passed and orange otherwise; there is no
        // per-candidate breakdown.
        String color = r.isPassed() ? "#555555" : "#D27B00";

        return "<font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
    }

    /**
     * Returns details for the starspot test.
     * For multiple candidates, per-candidate durations are shown individually.
     */
    private String getStarspotDetails()
    {
        if (vettingResult == null || vettingResult.getStarspotResult() == null)
        {
            return "-";
        }

        LatteStarspotTestResult r = vettingResult.getStarspotResult();

        if (!r.isApplicable())
        {
            return escapeHtml(r.getSummary());
        }

        // Three-way color as in the radius test.
        String color = r.getStatus() == LatteVettingStatus.PASSED ? "#555555" :
                       r.getStatus() == LatteVettingStatus.WARNING ? "#D27B00" : "#AA2222";

        // Multi-candidate -> per-candidate durations
        if (r.getCandidateResults() != null && r.getCandidateResults().size() > 1)
        {
            StringBuilder sb = new StringBuilder();

            // With a known rotation period the header shows it with two decimals plus the SNR;
            // otherwise it shows only the SNR of the modulation.
            if (!Double.isNaN(r.getRotPeriodDays()))
            {
                sb.append(String.format(Locale.US,
                    "P<sub>rot</sub> = %.2f d (SNR = %.1f):",
                    r.getRotPeriodDays(), r.getRotSnr()));
            }
            else
            {
                sb.append(String.format(Locale.US,
                    "Rotationsmodulation (SNR = %.1f):", r.getRotSnr()));
            }

            for (LatteStarspotCandidateResult cr : r.getCandidateResults())
            {
                // Each bullet shows the candidate's transit duration in hours with one decimal and
                // its badge.
                sb.append(String.format(Locale.US,
                    "<br>&nbsp;&bull;&nbsp;<b>%s</b>: T<sub>dur</sub> = %.1f h &nbsp;%s",
                    cr.getCandidateName(), cr.getTransitDurationHours(),
                    formatCandidateBadge(cr.getStatus())));

                // Unlike the other multi-candidate tests, details are appended whatever the
                // candidate's status; the color is orange for WARNING and red for any other
                // status.
                if (cr.getDetails() != null && !cr.getDetails().isEmpty())
                {
                    String noteColor = cr.getStatus() == LatteVettingStatus.WARNING ? "#D27B00" : "#D22828";
                    sb.append(" &ndash; <font color='").append(noteColor).append("'>")
                      .append(escapeHtml(cr.getDetails()))
                      .append("</font>");
                }
            }

            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(extractGeneralSummary(r.getSummary())))
              .append("</font>");
            return sb.toString();
        }

        // Single candidate or no candidate details
        return "<font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
    }

    /**
     * Returns details for the incomplete transit check.
     * Lists the affected transits individually with their T<sub>0</sub>, 
     * transit duration and depth.
     */
    private String getIncompleteTransitDetails()
    {
        // A missing result and a result without incomplete transits both show the same gray
        // localized line.
        if (vettingResult == null || !vettingResult.hasIncompleteTransits())
        {
            return "<font color='#555555'>" + getI18n().getString("platte_gui226") + "</font>";
        }

        // Use the first word of the i18n strings as labels and format as a HTML list
        String durLabel = getI18n().getString("platte_gui60").split(" ")[0];
        String depLabel = getI18n().getString("platte_gui61").split(" ")[0];

        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#D27B00'>").append(getI18n().getString("platte_gui224")).append("</font>");

        for (LatteIncompleteTransitWarning w : vettingResult.getIncompleteTransitWarnings())
        {
            // Each warning becomes a bullet with T0 to four decimals, "> duration" to two
            // decimals, depth in whole ppm and the escaped reason in gray.
            sb.append("<br>&nbsp;&bull;&nbsp;<b>T0 = ")
              .append(String.format(Locale.US, "%.4f", w.getTransitTime()))
              .append(" BTJD</b>: ")
              .append(durLabel).append(" &gt; ").append(String.format(Locale.US, "%.2f h", w.getDurationHours())).append(", ")
              .append(depLabel).append(" ").append(String.format(Locale.US, "%.0f ppm", w.getDepthPpm()))
              .append(" (<font color='#888888'>").append(escapeHtml(w.getReason())).append("</font>)");
        }

        // A closing localized line in gray follows the list.
        sb.append("<br><font color='#666666'>").append(getI18n().getString("platte_gui225")).append("</font>");
        return sb.toString();
    }

    /**
     * Returns details for the transit asymmetry test.
     */
    private String getAsymmetryDetails()
    {
        if (vettingResult == null || vettingResult.getTransitAsymmetryResult() == null)
        {
            return "-";
        }

        LatteTransitAsymmetryTestResult r = vettingResult.getTransitAsymmetryResult();

        if (!r.isApplicable())
        {
            // A non-applicable result shows only its escaped summary.
            return escapeHtml(r.getSummary());
        }

        // Three-way color as in the radius test.
        String color = r.getStatus() == LatteVettingStatus.PASSED ? "#555555" :
                       r.getStatus() == LatteVettingStatus.WARNING ? "#D27B00" : "#AA2222";

        // Multi-candidate -> per-candidate asymmetries
        if (r.getCandidateInfos() != null && r.getCandidateInfos().size() > 1)
        {
            StringBuilder sb = new StringBuilder();

            // The header states how many candidate infos follow.
            sb.append(String.format(Locale.US,
                "Transit-Symmetrie (Ingress vs. Egress, %d Kandidaten):", r.getCandidateInfos().size()));

            for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo ci : r.getCandidateInfos())
            {
                // "%%" prints a literal percent sign, e.g. 3.24 gives "3.2%". The ingress and
                // egress depths are rounded to whole ppm.
                sb.append(String.format(Locale.US,
                    "<br>&nbsp;&bull;&nbsp;<b>%s</b>: Asymmetrie = %.1f%% (&sigma; = %.1f)"
                    + " | Ingress = %.0f ppm, Egress = %.0f ppm &nbsp;%s",
                    ci.candidateName(),
                    ci.asymmetryIndexPercent(),
                    ci.asymmetrySigma(),
                    ci.leftDepthPpm(),
                    ci.rightDepthPpm(),
                    formatCandidateBadge(ci.status())));

                // Notes appear only for non-passed candidates with non-empty notes.
                if (ci.status() != LatteVettingStatus.PASSED && ci.notes() != null && !ci.notes().isEmpty())
                {
                    String noteColor = ci.status() == LatteVettingStatus.WARNING ? "#D27B00" : "#D22828";
                    sb.append(" &ndash; <font color='").append(noteColor).append("'>")
                      .append(escapeHtml(ci.notes()))
                      .append("</font>");
                }
            }

            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(extractGeneralSummary(r.getSummary())))
              .append("</font>");
            return sb.toString();
        }

        // Single candidate or no asymmetry details
        return "<font color='" + color + "'>" + escapeHtml(r.getSummary()) + "</font>";
    }

    /**
     * Returns the details string for the Roche lobe test.
     */
    private String getRocheDetails()
    {
        if (vettingResult == null || vettingResult.getRocheTestResult() == null)
        {
            return "-";
        }

        LatteRocheTestResult r = vettingResult.getRocheTestResult();

        if (!r.isApplicable())
        {
            return escapeHtml(r.getSummary());
        }

        // Formatted values (US locale for decimal point)
        String aAuStr = String.format(Locale.US, "%.4f", r.getSemiMajorAxisAu());
        // Distances in AU get four decimals and those in stellar radii one, e.g. 0.04567 AU gives
        // "0.0457".
        String aRStarStr = String.format(Locale.US, "%.1f", r.getSemiMajorAxisRStar());
        String rocheAuStr = String.format(Locale.US, "%.4f", r.getRocheRadiusAu());
        String rocheRStarStr = String.format(Locale.US, "%.1f", r.getRocheRadiusRStar());

        // Three-way color as in the radius test.
        String color = r.getStatus() == LatteVettingStatus.PASSED ? "#555555" :
                       r.getStatus() == LatteVettingStatus.WARNING ? "#D27B00" : "#AA2222";

        StringBuilder sb = new StringBuilder();

        // Summary line
        sb.append(getI18n().getString("platte_gui181", aAuStr, aRStarStr, rocheAuStr, rocheRStarStr));

        // Density (if available)
        if (!Double.isNaN(r.getPlanetDensityGcm3()) && r.getPlanetDensityGcm3() > 0)
        {
            // Planet class of the first candidate (if available)
            String typeStr = "";
            // The class label comes from the first candidate info only, and only when that list
            // has entries and the class name is set.
            if (!r.getCandidateInfos().isEmpty() && r.getCandidateInfos().get(0).planetClassName() != null)
            {
                typeStr = " [" + r.getCandidateInfos().get(0).planetClassName() + "]";
            }
            // E.g. a density of 1.234 with a class gives " | ρp = 1.23 g/cm³ [class]" on the
            // summary line.
            sb.append(String.format(Locale.US, " | &rho;<sub>p</sub> = %.2f g/cm&sup3;%s", r.getPlanetDensityGcm3(), typeStr));
        }

        // Multiple candidates -> display individual values
        if (r.getCandidateInfos() != null && r.getCandidateInfos().size() > 1)
        {
            // One bullet per candidate with its own axis, Roche limit, density and badge; unlike
            // the other multi-candidate tests, no notes are added.
            for (LatteRocheTestResult.CandidateInfo ci : r.getCandidateInfos())
            {
                // Planet type
                String classStr = ci.planetClassName() != null ? " [" + ci.planetClassName() + "]" : "";

                String densStr = "";
                // Density, and with it the class, is left out for a NaN or non-positive value.
                if (!Double.isNaN(ci.planetDensityGcm3()) && ci.planetDensityGcm3() > 0)
                {
                    densStr = String.format(Locale.US, " | &rho;<sub>p</sub> = %.2f g/cm&sup3;%s", ci.planetDensityGcm3(), classStr);
                }

                sb.append(String.format(Locale.US,
                    "<br>&nbsp;&bull;&nbsp;<b>%s</b>: a = %.4f AU (%.1f R*) | a_Roche = %.4f AU (%.1f R*)%s &nbsp;%s",
                    ci.candidateName(),
                    ci.semiMajorAxisAu(), ci.semiMajorAxisRStar(),
                    ci.rocheRadiusAu(), ci.rocheRadiusRStar(),
                    densStr,
                    formatCandidateBadge(ci.status())));
            }
            // Append summary
            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(extractGeneralSummary(r.getSummary())))
              .append("</font>");
        }
        else
        {
            // Single candidate -> standard display
            sb.append("<br><font color='").append(color).append("'>")
              .append(escapeHtml(r.getSummary()))
              .append("</font>");
        }

        // Both branches end with the colored summary line, full or general depending on the
        // candidate count.
        return sb.toString();
    }

    /**
     * Formats the status of an individual candidate as an HTML badge.
     */
    private String formatCandidateBadge(LatteVettingStatus status)
    {
        // WARNING and FAILED share the same localized text and differ only in color. Any other
        // value, including null, falls through to the gray skipped badge.
        if (status == LatteVettingStatus.PASSED)
        {
            return String.format("<font color='#19873C'>[%s]</font>", getI18n().getString("platte_gui67"));
        }
        else if (status == LatteVettingStatus.WARNING)
        {
            return String.format("<font color='#D27B00'>[%s]</font>", getI18n().getString("platte_gui68"));
        }
        else if (status == LatteVettingStatus.FAILED)
        {
            return String.format("<font color='#D22828'>[%s]</font>", getI18n().getString("platte_gui68"));
        }
        else // SKIPPED
        {
            return String.format("<font color='#808080'>[%s]</font>", getI18n().getString("platte_gui217"));
        }
    }

    /**
     * Formats the pass/fail status for an individual candidate as an HTML badge.
     */
    private String formatCandidateBadge(boolean passed)
    {
        // Two-state badge with the same colors and texts as PASSED and FAILED above.
        if (passed)
        {
            return String.format("<font color='#19873C'>[%s]</font>", getI18n().getString("platte_gui67"));
        }
        else
        {
            return String.format("<font color='#D22828'>[%s]</font>", getI18n().getString("platte_gui68"));
        }
    }

    /** Regex pattern for candidate-specific text blocks in summaries (" Candidate X: ..."). */
    private static final java.util.regex.Pattern CANDIDATE_PREFIX_PATTERN =
            java.util.regex.Pattern.compile("\\s+Candidate\\s+[^:]{1,20}:");

    /**
     * Extracts the general part of a summary (text before the first
     * candidate-specific text block " Candidate X: ...").
     */
    private static String extractGeneralSummary(String summary)
    {
        // A null or empty summary gives "", which escapeHtml passes through unchanged.
        if (summary == null || summary.isEmpty()) return "";
        // The pattern needs at least one whitespace before "Candidate" and 1 to 20 non-colon
        // characters before a colon. E.g. "Fits ok. Candidate b: deep" matches at " Candidate b:"
        // and returns "Fits ok.". A summary that starts with "Candidate b:" has no leading
        // whitespace, so it does not match and is returned whole.
        java.util.regex.Matcher m = CANDIDATE_PREFIX_PATTERN.matcher(summary);
        if (m.find())
        {
            // trim removes spaces left before the cut.
            return summary.substring(0, m.start()).trim();
        }
        return summary;
    }

    /**
     * May be null when the dialog was built without a result.
     */
    public LatteVettingResult getVettingResult()
    {
        return vettingResult;
    }

    /**
     * Unmodifiable and never null; this includes candidates derived from transits in the
     * constructor.
     */
    public List<LattePotentialPlanet> getPotentialPlanets()
    {
        return potentialPlanets;
    }

    /**
     * Unmodifiable and never null; its order is the transit numbering shown in the dialog.
     */
    public List<LatteTransitEvent> getTransitEvents()
    {
        return transitEvents;
    }

    /**
     * Escapes special HTML characters for safe display.
     */
    private static String escapeHtml(String s)
    {
        // Null becomes "", so concatenating callers never print "null".
        if (s == null) return "";
        // The ampersand is replaced first; otherwise the "&lt;" and "&gt;" produced afterwards
        // would turn into "&amp;lt;" and "&amp;gt;". Quotes are not replaced, so the results
        // belong in element text, not inside attribute values.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
