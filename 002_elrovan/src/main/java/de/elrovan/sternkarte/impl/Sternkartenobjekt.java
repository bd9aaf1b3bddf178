/*
 * Keeps the star-map objects in insertion order with their computed screen pixels, and gives
 * access through one shared cursor. Callers add entries, then call berechnePixel with the current
 * Konfiguration and canvas size to fill the pixel fields. Values are read either from the copy
 * returned by getEintraege or by moving the cursor with setIndexToNull and hasNext, or with
 * setIndex, and then calling the getters. Every getter reads the entry at the cursor, so it needs
 * a successful hasNext or setIndex first; at index -1, for example after leeren, ArrayList.get
 * throws IndexOutOfBoundsException.
 */
package de.elrovan.sternkarte.impl;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Die Objekte der Sternkarte mit ihren Pixeln auf der Zeichenfläche. Gelesen wird über einen
 * Zeiger: {@link #setIndexToNull()} setzt ihn vor das erste Objekt, {@link #hasNext()} rückt ihn
 * weiter, {@link #setIndex(String)} setzt ihn auf ein Objekt; die Getter liefern die Werte des
 * Objektes am Zeiger.
 */
public final class Sternkartenobjekt {

	/**
	 * Ein Objekt der Sternkarte.
	 */
	static final class Eintrag {
		final Integer datenId;
		final String kategorie;
		/**
		 * Right ascension in hours and declination in degrees, as passed to add; berechnePixel
		 * hands both unchanged to Konfiguration.projiziere.
		 */
		final double ra;
		final double decl;
		/**
		 * Holds the value that add receives as sh.
		 */
		final double mag;
		final String sptyp;
		/**
		 * Is 0 when add got null, so a missing diameter reads as 0 through getDurchmesser.
		 */
		final double durchmesser;
		final String name;
		final String sternbild;
		/** -1, solange das Objekt nicht auf der Zeichenfläche liegt. */
		int raPixel = -1;
		/**
		 * berechnePixel always sets both pixel fields together, so they are either both -1 or both
		 * taken from the same projected Point.
		 */
		int declPixel = -1;

		private Eintrag(Integer datenId, String kategorie, double ra, double decl, double mag, String sptyp,
				double durchmesser, String name, String sternbild) {
			this.datenId = datenId;
			this.kategorie = kategorie;
			this.ra = ra;
			this.decl = decl;
			this.mag = mag;
			this.sptyp = sptyp;
			this.durchmesser = durchmesser;
			this.name = name;
			this.sternbild = sternbild;
		}
	}

	/**
	 * Insertion order is the order hasNext walks and setIndex searches, so of two entries with the
	 * same name the earlier one wins.
	 */
	private final List<Eintrag> eintraege = new ArrayList<>();

	/** Zeiger auf das aktuelle Objekt, -1 vor dem ersten. */
	private int index = -1;

	/**
	 * Fügt ein Objekt hinzu.
	 *
	 * @param datenId ID des Objektes
	 * @param kategorie Name der Kategorie
	 * @param ra Rektaszension (Stunden)
	 * @param decl Deklination (Grad)
	 * @param sh scheinbare Helligkeit
	 * @param sptyp Spektraltyp oder null
	 * @param durchmesser Durchmesser in Bogenminuten oder null
	 * @param name Name des Objektes
	 * @param sternbild Kürzel des Sternbildes
	 */
	public synchronized void add(Integer datenId, String kategorie, Double ra, Double decl, Double sh, String sptyp,
			Double durchmesser, String name, String sternbild) {
		// ra, decl and sh are unboxed here and must not be null. A null durchmesser becomes 0 and
		// a null sternbild becomes the empty string, so the getters never return null for these
		// two.
		eintraege.add(new Eintrag(datenId, kategorie, ra, decl, sh, sptyp, durchmesser == null ? 0 : durchmesser,
				name, sternbild == null ? "" : sternbild));
	}

	/**
	 * Entfernt alle Objekte.
	 */
	public synchronized void leeren() {
		eintraege.clear();
		// Resetting the cursor keeps it from pointing past the end of the now empty list.
		index = -1;
	}

	/**
	 * Berechnet die Pixel aller Objekte auf der Zeichenfläche. Objekte außerhalb des Ausschnitts
	 * oder einer ausgeblendeten Kategorie erhalten -1.
	 *
	 * @param konfiguration Ausschnitt und Kategorien
	 * @param breite Breite der Zeichenfläche
	 * @param hoehe Höhe der Zeichenfläche
	 */
	public synchronized void berechnePixel(Konfiguration konfiguration, int breite, int hoehe) {
		// Every entry is recomputed, so no pixel from an earlier canvas size or configuration
		// survives. Call this again after either one changes.
		for (Eintrag eintrag : eintraege) {
			// A hidden category skips projection entirely, and a null from projiziere marks a
			// position outside the view. Either way the entry gets (-1, -1), even if a hidden
			// object lies inside the view.
			Point pixel = konfiguration.isKategorieAngezeigt(eintrag.kategorie)
					? konfiguration.projiziere(eintrag.ra, eintrag.decl, breite, hoehe) : null;
			eintrag.raPixel = pixel == null ? -1 : pixel.x;
			eintrag.declPixel = pixel == null ? -1 : pixel.y;
		}
	}

	/** @return Kopie der Objektliste zum Zeichnen */
	synchronized List<Eintrag> getEintraege() {
		// The new list lets drawing iterate without holding the lock while add or leeren run. The
		// Eintrag objects themselves are shared, so their pixel fields still change when
		// berechnePixel runs.
		return new ArrayList<>(eintraege);
	}

	/**
	 * Setzt den Zeiger vor das erste Objekt.
	 */
	public void setIndexToNull() {
		// After this, the next hasNext moves the cursor to entry 0.
		index = -1;
	}

	/**
	 * Rückt den Zeiger auf das nächste Objekt.
	 *
	 * @return false, wenn es kein weiteres Objekt gibt
	 */
	public synchronized boolean hasNext() {
		// The cursor advances only if another entry exists; otherwise it stays put. Example: with
		// three entries and the cursor at -1, three calls return true (index 0, 1, 2), and the
		// fourth returns false and leaves index at 2.
		if (index + 1 < eintraege.size()) {
			index++;
			return true;
		}
		return false;
	}

	/**
	 * Setzt den Zeiger auf das erste Objekt mit diesem Namen.
	 *
	 * @param name Name des Objektes
	 *            (gibt es keines, bleibt der Zeiger stehen)
	 */
	public synchronized void setIndex(String name) {
		for (int i = 0; i < eintraege.size(); i++) {
			// The comparison is exact and case-sensitive. An entry added with a null name throws
			// NullPointerException here.
			if (eintraege.get(i).name.equals(name)) {
				index = i;
				return;
			}
		}
	}

	/**
	 * Each getter call takes the lock separately, so two consecutive getters can read different
	 * entries if another thread moves the cursor in between.
	 */
	private synchronized Eintrag aktuell() {
		return eintraege.get(index);
	}

	public double getMag() {
		return aktuell().mag;
	}

	public int getRaPixel() {
		// Is -1 when the entry lies outside the view, belongs to a hidden category, or was added
		// after the last berechnePixel.
		return aktuell().raPixel;
	}

	public int getDECLPixel() {
		return aktuell().declPixel;
	}

	public String getName() {
		return aktuell().name;
	}

	public double getRa() {
		return aktuell().ra;
	}

	public double getDECL() {
		return aktuell().decl;
	}

	public double getDurchmesser() {
		return aktuell().durchmesser;
	}

	public String getKategorie() {
		return aktuell().kategorie;
	}

	public String getSternbildname() {
		return aktuell().sternbild;
	}
}
