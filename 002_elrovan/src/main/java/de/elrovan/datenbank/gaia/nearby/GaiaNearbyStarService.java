/*
 * Runs an ADQL cone search on the Gaia DR2 source table through GaiaArchivAbfrage and turns each
 * result row into a NearbyStarDto that carries a TESS magnitude. queryNearbyStars builds the query
 * from the centre, radius and magnitude limit. It then parses each row's string values with
 * GaiaArchivAbfrage.zahl and hands the three Gaia magnitudes to tessMagnitude. Any I/O or runtime
 * failure is logged and becomes an empty list, so callers cannot tell a failed query from a region
 * with no matching stars.
 */
package de.elrovan.datenbank.gaia.nearby;

import de.elrovan.datenbank.gaia.GaiaArchivAbfrage;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sucht die Gaia-DR2-Sterne im Umkreis einer Position (Kegelsuche im Gaia-Archiv).
 */
public class GaiaNearbyStarService {

	/**
	 * Passed as the second argument of GaiaArchivAbfrage.abfrage; 20_000 ms is twenty seconds.
	 */
	private static final int TIMEOUT_IN_MS = 20_000;

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * @param raDeg Rektaszension der Mitte in Grad
	 * @param decDeg Deklination der Mitte in Grad
	 * @param radiusDeg Suchradius in Grad
	 * @param maxMag nur Sterne mit G heller als dieser Wert
	 * @return die Sterne, nach Helligkeit sortiert; leer, wenn die Abfrage fehlschlägt
	 */
	public List<NearbyStarDto> queryNearbyStars(final double raDeg, final double decDeg, final double radiusDeg, final double maxMag) {
		// Locale.ROOT keeps a dot as the decimal separator in the query text; a German default
		// locale would write a comma. Seven decimals of a degree are used, e.g. 83.8221 becomes
		// 83.8221000.
		final String ra = String.format(Locale.ROOT, "%.7f", raDeg);
		final String dec = String.format(Locale.ROOT, "%.7f", decDeg);
		// The magnitude limit is strict (<) and written with two decimals, so 14.0 becomes 14.00.
		// Rows come back ordered by Gaia G, not by the TESS magnitude computed below, and the list
		// keeps that order.
		final String adql = "SELECT source_id, ra, dec, phot_g_mean_mag, phot_bp_mean_mag, phot_rp_mean_mag FROM gaiadr2.gaia_source"
				+ " WHERE 1 = CONTAINS(POINT('ICRS', ra, dec), CIRCLE('ICRS', " + ra + ", " + dec + ", "
				+ String.format(Locale.ROOT, "%.7f", radiusDeg) + ")) AND phot_g_mean_mag < " + String.format(Locale.ROOT, "%.2f", maxMag)
				+ " ORDER BY phot_g_mean_mag";
		try {
			final List<NearbyStarDto> sterne = new ArrayList<>();
			for (final Map<String, String> zeile : GaiaArchivAbfrage.abfrage(adql, TIMEOUT_IN_MS)) {
				final Double sternRa = GaiaArchivAbfrage.zahl(zeile.get("ra"));
				final Double sternDec = GaiaArchivAbfrage.zahl(zeile.get("dec"));
				// Rows where zahl gives null for ra or dec are skipped; missing magnitudes do not
				// drop a row but change what tessMagnitude returns.
				if (sternRa == null || sternDec == null) {
					continue;
				}
				sterne.add(new NearbyStarDto(Long.parseLong(zeile.get("source_id")), sternRa, sternDec,
						tessMagnitude(GaiaArchivAbfrage.zahl(zeile.get("phot_g_mean_mag")), GaiaArchivAbfrage.zahl(zeile.get("phot_bp_mean_mag")),
								GaiaArchivAbfrage.zahl(zeile.get("phot_rp_mean_mag")))));
			}
			return sterne;
		} catch (final IOException | RuntimeException e) {
			logger.error("Gaia cone search failed at " + ra + " " + dec, e);
			return Collections.emptyList();
		}
	}

	/**
	 * TESS-Helligkeit aus G und BP-RP (Stassun et al. 2019, TIC 8); ohne Farbe T = G - 0.430.
	 */
	static double tessMagnitude(final Double g, final Double bp, final Double rp) {
		// Without G there is no magnitude at all; NaN is what NearbyStarDto treats as unknown.
		if (g == null) {
			return Double.NaN;
		}
		if (bp == null || rp == null) {
			return g - 0.430;
		}
		// Example: G = 10 and BP - RP = 1.0 give 10 - 0.00522555 + 0.0891337 - 0.633923 +
		// 0.0324473 ≈ 9.4824, while the same star without colour gets 9.570.
		final double farbe = bp - rp;
		return g - 0.00522555 * Math.pow(farbe, 3) + 0.0891337 * farbe * farbe - 0.633923 * farbe + 0.0324473;
	}
}
