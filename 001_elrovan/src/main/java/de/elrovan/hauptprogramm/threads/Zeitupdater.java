/*
 * Computes the current universal time, Julian date, mean Greenwich sidereal time and mean local
 * sidereal time each time the timer runs it, and writes each as text to the GUI callback. The four
 * steps run in a fixed order and pass their results on through instance fields.
 * berechneUniversalTime sets the calendar and the UT hour. berechneJulianischesDatum derives year,
 * month, day and the Gregorian correction from them. The Greenwich step uses all of these to set
 * theta0, and the local step adds the observer's longitude to theta0. Any exception in a run goes
 * to error, which counts failures and stops the task after ten.
 */
package de.elrovan.hauptprogramm.threads;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.hauptprogramm.threads.api.IZeitaktualisierGUI;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.time.Clock;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TimerTask;

public final class Zeitupdater extends TimerTask {

    private final ILogging logging = LoggingFactory.getLoggerForModule(Modulnummer.HAUPTLOG);
    private final ISprachcontainer sprache;
    private final IZeitaktualisierGUI gui;
    private final IKoordinate koordinate;
    private final String zeitzone;
    /**
     * Source of the current instant and of the local time zone the calendar is built in.
     */
    private final Clock uhr;

    /**
     * Number of errors over the whole life of the task; it is never reset, so it counts all
     * failures, not only ones in a row.
     */
    private int fehleranzahl;
    private GregorianCalendar gregorianCalendar;
    /**
     * UT hour of the current moment, set by berechneUniversalTime and read by the Julian date and
     * Greenwich steps.
     */
    private int stunde;
    private int monat;
    private int jahr;
    private double gregorianKorrektur;
    private int tag;
    private String sekunden;
    /**
     * Mean Greenwich sidereal time in hours; the local step reads it, so the Greenwich step must
     * run first.
     */
    private double theta0;
    /**
     * Holds the longitude only briefly; both sidereal steps then reuse it for the minutes part,
     * the fraction of an hour times 60.
     */
    private double geografischeLaenge;
    private String minuten;
    /**
     * Seconds part of a sidereal time: the fraction of the minutes value times 60.
     */
    private double sekundenBruchteil;
    private String stunden;


    /**
     * Uses the system clock in the default time zone.
     */
    public Zeitupdater( final ISprachcontainer sprache,
                        final IKoordinate koordinate,
                        final String zeitzone,
                        final IZeitaktualisierGUI gui ) {
        this( sprache, koordinate, zeitzone, gui, Clock.systemDefaultZone() );
    }

    /**
     * As above, with the clock that gives the instant, e.g. a fixed one.
     */
    Zeitupdater( final ISprachcontainer sprache,
                 final IKoordinate koordinate,
                 final String zeitzone,
                 final IZeitaktualisierGUI gui,
                 final Clock uhr ) {
        this.uhr = uhr;
        this.koordinate = koordinate;
        this.zeitzone = zeitzone;
        this.fehleranzahl = 0;
        this.sprache = sprache;
        this.gui = gui;
    }

    @SuppressWarnings( "boxing" )
    @Override
    public void run() {
        // Without a language container nothing is computed, which also keeps error from reading
        // texts from a null container.
        if ( this.sprache != null ) {
            // An exception aborts only the remaining steps of this run; the next timer run starts
            // again from the first step.
            try {
                this.berechneUniversalTime();
                this.berechneJulianischesDatum();
                this.berechneMittlereGreenwichSternzeit();
                this.berechneMittlereLokaleSternzeit();
            } catch ( final Exception e ) {
                this.error( e );
            }
        }
    }

    private void berechneMittlereLokaleSternzeit() {
        // The coordinate's three parts are combined as a sexagesimal value, e.g. 13, 30, 0 gives
        // 13.5; the next line divides it by 15 to turn degrees into hours, so 13.5 adds 0.9 h.
        this.geografischeLaenge = this.koordinate.getStunden() + this.koordinate.getMinuten()
                                                                 / 60.0 + this.koordinate.getSekunden() / 3600.0;
        double lokaleSternzeit = this.theta0 + this.geografischeLaenge / 15.0;
        // The double modulo maps any value into [0, 24): e.g. -1.5 % 24 is -1.5, plus 24 is 22.5,
        // and 22.5 % 24 stays 22.5; a single % would keep negative values.
        lokaleSternzeit = ( ( lokaleSternzeit % 24.0 ) + 24.0 ) % 24.0;
        this.geografischeLaenge = ( ( lokaleSternzeit - Math.floor( lokaleSternzeit ) ) * 60 );
        this.sekundenBruchteil = ( ( this.geografischeLaenge - Math.floor( this.geografischeLaenge ) ) * 60 );
        if ( this.geografischeLaenge < 10 ) {
            this.minuten = "0" + Double.toString( Math.floor( this.geografischeLaenge ) );
        } else {
            this.minuten = Double.toString( Math.floor( this.geografischeLaenge ) );
        }
        // Double.toString of a whole double ends in ".0", e.g. "7.0", or "07.0" after padding;
        // cutting the last two characters leaves "7" or "07". Seconds and hours are trimmed the
        // same way.
        this.minuten = this.minuten.substring( 0, this.minuten.length() - 2 );

        if ( this.sekundenBruchteil < 10 ) {
            this.sekunden = "0" + Math.floor( this.sekundenBruchteil );
        } else {
            this.sekunden = Double.toString( Math.floor( this.sekundenBruchteil ) );
        }
        this.sekunden = this.sekunden.substring( 0, this.sekunden.length() - 2 );

        this.stunden = Double.toString( Math.floor( lokaleSternzeit ) );
        this.stunden = this.stunden.substring( 0, this.stunden.length() - 2 );
        this.gui.setTextLokaleSternzeit(this.sprache.getString( "mdsternzeit") + ": " + stunden + ":"
                                                + minuten + ":" + sekunden);
    }

    private void berechneMittlereGreenwichSternzeit() {
        // The bracket is the Julian date at 0 h UT of the date (the Julian date formula without
        // its hour term) minus 2451544.5, the value that formula gives for 2000-01-01 0 h UT, so
        // it counts days since then; each such day adds 0.0657098244 h and each UT hour adds
        // 1.00273790926 h.
        this.theta0 = 6.66452 + 0.0657098244
                               * ( Math.floor( 365.25 * this.jahr )
                                   + Math.floor( 30.6001 * ( this.monat + 1 ) )
                                   + this.gregorianKorrektur + 1720996.5 + this.tag - 2451544.5 )
                      + 1.00273790926 * ( this.stunde + this.gregorianCalendar.get( Calendar.MINUTE ) / 60.0
                                          + this.gregorianCalendar.get( Calendar.SECOND ) / 3600.0 );

        // Subtracts whole 24 h days until the value is at most 24.
        while ( this.theta0 > 24 ) {
            this.theta0 = this.theta0 - 24.0;
        }
        // Example: theta0 = 6.5125 gives minutes 0.5125 * 60 = 30.75 and seconds 0.75 * 60 = 45,
        // shown as 6:30:45 since hours get no padding.
        this.geografischeLaenge = ( ( this.theta0 - Math.floor( this.theta0 ) ) * 60 );
        this.sekundenBruchteil = ( ( this.geografischeLaenge - Math.floor( this.geografischeLaenge ) ) * 60 );

        // Values under 10 get a leading zero so minutes always show two digits, e.g. 5.0 becomes
        // "05.0" and, after trimming, "05".
        if ( this.geografischeLaenge < 10 ) {
            this.minuten = "0" + Double.toString( Math.floor( this.geografischeLaenge ) );
        } else {
            this.minuten = Double.toString( Math.floor( this.geografischeLaenge ) );
        }
        this.minuten = this.minuten.substring( 0, this.minuten.length() - 2 );

        if ( this.sekundenBruchteil < 10 ) {
            this.sekunden = "0" + Math.floor( this.sekundenBruchteil );
        } else {
            this.sekunden = Double.toString( Math.floor( this.sekundenBruchteil ) );
        }
        this.sekunden = this.sekunden.substring( 0, this.sekunden.length() - 2 );

        this.stunden = Double.toString( Math.floor( this.theta0 ) );
        this.stunden = this.stunden.substring( 0, this.stunden.length() - 2 );
        this.gui.setTextGreenwichSternzeit(this.sprache.getString( "mdgreenwich") + ": " + stunden
                                                   + ":" + minuten + ":" + sekunden);
    }

    /**
     * Julian date of the current moment, built from the UT calendar date and the UT hour set by
     * berechneUniversalTime. Example: 2000-01-01 12:00 UT becomes month 13 of 1999, and 730134 +
     * 428 - 15 + 1720996.5 + 1 + 0.5 = 2451545.0.
     */
    private void berechneJulianischesDatum() {
        this.monat = this.gregorianCalendar.get( Calendar.MONTH ) + 1;
        this.jahr = this.gregorianCalendar.get( Calendar.YEAR );
        this.tag = this.gregorianCalendar.get( Calendar.DAY_OF_MONTH );
        if ( this.monat <= 2 ) {
            this.monat = this.monat + 12;
            this.jahr = this.jahr - 1;
        }
        // Gregorian correction floor(y/400) - floor(y/100), e.g. for 1999 it is 4 - 19 = -15.
        this.gregorianKorrektur = Math.floor( this.jahr / 400.0 ) - Math.floor( this.jahr / 100.0 );

        final int sekundenWert = this.gregorianCalendar.get( Calendar.SECOND );
        final int minutenWert = this.gregorianCalendar.get( Calendar.MINUTE );
        // UT hour, minutes and seconds form the fraction of a day added to the date; minutes and
        // seconds come from the local calendar, since the zone shift only moves whole hours.
        final String jd = String.valueOf( Math.floor( 365.25 * this.jahr ) + Math.floor( 30.6001 * ( this.monat + 1 ) )
                                          + this.gregorianKorrektur + 1720996.5 + this.tag
                                          + ( this.stunde + ( minutenWert / 60.0 )
                                              + sekundenWert / 3600.0 ) / 24 );
        // The text is seven digits, the point and the decimals; cutting at 13 characters keeps
        // five decimals, e.g. "2451545.1234567" becomes "2451545.12345", while a shorter text such
        // as "2451545.0" is shown whole.
        if ( jd.length() >= 13 ) {
            this.gui.setTextJD( "JD: " + jd.substring( 0, 13 ) );
        } else {
            this.gui.setTextJD( "JD: " + jd );
        }
    }

    private void berechneUniversalTime() {
        // The calendar is built in the clock's zone and set to its instant, so a fixed Clock gives
        // repeatable results; its fields hold local time.
        this.gregorianCalendar = new GregorianCalendar( TimeZone.getTimeZone( this.uhr.getZone() ) );
        this.gregorianCalendar.setTimeInMillis( this.uhr.millis() );
        // Only the sign decides the direction; '+' is checked first, so a text containing both
        // signs takes the '+' branch.
        final int plusIndex = this.zeitzone.indexOf( '+' );
        final int minusIndex = this.zeitzone.indexOf( '-' );
        // Characters 5 and 6 of zeitzone must be the two offset-hour digits; otherwise substring
        // or parseInt throws and run hands the exception to error. Offset minutes are not read, so
        // only whole hours shift the time.
        this.stunde = Integer.parseInt( this.zeitzone.substring( 5, 7 ) );
        String minutenText;
        int minutenWert = this.gregorianCalendar.get( Calendar.MINUTE );
        final int sekundenWert = this.gregorianCalendar.get( Calendar.SECOND );
        if ( minutenWert < 10 ) {
            minutenText = "0" + minutenWert;
        } else {
            minutenText = String.valueOf( minutenWert );
        }

        if ( sekundenWert < 10 ) {
            this.sekunden = "0" + sekundenWert;
        } else {
            this.sekunden = String.valueOf( sekundenWert );
        }

        if ( plusIndex != -1 ) {
            // East of UT, UT = local hour - offset; a negative result wraps into the previous day.
            // For example, 00:30 local at +02 gives -2 + 24 = 22, and the calendar moves back one
            // day, which the Julian date step then reads.
            if ( this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) - this.stunde < 0 ) {
                this.stunde = this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) - this.stunde + 24;
                this.gregorianCalendar.add( Calendar.DAY_OF_MONTH, -1 );
            } else {
                this.stunde = this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) - this.stunde;
            }
            this.gui.setTextUT("UT: " + this.stunde + ":" + minutenText + ":" + this.sekunden);
        } else if ( minusIndex != -1 ) {
            // West of UT, UT = local hour + offset; a result past 23 wraps into the next day. For
            // example, 23:00 local at -03 gives 26 - 24 = 2, and the calendar moves forward a day.
            if ( this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) + this.stunde > 23 ) {
                this.stunde = this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) + this.stunde - 24;
                this.gregorianCalendar.add( Calendar.DAY_OF_MONTH, 1 );
            } else {
                this.stunde = this.gregorianCalendar.get( Calendar.HOUR_OF_DAY ) + this.stunde;
            }
            this.gui.setTextUT("UT: " + this.stunde + ":" + minutenText + ":" + this.sekunden);
        } else {
            // error counts and logs this without throwing, so the remaining steps of run still
            // execute.
            this.error( new IllegalArgumentException( "Fehler in der Zeitzone: " + this.zeitzone ) );
        }
    }

    /**
     * Synchronized because the wait below requires holding this object's monitor.
     */
    private synchronized void error( final Exception e ) {
        this.fehleranzahl++;
        // The first nine errors are only logged; from the tenth on, each error shows a message box
        // and cancels this task.
        if ( this.fehleranzahl >= 10 ) {
            this.logging.showErrorMessageBox( null,
                                         this.sprache.getString( "zeitrechnung_fehler" ),
                                         this.sprache.getString( "fehler_titel" ) );
            // cancel returns false when the task was never scheduled, was already cancelled, or
            // was a one-time task that already ran; the thread then waits on this object for up to
            // 10,000,000 ms, about 2.8 hours.
            if ( !this.cancel() ) {
                try {
                    this.logging.info( "abbrechnen fehlgeschlagen. pausiere jetzt..." );
                    this.wait( 10000000 );
                } catch ( final InterruptedException e1 ) {
                    this.logging.error( e1 );
                }
            }
        } else {
            this.logging.error( e );
        }

    }
}
