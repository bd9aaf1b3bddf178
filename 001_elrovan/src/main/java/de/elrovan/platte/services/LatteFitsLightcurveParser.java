/*
 * Parses an in-memory TESS light-curve FITS file into LatteLightcurveData. The primary header
 * supplies coordinates, magnitude and stellar parameters, and the second HDU must be a binary
 * table holding the time series. Each column is found through a list of alternative names, first
 * by exact lookup and then by a trimmed, case-insensitive match. Rows are filtered for bad values
 * and quality flags, and flux is divided by its median positive value. Momentum-dump times,
 * CROWDSAP and a separately normalized SAP flux are attached to the result.
 */
package de.elrovan.platte.services;

import de.elrovan.platte.dto.LatteLightcurveData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LatteFitsLightcurveParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(LatteFitsLightcurveParser.class);

    /**
     * A row whose quality value shares any bit with this mask is dropped, but only in the first
     * filtering pass.
     */
    public static final int BAD_QUALITY_MASK = 22719; // 0x58BF

    public LatteLightcurveData parseFitsLightcurve(long ticId,
                                                   int sectorNumber,
                                                   byte[] fitsData) throws IOException {
        // Try-with-resources closes the Fits reader on every path. FitsException is rethrown below
        // as IOException, so callers only handle one exception type.
        try (Fits fits = new Fits(new ByteArrayInputStream(fitsData))) {
            BasicHDU<?>[] hdus = fits.read();
            // At least a primary HDU and a binary-table second HDU are required. Any other layout
            // is rejected before any column is read.
            if (hdus == null || hdus.length < 2 || !(hdus[1] instanceof BinaryTableHDU)) {
                throw new IOException("Ungueltiges FITS-Format fuer TESS-Lichtkurve.");
            }

            Header primaryHeader = hdus[0].getHeader();

            // Each value comes from the first header key present, in the listed order, and is NaN
            // if none of the keys exist.
            double headerRa = getFirstHeaderDouble(primaryHeader, "RA_OBJ", "CEN_RA", "RA_NOM");
            double headerDec = getFirstHeaderDouble(primaryHeader, "DEC_OBJ", "CEN_DEC", "DEC_NOM");
            double headerTessMag = getFirstHeaderDouble(primaryHeader, "TESSMAG", "TMAG");

            BinaryTableHDU lightcurveTable = (BinaryTableHDU) hdus[1];
            // A missing column comes back as an empty array rather than null, so later code tests
            // length instead of null.
            double[] timeRaw = getDoubleColumn(lightcurveTable, "TIME", "time", "TMID_BJD", "TMID_UTC");
            float[] fluxPdcRaw = getFloatColumn(lightcurveTable, "PDCSAP_FLUX", "DET_FLUX", "KSPSAP_FLUX",
                    "CORR_FLUX", "PCA_FLUX", "cal_psf_flux", "cal_aper_flux", "psf_flux",
                    "aperture_flux", "FLUX", "flux", "FLUX_NORM", "norm_flux", "SAP_FLUX", "RAW_FLUX");
            float[] fluxErrorRaw = getFloatColumn(lightcurveTable, "PDCSAP_FLUX_ERR", "DET_FLUX_ERR", "KSPSAP_FLUX_ERR",
                    "FLUX_ERR", "flux_err", "FLUX_NORM_ERR", "corr_flux_err", "SAP_FLUX_ERR", "RAW_FLUX_ERR");
            float[] fluxSapRaw = getFloatColumn(lightcurveTable, "SAP_FLUX", "RAW_FLUX", "raw_flux", "aperture_flux");
            float[] bkgRaw = getFloatColumn(lightcurveTable, "SAP_BKG", "FLUX_BKG", "flux_bkg", "background");

            double[] xRaw = getDoubleColumn(lightcurveTable, "MOM_CENTR1", "X_CENTROID", "X_COM", "xpos", "x_centroid");
            double[] yRaw = getDoubleColumn(lightcurveTable, "MOM_CENTR2", "Y_CENTROID", "Y_COM", "ypos", "y_centroid");
            float[] pc1Raw = getFloatColumn(lightcurveTable, "POS_CORR1");
            float[] pc2Raw = getFloatColumn(lightcurveTable, "POS_CORR2");

            int[] qualityRaw = getIntColumn(lightcurveTable, "QUALITY", "quality", "TESS_flags", "TGLC_flags");

            // Scanne alle relevanten Zeiten fuer momentum dumps (bit 5, 0x20)
            List<Double> momentumDumpList = new ArrayList<>();
            // Dump times are taken from all rows, before any quality filtering. A dump is kept
            // only if it comes more than 0.05 time units after the last kept one. For example,
            // flagged times 100.00, 100.02 and 100.08 keep 100.00 and 100.08. The start value of
            // -999 makes sure the first flagged time is always kept.
            if (qualityRaw.length > 0 && timeRaw.length > 0) {
                double lastDumpT = -999;
                for (int i = 0; i < Math.min(timeRaw.length, qualityRaw.length); i++) {
                    if ((qualityRaw[i] & 32) != 0 && !Double.isNaN(timeRaw[i])) {
                        if (timeRaw[i] - lastDumpT > 0.05) {
                            momentumDumpList.add(timeRaw[i]);
                            lastDumpT = timeRaw[i];
                        }
                    }
                }
            }

            // This check comes after the dump scan, so a file without time or flux fails here even
            // though the scan already ran.
            if (timeRaw.length == 0 || fluxPdcRaw.length == 0) {
                throw new IOException("Erforderliche Spalten TIME/PDCSAP_FLUX in FITS-Datei nicht gefunden.");
            }

            List<Double> timeList = new ArrayList<>();
            List<Double> fluxList = new ArrayList<>();
            List<Double> fluxErrorList = new ArrayList<>();
            // An optional list is null when its source column is absent, so the matching output
            // array also stays null.
            List<Double> fluxSapList = fluxSapRaw.length > 0 ? new ArrayList<>() : null;
            List<Double> bkgList = bkgRaw.length > 0 ? new ArrayList<>() : null;

            List<Double> xList = xRaw.length > 0 ? new ArrayList<>() : null;
            List<Double> yList = yRaw.length > 0 ? new ArrayList<>() : null;
            List<Double> pc1List = pc1Raw.length > 0 ? new ArrayList<>() : null;
            List<Double> pc2List = pc2Raw.length > 0 ? new ArrayList<>() : null;

            // The first pass applies the quality mask. The second pass runs only if the first kept
            // no rows, and then ignores quality. Rows are appended to all lists together, so an
            // empty first pass leaves every list empty and nothing is duplicated.
            boolean[] applyQuality = {true, false};
            for (boolean useQualityMask : applyQuality) {
                for (int i = 0; i < timeRaw.length; i++) {
                    double currentTime = timeRaw[i];
                    float currentFlux = fluxPdcRaw[i];

                    // Rows with NaN time, NaN or infinite flux, or an absolute flux of 1e12 or
                    // more are skipped in both passes.
                    if (Double.isNaN(currentTime) || Float.isNaN(currentFlux)
                            || Float.isInfinite(currentFlux) || Math.abs(currentFlux) >= 1.0e12) {
                        continue;
                    }
                    // Rows beyond the end of a shorter quality column are not filtered by quality.
                    if (useQualityMask && qualityRaw.length > 0 && i < qualityRaw.length) {
                        if ((qualityRaw[i] & BAD_QUALITY_MASK) != 0) {
                            continue;
                        }
                    }

                    timeList.add(currentTime);
                    fluxList.add((double) currentFlux);
                    // A missing or NaN flux error becomes 0.0, so the error list always stays the
                    // same length as the time list.
                    fluxErrorList.add(fluxErrorRaw.length > 0 && i < fluxErrorRaw.length
                            && !Float.isNaN(fluxErrorRaw[i]) ? (double) fluxErrorRaw[i] : 0.0);

                    if (fluxSapList != null) {
                        // Invalid SAP values become NaN rather than being skipped. This keeps SAP
                        // aligned index by index with time, and normalizeSapFlux then leaves them
                        // as NaN.
                        if (i < fluxSapRaw.length && !Float.isNaN(fluxSapRaw[i])
                                && !Float.isInfinite(fluxSapRaw[i])
                                && Math.abs(fluxSapRaw[i]) < 1.0e12) {
                            fluxSapList.add((double) fluxSapRaw[i]);
                        } else {
                            fluxSapList.add(Double.NaN);
                        }
                    }

                    if (bkgList != null) {
                        // Missing background defaults to 0.0, while missing centroid and
                        // position-correction values below default to NaN.
                        bkgList.add(i < bkgRaw.length && !Float.isNaN(bkgRaw[i]) ? (double) bkgRaw[i] : 0.0);
                    }

                    if (xList != null) {
                        xList.add(i < xRaw.length && !Double.isNaN(xRaw[i]) ? xRaw[i] : Double.NaN);
                    }
                    if (yList != null) {
                        yList.add(i < yRaw.length && !Double.isNaN(yRaw[i]) ? yRaw[i] : Double.NaN);
                    }
                    if (pc1List != null) {
                        pc1List.add(i < pc1Raw.length && !Float.isNaN(pc1Raw[i]) ? (double) pc1Raw[i] : Double.NaN);
                    }
                    if (pc2List != null) {
                        pc2List.add(i < pc2Raw.length && !Float.isNaN(pc2Raw[i]) ? (double) pc2Raw[i] : Double.NaN);
                    }
                }
                if (!timeList.isEmpty()) {
                    break;
                }
            }

            if (timeList.isEmpty()) {
                throw new IOException("Keine gueltigen photometrischen Datenpunkte in FITS-Datei vorhanden.");
            }

            // The reference is the middle element of the sorted positive fluxes, which is the
            // upper median when the count is even. For example, [0.5, 1, 2, 4] gives 2.0. With no
            // positive flux the reference stays 1.0, and the values pass through unscaled.
            double[] sortedFluxList = fluxList.stream()
                    .filter(f -> f > 0)
                    .mapToDouble(Double::doubleValue)
                    .sorted()
                    .toArray();

            double referenceFlux = 1.0;
            if (sortedFluxList.length > 0) {
                referenceFlux = sortedFluxList[sortedFluxList.length / 2];
            }
            if (referenceFlux <= 0) {
                referenceFlux = 1.0;
            }

            int n = timeList.size();
            double[] finalTime = new double[n];
            double[] finalFlux = new double[n];
            double[] finalFluxError = new double[n];

            double[] finalBkg = bkgList != null ? new double[n] : null;
            double[] finalX = xList != null ? new double[n] : null;
            double[] finalY = yList != null ? new double[n] : null;
            double[] finalPc1 = pc1List != null ? new double[n] : null;
            double[] finalPc2 = pc2List != null ? new double[n] : null;

            // SAP flux gets its own median reference instead of sharing the PDC one.
            double[] finalFluxSap = normalizeSapFlux(fluxSapList, n);

            for (int i = 0; i < n; i++) {
                finalTime[i] = timeList.get(i);
                finalFlux[i] = fluxList.get(i) / referenceFlux;
                // Errors are divided by the same reference as the flux, so the relative error
                // stays unchanged.
                finalFluxError[i] = fluxErrorList.get(i) / referenceFlux;

                if (finalBkg != null) {
                    finalBkg[i] = bkgList.get(i);
                }
                if (finalX != null) {
                    finalX[i] = xList.get(i);
                }
                if (finalY != null) {
                    finalY[i] = yList.get(i);
                }
                if (finalPc1 != null) {
                    finalPc1[i] = pc1List.get(i);
                }
                if (finalPc2 != null) {
                    finalPc2[i] = pc2List.get(i);
                }
            }

            LatteLightcurveData data = new LatteLightcurveData(ticId, sectorNumber, finalTime, finalFlux, finalFluxError,
                    finalBkg, finalX, finalY, finalPc1, finalPc2);

            data.setRa(headerRa);
            data.setDec(headerDec);
            data.setTessMag(headerTessMag);

            parsePrimaryHeaderStellarParameters(primaryHeader, data);

            // The table header is checked first, then the primary header. The value is set only
            // when one of them has it.
            double crowdsap = getHeaderDouble(lightcurveTable.getHeader(), "CROWDSAP");
            if (Double.isNaN(crowdsap)) {
                crowdsap = getHeaderDouble(primaryHeader, "CROWDSAP");
            }
            if (!Double.isNaN(crowdsap)) {
                data.setCrowdsap(crowdsap);
            }

            data.setMomentumDumpTimes(momentumDumpList.stream().mapToDouble(Double::doubleValue).toArray());

            // The normalized SAP series is empty when the SAP column is missing or has no positive
            // finite values. In that case no SAP flux is set, unless the reference test below
            // holds.
            if (finalFluxSap.length > 0) {
                data.setSapFlux(finalFluxSap);
            } else if (fluxPdcRaw == fluxSapRaw) {
                data.setSapFlux(finalFlux);
            }

            LOGGER.debug("FITS-Lichtkurve erfolgreich geladen: TIC {}, Sektor {}, Datenpunkte={}",
                    ticId, sectorNumber, data.getDataPointCount());

            return data;
        } catch (FitsException e) {
            throw new IOException("Fehler beim Lesen der FITS-Daten: " + e.getMessage(), e);
        }
    }

    /**
     * An absent key gives NaN, which the lookup chains use as their "not found" marker.
     */
    private static double getHeaderDouble(Header header, String key) {
        if (header == null || !header.containsKey(key)) {
            return Double.NaN;
        }
        return header.getDoubleValue(key);
    }

    /**
     * All four parameters are set even when NaN. The source label is added only if at least one of
     * them was found.
     */
    private static void parsePrimaryHeaderStellarParameters(Header header, LatteLightcurveData data) {
        if (header == null || data == null) {
            return;
        }

        double r = getHeaderDouble(header, "RADIUS");
        double m = getHeaderDouble(header, "MASS");
        double teff = getHeaderDouble(header, "TEFF");
        double logg = getHeaderDouble(header, "LOGG");

        data.setStellarRadius(r);
        data.setStellarMass(m);
        data.setStellarTeff(teff);
        data.setStellarLogg(logg);

        double rErr = getFirstHeaderDouble(header, "RADIUS_E", "RADIUS_ERR", "RAD_ERR", "E_RADIUS");
        double mErr = getFirstHeaderDouble(header, "MASS_E", "MASS_ERR", "E_MASS");
        double tErr = getFirstHeaderDouble(header, "TEFF_E", "TEFF_ERR", "E_TEFF");
        double lErr = getFirstHeaderDouble(header, "LOGG_E", "LOGG_ERR", "E_LOGG");

        applyHeaderErrors(data, rErr, mErr, tErr, lErr);

        if (!Double.isNaN(r) || !Double.isNaN(m) || !Double.isNaN(teff) || !Double.isNaN(logg)) {
            data.setStellarSource("FITS Header");
        }
    }

    /**
     * Each error is applied symmetrically as both the lower and upper bound. Only positive values
     * are applied, and NaN fails "> 0", so a missing key leaves the bounds untouched.
     */
    private static void applyHeaderErrors(LatteLightcurveData data, double rErr, double mErr, double tErr, double lErr) {
        if (rErr > 0) {
            data.setStellarRadiusErrorLower(rErr);
            data.setStellarRadiusErrorUpper(rErr);
        }
        if (mErr > 0) {
            data.setStellarMassErrorLower(mErr);
            data.setStellarMassErrorUpper(mErr);
        }
        if (tErr > 0) {
            data.setStellarTeffErrorLower(tErr);
            data.setStellarTeffErrorUpper(tErr);
        }
        if (lErr > 0) {
            data.setStellarLoggErrorLower(lErr);
            data.setStellarLoggErrorUpper(lErr);
        }
    }

    private static double getFirstHeaderDouble(Header header, String... keys) {
        if (header == null || keys == null) {
            return Double.NaN;
        }
        for (String key : keys) {
            double val = getHeaderDouble(header, key);
            if (!Double.isNaN(val)) {
                return val;
            }
        }
        return Double.NaN;
    }

    /**
     * Missing SAP data gives an empty array, and so does SAP data with no positive non-NaN value.
     * Otherwise each entry is divided by the upper median of the valid values, and NaN stays NaN.
     * size must equal rawSap.size(), which holds because both lists grow one entry per accepted
     * row.
     */
    private static double[] normalizeSapFlux(List<Double> rawSap, int size) {
        if (rawSap == null) return new double[0];

        double[] validSap = rawSap.stream()
                .filter(v -> !Double.isNaN(v) && v > 0)
                .mapToDouble(Double::doubleValue)
                .sorted()
                .toArray();

        if (validSap.length == 0) return new double[0];

        double ref = validSap[validSap.length / 2];
        if (ref <= 0) ref = 1.0;

        double[] normalized = new double[size];
        for (int i = 0; i < size; i++) {
            Double val = rawSap.get(i);
            normalized[i] = Double.isNaN(val) ? Double.NaN : val / ref;
        }
        return normalized;
    }

    /**
     * Names are tried in order and the first one wins. The exact-name pass goes first, with lookup
     * exceptions swallowed. The second pass scans the table's column names, trimmed and
     * case-insensitively, so a column stored as " time " still matches "TIME".
     */
    private static Object getFirstColumn(BinaryTableHDU hdu, String... names) {
        if (hdu == null || names == null) {
            return null;
        }

        for (String name : names) {
            try {
                Object col = hdu.getColumn(name);
                if (col != null) {
                    return col;
                }
            } catch (Exception ignored) {
                // Spalte nicht vorhanden
            }
        }

        int nCols = hdu.getNCols();
        for (String name : names) {
            for (int c = 0; c < nCols; c++) {
                try {
                    String colName = hdu.getColumnName(c);
                    if (colName != null && colName.trim().equalsIgnoreCase(name)) {
                        Object col = hdu.getColumn(c);
                        if (col != null) {
                            return col;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * float data is widened to double. Any other type, or no column at all, gives an empty array.
     */
    private static double[] getDoubleColumn(BinaryTableHDU hdu, String... names) {
        Object col = getFirstColumn(hdu, names);
        if (col instanceof double[] arr) {
            return arr;
        }
        if (col instanceof float[] arr) {
            double[] result = new double[arr.length];
            for (int i = 0; i < arr.length; i++) {
                result[i] = arr[i];
            }
            return result;
        }
        return new double[0];
    }

    /**
     * double data is narrowed to float, which can lose precision.
     */
    private static float[] getFloatColumn(BinaryTableHDU hdu, String... names) {
        Object col = getFirstColumn(hdu, names);
        if (col instanceof float[] arr) {
            return arr;
        }
        if (col instanceof double[] arr) {
            float[] result = new float[arr.length];
            for (int i = 0; i < arr.length; i++) {
                result[i] = (float) arr[i];
            }
            return result;
        }
        return new float[0];
    }

    private static int[] getIntColumn(BinaryTableHDU hdu, String... names) {
        Object col = getFirstColumn(hdu, names);
        if (col instanceof int[] arr) {
            return arr;
        }
        // Shorts are read as unsigned 16-bit values, so -1 becomes 65535 and high flag bits stay
        // usable in mask tests. Long values are cast to int, which keeps only their low 32 bits.
        // Any other type gives an empty array.
        if (col instanceof short[] arr) {
            int[] result = new int[arr.length];
            for (int i = 0; i < arr.length; i++) {
                result[i] = arr[i] & 0xFFFF; // Unsigned 16-Bit Short korrekt zu int konvertieren
            }
            return result;
        }
        if (col instanceof long[] arr) {
            int[] result = new int[arr.length];
            for (int i = 0; i < arr.length; i++) {
                result[i] = (int) arr[i];
            }
            return result;
        }
        return new int[0];
    }
}
