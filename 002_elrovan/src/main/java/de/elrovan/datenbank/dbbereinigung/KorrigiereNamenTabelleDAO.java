/*
 * Finds namen rows whose datenid matches no id in the daten table, logs each one, and when the
 * flag is true deletes exactly those rows in one statement. An empty result ends the method before
 * any logging. Runtime exceptions are logged and rethrown as an SQLException carrying the cause.
 */
package de.elrovan.datenbank.dbbereinigung;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

public class KorrigiereNamenTabelleDAO {
    private final ILogging logging = LoggingFactory.getLoggerForClass( getClass( ) );
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public KorrigiereNamenTabelleDAO( final IDatenbankverbinder datenbankverbinder ) {
        this.datenbankverbinder = datenbankverbinder;
    }

    public void loescheNamenMitFehlerhafterDatenid(boolean loeschen) throws SQLException {
        try {
            final QNamen namen = QNamen.namen1;
            final QDaten daten = QDaten.daten;
            // A NULL datenid gives an unknown NOT IN result, so such namen rows are not reported
            // here.
            List< Integer > namenohnedatenids = datenbankverbinder.getQueryFactory( ).select( namen.id ).from(
                    namen ).where( namen.datenid.notIn( SQLExpressions.select( daten.id ).from( daten ) ) )
                    .fetch( );
            if ( namenohnedatenids == null || namenohnedatenids.isEmpty( ) ) {
                return;
            }
            for ( int id : namenohnedatenids ) {
                logging.info( "id " + id + " aus namen ist nicht in daten Tabelle!" );
            }
            if (loeschen) {
                // The returned count covers only rows still present at delete time, so it can be
                // lower than the number of logged ids.
                long geloeschte = datenbankverbinder.getQueryFactory( ).delete( namen )
                        .where( namen.id.in( namenohnedatenids ) ).execute( );
                logging.info( "Bereinigung abgeschlossen: " + geloeschte + " verwaiste Namen-Einträge gelöscht." );
            }
        } catch ( RuntimeException e ) {
            logging.error( "Laufzeitfehler bei loescheNamenMitFehlerhafterDatenid", e );
            throw new java.sql.SQLException( "Datenbankfehler in loescheNamenMitFehlerhafterDatenid", e );
        }
    }
}
