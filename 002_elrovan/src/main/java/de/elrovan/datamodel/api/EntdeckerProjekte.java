/*
 * Fixed set of project discoverers, each holding the exact text stored as last name in the
 * database. Through Discoverer every constant reports an empty first name, returns that stored
 * text as both last name and project name, and is never a person. As enum constants they have
 * identity-based equals and hashCode, so one project occurs only once in a set of discoverers.
 */
package de.elrovan.datamodel.api;

/**
 * Projekte, die als Entdecker von Exoplaneten in der Datenbank stehen (Tabelle Entdecker, Typ
 * PROJECT). Der Name in der Datenbank steht in der Spalte Nachname.
 */
public enum EntdeckerProjekte implements Discoverer {

	AAPS("Anglo-Australian Planet Search (AAPS)"),

	CALIFORNIA("California Planet Search (CPS)"),

	CARMENES("CARMENES"),

	CORALIE("CORALIE"),

	COROT_TEAM("CoRoT Team"),

	DMPP("Dispersed Matter Planet Project (DMPP)"),

	EPIC("K2 Ecliptic Plane Input Catalog (EPIC)"),

	ESPRESSO("ESPRESSO"),

	GEMINI("Gemini Observatory"),

	GENEVA("Geneva Extrasolar Planet Search"),

	HARPS("HARPS"),

	HAT("Hungarian-made Automated Telescope Network (HATNet)"),

	HAT_SOUTH("HATSouth"),

	KELT("Kilodegree Extremely Little Telescope (KELT)"),

	KMT("Korea Microlensing Telescope Network (KMTNet)"),

	KOBE("KOBE"),

	MAGELLAN("Magellan Planet Search"),

	MCDONALD("McDonald Observatory Planet Search"),

	MEARTH("MEarth Project"),

	MOA("Microlensing Observations in Astrophysics (MOA)"),

	N2K("N2K Consortium"),

	NGTS("Next-Generation Transit Survey (NGTS)"),

	OGLE("Optical Gravitational Lensing Experiment (OGLE)"),

	OKAYAMA("Okayama Planet Search Program"),

	PLANET_HUNTERS_TESS("Planet Hunters TESS"),

	QATAR("Qatar Exoplanet Survey (QES)"),

	SPECULOOS("SPECULOOS"),

	SPHERE("SPHERE"),

	TRAPPIST("TRAPPIST"),

	TRES("Trans-Atlantic Exoplanet Survey (TrES)"),

	WASP("Wide Angle Search for Planets (WASP)"),

	XESP("XESP"),

	XO("XO Project");

	/**
	 * All three name getters return this text unchanged, so editing it changes what getLastname
	 * and getProjectOrTelescopeName report for the constant.
	 */
	private final String nameInDatabase;

	EntdeckerProjekte(final String nameInDatabase) {
		this.nameInDatabase = nameInDatabase;
	}

	/**
	 * @return der Name des Projekts in der Datenbank (Spalte Nachname)
	 */
	public String getNameInDatabase() {
		return nameInDatabase;
	}

	@Override
	public String getFirstname() {
		// An empty string rather than null, so callers can concatenate or compare first names of
		// projects and persons alike without a null check.
		return "";
	}

	@Override
	public String getLastname() {
		return nameInDatabase;
	}

	@Override
	public String getProjectOrTelescopeName() {
		return nameInDatabase;
	}

	@Override
	public boolean isPerson() {
		return false;
	}
}
