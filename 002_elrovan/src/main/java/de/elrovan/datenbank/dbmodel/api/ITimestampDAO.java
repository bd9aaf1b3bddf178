/*
 * Answers questions about object timestamps: ids for a day given as text, the available periods,
 * counts of objects inserted after an instant, and the last update of one named object.
 */
package de.elrovan.datenbank.dbmodel.api;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

/**
 * Abfragen über den Zeitstempel der Objekte (wann eingefügt oder geändert).
 */
public interface ITimestampDAO {

	List<Integer> getIDsFuerTag(String tag);

	List<Integer> getIDsNachTag(String tag);

	List<String> getZeitraeume();

	long countInsertedIdsAfterDate(Instant lastConfidence);

	Timestamp getZuletztAktualisiert(String objektName) throws SQLException;

	long countInsertedExoplanetIdsAfterDate(Instant lastConfidence);
}
