/*
 * Fits a straight-line ephemeris, T = t0 + P·epoch, to a candidate's transit times and measures
 * how far each transit deviates from it. Epochs come from rounding each transit's offset from the
 * first transit by a period estimate. When a light curve is given, incomplete transits are left
 * out of the fit if at least two complete ones remain. The O-C values, RMS and chi-square give a
 * significance flag and a rough companion-mass estimate, all gathered into a LatteTtvResult.
 */
package de.elrovan.platte.services;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTtvResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Analyse von TTV (Transit Timing Variations) eines erkannten Kandidaten über eine lineare Ephemeride.
 */
public final class LatteTtvService {

    private LatteTtvService() {
    }

    /** S. {@link #analyzeTtv(LattePotentialPlanet, LatteLightcurveData)} — ohne Lightcurve, alle Transite gelten als vollständig. */
    public static LatteTtvResult analyzeTtv(final LattePotentialPlanet planet) {
        return analyzeTtv(planet, null);
    }

    /**
     * @param lightcurve Lightcurve zur Prüfung auf unvollständige Transite; bei {@code null}
     *                   gelten alle Transite als vollständig
     */
    public static LatteTtvResult analyzeTtv(final LattePotentialPlanet planet,
                                            final LatteLightcurveData lightcurve) {
        // Fewer than two transits leave nothing to fit, so null is returned instead of a result.
        if (planet == null || planet.getTransitCount() < 2) {
            return null;
        }

        List<LatteTransitEvent> events = new ArrayList<>(planet.getTransitEvents());
        // The copy is sorted by time so that the earliest transit becomes the reference for epoch
        // zero.
        events.sort((a, b) -> Double.compare(a.getTransitTime(), b.getTransitTime()));

        int n = events.size();
        double tRef = events.get(0).getTransitTime();
        double pEst = planet.getObservedPeriodDays();
        if (Double.isNaN(pEst) || pEst <= 0.0) {
            // Without a usable observed period, the average spacing is used: transits at 100, 105
            // and 110.2 give 10.2 / 2 = 5.1 days.
            pEst = (events.get(n - 1).getTransitTime() - tRef) / Math.max(1, n - 1);
        }

        List<Boolean> isComplete = new ArrayList<>(n);
        int nComplete = 0;
        for (LatteTransitEvent ev : events) {
            boolean incomplete = lightcurve != null
                    && LatteTransitAnalysisService.isIncompleteTransit(ev, lightcurve);
            isComplete.add(!incomplete);
            if (!incomplete) {
                nComplete++;
            }
        }

        // Regression nur über vollständige Transite fitten, damit fehlende
        // In-Transit-Punkte die lineare Ephemeride nicht verzerren. Bei weniger als zwei
        // vollständigen Transiten oder wenn alle vollständig sind, werden alle Transite gefittet.
        boolean omcAgainstCompleteFit = nComplete >= 2 && nComplete < n;
        List<Boolean> fitUsed = new ArrayList<>(n);
        // nFit is the number of points in the fit and divides every mean and RMS below; it is at
        // least 2 in both branches.
        int nFit = omcAgainstCompleteFit ? nComplete : n;
        int excluded = omcAgainstCompleteFit ? n - nComplete : 0;
        for (int i = 0; i < n; i++) {
            fitUsed.add(omcAgainstCompleteFit ? isComplete.get(i) : true);
        }

        List<Integer> epochs = new ArrayList<>(n);
        List<Double> v = new ArrayList<>(n);
        double sumE = 0.0;
        double sumV = 0.0;
        for (int i = 0; i < n; i++) {
            double ti = events.get(i).getTransitTime();
            // Rounding the offset in periods gives whole epochs: with pEst 5.1, 105 gives 0.98, so
            // epoch 1, and 110.2 gives epoch 2.
            int epoch = (int) Math.round((ti - tRef) / pEst);
            epochs.add(epoch);
            v.add(ti);
            if (fitUsed.get(i)) {
                sumE += epoch;
                sumV += ti;
            }
        }

        double meanE = sumE / nFit;
        double meanV = sumV / nFit;

        double sxx = 0.0;
        double sxy = 0.0;
        for (int i = 0; i < n; i++) {
            if (!fitUsed.get(i)) {
                continue;
            }
            double dx = epochs.get(i) - meanE;
            double dy = v.get(i) - meanV;
            sxx += dx * dx;
            sxy += dx * dy;
        }

        // This is the least-squares slope of time against epoch. If all fitted epochs are equal,
        // so that sxx is about zero, the estimated period is used instead.
        double p = sxx > 1e-12 ? sxy / sxx : pEst;
        double t0 = meanV - p * meanE;

        List<Double> calculatedTimes = new ArrayList<>(n);
        List<Double> omcMinutes = new ArrayList<>(n);
        double sse = 0.0;
        double maxOmc = 0.0;
        // Angenommene Timing-Unsicherheit in Minuten
        double quantErrMin = 1.8;
        double chiSq = 0.0;

        for (int i = 0; i < n; i++) {
            double calc = t0 + p * epochs.get(i);
            calculatedTimes.add(calc);
            if (fitUsed.get(i)) {
                // Days times 1440 gives minutes: a residual of 0.002 days is 2.88 minutes.
                double omc = (v.get(i) - calc) * 1440.0;
                omcMinutes.add(omc);
                sse += omc * omc;
                if (Math.abs(omc) > maxOmc) {
                    maxOmc = Math.abs(omc);
                }
                double diffMin = omc / quantErrMin;
                chiSq += diffMin * diffMin;
            } else {
                // Transits left out of the fit get 0.0 so that omcMinutes stays index-aligned with
                // epochs and fitUsed.
                omcMinutes.add(0.0);
            }
        }

        double rmsMin = Math.sqrt(sse / nFit);
        // Degrees of freedom are nFit - 2 for the two fitted parameters, with a floor of 1 so two
        // points do not divide by zero.
        double reducedChiSq = chiSq / Math.max(1, nFit - 2);

        // A TTV counts as significant when any fitted residual reaches 3 × 1.8 = 5.4 minutes, or
        // the reduced chi-square is at least 2 with three or more fitted transits.
        boolean significant = maxOmc >= 3.0 * quantErrMin
                || (reducedChiSq >= 2.0 && nFit >= 3);

        // Sternmasse in Erdmassen (M_sun etwa 333000 M_earth), ohne Angabe 1 M_sun
        double mSun = 1.0;
        // Only the first event's stellar mass is read; zero or less keeps the default of 1 solar
        // mass.
        if (events.get(0).getStellarMass() > 0.0) {
            mSun = events.get(0).getStellarMass();
        }
        double mStarEarth = mSun * 333000.0;

        double pMin = p * 1440.0;
        double mPlanet30 = 0.0;
        double mPlanet51 = 0.0;

        if (pMin > 0.0 && rmsMin > 0.0) {
            // Grobe Abschätzung: RMS relativ zu P/30 bzw. P/51, skaliert mit der Sternmasse
            mPlanet30 = (rmsMin / (pMin * 30.0)) * mStarEarth;
            mPlanet51 = (rmsMin / (pMin * 51.0)) * mStarEarth;
        }
        // completeTransitCount receives nFit, which is all n transits when no exclusion took
        // place, even if some were incomplete.
        return LatteTtvResult.builder()
                .planetDesignator(planet.getPlanetDesignator())
                .linearPeriodDays(p)
                .linearEpochT0(t0)
                .epochs(epochs)
                .observedTimes(v)
                .calculatedTimes(calculatedTimes)
                .omcMinutes(omcMinutes)
                .rmsMinutes(rmsMin)
                .maxAbsOmcMinutes(maxOmc)
                .chiSquare(chiSq)
                .significantTtv(significant)
                .estimatedMinCompanionMassEarth(mPlanet30)
                .estimatedMinCompanionMassEarth32(mPlanet51)
                .transitIncludedInFit(fitUsed)
                .completeTransitCount(nFit)
                .excludedTransitCount(excluded)
                .build();
    }
}
