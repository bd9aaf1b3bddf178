/*
 * Holds the immutable outcome of the demographic plausibility check: overall status and
 * disposition, stellar parameters with optional errors, the first candidate's radius and period,
 * per-candidate entries and a summary. The shorter constructors chain into the full one and fill
 * missing errors with NaN and a missing list with an empty list. The full constructor turns a null
 * status or disposition into SKIPPED and a null summary into an empty string. The per-candidate
 * lookups match a given designation against the stored candidate names loosely and fall back to
 * the overall values.
 */
package de.elrovan.platte.vetting;

import java.util.Collections;
import java.util.List;

public class LatteDemographicTestResult {

    /**
     * Overall or per-candidate verdict. SKIPPED marks a check that was not run, for example when
     * the constructor receives a null disposition.
     */
    public enum Disposition {
        STANDARD_MATCH("Standard demographic match"),
        UNUSUAL_RARE("Unusual / rare parameter space"),
        ASTROPHYSICALLY_IMPROBABLE("Astrophysically improbable / high blend suspicion"),
        SKIPPED("Skipped");

        private final String displayText;

        Disposition(String displayText) {
            this.displayText = displayText;
        }

        public String getDisplayText() {
            return displayText;
        }
    }

    /**
     * Verdict for one candidate. The status and disposition are set as pairs: PASSED with
     * STANDARD_MATCH, and WARNING with either of the flagged dispositions.
     */
    public record CandidateDemographicInfo(
            String candidateName,
            LatteVettingStatus status,
            Disposition disposition,
            double planetRadiusEarth,
            double orbitalPeriodDays,
            String notes
    ) {}

    private final LatteVettingStatus status;
    private final Disposition disposition;
    private final double stellarTeff;
    private final double stellarTeffErrorLower;
    private final double stellarTeffErrorUpper;
    private final double stellarRadius;
    private final double stellarRadiusErrorLower;
    private final double stellarRadiusErrorUpper;
    /**
     * The radius and period of the first candidate only, kept for callers that read one value
     * rather than the list.
     */
    private final double planetRadiusEarth;
    private final double orbitalPeriodDays;
    private final List<CandidateDemographicInfo> candidateInfos;
    private final String summary;

    public LatteDemographicTestResult(LatteVettingStatus status,
                                      Disposition disposition,
                                      double stellarTeff,
                                      double stellarRadius,
                                      double planetRadiusEarth,
                                      double orbitalPeriodDays,
                                      String summary) {
        // Chains through the 8-argument constructor with an empty candidate list.
        this(status, disposition, stellarTeff, stellarRadius, planetRadiusEarth, orbitalPeriodDays, Collections.emptyList(), summary);
    }

    public LatteDemographicTestResult(LatteVettingStatus status,
                                      Disposition disposition,
                                      double stellarTeff,
                                      double stellarRadius,
                                      double planetRadiusEarth,
                                      double orbitalPeriodDays,
                                      List<CandidateDemographicInfo> candidateInfos,
                                      String summary) {
        // The four stellar error fields become NaN, so hasStellarTeffError and
        // hasStellarRadiusError return false.
        this(status, disposition, stellarTeff, Double.NaN, Double.NaN, stellarRadius, Double.NaN, Double.NaN, planetRadiusEarth, orbitalPeriodDays, candidateInfos, summary);
    }

    public LatteDemographicTestResult(LatteVettingStatus status,
                                      Disposition disposition,
                                      double stellarTeff,
                                      double stellarTeffErrorLower,
                                      double stellarTeffErrorUpper,
                                      double stellarRadius,
                                      double stellarRadiusErrorLower,
                                      double stellarRadiusErrorUpper,
                                      double planetRadiusEarth,
                                      double orbitalPeriodDays,
                                      List<CandidateDemographicInfo> candidateInfos,
                                      String summary) {
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.disposition = disposition != null ? disposition : Disposition.SKIPPED;
        this.stellarTeff = stellarTeff;
        this.stellarTeffErrorLower = stellarTeffErrorLower;
        this.stellarTeffErrorUpper = stellarTeffErrorUpper;
        this.stellarRadius = stellarRadius;
        this.stellarRadiusErrorLower = stellarRadiusErrorLower;
        this.stellarRadiusErrorUpper = stellarRadiusErrorUpper;
        this.planetRadiusEarth = planetRadiusEarth;
        this.orbitalPeriodDays = orbitalPeriodDays;
        // Wrapped as an unmodifiable view, so callers of getCandidateInfos cannot add or remove
        // entries. The field is never null after construction.
        this.candidateInfos = candidateInfos != null ? Collections.unmodifiableList(candidateInfos) : Collections.emptyList();
        this.summary = summary != null ? summary : "";
    }

    public static LatteDemographicTestResult skipped(String summary) {
        // A skipped result has NaN for every numeric value, an empty candidate list, and SKIPPED
        // for both status and disposition.
        return new LatteDemographicTestResult(LatteVettingStatus.SKIPPED, Disposition.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Collections.emptyList(), summary);
    }

    public LatteVettingStatus getStatus() { return status; }
    public Disposition getDisposition() { return disposition; }
    
    /**
     * Returns a new instance with the four error values replaced. The receiver is left unchanged.
     */
    public LatteDemographicTestResult withStellarErrors(double teffErrLo, double teffErrUp, double rErrLo, double rErrUp) {
        return new LatteDemographicTestResult(status, disposition, stellarTeff, teffErrLo, teffErrUp, stellarRadius, rErrLo, rErrUp, planetRadiusEarth, orbitalPeriodDays, candidateInfos, summary);
    }
    
    public double getStellarTeff() { return stellarTeff; }
    public double getStellarTeffErrorLower() { return stellarTeffErrorLower; }
    public double getStellarTeffErrorUpper() { return stellarTeffErrorUpper; }
    /**
     * True when at least one side of the error is known. A one-sided error therefore counts as
     * present.
     */
    public boolean hasStellarTeffError() { return !Double.isNaN(stellarTeffErrorLower) || !Double.isNaN(stellarTeffErrorUpper); }
    
    public double getStellarRadius() { return stellarRadius; }
    public double getStellarRadiusErrorLower() { return stellarRadiusErrorLower; }
    public double getStellarRadiusErrorUpper() { return stellarRadiusErrorUpper; }
    public boolean hasStellarRadiusError() { return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper); }
    
    public double getPlanetRadiusEarth() { return planetRadiusEarth; }
    public double getOrbitalPeriodDays() { return orbitalPeriodDays; }
    public List<CandidateDemographicInfo> getCandidateInfos() { return candidateInfos; }
    public String getSummary() { return summary; }

    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }

    /**
     * A skipped check counts as passed, so only a WARNING or any other status makes this false.
     */
    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED || status == LatteVettingStatus.SKIPPED;
    }

    /**
     * A skipped result answers SKIPPED for any candidate. Otherwise the first stored name that
     * matches decides, and an unmatched or null designation gets the overall status.
     */
    public LatteVettingStatus getStatusForCandidate(String candidateDesignationOrName) {
        if (status == LatteVettingStatus.SKIPPED) {
            return LatteVettingStatus.SKIPPED;
        }
        if (candidateInfos == null || candidateInfos.isEmpty() || candidateDesignationOrName == null) {
            return status;
        }
        for (CandidateDemographicInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateDesignationOrName)) {
                return info.status();
            }
        }
        return status;
    }

    /**
     * Unlike the status lookup, this one does not short-circuit on SKIPPED. An unmatched name
     * returns the overall disposition.
     */
    public Disposition getDispositionForCandidate(String candidateDesignationOrName) {
        if (candidateInfos == null || candidateDesignationOrName == null) {
            return disposition;
        }
        for (CandidateDemographicInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateDesignationOrName)) {
                return info.disposition();
            }
        }
        return disposition;
    }

    /**
     * Matching is loose and symmetric. It accepts case-insensitive equality, containment in either
     * direction, or equal digit-only strings. Example: "Candidate .02" and "planet 02" both reduce
     * to "02" and match. Names without digits match only through the first two tests.
     */
    private static boolean matchesCandidate(String name1, String name2) {
        if (name1 == null || name2 == null) return false;
        if (name1.equalsIgnoreCase(name2)) return true;
        if (name1.contains(name2) || name2.contains(name1)) return true;
        String numericOnly1 = name1.replaceAll("[^0-9]", "");
        String numericOnly2 = name2.replaceAll("[^0-9]", "");
        return !numericOnly1.isEmpty() && numericOnly1.equals(numericOnly2);
    }
}
