/*
 * Mutable holder for a star's name and the inner and outer limit of its habitable zone, with plain
 * getters and setters and no validation.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

public final class SternDTO {

    private String sternname;

    /**
     * Defaults to 0 until set; nothing keeps it below lebenszoneAussen.
     */
    private double lebenszoneInnen;

    private double lebenszoneAussen;

    public String getSternname() {
        return sternname;
    }

    public void setSternname(final String sternname) {
        this.sternname = sternname;
    }

    public double getLebenszoneAussen() {
        return lebenszoneAussen;
    }

    public void setLebenszoneAussen(final double lebenszoneAussen) {
        this.lebenszoneAussen = lebenszoneAussen;
    }

    public double getLebenszoneInnen() {
        return lebenszoneInnen;
    }

    public void setLebenszoneInnen(final double lebenszoneInnen) {
        this.lebenszoneInnen = lebenszoneInnen;
    }

}
