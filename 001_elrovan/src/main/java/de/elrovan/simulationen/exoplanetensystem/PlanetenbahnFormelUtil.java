package de.elrovan.simulationen.exoplanetensystem;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utilities for calculation of planet orbits
 */
public final class PlanetenbahnFormelUtil {

    private PlanetenbahnFormelUtil() {
        // make sure no instance can be created from this utility class
    }

    /**
     * Berechnet die lineare Exzentrizität.
     */
    public static double getLineareExzentritaet(final double grosseHalbachse, final double exzentritaet) {
        // Distance from the ellipse centre to a focus. For example, a=2 and e=0.5 give 1.
        return grosseHalbachse * exzentritaet;
    }

    /**
     * Berechnet die ekliptikale Breite
     *
     * @param argumentDerBreite
     * @param inklination
     */
    public static double getEkliptikaleBreite(final double inklination, final double argumentDerBreite) {
        // Math.sin reads both angles as radians.
        return Math.asin(Math.sin(inklination) * Math.sin(argumentDerBreite));
    }

    /**
     * Berechnet das Argument der Breite.
     *
     * @return Argument der Breite
     *
     * @param wahreAnomalie Wahre Anomalie
     * @param argumentDesPerihels Argument des Perihels
     *
     */
    public static double getArgumentDerBreite(final double argumentDesPerihels, final double wahreAnomalie) {
        // Both angles must be in the same unit. The sum is not normalized.
        return argumentDesPerihels + wahreAnomalie;
    }

    /**
     * Berechnet die kleine Halbachse.
     *
     * @param grosseHalbachse
     * @param exzentritaet
     * @return kleine Halbachse in der Einheit der großen Halbachse
     */
    public static double calcKleineHalbachse(final double grosseHalbachse, final double exzentritaet) {
        // sqrt( 1 - excentricity^2 ) * SemiMajorAxis
        return grosseHalbachse * Math.sqrt(1 - exzentritaet * exzentritaet);
    }

    /**
     * Berechnet das julianische Datum für den 1. Februar 2000, 12 Uhr, plus die übergebene Anzahl Tage.
     */
    public static double berechneJulianischesDatum(final int tage) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, 2000);
        // Calendar months start at 0, so 1 means February.
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // add() rolls over month and year. For example, 30 days gives 2 March 2000, because 2000
        // has 29 February days.
        cal.add(Calendar.DAY_OF_MONTH, tage);

        int m = cal.get(Calendar.MONTH) + 1;
        int y = cal.get(Calendar.YEAR);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        // January and February count as months 13 and 14 of the previous year, as this formula
        // requires.
        if (m <= 2) {
            m += 12;
            y--;
        }

        // Gregorian correction. For y=1999 this gives 4 - 19 = -15.
        final double ShM = Math.floor(y / 400.0) - Math.floor(y / 100.0);

        final int sec = cal.get(Calendar.SECOND);
        final int min = cal.get(Calendar.MINUTE);
        final int h = cal.get(Calendar.HOUR_OF_DAY);

        // With tage=0 this gives 2451576.0, which is 31 days after 2451545.0.
        final double JD = Math.floor(365.25 * y) + Math.floor(30.60010 * (m + 1)) + ShM + 1720996.5 + d +
                (h + min / 60.0 + sec / 3600.0) / 24.0;
        return JD;
    }

    /**
     * Berechnet die mittlere Anomalie
     *
     * @param umlaufszeit
     * @param epoche
     * @param jd
     * @param epochenAnomalie
     */
    public static double getMittlereAnomalie(final double umlaufszeit, final double epochenAnomalie, final double jd,
            final double epoche) {
        // M = (jd-jde) / U * 360 + m0
        double temp = (jd - epoche) / umlaufszeit * 360 + epochenAnomalie;
        // normalisieren auf Bereich [0,360], höchstens 10 Schritte

        int counter = 0;
        // At most 10 steps. A value more than ten turns outside the range stays outside. For
        // example, -30 becomes 330.
        while (counter < 10) {
            // Both bounds count as normalized, so 360 is returned as is.
            if (temp >= 0 && temp <= 360) {
                break;
            }
            if (temp < 0) {
                temp += 360;
            } else {
                temp -= 360;
            }
            counter++;
        }

        return temp;
    }

    /**
     *
     * @param tiefe
     * @param M
     *            in Dezimalgrad
     * @param e
     */
    public static double getExzentrischeAnomalie(final int tiefe, final double M, final double e) {
        // tiefe is the recursion depth of E = M + e·sin E. A negative depth gives 0 and depth 0
        // gives M. Math.toDegrees(1.0), about 57.3, scales e into degrees.
        if (tiefe < 0) {
            return 0;
        }
        if (tiefe == 0) {
            return M;
        }
        // Exzentrische Anomalie
        double EA = M + (Math.toDegrees(1.0) * e * Math.sin(Math.toRadians(getExzentrischeAnomalie(tiefe - 1, M, e))));

        return EA;
    }

    /**
     * Berechnet die wahre Anomalie in Grad.
     *
     * @param ea
     * @param e Exzentrizität
     */
    public static double getWahreAnomalie(final double e, final double ea) {
        // Needs 0 <= e < 1, or the square root divides by zero or turns NaN. atan keeps the result
        // within (-180, 180) degrees.
        final double tan = Math.atan(Math.sqrt((1 + e) / (1 - e)) * Math.tan(Math.toRadians(ea) / 2));
        final double c = 2 * Math.toDegrees(tan);
        return c;
    }

    /**
     *
     * @param grosseHalbachse in AE
     * @param exzentritaet
     * @param exzentrischeAnomalie in Grad
     * @return Entfernung in AE vom Zentralgestirn
     */
    public static double getEntfernungVomStern(final double grosseHalbachse, final double exzentritaet,
            final double exzentrischeAnomalie) {
        return grosseHalbachse * (1 - exzentritaet * Math.cos(Math.toRadians(exzentrischeAnomalie)));
    }

    /**
     * Orbit equation r = p / (1 + e·cos v), where p = a(1 - e²). For example, a=1 and e=0.5 give
     * p=0.75. The angle goes into Math.cos unconverted, so it is read as radians.
     */
    public static double getEntfernungVomStern2(final double grosseHalbachse, final double exzentritaet,
            final double wahreAnomalie) {
        final double p = grosseHalbachse * (1 - exzentritaet * exzentritaet);
        return p / (1 + exzentritaet * Math.cos(wahreAnomalie));
    }

    /**
     * Chains mean anomaly, then eccentric anomaly with korrekturwert iterations, then true
     * anomaly.
     */
    public static double getWahreAnomalie(final double e, final int korrekturwert, final double U, final double M0,
            final double jd,
            final double jde) {
        final double M = getMittlereAnomalie(U, M0, jd, jde);
        return getWahreAnomalie(e, getExzentrischeAnomalie(korrekturwert, M, e));
    }

    /**
     *
     * @param gmh grosse Halbachse in AE
     * @param uz Umlaufszeit in Tagen
     * @return Bahngeschwindigkeit in km/s
     */
    public static double calcBahngeschwindigkeit(final double gmh, final double uz) {
        // 2*PI*a / U
        final double vt = 2 * Math.PI * gmh * 1.4959787E08 / (uz * 24.0 * 60.0 * 60.0);
        // 1.4959787E08 km per AE, with days turned into seconds. For example, a=1 and uz=365.25
        // give about 29.8 km/s.
        return vt;
    }

}
