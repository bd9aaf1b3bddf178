/*
 * Holds the outcome of the nearby blend check: the critical magnitude difference derived from
 * transit depth, counts of nearby and in-aperture stars, and a vetting status. Results are built
 * in two steps. The public constructor or notApplicable creates a base result whose status follows
 * from the applicable and passed flags. confirmedNeb or warningBlend then copy that base into a
 * new instance that carries a FAILED or WARNING status, a neighbour TIC ID and transit time lists.
 * All fields are final, so each step yields a new object and the base stays unchanged.
 */
package de.elrovan.platte.vetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ergebnis des PLATTE Nearby Blend Checks.
 */
public class LatteNearbyBlendTestResult {

    private final boolean applicable;           // Ob Berechnung überhaupt möglich war
    private final double deltaMagCrit;          // Kritische Magnituden-Differenz
    private final double transitDepthPpm;       // Transit-Tiefe in ppm
    private final double targetMag;             // Magnitude des Ziels

    private final int totalNearbyStars;         // Gesamtzahl naher Sterne
    private final int starsInAperture;          // Sterne in der Apertur
    private final int potentialBlendsInAperture;// Potentielle Blends
    private final int ruledOutInAperture;       // Ausgeschlossene Sterne in der Apertur
    private final double minDeltaMagInAperture; // Minimale ΔMag in der Apertur

    /**
     * Never passed in by the public constructor, which derives it from the flags; only the copy
     * constructor receives it explicitly.
     */
    private final LatteVettingStatus status;
    private final Long confirmedNebTicId;       // TIC ID des bestätigten NEB
    /**
     * Empty in base results; filled only through the copy constructor, which stores its own
     * ArrayList copy.
     */
    private final List<Double> coincidentTransitTimes;
    private final List<Double> nonCoincidentTransitTimes;

    /**
     * In copied results this is recomputed from status, so it is true only for PASSED there.
     */
    private final boolean passed;
    private final String summary;

    /**
     * Berechnet die kritische Magnituden-Differenz.
     * <p>
     * deltaMagCrit = 2.5 * log10(1 / (depthPpm / 1e6))
     * <p>
     * Beispiel: 980 ppm → deltaMagCrit ≈ 7.5
     *
     * @param transitDepthPpm Transit-Tiefe in ppm
     * @return Kritische Magnituden-Differenz, NaN bei ungültiger Tiefe
     */
    public static double calculateDeltaMagCrit(double transitDepthPpm) {
        // NaN, zero and negative depths return NaN, while depths above 1,000,000 ppm pass the
        // check and give a negative value; for example 10000 ppm gives 1 / 0.01 = 100, log10 = 2,
        // times 2.5 = 5.0.
        if (Double.isNaN(transitDepthPpm) || transitDepthPpm <= 0) {
            return Double.NaN;
        }
        return 2.5 * Math.log10(1.0 / (transitDepthPpm / 1_000_000.0));
    }

    /**
     * Erstellt ein nicht-anwendbares Ergebnis (z.B. bei fehlenden Daten).
     */
    public static LatteNearbyBlendTestResult notApplicable(String reason) {
        // Because applicable is false the status becomes SKIPPED even though passed is true, so
        // isPassed reports true while getStatus reports SKIPPED.
        return new LatteNearbyBlendTestResult(
                false,                  // applicable
                Double.NaN,             // deltaMagCrit
                Double.NaN,             // transitDepthPpm
                Double.NaN,             // targetMag
                0, 0, 0, 0,             // Blend-Statistiken
                Double.NaN,             // minDeltaMagInAperture
                true,                   // passed (nicht anwendbar = passed)
                reason
        );
    }

    /**
     * Konstruktor für vollständiges Ergebnis.
     */
    public LatteNearbyBlendTestResult(
            boolean applicable,
            double deltaMagCrit,
            double transitDepthPpm,
            double targetMag,
            int totalNearbyStars,
            int starsInAperture,
            int potentialBlendsInAperture,
            int ruledOutInAperture,
            double minDeltaMagInAperture,
            boolean passed,
            String summary) {
        this.applicable = applicable;
        this.deltaMagCrit = deltaMagCrit;
        this.transitDepthPpm = transitDepthPpm;
        this.targetMag = targetMag;
        this.totalNearbyStars = totalNearbyStars;
        this.starsInAperture = starsInAperture;
        this.potentialBlendsInAperture = potentialBlendsInAperture;
        this.ruledOutInAperture = ruledOutInAperture;
        this.minDeltaMagInAperture = minDeltaMagInAperture;
        // Not applicable gives SKIPPED, applicable and passed gives PASSED, applicable and not
        // passed gives WARNING; FAILED can only come from confirmedNeb.
        this.status = applicable ? (passed ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING) : LatteVettingStatus.SKIPPED;
        // A base result has no NEB and no transit times; confirmedNeb and warningBlend add them by
        // copying.
        this.confirmedNebTicId = null;
        this.coincidentTransitTimes = Collections.emptyList();
        this.nonCoincidentTransitTimes = Collections.emptyList();
        this.passed = passed;
        // A null summary is stored as an empty string so getSummary never returns null.
        this.summary = summary != null ? summary : "";
    }

    /**
     * Erstellt ein Fehlgeschlagen-Ergebnis (NEB bestätigt).
     */
    public static LatteNearbyBlendTestResult confirmedNeb(
            LatteNearbyBlendTestResult result,
            Long confirmedNebTicId,
            List<Double> coincidentTimes,
            List<Double> nonCoincidentTimes,
            String reason) {
        // The base's star statistics are kept, and only status, NEB ID, time lists and summary are
        // replaced; result must be non-null because the copy constructor reads its fields
        // directly.
        return new LatteNearbyBlendTestResult(
                result,
                LatteVettingStatus.FAILED,
                confirmedNebTicId,
                coincidentTimes,
                nonCoincidentTimes,
                reason
        );
    }

    /**
     * Erstellt ein Warning-Ergebnis (Blend möglich).
     */
    public static LatteNearbyBlendTestResult warningBlend(
            LatteNearbyBlendTestResult result,
            Long possibleConfirmedNebTicId,
            List<Double> coincidentTimes,
            List<Double> nonCoincidentTimes,
            String reason) {
        // The possible ID goes into the same field as a confirmed NEB, so hasConfirmedNeb also
        // returns true for a warning that names a star.
        return new LatteNearbyBlendTestResult(
                result,
                LatteVettingStatus.WARNING,
                possibleConfirmedNebTicId,
                coincidentTimes,
                nonCoincidentTimes,
                reason
        );
    }

    /**
     * Copies every statistic from base and takes status, NEB ID, lists and summary from the
     * arguments.
     */
    private LatteNearbyBlendTestResult(
            LatteNearbyBlendTestResult base,
            LatteVettingStatus status,
            Long confirmedNebTicId,
            List<Double> coincidentTransitTimes,
            List<Double> nonCoincidentTransitTimes,
            String summary) {
        this.applicable = base.applicable;
        this.deltaMagCrit = base.deltaMagCrit;
        this.transitDepthPpm = base.transitDepthPpm;
        this.targetMag = base.targetMag;
        this.totalNearbyStars = base.totalNearbyStars;
        this.starsInAperture = base.starsInAperture;
        this.potentialBlendsInAperture = base.potentialBlendsInAperture;
        this.ruledOutInAperture = base.ruledOutInAperture;
        this.minDeltaMagInAperture = base.minDeltaMagInAperture;
        // A null status falls back to SKIPPED, while applicable keeps the base's value, so the two
        // can disagree.
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.confirmedNebTicId = confirmedNebTicId;
        // The new ArrayList means later changes to the caller's lists do not reach this result;
        // null becomes an empty list.
        this.coincidentTransitTimes = coincidentTransitTimes != null ? new ArrayList<>(coincidentTransitTimes) : Collections.emptyList();
        this.nonCoincidentTransitTimes = nonCoincidentTransitTimes != null ? new ArrayList<>(nonCoincidentTransitTimes) : Collections.emptyList();
        // Derived again from the new status, so a WARNING copy of a passed base reports false.
        this.passed = this.status == LatteVettingStatus.PASSED;
        this.summary = summary != null ? summary : "";
    }

    public boolean isApplicable() {
        return applicable;
    }

    public double getDeltaMagCrit() {
        return deltaMagCrit;
    }

    public double getTransitDepthPpm() {
        return transitDepthPpm;
    }

    public double getTargetMag() {
        return targetMag;
    }

    public int getTotalNearbyStars() {
        return totalNearbyStars;
    }

    public int getStarsInAperture() {
        return starsInAperture;
    }

    public int getPotentialBlendsInAperture() {
        return potentialBlendsInAperture;
    }

    public int getRuledOutInAperture() {
        return ruledOutInAperture;
    }

    public double getMinDeltaMagInAperture() {
        return minDeltaMagInAperture;
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isFailed() {
        return status == LatteVettingStatus.FAILED;
    }

    public boolean isWarning() {
        return status == LatteVettingStatus.WARNING;
    }

    public Long getConfirmedNebTicId() {
        return confirmedNebTicId;
    }

    public boolean hasConfirmedNeb() {
        return confirmedNebTicId != null;
    }

    public List<Double> getCoincidentTransitTimes() {
        // Read-only wrapper: callers cannot modify the stored list through it.
        return Collections.unmodifiableList(coincidentTransitTimes);
    }

    public List<Double> getNonCoincidentTransitTimes() {
        return Collections.unmodifiableList(nonCoincidentTransitTimes);
    }

    public String getSummary() {
        return summary;
    }
}
