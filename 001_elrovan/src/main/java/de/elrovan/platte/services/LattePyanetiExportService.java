/*
 * Writes a working directory for a Pyaneti transit fit: a three-column light-curve table plus a
 * Python configuration script that points at it by file name. exportPyaneti checks its inputs,
 * creates the directory, writes the data file, then writes the script. generateInputFitPyContent
 * builds the script text in several steps: it derives stellar priors from the lightcurve data,
 * estimates the cadence with calculateMedianCadence, and groups transit events into planets
 * through LatteTransitAnalysisService. It then fills one prior-range entry per planet and renders
 * each list with the small Python-literal formatters at the end. Apart from static constants there
 * is no shared state.
 */
package de.elrovan.platte.services;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Exports a lightcurve as a dedicated working directory for Pyaneti.
 */
public class LattePyanetiExportService {

    // --- PYANETI DEFAULTS (ALL CENTRALIZED) ---
    public static final String DEFAULT_CONFIG_FILE_NAME = "input_fit.py";
    /**
     * MCMC and plot settings are copied into the script as they stand; changing one changes every
     * export.
     */
    public static final int DEFAULT_THIN_FACTOR = 10;
    public static final int DEFAULT_NITER = 500;
    public static final int DEFAULT_NCHAINS = 100;
    public static final String DEFAULT_METHOD = "mcmc";
    public static final String DEFAULT_UNIT_MASS = "earth";
    /**
     * Boolean defaults are turned into the Python literals True/False when the script is written,
     * not Java's true/false.
     */
    public static final boolean DEFAULT_IS_SEABORN_PLOT = true;
    public static final boolean DEFAULT_IS_PLOT_POSTERIOR = true;
    public static final boolean DEFAULT_IS_PLOT_CORRELATIONS = true;
    public static final boolean DEFAULT_IS_PLOT_CHAINS = false;
    /**
     * Matches the time column of the data file, which holds times as BJD minus 2457000.
     */
    public static final String DEFAULT_TR_XLABEL = "BJD - 2457000 (days)";

    // Stellar Parameters (Solar Defaults & Scaling)
    public static final double DEFAULT_STELLAR_MASS_SUN = 1.0;
    /**
     * The fixed sigma applies only when no stellar mass is known; the factor below instead scales
     * a known mass, e.g. 1.2 solar masses gives a sigma of 0.12.
     */
    public static final double DEFAULT_STELLAR_MASS_SIGMA = 0.1;
    public static final double STELLAR_MASS_SIGMA_FACTOR = 0.1;
    
    /**
     * Same scheme as mass: a known radius of 0.8 gives a sigma of 0.8 × 0.05 = 0.04.
     */
    public static final double DEFAULT_STELLAR_RADIUS_SUN = 1.0;
    public static final double DEFAULT_STELLAR_RADIUS_SIGMA = 0.05;
    public static final double STELLAR_RADIUS_SIGMA_FACTOR = 0.05;

    public static final double DEFAULT_STELLAR_TEFF_KELVIN = 5772.0;
    /**
     * Teff sigma is used whether or not a measured Teff is present.
     */
    public static final double DEFAULT_STELLAR_TEFF_SIGMA = 100.0;

    // Integration & Cadence
    public static final double DEFAULT_CADENCE_DAYS = 0.001388888888888889; // 2 minutes
    /**
     * A median cadence above 0.01 day (about 14.4 minutes) gets n_cad = 10. For example, 30-minute
     * data (0.0208 d) is supersampled, while 2-minute data (0.00139 d) uses n_cad = 1.
     */
    public static final double CADENCE_INTEGRATION_THRESHOLD_DAYS = 0.01;
    public static final int DEFAULT_N_CAD_OVERSAMPLE = 10;
    public static final int DEFAULT_N_CAD_DIRECT = 1;
    /**
     * Substituted for any row whose error is missing, NaN or not positive.
     */
    public static final double DEFAULT_FLUX_ERROR_FALLBACK = 0.0001;

    // Bounds and Priors
    public static final double DEFAULT_SINGLE_TRANSIT_MIN_PERIOD_DAYS = 1.0;
    /**
     * Period range used when neither an observed nor an estimated period is available, and in the
     * generic no-planet fallback.
     */
    public static final double DEFAULT_SINGLE_TRANSIT_MAX_PERIOD_DAYS = 100.0;
    public static final double DEFAULT_MIN_IMPACT_PARAMETER = 0.0;
    public static final double DEFAULT_MAX_IMPACT_PARAMETER = 1.0;
    public static final double DEFAULT_MIN_LIMB_DARKENING = 0.0;
    public static final double DEFAULT_MAX_LIMB_DARKENING = 1.0;
    /**
     * With no usable depth, sqrt(1000e-6) ≈ 0.0316, times 2.5 gives an upper Rp/R* bound of about
     * 0.079.
     */
    public static final double DEFAULT_FALLBACK_DEPTH_PPM = 1000.0;
    public static final double DEFAULT_MIN_A_OVER_R = 1.5;
    public static final double DEFAULT_MAX_A_OVER_R = 100.0;
    /**
     * The upper Rp/R* bound is sqrt(depth) × 2.5, clamped to [0.02, 0.5]. For example, 10000 ppm
     * gives 0.25, and 20 ppm gives 0.011, which is raised to 0.02.
     */
    public static final double RP_OVER_R_SAFETY_FACTOR = 2.5;
    public static final double RP_OVER_R_MAX_CAP = 0.5;
    public static final double RP_OVER_R_MIN_CAP = 0.02;

    // Astrophysical Unit Conversions
    public static final double SOLAR_RADIUS_IN_AU = 0.00465047;

    /**
     * Exports the lightcurve data and configuration script into the specified directory.
     */
    public List<File> exportPyaneti(File targetDirectory, long ticId, int sector, 
                                    LatteLightcurveData data, List<LatteTransitEvent> transitEvents) throws IOException {
        // transitEvents may be null or empty; only the directory and the data are required.
        if (targetDirectory == null) {
            throw new IllegalArgumentException("Target directory must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Lightcurve data must not be null");
        }

        // mkdirs also creates missing parents; an existing directory is reused, and files with the
        // same names are overwritten.
        if (!targetDirectory.exists()) {
            if (!targetDirectory.mkdirs()) {
                throw new IOException("Failed to create target directory: " + targetDirectory.getAbsolutePath());
            }
        }

        // Data file name
        String dataFileName = String.format(Locale.US, "tic_%d_s%03d_lc.dat", ticId, sector);
        // Sector is zero-padded to three digits, e.g. TIC 12345 sector 7 becomes
        // tic_12345_s007_lc.dat.
        File dataFile = new File(targetDirectory, dataFileName);

        // Write 3-column light curve file
        writeDataFile(dataFile, ticId, sector, data);

        // Write helper input_fit.py file
        File configScriptFile = new File(targetDirectory, DEFAULT_CONFIG_FILE_NAME);
        // The script stores only the bare data file name, so Pyaneti must run inside
        // targetDirectory for the two files to match.
        writeConfigFile(configScriptFile, dataFileName, ticId, sector, data, transitEvents);

        // Immutable list in the order data file, then script.
        return List.of(dataFile, configScriptFile);
    }

    /**
     * Writes three header comment lines, then one fixed-width row per usable sample; the file is
     * created or truncated.
     */
    private void writeDataFile(File dataFile, long ticId, int sector, LatteLightcurveData data) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(dataFile.toPath(), StandardCharsets.UTF_8)) {
            writer.write(String.format(Locale.US, "# Light curve data for TIC %d, Sector %d%n", ticId, sector));
            writer.write("# Generated by Elrovan PLATTE for Pyaneti transit modeling\n");
            writer.write("# Columns: Time (BJD - 2457000.0)    Normalized_Flux    Flux_Error\n");

            double[] times = data.getTime();
            double[] fluxes = data.getFlux();
            double[] fluxErrors = data.getFluxError();

            // The loop is bounded by the time array and reads flux at the same index, so the flux
            // array is expected to be at least as long.
            for (int i = 0; i < times.length; i++) {
                double time = times[i];
                double flux = fluxes[i];
                // Rows with a NaN or infinite time or flux are dropped. The error column is
                // checked separately: a null array, a shorter array, or a NaN or non-positive
                // entry falls back to the default.
                if (!Double.isNaN(time) && !Double.isNaN(flux) && !Double.isInfinite(time) && !Double.isInfinite(flux)) {
                    double fluxError = (fluxErrors != null && i < fluxErrors.length && !Double.isNaN(fluxErrors[i]) && fluxErrors[i] > 0) 
                            ? fluxErrors[i] : DEFAULT_FLUX_ERROR_FALLBACK;
                    // 8 decimal places in every column, under Locale.US so the decimal separator
                    // is always a dot.
                    writer.write(String.format(Locale.US, "%15.8f  %12.8f  %12.8f%n", time, flux, fluxError));
                }
            }
        }
    }

    /**
     * Package-private so the script can be written without the data file; it delegates all content
     * to generateInputFitPyContent.
     */
    void writeConfigFile(File configFile, String dataFileName, long ticId, int sector, 
                         LatteLightcurveData data, List<LatteTransitEvent> transitEvents) throws IOException {
        String pyScript = generateInputFitPyContent(dataFileName, ticId, sector, data, transitEvents);
        Files.writeString(configFile.toPath(), pyScript, StandardCharsets.UTF_8);
    }

    /**
     * Pure string builder apart from reading the clock for the header timestamp; data and
     * transitEvents may each be null, and defaults are then used.
     */
    public String generateInputFitPyContent(String dataFileName, long ticId, int sector, 
                                            LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        // Stellar parameters with centralized constants: mass, radius, Teff
        double starMassMean = (data != null && data.hasStellarMass()) ? data.getStellarMass() : DEFAULT_STELLAR_MASS_SUN;
        // Sigma is 10% of the mass rounded to three decimals, with a floor of 0.01. For example,
        // 1.234 gives 0.123, and 0.05 gives 0.005, which is raised to 0.01.
        double starMassSigma = (data != null && data.hasStellarMass()) 
                ? Math.max(0.01, Math.round(data.getStellarMass() * STELLAR_MASS_SIGMA_FACTOR * 1000.0) / 1000.0) 
                : DEFAULT_STELLAR_MASS_SIGMA;

        double starRadiusMean = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : DEFAULT_STELLAR_RADIUS_SUN;
        // Radius sigma follows the same rule with 5%: 0.15 gives 0.0075, which rounds to 0.008 and
        // is raised to 0.01.
        double starRadiusSigma = (data != null && data.hasStellarRadius()) 
                ? Math.max(0.01, Math.round(data.getStellarRadius() * STELLAR_RADIUS_SIGMA_FACTOR * 1000.0) / 1000.0) 
                : DEFAULT_STELLAR_RADIUS_SIGMA;

        // Teff has no presence flag, so NaN or non-positive values are what trigger the solar
        // default.
        double starTeffMean = (data != null && !Double.isNaN(data.getStellarTeff()) && data.getStellarTeff() > 0) 
                ? data.getStellarTeff() : DEFAULT_STELLAR_TEFF_KELVIN;
        double starTeffSigma = DEFAULT_STELLAR_TEFF_SIGMA;

        // Calculate cadence
        double cadenceDays = calculateMedianCadence(data != null ? data.getTime() : null);
        // Only one light-curve file is written, so a single cadence and n_cad value describe all
        // of it.
        int nCad = (cadenceDays > CADENCE_INTEGRATION_THRESHOLD_DAYS) ? DEFAULT_N_CAD_OVERSAMPLE : DEFAULT_N_CAD_DIRECT;

        // Group discovery candidates into distinct physical planets
        List<LattePotentialPlanet> physicalPlanets = java.util.Collections.emptyList();
        // Grouping runs only for a non-empty event list; otherwise the empty planet list leads to
        // the generic fallback priors below.
        if (transitEvents != null && !transitEvents.isEmpty()) {
            physicalPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents);
        }

        // At least one planet is always declared, so with no events the script still fits one
        // planet using generic ranges.
        int nplanets = Math.max(1, physicalPlanets.size());
        // Single-transit mode needs exactly one grouped planet seen exactly once.
        boolean isSingleTransit = (nplanets == 1 && !physicalPlanets.isEmpty() && physicalPlanets.get(0).getTransitCount() == 1);

        // Compile prior ranges (min/max)
        List<Double> minT0List = new ArrayList<>();
        List<Double> maxT0List = new ArrayList<>();
        List<Double> minPList = new ArrayList<>();
        List<Double> maxPList = new ArrayList<>();
        List<Double> minRpList = new ArrayList<>();
        List<Double> maxRpList = new ArrayList<>();
        List<Double> minBList = new ArrayList<>();
        List<Double> maxBList = new ArrayList<>();
        List<Double> minAList = new ArrayList<>();
        List<Double> maxAList = new ArrayList<>();

        if (!physicalPlanets.isEmpty()) {
            for (LattePotentialPlanet planet : physicalPlanets) {
                // Each planet's first event supplies t0 and the fallback period estimate, so every
                // grouped planet must carry at least one event.
                LatteTransitEvent ev = planet.getTransitEvents().get(0);
                double t0 = ev.getTransitTime();
                
                // Let t0 bounds span the mean duration in days
                double meanDuration = Math.max(0.02, planet.getMeanDurationHours() / 24.0);
                // t0 may move by one mean duration each way, at least 0.02 day; a 3-hour transit
                // gives ±0.125 day, and 0.3 hours gives ±0.02.
                minT0List.add(t0 - meanDuration);
                maxT0List.add(t0 + meanDuration);

                // Period bounds
                if (!Double.isNaN(planet.getObservedPeriodDays()) && planet.getObservedPeriodDays() > 0) {
                    double obsPeriod = planet.getObservedPeriodDays();
                    // The margin is 5% of the observed period, kept between 0.01 and 0.2 day. P =
                    // 3 gives [2.85, 3.15], P = 10 gives [9.8, 10.2], and P = 0.1 gives [0.1,
                    // 0.11] because of the 0.1 floor.
                    double periodMargin = Math.min(0.2, Math.max(0.01, obsPeriod * 0.05));
                    minPList.add(Math.max(0.1, obsPeriod - periodMargin));
                    maxPList.add(obsPeriod + periodMargin);
                } else if (!Double.isNaN(ev.getEstimatedOrbitalPeriodDays()) && ev.getEstimatedOrbitalPeriodDays() > 0) {
                    // A rough estimate gets a wide factor-of-two window with floors, e.g. 4 days
                    // gives [2, 10] and 20 days gives [10, 40].
                    double estPeriod = ev.getEstimatedOrbitalPeriodDays();
                    minPList.add(Math.max(0.5, estPeriod * 0.5));
                    maxPList.add(Math.max(10.0, estPeriod * 2.0));
                } else {
                    minPList.add(DEFAULT_SINGLE_TRANSIT_MIN_PERIOD_DAYS);
                    maxPList.add(DEFAULT_SINGLE_TRANSIT_MAX_PERIOD_DAYS);
                }

                // Rp bounds based on depth (quadratic scaling from depth to Rp)
                double depthPpm = planet.getMeanDepthPpm() > 0 ? planet.getMeanDepthPpm() : DEFAULT_FALLBACK_DEPTH_PPM;
                double depthFraction = depthPpm / 1000000.0;
                // Transit depth is about (Rp/R*)², so the square root gives the radius ratio; the
                // lower bound stays 0.
                double rpEstimate = Math.sqrt(depthFraction);
                double minRp = 0.0;
                double maxRp = Math.min(RP_OVER_R_MAX_CAP, Math.max(RP_OVER_R_MIN_CAP, rpEstimate * RP_OVER_R_SAFETY_FACTOR));
                minRpList.add(minRp);
                maxRpList.add(maxRp);

                // b, a/R* bounds
                minBList.add(DEFAULT_MIN_IMPACT_PARAMETER);
                maxBList.add(DEFAULT_MAX_IMPACT_PARAMETER);

                if (!Double.isNaN(planet.getObservedPeriodDays()) && planet.getObservedPeriodDays() > 0) {
                    double obs_p_days = planet.getObservedPeriodDays();
                    // Kepler's third law in AU, solar masses and years (a³ = M·P²). For M = 1, R =
                    // 1 and P = 3 d, a ≈ 0.0407 AU and a/R* ≈ 8.76, so the bounds are [4.38,
                    // 13.13].
                    double a_au = Math.cbrt(starMassMean * Math.pow(obs_p_days / 365.25, 2));
                    double r_star_au = starRadiusMean * SOLAR_RADIUS_IN_AU;
                    double a_over_r = a_au / r_star_au;
                    // The floors 1.1 and 10 keep the range above the stellar surface and at least
                    // up to 10 for short periods.
                    minAList.add(Math.max(1.1, a_over_r * 0.5));
                    maxAList.add(Math.max(10.0, a_over_r * 1.5));
                } else {
                    minAList.add(DEFAULT_MIN_A_OVER_R);
                    maxAList.add(DEFAULT_MAX_A_OVER_R);
                }
            }
        } else {
            // Generic fallback priors
            minT0List.add(0.0);
            // One generic set of ranges for the single declared planet: t0 anywhere in 0–1000 (BJD
            // − 2457000), and Rp/R* up to 0.1.
            maxT0List.add(1000.0);
            minPList.add(DEFAULT_SINGLE_TRANSIT_MIN_PERIOD_DAYS);
            maxPList.add(DEFAULT_SINGLE_TRANSIT_MAX_PERIOD_DAYS);
            minRpList.add(0.0);
            maxRpList.add(0.1);
            minBList.add(0.0);
            maxBList.add(1.0);
            minAList.add(DEFAULT_MIN_A_OVER_R);
            maxAList.add(DEFAULT_MAX_A_OVER_R);
        }

        // Build input_fit.py file
        String nowStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        StringBuilder sb = new StringBuilder();
        
        sb.append("# ======================================================================\n");
        sb.append(String.format(Locale.US, "# Pyaneti Input Configuration for TIC %d, Sector %d%n", ticId, sector));
        sb.append("# Generated by Elrovan PLATTE on ").append(nowStr).append("\n");
        sb.append("# ======================================================================\n\n");

        sb.append("# --- Input Files ---\n");
        // A one-element list whose name is relative to the directory the script is run from.
        sb.append("fname_tr = ['").append(dataFileName).append("']\n\n");

        sb.append("# --- MCMC Controls ---\n");
        sb.append("thin_factor = ").append(DEFAULT_THIN_FACTOR).append("\n");
        sb.append("niter = ").append(DEFAULT_NITER).append("\n");
        sb.append("nchains = ").append(DEFAULT_NCHAINS).append("\n");
        sb.append("method = '").append(DEFAULT_METHOD).append("'\n");
        sb.append("unit_mass = '").append(DEFAULT_UNIT_MASS).append("'\n\n");

        sb.append("# --- Plot Controls ---\n");
        sb.append("is_seaborn_plot = ").append(DEFAULT_IS_SEABORN_PLOT ? "True" : "False").append("\n");
        sb.append("is_plot_posterior = ").append(DEFAULT_IS_PLOT_POSTERIOR ? "True" : "False").append("\n");
        sb.append("is_plot_correlations = ").append(DEFAULT_IS_PLOT_CORRELATIONS ? "True" : "False").append("\n");
        sb.append("is_plot_chains = ").append(DEFAULT_IS_PLOT_CHAINS ? "True" : "False").append("\n");
        sb.append("tr_xlabel = '").append(DEFAULT_TR_XLABEL).append("'\n\n");

        sb.append("# --- Stellar Parameters ---\n");
        sb.append(String.format(Locale.US, "mstar_mean  = %.4f%n", starMassMean));
        sb.append(String.format(Locale.US, "mstar_sigma = %.4f%n", starMassSigma));
        sb.append(String.format(Locale.US, "rstar_mean  = %.4f%n", starRadiusMean));
        sb.append(String.format(Locale.US, "rstar_sigma = %.4f%n", starRadiusSigma));
        sb.append(String.format(Locale.US, "tstar_mean  = %.1f%n", starTeffMean));
        // The extra \n after %n leaves a blank line before the next section.
        sb.append(String.format(Locale.US, "tstar_sigma = %.1f%n\n", starTeffSigma));

        sb.append("# --- Model Setup ---\n");
        sb.append("nplanets = ").append(nplanets).append("\n");
        // nCopies sizes every per-planet flag list to nplanets, the same length as the prior-range
        // lists.
        sb.append("fit_rv = ").append(formatBooleanList(java.util.Collections.nCopies(nplanets, false))).append("\n");
        sb.append("fit_tr = ").append(formatBooleanList(java.util.Collections.nCopies(nplanets, true))).append("\n");
        sb.append("is_single_transit = ").append(isSingleTransit ? "True" : "False").append("\n");
        sb.append("is_ew = False\n");
        sb.append("is_jitter_tr = True\n\n");

        sb.append("# Cadence integration settings\n");
        // Single-element lists because exactly one light-curve file is fitted.
        sb.append(String.format(Locale.US, "t_cad = [%.8f]%n", cadenceDays));
        sb.append("n_cad = [").append(nCad).append("]\n\n");

        sb.append("# --- Priors Definition ---\n");
        sb.append("# 'u' -> Uniform, 'g' -> Gaussian, 'f' -> Fixed\n");
        sb.append("fit_t0  = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "u"))).append("\n");
        sb.append("fit_P   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "u"))).append("\n");
        sb.append("fit_rp  = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "u"))).append("\n");
        sb.append("fit_b   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "u"))).append("\n");
        sb.append("fit_a   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "u"))).append("\n");
        // Eccentricity, argument of periastron and RV semi-amplitude are held fixed, and their
        // ranges below are all zero.
        sb.append("fit_e   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "f"))).append("\n");
        sb.append("fit_w   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "f"))).append("\n");
        sb.append("fit_k   = ").append(formatStringList(java.util.Collections.nCopies(nplanets, "f"))).append("\n");
        sb.append("fit_v0  = 'f'\n");
        // Limb-darkening q1 and q2 have one entry for the single band, with uniform priors over
        // [0, 1].
        sb.append("fit_q1  = ['u']\n");
        sb.append("fit_q2  = ['u']\n\n");

        sb.append("# --- Prior Ranges ---\n");
        // Each list holds one value per planet in grouping order; times, periods and radii use
        // five decimals, while b and a/R* use three.
        sb.append("min_t0  = ").append(formatDoubleList(minT0List, "%.5f")).append("\n");
        sb.append("max_t0  = ").append(formatDoubleList(maxT0List, "%.5f")).append("\n");
        sb.append("min_P   = ").append(formatDoubleList(minPList, "%.5f")).append("\n");
        sb.append("max_P   = ").append(formatDoubleList(maxPList, "%.5f")).append("\n");
        sb.append("min_rp  = ").append(formatDoubleList(minRpList, "%.5f")).append("\n");
        sb.append("max_rp  = ").append(formatDoubleList(maxRpList, "%.5f")).append("\n");
        sb.append("min_b   = ").append(formatDoubleList(minBList, "%.3f")).append("\n");
        sb.append("max_b   = ").append(formatDoubleList(maxBList, "%.3f")).append("\n");
        sb.append("min_a   = ").append(formatDoubleList(minAList, "%.3f")).append("\n");
        sb.append("max_a   = ").append(formatDoubleList(maxAList, "%.3f")).append("\n");
        sb.append("min_e   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append("max_e   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append("min_w   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append("max_w   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append("min_k   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append("max_k   = ").append(formatDoubleList(java.util.Collections.nCopies(nplanets, 0.0), "%.1f")).append("\n");
        sb.append(String.format(Locale.US, "min_q1  = [%.1f]%n", DEFAULT_MIN_LIMB_DARKENING));
        sb.append(String.format(Locale.US, "max_q1  = [%.1f]%n", DEFAULT_MAX_LIMB_DARKENING));
        sb.append(String.format(Locale.US, "min_q2  = [%.1f]%n", DEFAULT_MIN_LIMB_DARKENING));
        sb.append(String.format(Locale.US, "max_q2  = [%.1f]%n\n", DEFAULT_MAX_LIMB_DARKENING));

        sb.append("# ======================================================================\n");
        sb.append("# How to run Pyaneti:\n");
        sb.append("#   1. Open a terminal in this directory\n");
        sb.append("#   2. Execute: pyaneti\n");
        sb.append("#      (or: python -m pyaneti)\n");
        sb.append("# ======================================================================\n");

        return sb.toString();
    }

    /**
     * Returns the median spacing of a sample of consecutive time steps, in days. Only gaps
     * strictly between 0.0001 and 0.1 day count, so data gaps, repeated stamps and out-of-order
     * times are ignored. The default 2-minute value is returned for null, fewer than two points,
     * or no usable gap.
     */
    static double calculateMedianCadence(double[] times) {
        if (times == null || times.length < 2) {
            return DEFAULT_CADENCE_DAYS;
        }
        List<Double> intervals = new ArrayList<>();
        // Samples about 500 intervals at most: 10000 points gives step 20, so i = 0, 20, 40, … up
        // to 9980.
        int step = Math.max(1, times.length / 500);
        for (int i = 0; i < times.length - 1; i += step) {
            double interval = times[i + 1] - times[i];
            if (interval > 0.0001 && interval < 0.1) {
                intervals.add(interval);
            }
        }
        if (intervals.isEmpty()) {
            return DEFAULT_CADENCE_DAYS;
        }
        java.util.Collections.sort(intervals);
        // With an even count this is the upper of the two middle values, e.g. index 2 of 4 sorted
        // intervals.
        return intervals.get(intervals.size() / 2);
    }

    /**
     * Renders a Python list literal such as [1.00000, 2.50000]; an empty list gives [], and
     * Locale.US keeps dots as decimal points.
     */
    private static String formatDoubleList(List<Double> list, String formatSpecifier) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(String.format(java.util.Locale.US, formatSpecifier, list.get(i)));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Wraps each entry in single quotes with no escaping, so entries are expected to be plain
     * prior codes such as u or f.
     */
    private static String formatStringList(List<String> list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("'").append(list.get(i)).append("'");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Emits Python True/False literals in a bracketed, comma-separated list.
     */
    private static String formatBooleanList(List<Boolean> list) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(list.get(i) ? "True" : "False");
        }
        sb.append("]");
        return sb.toString();
    }
}
