/*
 * Collects the catalog items of a binarity check for one target and derives quality metrics from
 * their text. Any metric not passed to the constructor is parsed from the items. For each item the
 * catalog name and result are joined, and the first item whose text matches the metric's pattern
 * supplies the value. AEN and AENS always come from the items because no constructor accepts them.
 * The items' binary flags drive the detection count, the list of positive detections and the
 * summary verdict text.
 */
package de.elrovan.platte.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repraesentiert das Gesamtergebnis der Doppelstern-/Binarity-Pruefung
 * (Double Star Test), bestehend aus mehreren Katalog-Eintraegen und
 * einer aggregierten Zusammenfassung.
 */
public class LatteDoubleStarTestResult {

    /**
     * All patterns ignore case and allow an optional '=' or ':' with optional spaces after the
     * name. Most capture unsigned digits with an optional fraction, so 'ruwe: 1.37' yields 1.37
     * and 'RUWE 1e3' yields just 1. A signed value such as 'RUWE = -1' does not match.
     */
    private static final Pattern RUWE_PATTERN = Pattern.compile(
            "RUWE\\s*[=:]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * Captures an integer only, and a trailing percent sign is allowed and dropped. So
     * 'ipd_frac_multi_peak=12%' yields 12, and '12.5' also yields 12.
     */
    private static final Pattern IPD_PATTERN = Pattern.compile(
            "ipd_frac_multi_peak\\s*[=:]?\\s*([0-9]+)%?", Pattern.CASE_INSENSITIVE);

    private static final Pattern HARMONIC_AMP_PATTERN = Pattern.compile(
            "harmonic_amplitude\\s*[=:]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    private static final Pattern BP_RP_EXCESS_PATTERN = Pattern.compile(
            "phot_bp_rp_excess_factor\\s*[=:]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * The word boundary keeps AEN from matching inside a longer word. A digit must follow the
     * optional separator, so 'AENS 0.5' does not match here and is left to AENS_PATTERN.
     */
    private static final Pattern AEN_PATTERN = Pattern.compile(
            "\\bAEN\\s*[=:]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    private static final Pattern AENS_PATTERN = Pattern.compile(
            "\\bAENS\\s*[=:]?\\s*([0-9]+(?:\\.[0-9]+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * Zero when a constructor without a TIC id is used.
     */
    private final long ticId;
    private final String gaiaDr2Id;
    private final String gaiaDr3Id;

    private final Double ruwe;

    private final Integer ipdFracMultiPeak;

    private final Double ipdGofHarmonicAmplitude;

    private final Double photBpRpExcessFactor;

    private final Double aen;

    private final Double aens;

    /**
     * Unmodifiable copy, never null.
     */
    private final List<LatteDoubleStarItem> items;

    /**
     * Passes null for every metric, so RUWE, ipd fraction, harmonic amplitude and excess factor
     * are all parsed from the items.
     */
    public LatteDoubleStarTestResult(List<LatteDoubleStarItem> items) {
        this(0, null, null, null, null, items);
    }

    public LatteDoubleStarTestResult(long ticId, List<LatteDoubleStarItem> items) {
        this(ticId, null, null, null, null, items);
    }

    public LatteDoubleStarTestResult(long ticId, String gaiaDr2Id, String gaiaDr3Id, List<LatteDoubleStarItem> items) {
        this(ticId, gaiaDr2Id, gaiaDr3Id, null, null, items);
    }

    public LatteDoubleStarTestResult(long ticId, String gaiaDr2Id, String gaiaDr3Id, Double ruwe, Integer ipdFracMultiPeak, List<LatteDoubleStarItem> items) {
        this(ticId, gaiaDr2Id, gaiaDr3Id, ruwe, ipdFracMultiPeak, null, null, items);
    }

    /**
     * A metric passed in takes precedence over one parsed from the items. The items must be
     * assigned first because each extraction reads this.items.
     */
    public LatteDoubleStarTestResult(long ticId, String gaiaDr2Id, String gaiaDr3Id, Double ruwe, Integer ipdFracMultiPeak, Double ipdGofHarmonicAmplitude, Double photBpRpExcessFactor, List<LatteDoubleStarItem> items) {
        this.ticId = ticId;
        this.gaiaDr2Id = gaiaDr2Id;
        this.gaiaDr3Id = gaiaDr3Id;
        // Copying before wrapping keeps later changes to the caller's list out of this result.
        this.items = (items != null) ? Collections.unmodifiableList(new ArrayList<>(items)) : Collections.emptyList();
        this.ruwe = (ruwe != null) ? ruwe : extractRuweFromItems(this.items);
        this.ipdFracMultiPeak = (ipdFracMultiPeak != null) ? ipdFracMultiPeak : extractIpdFracMultiPeakFromItems(this.items);
        this.ipdGofHarmonicAmplitude = (ipdGofHarmonicAmplitude != null) ? ipdGofHarmonicAmplitude : extractHarmonicAmpFromItems(this.items);
        this.photBpRpExcessFactor = (photBpRpExcessFactor != null) ? photBpRpExcessFactor : extractBpRpExcessFromItems(this.items);
        // AEN and AENS come only from the item text and stay null when no item matches.
        this.aen = extractAenFromItems(this.items);
        this.aens = extractAensFromItems(this.items);
    }

    /**
     * Returns the first parsable match in list order, or null when no item matches. For example,
     * catalog 'Gaia' with result 'RUWE=1.2' gives the text 'Gaia RUWE=1.2' and the value 1.2. The
     * joining space also lets a name in the catalog field pair with a number in the result, so
     * 'RUWE' plus '1.2' gives 1.2.
     */
    private static Double extractRuweFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = RUWE_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Double.parseDouble(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    /**
     * Works like the RUWE scan but parses an int. A digit run too large for an int throws
     * NumberFormatException, which is swallowed so the next item is tried.
     */
    private static Integer extractIpdFracMultiPeakFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = IPD_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as the RUWE extraction, using HARMONIC_AMP_PATTERN.
     */
    private static Double extractHarmonicAmpFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = HARMONIC_AMP_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Double.parseDouble(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    private static Double extractBpRpExcessFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = BP_RP_EXCESS_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Double.parseDouble(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    private static Double extractAenFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = AEN_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Double.parseDouble(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    private static Double extractAensFromItems(List<LatteDoubleStarItem> items) {
        if (items == null) return null;
        for (LatteDoubleStarItem item : items) {
            String fullText = (item.getCatalogName() != null ? item.getCatalogName() + " " : "") +
                              (item.getResult() != null ? item.getResult() : "");
            Matcher matcher = AENS_PATTERN.matcher(fullText);
            if (matcher.find()) {
                try {
                    return Double.parseDouble(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Ignorieren
                }
            }
        }
        return null;
    }

    public Double getIpdGofHarmonicAmplitude() { return ipdGofHarmonicAmplitude; }

    public Double getPhotBpRpExcessFactor() { return photBpRpExcessFactor; }

    public Double getAen() { return aen; }

    public Double getAens() { return aens; }

    public long getTicId() { return ticId; }
    public String getGaiaDr2Id() { return gaiaDr2Id; }
    public String getGaiaDr3Id() { return gaiaDr3Id; }

    public Double getRuwe() { return ruwe; }

    public Integer getIpdFracMultiPeak() { return ipdFracMultiPeak; }

    public List<LatteDoubleStarItem> getItems() { return items; }

    /**
     * Stops at the first flagged item and returns false for an empty list.
     */
    public boolean hasBinaryIndication() {
        for (LatteDoubleStarItem item : items) {
            if (item.isBinaryFlag()) {
                return true;
            }
        }
        return false;
    }

    public int getBinaryDetectionCount() {
        int count = 0;
        for (LatteDoubleStarItem item : items) {
            if (item.isBinaryFlag()) count++;
        }
        return count;
    }

    /**
     * Returns a new mutable list of the flagged items in their original order; getBinaryDetections
     * returns the same.
     */
    public List<LatteDoubleStarItem> getPositiveDetections() {
        List<LatteDoubleStarItem> positive = new ArrayList<>();
        for (LatteDoubleStarItem item : items) {
            if (item.isBinaryFlag()) positive.add(item);
        }
        return positive;
    }

    public List<LatteDoubleStarItem> getBinaryDetections() {
        return getPositiveDetections();
    }

    /**
     * Flags are checked first, so one flagged item yields the warning even if other results say
     * 'No entry'. Without flags, an empty list or a single item whose result contains 'No entry'
     * (case-sensitive) counts as no data. Two unflagged 'No entry' items still yield the clean
     * text with a count of 2.
     */
    public String getSummaryVerdict() {
        int positives = getBinaryDetectionCount();
        if (positives > 0) {
            return "WARNING: Potential stellar binarity / eclipsing binary indicator detected in " + positives + " catalog(s). The transit event may be of stellar origin.";
        } else if (items.isEmpty() || (items.size() == 1 && items.get(0).getResult() != null && items.get(0).getResult().contains("No entry"))) {
            return "No catalog data available.";
        } else {
            return "Clean: No binarity or stellar false positive indicators identified in " + items.size() + " queried catalogs. Consistent with single star / planetary candidate.";
        }
    }
}
