/*
 * Draws the exoplanets of one system onto a Swing Graphics, one frame per call, in one of two
 * ways. call() places each planet on its Kepler ellipse for a date that moves one day forward per
 * frame, using PlanetenbahnFormelUtil for the anomalies. callKaputt() instead keeps Koerper
 * objects in gesamtAnziehungskraefte across calls and moves them one simulated day per frame under
 * Newtonian attraction toward a fixed central body. Both methods share the frame counter
 * zeitschritt, draw a 30 by 30 image per planet and sleep 100 ms afterwards.
 */
package de.elrovan.simulationen.exoplanetensystem;

import de.elrovan.simulationen.images.DrawImage;
import de.elrovan.simulationen.images.DrawImageReaderUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JRootPane;

import org.apache.commons.lang3.tuple.Pair;

public class RotierendePlanetenZeichner {

    /**
     * Used only as the ImageObserver passed to drawImage.
     */
    private final JRootPane jpane;

    /**
     * Frame counter that starts at 1 and is incremented at the end of every call of either drawing
     * method; call() reads it as the number of days after the reference date.
     */
    private int zeitschritt = 1;

    /**
     * 86400 s; callKaputt uses it as the integration step, so each frame advances the bodies by
     * one simulated day.
     */
    private final double einTagInSekunden = 60.0 * 60.0 * 24.0;

    /**
     * Bodies of callKaputt mapped to the force acting on them in the current step. Keys persist
     * across calls, and since Koerper does not override equals, keys are compared by identity.
     */
    private final Map<Koerper, Pair<Double, Double>> gesamtAnziehungskraefte = new HashMap<>();

    /**
     * Point mass with a position in metres, a velocity in metres per second and a mass in
     * kilograms, built from an ExoplanetDTO.
     */
    public class Koerper {

        // instanz werte
        // position in cartesischen koordinaten
        private double positionXInMeter = 0;
        private double positionYInMeter = 0;

        private double geschwindigkeitXInMeterProSekunde = 0;
        private double geschwindigkeitYInMeterProSekunde = 0;

        private double masseInKg = 0;
        private String name;

        // konstruktor
        public Koerper(final ExoplanetDTO exoplanet, final double skalierung) {
            name = exoplanet.getPlanetenName();
            // Starts at x = scaled distance times 1.4959787E08 * 1000, with y set to the
            // semi-minor axis of that same length. With eccentricity 0 both are equal: distance 1
            // and skalierung 1 give x = y = 1.4959787E11.
            positionXInMeter = exoplanet.getEntfernungInAE() * skalierung *
                    1.4959787E08 * 1000;
            positionYInMeter = PlanetenbahnFormelUtil.calcKleineHalbachse(exoplanet.getEntfernungInAE() * skalierung *
                    1.4959787E08 * 1000, exoplanet.getExzentrizitaet());
            // Only the y velocity is taken from the orbital speed, converted from km/s to m/s; the
            // x velocity stays 0.
            geschwindigkeitYInMeterProSekunde = exoplanet.getBahngeschwindigkeitInKmSekunde() * 1000;
            // 1.898E27 kg per Jupiter mass.
            masseInKg = exoplanet.getMasseInJupitermassen() * 1.898E27;
        }

        /**
         * Returns the gravitational force this body feels from body as an (x, y) pair, in newtons
         * for SI inputs, pointing from this toward body. Throws IllegalArgumentException for the
         * same instance or for coinciding positions.
         */
        public Pair<Double, Double> calcAnziehungskraft(final Koerper body) {
            if (body == this) {
                throw new IllegalArgumentException(name + " kann nicht mit sich selbst berechnet werden");
            }

            // Differenz aus Positionen bestimmen
            final double dx = this.getPositionXInMeter() - body.getPositionXInMeter();
            final double dy = this.getPositionYInMeter() - body.getPositionYInMeter();
            final double distance = Math.sqrt((dx * dx) + (dy * dy));

            System.out.println("diff " + this.name + ": " + distance);

            // check if we have a collision
            if (distance == 0.0) {
                // A zero distance would divide by zero in the force formula below, so coinciding
                // bodies are rejected instead.
                throw new IllegalArgumentException(
                        "Kollision zwischen " + this.name + " und " + body.getName());
            }

            // Anziehungskraft ausrechnen
            final double force = (6.6742e-11 * this.masseInKg * body.getMasseInKg()) /
                    Math.pow(distance, 2);

            System.out.println("kraft " + this.name + ": " + force + " kg/meter");

            // winkel bestimmen
            final double theta = Math.atan2(-dy, -dx);

            // Anziehungskräfte aufteilen auf x und y
            final double forcex = Math.cos(theta) * force;
            // Because theta = atan2(-dy, -dx) points from this toward body, the force attracts.
            // With this at (1, 0) and body at the origin, theta is ±pi and forcex = -force.
            final double forcey = Math.sin(theta) * force;

            System.out.println(this.name + " fx, fy: " + forcex + ", " + forcey);

            return Pair.of(forcex, forcey);
        }

        public double getPositionXInMeter() {
            return positionXInMeter;
        }

        public void setPositionXInMeter(final double positionx) {
            this.positionXInMeter = positionx;
        }

        public double getPositionYInMeter() {
            return positionYInMeter;
        }

        public void setPositionYInMeter(final double positiony) {
            this.positionYInMeter = positiony;
        }

        public double getGeschwindigkeitXInMeterProSekunde() {
            return geschwindigkeitXInMeterProSekunde;
        }

        public void setGeschwindigkeitXInMeterProSekunde(final double vx) {
            this.geschwindigkeitXInMeterProSekunde = vx;
        }

        public double getGeschwindigkeitYInMeterProSekunde() {
            return geschwindigkeitYInMeterProSekunde;
        }

        public void setGeschwindigkeitYInMeterProSekunde(final double vy) {
            this.geschwindigkeitYInMeterProSekunde = vy;
        }

        public double getMasseInKg() {
            return masseInKg;
        }

        public void setMasseInKg(final double mass) {
            this.masseInKg = mass;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }
    }

    public RotierendePlanetenZeichner(final JRootPane jpane) {
        this.jpane = jpane;
    }

    /**
     * Computes each planet's position on its orbit ellipse for the date zeitschritt days after the
     * reference date and draws it; skalierung turns the AE distance directly into a pixel offset.
     */
    public void call(final Graphics g, final double skalierung, final int offsetx, final int offsety,
            final List<ExoplanetDTO> exoplaneten)
            throws Exception {

        final double jd2000 = 2451545.0;

        // Uses the current frame counter, so consecutive calls move one day forward.
        final double jd = PlanetenbahnFormelUtil.berechneJulianischesDatum(this.zeitschritt);
        System.out.println("JD: " + jd);
        for (ExoplanetDTO planet : exoplaneten) {
            final double e = planet.getExzentrizitaet();
            final double groesseHalbachse = planet.getEntfernungInAE() * skalierung;
            final double klHalbachse =
                    PlanetenbahnFormelUtil.calcKleineHalbachse(groesseHalbachse, e);
            final double omega = 175.0;

            System.out.println("groesseHalbachse=" + groesseHalbachse + ", klHalbachse=" + klHalbachse + ", exzentritaet="
                    + e);

            double M = PlanetenbahnFormelUtil.getMittlereAnomalie(planet.getUmlaufszeitInTagen(),
                    174.452192, jd, jd2000);

            System.out.println("mittlereAnomalie=" + M + " für " + planet.getPlanetenName());

            // Dividing by an Umlaufszeit of 0 can make the mean anomaly infinite, and the bounded
            // normalisation cannot bring that into range, so such a planet is skipped rather than
            // drawn.
            if (Double.isInfinite(M)) {
                continue;
            }

            // Five levels of the iteration E = M + e·(180/π)·sin E, all in degrees; a larger first
            // argument gives more iterations.
            double EA = PlanetenbahnFormelUtil.getExzentrischeAnomalie(5, M, e);
            double tanomaly = PlanetenbahnFormelUtil.getWahreAnomalie(e, EA);
            // tanomaly and r are only logged; the drawn position below comes from EA alone.
            double r = PlanetenbahnFormelUtil.getEntfernungVomStern2(groesseHalbachse, e, tanomaly);

            System.out.println("r=" + r + ", wahreAnnomalie=" + tanomaly + " für " + planet.getPlanetenName());

            final double a = groesseHalbachse;
            final double b = klHalbachse;
            // Parameterdarstellung der Ellipse mit der exzentrischen Anomalie als Winkel

            final double x = a * Math.cos(Math.toRadians(EA));
            // Parametric ellipse around its centre at (offsetx, offsety). With a = 100, b = 80 and
            // EA = 90 the planet lands at (0, 80) relative to the offset, after the int casts
            // truncate.
            final double y = b * Math.sin(Math.toRadians(EA));

            final int imgx = offsetx + (int) x;
            final int imgy = offsety + (int) y;

            // Bild zeichnen
            Optional<Image> optImage = DrawImageReaderUtil.read(DrawImage.ROCKY_PLANET);
            // The image is read again for every planet in every frame; if it is absent, the planet
            // is not drawn.
            if (optImage.isPresent()) {
                System.out.println(planet.getPlanetenName() + ": x=" + imgx + ", y=" + imgy);
                // imgx and imgy are the top-left corner of the 30 by 30 image, not its centre.
                g.drawImage(optImage.get(), imgx, imgy, 30, 30, jpane);
            }
        }

        System.out.println("t=" + (this.zeitschritt));
        this.zeitschritt++;

        // Blocks the calling thread, so every call takes at least 100 ms.
        Thread.sleep(100);
    }

    /**
     * Advances the bodies one simulated day under the pull of a central body and draws them.
     * Bodies are created from exoplaneten only on the first call, when the map is empty, so later
     * lists and skalierung values no longer change them.
     */
    public void callKaputt(final Graphics g, final double skalierung, final int offsetx, final int offsety,
            final List<ExoplanetDTO> exoplaneten)
            throws Exception {

        if (gesamtAnziehungskraefte.isEmpty()) {
            for (ExoplanetDTO exoplanet : exoplaneten) {
                Koerper b1 = new Koerper(exoplanet, skalierung);
                // The null value is replaced in the loop below before any value is read.
                this.gesamtAnziehungskraefte.put(b1, null);
            }
        }

        // Sonne
        ExoplanetDTO sonneDTO = new ExoplanetDTO();
        sonneDTO.setPlanetenName("Sonne");
        sonneDTO.setEntfernungInAE(0d);
        sonneDTO.setMasseInJupitermassen(1048.9989462592202);
        // The central body is rebuilt on every call at the origin, because distance 0 makes both
        // of its coordinates 0. It is never stored in the map, so it never moves.
        Koerper sonne = new Koerper(sonneDTO, skalierung);

        // Replacing the value of an existing key is not a structural change, so putting during
        // this keySet iteration is allowed.
        for (Koerper b1 : gesamtAnziehungskraefte.keySet()) {
            Pair<Double, Double> fp = b1.calcAnziehungskraft(sonne);

            double fx = fp.getLeft();
            double fy = fp.getRight();

            System.out.println(b1.getName() + " kräfte: " + fx + ", " + fy);

            this.gesamtAnziehungskraefte.put(b1, Pair.of(fx, fy));
        }

        for (Map.Entry<Koerper, Pair<Double, Double>> e : this.gesamtAnziehungskraefte.entrySet()) {

            final Koerper b1 = e.getKey();
            Pair<Double, Double> fp = e.getValue();

            // Semi-implicit Euler step: the velocity first gains 86400 s times the acceleration
            // F/m, and the position update below then uses that new velocity, so swapping the two
            // steps would change the orbit. A mass of 0 gives 0/0, that is, NaN.
            b1.setGeschwindigkeitXInMeterProSekunde(
                    b1.getGeschwindigkeitXInMeterProSekunde()
                            + (einTagInSekunden * (fp.getLeft() / b1.getMasseInKg())));
            b1.setGeschwindigkeitYInMeterProSekunde(
                    b1.getGeschwindigkeitYInMeterProSekunde()
                            + (einTagInSekunden * (fp.getRight() / b1.getMasseInKg())));

            b1.setPositionXInMeter(b1.getPositionXInMeter()
                    + (einTagInSekunden * b1.getGeschwindigkeitXInMeterProSekunde()));
            b1.setPositionYInMeter(b1.getPositionYInMeter()
                    + (einTagInSekunden * b1.getGeschwindigkeitYInMeterProSekunde()));

            System.out.println(b1.name + ": " + b1.geschwindigkeitXInMeterProSekunde + " m/s, "
                    + b1.geschwindigkeitYInMeterProSekunde + " m/s");

            this.gesamtAnziehungskraefte.put(b1, fp);
        }

        for (Koerper e : this.gesamtAnziehungskraefte.keySet()) {
            // Skips any body named Sonne; the central body itself is never a key.
            if (e.getName().equals("Sonne")) {
                continue;
            }
            // Position in Pixel umrechnen
            int imgx = offsetx + (int) (e.getPositionXInMeter() / 1.2925255968E15);
            // Metres are divided by the fixed factor 1.2925255968E15, truncated to int and shifted
            // by the offset, regardless of skalierung.
            int imgy = offsety + (int) (e.getPositionYInMeter() / 1.2925255968E15);

            // Bild zeichnen
            Optional<Image> optImage = DrawImageReaderUtil.read(DrawImage.PLANET_WITH_RING_SYSTEM);
            if (optImage.isPresent()) {
                System.out.println(e.getName() + ": x=" + imgx + ", y=" + imgy);
                g.drawImage(optImage.get(), imgx, imgy, 30, 30, jpane);
                System.out.println("t=" + (this.zeitschritt));
            }
        }

        // The counter is only logged here; the simulated time is carried by the bodies' state.
        this.zeitschritt++;

        Thread.sleep(100);
    }

}
