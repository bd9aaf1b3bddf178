package de.elrovan.platte.vetting;

import java.util.Collections;
import java.util.List;

/**
 * Result of the LATTE planetary radius test.
 */
public class LattePlanetaryRadiusTestResult {
    /**
     * Overall status is derived from the candidate list in the canonical constructor, not passed
     * in. The passed flag is kept separately and can disagree with it.
     */
    private final boolean applicable;
    private final double stellarRadiusSun;
    private final double stellarRadiusErrorLower;
    private final double stellarRadiusErrorUpper;
    private final double transitDepthPpm;
    private final double planetRadiusJupiter;
    private final double planetRadiusEarth;
    private final double minDetectableRadiusEarth;
    private final double minDetectableRadiusJupiter;
    private final List<CandidateRadiusInfo> candidateInfos;
    private final boolean passed;
    private final LatteVettingStatus status;
    private final String summary;


    /**
     * Per-candidate radius information.
     * Includes optional radius uncertainties (in R_Jup and R_Earth).
     * 
     * @param candidateName Name of the candidate planet
     * @param depthPpm Transit depth in ppm
     * @param planetRadiusJupiter Planet radius in Jupiter radii
     * @param planetRadiusJupiterLower Lower error in planet radius (R_Jup)
     * @param planetRadiusJupiterUpper Upper error in planet radius (R_Jup)
     * @param planetRadiusEarth Planet radius in Earth radii
     * @param planetRadiusEarthLower Lower error in planet radius (R_Earth)
     * @param planetRadiusEarthUpper Upper error in planet radius (R_Earth)
     * @param minDetectableRadiusEarth Minimum detectable radius in Earth radii
     * @param minDetectableRadiusJupiter Minimum detectable radius in Jupiter radii
     * @param status Vetting status for this candidate
     * @param notes Additional notes about this candidate
     */
    public record CandidateRadiusInfo(
        String candidateName,
        double depthPpm,
        double planetRadiusJupiter,
        double planetRadiusJupiterLower,
        double planetRadiusJupiterUpper,
        double planetRadiusEarth,
        double planetRadiusEarthLower,
        double planetRadiusEarthUpper,
        double minDetectableRadiusEarth,
        double minDetectableRadiusJupiter,
        LatteVettingStatus status,
        String notes
    ) {
        /**
         * Constructor without radius uncertainties.
         */
        public CandidateRadiusInfo(String candidateName, double depthPpm,
                                   double planetRadiusJupiter, double planetRadiusEarth,
                                   double minDetectableRadiusEarth, double minDetectableRadiusJupiter,
                                   boolean passed, String notes) {
            // Radius uncertainties are set to NaN. The boolean maps only to PASSED or FAILED, so
            // this constructor never yields WARNING or SKIPPED.
            this(candidateName, depthPpm, planetRadiusJupiter, Double.NaN, Double.NaN,
                 planetRadiusEarth, Double.NaN, Double.NaN,
                 minDetectableRadiusEarth, minDetectableRadiusJupiter,
                 passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED,
                 notes);
        }

        /**
         * Returns true if this candidate passed or skipped the vetting test.
         */
        public boolean passed() {
            // SKIPPED counts as passing here, WARNING does not. A null status gives false.
            return status == LatteVettingStatus.PASSED || status == LatteVettingStatus.SKIPPED;
        }

        /**
         * Returns true if this candidate has a WARNING status.
         */
        public boolean isWarning() {
            return status == LatteVettingStatus.WARNING;
        }

        /**
         * Returns true if this candidate FAILED the vetting test.
         */
        public boolean isFailed() {
            return status == LatteVettingStatus.FAILED;
        }
    }

    /**
     * Constructor without stellar radius error.
     */
    public LattePlanetaryRadiusTestResult(boolean applicable,
                                          double stellarRadiusSun,
                                          double transitDepthPpm,
                                          double planetRadiusJupiter,
                                          double planetRadiusEarth,
                                          boolean passed,
                                          String summary) {
        // With no candidate list, the status comes from the passed flag, or is SKIPPED when not
        // applicable.
        this(applicable, stellarRadiusSun, Double.NaN, Double.NaN, transitDepthPpm, planetRadiusJupiter, planetRadiusEarth,
             Double.NaN, Double.NaN, Collections.emptyList(), passed, summary);
    }

    /**
     * Constructor with candidate radius info and min detection thresholds, without stellar radius error.
     */
    public LattePlanetaryRadiusTestResult(boolean applicable,
                                          double stellarRadiusSun,
                                          double transitDepthPpm,
                                          double planetRadiusJupiter,
                                          double planetRadiusEarth,
                                          double minDetectableRadiusEarth,
                                          double minDetectableRadiusJupiter,
                                          List<CandidateRadiusInfo> candidateInfos,
                                          boolean passed,
                                          String summary) {
        this(applicable, stellarRadiusSun, Double.NaN, Double.NaN, transitDepthPpm, planetRadiusJupiter, planetRadiusEarth,
             minDetectableRadiusEarth, minDetectableRadiusJupiter, candidateInfos, passed, summary);
    }

    /**
     * Canonical constructor. Every other constructor delegates here, so the status is worked out
     * only here.
     */
    public LattePlanetaryRadiusTestResult(boolean applicable,
                                          double stellarRadiusSun,
                                          double stellarRadiusErrorLower,
                                          double stellarRadiusErrorUpper,
                                          double transitDepthPpm,
                                          double planetRadiusJupiter,
                                          double planetRadiusEarth,
                                          double minDetectableRadiusEarth,
                                          double minDetectableRadiusJupiter,
                                          List<CandidateRadiusInfo> candidateInfos,
                                          boolean passed,
                                          String summary) {
        this.applicable = applicable;
        this.stellarRadiusSun = stellarRadiusSun;
        this.stellarRadiusErrorLower = stellarRadiusErrorLower;
        this.stellarRadiusErrorUpper = stellarRadiusErrorUpper;
        this.transitDepthPpm = transitDepthPpm;
        this.planetRadiusJupiter = planetRadiusJupiter;
        this.planetRadiusEarth = planetRadiusEarth;
        this.minDetectableRadiusEarth = minDetectableRadiusEarth;
        this.minDetectableRadiusJupiter = minDetectableRadiusJupiter;
        // This is an unmodifiable view of the caller's list, not a copy. A null list becomes
        // empty, so candidateInfos is never null afterwards.
        this.candidateInfos = candidateInfos != null ? Collections.unmodifiableList(candidateInfos) : Collections.emptyList();
        this.passed = passed;
        this.summary = summary;

        // Determine overall status: if any candidate FAILED, overall is FAILED
        if (!applicable) {
            // When not applicable, the status is SKIPPED whatever the passed flag and candidates
            // say.
            this.status = LatteVettingStatus.SKIPPED;
        } else if (!this.candidateInfos.isEmpty()) {
            // Worst case wins: FAILED over WARNING over PASSED. SKIPPED or null candidate statuses
            // count as PASSED. The passed flag is ignored here. Example: [PASSED, WARNING] gives
            // WARNING, and [WARNING, FAILED] gives FAILED.
            LatteVettingStatus worstStatus = LatteVettingStatus.PASSED;
            for (CandidateRadiusInfo info : this.candidateInfos) {
                if (info.status() == LatteVettingStatus.FAILED) {
                    worstStatus = LatteVettingStatus.FAILED;
                    // FAILED is the worst possible result, so the rest need not be checked.
                    break;
                } else if (info.status() == LatteVettingStatus.WARNING) {
                    worstStatus = LatteVettingStatus.WARNING;
                }
            }
            this.status = worstStatus;
        } else {
            // No per-candidate data, so the caller's passed flag decides.
            this.status = passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED;
        }
    }

    public boolean isApplicable() {
        return applicable;
    }

    public double getStellarRadiusSun() {
        return stellarRadiusSun;
    }

    public double getStellarRadiusErrorLower() {
        return stellarRadiusErrorLower;
    }

    public double getStellarRadiusErrorUpper() {
        return stellarRadiusErrorUpper;
    }

    public boolean hasStellarRadiusError() {
        // True if either bound is set; the other bound may still be NaN.
        return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
    }

    public double getTransitDepthPpm() {
        return transitDepthPpm;
    }

    public double getPlanetRadiusJupiter() {
        return planetRadiusJupiter;
    }

    public double getPlanetRadiusEarth() {
        return planetRadiusEarth;
    }

    public double getMinDetectableRadiusEarth() {
        return minDetectableRadiusEarth;
    }

    public double getMinDetectableRadiusJupiter() {
        return minDetectableRadiusJupiter;
    }

    public List<CandidateRadiusInfo> getCandidateInfos() {
        return candidateInfos;
    }

    public boolean isPassed() {
        return passed;
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Get the vetting status for a specific candidate by name.
     * If candidate-level info is available, returns that status.
     * Otherwise returns the overall status.
     */
    public LatteVettingStatus getStatusForCandidate(String candidateName) {
        if (!applicable) {
            return LatteVettingStatus.SKIPPED;
        }

        // A null name, or no candidates, falls back to the overall status.
        if (candidateInfos == null || candidateInfos.isEmpty() || candidateName == null) {
            return status;
        }

        // Try to find matching candidate
        for (CandidateRadiusInfo info : candidateInfos) {
            // The first match in list order wins. Because matching is loose, several entries can
            // match, so order matters.
            if (matchesCandidate(info.candidateName(), candidateName)) {
                // A null candidate status makes passed() false, so it reports FAILED.
                return info.status() != null ? info.status() : (info.passed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED);
            }
        }

        // Fall back to overall status
        return status;
    }

    /**
     * Get the full candidate info for a specific candidate by name.
     * Returns null if no matching candidate is found.
     */
    public CandidateRadiusInfo getCandidateInfo(String candidateName) {
        // Unlike getStatusForCandidate, this ignores the applicable flag.
        if (candidateInfos == null || candidateName == null) {
            return null;
        }
        for (CandidateRadiusInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Tries, in order: equality ignoring case, containment either way (case-sensitive), then equal
     * digit strings whose trailing letter suffixes, if both present, agree. Example: "TOI 123.01"
     * and "toi-123.01" differ in text but both reduce to "12301". An empty name is contained in
     * every string, so it matches the first entry.
     */
    private static boolean matchesCandidate(String infoName, String candidateName) {
        if (infoName == null || candidateName == null) {
            return false;
        }
        // Flexible matching
        if (infoName.equalsIgnoreCase(candidateName)) {
            return true;
        }
        if (infoName.contains(candidateName) || candidateName.contains(infoName)) {
            return true;
        }
        // Try extracting numeric part
        String infoNum = infoName.replaceAll("[^0-9]", "");
        String candidateNum = candidateName.replaceAll("[^0-9]", "");
        // Names with no digits must not match each other just because both reduce to "".
        if (!infoNum.isEmpty() && infoNum.equals(candidateNum)) {
            String infoSuffix = letterSuffix(infoName);
            String candidateSuffix = letterSuffix(candidateName);
            if (infoSuffix.isEmpty() || candidateSuffix.isEmpty()
                    || infoSuffix.equalsIgnoreCase(candidateSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the letters after the last digit of the name, e.g. "b" for "Kepler-10 b".
     */
    static String letterSuffix(String name) {
        return name.replaceAll("^.*[0-9]", "").replaceAll("[^A-Za-z]", "");
    }
}
