/*
 * Imports a small CSV in the layout of the exoplanet archive's main table into a fresh database,
 * then checks the planets, their host stars and the confirmation flags. The Steuerung and Dialog
 * inner classes stand in for the import window. Output text is collected in ausgabe for failure
 * messages. The options allow adding and updating, but not completing, replacing, testing or
 * redirecting to XML. The second test imports once, then runs an interrupted import and checks
 * that the earlier confirmation survives.
 */
package de.elrovan.datenbank.importierer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.ads.NasaAdsApiClient;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.api.ImportController;
import de.elrovan.datenbank.importierer.csv.NasaExoplanetCsvImportierer;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Import der Haupttabelle des NASA Exoplanet Archive (die Spalten, die der Download abfragt).
 */
class NasaCsvImportTest extends ImportExportTestbasis {

	/**
	 * Header of 35 column names; in each data row the n-th comma-separated value belongs to the
	 * n-th name, e.g. pl_orbper is the 23rd value, 6.2679 for pi Men c.
	 */
	private static final String KOPF = "hostname,hd_name,hip_name,tic_id,gaia_dr2_id,gaia_dr3_id,pl_letter,pl_name,ra,dec,sy_dist,"
			+ "sy_vmag,sy_bmag,st_teff,st_mass,st_rad,st_radv,st_spectype,st_met,st_age,sy_snum,pl_controv_flag,pl_orbper,"
			+ "pl_orbsmax,pl_orbeccen,pl_bmassj,pl_radj,pl_eqt,discoverymethod,disc_year,disc_pubdate,disc_refname,"
			+ "disc_facility,disc_telescope,disc_instrument";

	/**
	 * Collects all importer output so that a failed assertion can print it.
	 */
	private final List<String> ausgabe = new ArrayList<>();

	@Test
	void planetenDerTabelleWerdenMitIhrenSternenGespeichert() throws Exception {
		oeffne("db");
		final File csv = ordner.resolve("nasa.csv").toFile();
		// Both pi Men rows carry the same host columns. pi Men b has pl_bmassj 12.3 and empty
		// radius and temperature. The Kepler-22 row has sy_snum 2 and no HD, HIP or Gaia names.
		Files.write(csv.toPath(), List.of(KOPF,
				"pi Men,HD 39091,HIP 26394,TIC 261136679,Gaia DR2 4623036865373793408,Gaia DR3 4623036865373793408,c,pi Men c,"
						+ "84.2912,-80.4691,18.27,5.65,6.24,6037,1.09,1.1,10.5,G0 V,0.08,5.2,1,0,6.2679,0.06839,0.15,0.0143,0.1711,"
						+ "1147,Transit,2018,2018-09,,Transiting Exoplanet Survey Satellite (TESS),0.1 m TESS Telescope,TESS CCD Array",
				"pi Men,HD 39091,HIP 26394,TIC 261136679,Gaia DR2 4623036865373793408,Gaia DR3 4623036865373793408,b,pi Men b,"
						+ "84.2912,-80.4691,18.27,5.65,6.24,6037,1.09,1.1,10.5,G0 V,0.08,5.2,1,0,2093.07,3.31,0.64,12.3,,,"
						+ "Radial Velocity,2001,2001-11,,Anglo-Australian Telescope,3.9 m Anglo-Australian Telescope,UCLES Spectrograph",
				"Kepler-22,,,TIC 299096355,,,b,Kepler-22 b,289.2175,47.8843,194.8,11.66,12.4,5596,0.97,0.98,-2.4,G5 V,-0.29,4.0,"
						+ "2,0,289.8623,0.812,0.0,,0.21,262,Transit,2011,2012-02,,Kepler,0.95 m Kepler Telescope,Kepler CCD Array"),
				StandardCharsets.UTF_8);

		final NasaExoplanetCsvImportierer importierer = new NasaExoplanetCsvImportierer(csv, new Steuerung(), parameter, dto,
				dto.getKatalogerkenner(), konfiguration, new NasaAdsApiClient());

		assertTrue(importierer.importiereCsvDatei());

		// The message shows the rejected objects together with the importer output gathered by the
		// dialog stub.
		assertTrue(importierer.getNichtEingefuegteObjekte().isEmpty(), importierer.getNichtEingefuegteObjekte() + " " + ausgabe);
		final IElrovanObjekt piMenC = dto.getElrovanObjektRepository().read("pi Men c");
		assertEquals(ObjektKategorie.PLANETEN, piMenC.getCategory());
		assertEquals(6.2679, piMenC.getUmlaufszeit());
		// The column value Transit is stored as the program's own method name Transit-Suchmethode.
		assertEquals("Transit-Suchmethode", piMenC.getEntdeckungsmethode());
		assertTrue(piMenC.isEntdeckungBestaetigt());
		// 12.3 Jupitermassen bleibt ein Planet
		assertEquals(ObjektKategorie.PLANETEN, dto.getElrovanObjektRepository().read("pi Men b").getCategory());
		final IElrovanObjekt piMen = dto.getElrovanObjektRepository().read("HD 39091");
		assertEquals(ObjektKategorie.STERNE, piMen.getCategory());
		assertTrue(piMen.getObjektNamen().containsAll(List.of("pi Men", "TIC 261136679", "Gaia DR3 4623036865373793408")));
		// ra is given in degrees and stored in hours: 84.2912 / 15 ≈ 5.6194.
		assertEquals(84.2912 / 15, piMen.getRA(), 1e-6);
		// The spectral class keeps only the letter of G0 V.
		assertEquals("G", piMen.getSpektralklasse());
		// zwei Sterne im System: Doppelstern
		assertEquals("Kepler-22", dto.getElrovanObjektRepository().read("Kepler-22 b").getUmkreistObjekt());
		// Only asserts that the host is not stored as Einzelstern, leaving open which
		// multiple-star type is chosen.
		assertFalse(dto.getElrovanObjektRepository().read("Kepler-22").getObjekttyp().equals("Einzelstern"));
		// die Planeten der Sonne fehlen in der Tabelle, bleiben aber bestätigt
		assertTrue(dto.getElrovanObjektRepository().read("Erde").isEntdeckungBestaetigt());
	}

	@Test
	void abgebrochenerImportLaesstBestaetigtePlanetenBestaetigt() throws Exception {
		oeffne("db");
		final File csv = ordner.resolve("nasa.csv").toFile();
		Files.write(csv.toPath(), List.of(KOPF,
				"Kepler-22,,,TIC 299096355,,,b,Kepler-22 b,289.2175,47.8843,194.8,11.66,12.4,5596,0.97,0.98,-2.4,G5 V,-0.29,4.0,"
						+ "1,0,289.8623,0.812,0.0,,0.21,262,Transit,2011,2012-02,,Kepler,0.95 m Kepler Telescope,Kepler CCD Array"),
				StandardCharsets.UTF_8);
		assertTrue(new NasaExoplanetCsvImportierer(csv, new Steuerung(), parameter, dto, dto.getKatalogerkenner(), konfiguration,
				new NasaAdsApiClient()).importiereCsvDatei());
		assertTrue(dto.getElrovanObjektRepository().read("Kepler-22 b").isEntdeckungBestaetigt());

		final NasaExoplanetCsvImportierer abgebrochen = new NasaExoplanetCsvImportierer(csv, new Steuerung(), parameter, dto,
				dto.getKatalogerkenner(), konfiguration, new NasaAdsApiClient());
		// The importer is interrupted before the import starts; this run's return value is
		// ignored, and only the flag stored by the first run is checked.
		abgebrochen.interrupt();
		abgebrochen.importiereCsvDatei();

		assertTrue(dto.getElrovanObjektRepository().read("Kepler-22 b").isEntdeckungBestaetigt());
	}

	/** ein Importdialog ohne Fenster: neue Objekte hinzufügen und vorhandene aktualisieren */
	private final class Steuerung implements ImportController {
		/**
		 * Returns a new Dialog on each call, but all of them write to the same ausgabe list of the
		 * enclosing test.
		 */
		@Override
		public IImportDialog getDialog() {
			return new Dialog();
		}

		@Override
		public File getXMLDatei() {
			return null;
		}
	}

	/**
	 * Progress and option setters do nothing, so the fixed getter answers below hold for the whole
	 * import, whatever the importer tries to set.
	 */
	private final class Dialog implements IImportDialog {

		@Override
		public void appendOutput(final String text) {
			ausgabe.add(text);
		}

		@Override
		public void setStatus(final int prozent) {
		}

		@Override
		public void setRestzeit(final long sekunden) {
		}

		@Override
		public void setStartButtonEnabled(final boolean enabled) {
		}

		@Override
		public void setCursurWait(final boolean warten) {
		}

		@Override
		public boolean objekteErgaenzen() {
			return false;
		}

		@Override
		public boolean objekteErsetzen() {
			return false;
		}

		@Override
		public boolean objekteUpdaten() {
			return true;
		}

		@Override
		public boolean objekteHinzufuegen() {
			return true;
		}

		@Override
		public boolean test() {
			return false;
		}

		@Override
		public boolean umleitungInXML() {
			return false;
		}

		@Override
		public void setObjekteErgaenzen(final boolean wert) {
		}

		@Override
		public void setObjekteErsetzen(final boolean wert) {
		}

		@Override
		public void setObjekteHinzufuegen(final boolean wert) {
		}

		@Override
		public void setObjekteUpdaten(final boolean wert) {
		}

		@Override
		public void setUmleitungInXML(final boolean wert) {
		}

		@Override
		public void setTest(final boolean wert) {
		}

		@Override
		public Component getDialog() {
			// No Swing component exists, so null is returned as the dialog component.
			return null;
		}
	}
}
