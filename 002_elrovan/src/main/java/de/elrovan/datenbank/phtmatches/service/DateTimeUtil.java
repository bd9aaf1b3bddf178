/*
 * Converts either a "dd.MM.yyyy" date or a SQL timestamp into a Julian-date number. Both methods
 * add the days elapsed since the Unix epoch to the Julian date of that epoch. The days are
 * milliseconds divided by one day's milliseconds, so both results use the same scale.
 */
package de.elrovan.datenbank.phtmatches.service;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Umrechnung von Datumsangaben in das baryzentrische julianische Datum (BJD). Der Unterschied
 * zwischen BJD und JD (höchstens etwa 8 Minuten) wird vernachlässigt.
 */
public final class DateTimeUtil {

	/** JD am 1.1.1970 0 Uhr UTC */
	private static final double JD_UNIX_EPOCH = 2440587.5;
	private static final double MILLIS_PRO_TAG = 86_400_000.0;
	/**
	 * The pattern needs two-digit day and month: "2.1.2020" fails to parse, while "02.01.2020"
	 * parses.
	 */
	private static final DateTimeFormatter DATUMSFORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private DateTimeUtil() {
		// Hilfsklasse
	}

	/**
	 * @param discoveryDate Datum "dd.MM.yyyy"
	 * @return BJD des Tagesbeginns (UTC)
	 * @throws IllegalArgumentException wenn das Datum nicht lesbar ist
	 */
	public static double convertDiscoveryDateToTimestamp(final String discoveryDate) {
		try {
			final LocalDate datum = LocalDate.parse(discoveryDate.trim(), DATUMSFORMAT);
			// The date is taken at midnight UTC. For example, "02.01.1970" is 86,400,000 ms after
			// the epoch, which is 1 day, so the result is 2440588.5.
			return JD_UNIX_EPOCH + datum.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() / MILLIS_PRO_TAG;
		} catch (final DateTimeParseException e) {
			throw new IllegalArgumentException("date not readable: " + discoveryDate, e);
		}
	}

	/**
	 * @param timestamp Zeitpunkt
	 * @return BJD des Zeitpunkts
	 */
	public static double convertToBjd(final Timestamp timestamp) {
		// Fractions of a day are kept. A timestamp 12 hours after the epoch gives 2440587.5 + 0.5
		// = 2440588.0.
		return JD_UNIX_EPOCH + timestamp.getTime() / MILLIS_PRO_TAG;
	}
}
