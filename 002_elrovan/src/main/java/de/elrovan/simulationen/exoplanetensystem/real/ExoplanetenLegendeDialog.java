/*
 * Legend window beside the system view. The constructor sorts the planets by distance and derives
 * the zoom factor for diameters and the window size; paint later uses those values. paint writes
 * the habitable-zone bounds, then one colored row per planet with distance and eccentricity, then
 * a row of planet images drawn to scale. Both the rows and the images use the same running index
 * for DiagrammFarbHelfer, so a planet's oval and its image share a color.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.exoplanetensystem.basic.DiagrammFarbHelfer;
import de.elrovan.simulationen.exoplanetensystem.basic.ExoplanetDTO;
import de.elrovan.simulationen.images.PlanetImageUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;
import java.util.Optional;

/**
 * Ergänzender Dialog zum Exoplanetensystem (Rechts oben) der nähere Details zum Exoplanetensystem enthält.
 *
 */
public final class ExoplanetenLegendeDialog extends Basisdialog {

    private final SternDTO sternDTO;
    private final List<ExoplanetDTO> exoplaneten;
    /**
     * Starts at 0 and ends as the largest nonzero diameter, or stays 0 if no planet has a
     * diameter.
     */
    private double maxDurchmesser;
    /**
     * Pixels per Jupiter diameter.
     */
    private double vergroesserung;
    /**
     * Planets with a known diameter, plus one when planetenGezeichnet is set. It widens the window
     * by 30 px each and decides whether paint draws the diameter row.
     */
    private int anzahlPlanetenMitDurchmesser;

    /**
     * Initialisiert den Dialog mit den übergebenen Daten
     *
     * @param exoplaneten Die anzuzeigenden Planeten
     */
    public ExoplanetenLegendeDialog(final SternDTO sternDTO, final List<ExoplanetDTO> exoplaneten, final boolean planetenGezeichnet) {
        super(BasisdialogId.SIMULATION_EXOPLANETENSYSTEM_LEGENDE);
        this.sternDTO = sternDTO;
        // The stored list is the caller's own object, so the sort below also reorders it for the
        // caller.
        this.exoplaneten = exoplaneten;

        // Exoplaneten nach zunehmender Entfernung sortieren
        this.exoplaneten.sort((einer, anderer) -> Double.compare(einer.getEntfernungInAE(), anderer.getEntfernungInAE()));

        // schauen, wie groß die Exoplaneten sind bzw. wie stark wir vergrößern müssen
        // wir suchen den maximalen und minimalen Durchmesser.
        double minDurchmesser = 50D;
        // minDurchmesser starts at 50, so if no diameter is known it stays 50, while
        // maxDurchmesser stays 0.
        for (final ExoplanetDTO next : exoplaneten) {
            if (next.getDurchmesserInJupiterdurchmessern() != 0D) {
                if (next.getDurchmesserInJupiterdurchmessern() < minDurchmesser) {
                    minDurchmesser = next.getDurchmesserInJupiterdurchmessern();
                }
                if (next.getDurchmesserInJupiterdurchmessern() > maxDurchmesser) {
                    maxDurchmesser = next.getDurchmesserInJupiterdurchmessern();
                }
                anzahlPlanetenMitDurchmesser++;
            }
        }
        // This extra count alone makes paint show the diameter row, even when no planet has a
        // diameter.
        if (planetenGezeichnet) {
            anzahlPlanetenMitDurchmesser++;
        }

        setAlwaysOnTop(true);
        setBackground(new Color(0, 0, 0));
        setForeground(new Color(255, 255, 255));
        setResizable(true);

        // Sets the title from the language resources.
        setTitle(i18n.getString("sim_gui89"));

        // Jetzt die Größe darstellung optimieren (Die Durchmesser sind zu klein)
        // Dazu wird der minimale Durchmesser auf 8 Pixel gesetzt
        vergroesserung = 8D / minDurchmesser;

        // aber der größte Durchmesser soll mindestens 40 Pixel haben
        if (vergroesserung * maxDurchmesser < 40D) {
            // For min 0.1 and max 1.2 the factor is 80, and 96 px ≥ 40, so it stays. For min 0.5
            // and max 0.6 it is 16, but 9.6 px < 40, so it becomes 66.7. With no diameter at all,
            // max is 0 and this gives Infinity. Infinity × 0 is NaN, and the (int) casts below
            // turn that into 0.
            vergroesserung = 40D / maxDurchmesser;
        }

        // Die Größe des Dialogs wird anhand der Exoplanetanzahl und der Länge der längsten Exoplanetenname ermittelt
        int _Breite = 210 + (getLengthOfLongestExoplanetName() * 5) + (int) (vergroesserung * maxDurchmesser) + (anzahlPlanetenMitDurchmesser * 30);
        int _Hoehe = 210 + (this.exoplaneten.size() * 15) + (int) (vergroesserung * maxDurchmesser);
        // Puts the dialog against the right edge of the desktop, 30 px below the top start pixel.
        setBounds(getMaxDesktopWidth() - _Breite, getTopStartPixel() + 30, _Breite, _Hoehe);

    }

    @Override
    public void paint(final Graphics g) {
        final int zeilenabstand = 15;
        int xposition = 20;
        g.setColor(Color.WHITE);
        // The habitable-zone bounds are rounded to six decimals and drawn at y = 55 and y = 70.
        g.drawString(i18n.getString("sim_m134") + ": " + i18n.toLocalisedDouble(Math.round(sternDTO.getLebenszoneInnen() * 1_000_000D) / 1_000_000D) + " " + i18n.getString("db_m83"),
                     xposition,
                     (zeilenabstand * 3) + 10);
        g.drawString(i18n.getString("sim_m135") + ": " + i18n.toLocalisedDouble(Math.round(sternDTO.getLebenszoneAussen() * 1_000_000D) / 1_000_000D) + " " + i18n.getString("db_m83"),
                     xposition,
                     (zeilenabstand * 4) + 10);
        int yposition = 0;
        final DiagrammFarbHelfer diagrammFarbHelfer = new DiagrammFarbHelfer();

        int i = 0;
        for (final ExoplanetDTO p : exoplaneten) {
            // The first planet row is at y = 100, and each further row is 15 px lower.
            yposition = (zeilenabstand * 5) + 10 + (zeilenabstand * (i + 1));
            g.setColor(diagrammFarbHelfer.getColor(i));
            g.drawOval(xposition, yposition - 7, 9, 6);
            g.setColor(Color.WHITE);
            g.drawString(p.getPlanetenName()
                         + ": "
                         + i18n.toLocalisedDouble(p.getEntfernungInAE())
                         + " "
                         + i18n.getString("db_m83")
                         + "; "
                         + i18n.toLocalisedDouble(p.getExzentrizitaet())
                         + " e",
                         xposition + 20,
                         yposition);
            i++;
        }

        // With an empty list, yposition is still 0 here, so the heading lands at y = 30.
        yposition = yposition + zeilenabstand + 15;
        g.setColor(Color.WHITE);
        g.drawString(i18n.getString("db_m99") + ":", xposition + 10, yposition);
        if (anzahlPlanetenMitDurchmesser > 0) {
            // In the else branch below, a note is shown instead of the diameter row.
            zeigePlanetenDurchmesser(yposition, g, diagrammFarbHelfer);
        } else {
            g.drawString(i18n.getString("sim_m147"), xposition + 10, yposition + 30);
        }
    }

    /**
     * zeigt die Planetendurchmesser an
     *
     * @param yposition          aktuelle y Position
     * @param g                  Graphics
     * @param diagrammFarbHelfer Objekt, das zum Generieren der Farben dient.
     */
    private void zeigePlanetenDurchmesser(int yposition, final Graphics g, final DiagrammFarbHelfer diagrammFarbHelfer) {
        int i;
        int prevxposition = 0;
        int xposition;

        // For example, starting from 175 with a 96 px largest image: the images are centered on y
        // = 253 (yposition1), and the labels sit at y = 321, below the tallest image.
        yposition = yposition + 30;

        int yposition1 = yposition + (int) (vergroesserung * maxDurchmesser / 2D);
        yposition = yposition + (int) (vergroesserung * maxDurchmesser);
        yposition = yposition + 20;
        xposition = 20;
        xposition = xposition + 20;
        prevxposition = xposition;
        i = 0;
        for (final ExoplanetDTO p : exoplaneten) {
            g.setColor(diagrammFarbHelfer.getColor(i));
            int groesse = (int) Math.round(p.getDurchmesserInJupiterdurchmessern() * vergroesserung);
            // Planets are laid out left to right: each center is half its own width past the
            // previous right edge, followed by a 30 px gap. A first planet of 20 px is centered at
            // 50, and the next one starts at 90.
            xposition = prevxposition + groesse / 2;
            if (groesse > 0) {

                final Optional planetenbildCandidate = PlanetImageUtil.getImageForDensity(p.getDurchmesserInJupiterdurchmessern(),
                                                                                          p.getMasseInJupitermassen());
                if (planetenbildCandidate.isPresent()) {

                    final Image planetenBild = (Image) planetenbildCandidate.get();
                    // rootPane serves as the image observer.
                    g.drawImage(planetenBild, xposition - groesse / 2, yposition1 - groesse / 2, groesse, groesse, rootPane);

                } else {
                    g.drawString("?", xposition, yposition1);
                }
            } else {
                g.drawString("?", xposition, yposition1);
                // An unknown diameter reserves 10 px, only for spacing.
                groesse = 10;
            }
            g.drawString(p.getPlanetenBuchstabe() != null ? p.getPlanetenBuchstabe() : p.getPlanetenName(),
                         xposition,
                         yposition);
            prevxposition = xposition + groesse / 2 + 30;
            i++;
        }
    }

    /**
     * @return die Länge des längsten Exoplanetennamens.
     */
    private int getLengthOfLongestExoplanetName() {
        // Starts at 1, so an empty list still adds 5 px to the width.
        int result = 1;
        for (final ExoplanetDTO next : exoplaneten) {
            final int laenge = next.getPlanetenName().length();
            if (result < laenge) {
                result = laenge;
            }
        }
        return result;
    }
}
