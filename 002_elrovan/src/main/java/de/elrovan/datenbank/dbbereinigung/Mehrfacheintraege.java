/*
 * Reports likely duplicate records by scanning the semicolon-separated lines built by the base
 * class. It looks for deep-sky rows sharing distance, sh and type, planet rows sharing distance,
 * mass and orbital period, and rows sharing coordinates. Each check prints a message text,
 * compares each line's leading fields with those already seen, and logs a warning for every
 * repeat; the database is not changed. A check returns false only when a runtime exception escapes
 * its loop, and true otherwise, including when duplicates were found.
 */
package de.elrovan.datenbank.dbbereinigung;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.util.ArrayList;
import java.util.List;

public final class Mehrfacheintraege extends MehrfacheintraegeDAO {
    /**
     * Supplies the message texts printed at the start of each check, looked up by key.
     */
    private final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer( );
    private final ILogging logger = LoggingFactory.getLoggerForClass( getClass( ) );

    public Mehrfacheintraege( final IObjektnamenRepository objektnamenRepository,
                              final IDatenbankverbinder datenbankverbinder ) {
        super( objektnamenRepository, datenbankverbinder );
    }

    public boolean pruefeDeepSky() {
        try {
            System.out.println( this.i18n.getString( "db_m315" ) );
            final List< String > mehrfacheintraegeDeepSky = this.getMehrfacheintraegeDeepSky( );
            List< String > entfernungen = new ArrayList< >( );
            for ( int i = 0 ; i < mehrfacheintraegeDeepSky.size( ) ; i++ ) {
                // -1 behält leere Objektnamen am Ende als eigene Spalte
                final String[] spalten = mehrfacheintraegeDeepSky.get( i ).split( ";", -1 );
                // The key is the first three fields as already formatted with two decimals, so
                // 12.341 and 12.344 both become 12.34 and count as equal.
                final String key = spalten[ 0 ] + ";" + spalten[ 1 ] + ";" + spalten[ 2 ];
                // Only the second and later occurrences of a key warn: three equal lines log two
                // warnings, and the first object is never named.
                if ( entfernungen.contains( key ) ) {
                    this.logger.warn( spalten[ 2 ] + " '" + spalten[ 3 ] + "' hat die selbe Entfernung und sh wie" +
                            " mind. 1 weiteres!", null );
                }
                entfernungen.add( key );
            }
            return true;
        } catch ( RuntimeException e) {
            this.logger.error( "pruefeDeepSky()", e );
            return false;
        }
    }

    public boolean pruefePlaneten() {
        try {
            System.out.println( this.i18n.getString( "db_m316" ) );
            final List< String > mehrfacheintraegePlaneten = this.getMehrfacheintraegePlaneten( );
            final List< String > entfernungen = new ArrayList< >( );
            for ( int i = 0 ; i < mehrfacheintraegePlaneten.size( ) ; i++ ) {
                final String[] spalten = mehrfacheintraegePlaneten.get( i ).split( ";", -1 );
                final String key = spalten[ 0 ] + ";" + spalten[ 1 ] + ";" + spalten[ 2 ];
                if ( entfernungen.contains( key ) ) {
                    this.logger.warn( "Das Objekt '" + spalten[ 3 ] + "' hat die selbe Entfernung/Bahnabstand, " +
                            "Masse und Umlaufszeit wie mind. 1 weiteres!", null );
                }
                entfernungen.add( key );
            }
            return true;
        } catch ( RuntimeException e) {
            this.logger.error( "pruefePlaneten()", e );
            return false;
        }
    }

    public boolean pruefeKoordinaten() {
        try {
            System.out.println( this.i18n.getString( "db_m317" ) );
            final List< String > mehrfacheintraegekoordinaten = this.getMehrfacheintraegeKoordinaten( );
            List< String > koordinaten = new ArrayList< >( );
            for ( int i = 0 ; i < mehrfacheintraegekoordinaten.size( ) ; i++ ) {
                final String[] spalten = mehrfacheintraegekoordinaten.get( i ).split( ";", -1 );
                // Coordinates use a two-field key of ra and decl, so here spalten[2] is already
                // the object name.
                final String key = spalten[ 0 ] + ";" + spalten[ 1 ];
                if ( koordinaten.contains( key ) ) {
                    this.logger.warn( "An der Stelle ra " + spalten[ 0 ] + "h und decl " + spalten[ 1 ] + "° ist das"
                            + " Objekt '" + spalten[ 2 ] + "' u.a.", null );
                }
                koordinaten.add( key );
            }
            return true;
        } catch ( RuntimeException e) {
            this.logger.error( "pruefeKoordinaten()", e );
            return false;
        }
    }
}
