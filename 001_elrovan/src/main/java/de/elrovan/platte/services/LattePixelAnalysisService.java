/*
 * Reads TESS target pixel files with the nom.tam FITS library and turns their per-cadence pixel
 * cubes into products for pixel-level transit checks. These are a median-normalised aperture flux
 * per transit time with mask images, mean in-transit, out-of-transit and difference images around
 * one transit, and detrended per-pixel light curves in a ±1.5-day window. Each loader opens the
 * file itself and expects the binary table with TIME and FLUX in HDU 1 and, where it is used, an
 * integer mask image in HDU 2; all of them share extractWcsInfo for the sky mapping. The static
 * helpers binLightcurve, fitAndFlattenPoly3 and solve4x4 form the binning and cubic-detrending
 * chain of the per-pixel path. No state is kept between calls apart from the logger.
 */
package de.elrovan.platte.services;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LattePerPixelLightcurveData;
import de.elrovan.platte.dto.LatteTpfResult;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.ImageHDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service fuer pixelgenaue Analyse von TESS-Daten.
 *
 * Extrahiert TPF-Daten, Aperture-Masks, WCS-Informationen, Transit-Pixelfluss-Bilder
 * und Per-Pixel-Lichtkurven fuer die Detailvisualisierung.
 */
public class LattePixelAnalysisService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LattePixelAnalysisService.class);

    /**
     * Quality-Bitmask fuer schlechte Daten.
     *
     * 22719 = 0x58BF = Bits 0, 1, 2, 3, 4, 5, 7, 11, 12, 14.
     * Cadences, bei denen eines dieser QUALITY-Bits gesetzt ist, werden verworfen.
     */
    private static final int BAD_QUALITY_MASK = 22719;

    /**
     * Liest TPF-ergebnis ohne WCS-Star-Ermittlung.
     */
    public LatteTpfResult extractTpfData(File tpfFile, double[] classifiedMidpoints) throws IOException {
        // Passes a null lookup function, so the result never carries nearby stars: the list stays
        // empty whether or not WCS data could be read.
        return extractTpfData(tpfFile, classifiedMidpoints, null);
    }

    /**
     * Liest TPF-Daten aus einer FITS-Datei und berechnet den normierten Aperture-Fluss pro Transit.
     *
     * @param tpfFile das TPF FITS-File
     * @param classifiedMidpoints array von Transit-Mittelzeiten (BTJD)
     * @param wcsToStarsFunc  mögliche Funktion, um Sterne anhand WCS-Informationen zu ermitteln (optional)
     * @return LatteTpfResult mit Flusswerten und ApertureImageData, oder null ohne gueltige Flusswerte
     * @throws IOException wenn die Datei fehlt oder nicht gelesen werden kann
     */
    public LatteTpfResult extractTpfData(File tpfFile, double[] classifiedMidpoints,
                                          Function<LatteWcsInfo, List<NearbyStarDto>> wcsToStarsFunc) throws IOException {
        // Files under 1000 bytes are rejected as incomplete before any FITS parsing; unlike the
        // two other loaders, this method signals the problem with an IOException instead of
        // returning null.
        if (tpfFile == null || !tpfFile.exists() || tpfFile.length() < 1000) {
            throw new IOException("TPF-Datei nicht vorhanden oder unvollstaendig.");
        }

        // try-with-resources closes the FITS stream on every path; read() loads all HDUs at once,
        // so the whole cube stays in memory for the rest of the method.
        try (Fits tpfFits = new Fits(tpfFile)) {
            var hdus = tpfFits.read();
            // HDU 1 must be the binary table holding TIME and FLUX, and HDU 2 the aperture image;
            // anything else, including fewer than three HDUs, is treated as a bad format.
            if (hdus == null || hdus.length < 3 || !(hdus[1] instanceof BinaryTableHDU) || !(hdus[2] instanceof ImageHDU)) {
                throw new IOException("Ungueltiges TPF-Format.");
            }

            BinaryTableHDU tableHdu = (BinaryTableHDU) hdus[1];
            ImageHDU apertureHdu = (ImageHDU) hdus[2];

            // TPF Daten oeffnen
            double[] tpfTime = (double[]) tableHdu.getColumn("TIME");
            // FLUX is indexed [cadence][row][column], which every pixel loop below relies on.
            float[][][] flux = (float[][][]) tableHdu.getColumn("FLUX");
            // Holds the integer aperture image of HDU 2, indexed [row][column]; its shape sets
            // height and width for all FLUX access below, so FLUX frames must be at least that
            // large.
            int[][] quality = (int[][]) apertureHdu.getData().getData();

            if (tpfTime == null || flux == null || quality == null) {
                throw new IOException("Erforderliche TPF-Daten fehlen.");
            }

            int height = quality.length;
            int width = quality[0].length;
            int times = tpfTime.length;
            int cornerX = 0, cornerY = 0;

            // Pixel offsets come from the table header keys 1CRV5P and 2CRV5P when present and are
            // truncated to int here, while loadPerPixelLightcurves rounds them; a missing key
            // leaves 0.
            if (tableHdu.getHeader().containsKey("1CRV5P")) {
                cornerX = (int) tableHdu.getHeader().getDoubleValue("1CRV5P");
            }
            if (tableHdu.getHeader().containsKey("2CRV5P")) {
                cornerY = (int) tableHdu.getHeader().getDoubleValue("2CRV5P");
            }

            // WCS-Informationen extrahieren
            LatteWcsInfo wcsInfo = extractWcsInfo(hdus[0], tableHdu);

            // 1. Mittelwert jedes Pixels berechnen
            double[][] pixelMeans = new double[height][width];
            boolean[][] initialMask = new boolean[height][width];
            List<int[]> activePixels = new ArrayList<>();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double sum = 0;
                    int count = 0;
                    // The mean is estimated from every tenth cadence starting at 0, e.g. 1000
                    // cadences give 100 samples; NaN and non-positive values are skipped, and a
                    // pixel with no usable sample gets mean 0.
                    for (int t = 0; t < times; t += 10) {
                        float val = flux[t][y][x];
                        if (!Float.isNaN(val) && val > 0) {
                            sum += val;
                            count++;
                        }
                    }
                    pixelMeans[y][x] = count > 0 ? sum / count : 0;
                    // Bit value 2 of the mask image marks a pixel as part of the aperture; such
                    // pixels form the initial mask and the candidate list for the optimal
                    // aperture.
                    if ((quality[y][x] & 2) != 0) {
                        initialMask[y][x] = true;
                        activePixels.add(new int[]{y, x});
                    }
                }
            }

            // Fallback auf 3x3 Zentralmaske
            if (activePixels.isEmpty()) {
                int cy = height / 2;
                int cx = width / 2;
                for (int y = Math.max(0, cy - 1); y <= Math.min(height - 1, cy + 1); y++) {
                    for (int x = Math.max(0, cx - 1); x <= Math.min(width - 1, cx + 1); x++) {
                        initialMask[y][x] = true;
                        activePixels.add(new int[]{y, x});
                        // Also sets bit 2 in the in-memory mask array so it agrees with
                        // initialMask; the code never writes this array back to the file.
                        quality[y][x] |= 2;
                    }
                }
            }

            // At this point only a mask with zero columns can still leave the list empty, because
            // otherwise the fallback adds at least one pixel.
            if (activePixels.isEmpty()) {
                return null;
            }

            // 2. Optimale Aperture bestimmen (Top 60% hellste Pixel)
            List<double[]> sortedPixels = new ArrayList<>();
            for (int[] p : activePixels) {
                int py = p[0], px = p[1];
                sortedPixels.add(new double[]{pixelMeans[py][px], py, px});
            }
            // Sorted by descending mean flux; each entry is {mean, row, column}, with the indices
            // stored as doubles and cast back wherever they are used.
            sortedPixels.sort((a, b) -> Double.compare(b[0], a[0]));

            // Keeps 60% of the candidates, rounded, but at least one: 9 pixels give round(5.4) =
            // 5, and 1 pixel gives round(0.6) = 1.
            int targetPixelCount = Math.max(1, (int) Math.round(activePixels.size() * 0.6));
            boolean[][] optimalMask = new boolean[height][width];
            for (int i = 0; i < targetPixelCount; i++) {
                double[] data = sortedPixels.get(i);
                optimalMask[(int) data[1]][(int) data[2]] = true;
            }

            // NaN timestamps are left out of a compact array, while finiteTimeIndices maps each
            // position back to its cadence index; the binary search below needs these finite times
            // in ascending order.
            int finiteTimeCount = 0;
            for (int t = 0; t < times; t++) {
                if (!Double.isNaN(tpfTime[t])) finiteTimeCount++;
            }
            double[] finiteTimes = new double[finiteTimeCount];
            int[] finiteTimeIndices = new int[finiteTimeCount];
            int ft = 0;
            for (int t = 0; t < times; t++) {
                if (!Double.isNaN(tpfTime[t])) {
                    finiteTimes[ft] = tpfTime[t];
                    finiteTimeIndices[ft] = t;
                    ft++;
                }
            }

            // 3. Aperture-Fluss (Summe) fuer Transit-Zeiten extrahieren
            List<Double> extractedFluxes = new ArrayList<>();
            // Without midpoints every cadence time is used as a target, so the output then has one
            // entry per cadence instead of one per transit.
            double[] targetTimes = classifiedMidpoints != null && classifiedMidpoints.length > 0 ? classifiedMidpoints : tpfTime;
            for (double midpoint : targetTimes) {
                // NaN targets, or a file without any finite time, produce NaN entries so that
                // output positions stay aligned with the target array.
                if (Double.isNaN(midpoint) || finiteTimeCount == 0) {
                    extractedFluxes.add(Double.NaN);
                    continue;
                }

                int index = -1;
                // An exact hit maps straight back to its cadence; otherwise the insertion point
                // gives the cadence just after (insertion) and just before (insertion - 1) the
                // target.
                int searchIndex = Arrays.binarySearch(finiteTimes, midpoint);
                if (searchIndex >= 0) {
                    index = finiteTimeIndices[searchIndex];
                } else {
                    int insertion = -searchIndex - 1;
                    double bestDiff = Double.MAX_VALUE;
                    if (insertion < finiteTimeCount) {
                        double diff = Math.abs(finiteTimes[insertion] - midpoint);
                        // A neighbour counts only within 0.015 days; the earlier one replaces the
                        // later only if it is strictly closer, so ties take the later cadence. For
                        // example, target 1500.010 between 1500.000 and 1500.030 rejects the later
                        // one (0.020) and takes the earlier (0.010).
                        if (diff <= 0.015) {
                            bestDiff = diff;
                            index = finiteTimeIndices[insertion];
                        }
                    }
                    if (insertion > 0) {
                        double diff = Math.abs(finiteTimes[insertion - 1] - midpoint);
                        if (diff <= 0.015 && diff < bestDiff) {
                            index = finiteTimeIndices[insertion - 1];
                        }
                    }
                }

                if (index >= 0) {
                    double sum = 0;
                    // Sums the raw flux of the optimal-aperture pixels at the chosen cadence,
                    // skipping NaN pixels; if all are NaN the sum is 0, which the median step
                    // below leaves out.
                    for (int i = 0; i < targetPixelCount; i++) {
                        double[] data = sortedPixels.get(i);
                        float val = flux[index][(int) data[1]][(int) data[2]];
                        if (!Float.isNaN(val)) sum += val;
                    }
                    extractedFluxes.add(sum);
                } else {
                    extractedFluxes.add(Double.NaN);
                }
            }

            // 4. Normalisieren
            List<Double> validFluxes = new ArrayList<>();
            for (double flux1 : extractedFluxes) {
                if (!Double.isNaN(flux1) && flux1 > 0) {
                    validFluxes.add(flux1);
                }
            }
            if (validFluxes.isEmpty()) {
                return null;
            }

            validFluxes.sort(Double::compareTo);
            double median = validFluxes.get(validFluxes.size() / 2);
            if (median <= 0) median = 1.0;

            double[] normalized = new double[extractedFluxes.size()];
            for (int i = 0; i < extractedFluxes.size(); i++) {
                double flux1 = extractedFluxes.get(i);
                // Every non-NaN sum is divided by that median, including zero or negative sums,
                // which stay as values ≤ 0 instead of becoming NaN.
                normalized[i] = !Double.isNaN(flux1) ? flux1 / median : Double.NaN;
            }

            List<NearbyStarDto> nearbyStars = Collections.emptyList();
            // Nearby stars are looked up only when both WCS info and a function exist; otherwise
            // the empty list is passed on.
            if (wcsInfo != null && wcsToStarsFunc != null) {
                nearbyStars = wcsToStarsFunc.apply(wcsInfo);
            }

            LatteApertureImageData apertureData = new LatteApertureImageData(
                    pixelMeans, initialMask, optimalMask, cornerX, cornerY, null, wcsInfo, nearbyStars);

            LatteTpfResult result = new LatteTpfResult(normalized, apertureData);

            // Stellar parameters are copied from the primary header one key at a time, and only
            // keys that are present reach the result setters.
            if (hdus[0].getHeader() != null) {
                if (hdus[0].getHeader().containsKey("RADIUS")) {
                    result.setStellarRadius(hdus[0].getHeader().getDoubleValue("RADIUS"));
                }
                if (hdus[0].getHeader().containsKey("MASS")) {
                    result.setStellarMass(hdus[0].getHeader().getDoubleValue("MASS"));
                }
                if (hdus[0].getHeader().containsKey("TEFF")) {
                    result.setStellarTeff(hdus[0].getHeader().getDoubleValue("TEFF"));
                }
                if (hdus[0].getHeader().containsKey("LOGG")) {
                    result.setStellarLogg(hdus[0].getHeader().getDoubleValue("LOGG"));
                }
                if (hdus[0].getHeader().containsKey("GAIAID")) {
                    result.setGaiaId(hdus[0].getHeader().getLongValue("GAIAID"));
                }
            }

            return result;

        } catch (FitsException e) {
            // Only FitsException is wrapped into an IOException; runtime errors such as a failed
            // array cast leave the method unwrapped.
            throw new IOException("Fehler beim Lesen des TPF: " + e.getMessage(), e);
        }
    }

    /**
     * Laedt Transit-Pixelfluss-Bilder ohne Transit-Dauer.
     */
    public LatteTransitPixelFluxData loadTransitPixelFlux(File tpfFile, double bestTransitTime) {
        // A NaN duration selects the fixed default in- and out-of-transit windows.
        return loadTransitPixelFlux(tpfFile, bestTransitTime, Double.NaN);
    }

    /**
     * Laedt Transit-Pixelfluss-Bilder mit Transit-Dauer.
     * Berechnet Innen-, Aussen-Mittelwert und Differenzbild pro Pixel.
     */
    public LatteTransitPixelFluxData loadTransitPixelFlux(File tpfFile, double bestTransitTime, double transitDurationHours) {
        // Failures here return null; the broad catch at the end also turns cast or index errors
        // into a logged warning and null.
        if (tpfFile == null || !tpfFile.exists() || tpfFile.length() < 1000) {
            return null;
        }
        try (Fits fits = new Fits(tpfFile)) {
            var hdus = fits.read();
            if (hdus == null || hdus.length < 2 || !(hdus[1] instanceof BinaryTableHDU)) {
                return null;
            }
            BinaryTableHDU tableHdu = (BinaryTableHDU) hdus[1];
            double[] times = (double[]) tableHdu.getColumn("TIME");
            float[][][] flux = (float[][][]) tableHdu.getColumn("FLUX");

            if (times == null || flux == null) return null;

            int numTimes = times.length;
            // Image size comes from the first FLUX frame; an empty cube fails here and ends in the
            // catch below.
            int height = flux[0].length;
            int width = flux[0][0].length;

            double inDur, outStart, outEnd;
            // Windows are half-widths in days around bestTransitTime. A 3-hour transit gives dur =
            // 0.125, inDur = max(0.04, 0.0625) = 0.0625 and an out-of-transit band of 0.1025 to
            // 0.5625; a 1-hour transit hits the 0.04 floor.
            if (!Double.isNaN(transitDurationHours) && transitDurationHours > 0) {
                double dur = transitDurationHours / 24.0;
                inDur = Math.max(0.04, dur / 2.0);
                outStart = inDur + 0.04;
                outEnd = inDur + 0.5;
            } else {
                inDur = 0.20;
                outStart = 0.25;
                outEnd = 0.60;
            }

            // Filter cadences
            List<Integer> inIndices = new ArrayList<>();
            List<Integer> outIndices = new ArrayList<>();
            // A cadence joins the in-transit list when closer than inDur, or the out list inside
            // [outStart, outEnd); cadences in the gap join neither. NaN times fail every
            // comparison and are skipped.
            for (int i = 0; i < numTimes; i++) {
                double diff = Math.abs(times[i] - bestTransitTime);
                if (diff < inDur) {
                    inIndices.add(i);
                } else if (diff >= outStart && diff < outEnd) {
                    outIndices.add(i);
                }
            }

            // Empty lists trigger widened windows one step at a time. In-transit grows to 1.5 ×
            // inDur; out-of-transit first uses [inDur, inDur + 1 day), then every cadence at least
            // inDur / 2 away, which can include in-transit cadences.
            if (inIndices.isEmpty()) {
                for (int i = 0; i < numTimes; i++) {
                    double diff = Math.abs(times[i] - bestTransitTime);
                    if (diff < inDur * 1.5) {
                        inIndices.add(i);
                    }
                }
            }

            if (outIndices.isEmpty()) {
                for (int i = 0; i < numTimes; i++) {
                    double diff = Math.abs(times[i] - bestTransitTime);
                    if (diff >= inDur && diff < inDur + 1.0) {
                        outIndices.add(i);
                    }
                }
            }

            if (outIndices.isEmpty()) {
                for (int i = 0; i < numTimes; i++) {
                    double diff = Math.abs(times[i] - bestTransitTime);
                    if (diff >= inDur * 0.5) {
                        outIndices.add(i);
                    }
                }
            }

            if (inIndices.isEmpty() || outIndices.isEmpty()) return null;

            double[][] inImg = new double[height][width];
            double[][] outImg = new double[height][width];
            double[][] diffImg = new double[height][width];

            // Each pixel gets the NaN-skipping mean over the selected cadences, or 0 if none is
            // finite; the difference is out minus in, so pixels that dim during transit come out
            // positive.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double sumIn = 0;
                    int countIn = 0;
                    for (int idx : inIndices) {
                        float val = flux[idx][y][x];
                        if (!Float.isNaN(val)) {
                            sumIn += val;
                            countIn++;
                        }
                    }
                    inImg[y][x] = countIn > 0 ? sumIn / countIn : 0;

                    double sumOut = 0;
                    int countOut = 0;
                    for (int idx : outIndices) {
                        float val = flux[idx][y][x];
                        if (!Float.isNaN(val)) {
                            sumOut += val;
                            countOut++;
                        }
                    }
                    outImg[y][x] = countOut > 0 ? sumOut / countOut : 0;

                    diffImg[y][x] = outImg[y][x] - inImg[y][x];
                }
            }

            // The WCS is attached as extracted and is null when the headers could not supply it.
            LatteWcsInfo wcsInfo = extractWcsInfo(hdus[0], tableHdu);

            return new LatteTransitPixelFluxData(bestTransitTime, inImg, outImg, diffImg, wcsInfo);
        } catch (Exception e) {
            LOGGER.warn("Fehler bei Berechnung der Transit-Pixelfluss-Bilder fuer Transit {}: {}", bestTransitTime, e.getMessage());
            return null;
        }
    }

    /**
     * Extrahiert Per-Pixel-Lichtkurven innerhalb des Transit-Fensters (±1.5 Tage).
     *
     * 1. QUALITY-FLAGS: Falls eine QUALITY-Spalte vorhanden ist, werden Cadences
     *    mit Bits aus BAD_QUALITY_MASK ausgeschlossen.
     *
     * 2. AUSREISSER: Negative Werte und Werte oberhalb von
     *    max(1.2, 1 + 5 * 1.4826 * MAD) werden entfernt, sofern danach
     *    mindestens 10 Punkte verbleiben.
     *
     * 3. TREND: Nach dem Binning um Faktor 5 wird ein Polynom 3. Ordnung
     *    gefittet und herausdividiert.
     *
     * @param tpfFile     TPF FITS-Datei
     * @param bestMidtime Mittelzeit (BTJD) des besten Transits
     * @return Pixel-Lichtkurven-Daten oder null
     */
    public LattePerPixelLightcurveData loadPerPixelLightcurves(File tpfFile, double bestMidtime) {
        if (tpfFile == null || !tpfFile.exists() || tpfFile.length() < 1000) {
            return null;
        }
        try (Fits fits = new Fits(tpfFile)) {
            var hdus = fits.read();
            // Three HDUs are required, but HDU 2 only feeds the mask when it is an ImageHDU;
            // otherwise the mask stays all false.
            if (hdus == null || hdus.length < 3 || !(hdus[1] instanceof BinaryTableHDU)) {
                return null;
            }
            BinaryTableHDU tpfBinaryHdu = (BinaryTableHDU) hdus[1];
            double[] times = (double[]) tpfBinaryHdu.getColumn("TIME");
            float[][][] flux = (float[][][]) tpfBinaryHdu.getColumn("FLUX");
            // An empty TIME column returns null before flux[0] is touched.
            if (times == null || flux == null || times.length == 0) return null;

            int numCadences = times.length;
            int height = flux[0].length;
            int width = flux[0][0].length;

            // Pixel-Offset auslesen
            int cornerX = 0, cornerY = 0;
            // Offsets are rounded to the nearest int here; missing keys leave 0.
            if (tpfBinaryHdu.getHeader() != null) {
                if (tpfBinaryHdu.getHeader().containsKey("1CRV5P")) {
                    cornerX = (int) Math.round(tpfBinaryHdu.getHeader().getDoubleValue("1CRV5P"));
                }
                if (tpfBinaryHdu.getHeader().containsKey("2CRV5P")) {
                    cornerY = (int) Math.round(tpfBinaryHdu.getHeader().getDoubleValue("2CRV5P"));
                }
            }

            // Aperture-Mask aus der Bildeerweiterung (Extension 2)
            boolean[][] mask = new boolean[height][width];
            if (hdus[2] instanceof ImageHDU) {
                ImageHDU maskHdu = (ImageHDU) hdus[2];
                // Reads the raw kernel of HDU 2, where bit value 2 marks aperture pixels; cells
                // outside the kernel's bounds stay false.
                if (maskHdu.getKernel() != null) {
                    int[][] maskData = (int[][]) maskHdu.getKernel();
                    for (int py = 0; py < height; py++) {
                        for (int px = 0; px < width; px++) {
                            if (py < maskData.length && px < maskData[py].length) {
                                mask[py][px] = (maskData[py][px] & 2) != 0;
                            }
                        }
                    }
                }
            }

            // QUALITY-Spalte aus der Bintab auslesen (falls vorhanden)
            int[] qualityFlags = null;
            // QUALITY may be stored as int, short or long: shorts are widened as unsigned 16-bit
            // values, and longs keep their low 32 bits. Any other type or a failed lookup leaves
            // qualityFlags null, which turns off all quality filtering below.
            try {
                Object qualityColObj = tpfBinaryHdu.getColumn("QUALITY");
                if (qualityColObj instanceof int[]) {
                    qualityFlags = (int[]) qualityColObj;
                } else if (qualityColObj instanceof short[]) {
                    short[] qshort = (short[]) qualityColObj;
                    qualityFlags = new int[qshort.length];
                    for (int qi = 0; qi < qshort.length; qi++) qualityFlags[qi] = qshort[qi] & 0xFFFF;
                } else if (qualityColObj instanceof long[]) {
                    long[] qlong = (long[]) qualityColObj;
                    qualityFlags = new int[qlong.length];
                    for (int qi = 0; qi < qlong.length; qi++) qualityFlags[qi] = (int) qlong[qi];
                }
            } catch (Exception ignore) {
                // QUALITY-Spalte fehlt – Fallback auf keine Qualitätsprüfung
            }

            // Pixel-Mittelflusswerte berechnen
            // (nur ueber Cadences MIT guter Qualitaet)
            double[][] pixelMeanFluxes = new double[height][width];
            for (int py = 0; py < height; py++) {
                for (int px = 0; px < width; px++) {
                    double sum = 0;
                    int count = 0;
                    for (int t = 0; t < numCadences; t++) {
                        // QUALITY is indexed by cadence, so it must be at least as long as TIME;
                        // these means span the whole file, not just the transit window.
                        if (qualityFlags != null && (qualityFlags[t] & BAD_QUALITY_MASK) != 0) {
                            continue;
                        }
                        float fval = flux[t][py][px];
                        if (!Float.isNaN(fval) && fval > 0) { sum += fval; count++; }
                    }
                    pixelMeanFluxes[py][px] = count > 0 ? sum / count : 0;
                }
            }

            // Transit-Fenster: ±1.5 Tage
            double halfWindow = 1.5;
            // Both window bounds are inclusive, giving 3 days in total.
            double startTime = bestMidtime - halfWindow;
            double endTime = bestMidtime + halfWindow;

            // Indizes der Cadences im Transit-Fenster (nur gute Qualitaet)
            List<Integer> goodIndices = new ArrayList<>();
            for (int t = 0; t < numCadences; t++) {
                if (times[t] >= startTime && times[t] <= endTime) {
                    if (qualityFlags == null || (qualityFlags[t] & BAD_QUALITY_MASK) == 0) {
                        goodIndices.add(t);
                    }
                }
            }

            // With no good cadence in the window the whole result is null, not a set of empty
            // curves.
            if (goodIndices.isEmpty()) return null;

            // Pro-Pixel-Lichtkurven aufbauen
            double[][][] pixelTimes = new double[height][width][];
            double[][][] pixelFluxes = new double[height][width][];

            for (int py = 0; py < height; py++) {
                for (int px = 0; px < width; px++) {
                    // Sammle gute Datenpunkte
                    List<Double> tList = new ArrayList<>();
                    List<Double> fList = new ArrayList<>();

                    for (int t : goodIndices) {
                        float fval = flux[t][py][px];
                        if (!Float.isNaN(fval)) {
                            tList.add(times[t]);
                            fList.add((double) fval);
                        }
                    }

                    // Pixels with fewer than 10 finite points get empty arrays, never null, so
                    // callers can index every pixel.
                    if (tList.size() < 10) {
                        // Nicht genug Daten: leere Lichtkurve
                        pixelTimes[py][px] = new double[0];
                        pixelFluxes[py][px] = new double[0];
                        continue;
                    }

                    // Extraktion der Roh-Arrays
                    double[] tArr = new double[tList.size()];
                    double[] fArr = new double[fList.size()];
                    for (int i = 0; i < tList.size(); i++) {
                        tArr[i] = tList.get(i);
                        fArr[i] = fList.get(i);
                    }

                    // Median-Normalisierung vor der Outlier-Entfernung
                    double[] sortedFluxes = fArr.clone();
                    Arrays.sort(sortedFluxes);
                    // Divides by the upper median of the raw values; a non-positive or NaN median
                    // falls back to 1.0, leaving fluxes unscaled.
                    double fitMedian = sortedFluxes[sortedFluxes.length / 2];
                    if (fitMedian <= 0 || Double.isNaN(fitMedian)) fitMedian = 1.0;
                    for (int i = 0; i < fArr.length; i++) fArr[i] /= fitMedian;

                    // Ausreisser-Filter: obere Schwelle aus dem MAD der Abweichungen von 1.0
                    double[] absDevs = new double[fArr.length];
                    for (int i = 0; i < fArr.length; i++) {
                        absDevs[i] = Math.abs(fArr[i] - 1.0);
                    }
                    Arrays.sort(absDevs);
                    double mad = absDevs[absDevs.length / 2]; // MAD = Median of absolute deviations
                    double madAsSigma = 1.4826 * mad;
                    // Obere Schwelle mindestens 1.2
                    double outlierMultiplier = 5.0 * (mad > 1e-6 ? madAsSigma : 0.01);
                    double outlierUpper = Math.max(1.2, 1.0 + outlierMultiplier);
                    
                    List<Double> tClean = new ArrayList<>(tArr.length);
                    List<Double> fClean = new ArrayList<>(fArr.length);
                    for (int i = 0; i < fArr.length; i++) {
                        // Negative Werte und Werte oberhalb der Schwelle verwerfen
                        if (fArr[i] >= 0.0 && fArr[i] <= outlierUpper) {
                            tClean.add(tArr[i]);
                            fClean.add(fArr[i]);
                        }
                    }
                    // Clipping takes effect only if at least 10 points survive; otherwise the
                    // unclipped normalised arrays are kept.
                    if (tClean.size() >= 10) {
                        tArr = tClean.stream().mapToDouble(Double::doubleValue).toArray();
                        fArr = fClean.stream().mapToDouble(Double::doubleValue).toArray();
                    }

                    // Binning: Mittelwert ueber je 5 aufeinanderfolgende Punkte
                    int factor = 5;
                    // Binning drops any remainder: 23 points give 4 bins and the last 3 points are
                    // lost. Since at least 10 points reach this step, at least 2 bins remain.
                    double[][] resampled = binLightcurve(tArr, fArr, factor);
                    tArr = resampled[0];
                    fArr = resampled[1];

                    // Kubischen Trend herausdividieren
                    if (tArr.length >= 4) {
                        fArr = fitAndFlattenPoly3(tArr, fArr);
                    }

                    pixelTimes[py][px] = tArr;
                    pixelFluxes[py][px] = fArr;
                }
            }

            return new LattePerPixelLightcurveData(
                    bestMidtime,
                    height, width,
                    cornerX, cornerY,
                    pixelMeanFluxes,
                    mask,
                    pixelTimes, pixelFluxes);

        } catch (Exception e) {
            LOGGER.warn("Fehler beim Laden der Per-Pixel-Lichtkurven fuer Transit {}: {}",
                    bestMidtime, e.getMessage());
            return null;
        }
    }

    /**
     * Extrahiert WCS-Informationen aus den TPF-Headern.
     */
    public LatteWcsInfo extractWcsInfo(BasicHDU<?> primaryHdu, BinaryTableHDU tableHdu) {
        // Any exception while reading these headers or building the object is logged and turned
        // into null instead of a partial WCS.
        try {
            // Zielkoordinaten
            double targetRa = primaryHdu.getHeader().getDoubleValue("RA_OBJ");
            double targetDec = primaryHdu.getHeader().getDoubleValue("DEC_OBJ");

            // Pixel <-> Sky Transformation von Spalte 5 (Pixel-Daten)
            double crval1 = tableHdu.getHeader().getDoubleValue("1CRVL5"); // RA Referenz
            double crval2 = tableHdu.getHeader().getDoubleValue("2CRVL5"); // Dec Referenz
            double crpix1 = tableHdu.getHeader().getDoubleValue("1CRPX5"); // Referenz Pixel X
            double crpix2 = tableHdu.getHeader().getDoubleValue("2CRPX5"); // Referenz Pixel Y
            double cdelt1 = tableHdu.getHeader().getDoubleValue("1CDLT5"); // Skalierung X
            double cdelt2 = tableHdu.getHeader().getDoubleValue("2CDLT5"); // Skalierung Y
            double pc11   = tableHdu.getHeader().getDoubleValue("11PC5");  // Rotationsmatrix
            double pc12   = tableHdu.getHeader().getDoubleValue("12PC5");
            double pc21   = tableHdu.getHeader().getDoubleValue("21PC5");
            double pc22   = tableHdu.getHeader().getDoubleValue("22PC5");

            // CD-Matrix berechnen: CD = CDELT * PC
            double cd11 = cdelt1 * pc11;
            double cd12 = cdelt1 * pc12;
            double cd21 = cdelt2 * pc21;
            double cd22 = cdelt2 * pc22;

            LatteWcsInfo wcs = new LatteWcsInfo(
                    crval1, crval2,
                    crpix1, crpix2,
                    cd11, cd12, cd21, cd22,
                    targetRa, targetDec);
            
            // Returns the proper-motion corrected copy when PMRA, PMDEC and an epoch are
            // available, otherwise the uncorrected object.
            return applyProperMotion(wcs, primaryHdu);
        } catch (Exception e) {
            LOGGER.warn("WCS-Informationen konnten nicht aus TPF extrahiert werden: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Binnt eine Lichtkurve (Zeiten und Flusswerte) um den Faktor N (arithmetischer Durchschnitt).
     */
    public static double[][] binLightcurve(double[] times, double[] fluxes, int N) {
        // For N ≤ 1 or null input, the input arrays are returned as they are, not copied, with
        // nulls replaced by empty arrays.
        if (times == null || fluxes == null || N <= 1) return new double[][]{times != null ? times : new double[0], fluxes != null ? fluxes : new double[0]};
        // Uses the shorter of the two arrays and forms only full bins of N; each output value is
        // the plain mean of the times or fluxes in its bin.
        int len = Math.min(times.length, fluxes.length);
        int numBins = len / N;
        double[] binnedTimes = new double[numBins];
        double[] binnedFluxes = new double[numBins];
        for (int i = 0; i < numBins; i++) {
            double sumT = 0;
            double sumF = 0;
            int startIndex = i * N;
            for (int j = 0; j < N; j++) {
                sumT += times[startIndex + j];
                sumF += fluxes[startIndex + j];
            }
            binnedTimes[i] = sumT / N;
            binnedFluxes[i] = sumF / N;
        }
        return new double[][]{binnedTimes, binnedFluxes};
    }

    /**
     * Fits a least-squares cubic to ys over xs via the 4x4 normal equations and divides each point
     * by the fitted trend; returns the ys array itself when there are fewer than 4 points or the
     * system is singular, and otherwise a new array of length n, the shorter input length.
     */
    public static double[] fitAndFlattenPoly3(double[] xs, double[] ys) {
        int n = Math.min(xs.length, ys.length);
        if (n < 4) return ys;
        
        // Powers are taken about the mean x so the dx^6 sums stay moderate; raw times in the
        // thousands of days would give huge sixth powers and a badly conditioned matrix.
        double x0 = 0;
        for (int i = 0; i < n; i++) x0 += xs[i];
        x0 /= n;

        // S[k] accumulates the sum of dx^k and T[k] the sum of dx^k·y, so A[i][j] = S[i + j], the
        // normal matrix of the cubic fit.
        double[] S = new double[7];
        double[] T = new double[4];

        for (int i = 0; i < n; i++) {
            double dx = xs[i] - x0;
            double dx2 = dx * dx;
            double dx3 = dx2 * dx;
            double dx4 = dx3 * dx;
            double dx5 = dx4 * dx;
            double dx6 = dx5 * dx;

            S[0] += 1;
            S[1] += dx;
            S[2] += dx2;
            S[3] += dx3;
            S[4] += dx4;
            S[5] += dx5;
            S[6] += dx6;

            T[0] += ys[i];
            T[1] += dx * ys[i];
            T[2] += dx2 * ys[i];
            T[3] += dx3 * ys[i];
        }

        double[][] A = new double[4][4];
        A[0][0] = S[0]; A[0][1] = S[1]; A[0][2] = S[2]; A[0][3] = S[3];
        A[1][0] = S[1]; A[1][1] = S[2]; A[1][2] = S[3]; A[1][3] = S[4];
        A[2][0] = S[2]; A[2][1] = S[3]; A[2][2] = S[4]; A[2][3] = S[5];
        A[3][0] = S[3]; A[3][1] = S[4]; A[3][2] = S[5]; A[3][3] = S[6];

        double[] coeffs = solve4x4(A, T);
        if (coeffs.length == 0) return ys;

        double[] fitted = new double[n];
        for (int i = 0; i < n; i++) {
            double dx = xs[i] - x0;
            double dx2 = dx * dx;
            double dx3 = dx2 * dx;
            double trend = coeffs[0] + coeffs[1] * dx + coeffs[2] * dx2 + coeffs[3] * dx3;
            // A point is divided only where the trend is a number above 0.0001; elsewhere its
            // value is kept unchanged.
            fitted[i] = (trend > 0.0001 && !Double.isNaN(trend)) ? ys[i] / trend : ys[i];
        }
        return fitted;
    }

    /**
     * Gaussian elimination with partial pivoting on a copy of A augmented by b, so neither input
     * is modified; returns an empty array when a pivot is below 1e-12 in magnitude, which
     * fitAndFlattenPoly3 treats as no solution.
     */
    public static double[] solve4x4(double[][] A, double[] b) {
        double[][] aug = new double[4][5];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                aug[i][j] = A[i][j];
            }
            aug[i][4] = b[i];
        }
        for (int i = 0; i < 4; i++) {
            int maxEl = i;
            for (int k = i + 1; k < 4; k++) {
                if (Math.abs(aug[k][i]) > Math.abs(aug[maxEl][i])) {
                    maxEl = k;
                }
            }
            // Swaps row references so the entry of largest magnitude left in column i becomes the
            // pivot.
            double[] temp = aug[i];
            aug[i] = aug[maxEl];
            aug[maxEl] = temp;

            if (Math.abs(aug[i][i]) < 1e-12) return new double[0];

            for (int k = i + 1; k < 4; k++) {
                double c = -aug[k][i] / aug[i][i];
                for (int j = i; j < 5; j++) {
                    // The eliminated entry is set to exactly 0 instead of computed, so no rounding
                    // residue remains below the diagonal.
                    if (i == j) {
                        aug[k][j] = 0;
                    } else {
                        aug[k][j] += c * aug[i][j];
                    }
                }
            }
        }
        double[] x = new double[4];
        // Back substitution: each solved x[i] is taken out of the right-hand sides of the rows
        // above before those rows are solved.
        for (int i = 3; i >= 0; i--) {
            x[i] = aug[i][4] / aug[i][i];
            for (int k = i - 1; k >= 0; k--) {
                aug[k][4] -= aug[k][i] * x[i];
            }
        }
        return x;
    }

    private LatteWcsInfo applyProperMotion(LatteWcsInfo wcs, BasicHDU<?> primaryHdu) {
        try {
            // A missing PMRA or PMDEC defaults to NaN, as does an epoch that cannot be derived;
            // any of these leaves the WCS unchanged.
            double pmRa = primaryHdu.getHeader().getDoubleValue("PMRA", Double.NaN);
            double pmDec = primaryHdu.getHeader().getDoubleValue("PMDEC", Double.NaN);
            
            double dateEpoch = parseObsEpoch(primaryHdu.getHeader().getStringValue("DATE-OBS"), primaryHdu.getHeader().getDoubleValue("TSTART", Double.NaN));
            if (Double.isNaN(pmRa) || Double.isNaN(pmDec) || Double.isNaN(dateEpoch)) {
                return wcs; // Bewegung konnte nicht berechnet werden
            }

            // Zeitabstand zur Epoche 2000.0 in Jahren
            double deltaYears = dateEpoch - 2000.0;
            
            // PMRA und PMDEC sind in mas/Jahr. 1 mas = 1/3600000 Grad
            // Die Korrektur in RA benötigt die Deklination: dRA = (pmra / cos(dec)) * dt
            double cosDec = Math.cos(Math.toRadians(wcs.getTargetDec()));
            // Near the celestial poles cos(dec) approaches zero, so the correction is skipped
            // there and the input WCS is returned.
            if (Math.abs(cosDec) > 1E-6) {
                double dRa = (pmRa * deltaYears) / (cosDec * 3600000.0);
                double dDec = (pmDec * deltaYears) / 3600000.0;
                
                double propRa = wcs.getTargetRa() + dRa;
                double propDec = wcs.getTargetDec() + dDec;
                
                // The new object takes its transform from wcs and adds the propagated target
                // coordinates, the motion values and the epoch.
                return new LatteWcsInfo(wcs, propRa, propDec, pmRa, pmDec, dateEpoch);
            }
        } catch (Exception e) {
            LOGGER.debug("Eigenbewegung konnte nicht propagiert werden: {}", e.getMessage());
        }
        return wcs;
    }

    /**
     * Berechnet die Beobachtungsepoche aus dem FITS DATE-OBS Header-String (ISO-Format) oder TSTART (BTJD).
     */
    private double parseObsEpoch(String dateObsStr, double startBtjd) {
        // Only the first 10 characters are split on '-': year Y, month M and day D give Y + (M −
        // 1)/12 + (D − 1)/365.25, so every month counts as an equal twelfth whatever its length.
        if (dateObsStr != null && dateObsStr.length() >= 10) {
            try {
                String datePart = dateObsStr.substring(0, 10); // yyyy-mm-dd
                String[] parts = datePart.split("-");
                if (parts.length == 3) {
                    double year = Double.parseDouble(parts[0]);
                    double month = Double.parseDouble(parts[1]) - 1.0; // 0 bis 11
                    double day = Double.parseDouble(parts[2]) - 1.0;   // 0 bis 30
                    
                    return year + (month / 12.0) + (day / 365.25);
                }
            } catch (Exception e) {
                LOGGER.debug("DATE-OBS Parsing-Fehler: {}", e.getMessage());
            }
        }
        
        // Fallback: Epoche aus TSTART (BTJD) naehern
        if (!Double.isNaN(startBtjd) && startBtjd > 0) {
            // Linear mapping at 365.25 days per year, e.g. startBtjd = 1690.55 gives 2018.5 +
            // 365.25/365.25 = 2019.5; a NaN or non-positive TSTART yields NaN.
            return 2018.5 + ((startBtjd - 1325.3) / 365.25);
        }
        return Double.NaN;
    }
}
