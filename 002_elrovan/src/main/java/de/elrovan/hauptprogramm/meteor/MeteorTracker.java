/*
 * Picks, for a date and a latitude, the meteor shower in MeteorShower whose peak comes next, and
 * logs whether that peak is today or the shower is already running. findNextShower filters the
 * showers by visibility, ranks the rest by daysUntilPeak and only then asks isCurrentlyActive for
 * the log message. All of them work on month-day values, and a peak already past is moved into the
 * following year.
 */
package de.elrovan.hauptprogramm.meteor;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

public class MeteorTracker {

    private final ILogging logger = LoggingFactory.getLoggerForClass(MeteorTracker.class);

    /**
     * Findet den nächsten aktuellen Meteoritenschauer für die gewünschte Breite
     */
    public MeteorShower findNextShower(LocalDate localDate, double breitengrad) {
        Optional<MeteorShower> next = Arrays.stream(MeteorShower.values())
                .filter(shower -> shower.isVisibleFrom(breitengrad))
                .min(Comparator.comparingLong(shower -> daysUntilPeak(localDate, shower.peak)));

        if (next.isPresent()) {
            MeteorShower foundShower = next.get();
            final long jahrestage = daysUntilPeak(
                    localDate,
                    foundShower.peak);
            if (jahrestage == 0) {
                logger.debug("Meteoritenschauer -> HEUTE ist das Maximum!");
            } else {
                // Checked only when the peak is not today; a shower outside its activity span logs
                // nothing.
                if (isCurrentlyActive(localDate, foundShower)) {
                    logger.debug("Meteoritenschauer -> Schauer ist AKTUELL BEREITS AKTIV, das Maximum steht noch bevor.");
                }
            }
            return next.get();
        } else {
            logger.warn("kein Meteor Strom gefunden für Breitengrad " + breitengrad + " und Datum " + localDate);
            // Callers get null when no shower is visible at this latitude and must check for it.
            return null;
        }
    }

    private long daysUntilPeak(LocalDate localDate, MonthDay peak) {
        // Example: for 1 August and a peak on 12 August the result is 11; a peak on 20 July is
        // already past, so next year's date is used. A 29 February peak becomes 28 February in
        // non-leap years.
        LocalDate peakThisYear = peak.atYear(localDate.getYear());
        LocalDate targetPeak;

        if (peakThisYear.isBefore(localDate)) {
            LocalDate peakNextYear = peak.atYear(localDate.getYear() + 1);
            targetPeak = peakNextYear;
        } else {
            targetPeak = peakThisYear;
        }

        return ChronoUnit.DAYS.between(localDate, targetPeak);
    }

    /**
     * Prüft, ob der Meteoritenschauer zum gegebenen Datum bereits aktiv ist.
     */
    private boolean isCurrentlyActive(LocalDate date, MeteorShower shower) {
        MonthDay today = MonthDay.from(date);

        // Liegt der Zeitraum innerhalb eines Jahres?
        if (shower.start.compareTo(shower.end) <= 0) {
            // Both bounds are inclusive. A span crossing the year, such as 28 Dec to 12 Jan, fails
            // the check above and instead accepts any day on or after the start or on or before
            // the end.
            return today.compareTo(shower.start) >= 0 && today.compareTo(shower.end) <= 0;
        } else {
            // Der Zeitraum geht über den Jahreswechsel hinweg (z.B. Dezember bis Januar)
            return today.compareTo(shower.start) >= 0 || today.compareTo(shower.end) <= 0;
        }
    }

}
