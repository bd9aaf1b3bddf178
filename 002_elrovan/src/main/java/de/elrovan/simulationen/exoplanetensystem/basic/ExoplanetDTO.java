/*
 * Holds one planet's orbit and size values, filled either by the five-argument constructor or
 * through setters, as ExoplanetenService does. PlanetenRenderer and ExoplanetenLegendeDialog only
 * read it. Unset numbers stay 0 and unset references stay null, and readers treat 0 as "not
 * known": the renderer skips a planet with distance or period 0, and the legend shows "?" for
 * diameter 0.
 */
package de.elrovan.simulationen.exoplanetensystem.basic;

import java.awt.Color;

/**
 * Data Transfer Object für Exoplanet-Daten, die für die Berechnung des Systems notwendig sind.
 */
public final class ExoplanetDTO {

    private String planetenName;
    /**
     * May stay null; the renderer and the legend then fall back to planetenName as the label.
     */
    private String planetenBuchstabe;
    private double entfernungInAE;
    private double exzentrizitaet;
    private double masseInJupitermassen;
    private double umlaufszeitInTagen;
    /**
     * 0 means unknown: the legend draws "?" for it, and the renderer still draws the planet at its
     * minimum size of 15 px.
     */
    private double durchmesserInJupiterdurchmessern;
    private double bahngeschwindigkeitInKmSekunde;
    private Color farbe;

    public ExoplanetDTO() {
    }

    /**
     * Mass, diameter, orbital speed and letter keep their defaults of 0 or null here, so they must
     * be set separately if needed.
     */
    public ExoplanetDTO(String planetenName, double entfernungInAE, double exzentrizitaet, double umlaufszeitInTagen, Color farbe) {
        this.planetenName = planetenName;
        this.entfernungInAE = entfernungInAE;
        this.exzentrizitaet = exzentrizitaet;
        this.umlaufszeitInTagen = umlaufszeitInTagen;
        this.farbe = farbe;
    }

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
     * An exact 0 counts as unknown, so a truly circular orbit cannot be told apart from missing
     * data.
     */
    public boolean isExzentrizitaetUnbekannt() {
        return exzentrizitaet == 0D;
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

    public void setPlanetenBuchstabe(String planetenBuchstabe) {
        this.planetenBuchstabe = planetenBuchstabe;
    }

    public String getPlanetenBuchstabe() {
        return planetenBuchstabe;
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

    public Color getFarbe() {
        return farbe;
    }

    public void setFarbe(Color farbe) {
        this.farbe = farbe;
    }
}
