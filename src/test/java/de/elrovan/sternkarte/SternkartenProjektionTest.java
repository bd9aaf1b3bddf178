package de.elrovan.sternkarte;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.sternkarte.impl.Konfiguration;
import de.elrovan.sternkarte.impl.Sternkartenobjekt;

import org.junit.jupiter.api.Test;

class SternkartenProjektionTest {

	@Test
	void sternDesGanzenHimmelsLiegtAnSeinemPixel() {
		Sternkartenobjekt objekte = new Sternkartenobjekt();
		objekte.add(1, "Sterne", 6.0, 45.0, 1.0, "G2", null, "Testa", "Ori");
		// ganzer Himmel auf 240 x 180 Pixel: 10 Pixel je Stunde (nach links wachsend), 1 Pixel je Grad
		objekte.berechnePixel(new Konfiguration(), 240, 180);
		objekte.setIndex("Testa");
		assertEquals(180, objekte.getRaPixel());
		assertEquals(45, objekte.getDECLPixel());
	}

	@Test
	void sternbildUeber0hZeigtNurSeineSterne() {
		Konfiguration konfiguration = new Konfiguration();
		// Andromeda: 22,95h bis 2,6667h, Deklination absteigend angegeben
		konfiguration.setzeBereich(22.95, 2.6667, 53.3333, 21.5833);
		Sternkartenobjekt objekte = new Sternkartenobjekt();
		objekte.add(1, "Sterne", 0.14, 29.09, 2.06, "B8", null, "Alpheratz", "And");
		objekte.add(2, "Sterne", 12.0, 29.09, 2.0, "A0", null, "Fern", "Com");
		objekte.berechnePixel(konfiguration, 1000, 1000);
		objekte.setIndex("Alpheratz");
		// 0,14h liegt 1,19h östlich vom rechten Rand (22,95h) in 3,7167h Breite
		assertEquals(Math.round(1000 * (3.7167 - 1.19) / 3.7167), objekte.getRaPixel());
		assertEquals(Math.round(1000 * (53.3333 - 29.09) / (53.3333 - 21.5833)), objekte.getDECLPixel());
		objekte.setIndex("Fern");
		assertEquals(-1, objekte.getRaPixel());
	}
}
