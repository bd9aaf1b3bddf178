/*
 * Static helpers for exoplanet names: one picks the shortest of an object's names, the other
 * extracts the single lower-case letter that ends a planet name.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import java.util.Collection;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hilfsmethoden für Planetennamen wie "Kepler-11 b".
 */
public final class PlanetNameUtil {

	/**
	 * Ein Planetenbuchstabe ist ein einzelner Kleinbuchstabe am Ende des Namens, durch ein
	 * Leerzeichen vom Namen des Sterns getrennt.
	 */
	private static final Pattern PLANETENBUCHSTABE = Pattern.compile("\\s([a-z])$");

	private PlanetNameUtil() {
		// nur statische Methoden
	}

	/**
	 * @param namen die Namen eines Objekts
	 * @return der kürzeste Name; bei gleicher Länge der alphabetisch erste, null bei keinem Namen
	 */
	public static String getShortestName(final Collection<String> namen) {
		// Nulls are dropped first, and names of equal length are ordered by natural String order,
		// so of "HD 1 b" and "GJ 9 b" (both 6 characters) "GJ 9 b" wins. An empty collection, or
		// one holding only nulls, gives null.
		return namen.stream().filter(n -> n != null)
				.min(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()))
				.orElse(null);
	}

	/**
	 * @param name Name eines Planeten, z.B. "Kepler-11 b"
	 * @return der Planetenbuchstabe ("b"), null, wenn der Name keinen trägt (z.B. "Erde")
	 */
	public static String getPlanetenNummer(final String name) {
		if (name == null) {
			return null;
		}
		// Trimming lets a trailing blank pass. The pattern still needs whitespace before exactly
		// one lower-case letter, so "Kepler-11b" and "Kepler-11 B" both give null.
		final Matcher matcher = PLANETENBUCHSTABE.matcher(name.trim());
		return matcher.find() ? matcher.group(1) : null;
	}
}
