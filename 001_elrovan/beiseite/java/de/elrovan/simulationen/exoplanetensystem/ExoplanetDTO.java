/*
 * Holds one planet's orbital and physical values in mutable fields with plain getters and setters,
 * so callers fill it step by step and read it later. The name starts as null and every number
 * starts as 0.0 until it is set. Units follow the field names: astronomical units, Jupiter masses
 * and diameters, days, and km per second.
 */
package de.elrovan.simulationen.exoplanetensystem;

public final class ExoplanetDTO {

	private String planetenName;
	private double entfernungInAE;
	private double exzentrizitaet;
	private double masseInJupitermassen;
	private double umlaufszeitInTagen;
	private double durchmesserInJupiterdurchmessern;
	private double bahngeschwindigkeitInKmSekunde;

	public void setDurchmesserInJupiterdurchmessern(double durchmesserInJupiterdurchmessern) {
		this.durchmesserInJupiterdurchmessern = durchmesserInJupiterdurchmessern;
	}

	public double getDurchmesserInJupiterdurchmessern() {
		return durchmesserInJupiterdurchmessern;
	}

	public double getEntfernungInAE() {
		return entfernungInAE;
	}

	public void setEntfernungInAE(double entfernungInAE) {
		this.entfernungInAE = entfernungInAE;
	}

	public double getExzentrizitaet() {
		return exzentrizitaet;
	}

	/**
	 * An eccentricity of exactly 0.0 counts as unknown, so a truly circular orbit and an unset
	 * field look the same, and callers may overwrite both with a substitute.
	 */
	public boolean isExzentrizitaetUnbekannt() {
		return exzentrizitaet == 0.0;
	}

	public void setExzentrizitaet(double exzentrizitaet) {
		this.exzentrizitaet = exzentrizitaet;
	}

	public double getMasseInJupitermassen() {
		return masseInJupitermassen;
	}

	public void setMasseInJupitermassen(double masseInJupitermassen) {
		this.masseInJupitermassen = masseInJupitermassen;
	}

	public String getPlanetenName() {
		return planetenName;
	}

	public void setPlanetenName(String planetenName) {
		this.planetenName = planetenName;
	}

	public double getUmlaufszeitInTagen() {
		return umlaufszeitInTagen;
	}

	public void setUmlaufszeitInTagen(double umlaufszeitInTagen) {
		this.umlaufszeitInTagen = umlaufszeitInTagen;
	}

	public double getBahngeschwindigkeitInKmSekunde() {
		return bahngeschwindigkeitInKmSekunde;
	}

	public void setBahngeschwindigkeitInKmSekunde(double bahngeschwindigkeitInKmSekunde) {
		this.bahngeschwindigkeitInKmSekunde = bahngeschwindigkeitInKmSekunde;
	}
}
