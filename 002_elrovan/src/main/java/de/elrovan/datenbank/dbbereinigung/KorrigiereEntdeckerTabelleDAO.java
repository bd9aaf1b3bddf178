/*
 * Finds and optionally removes two kinds of stale rows around the entdecker table. The first kind
 * is entdecker entries that no ztentdecker row refers to; the second is ztentdecker rows whose
 * datenid or entdeckerid points to a missing row. Each hit is logged, and when the flag is true it
 * is removed by its own single-row delete. Deleting ztentdecker rows can leave an entdecker
 * unreferenced, and the first method finds that only when it runs after the second. Runtime
 * exceptions are not caught here and reach the caller unchanged.
 */
package de.elrovan.datenbank.dbbereinigung;

import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

public final class KorrigiereEntdeckerTabelleDAO {
    private final ILogging logging;
    private final IDatenbankverbinder datenbankverbinder;
    private final QEntdecker qEntdecker = QEntdecker.entdecker;
    private final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;

    public KorrigiereEntdeckerTabelleDAO( final IDatenbankverbinder datenbankverbinder ) {
        this.datenbankverbinder = datenbankverbinder;
        this.logging = LoggingFactory.getLoggerForClass( this.getClass( ) );
    }

    public void findeUndLoescheUngenutzteEntdecker(final boolean loeschen) throws SQLException {
        // Only entdecker with no typ or with the PERSON type count as unused; entdecker of any
        // other type are kept even without references.
        final List< Entdecker > ungenutzteEntdecker = datenbankverbinder.getQueryFactory( ).selectFrom( qEntdecker )
                .where( qEntdecker.id.notIn( SQLExpressions.selectDistinct( qZtentdecker.entdeckerid )
                                .from( qZtentdecker ) )
                        .and( qEntdecker.typ.isNull( )
                                .or( qEntdecker.typ.eq( EntdeckerTyp.PERSON.getType( ) ) ) ) )
                .fetch( );
        if ( Check.isEmpty( ungenutzteEntdecker ) ) {
            return;
        }
        // Each deletion runs before the next entry is handled, so an exception midway leaves the
        // earlier rows already deleted.
        for ( final Entdecker ungenutzterEntdecker : ungenutzteEntdecker ) {
            logging.info( "Entdecker " + toString( ungenutzterEntdecker ) + " wird nirgends verwendet!" );
            if ( loeschen ) {
                datenbankverbinder.getNewSqlDeleteClause( qEntdecker )
                        .where( qEntdecker.id.eq( ungenutzterEntdecker.getId( ) ) ).execute( );
                logging.info( "Entdecker " + toString( ungenutzterEntdecker ) + " wurde gelöscht, da unbenutzt!" );
            }
        }
    }

    /**
     * String concatenation prints missing names as null, e.g. [id=3,vorname=null,nachname=null].
     */
    private String toString( final Entdecker entdecker ) {
        return "[id=" + entdecker.getId( ) + ",vorname=" + entdecker.getVorname( ) + ",nachname=" +
                entdecker.getNachname( ) + "]";
    }

    public void findeUndLoescheEntdeckerMitFehlerhafterDatenid( final boolean loeschen ) throws SQLException {
        final QDaten qDaten = QDaten.daten;
        // A ztentdecker row is selected when either its datenid or its entdeckerid has no matching
        // row; only its id is fetched, since the per-row delete needs nothing else.
        final List< Integer > entdeckerMitfalscherID = datenbankverbinder.getQueryFactory( )
                .select( qZtentdecker.id )
                .from( qZtentdecker )
                .where( qZtentdecker.datenid.notIn( SQLExpressions.select( qDaten.id ).from( qDaten ) )
                        .or( qZtentdecker.entdeckerid.notIn( SQLExpressions.select( qEntdecker.id ).from( qEntdecker ) ) ) )
                .fetch( );
        if ( Check.isEmpty( entdeckerMitfalscherID ) ) {
            return;
        }
        for ( final int fehlerhafteid : entdeckerMitfalscherID ) {
            logging.info( "Id " + fehlerhafteid + " in Entdecker-Zt-Tabelle verweist auf nicht mehr existierende" +
                    " Objekte!" );
            if ( loeschen ) {
                datenbankverbinder.getNewSqlDeleteClause( qZtentdecker ).where( qZtentdecker.id.eq( fehlerhafteid ) )
                        .execute( );
            }
        }
    }
}
