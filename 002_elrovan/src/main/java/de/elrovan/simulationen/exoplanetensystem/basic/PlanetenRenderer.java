/*
 * Draws every planet of a list at its current place on its orbit. Wall-clock time is scaled into a
 * mean anomaly, solveKepler solves Kepler's equation for the eccentric anomaly, and that is turned
 * into ellipse coordinates around the given center and scaled by distanceFactor. PlanetImageUtil
 * then picks an image from diameter and mass. No state survives between calls other than the panel
 * and the logger, so each call places the planets anew from the clock, and repeated calls make
 * them move.
 */
package de.elrovan.simulationen.exoplanetensystem.basic;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.images.PlanetImageUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;

/**
 * Diese Klasse stellt die Logik für die grafische Darstellung der Planeten in den Exoplanetensystemen bereit.
 */
public final class PlanetenRenderer {

    // Zeit-Einstellung (Geschwindigkeit)
    // 1.0 = Passgenau (keine Beschleunigung)
    // 0.5 = Halbe Geschwindigkeit
    // 2.0 = Doppelte Geschwindigkeit
    private final static double TIME_SCALE = 0.5;

    /**
     * Passed to drawImage as the image observer.
     */
    private final JPanel jpane;
    private final ILogging logger;

    public PlanetenRenderer(JPanel jpane) {
        this.jpane = jpane;
        logger = LoggingFactory.getLoggerForClass(PlanetenRenderer.class);
    }

    // ---------------------------------------------------------
    // Methode: call (Zeichnet alles)
    // ---------------------------------------------------------
    public void call(Graphics g, double distanceFactor, int centerX, int centerY, List<ExoplanetDTO> planeten) {
        // Die TIME_SCALE beschleunigt oder verlangsamt die Bewegung
        double currentTime = (System.currentTimeMillis() * TIME_SCALE) / 100.0;

        // Each planet has its own try block, so any exception is logged and the loop goes on with
        // the next planet.
        for (ExoplanetDTO p : planeten) {
            try {
                double aAE = p.getEntfernungInAE();
                double e = p.getExzentrizitaet();
                double T = p.getUmlaufszeitInTagen();

                // A period of 0 would divide by zero in the mean anomaly, and a distance of 0 has
                // no orbit to draw; such planets are only logged.
                if (aAE != 0D && T != 0D) {

                    // Kepler-Gleichung: Wo ist der Planet JETZT?
                    // M = currentTime * (2*PI / T)
                    double M = currentTime * (2 * Math.PI / T);

                    // One unit of currentTime is 200 ms of real time (ms × 0.5 / 100). A planet
                    // with T = 365 days therefore completes one orbit (M grows by 2π) every 365
                    // units, i.e. every 73 s.
                    double E = solveKepler(M, e);

                    // Gefahren-Check (NaN Abfangen)
                    if (Double.isNaN(E)) {
                        // The planet is skipped for this frame only and is tried again on the next
                        // call.
                        logger.warn("Planet " + p.getPlanetenName() + ": Kepler-Lösung ist NaN! (Exzentrizität zu hoch?)");
                        continue;
                    }

                    // Semi-minor axis of the ellipse.
                    double b = aAE * Math.sqrt(1 - e * e);

                    // Koordinaten-Umrechnung
                    double orb_x = aAE * (e - Math.cos(E));
                    // The center is the focus where the star sits. At E = 0, orb_x = a(e − 1), so
                    // the closest point lies on the negative x side at distance a(1 − e).
                    double orb_y = b * Math.sin(E);

                    // Bildschirm-Position
                    int screenX = centerX + (int) (orb_x * distanceFactor);
                    // Screen y grows downward, so the orbit is drawn mirrored compared with a y-up
                    // frame.
                    int screenY = centerY + (int) (orb_y * distanceFactor);

                    // Planetengröße
                    int pSize = Math.max(15, (int) (p.getDurchmesserInJupiterdurchmessern() * 30));

                    // Just above, the drawn size is the diameter × 30 px with at least 15 px; for
                    // example 1.0 Jupiter diameter gives 30 px, and 0.3 gives 9, which is raised
                    // to 15. If no image fits, the planet is not drawn at all.
                    final Optional planetenbildCandidate = PlanetImageUtil.getImageForDensity(p.getDurchmesserInJupiterdurchmessern(),
                                                                                              p.getMasseInJupitermassen());
                    if (planetenbildCandidate.isEmpty()) {
                        logger.warn("Planeten Bildchen nicht ermittelbar für " + p.getPlanetenName());
                        continue;
                    }
                    final Image planetenBild = (Image) planetenbildCandidate.get();

                    // Offsetting by half the size centers the image on the orbit point.
                    g.drawImage(planetenBild, screenX - pSize / 2, screenY - pSize / 2, pSize, pSize, jpane);

                    // Label
                    g.setColor(Color.WHITE);
                    // The short letter is preferred; the full name is used when no letter was set.
                    String label = (p.getPlanetenBuchstabe() != null) ? p.getPlanetenBuchstabe() : p.getPlanetenName();
                    g.drawString(label, screenX + 5, screenY - 5);
                } else {
                    logger.info("Planet " + p.getPlanetenName() + " hat keine Entfernung oder keine Umlaufszeit; wird ignoriert");
                }
            } catch (Exception e) {
                // Logs the exception with the planet's name and goes on with the next planet.
                logger.warn("CRASH bei Planet " + p.getPlanetenName() + ": " + e.getMessage(), e);
            }
        }
    }

    // Helfer: Kepler Solver
    private double solveKepler(double M, double e) {
        // Newton's method for E − e·sin E = M, starting from E = M.
        double E = M; // Startwert
        double epsilon = 0.000001; // Genauigkeit

        // Newton-Raphson Iteration
        // Wir begrenzen die Iterationen hart auf 10, damit es nie hängt
        for (int i = 0; i < 10; i++) {
            // The step is f/f'. For M = 1 and e = 0.5: f = 1 − 0.5·0.8415 − 1 = −0.4207 and f' = 1
            // − 0.5·0.5403 = 0.7298, so diff = −0.5765 and E becomes 1.5765.
            double diff = (E - e * Math.sin(E) - M) / (1 - e * Math.cos(E));
            E = E - diff;
            // The loop stops once a step is below 1e-6. After 10 steps the last estimate is
            // returned even if it has not converged.
            if (Math.abs(diff) < epsilon) {
                break;
            }
        }
        return E;
    }
}
