/*
 * Runs the full LATTE vetting suite for one light curve: it copies the transit events, sorts them
 * by time, hands the same sorted list to each of the static test services, and collects every test
 * result, the incomplete-transit warnings and the grouped planets into one LatteVettingResult
 * through its builder. The instance holds no state of its own. The remaining methods are thin
 * delegations to the disposition, astrophysical-limit and double-star helpers, and two records
 * carry double-star and Gaia astrometry findings. The nearby-blend test is the only step here that
 * consumes another test's result, so it must run after the nearest-neighbour test.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Zentrale Vetting-Engine von LATTE.
 * 
 * <p>Delegiert die eigentliche Logik an statische Fachservices.
 */
public class LatteVettingService {

    /** Signifikanz-Grenze in Sigma. */
    public static final double SIGNIFICANCE_THRESHOLD_SIGMA = 3.0;

    /** Radius in Bogenminuten, innerhalb dessen Nachbarziele als Kontaminationsquelle gelten. */
    public static final double MAX_NEIGHBOUR_CONTAMINATION_RADIUS_ARCMIN = 3.5;

    /**
     * Führt das komplette Vetting auf Basis von gefundenen Transits durch.
     * 
     * @param data Die Original-Lightcurve-Metadaten
     * @param events Die Liste der gefundenen Transit-Ereignisse
     * @return Ein volldimensioniertes Ergebnisobjekt des Diagnosepakets
     */
    public LatteVettingResult performVetting(LatteLightcurveData data, List<LatteTransitEvent> events) {
        // Copying keeps the caller's list untouched by the sort; a null list becomes an immutable
        // empty list, so every service below receives a non-null list and the sort has nothing to
        // reorder.
        List<LatteTransitEvent> safeEvents = events != null ? new ArrayList<>(events) : Collections.emptyList();
        // Sorts in ascending transit time; this sorted list is both the input of every test and
        // the transitEvents stored in the result.
        safeEvents.sort((e1, e2) -> Double.compare(e1.getTransitTime(), e2.getTransitTime()));

        // 1. Klassische quantitative Tests delegieren
        LatteOddEvenTestResult oddEvenResult = LatteOddEvenService.evaluateSystemOddEven(safeEvents, data);
        LatteSecondaryEclipseTestResult secondaryResult = LatteBinaryVettingService.evaluateSecondaryEclipse(safeEvents, data);
        LatteEllipsoidalTestResult ellipsoidalResult = LatteBinaryVettingService.evaluateEllipsoidalModulation(safeEvents, data);
        LatteMomentumDumpTestResult momentumDumpResult = LatteInstrumentVettingService.evaluateMomentumDumps(safeEvents, data);
        LattePlanetaryRadiusTestResult planetaryRadiusResult = LatteAstrophysicalLimitService.evaluatePlanetaryRadius(safeEvents, data);
        LattePhotometricNoiseTestResult photometricNoiseResult = LatteInstrumentVettingService.evaluatePhotometricNoise(safeEvents, data);
        LatteRocheTestResult rocheResult = LatteAstrophysicalLimitService.evaluateRocheLimit(safeEvents, data);
        
        // Pixel-Ebenen Prüfungen delegieren
        LatteNearestNeighboursTestResult neighboursResult = LattePixelVettingService.evaluateNearestNeighbours(safeEvents, data);
        // Depends on neighboursResult from the line above, so the nearest-neighbour evaluation
        // must stay ahead of this call.
        LatteNearbyBlendTestResult nearbyBlendResult = LattePixelVettingService.evaluateNearbyBlends(safeEvents, data, neighboursResult);

        // Instrumenten- & Pixel-Vetting delegieren
        LatteCentroidOffsetTestResult centroidOffsetResult = LattePixelVettingService.evaluateCentroidOffset(safeEvents, data);
        LatteSapVsPdcsapTestResult sapPdcsapResult = LatteInstrumentVettingService.evaluateSapVsPdcsap(safeEvents, data);
        LatteApertureSizeTestResult apertureSizeResult = LattePixelVettingService.evaluateApertureSize(safeEvents, data);
        LatteBackgroundSpikeTestResult bkgSpikeResult = LatteInstrumentVettingService.evaluateBackgroundSpike(safeEvents, data);
        LatteCentroidMotionTestResult centroidMotionResult = LattePixelVettingService.evaluateCentroidMotion(safeEvents, data);

        // Demografische Plausibilität und Sternalter delegieren
        LatteDemographicTestResult demographicResult = LatteDemographicPlausibilityService.evaluate(safeEvents, data);
        // Note the argument order here and for the starspot and asymmetry services: data comes
        // first and events second, unlike the other tests.
        LatteStellarAgeTestResult stellarAgeResult = LatteStellarAgeService.evaluate(data, safeEvents);
        
        // Starspot-Vetting und Transitform delegieren
        LatteStarspotTestResult starspotResult = LatteStarspotService.evaluate(data, safeEvents);
        LatteTransitAsymmetryTestResult asymmetryResult = LatteTransitAsymmetryService.evaluate(data, safeEvents);

        // Unvollständige Transits erkennen und Transits zu Planeten gruppieren
        var incompleteWarnings = LatteTransitAnalysisService.findIncompleteTransits(safeEvents, data);
        // Grouping works on the time-sorted copy, so the events of one candidate reach it in
        // chronological order.
        var potentialPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(safeEvents, data);

        // Ergebnisaufbau in den gekapselten DTO-Composite schreiben
        return new LatteVettingResult.Builder()
                .oddEvenResult(oddEvenResult)
                .secondaryEclipseResult(secondaryResult)
                .ellipsoidalResult(ellipsoidalResult)
                .momentumDumpResult(momentumDumpResult)
                .planetaryRadiusResult(planetaryRadiusResult)
                .photometricNoiseResult(photometricNoiseResult)
                .rocheTestResult(rocheResult)
                .nearbyBlendResult(nearbyBlendResult)
                .centroidOffsetResult(centroidOffsetResult)
                .sapVsPdcsapResult(sapPdcsapResult)
                .apertureSizeResult(apertureSizeResult)
                .backgroundSpikeResult(bkgSpikeResult)
                .centroidMotionResult(centroidMotionResult)
                .nearestNeighboursResult(neighboursResult)
                .demographicResult(demographicResult)
                .stellarAgeResult(stellarAgeResult)
                .starspotResult(starspotResult)
                .transitAsymmetryResult(asymmetryResult)
                .incompleteTransitWarnings(incompleteWarnings)
                .potentialPlanets(potentialPlanets)
                .transitEvents(safeEvents)
                .build();
    }

    /**
     * Schätzt die Planetendichte; delegiert an LatteAstrophysicalLimitService.
     */
    public static double estimatePlanetDensity(double depthPpm) {
        // Static pass-through; the depth in ppm is forwarded unchanged, and the result comes
        // entirely from LatteAstrophysicalLimitService.
        return LatteAstrophysicalLimitService.estimatePlanetDensity(depthPpm);
    }

    /**
     * Liefert den Klassennamen des Planeten; delegiert an LatteAstrophysicalLimitService.
     */
    public static String getPlanetClassName(double ratio) {
        // Likewise a pure pass-through of the ratio to the same service.
        return LatteAstrophysicalLimitService.getPlanetClassName(ratio);
    }

    // --- Delegation an die Dispositions-Engine ---

    /**
     * Delegiert an LatteCandidateDispositionService.
     */
    public List<LatteCandidateDisposition> evaluateAllCandidateDispositions(LatteLightcurveData data, List<LatteTransitEvent> allEvents, String targetName) {
        // Passes this instance along with the arguments, so the disposition service receives the
        // same vetting engine the caller holds.
        return LatteCandidateDispositionService.evaluateAllCandidateDispositions(data, allEvents, targetName, this);
    }

    /**
     * Delegiert an LatteCandidateDispositionService.
     */
    public LatteCandidateDisposition evaluateCandidateDisposition(String candidateId, List<LatteTransitEvent> candidateEvents, LatteLightcurveData data, String targetName) {
        // Overload without a separate full event list; only the candidate's own events are
        // forwarded.
        return LatteCandidateDispositionService.evaluateCandidateDisposition(candidateId, candidateEvents, data, targetName, this);
    }

    /**
     * Delegiert an LatteCandidateDispositionService.
     */
    public LatteCandidateDisposition evaluateCandidateDisposition(String candidateId, List<LatteTransitEvent> candidateEvents, LatteLightcurveData data, List<LatteTransitEvent> allEvents, String targetName) {
        // Overload that forwards the candidate's events and the complete event list of the target
        // as distinct arguments.
        return LatteCandidateDispositionService.evaluateCandidateDisposition(candidateId, candidateEvents, data, allEvents, targetName, this);
    }

    /**
     * Ergebnis der Doppelstern-Prüfung.
     */
    public record LatteDoubleStarVettingInfo(LatteVettingStatus status, String summary, String caveatReason) {}

    /**
     * Prüft Doppelsternsysteme.
     */
    public static LatteDoubleStarVettingInfo resolveDoubleStarStatus(LatteLightcurveData data) {
        // Static delegation; this class only forwards the light curve data to
        // LatteDoubleStarVettingHelper.
        return LatteDoubleStarVettingHelper.resolveDoubleStarStatus(data);
    }

    /**
     * Holds Gaia astrometric quality values next to the transit-derived and catalogue stellar
     * densities and their ratio; all numeric components are boxed, so an unavailable value can be
     * null.
     */
    public record LatteGaiaAstrometryVettingInfo(
            LatteVettingStatus status,
            String summary,
            Double ruwe,
            Integer ipdFracMultiPeak,
            Double ipdGofHarmonicAmplitude,
            Double photBpRpExcessFactor,
            Double targetDensitySolar,
            Double transitDensitySolar,
            Double densityRatio,
            String caveatReason
    ) {
        /** Konstruktor ohne IPD-GoF-Amplitude und BP/RP-Excess-Faktor. */
        public LatteGaiaAstrometryVettingInfo(
                LatteVettingStatus status,
                String summary,
                Double ruwe,
                Integer ipdFracMultiPeak,
                Double targetDensitySolar,
                Double transitDensitySolar,
                Double densityRatio,
                String caveatReason) {
            // Fills ipdGofHarmonicAmplitude and photBpRpExcessFactor with null and keeps the
            // density values.
            this(status, summary, ruwe, ipdFracMultiPeak, null, null, targetDensitySolar, transitDensitySolar, densityRatio, caveatReason);
        }

        /** Konstruktor nur mit RUWE und IPD-Multi-Peak-Anteil. */
        public LatteGaiaAstrometryVettingInfo(
                LatteVettingStatus status,
                String summary,
                Double ruwe,
                Integer ipdFracMultiPeak,
                String caveatReason) {
            // Keeps only RUWE and the multi-peak fraction; the five remaining numeric components
            // are set to null.
            this(status, summary, ruwe, ipdFracMultiPeak, null, null, null, null, null, caveatReason);
        }
    }
    /**
     * Gaia-Astrometrie-Status delegiert.
     */
    public static LatteGaiaAstrometryVettingInfo resolveGaiaAstrometryStatus(LatteLightcurveData data) {
        // Calls the two-argument overload with null transit events, so the helper receives no
        // transit list.
        return resolveGaiaAstrometryStatus(data, null);
    }

    /**
     * Gaia-Astrometrie-Status delegiert, optional mit Transit-Events.
     */
    public static LatteGaiaAstrometryVettingInfo resolveGaiaAstrometryStatus(LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        // Both overloads end here; the transit list, possibly null, goes to
        // LatteDoubleStarVettingHelper unchanged.
        return LatteDoubleStarVettingHelper.resolveGaiaAstrometryStatus(data, transitEvents);
    }
}
