/*
 * Tests the validating setters of ElrovanObjektPruefer against a lookup DAO held in memory instead
 * of a database. The first test shows that a setter returns false for a value missing from the
 * lookup lists. It also shows that a matching value is stored in the list's spelling whatever case
 * was passed in. The second test loads an existing object and checks that the changed flag turns
 * true only after a later setter call.
 */
package de.elrovan.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Der Prüfer übernimmt nur Werte, die in den Nachschlagetabellen stehen.
 */
class ElrovanObjektPrueferTest {

	/**
	 * Nachschlagetabellen mit den Planeten-Objekttypen und einem Stern in der Datenbank.
	 */
	private static final ElrovanObjektPrueferDAO DAO = new ElrovanObjektPrueferDAO() {
		@Override
		public List<String> getObjekttypen(final String kategorie) {
			// Only the category Planeten gets the planet types; every other category also gets
			// Einzelstern, so the rejection of Einzelstern below shows the setter asks with the
			// planet category.
			return "Planeten".equals(kategorie) ? List.of("Planet", "Gasriese") : List.of("Planet", "Gasriese", "Einzelstern");
		}

		@Override
		public int isObjektInDatenbank(final List<String> objekte) {
			// Counts the given names equal to Sonne, so Sonne counts as stored and any other name,
			// such as Wega, yields 0.
			return (int) objekte.stream().filter("Sonne"::equals).count();
		}

		@Override
		public List<String> getEntdeckungsmethoden() {
			return List.of("Transit");
		}

		@Override
		public boolean isObjectInDB(final Integer id) {
			return false;
		}

		@Override
		public List<String> getKategorien() {
			return List.of();
		}

		@Override
		public List<String> getSpektraltypen(final String kategorie) {
			return List.of();
		}

		@Override
		public List<Double> getSpektraltypen2(final boolean alleWerte) {
			return List.of();
		}

		@Override
		public List<String> getLeuchtkraftklassen() {
			return List.of();
		}

		@Override
		public List<String> getGalaxienformen() {
			return List.of();
		}

		@Override
		public List<String> getGalaxienarten() {
			return List.of();
		}

		@Override
		public List<String> getNebelformen(final String objekttyp) {
			return List.of();
		}

		@Override
		public List<String> getSternhaufenformen(final String objekttyp) {
			return List.of();
		}
	};

	@Test
	void setterPruefenGegenDieDatenbank() throws SQLException {
		final ElrovanObjektPruefer pruefer = new ElrovanObjektPruefer(DAO);
		pruefer.setCategory(ObjektKategorie.PLANETEN);

		assertFalse(pruefer.setObjekttyp("Einzelstern"));
		assertTrue(pruefer.setObjekttyp("gasriese"));
		assertEquals("Gasriese", pruefer.getObjekttyp());

		assertFalse(pruefer.setUmkreistObjekt("Wega"));
		assertTrue(pruefer.setUmkreistObjekt("Sonne"));
		assertFalse(pruefer.setEntdeckungsmethode("Raten"));
		// An empty discovery method is accepted and marks the method as unknown, unlike an
		// unlisted value such as Raten.
		assertTrue(pruefer.setEntdeckungsmethode(""));
		assertTrue(pruefer.isEntdeckungsmethodeUnbekannt());
	}

	@Test
	void uebernommeneDatenGeltenAlsUngeaendert() throws SQLException {
		final ElrovanObjekt ausDatenbank = new ElrovanObjekt();
		ausDatenbank.setCategory(ObjektKategorie.PLANETEN);
		ausDatenbank.setObjekttyp("Planet");
		ausDatenbank.setObjektNamen(Set.of("Erde"));
		ausDatenbank.setMasse(0.00315);

		final ElrovanObjektPruefer pruefer = new ElrovanObjektPruefer(DAO);
		pruefer.setDatenVonDto(ausDatenbank);
		assertFalse(pruefer.isGeaendert());
		assertTrue(pruefer.equalsContent(ausDatenbank));

		// Any differing value, here 0.0032 instead of 0.00315, marks the checker as changed after
		// the takeover.
		pruefer.setMasse(0.0032);
		assertTrue(pruefer.isGeaendert());
	}
}
