/*
 * Maps one CSV row's discovery location, telescope and instrument texts to a set of discoverer
 * entries. Each entry is built with an empty first argument and the database name of a
 * space-telescope or project enum constant. The location and telescope are lower-cased once and
 * tested by substring, so one row can collect several entries: at most one from the
 * space-telescope chain, at most one from the ground-project chain, plus any of the independent
 * observatory and instrument checks. A row with a null or empty location yields an empty set, and
 * every call returns a new mutable HashSet.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.HashSet;
import java.util.Set;

public final class NasaExoplanetProjectParser {

	/**
	 * Used only to log rows that match no rule; the class holds no other state, so one instance
	 * can parse any number of rows.
	 */
	private final ILogging	logger	= LoggingFactory.getLoggerForClass(getClass());

	/**
	 * parst die CSV-Daten daraufhin welche Projekte für die Überprüfung oder Elrovan verantwortlich sind
	 */
	public Set<ExoplanetenEntdecker> parseDiscovererProject(final CsvDto aDto) {
		final String entdeckungsort = aDto.getPlanetStandort();
		final String entdeckungsteleskop = aDto.getPlanetTeleskop();
		final String entdeckungsinstrument = aDto.getPlanetInstrument();
		// Stays empty and is returned as is when the location is null or empty, and in that case
		// nothing is logged.
		final Set<ExoplanetenEntdecker> entdecker = new HashSet<>();
		// Satelliten-Teleskope
		if (entdeckungsort != null && !entdeckungsort.isEmpty()) {
			final String entdeckungsortLower = entdeckungsort.toLowerCase();
			// The telescope text is lower-cased only inside this branch, so it is read only when a
			// location is present.
			final String entdeckungsteleskopLower = entdeckungsteleskop.toLowerCase();

			// The first match wins in this chain. A location containing "kepler", a telescope
			// containing "kepler", or a location that is exactly "k2" all map to Kepler, so such a
			// row never reaches the later space-telescope tests.
			if (entdeckungsortLower.contains("kepler") // NASA Kepler
					|| entdeckungsteleskopLower.contains("kepler") || "k2".equalsIgnoreCase(entdeckungsortLower)) { // NASA K2
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.KEPLER.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("spitzer")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.SPITZER.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("hubble")) { // ESA/NASA Hubble
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.HUBBLE.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("corot")) { // CoRoT
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.COROT.getNameInDatabase()));
				// CoRoT is the only space-telescope case that adds two entries: the telescope and
				// the team project.
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.COROT_TEAM.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("(jwst)") || entdeckungsteleskopLower.contains("james webb space telescope")) { // JWST
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.JWST.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("(tess)")) { // NASA Transiting Exoplanet Survey Satellite (TESS)
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.TESS.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("cheops")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.CHEOPS.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("gaia")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.GAIA.getNameInDatabase()));
			}

			// This second else-if chain is independent of the first, so a row can carry both a
			// space telescope and one ground project. Order matters: for example, "hatnet" is
			// tested before "hatsouth", and "kelt" before "magellan".
			if (entdeckungsortLower.contains("anglo-australian")) { // AAPS
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.AAPS.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("la silla") || entdeckungsortLower.contains("haute-provence")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.GENEVA.getNameInDatabase()));
			} else if (entdeckungsteleskopLower.contains("keck i ") || // Keck I
						entdeckungsortLower.contains("lick")) { // Lick
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.CALIFORNIA.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("hatnet")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.HAT.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("hatsouth")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.HAT_SOUTH.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("kelt")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.KELT.getNameInDatabase()));
			} else if (entdeckungsteleskopLower.contains("magellan")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.MAGELLAN.getNameInDatabase()));
			} else if (entdeckungsortLower.equalsIgnoreCase("moa")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.MOA.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("ogle")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.OGLE.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("okayama")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.OKAYAMA.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("tres")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.TRES.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("wasp")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.WASP.getNameInDatabase()));
			} else if (entdeckungsortLower.equalsIgnoreCase("xo")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.XO.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("kmtnet")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.KMT.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("qatar")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.QATAR.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("(ngts)")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.NGTS.getNameInDatabase()));
			} else if (entdeckungsortLower.contains("mearth project")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.MEARTH.getNameInDatabase()));
			}
			// These three tests are not chained, so a location naming Gemini, McDonald or Subaru
			// adds that project on top of any match above.
			if (entdeckungsortLower.contains("gemini")) { // Gemini Teleskope
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.GEMINI.getNameInDatabase()));
			}
			if (entdeckungsortLower.contains("mcdonald")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.MCDONALD.getNameInDatabase()));
			}
			// A Subaru location is recorded under the N2K project entry.
			if (entdeckungsortLower.contains("subaru")) { // Subaru
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.N2K.getNameInDatabase()));
			}

			// Erkennung der Spektrometer
			if (entdeckungsinstrument.equalsIgnoreCase("carmenes")) {
				// equalsIgnoreCase checks ignore case. The contains checks for "harps" and
				// "coralie" are made against the lower-cased instrument text.
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.CARMENES.getNameInDatabase()));
			}
			// A Carnegie Planet Finder instrument adds California even if the Keck or Lick test
			// already did; whether that gives one or two set elements depends on how the entry
			// type defines equality.
			if (entdeckungsinstrument.equalsIgnoreCase("Carnegie Planet Finder Spectrograph")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.CALIFORNIA.getNameInDatabase()));
			}
			if (entdeckungsinstrument.equalsIgnoreCase("ESPRESSO")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.ESPRESSO.getNameInDatabase()));
			}
			// HARPS and CORALIE match as substrings, so longer instrument names containing them
			// also count, while CARMENES, ESPRESSO and SPHERE must equal the whole instrument
			// text.
			if (entdeckungsinstrument.toLowerCase().contains("harps")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.HARPS.getNameInDatabase()));
			}
			if (entdeckungsinstrument.equalsIgnoreCase("SPHERE")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.SPHERE.getNameInDatabase()));
			}
			if (entdeckungsinstrument.toLowerCase().contains("coralie")) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.CORALIE.getNameInDatabase()));
			}
			// Unlike the tests above, this one uses case-sensitive contains on the raw texts, and
			// it can add Magellan alongside a Magellan match from the project chain.
			if (entdeckungsteleskop.contains("Magellan") && (entdeckungsinstrument.contains("Carnegie Planet Finder")
					|| entdeckungsinstrument.contains("MIKE"))) {
				entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.MAGELLAN.getNameInDatabase()));
			}

			// Only rows for which no rule fired are logged, and rows whose location mentions
			// "multiple" are left out of that debug output.
			if (entdecker.isEmpty() && !entdeckungsortLower.contains("multiple")) {
				logger.debug("kein Exoplaneten Projekt gefunden für '" + entdeckungsortLower + "', '" + entdeckungsteleskopLower + "', " + entdeckungsinstrument);
			}
		}
		return entdecker;
	}
}
