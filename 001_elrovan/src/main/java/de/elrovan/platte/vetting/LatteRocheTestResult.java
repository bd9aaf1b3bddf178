package de.elrovan.platte.vetting;

import java.util.Collections;
import java.util.List;

/**
 * Result of the LATTE Roche lobe test.
 */
public class LatteRocheTestResult {
    
    /**
     * Overall status is derived from the candidates in the public constructor. The copy
     * constructor reuses it rather than recomputing it.
     */
    private final boolean applicable;
    private final double stellarMassSun;
    private final double stellarMassErrorLower;
    private final double stellarMassErrorUpper;
    private final double stellarRadiusSun;
    private final double stellarRadiusErrorLower;
    private final double stellarRadiusErrorUpper;
    private final double semiMajorAxisAu;
    private final double semiMajorAxisRStar;
    private final double rocheRadiusAu;
    private final double rocheRadiusRStar;
    private final double planetDensityGcm3;
    private final int candidateCount;
    private final boolean passed;
    private final LatteVettingStatus status;
    private final List<CandidateInfo> candidateInfos;
    private final String summary;
    
    /**
     * Information about the Roche lobe test for a single candidate.
     */
    public record CandidateInfo(
        String candidateName,
        double periodDays,
        double semiMajorAxisAu,
        double semiMajorAxisRStar,
        double rocheRadiusAu,
        double rocheRadiusRStar,
        double planetDensityGcm3,
        String planetClassName,
        LatteVettingStatus status,
        boolean passed
    ) {
        /**
         * Constructor without density.
         */
        public CandidateInfo(String candidateName, double periodDays, double semiMajorAxisAu, 
                           double semiMajorAxisRStar, double rocheRadiusAu, double rocheRadiusRStar, 
                           boolean passed) {
            // Density is set to NaN and the class name to null. The status mirrors the passed
            // flag, so it is only PASSED or FAILED.
            this(candidateName, periodDays, semiMajorAxisAu, semiMajorAxisRStar, rocheRadiusAu, 
                 rocheRadiusRStar, Double.NaN, null, 
                 passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED, passed);
        }

        /**
         * Constructor with density but without class name.
         */
        public CandidateInfo(String candidateName, double periodDays, double semiMajorAxisAu, 
                           double semiMajorAxisRStar, double rocheRadiusAu, double rocheRadiusRStar, 
                           double planetDensityGcm3, boolean passed) {
            this(candidateName, periodDays, semiMajorAxisAu, semiMajorAxisRStar, rocheRadiusAu, 
                 rocheRadiusRStar, planetDensityGcm3, null,
                 passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED, passed);
        }

        /**
         * Constructor with class name but no explicit status.
         */
        public CandidateInfo(String candidateName, double periodDays, double semiMajorAxisAu, 
                           double semiMajorAxisRStar, double rocheRadiusAu, double rocheRadiusRStar, 
                           double planetDensityGcm3, String planetClassName, boolean passed) {
            this(candidateName, periodDays, semiMajorAxisAu, semiMajorAxisRStar, rocheRadiusAu, 
                 rocheRadiusRStar, planetDensityGcm3, planetClassName, 
                 passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED, passed);
        }
    }
    
    /**
     * Creates a result for when the test is not applicable.
     * 
     * @param stellarMassSun Stellar mass in solar masses (or Double.NaN)
     * @param stellarRadiusSun Stellar radius in solar radii (or Double.NaN)
     * @param candidateCount Number of candidates skipped
     * @param summary Summary message
     * @return Not-applicable result
     */
    public static LatteRocheTestResult notApplicable(double stellarMassSun, double stellarRadiusSun,
                                                      int candidateCount, String summary) {
        // applicable=false forces status SKIPPED, while passed is reported as true. The orbit,
        // Roche and density values are NaN, and the empty list makes getOrbitalPeriodDays NaN.
        return new LatteRocheTestResult(false, stellarMassSun, stellarRadiusSun,
                                         Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                                         candidateCount, true, Collections.emptyList(), summary);
    }

    /**
     * Creates a result for when the test is not applicable, with stellar parameter uncertainties.
     */
    public static LatteRocheTestResult notApplicable(double stellarMassSun, double stellarRadiusSun,
                                                      double stellarMassErrorLower, double stellarMassErrorUpper,
                                                      double stellarRadiusErrorLower, double stellarRadiusErrorUpper,
                                                      int candidateCount, String summary) {
        // Error bars are attached through a copy because the public constructor always leaves them
        // NaN.
        return notApplicable(stellarMassSun, stellarRadiusSun, candidateCount, summary)
            .withStellarErrors(stellarMassErrorLower, stellarMassErrorUpper,
                               stellarRadiusErrorLower, stellarRadiusErrorUpper);
    }
    
    /**
     * Creates a Roche lobe test result.
     * 
     * @param applicable Whether the test was applicable
     * @param stellarMassSun Stellar mass in solar masses
     * @param stellarRadiusSun Stellar radius in solar radii
     * @param semiMajorAxisAu Semi-major axis in AU
     * @param semiMajorAxisRStar Semi-major axis in stellar radii
     * @param rocheRadiusAu Roche radius in AU
     * @param rocheRadiusRStar Roche radius in stellar radii
     * @param planetDensityGcm3 Planet density in g/cm³
     * @param candidateCount Number of candidates tested
     * @param passed Whether the test passed
     * @param candidateInfos Per-candidate information
     * @param summary Summary message
     */
    public LatteRocheTestResult(boolean applicable, double stellarMassSun, double stellarRadiusSun,
                                 double semiMajorAxisAu, double semiMajorAxisRStar,
                                 double rocheRadiusAu, double rocheRadiusRStar,
                                 double planetDensityGcm3,
                                 int candidateCount, boolean passed,
                                 List<CandidateInfo> candidateInfos, String summary) {
        // This constructor has no error-bar parameters. All four stellar errors start as NaN and
        // are set only through withStellarErrors.
        this.applicable = applicable;
        this.stellarMassSun = stellarMassSun;
        this.stellarMassErrorLower = Double.NaN;
        this.stellarMassErrorUpper = Double.NaN;
        this.stellarRadiusSun = stellarRadiusSun;
        this.stellarRadiusErrorLower = Double.NaN;
        this.stellarRadiusErrorUpper = Double.NaN;
        this.semiMajorAxisAu = semiMajorAxisAu;
        this.semiMajorAxisRStar = semiMajorAxisRStar;
        this.rocheRadiusAu = rocheRadiusAu;
        this.rocheRadiusRStar = rocheRadiusRStar;
        this.planetDensityGcm3 = planetDensityGcm3;
        this.candidateCount = candidateCount;
        this.passed = passed;
        // This is an unmodifiable view of the caller's list, not a copy. A null list becomes
        // empty.
        this.candidateInfos = candidateInfos != null ? Collections.unmodifiableList(candidateInfos) : Collections.emptyList();
        this.summary = summary;

        // Determine overall status: if any candidate FAILED, overall is FAILED
        if (!applicable) {
            // When not applicable, the status is SKIPPED regardless of passed and candidates.
            this.status = LatteVettingStatus.SKIPPED;
        } else if (!this.candidateInfos.isEmpty()) {
            // Worst case wins: FAILED over WARNING over PASSED. SKIPPED or null candidate statuses
            // count as PASSED, and the passed flag is ignored.
            LatteVettingStatus worstStatus = LatteVettingStatus.PASSED;
            for (CandidateInfo info : this.candidateInfos) {
                if (info.status() == LatteVettingStatus.FAILED) {
                    worstStatus = LatteVettingStatus.FAILED;
                    // FAILED is the worst result, so scanning can stop.
                    break;
                } else if (info.status() == LatteVettingStatus.WARNING) {
                    worstStatus = LatteVettingStatus.WARNING;
                }
            }
            this.status = worstStatus;
        } else {
            // Without candidate entries, the passed flag decides.
            this.status = passed ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED;
        }
    }
    
    public boolean isApplicable() {
        return applicable;
    }
    
    /**
     * Creates a copy of this result with stellar parameter error bars added.
     *
     * @param stellarMassErrorLower Lower error in stellar mass (M_sun)
     * @param stellarMassErrorUpper Upper error in stellar mass (M_sun)
     * @param stellarRadiusErrorLower Lower error in stellar radius (R_sun)
     * @param stellarRadiusErrorUpper Upper error in stellar radius (R_sun)
     * @return A new LatteRocheTestResult with stellar error bars
     */
    public LatteRocheTestResult withStellarErrors(double stellarMassErrorLower, double stellarMassErrorUpper,
                                                   double stellarRadiusErrorLower, double stellarRadiusErrorUpper) {
        // Returns a new instance; this one is left unchanged.
        return new LatteRocheTestResult(this, stellarMassErrorLower, stellarMassErrorUpper,
                                         stellarRadiusErrorLower, stellarRadiusErrorUpper);
    }

    /**
     * Private constructor for creating a copy with stellar errors.
     */
    private LatteRocheTestResult(LatteRocheTestResult original,
                                  double stellarMassErrorLower, double stellarMassErrorUpper,
                                  double stellarRadiusErrorLower, double stellarRadiusErrorUpper) {
        this.applicable = original.applicable;
        this.stellarMassSun = original.stellarMassSun;
        this.stellarMassErrorLower = stellarMassErrorLower;
        this.stellarMassErrorUpper = stellarMassErrorUpper;
        this.stellarRadiusSun = original.stellarRadiusSun;
        this.stellarRadiusErrorLower = stellarRadiusErrorLower;
        this.stellarRadiusErrorUpper = stellarRadiusErrorUpper;
        this.semiMajorAxisAu = original.semiMajorAxisAu;
        this.semiMajorAxisRStar = original.semiMajorAxisRStar;
        this.rocheRadiusAu = original.rocheRadiusAu;
        this.rocheRadiusRStar = original.rocheRadiusRStar;
        this.planetDensityGcm3 = original.planetDensityGcm3;
        this.candidateCount = original.candidateCount;
        this.passed = original.passed;
        // Status is copied, not recomputed. The candidate list is shared, which is safe only
        // because it is already unmodifiable.
        this.status = original.status;
        this.candidateInfos = original.candidateInfos;
        this.summary = original.summary;
    }

    public double getStellarMassSun() {
        return stellarMassSun;
    }

    public double getStellarMassErrorLower() {
        return stellarMassErrorLower;
    }

    public double getStellarMassErrorUpper() {
        return stellarMassErrorUpper;
    }

    /**
     * True if either bound is set; the other may still be NaN.
     */
    public boolean hasStellarMassError() {
        return !Double.isNaN(stellarMassErrorLower) || !Double.isNaN(stellarMassErrorUpper);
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
        return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
    }
    
    public double getSemiMajorAxisAu() {
        return semiMajorAxisAu;
    }
    
    public double getSemiMajorAxisRStar() {
        return semiMajorAxisRStar;
    }
    
    public double getRocheRadiusAu() {
        return rocheRadiusAu;
    }
    
    public double getRocheRadiusRStar() {
        return rocheRadiusRStar;
    }

    public double getPlanetDensityGcm3() {
        return planetDensityGcm3;
    }
    
    /**
     * Returns the orbital period of the first candidate in days.
     */
    public double getOrbitalPeriodDays() {
        // Only the first candidate's period is reported. The result is NaN when there are no
        // candidates, for example from notApplicable.
        if (candidateInfos.isEmpty()) {
            return Double.NaN;
        }
        return candidateInfos.get(0).periodDays();
    }
    
    public int getCandidateCount() {
        return candidateCount;
    }
    
    public boolean isPassed() {
        return passed;
    }
    
    public List<CandidateInfo> getCandidateInfos() {
        return candidateInfos;
    }
    
    public String getSummary() {
        return summary;
    }

    public LatteVettingStatus getStatus() {
        return status;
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
        for (CandidateInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateName)) {
                // The first loose match in list order wins. A null candidate status falls back to
                // its passed flag.
                return info.status() != null ? info.status() : (info.passed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED);
            }
        }

        // Fall back to overall status
        return status;
    }

    /**
     * Same loose rules as the radius result: equality ignoring case, containment either way
     * (case-sensitive), then equal digit strings whose trailing letter suffixes, if both present,
     * agree. An empty name is contained in every string, so it matches the first entry.
     */
    private static boolean matchesCandidate(String infoName, String candidateName) {
        if (infoName == null || candidateName == null) {
            return false;
        }
        if (infoName.equalsIgnoreCase(candidateName)) {
            return true;
        }
        if (infoName.contains(candidateName) || candidateName.contains(infoName)) {
            return true;
        }
        String infoNum = infoName.replaceAll("[^0-9]", "");
        String candidateNum = candidateName.replaceAll("[^0-9]", "");
        String infoSuffix = LattePlanetaryRadiusTestResult.letterSuffix(infoName);
        String candidateSuffix = LattePlanetaryRadiusTestResult.letterSuffix(candidateName);
        // The non-empty check stops digit-free names, which both reduce to "", from matching each
        // other.
        return !infoNum.isEmpty() && infoNum.equals(candidateNum)
                && (infoSuffix.isEmpty() || candidateSuffix.isEmpty() || infoSuffix.equalsIgnoreCase(candidateSuffix));
    }
}
