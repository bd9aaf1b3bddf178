package de.elrovan.datenbank.dbbereinigung;

import com.google.inject.Inject;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QBilder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QSternbilder;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

public class KorrigiereZTTabelleDAO {
    private final ILogging logging = LoggingFactory.getLoggerForClass( getClass( ) );
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public KorrigiereZTTabelleDAO( final IDatenbankverbinder datenbankverbinder ) {
        this.datenbankverbinder = datenbankverbinder;
    }

    /**
     * A zt row is flagged when any one of the five conditions holds. With the flag set, all
     * flagged rows go in a single delete.
     */
    public void loescheZTEintragMitFehlerhaftenIDs(boolean loeschen) throws SQLException {
        try {
            final QZt zt = QZt.zt;
            final QBilder bilder = QBilder.bilder;
            final QSternbilder sternbilder = QSternbilder.sternbilder;
            final QDaten daten = QDaten.daten;
            // In SQL, NULL NOT IN (...) is unknown only while the subquery has rows; with an empty
            // bilder table it is true, so the bildid check is limited to a set bildid. A null
            // sternbildid is not matched as long as sternbilder holds the constellations. The null
            // cases are covered by the isNull checks below.
            BooleanExpression bildIdsAndFehlerhaft = zt.bildid.isNotNull( ).and( zt.bildid.notIn( SQLExpressions.select( bilder.id )
                    .from( bilder ) ) );
            BooleanExpression sternbildIdAndFehlerhaft = zt.sternbildid.notIn( SQLExpressions.select( sternbilder.id )
                    .from( sternbilder ) );
            // Prüfe, ob datenid gesetzt ist UND keinem existierenden Eintrag entspricht.
            BooleanExpression datenIdFehlt = zt.datenid.notIn( SQLExpressions.select( daten.id ).from( daten ) );
            // Prüfe, ob sternbildid und bildid null sind.
            BooleanExpression beideIdsNull = zt.sternbildid.isNull( ).and( zt.bildid.isNull( ) );
            // Prüfe, ob datenid null ist und bildid null ist.
            BooleanExpression datenIdUndBildIdNull = zt.datenid.isNull( ).and( zt.bildid.isNull( ) );
            // With bildid null, a row survives only when both sternbildid and datenid are set. For
            // example, bildid null, sternbildid 5, datenid null is flagged, while an existing
            // bildid passes even with the other two null.
            List< Integer > idsmitfehlerhaften = datenbankverbinder.getQueryFactory( ).select( zt.id ).from( zt )
                    .where( bildIdsAndFehlerhaft
                            .or( sternbildIdAndFehlerhaft )
                            .or( datenIdFehlt )
                            .or( beideIdsNull )
                            .or( datenIdUndBildIdNull ) )
                    .fetch( );
            if ( idsmitfehlerhaften == null || idsmitfehlerhaften.isEmpty( ) ) {
                return;
            }
            for ( int id : idsmitfehlerhaften ) {
                logging.info( "id " + id + " in zt tabelle hat nicht existierende FKs!" );
            }
            if (loeschen) {
                long geloeschte = datenbankverbinder.getQueryFactory( ).delete( zt )
                        .where( zt.id.in( idsmitfehlerhaften ) ).execute( );
                logging.info( "Bereinigung abgeschlossen: " + geloeschte + " verwaiste ZT-Einträge gelöscht." );
            }
        } catch ( RuntimeException e) {
            logging.error( "Laufzeitfehler bei der ZT-Tabellenbereinigung", e );
            throw new java.sql.SQLException( "Datenbankfehler in loescheZTEintragMitFehlerhaftenIDs", e );
        }
    }
}
