package de.elrovan.simulationen.dbmodel.kategorien;

import de.elrovan.datenbankkern.api.repos.Pair;

import java.util.Set;

/**
 * Klasse, die nützliche Methoden zum Umrechnen vom Spektraltyp in die Oberflächentemperatur und umgekehrt bereitstellt.
 */
public final class SptypTemperaturUtil {

    /**
     * Menge der Spektraltypen, für die Temperaturen berechnet werden können.
     */
    private static final Set<String> SUPPORTED_SPTYPES = Set.of("O", "B", "A", "F", "G", "K", "M", "L");

    // Verhinderung der Instanzierung.
    private SptypTemperaturUtil() {
    }

    /**
     * Es wird für den übergebenen Spektraltyp überprüft, ob eine Oberflächentemperatur berechnet werden kann.
     *
     * @param sptyp Der zu überprüfende Spektraltyp.
     * @return {@code true}, wenn die Temperaturen für {@code sptyp} berechenbar sind. Andernfalls {@code false}.
     */
    public static boolean supportsSptype(final String sptyp) {
        // Matching is case-sensitive, and null throws NullPointerException because Set.of rejects
        // null lookups.
        return SUPPORTED_SPTYPES.contains(sptyp);
    }

    /**
     * Liefert den Temperaturbereich eines Spektraltyps.
     *
     * @param sptyp Der Spektraltyp, für den die Temperatur ermittelt werden soll.
     * @return Eine Temperatur aus dem Bereich der Werte des übergebenen Spektraltyps als Minimum-Maximum-Intervall
     * @throws IllegalArgumentException wenn der übergebene Sptyp nicht unterstützt wird
     */
    public static Pair<Double, Double> getTemperatureForSptyp(final String sptyp) {
        // Each maximum equals the next hotter type's minimum and matches the thresholds in
        // getSptypForTemperature; change both together and keep SUPPORTED_SPTYPES in step. A null
        // sptyp throws NullPointerException.
        return switch (sptyp) {
            case "O" -> Pair.of(25000.0, 50000.0);
            case "B" -> Pair.of(10000.0, 25000.0);
            case "A" -> Pair.of(7600.0, 10000.0);
            case "F" -> Pair.of(6000.0, 7600.0);
            case "G" -> Pair.of(5100.0, 6000.0);
            case "K" -> Pair.of(3600.0, 5100.0);
            case "M" -> Pair.of(2300.0, 3600.0);
            case "L" -> Pair.of(1900.0, 2300.0);
            default -> throw new IllegalArgumentException("Stern mit Sptyp " + sptyp + " außerhalb der Erwartung!");
        };
    }

    /**
     * Liefert den Spektraltyp zu einer Oberflächentemperatur.
     *
     * @param temperatur Die zu überprüfende Temperatur eines Sterns
     * @return Der Spektraltyp für den die ermittelte Temperatur liegt
     * @throws IllegalArgumentException wenn die übergebene Temperatur außerhalb der unterstützten Bereiche liegt
     */
    public static String getSptypForTemperature(final double temperatur) {
        // Checks run from hot to cold with inclusive lower bounds, so a boundary goes to the
        // hotter type: 6000.0 gives "F", though it also ends the "G" range. Anything from 25000.0
        // up, even above 50000.0, gives "O".
        if (temperatur >= 25000.0) {
            return "O";
        }
        if (temperatur >= 10000.0) {
            return "B";
        }
        if (temperatur >= 7600.0) {
            return "A";
        }
        if (temperatur >= 6000.0) {
            return "F";
        }
        if (temperatur >= 5100.0) {
            return "G";
        }
        if (temperatur >= 3600.0) {
            return "K";
        }
        if (temperatur >= 2300.0) {
            return "M";
        }
        if (temperatur >= 1900.0) {
            return "L";
        }
        // Temperatures below 1900.0 and NaN, which fails every comparison, end here.
        throw new IllegalArgumentException("Stern mit Temperatur " + temperatur + " außerhalb der Erwartung!");
    }
}
