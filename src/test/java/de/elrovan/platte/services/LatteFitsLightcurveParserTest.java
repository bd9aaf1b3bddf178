/*
 * Builds a small TESS-like FITS file in memory with nom.tam.fits and parses it with
 * LatteFitsLightcurveParser. The file has a primary HDU carrying target keywords and a binary
 * table with the SPOC column names. The test checks which rows the parser drops, which header
 * values it takes over, where it keeps the momentum-dump time and how it normalises the flux.
 * tessLichtkurve is also used by LattePdfReportServiceTest.
 */
package de.elrovan.platte.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteLightcurveData;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.NullDataHDU;
import nom.tam.util.FitsOutputStream;

/**
 * Einlesen einer FITS-Lichtkurve mit den Spalten einer TESS-SPOC-Datei.
 */
class LatteFitsLightcurveParserTest {

	/**
	 * Schreibt eine TESS-Lichtkurve (HDU0: Kopf mit Zielangaben, HDU1: Tabelle) mit einem
	 * Kastentransit der Tiefe tiefePpm in der Mitte; Zeile 50 traegt ein schlechtes
	 * Qualitaetsbit, Zeile 100 einen Momentum-Dump.
	 */
	static byte[] tessLichtkurve(final int zeilen, final double tiefePpm) throws Exception {
		final double[] zeit = new double[zeilen];
		final float[] fluss = new float[zeilen];
		final float[] fehler = new float[zeilen];
		final int[] qualitaet = new int[zeilen];
		for (int i = 0; i < zeilen; i++) {
			// 720 rows per day is a 2-minute cadence, starting at 1500.0.
			zeit[i] = 1500.0 + i / 720.0;
			// Rows within 59 of the middle are in transit; for 400 rows that is rows 141 to 259,
			// about 4 h.
			final boolean imTransit = Math.abs(i - zeilen / 2) < 60;
			// The baseline flux is 5000 with a small sine ripple of relative amplitude 2e-4; the
			// transit lowers it by tiefePpm parts per million.
			fluss[i] = (float) (5000.0 * (1.0 + 2e-4 * Math.sin(i * 1.7) - (imTransit ? tiefePpm * 1e-6 : 0.0)));
			fehler[i] = 1.0f;
		}
		// Quality value 1 marks row 50 as bad and 32 marks row 100 as a momentum dump, as the
		// class comment states.
		qualitaet[50] = 1;
		qualitaet[100] = 32;
		// The column order must match the names below; SAP_FLUX gets a copy of the PDCSAP flux.
		final BinaryTableHDU tabelle = BinaryTable.fromColumnMajor(new Object[] {zeit, fluss, fehler, fluss.clone(), qualitaet}).toHDU();
		final String[] namen = {"TIME", "PDCSAP_FLUX", "PDCSAP_FLUX_ERR", "SAP_FLUX", "QUALITY"};
		for (int i = 0; i < namen.length; i++) {
			tabelle.setColumnName(i, namen[i], null);
		}
		// The primary HDU carries no data, only the target keywords the parser reads.
		final NullDataHDU kopf = new NullDataHDU();
		kopf.addValue("RA_OBJ", 84.29, "");
		kopf.addValue("DEC_OBJ", -80.47, "");
		kopf.addValue("TESSMAG", 5.1, "");
		kopf.addValue("RADIUS", 1.1, "");
		kopf.addValue("MASS", 1.09, "");
		kopf.addValue("TEFF", 6000.0, "");
		kopf.addValue("LOGG", 4.4, "");
		final ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		// try-with-resources closes the stream before toByteArray, so everything written is in the
		// array.
		try (Fits fits = new Fits(); FitsOutputStream strom = new FitsOutputStream(ausgabe)) {
			fits.addHDU(kopf);
			fits.addHDU(tabelle);
			fits.write(strom);
		}
		return ausgabe.toByteArray();
	}

	@Test
	void fitsMitTessSpaltenWirdGelesen() throws Exception {
		final LatteLightcurveData daten = new LatteFitsLightcurveParser().parseFitsLightcurve(261136679L, 1, tessLichtkurve(400, 0.0));

		// die Zeilen mit schlechtem Qualitaetsbit (50) und Momentum-Dump (100) fallen weg
		assertEquals(398, daten.getDataPointCount());
		assertEquals(84.29, daten.getRa(), 1e-9);
		assertEquals(5.1, daten.getTessMag(), 1e-9);
		assertEquals(1.1, daten.getStellarRadius(), 1e-9);
		// der Dump bleibt als Zeitpunkt erhalten
		assertArrayEquals(new double[] {1500.0 + 100 / 720.0}, daten.getMomentumDumpTimes(), 1e-9);
		// der Fluss ist auf den Median normiert
		assertEquals(1.0, daten.getFlux()[0], 1e-3);
	}
}
