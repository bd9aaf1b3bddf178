/*
 * Builds a Katalogerkenner from comma-separated catalogue lines. It checks that each line's
 * example name is recognised as that line's catalogue, that the category column maps to a
 * KatalogKategorie, and that a name matching no catalogue gives an empty Optional.
 */
package de.elrovan.datenbank.kataloge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Der Katalog eines Namens, für jeden Katalog der Katalogdatei und für einen Namen ohne Katalog.
 */
class KatalogerkennerTest {

	/**
	 * Each line reads as catalogue key, full name, category and example name; the example names
	 * reappear as keys of the map in jederKatalogWirdErkannt.
	 */
	private final Katalogerkenner erkenner = new Katalogerkenner(List.of(
			"Bayer,Bayer-Bezeichnung,sterne,alf CMa",
			"Flamesteed,Flamsteed-Bezeichnung,sterne,9 CMa",
			"GCVS2,General Catalogue of Variable Stars,veraenderliche,RR Lyr",
			"HD,Henry Draper Catalogue,sterne,HD 39091",
			"TIC,TESS Input Catalog,sterne,TIC 261136679",
			"Gaia DR2,Gaia Data Release 2,sterne,Gaia DR2 4623036865373793408",
			"WDS,Washington Double Star Catalog,doppelsterne,WDS J05371-8028AB",
			"Kepler,Kepler-Mission,exoplaneten,Kepler-10",
			"Eigenname,Eigenname,alles,Sirius"));

	@Test
	void jederKatalogWirdErkannt() {
		final Map<String, String> beispiele = Map.of(
				"alf CMa", "Bayer",
				"9 CMa", "Flamesteed",
				"RR Lyr", "GCVS2",
				"HD 39091", "HD",
				"TIC 261136679", "TIC",
				"Gaia DR2 4623036865373793408", "Gaia DR2",
				"WDS J05371-8028AB", "WDS",
				"Kepler-10", "Kepler",
				"Sirius", "Eigenname");

		// The name is the assertion message, so a failing example is identified; Map.of iteration
		// order does not matter because each check stands alone.
		beispiele.forEach((name, katalog) -> assertEquals(Optional.of(katalog), erkenner.ermittleKatalog(name), name));
		// The category column doppelsterne of the WDS line is expected as DOPPELSTERNE.
		assertEquals(Optional.of(KatalogKategorie.DOPPELSTERNE), erkenner.getKatalogKategorie("WDS"));
	}

	@Test
	void nameOhneKatalog() {
		assertEquals(Optional.empty(), erkenner.ermittleKatalog("XQ-17/4 nord"));
	}
}
