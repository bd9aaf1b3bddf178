/*
 * Gathers the outcomes of eighteen vetting tests for one candidate into one object with final
 * fields, together with lists of incomplete-transit warnings, potential planets and transit
 * events. Every constructor route ends in the Builder constructor. The positional constructors
 * fill a Builder and pass it on. The Builder constructor copies the references, puts skipped
 * placeholders in place of four missing tests, and turns the three lists into unmodifiable copies.
 * The per-test convenience methods read through to the stored result and return fixed fallbacks
 * when a test is absent. isAllPassed combines the per-test pass checks, and withOddEvenResult
 * returns a copy with only the odd-even result replaced.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteIncompleteTransitWarning;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gesamtergebnis aller Vetting-Tests fuer einen Kandidaten.
 * <p>
 * Fasst alle Vetting-Ergebnisse zusammen und bietet Convenience-Methoden
 * fuer den Zugriff auf spezifische Testergebnisse.
 * </p>
 */
public class LatteVettingResult {

    /**
     * Each test field holds null when that test was not supplied, except the four fields that the
     * Builder constructor fills with skipped placeholders. The convenience methods below treat
     * null as an absent test and answer with fallbacks instead of throwing.
     */
    private final LatteOddEvenTestResult oddEvenResult;
    private final LatteSecondaryEclipseTestResult secondaryEclipseResult;
    private final LatteEllipsoidalTestResult ellipsoidalResult;
    private final LatteMomentumDumpTestResult momentumDumpResult;
    private final LattePlanetaryRadiusTestResult planetaryRadiusResult;
    private final LattePhotometricNoiseTestResult photometricNoiseResult;
    private final LatteRocheTestResult rocheTestResult;
    private final LatteNearbyBlendTestResult nearbyBlendResult;
    private final LatteCentroidOffsetTestResult centroidOffsetResult;
    private final LatteSapVsPdcsapTestResult sapVsPdcsapResult;
    private final LatteApertureSizeTestResult apertureSizeResult;
    private final LatteBackgroundSpikeTestResult backgroundSpikeResult;
    private final LatteCentroidMotionTestResult centroidMotionResult;
    private final LatteNearestNeighboursTestResult nearestNeighboursResult;
    private final LatteDemographicTestResult demographicResult;
    private final LatteStellarAgeTestResult stellarAgeResult;
    private final LatteStarspotTestResult starspotResult;
    private final LatteTransitAsymmetryTestResult transitAsymmetryResult;
    /**
     * The three list fields never hold null after construction. Each holds either an unmodifiable
     * copy of the Builder's list or the immutable empty list, so callers cannot change them
     * through the getters.
     */
    private final java.util.List<LatteIncompleteTransitWarning> incompleteTransitWarnings;
    private final java.util.List<LattePotentialPlanet> potentialPlanets;
    private final java.util.List<LatteTransitEvent> transitEvents;

    /**
     * Three-result form. Ellipsoidal and every test from planetary radius on stay null. The four
     * defaulted tests become skipped placeholders, and all three lists come out empty because the
     * Builder starts them as empty lists.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteMomentumDumpTestResult momentumDumpResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .momentumDumpResult(momentumDumpResult));
    }

    /**
     * Adds planetary radius and photometric noise to the three-result form. The remaining fields
     * get the same defaults as there.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteMomentumDumpTestResult momentumDumpResult,
                              LattePlanetaryRadiusTestResult planetaryRadiusResult,
                              LattePhotometricNoiseTestResult photometricNoiseResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult));
    }

    /**
     * Extends the five-result form with the Roche-limit result. SAP vs PDCSAP, aperture size,
     * background spike, centroid motion and nearest neighbours remain null.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteMomentumDumpTestResult momentumDumpResult,
                              LattePlanetaryRadiusTestResult planetaryRadiusResult,
                              LattePhotometricNoiseTestResult photometricNoiseResult,
                              LatteRocheTestResult rocheTestResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheTestResult));
    }

    /**
     * Same as the six-result form plus the nearby-blend result.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteMomentumDumpTestResult momentumDumpResult,
                              LattePlanetaryRadiusTestResult planetaryRadiusResult,
                              LattePhotometricNoiseTestResult photometricNoiseResult,
                              LatteRocheTestResult rocheTestResult,
                              LatteNearbyBlendTestResult nearbyBlendResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheTestResult)
                .nearbyBlendResult(nearbyBlendResult));
    }

    /**
     * Same as the seven-result form plus the centroid-offset result.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteMomentumDumpTestResult momentumDumpResult,
                              LattePlanetaryRadiusTestResult planetaryRadiusResult,
                              LattePhotometricNoiseTestResult photometricNoiseResult,
                              LatteRocheTestResult rocheTestResult,
                              LatteNearbyBlendTestResult nearbyBlendResult,
                              LatteCentroidOffsetTestResult centroidOffsetResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheTestResult)
                .nearbyBlendResult(nearbyBlendResult)
                .centroidOffsetResult(centroidOffsetResult));
    }

    /**
     * Here the ellipsoidal result sits in third position, between secondary eclipse and momentum
     * dump. The argument order therefore differs from the shorter constructors, where momentum
     * dump comes third.
     */
    public LatteVettingResult(LatteOddEvenTestResult oddEvenResult,
                              LatteSecondaryEclipseTestResult secondaryEclipseResult,
                              LatteEllipsoidalTestResult ellipsoidalResult,
                              LatteMomentumDumpTestResult momentumDumpResult,
                              LattePlanetaryRadiusTestResult planetaryRadiusResult,
                              LattePhotometricNoiseTestResult photometricNoiseResult,
                              LatteRocheTestResult rocheTestResult,
                              LatteNearbyBlendTestResult nearbyBlendResult,
                              LatteCentroidOffsetTestResult centroidOffsetResult) {
        this(new Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryEclipseResult)
                .ellipsoidalResult(ellipsoidalResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheTestResult)
                .nearbyBlendResult(nearbyBlendResult)
                .centroidOffsetResult(centroidOffsetResult));
    }

    /**
     * Copies each test reference as given, so a null from the Builder stays null in the matching
     * field. Callers usually reach this constructor through Builder.build().
     */
    public LatteVettingResult(Builder builder) {
        this.oddEvenResult = builder.oddEvenResult;
        this.secondaryEclipseResult = builder.secondaryEclipseResult;
        this.ellipsoidalResult = builder.ellipsoidalResult;
        this.momentumDumpResult = builder.momentumDumpResult;
        this.planetaryRadiusResult = builder.planetaryRadiusResult;
        this.photometricNoiseResult = builder.photometricNoiseResult;
        this.rocheTestResult = builder.rocheTestResult;
        this.nearbyBlendResult = builder.nearbyBlendResult;
        this.centroidOffsetResult = builder.centroidOffsetResult;
        this.sapVsPdcsapResult = builder.sapVsPdcsapResult;
        this.apertureSizeResult = builder.apertureSizeResult;
        this.backgroundSpikeResult = builder.backgroundSpikeResult;
        this.centroidMotionResult = builder.centroidMotionResult;
        this.nearestNeighboursResult = builder.nearestNeighboursResult;
        // Demographic, stellar age, starspot and transit asymmetry are not kept as null. A missing
        // value is replaced by that type's skipped result with the message "Not evaluated.", so
        // their getters and pass checks answer from that placeholder.
        this.demographicResult = builder.demographicResult != null
                ? builder.demographicResult
                : LatteDemographicTestResult.skipped("Not evaluated.");
        this.stellarAgeResult = builder.stellarAgeResult != null
                ? builder.stellarAgeResult
                : LatteStellarAgeTestResult.skipped("Not evaluated.");
        this.starspotResult = builder.starspotResult != null
                ? builder.starspotResult
                : LatteStarspotTestResult.skipped("Not evaluated.");
        this.transitAsymmetryResult = builder.transitAsymmetryResult != null
                ? builder.transitAsymmetryResult
                : LatteTransitAsymmetryTestResult.skipped("Not evaluated.");
        // The list is copied into a fresh ArrayList before it is wrapped. Later changes to the
        // Builder's list therefore cannot reach this instance. A null list becomes the immutable
        // empty list.
        this.incompleteTransitWarnings = builder.incompleteTransitWarnings != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.incompleteTransitWarnings))
                : Collections.emptyList();
        this.potentialPlanets = builder.potentialPlanets != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.potentialPlanets))
                : Collections.emptyList();
        this.transitEvents = builder.transitEvents != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.transitEvents))
                : Collections.emptyList();
    }

    /**
     * Plain accessors like this one return the stored reference, which is null when the test was
     * not supplied. The wrapper methods further down hide that null behind fallbacks.
     */
    public LatteOddEvenTestResult getOddEvenResult() {
        return oddEvenResult;
    }

    public LatteSecondaryEclipseTestResult getSecondaryEclipseResult() {
        return secondaryEclipseResult;
    }

    /**
     * Null unless the ellipsoidal result was supplied, through the nine-argument constructor or
     * the Builder.
     */
    public LatteEllipsoidalTestResult getEllipsoidalResult() {
        return ellipsoidalResult;
    }

    public LatteMomentumDumpTestResult getMomentumDumpResult() {
        return momentumDumpResult;
    }

    public LattePlanetaryRadiusTestResult getPlanetaryRadiusResult() {
        return planetaryRadiusResult;
    }

    public LattePhotometricNoiseTestResult getPhotometricNoiseResult() {
        return photometricNoiseResult;
    }

    public LatteRocheTestResult getRocheTestResult() {
        return rocheTestResult;
    }

    public LatteNearbyBlendTestResult getNearbyBlendResult() {
        return nearbyBlendResult;
    }

    // Convenience-Methoden fuer Odd-Even

    public boolean isOddEvenApplicable() {
        // False both when no odd-even result exists and when the result reports itself not
        // applicable. Check this before trusting the 0.0 fallbacks of the getters that follow.
        return oddEvenResult != null && oddEvenResult.isApplicable();
    }

    /**
     * Returns 0.0 when the test is absent. Without isOddEvenApplicable that value cannot be told
     * apart from a measured depth of zero.
     */
    public double getOddMeanDepthPpm() {
        return oddEvenResult != null ? oddEvenResult.getOddMeanDepthPpm() : 0.0;
    }

    public double getEvenMeanDepthPpm() {
        return oddEvenResult != null ? oddEvenResult.getEvenMeanDepthPpm() : 0.0;
    }

    public double getDepthDifferencePpm() {
        return oddEvenResult != null ? oddEvenResult.getDepthDifferencePpm() : 0.0;
    }

    /**
     * Falls back to 0.0 sigma, like the depth getters above.
     */
    public double getOddEvenSignificanceSigma() {
        return oddEvenResult != null ? oddEvenResult.getSignificanceSigma() : 0.0;
    }

    /**
     * An absent test counts as passed. Only a present result whose isPassed is false makes this
     * false. isAllPassed depends on this rule, so a candidate without an odd-even result is not
     * rejected for that reason.
     */
    public boolean isOddEvenPassed() {
        return oddEvenResult == null || oddEvenResult.isPassed();
    }

    /**
     * An empty string stands for an absent test, so callers can concatenate summaries without null
     * checks.
     */
    public String getOddEvenSummary() {
        return oddEvenResult != null ? oddEvenResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Secondary Eclipse

    public boolean isSecondaryApplicable() {
        return secondaryEclipseResult != null && secondaryEclipseResult.isApplicable();
    }

    /**
     * Falls back to 0.5 rather than 0.0 when no secondary-eclipse result exists. The depth and
     * significance getters below still fall back to 0.0.
     */
    public double getSecondaryPhase() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getPhase() : 0.5;
    }

    public double getSecondaryDepthPpm() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getDepthPpm() : 0.0;
    }

    public double getSecondarySignificanceSigma() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getSignificanceSigma() : 0.0;
    }

    /**
     * Same absent-means-passed rule as the odd-even check.
     */
    public boolean isSecondaryPassed() {
        return secondaryEclipseResult == null || secondaryEclipseResult.isPassed();
    }

    public String getSecondarySummary() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Ellipsoidal

    public boolean isEllipsoidalApplicable() {
        // False when absent or when the ellipsoidal result reports itself not applicable. The
        // older positional constructors leave the ellipsoidal result null, so this is false for
        // them.
        return ellipsoidalResult != null && ellipsoidalResult.isApplicable();
    }

    public boolean isEllipsoidalPassed() {
        return ellipsoidalResult == null || ellipsoidalResult.isPassed();
    }

    /**
     * The amplitude, error, SNR, reflection and beaming getters all fall back to 0.0 when no
     * ellipsoidal result exists.
     */
    public double getEllipsoidalAmplitudePpm() {
        return ellipsoidalResult != null ? ellipsoidalResult.getAmplitudePpm() : 0.0;
    }

    public double getEllipsoidalAmplitudeErrorPpm() {
        return ellipsoidalResult != null ? ellipsoidalResult.getAmplitudeErrorPpm() : 0.0;
    }

    public double getEllipsoidalSnr() {
        return ellipsoidalResult != null ? ellipsoidalResult.getSnr() : 0.0;
    }

    public double getEllipsoidalReflectionPpm() {
        return ellipsoidalResult != null ? ellipsoidalResult.getReflectionPpm() : 0.0;
    }

    public double getEllipsoidalBeamingPpm() {
        return ellipsoidalResult != null ? ellipsoidalResult.getBeamingPpm() : 0.0;
    }

    public String getEllipsoidalSummary() {
        return ellipsoidalResult != null ? ellipsoidalResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Momentum Dump

    public int getTotalMomentumDumps() {
        // Returns 0 dumps when no momentum-dump result exists, which matches a result that counted
        // none.
        return momentumDumpResult != null ? momentumDumpResult.getTotalMomentumDumps() : 0;
    }

    /**
     * Returns the momentum-dump result's own list when present. Otherwise it returns the immutable
     * empty list, so callers must not try to add to the fallback.
     */
    public List<Integer> getOverlappingTransitIndices() {
        return momentumDumpResult != null
                ? momentumDumpResult.getOverlappingTransitIndices()
                : Collections.emptyList();
    }

    /**
     * Absent momentum-dump result counts as passed.
     */
    public boolean isMomentumDumpPassed() {
        return momentumDumpResult == null || momentumDumpResult.isPassed();
    }

    public String getMomentumDumpSummary() {
        return momentumDumpResult != null ? momentumDumpResult.getSummary() : "";
    }

    /**
     * From here on, the planetary-radius methods follow the same null rules: not applicable,
     * passed, SKIPPED and an empty summary when the test is absent.
     */
    public boolean isPlanetaryRadiusApplicable() {
        return planetaryRadiusResult != null && planetaryRadiusResult.isApplicable();
    }

    public boolean isPlanetaryRadiusPassed() {
        return planetaryRadiusResult == null || planetaryRadiusResult.isPassed();
    }

    /**
     * Reports SKIPPED for an absent test, while isPlanetaryRadiusPassed reports true for the same
     * case. Status and pass flag are separate views and answer differently when the test is
     * missing.
     */
    public LatteVettingStatus getPlanetaryRadiusStatus() {
        return planetaryRadiusResult != null
                ? planetaryRadiusResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getPlanetaryRadiusSummary() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getSummary() : "";
    }

    /**
     * The radius and error getters fall back to NaN rather than 0.0. An absent result therefore
     * spreads as NaN through arithmetic; test it with Double.isNaN, not by comparing to zero.
     */
    public double getPlanetRadiusJupiter() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getPlanetRadiusJupiter() : Double.NaN;
    }

    public double getStellarRadiusSun() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getStellarRadiusSun() : Double.NaN;
    }

    public double getStellarRadiusErrorLower() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getStellarRadiusErrorLower() : Double.NaN;
    }

    public double getStellarRadiusErrorUpper() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getStellarRadiusErrorUpper() : Double.NaN;
    }

    /**
     * False when the planetary-radius result is absent, so the error getters can be skipped
     * without a null check.
     */
    public boolean hasStellarRadiusError() {
        return planetaryRadiusResult != null && planetaryRadiusResult.hasStellarRadiusError();
    }

    public double getPlanetRadiusEarth() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getPlanetRadiusEarth() : Double.NaN;
    }

    // Convenience-Methoden fuer Photometric Noise

    public boolean isPhotometricNoiseApplicable() {
        // Photometric-noise methods follow the same pattern: not applicable, passed and empty
        // summary when absent.
        return photometricNoiseResult != null && photometricNoiseResult.isApplicable();
    }

    public boolean isPhotometricNoisePassed() {
        return photometricNoiseResult == null || photometricNoiseResult.isPassed();
    }

    public String getPhotometricNoiseSummary() {
        return photometricNoiseResult != null ? photometricNoiseResult.getSummary() : "";
    }

    /**
     * Unlike the radius values, the SNR falls back to 0.0, not NaN.
     */
    public double getPhotometricNoiseSnr() {
        return photometricNoiseResult != null ? photometricNoiseResult.getSnr() : 0.0;
    }

    // Convenience-Methoden fuer Roche-Limit

    public boolean isRocheApplicable() {
        return rocheTestResult != null && rocheTestResult.isApplicable();
    }

    public boolean isRochePassed() {
        return rocheTestResult == null || rocheTestResult.isPassed();
    }

    /**
     * SKIPPED when no Roche result exists; otherwise the result's own status.
     */
    public LatteVettingStatus getRocheStatus() {
        return rocheTestResult != null
                ? rocheTestResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getRocheSummary() {
        return rocheTestResult != null ? rocheTestResult.getSummary() : "";
    }

    /**
     * The semi-major axis, Roche radius and density getters all fall back to NaN when the Roche
     * result is absent.
     */
    public double getSemiMajorAxisAu() {
        return rocheTestResult != null ? rocheTestResult.getSemiMajorAxisAu() : Double.NaN;
    }

    public double getRocheRadiusAu() {
        return rocheTestResult != null ? rocheTestResult.getRocheRadiusAu() : Double.NaN;
    }

    public double getPlanetDensityGcm3() {
        return rocheTestResult != null ? rocheTestResult.getPlanetDensityGcm3() : Double.NaN;
    }

    // Convenience-Methoden fuer Nearby Blend

    public boolean isNearbyBlendApplicable() {
        return nearbyBlendResult != null && nearbyBlendResult.isApplicable();
    }

    /**
     * SKIPPED when no nearby-blend result exists, while isNearbyBlendPassed reports true in that
     * case.
     */
    public LatteVettingStatus getNearbyBlendStatus() {
        return nearbyBlendResult != null
                ? nearbyBlendResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public boolean isNearbyBlendPassed() {
        return nearbyBlendResult == null || nearbyBlendResult.isPassed();
    }

    public String getNearbyBlendSummary() {
        return nearbyBlendResult != null ? nearbyBlendResult.getSummary() : "";
    }

    /**
     * NaN when the nearby-blend test is absent.
     */
    public double getDeltaMagCrit() {
        return nearbyBlendResult != null ? nearbyBlendResult.getDeltaMagCrit() : Double.NaN;
    }

    // Convenience-Methoden fuer Centroid Offset

    public LatteCentroidOffsetTestResult getCentroidOffsetResult() {
        return centroidOffsetResult;
    }

    public boolean isCentroidOffsetApplicable() {
        return centroidOffsetResult != null && centroidOffsetResult.isApplicable();
    }

    /**
     * Absent centroid-offset result counts as passed; a present one answers through its isPassed.
     */
    public boolean isCentroidOffsetPassed() {
        return centroidOffsetResult == null || centroidOffsetResult.isPassed();
    }

    public String getCentroidOffsetSummary() {
        return centroidOffsetResult != null ? centroidOffsetResult.getSummary() : "";
    }

    /**
     * Offset in arcseconds and its sigma both fall back to NaN when the centroid-offset test is
     * absent.
     */
    public double getCentroidOffsetArcsec() {
        return centroidOffsetResult != null ? centroidOffsetResult.getOffsetArcsec() : Double.NaN;
    }

    public double getCentroidOffsetSigma() {
        return centroidOffsetResult != null ? centroidOffsetResult.getOffsetSigma() : Double.NaN;
    }

    // Convenience-Methoden fuer SAP vs PDCSAP

    public LatteSapVsPdcsapTestResult getSapVsPdcsapResult() {
        return sapVsPdcsapResult;
    }

    public boolean isSapVsPdcsapApplicable() {
        return sapVsPdcsapResult != null && sapVsPdcsapResult.isApplicable();
    }

    /**
     * Unlike the earlier pass checks, this one takes the flag from the status rather than an
     * isPassed method. Only FAILED counts as not passed, so WARNING and SKIPPED both pass. For
     * example, a present result with status WARNING gives true, and one with FAILED gives false.
     */
    public boolean isSapVsPdcsapPassed() {
        return sapVsPdcsapResult == null || sapVsPdcsapResult.getStatus() != LatteVettingStatus.FAILED;
    }

    /**
     * SKIPPED for an absent test; otherwise the stored status.
     */
    public LatteVettingStatus getSapVsPdcsapStatus() {
        return sapVsPdcsapResult != null
                ? sapVsPdcsapResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getSapVsPdcsapSummary() {
        return sapVsPdcsapResult != null ? sapVsPdcsapResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Aperture Size

    public LatteApertureSizeTestResult getApertureSizeResult() {
        return apertureSizeResult;
    }

    public boolean isApertureSizeApplicable() {
        return apertureSizeResult != null && apertureSizeResult.isApplicable();
    }

    /**
     * Status-based like the SAP vs PDCSAP check: only FAILED makes this false.
     */
    public boolean isApertureSizePassed() {
        return apertureSizeResult == null || apertureSizeResult.getStatus() != LatteVettingStatus.FAILED;
    }

    public LatteVettingStatus getApertureSizeStatus() {
        return apertureSizeResult != null
                ? apertureSizeResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getApertureSizeSummary() {
        return apertureSizeResult != null ? apertureSizeResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Background Spike

    public LatteBackgroundSpikeTestResult getBackgroundSpikeResult() {
        return backgroundSpikeResult;
    }

    public boolean isBackgroundSpikeApplicable() {
        return backgroundSpikeResult != null && backgroundSpikeResult.isApplicable();
    }

    /**
     * Status-based: a background-spike result in WARNING still counts as passed here.
     */
    public boolean isBackgroundSpikePassed() {
        return backgroundSpikeResult == null || backgroundSpikeResult.getStatus() != LatteVettingStatus.FAILED;
    }

    public LatteVettingStatus getBackgroundSpikeStatus() {
        return backgroundSpikeResult != null
                ? backgroundSpikeResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getBackgroundSpikeSummary() {
        return backgroundSpikeResult != null ? backgroundSpikeResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Centroid Motion

    public LatteCentroidMotionTestResult getCentroidMotionResult() {
        return centroidMotionResult;
    }

    public boolean isCentroidMotionApplicable() {
        return centroidMotionResult != null && centroidMotionResult.isApplicable();
    }

    /**
     * Status-based: only a centroid-motion status of FAILED makes this false.
     */
    public boolean isCentroidMotionPassed() {
        return centroidMotionResult == null || centroidMotionResult.getStatus() != LatteVettingStatus.FAILED;
    }

    public LatteVettingStatus getCentroidMotionStatus() {
        return centroidMotionResult != null
                ? centroidMotionResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getCentroidMotionSummary() {
        return centroidMotionResult != null ? centroidMotionResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Nearest Neighbours

    public LatteNearestNeighboursTestResult getNearestNeighboursResult() {
        return nearestNeighboursResult;
    }

    public boolean isNearestNeighboursApplicable() {
        return nearestNeighboursResult != null && nearestNeighboursResult.isApplicable();
    }

    /**
     * Status-based like the four checks above. It is the last of the five pass checks that ignore
     * any isPassed method on their result.
     */
    public boolean isNearestNeighboursPassed() {
        return nearestNeighboursResult == null || nearestNeighboursResult.getStatus() != LatteVettingStatus.FAILED;
    }

    public LatteVettingStatus getNearestNeighboursStatus() {
        return nearestNeighboursResult != null
                ? nearestNeighboursResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getNearestNeighboursSummary() {
        return nearestNeighboursResult != null ? nearestNeighboursResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Demographic

    public LatteDemographicTestResult getDemographicResult() {
        return demographicResult;
    }

    public boolean isDemographicApplicable() {
        return demographicResult != null && demographicResult.isApplicable();
    }

    /**
     * The constructor replaced a missing demographic result with a skipped placeholder. The null
     * branch here therefore applies only if that placeholder itself is null; otherwise the
     * placeholder's isPassed decides.
     */
    public boolean isDemographicPassed() {
        return demographicResult == null || demographicResult.isPassed();
    }

    /**
     * For a demographic test that was never supplied, the status comes from the skipped
     * placeholder rather than this SKIPPED fallback.
     */
    public LatteVettingStatus getDemographicStatus() {
        return demographicResult != null
                ? demographicResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getDemographicSummary() {
        return demographicResult != null ? demographicResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Stellar Age

    public LatteStellarAgeTestResult getStellarAgeResult() {
        return stellarAgeResult;
    }

    public boolean isStellarAgeApplicable() {
        return stellarAgeResult != null && stellarAgeResult.isApplicable();
    }

    /**
     * As with the demographic check, a missing stellar-age result has already become a skipped
     * placeholder, whose isPassed answers here.
     */
    public boolean isStellarAgePassed() {
        return stellarAgeResult == null || stellarAgeResult.isPassed();
    }

    public LatteVettingStatus getStellarAgeStatus() {
        return stellarAgeResult != null
                ? stellarAgeResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getStellarAgeSummary() {
        return stellarAgeResult != null ? stellarAgeResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Starspot

    public LatteStarspotTestResult getStarspotResult() {
        return starspotResult;
    }

    public boolean isStarspotApplicable() {
        return starspotResult != null && starspotResult.isApplicable();
    }

    /**
     * Answered by the starspot result or its skipped placeholder.
     */
    public boolean isStarspotPassed() {
        return starspotResult == null || starspotResult.isPassed();
    }

    public LatteVettingStatus getStarspotStatus() {
        return starspotResult != null
                ? starspotResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getStarspotSummary() {
        return starspotResult != null ? starspotResult.getSummary() : "";
    }

    // Convenience-Methoden fuer Transit Asymmetry

    public LatteTransitAsymmetryTestResult getTransitAsymmetryResult() {
        return transitAsymmetryResult;
    }

    public boolean isTransitAsymmetryApplicable() {
        return transitAsymmetryResult != null && transitAsymmetryResult.isApplicable();
    }

    /**
     * Answered by the transit-asymmetry result or its skipped placeholder.
     */
    public boolean isTransitAsymmetryPassed() {
        return transitAsymmetryResult == null || transitAsymmetryResult.isPassed();
    }

    public LatteVettingStatus getTransitAsymmetryStatus() {
        return transitAsymmetryResult != null
                ? transitAsymmetryResult.getStatus()
                : LatteVettingStatus.SKIPPED;
    }

    public String getTransitAsymmetrySummary() {
        return transitAsymmetryResult != null ? transitAsymmetryResult.getSummary() : "";
    }

    /**
     * Returns the unmodifiable list built by the constructor; attempts to change it fail.
     */
    public java.util.List<LatteIncompleteTransitWarning> getIncompleteTransitWarnings() {
        return incompleteTransitWarnings;
    }

    public boolean hasIncompleteTransits() {
        // True as soon as one warning exists. The list is empty when none were supplied or null
        // was passed to the Builder.
        return incompleteTransitWarnings != null && !incompleteTransitWarnings.isEmpty();
    }

    /**
     * Only WARNING or PASSED can come out here, never FAILED or SKIPPED. With two warnings the
     * status is WARNING; with none it is PASSED.
     */
    public LatteVettingStatus getIncompleteTransitStatus() {
        return hasIncompleteTransits()
                ? LatteVettingStatus.WARNING
                : LatteVettingStatus.PASSED;
    }

    /**
     * isAllPassed does not call this method. Incomplete-transit warnings alone therefore never
     * make isAllPassed return false.
     */
    public boolean isIncompleteTransitPassed() {
        return !hasIncompleteTransits();
    }

    /**
     * Unmodifiable list of the potential planets; empty when none were supplied.
     */
    public java.util.List<LattePotentialPlanet> getPotentialPlanets() {
        return potentialPlanets;
    }

    /**
     * Unmodifiable list of the transit events; empty when none were supplied.
     */
    public java.util.List<LatteTransitEvent> getTransitEvents() {
        return transitEvents;
    }

    /**
     * Prueft ob alle Tests bestanden wurden.
     */
    public boolean isAllPassed() {
        // Stops at the first failing check, in the order listed. Every absent test counts as
        // passed, so a result built with only a failing odd-even result returns false, while one
        // built with no results at all returns true. For the five status-based checks, a WARNING
        // status still counts as passed.
        return isOddEvenPassed()
                && isSecondaryPassed()
                && isEllipsoidalPassed()
                && isMomentumDumpPassed()
                && isPlanetaryRadiusPassed()
                && isDemographicPassed()
                && isStellarAgePassed()
                && isStarspotPassed()
                && isTransitAsymmetryPassed()
                && isPhotometricNoisePassed()
                && isRochePassed()
                && isNearbyBlendPassed()
                && isCentroidOffsetPassed()
                && isSapVsPdcsapPassed()
                && isApertureSizePassed()
                && isBackgroundSpikePassed()
                && isCentroidMotionPassed()
                && isNearestNeighboursPassed();
    }

    /**
     * Builds a new instance in which only the odd-even result is swapped; the receiver stays
     * unchanged. Every other field is passed through the Builder, including the skipped
     * placeholders and the three lists, which the Builder setters and the constructor copy again.
     * Any field added to this class must also be added here, or it is lost from the copy.
     */
    public LatteVettingResult withOddEvenResult(LatteOddEvenTestResult result) {
        return new Builder()
                .oddEvenResult(result)
                .secondaryEclipseResult(secondaryEclipseResult)
                .ellipsoidalResult(ellipsoidalResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheTestResult)
                .nearbyBlendResult(nearbyBlendResult)
                .centroidOffsetResult(centroidOffsetResult)
                .sapVsPdcsapResult(sapVsPdcsapResult)
                .apertureSizeResult(apertureSizeResult)
                .backgroundSpikeResult(backgroundSpikeResult)
                .centroidMotionResult(centroidMotionResult)
                .nearestNeighboursResult(nearestNeighboursResult)
                .demographicResult(demographicResult)
                .stellarAgeResult(stellarAgeResult)
                .starspotResult(starspotResult)
                .transitAsymmetryResult(transitAsymmetryResult)
                .incompleteTransitWarnings(incompleteTransitWarnings)
                .potentialPlanets(potentialPlanets)
                .transitEvents(transitEvents)
                .build();
    }

    /**
     * Collects values through chained setters. Each setter overwrites the previous value, so the
     * last call for a field wins. Test fields left unset stay null, and the LatteVettingResult
     * constructor handles them.
     */
    public static class Builder {
        private LatteOddEvenTestResult oddEvenResult;
        private LatteSecondaryEclipseTestResult secondaryEclipseResult;
        private LatteEllipsoidalTestResult ellipsoidalResult;
        private LatteMomentumDumpTestResult momentumDumpResult;
        private LattePlanetaryRadiusTestResult planetaryRadiusResult;
        private LattePhotometricNoiseTestResult photometricNoiseResult;
        private LatteRocheTestResult rocheTestResult;
        private LatteNearbyBlendTestResult nearbyBlendResult;
        private LatteCentroidOffsetTestResult centroidOffsetResult;
        private LatteSapVsPdcsapTestResult sapVsPdcsapResult;
        private LatteApertureSizeTestResult apertureSizeResult;
        private LatteBackgroundSpikeTestResult backgroundSpikeResult;
        private LatteCentroidMotionTestResult centroidMotionResult;
        private LatteNearestNeighboursTestResult nearestNeighboursResult;
        private LatteDemographicTestResult demographicResult;
        private LatteStellarAgeTestResult stellarAgeResult;
        private LatteStarspotTestResult starspotResult;
        private LatteTransitAsymmetryTestResult transitAsymmetryResult;
        /**
         * The list fields start as immutable empty lists. The setters never make them null,
         * because a non-null argument is copied into a new ArrayList and null becomes the empty
         * list.
         */
        private java.util.List<LatteIncompleteTransitWarning> incompleteTransitWarnings = Collections.emptyList();
        private java.util.List<LattePotentialPlanet> potentialPlanets = Collections.emptyList();
        private java.util.List<LatteTransitEvent> transitEvents = Collections.emptyList();

        /**
         * Null is accepted and simply leaves the odd-even test absent in the built result.
         */
        public Builder oddEvenResult(LatteOddEvenTestResult oddEvenResult) {
            this.oddEvenResult = oddEvenResult;
            return this;
        }

        public Builder secondaryEclipseResult(LatteSecondaryEclipseTestResult secondaryEclipseResult) {
            this.secondaryEclipseResult = secondaryEclipseResult;
            return this;
        }

        public Builder ellipsoidalResult(LatteEllipsoidalTestResult ellipsoidalResult) {
            this.ellipsoidalResult = ellipsoidalResult;
            return this;
        }

        public Builder momentumDumpResult(LatteMomentumDumpTestResult momentumDumpResult) {
            this.momentumDumpResult = momentumDumpResult;
            return this;
        }

        public Builder planetaryRadiusResult(LattePlanetaryRadiusTestResult planetaryRadiusResult) {
            this.planetaryRadiusResult = planetaryRadiusResult;
            return this;
        }

        public Builder photometricNoiseResult(LattePhotometricNoiseTestResult photometricNoiseResult) {
            this.photometricNoiseResult = photometricNoiseResult;
            return this;
        }

        public Builder rocheTestResult(LatteRocheTestResult rocheTestResult) {
            this.rocheTestResult = rocheTestResult;
            return this;
        }

        public Builder nearbyBlendResult(LatteNearbyBlendTestResult nearbyBlendResult) {
            this.nearbyBlendResult = nearbyBlendResult;
            return this;
        }

        public Builder centroidOffsetResult(LatteCentroidOffsetTestResult centroidOffsetResult) {
            this.centroidOffsetResult = centroidOffsetResult;
            return this;
        }

        public Builder sapVsPdcsapResult(LatteSapVsPdcsapTestResult sapVsPdcsapResult) {
            this.sapVsPdcsapResult = sapVsPdcsapResult;
            return this;
        }

        public Builder apertureSizeResult(LatteApertureSizeTestResult apertureSizeResult) {
            this.apertureSizeResult = apertureSizeResult;
            return this;
        }

        public Builder backgroundSpikeResult(LatteBackgroundSpikeTestResult backgroundSpikeResult) {
            this.backgroundSpikeResult = backgroundSpikeResult;
            return this;
        }

        public Builder centroidMotionResult(LatteCentroidMotionTestResult centroidMotionResult) {
            this.centroidMotionResult = centroidMotionResult;
            return this;
        }

        public Builder nearestNeighboursResult(LatteNearestNeighboursTestResult nearestNeighboursResult) {
            this.nearestNeighboursResult = nearestNeighboursResult;
            return this;
        }

        /**
         * Passing null here makes the constructor fill in a skipped placeholder, the same as never
         * calling this setter. The same holds for the stellar-age, starspot and transit-asymmetry
         * setters below.
         */
        public Builder demographicResult(LatteDemographicTestResult demographicResult) {
            this.demographicResult = demographicResult;
            return this;
        }

        public Builder stellarAgeResult(LatteStellarAgeTestResult stellarAgeResult) {
            this.stellarAgeResult = stellarAgeResult;
            return this;
        }

        public Builder starspotResult(LatteStarspotTestResult starspotResult) {
            this.starspotResult = starspotResult;
            return this;
        }

        public Builder transitAsymmetryResult(LatteTransitAsymmetryTestResult transitAsymmetryResult) {
            this.transitAsymmetryResult = transitAsymmetryResult;
            return this;
        }

        /**
         * Copies the given list, so later changes to the caller's list do not affect this Builder.
         * Null resets the field to the empty list rather than keeping an earlier value.
         */
        public Builder incompleteTransitWarnings(java.util.List<LatteIncompleteTransitWarning> warnings) {
            this.incompleteTransitWarnings = warnings != null ? new ArrayList<>(warnings) : Collections.emptyList();
            return this;
        }

        /**
         * Same copy and null rules as the warnings setter, applied to potential planets.
         */
        public Builder potentialPlanets(java.util.List<LattePotentialPlanet> planets) {
            this.potentialPlanets = planets != null ? new ArrayList<>(planets) : Collections.emptyList();
            return this;
        }

        /**
         * Same copy and null rules, applied to transit events.
         */
        public Builder transitEvents(java.util.List<LatteTransitEvent> events) {
            this.transitEvents = events != null ? new ArrayList<>(events) : Collections.emptyList();
            return this;
        }

        /**
         * Each call creates a new instance with its own list copies. One Builder can therefore be
         * built repeatedly and changed between builds without affecting results already built.
         */
        public LatteVettingResult build() {
            return new LatteVettingResult(this);
        }
    }
}
