/*
 * Plain mutable holder for one change-log entry; all three fields start null until a setter runs.
 */
package de.elrovan.datenbank.dbmodel.api;

import java.sql.Timestamp;

/**
 * Ein Eintrag des Änderungsprotokolls: Objektname und Zeitpunkt der letzten Änderung.
 */
public final class ObjectChangeLogDto {

	private String objectName;
	private Timestamp timestamp;
	/**
	 * Kept apart from timestamp. Nothing here derives one from the other, so whoever fills the
	 * entry must set both.
	 */
	private String timestampI18n;

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(final String objectName) {
		this.objectName = objectName;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestampI18n() {
		return timestampI18n;
	}

	public void setTimestampI18n(final String timestampI18n) {
		this.timestampI18n = timestampI18n;
	}
}
