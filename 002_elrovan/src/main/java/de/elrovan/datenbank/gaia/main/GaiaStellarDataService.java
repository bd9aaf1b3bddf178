/*
 * Reads the FLAME, GSP-Phot and GSP-Spec parameters of one source, each as a value with a lower
 * and an upper bound. The query is built from the WERTE list, and the answer is copied into a
 * GaiaStellarDataDto in positional order. Missing cells become 0, and any failure is logged and
 * gives an empty result.
 */
package de.elrovan.datenbank.gaia.main;

import de.elrovan.datenbank.gaia.GaiaArchivAbfrage;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Fragt die astrophysikalischen Parameter (FLAME, GSP-Phot, GSP-Spec) eines Sterns im
 * Gaia-Archiv ab.
 */
public class GaiaStellarDataService {

	/**
	 * Each name stands for three columns: the value plus its _lower and _upper bounds. The order
	 * must match the record's components, because the constructor call below fills them by
	 * position.
	 */
	private static final String[] WERTE = {"age_flame", "mass_flame", "radius_flame", "radius_gspphot", "teff_gspphot", "teff_gspspec",
			"logg_gspphot"};
	private static final int TIMEOUT_IN_MS = 15_000;

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * @param release Datenfreigabe
	 * @param sourceId source_id der Datenfreigabe
	 * @return die Parameter, leer wenn die Quelle keine hat oder die Abfrage fehlschlägt
	 */
	public Optional<GaiaStellarDataDto> queryGaia(final GaiaDataRelease release, final long sourceId) {
		// Builds 22 columns: source_id, then age_flame, age_flame_lower, age_flame_upper and so on
		// for each name.
		final StringBuilder spalten = new StringBuilder("source_id");
		for (final String wert : WERTE) {
			spalten.append(", ").append(wert).append(", ").append(wert).append("_lower, ").append(wert).append("_upper");
		}
		try {
			final List<Map<String, String>> zeilen = GaiaArchivAbfrage.abfrage("SELECT " + spalten + " FROM " + release.getSchema()
					+ ".astrophysical_parameters WHERE source_id = " + sourceId, TIMEOUT_IN_MS);
			if (zeilen.isEmpty()) {
				return Optional.empty();
			}
			final Map<String, String> z = zeilen.get(0);
			// One slot per column besides source_id, 21 in all; name i fills w[3i] to w[3i+2], so
			// teff_gspphot (i = 4) lands in w[12] to w[14].
			final double[] w = new double[WERTE.length * 3];
			for (int i = 0; i < WERTE.length; i++) {
				w[3 * i] = wert(z, WERTE[i]);
				w[3 * i + 1] = wert(z, WERTE[i] + "_lower");
				w[3 * i + 2] = wert(z, WERTE[i] + "_upper");
			}
			return Optional.of(new GaiaStellarDataDto(sourceId, w[0], w[1], w[2], w[3], w[4], w[5], w[6], w[7], w[8], w[9], w[10], w[11],
					w[12], w[13], w[14], w[15], w[16], w[17], w[18], w[19], w[20]));
		} catch (final IOException | RuntimeException e) {
			logger.error("Gaia query of astrophysical parameters failed for source_id " + sourceId, e);
			return Optional.empty();
		}
	}

	/**
	 * A missing or unreadable cell becomes 0.0, which cannot be told apart from a real zero.
	 */
	private static double wert(final Map<String, String> zeile, final String spalte) {
		final Double wert = GaiaArchivAbfrage.zahl(zeile.get(spalte));
		return wert == null ? 0.0 : wert;
	}
}
