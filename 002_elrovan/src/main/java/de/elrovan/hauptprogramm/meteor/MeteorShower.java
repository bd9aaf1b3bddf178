/*
 * Holds a fixed catalogue of meteor showers, each with its activity window, peak day and radiant
 * declination. isVisibleFrom decides from a latitude alone whether a shower can be seen. In every
 * entry, start and end fall in the same calendar year.
 */
package de.elrovan.hauptprogramm.meteor;

import java.time.MonthDay;

/**
 * Die Meteorströme, die das Hauptfenster zeigt, mit Aktivitätszeitraum, Maximum und der
 * Deklination ihres Radianten.
 */
public enum MeteorShower {

    /**
     * The arguments are start, end, peak and declination in that order; for example, this entry is
     * active from 1 January to 5 January with its peak on 3 January.
     */
    QUADRANTIDEN(MonthDay.of(1, 1), MonthDay.of(1, 5), MonthDay.of(1, 3), 49.0),
    LYRIDEN(MonthDay.of(4, 16), MonthDay.of(4, 25), MonthDay.of(4, 22), 34.0),
    ETA_AQUARIDEN(MonthDay.of(4, 19), MonthDay.of(5, 28), MonthDay.of(5, 5), -1.0),
    DELTA_AQUARIDEN(MonthDay.of(7, 12), MonthDay.of(8, 19), MonthDay.of(7, 28), -16.0),
    PERSEIDEN(MonthDay.of(7, 17), MonthDay.of(8, 24), MonthDay.of(8, 12), 58.0),
    ORIONIDEN(MonthDay.of(10, 2), MonthDay.of(11, 7), MonthDay.of(10, 21), 16.0),
    NOERDLICHE_TAURIDEN(MonthDay.of(10, 1), MonthDay.of(11, 25), MonthDay.of(11, 12), 22.0),
    LEONIDEN(MonthDay.of(11, 14), MonthDay.of(11, 21), MonthDay.of(11, 19), 22.0),
    GEMINIDEN(MonthDay.of(12, 7), MonthDay.of(12, 17), MonthDay.of(12, 14), 33.0),
    URSIDEN(MonthDay.of(12, 17), MonthDay.of(12, 26), MonthDay.of(12, 22), 75.0);

    /**
     * Beginn der Aktivität.
     */
    final MonthDay start;
    /**
     * Ende der Aktivität.
     */
    final MonthDay end;
    /**
     * Tag des Maximums.
     */
    final MonthDay peak;
    /**
     * Deklination des Radianten in Grad.
     */
    private final double radiantDeklination;

    /**
     * Nothing here checks that peak lies between start and end.
     */
    MeteorShower(final MonthDay start, final MonthDay end, final MonthDay peak, final double radiantDeklination) {
        this.start = start;
        this.end = end;
        this.peak = peak;
        this.radiantDeklination = radiantDeklination;
    }

    /**
     * Der Strom ist von einer geografischen Breite aus sichtbar, wenn sein Radiant dort über den
     * Horizont steigt, also wenn Breite und Deklination weniger als 90 Grad auseinander liegen.
     *
     * @param breitengrad geografische Breite in Grad, nördlich positiv
     * @return true, wenn der Radiant von dort aus aufgeht
     */
    public boolean isVisibleFrom(final double breitengrad) {
        // For example, at latitude 50 URSIDEN gives |50 − 75| = 25 and ETA_AQUARIDEN gives |50 −
        // (−1)| = 51, so both are visible. At −60, URSIDEN gives 135 and is not visible. A
        // difference of exactly 90 also counts as not visible.
        return Math.abs(breitengrad - radiantDeklination) < 90.0;
    }
}
