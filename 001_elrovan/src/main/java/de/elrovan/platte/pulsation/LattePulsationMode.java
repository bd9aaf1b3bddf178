package de.elrovan.platte.pulsation;

/**
 * A single sinusoidal pulsation frequency component.
 */
public class LattePulsationMode {

    private final double frequencyCpd;

    private final double periodDays;

    private final double amplitude;

    private final double phase;

    public LattePulsationMode(double frequencyCpd, double amplitude, double phase) {
        this.frequencyCpd = frequencyCpd;
        // A non-positive frequency gives period 0 instead of infinity or a negative value. For
        // example, 2 c/d gives 0.5 d, or 12 h.
        this.periodDays = frequencyCpd > 0 ? 1.0 / frequencyCpd : 0;
        this.amplitude = amplitude;
        this.phase = phase;
    }

    public double getFrequencyCpd() {
        return frequencyCpd;
    }

    public double getPeriodDays() {
        return periodDays;
    }

    public double getPeriodHours() {
        return periodDays * 24.0;
    }

    public double getAmplitude() {
        return amplitude;
    }

    /**
     * Returns the amplitude in parts-per-million.
     */
    public double getAmplitudePpm() {
        // For example, an amplitude of 0.0005 gives 500 ppm.
        return amplitude * 1_000_000.0;
    }

    public double getPhase() {
        return phase;
    }

    /**
     * Evaluate the sinusoidal model component at time {@code t}.
     *
     * @param timeDays time in days (arbitrary zero-point)
     * @return model flux value for this mode at time t
     */
    public double evaluate(double timeDays) {
        // The phase is added to the cosine argument in radians. The frequency is in cycles per
        // day, so a time in days gives whole cycles.
        return amplitude * Math.cos(2.0 * Math.PI * frequencyCpd * timeDays + phase);
    }
}
