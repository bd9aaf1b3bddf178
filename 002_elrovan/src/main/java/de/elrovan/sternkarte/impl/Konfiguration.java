/*
 * Holds the star chart's view state: the limiting magnitude, the visible window in right ascension
 * and declination, the ordered lists of shown and hidden categories, and the exoplanet marker
 * flag. The three window setters (whole sky, constellation bounds, centring on a point) all write
 * the same four bounds. projiziere and getPixelProGrad read those bounds, so painting and click
 * handling must share one instance. Right ascension is handled modulo 24 hours throughout, so a
 * window may wrap past 0h.
 */
package de.elrovan.sternkarte.impl;

import de.elrovan.datamodel.api.ObjektKategorie;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Einstellungen der Sternkarte: Grenzhelligkeit, dargestellter Himmelsausschnitt und die
 * angezeigten Objektkategorien in ihrer Zeichenreihenfolge. Enthält die Projektion des
 * Ausschnitts auf die Zeichenfläche.
 */
public final class Konfiguration {

	/** Halbe Breite des Ausschnitts um ein angesprungenes Objekt in Stunden. */
	private static final double HALBE_BREITE_RA = 1.5;

	/** Halbe Höhe des Ausschnitts um ein angesprungenes Objekt in Grad. */
	private static final double HALBE_HOEHE_DECL = 20.0;

	/** Objekte bis zu dieser scheinbaren Helligkeit werden gezeichnet. */
	private double aktuelleMagnitude = 6.0;

	/** Rektaszension am rechten (östlichen) Rand in Stunden. */
	private double raVon;
	/** Rektaszension am linken Rand in Stunden; kleiner als raVon, wenn der Ausschnitt 0h überschreitet. */
	private double raBis;
	/**
	 * Lower declination bound in degrees; after every setter it is below or equal to declBis.
	 */
	private double declVon;
	private double declBis;

	/** angezeigte Kategorien, in der Reihenfolge, in der sie gezeichnet werden (die letzte oben). */
	private final List<String> angezeigteKategorien = new ArrayList<>();
	/** ausgeblendete Kategorien. */
	private final List<String> ausgeblendeteKategorien = new ArrayList<>();

	/** markiert Sterne, denen Planeten zugeordnet sind. */
	private boolean exoplanetenMarkieren;

	/**
	 * Konstruktor: ganzer Himmel bis 6 mag, ohne Planeten, Monde und Kleinkörper.
	 */
	public Konfiguration() {
		// Starts with the whole sky. The first list fixes the default paint order, with stars last
		// and therefore on top.
		setzeGanzenHimmel();
		for (ObjektKategorie kategorie : List.of(ObjektKategorie.GALAXIENHAUFEN, ObjektKategorie.GALAXIE_NEBEL,
				ObjektKategorie.SONSTIGES, ObjektKategorie.STERNHAUFEN, ObjektKategorie.BR_ZWERGE, ObjektKategorie.STERNE)) {
			angezeigteKategorien.add(kategorie.getKategorienName());
		}
		for (ObjektKategorie kategorie : List.of(ObjektKategorie.PLANETEN, ObjektKategorie.MONDE,
				ObjektKategorie.ASTEROIDEN, ObjektKategorie.KOMETEN, ObjektKategorie.METEOR)) {
			ausgeblendeteKategorien.add(kategorie.getKategorienName());
		}
	}

	public double getAktuelleMagnitude() {
		return aktuelleMagnitude;
	}

	public void setAktuelleMagnitude(double aktuelleMagnitude) {
		this.aktuelleMagnitude = aktuelleMagnitude;
	}

	/**
	 * Stellt den ganzen Himmel dar.
	 */
	public void setzeGanzenHimmel() {
		raVon = 0;
		raBis = 24;
		declVon = -90;
		declBis = 90;
	}

	/**
	 * Setzt den Ausschnitt auf die Grenzen eines Sternbildes. Die Rektaszension darf über 0h
	 * laufen (von &gt; bis), die Deklinationsgrenzen dürfen in beliebiger Reihenfolge stehen.
	 * Ein Bereich ohne Ausdehnung in der Deklination zeigt den ganzen Himmel.
	 *
	 * @param raVon Rektaszension von (Stunden)
	 * @param raBis Rektaszension bis (Stunden)
	 * @param declVon Deklination von (Grad)
	 * @param declBis Deklination bis (Grad)
	 */
	public void setzeBereich(double raVon, double raBis, double declVon, double declBis) {
		// Equal declination bounds would give a window with no height and leave the vertical scale
		// undefined, so this case falls back to the whole sky.
		if (declVon == declBis) {
			setzeGanzenHimmel();
			return;
		}
		this.raVon = raVon;
		this.raBis = raBis;
		this.declVon = Math.min(declVon, declBis);
		this.declBis = Math.max(declVon, declBis);
	}

	/**
	 * Zentriert den Ausschnitt auf eine Koordinate.
	 *
	 * @param ra Rektaszension (Stunden)
	 * @param decl Deklination (Grad)
	 */
	public void zentriereAuf(double ra, double decl) {
		// Both bounds are folded into the range 0 to 24. For ra = 0.5, raVon = ((−1 % 24) + 24) %
		// 24 = 23 and raBis = 2, which gives a window that wraps over 0h. The inner + 24 is needed
		// because % keeps the sign of a negative left operand.
		raVon = ((ra - HALBE_BREITE_RA) % 24 + 24) % 24;
		raBis = (ra + HALBE_BREITE_RA) % 24;
		// Clamping keeps the window on the sky, so it shrinks near a pole: decl = 80 gives 60 to
		// 90, only 30 degrees high.
		declVon = Math.max(-90, decl - HALBE_HOEHE_DECL);
		declBis = Math.min(90, decl + HALBE_HOEHE_DECL);
	}

	/**
	 * Projiziert eine Koordinate auf die Zeichenfläche. Die Rektaszension wächst wie am Himmel
	 * nach links (Osten), die Deklination nach oben; beide werden linear abgebildet.
	 *
	 * @param ra Rektaszension (Stunden)
	 * @param decl Deklination (Grad)
	 * @param breite Breite der Zeichenfläche in Pixeln
	 * @param hoehe Höhe der Zeichenfläche in Pixeln
	 * @return Pixel auf der Zeichenfläche oder null, wenn die Koordinate außerhalb des Ausschnitts liegt
	 */
	public Point projiziere(double ra, double decl, int breite, int hoehe) {
		double raSpanne = getRaSpanne();
		// Distance east of raVon, folded into 0 to 24 so that wrapping windows work.
		double raAbstand = ((ra - raVon) % 24 + 24) % 24;
		if (raAbstand > raSpanne || decl < declVon || decl > declBis) {
			return null;
		}
		// x runs from breite at raVon down to 0 at the far edge. Example: raVon = 23, span 3 and
		// ra = 0.5 give raAbstand = 1.5 and x = breite · 1.5 / 3, the middle. decl = declBis gives
		// y = 0, the top.
		int x = (int) Math.round(breite * (raSpanne - raAbstand) / raSpanne);
		int y = (int) Math.round(hoehe * (declBis - decl) / (declBis - declVon));
		return new Point(x, y);
	}

	/**
	 * @param hoehe Höhe der Zeichenfläche in Pixeln
	 * @return Pixel je Grad Deklination
	 */
	public double getPixelProGrad(int hoehe) {
		return hoehe / (declBis - declVon);
	}

	/** @return Breite des Ausschnitts in Stunden, 24 für den ganzen Himmel */
	private double getRaSpanne() {
		// The whole sky (0 to 24) folds to 0, which is read as 24. The same happens for any window
		// whose raVon equals raBis.
		double spanne = ((raBis - raVon) % 24 + 24) % 24;
		return spanne == 0 ? 24 : spanne;
	}

	/**
	 * @param kategorie Name der Kategorie (wie in der Datenbank)
	 * @return ob Objekte dieser Kategorie gezeichnet werden
	 */
	public boolean isKategorieAngezeigt(String kategorie) {
		return angezeigteKategorien.contains(kategorie);
	}

	/** @return angezeigte Kategorien in Zeichenreihenfolge */
	public List<String> getAngezeigteKategorien() {
		// Returns an unmodifiable copy, so callers cannot change the paint order behind this
		// object's back.
		return List.copyOf(angezeigteKategorien);
	}

	/** @return ausgeblendete Kategorien */
	public List<String> getAusgeblendeteKategorien() {
		return List.copyOf(ausgeblendeteKategorien);
	}

	/**
	 * Setzt die angezeigten Kategorien (in Zeichenreihenfolge) und die ausgeblendeten.
	 *
	 * @param angezeigt angezeigte Kategorien
	 * @param ausgeblendet ausgeblendete Kategorien
	 */
	public void setKategorien(List<String> angezeigt, List<String> ausgeblendet) {
		// Because the getters hand out copies, the arguments cannot be the very lists that are
		// cleared here.
		angezeigteKategorien.clear();
		angezeigteKategorien.addAll(angezeigt);
		ausgeblendeteKategorien.clear();
		ausgeblendeteKategorien.addAll(ausgeblendet);
	}

	public boolean isExoplanetenMarkieren() {
		return exoplanetenMarkieren;
	}

	public void setExoplanetenMarkieren(boolean exoplanetenMarkieren) {
		this.exoplanetenMarkieren = exoplanetenMarkieren;
	}
}
