package de.elrovan.datenbank.latte.pulsation;

/**
 * Repräsentiert eine einzelne Pulsationsmode in einem Lichtkurvenmodell.
 *
 */
public class LattePulsationMode {

    private final double frequencyCpd;
    private final double periodDays;
    private final double amplitude;
    private final double phase;

    public LattePulsationMode(double frequencyCpd, double amplitude, double phase) {
        this.frequencyCpd = frequencyCpd;
        // A non-positive frequency gives period 0 instead of an infinite or negative value.
        // Example: 2 cycles per day gives 0.5 d, 12 h.
        this.periodDays = frequencyCpd > 0 ? 1.0 / frequencyCpd : 0;
        this.amplitude = amplitude;
        this.phase = phase;
    }

    public double getFrequencyCpd() { return frequencyCpd; }

    public double getPeriodDays() { return periodDays; }

    public double getPeriodHours() { return periodDays * 24.0; }

    public double getAmplitude() { return amplitude; }

    /**
     * The amplitude is fractional flux, e.g. 0.001 is 1000 ppm.
     */
    public double getAmplitudePpm() { return amplitude * 1_000_000.0; }

    public double getPhase() { return phase; }

    /**
     * Berechnet den Flux-Effekt dieser Mode zu einem gegebenen Zeitpunkt.
     * Formel: amplitude * cos(2 * π * frequency * time + phase)
     *
     * @param time Zeitpunkt
     * @return Fractional Flux-Änderung durch diese Mode
     */
    public double evaluate(double time) {
        // Time must be in days to match cycles per day. The phase is in radians.
        return amplitude * Math.cos(2 * Math.PI * frequencyCpd * time + phase);
    }
}
