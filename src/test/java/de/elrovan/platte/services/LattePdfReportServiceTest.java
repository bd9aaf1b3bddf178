/*
 * Puts a synthetic FITS file into LatteFitsCacheService's cache path for one TIC and sector, then
 * loads it through LatteLightcurveService. All HTTP clients used by the services go through a
 * proxy on a closed loopback port. The test analyses the transit in the middle of the curve and
 * writes a PDF report for it with LattePdfReportService. It then extracts the text with PDFBox and
 * looks for the target headline and the transit line.
 */
package de.elrovan.platte.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

/**
 * PDF-Bericht einer aus dem Cache geladenen Lichtkurve mit einem markierten Transit.
 */
class LattePdfReportServiceTest {

	private static final long TIC = 261136679L;

	@Test
	void pdfBerichtWirdGeschrieben(@TempDir final Path ordner) throws Exception {
		final LatteFitsCacheService cache = new LatteFitsCacheService(ordner.resolve("cache"));
		// 1440 rows are two days at 2-minute cadence, with a 5000 ppm box in the middle; the file
		// is placed where the cache expects it before anything is loaded.
		Files.write(cache.getLightcurveFile(TIC, 1).toPath(), LatteFitsLightcurveParserTest.tessLichtkurve(1440, 5000.0));
		// kein Server: jede Anfrage des Dienstes geht an einen geschlossenen lokalen Port
		final HttpClient ohneNetz = HttpClient.newBuilder()
				.proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9))).build();
		// Every network-facing service gets the same offline client; the stellar parameter service
		// gets null for both arguments.
		final LatteLightcurveService lichtkurven = new LatteLightcurveService(ohneNetz, new LatteMastArchiveService(ohneNetz),
				new LatteFitsLightcurveParser(), new LatteStellarParameterService(null, null),
				new LatteSkySurveyService(ohneNetz, null, null), new LattePixelAnalysisService(), cache);

		final LatteLightcurveData daten = lichtkurven.loadLightcurve(TIC, 1);
		// An empty double-star result is attached before the report is written.
		daten.setDoubleStarTestResult(new LatteDoubleStarTestResult(TIC, List.of()));
		// Row 720 is the middle row: 1500 + 720/720 = 1501.0, the T0 expected in the report text.
		final double mitte = daten.getTime()[720];
		// The window of ±0.1 d covers the box, which spans rows 661 to 779, about ±0.082 d around
		// the middle.
		final LatteTransitEvent transit = LatteTransitAnalysisService.analyzeTransit(mitte - 0.1, mitte + 0.1, daten);
		final File pdf = ordner.resolve("bericht.pdf").toFile();

		new LattePdfReportService(lichtkurven).generateReportForEvents(pdf, TIC, 1, daten, List.of(transit));

		try (PDDocument dokument = Loader.loadPDF(pdf)) {
			final String text = new PDFTextStripper().getText(dokument);
			assertTrue(text.contains("Target TIC ID: " + TIC + "   |   Sector: 1"));
			// der gefundene Transit in der Mitte der Lichtkurve (BTJD 1500 + 720/720) mit seiner Dauer und Tiefe
			assertTrue(text.contains(String.format(Locale.US, "TRANSIT 1 OF 1 (T0 = 1501.0000 BTJD | Duration = %.1f h | Depth = %.0f ppm)",
					transit.getDurationHours(), transit.getDepthPpm())));
		}
	}
}
