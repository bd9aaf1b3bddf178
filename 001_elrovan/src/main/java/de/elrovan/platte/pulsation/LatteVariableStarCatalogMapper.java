/*
 * Turns the items of a double-star test result into a single pulsation-type label by searching
 * each item's catalog name, result text and details URL for known keywords.
 * mapCatalogPulsationType walks the items in order, and the first item that matches any rule
 * decides the label. Only for generic variability keywords does it call
 * sanitizeVariableTypeToEnglish, which turns German or English free text into a short English
 * class name.
 */
package de.elrovan.platte.pulsation;

import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;

import java.util.Locale;

public final class LatteVariableStarCatalogMapper {

    private LatteVariableStarCatalogMapper() {
    }

    /**
     * Returns null when the result or its item list is null, and also when no item matches any
     * keyword. Null items are skipped, so a list made up only of nulls also yields null.
     */
    public static String mapCatalogPulsationType(LatteDoubleStarTestResult testResult) {
        if (testResult == null || testResult.getItems() == null) {
            return null;
        }
        for (LatteDoubleStarItem item : testResult.getItems()) {
            if (item == null) {
                continue;
            }
            String catalog = item.getCatalogName() != null ? item.getCatalogName().toUpperCase(Locale.ROOT) : "";
            String resultText = item.getResult() != null ? item.getResult().toUpperCase(Locale.ROOT) : "";
            String detailsUrl = item.getDetailsUrl() != null ? item.getDetailsUrl().toUpperCase(Locale.ROOT) : "";
            // The three fields are upper-cased with Locale.ROOT and joined with spaces, so one
            // substring test covers all of them. A keyword found only in the details URL still
            // counts.
            String merged = catalog + " " + resultText + " " + detailsUrl;

            if (merged.contains("DSCT") || merged.contains("DELTA SCUTI")) {
                return "Delta Scuti (DSCT)";
            }
            if (merged.contains("GDOR") || merged.contains("GAMMA DOR")) {
                return "Gamma Doradus (GDOR)";
            }
            if (merged.contains("SPB")) {
                return "Slowly Pulsating B (SPB)";
            }
            // Order matters here. "BCEP" contains "CEP", so this test must come before the
            // classical Cepheid test below. If it came later, a "BCEP" entry would be labelled
            // Classical Cepheid.
            if (merged.contains("BCEP") || merged.contains("BETA CEP")) {
                return "Beta Cephei (BCEP)";
            }
            if (merged.contains("RRL") || merged.contains("RR LYR")) {
                return "RR Lyrae (RRL)";
            }
            if (merged.contains("CEP") || merged.contains("CEPHEID")) {
                return "Classical Cepheid (CEP)";
            }

            // Both spellings of the German word are tested because the upper-cased text may keep
            // either the "AE" form or the umlaut.
            if (merged.contains("PULS") || merged.contains("VARIABLE")
                    || merged.contains("VERAENDERLICH") || merged.contains("VERÄNDERLICH")) {
                // The original, un-upper-cased result text is passed in, and the upper-cased
                // catalog name serves as fallback. For example, the result "kurzperiodisch
                // veränderlich" gives "Short-Period Variable", so the label becomes "Pulsating
                // Variable (Short-Period Variable)".
                String sanitized = sanitizeVariableTypeToEnglish(item.getResult(), catalog);
                // Generic answers are collapsed so the label never reads "Pulsating Variable
                // (Pulsating Variable)".
                if (sanitized.equalsIgnoreCase("Pulsating Variable")
                        || sanitized.equalsIgnoreCase("Variable Star")) {
                    return "Pulsating Variable";
                }
                return "Pulsating Variable (" + sanitized + ")";
            }
        }
        return null;
    }

    /**
     * With blank raw text it returns the fallback, or "Pulsating Variable" if the fallback is also
     * blank. Otherwise the first matching keyword group wins, checked in the order written, and
     * text that matches nothing is returned trimmed but otherwise unchanged.
     */
    public static String sanitizeVariableTypeToEnglish(String rawType, String catalogFallback) {
        if (rawType == null || rawType.isBlank()) {
            return (catalogFallback == null || catalogFallback.isBlank()) ? "Pulsating Variable" : catalogFallback;
        }
        String upper = rawType.toLowerCase(Locale.ROOT);
        if (upper.contains("kurzp") || upper.contains("short-p") || upper.contains("short p")) {
            return "Short-Period Variable";
        }
        if (upper.contains("langp") || upper.contains("long-p") || upper.contains("long p")) {
            return "Long-Period Variable";
        }
        if (upper.contains("bedeckung") || upper.contains("eclips")) {
            return "Eclipsing Binary";
        }
        if (upper.contains("rotator") || upper.contains("rotat")) {
            return "Rotational Variable";
        }
        if (upper.contains("puls")) {
            return "Pulsating Variable";
        }
        if (upper.contains("veraenderlich") || upper.contains("veränderlich") || upper.contains("variable")) {
            return "Variable Star";
        }
        return rawType.trim();
    }
}
