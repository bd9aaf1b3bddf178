package de.elrovan.datenbank;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.importierer.ImportExportTestbasis;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;

import java.sql.Timestamp;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Abgleich der Sterne mit dem TESS Input Catalog (-star_update) auf einer Datenbank in einem
 * temporären Ordner.
 */
class StarDataOnlineUpdaterTest extends ImportExportTestbasis {

	@Test
	void uebersprungenerKandidatBekommtEinenNeuenStempel() throws Exception {
		oeffne("db");
		// ein Brauner Zwerg mit TIC-Namen ist kein Stern und wird übersprungen
		final Timestamp alt = Timestamp.valueOf("2000-01-01 00:00:00");
		final ElrovanObjektPruefer zwerg = new ElrovanObjektPruefer(dto.getDao());
		zwerg.setCategory(ObjektKategorie.BR_ZWERGE);
		zwerg.setObjekttyp("Brauner Zwerg ohne Stern");
		zwerg.setObjektNamen(Set.of("TIC 1000"));
		zwerg.setStamp(alt);
		dto.getElrovanObjektRepository().create(zwerg, false, dto.getKatalogerkenner());
		// ein älterer Begleiter mit Buchstaben hinter der TIC-Nummer ist kein Kandidat
		final ElrovanObjektPruefer begleiter = new ElrovanObjektPruefer(dto.getDao());
		begleiter.setCategory(ObjektKategorie.BR_ZWERGE);
		begleiter.setObjekttyp("Brauner Zwerg ohne Stern");
		begleiter.setObjektNamen(Set.of("TIC 1001 b"));
		begleiter.setStamp(Timestamp.valueOf("1999-01-01 00:00:00"));
		dto.getElrovanObjektRepository().create(begleiter, false, dto.getKatalogerkenner());

		new StarDataOnlineUpdater(injector).downloadAndSave(1);

		final QDaten daten = QDaten.daten;
		final Timestamp stempel = injector.getInstance(IDatenbankverbinder.class).getQueryFactory().select(daten.stamp)
				.from(daten).where(daten.id.eq(dto.getObjektnamenRepository().readDatenid("TIC 1000"))).fetchOne();
		assertTrue(stempel.after(alt), "Stempel " + stempel);
	}
}
