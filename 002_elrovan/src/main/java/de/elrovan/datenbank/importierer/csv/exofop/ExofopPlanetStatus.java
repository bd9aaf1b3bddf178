/*
 * Maps ExoFOP disposition codes to constants and back. parse trims and upper-cases a code,
 * compares it with each constant's code and falls back to UNKNOWN. The is-methods let importers
 * test for confirmed, known, candidate or eclipsing-binary status without comparing strings.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

import java.util.Locale;

/**
 * Einstufung (Disposition) eines Planetenkandidaten bei ExoFOP (TFOPWG bzw. TESS Disposition).
 */
public enum ExofopPlanetStatus {

	PLANET_CANDIDATE("PC"),

	AMBIGUOUS_PLANET_CANDIDATE("APC"),

	CONFIRMED_PLANET("CP"),

	KNOWN_PLANET("KP"),

	FALSE_POSITIVE("FP"),

	FALSE_ALARM("FA"),

	ECLIPSING_BINARY("EB"),

	/** leere oder unbekannte Einstufung */
	UNKNOWN("");

	private final String kuerzel;

	ExofopPlanetStatus(final String kuerzel) {
		this.kuerzel = kuerzel;
	}

	/**
	 * @param disposition Kürzel wie "PC", "KP" oder "EB", Groß-/Kleinschreibung egal
	 * @return die Einstufung, UNKNOWN für leere oder unbekannte Kürzel
	 */
	public static ExofopPlanetStatus parse(final String disposition) {
		if (disposition == null || disposition.isBlank()) {
			return UNKNOWN;
		}
		final String gesucht = disposition.trim().toUpperCase(Locale.ROOT);
		for (final ExofopPlanetStatus status : values()) {
			// UNKNOWN is left out of the search, so it is returned only by the two fallbacks; e.g.
			// " apc " becomes "APC" and yields AMBIGUOUS_PLANET_CANDIDATE, while "XY" reaches the
			// final return.
			if (status != UNKNOWN && status.kuerzel.equals(gesucht)) {
				return status;
			}
		}
		return UNKNOWN;
	}

	public String getKuerzel() {
		return kuerzel;
	}

	public boolean isEb() {
		return this == ECLIPSING_BINARY;
	}

	public boolean isConfirmedPlanet() {
		return this == CONFIRMED_PLANET;
	}

	public boolean isKnownPlanet() {
		return this == KNOWN_PLANET;
	}

	public boolean isPlanetCandidate() {
		return this == PLANET_CANDIDATE || this == AMBIGUOUS_PLANET_CANDIDATE;
	}
}
