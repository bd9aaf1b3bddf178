/*
 * Checks the daten table for two kinds of inconsistent rows and, when the caller's flag is set,
 * repairs them. Rows whose id no namen row refers to are deleted, and rows whose zugehoerigkeit
 * holds their own id get that column set to null. Both methods first fetch the affected ids and
 * log each one, then act on exactly those ids. They share only the injected connection and can be
 * called in either order. A runtime exception is logged and rethrown as an SQLException.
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

public class KorrigiereDatenTabelleDAO {
    private final ILogging logging = LoggingFactory.getLoggerForClass( getClass( ) );
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public KorrigiereDatenTabelleDAO( final IDatenbankverbinder datenbankverbinder ) {
        this.datenbankverbinder = datenbankverbinder;
    }

    public void loescheDatenOhneNamen( boolean loeschen ) throws SQLException {
        try {
            final QDaten daten = QDaten.daten;
            final QNamen namen = QNamen.namen1;
            // Under SQL NOT IN rules, a single NULL datenid in namen makes the test unknown for
            // every row, so in that case no id is returned.
            List< Integer > idsohnenamen = datenbankverbinder.getQueryFactory( ).select( daten.id ).from( daten ).where(
                    daten.id.notIn( SQLExpressions.select( namen.datenid ).from( namen) ) )
                    .fetch( );
            if ( idsohnenamen == null || idsohnenamen.isEmpty( ) ) {
                return;
            }
            for ( int id : idsohnenamen ) {
                logging.info( "DatenID " + id + " nicht in Namen Tabelle!" );
            }
            // With the flag false the method only reports. The delete targets the fetched ids
            // rather than re-running the subquery, so the logged count can be lower than the list
            // if rows were removed in between.
            if (loeschen) {
                long geloeschte = datenbankverbinder.getQueryFactory( ).delete( daten )
                        .where( daten.id.in( idsohnenamen ) )
                        .execute( );
                logging.info( "Bereinigung abgeschlossen: " + geloeschte + " verwaiste Daten-Einträge gelöscht." );
            }
        } catch ( RuntimeException e ) {
            // Querydsl reports database errors as unchecked exceptions; this turns them back into
            // the checked SQLException the signature declares, keeping the cause.
            logging.error( "Laufzeitfehler bei loescheDatenOhneNamen", e );
            throw new java.sql.SQLException( "Datenbankfehler in loescheDatenOhneNamen", e );
        }
    }

    public void korrigiereDatenWelcheAufSichSelbstReferenzieren( boolean korrigieren) throws SQLException {
        try {
            final QDaten daten = QDaten.daten;
            // A row with id 7 and zugehoerigkeit 7 matches, while a NULL zugehoerigkeit never
            // equals the id and is left out.
            List< Integer > idsselbstref = datenbankverbinder.getQueryFactory( ).select( daten.id ).from( daten ).where(
                    daten.id.eq( daten.zugehoerigkeit ) ).fetch( );
            if ( idsselbstref == null || idsselbstref.isEmpty( ) ) {
                return;
            }
            for ( int id : idsselbstref ) {
                logging.info( "DatenID " + id + " referenziert sich selbst!" );
            }
            if (korrigieren) {
                long korrigierte = datenbankverbinder.getQueryFactory( ).update( daten )
                        .setNull( daten.zugehoerigkeit )
                        .where( daten.id.in( idsselbstref ) )
                        .execute( );
                logging.info( "Korrektur abgeschlossen: " + korrigierte + " Selbst-Referenzen auf null gesetzt." );
            }
        } catch ( RuntimeException e ) {
            logging.error( "Laufzeitfehler bei korrigiereDatenWelcheAufSichSelbstReferenzieren", e );
            throw new java.sql.SQLException( "Datenbankfehler in korrigiereDatenWelcheAufSichSelbstReferenzieren", e );
        }
    }
}
