/*
 * Checks the zt cleanup while the bilder table is empty. The test inserts a zt row whose bildid
 * points at no picture and runs the cleanup. It then asserts that the star keeps its constellation
 * code And and that no zt row with a bildid is left.
 */
package de.elrovan.datenbank.dbbereinigung;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.datenbank.importierer.ImportExportTestbasis;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QZt;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Bereinigung der zt-Tabelle bei leerer Tabelle bilder: die Sternbild-Zeile ohne Bild bleibt, eine
 * Zeile mit einer bildid ohne Bild wird gelöscht.
 */
class KorrigiereZTTabelleDAOTest extends ImportExportTestbasis {

	@Test
	void sternbildOhneBildBleibtUndFehlendesBildWirdGeloescht() throws Exception {
		oeffne("db");
		speichereSternUndPlanet();
		final IDatenbankverbinder verbinder = injector.getInstance(IDatenbankverbinder.class);
		final QZt zt = QZt.zt;
		final Integer datenid = dto.getObjektnamenRepository().readDatenid("Teststern");
		// wie in einer Datenbank ohne Fremdschlüssel: bildid 999 zeigt auf kein Bild
		verbinder.query("SET DATABASE REFERENTIAL INTEGRITY FALSE");
		// This insert runs while referential integrity is off, and integrity is switched back on
		// right after, since otherwise bildid 999 without a bilder row would be rejected.
		verbinder.getNewSqlInsertClause(zt).set(zt.datenid, datenid).set(zt.bildid, 999).execute();
		verbinder.query("SET DATABASE REFERENTIAL INTEGRITY TRUE");

		new KorrigiereZTTabelleDAO(verbinder).loescheZTEintragMitFehlerhaftenIDs(true);

		assertEquals("And", dto.getElrovanObjektRepository().read("Teststern").getSternbildCode());
		assertEquals(List.of(), verbinder.getQueryFactory().select(zt.id).from(zt).where(zt.bildid.isNotNull()).fetch());
	}
}
