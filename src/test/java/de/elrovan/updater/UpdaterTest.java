/*
 * Tests the updater's jobs without its window. Once per class, a fresh self-signed certificate is
 * made with keytool, and an HTTPS server on the loopback address serves one small update zip. The
 * server's SSL context becomes the JVM-wide default for HttpsURLConnection, so the updater's
 * download reaches it. The tests cover turning version text into numbers, filtering an update
 * index, rejecting a wrong CRC, and unpacking plus archiving a zip in the working folder. The
 * server and the previous socket factory are restored in @AfterAll.
 */
package de.elrovan.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;
import de.elrovan.updater.ps.ElrovanDownloadService;
import de.elrovan.updater.ps.ElrovanUpdateDto;
import de.elrovan.updater.ps.ZipDownloader;
import de.elrovan.updater.ps.ZipExtractorService;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater's jobs without windows: which updates are fetched for the installed version, the
 * CRC check of a downloaded zip (from a small HTTPS server of the test on 127.0.0.1), and
 * unpacking plus archiving an update zip in the working folder.
 */
class UpdaterTest {

	/**
	 * Password for both the keystore and the key, used by keytool and again when loading the
	 * store.
	 */
	private static final String PASSWORT = "testpass";

	/**
	 * Static, so it is shared by all tests. It holds the keystore, the update index and the
	 * downloaded zip.
	 */
	@TempDir
	static Path verzeichnis;

	private static HttpsServer server;
	private static SSLSocketFactory alteSocketFactory;
	/**
	 * The bytes the server sends; the CRC test computes its expected checksum from them.
	 */
	private static byte[] updateZip;

	/** Collects what the updater writes into its window. */
	private static final class Ausgabe implements IUpdateDialog {
		/**
		 * Only appendOutput keeps anything; the other callbacks are no-ops and getDialog returns
		 * null.
		 */
		private final List<String> zeilen = new ArrayList<>();

		@Override
		public Component getDialog() {
			return null;
		}

		@Override
		public void appendOutput(final String line) {
			zeilen.add(line);
		}

		@Override
		public void updateDone() {
			// nothing to do
		}

		@Override
		public void showDownloadSpeed(final double show) {
			// nothing to do
		}

		@Override
		public void enableUpdateCancelButton(final boolean show) {
			// nothing to do
		}

		String text() {
			return String.join("\n", zeilen);
		}
	}

	@BeforeAll
	static void starteServer() throws Exception {
		final Path keystore = verzeichnis.resolve("server.p12");
		final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", PASSWORT, "-keypass", PASSWORT)
				.redirectErrorStream(true).start();
		// Reading the output to its end keeps keytool from blocking on a full pipe before waitFor.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, PASSWORT.toCharArray());
		}
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORT.toCharArray());
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A trust manager built from the same keystore trusts the self-signed certificate.
		tmf.init(ks);
		final SSLContext ssl = SSLContext.getInstance("TLSv1.3");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// The old factory is kept so stoppeServer can restore it, because the new default applies
		// to every later HTTPS connection in the JVM.
		alteSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		updateZip = zip("update_101.txt", "Elrovan-Update 101\n");
		// Port 0 takes a free port; the tests read it back with server.getAddress().getPort().
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/ps/elrovan_101.zip", exchange -> {
			// The content length is the exact zip size, so the client gets the whole body.
			exchange.sendResponseHeaders(200, updateZip.length);
			exchange.getResponseBody().write(updateZip);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void stoppeServer() {
		server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(alteSocketFactory);
	}

	private static byte[] zip(final String name, final String inhalt) throws Exception {
		final ByteArrayOutputStream aus = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(aus)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(inhalt.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return aus.toByteArray();
	}

	private static ISprachcontainer sprache() {
		return SprachcontainerFabrik.getSprachcontainer();
	}

	@Test
	void nurUpdatesUeberDerInstalliertenVersionWerdenGeholt() throws Exception {
		final Path index = verzeichnis.resolve("update.txt");
		// Each line holds version;file;…;required Java version, and the blank line is part of the
		// input. With version 100 installed, only the lines for 101 and 512 are expected back.
		Files.writeString(index, "99;elrovan_99.zip;1.5;17\n100;elrovan_100.zip;2;17\n\n101;elrovan_101.zip;0.5;17\n"
				+ "512;elrovan_512.zip;3;25\n", StandardCharsets.UTF_8);
		final KonfigurationDTO konfig = KonfiguratorFabrik.getKonfigurator().getDefault();
		konfig.setUpdateUrl(index.toUri().toString());

		// "1.0" becomes 100, as asserted below.
		final int version = new UpdateThread("1.0", new Ausgabe(), sprache(), false, 2560, konfig).getVersionAktuell();
		final List<ElrovanUpdateDto> updates = new ElrovanDownloadService(false, konfig).findInstallableUpdates(version);

		assertEquals(100, version);
		assertEquals(List.of("elrovan_101.zip", "elrovan_512.zip"),
				updates.stream().map(ElrovanUpdateDto::getFileName).collect(Collectors.toList()));
		assertEquals(25, updates.get(1).getRequireJavaVersion());
	}

	@Test
	void versionstextWirdZurVergleichszahl() {
		final KonfigurationDTO konfig = KonfiguratorFabrik.getKonfigurator().getDefault();

		// Pairs asserted here: "2.3" becomes 203, "5.12" becomes 512 and "2.3.2" becomes 232,
		// while the four-part "5.12.1" is rejected in the constructor.
		assertEquals(203, new UpdateThread("2.3", new Ausgabe(), sprache(), false, 2560, konfig).getVersionAktuell());
		assertEquals(512, new UpdateThread("5.12", new Ausgabe(), sprache(), false, 2560, konfig).getVersionAktuell());
		assertEquals(232, new UpdateThread("2.3.2", new Ausgabe(), sprache(), false, 2560, konfig).getVersionAktuell());
		assertThrows(IllegalArgumentException.class, () -> new UpdateThread("5.12.1", new Ausgabe(), sprache(), false, 2560, konfig));
	}

	@Test
	void falschePruefsummeStopptDasUpdateDerZip() throws Exception {
		final KonfigurationDTO konfig = KonfiguratorFabrik.getKonfigurator().getDefault();
		// The updater builds "https://www.<host>/ps/<zip>"; with a user part before '@' the host
		// is the test's server on 127.0.0.1.
		konfig.setHomepageHostname("updater@127.0.0.1:" + server.getAddress().getPort());
		final Ausgabe ausgabe = new Ausgabe();
		final ZipDownloader downloader = new ZipDownloader(new UpdateThread("1.0", ausgabe, sprache(), false, 2560, konfig),
				sprache(), ausgabe, false, konfig);
		final String lokal = verzeichnis.resolve("elrovan_101.zip").toString();
		final CRC32 crc = new CRC32();
		crc.update(updateZip);

		// The expected CRC is the real one plus 1, so the check has to fail.
		final boolean geladen = downloader.download("elrovan_101.zip", lokal, 0.01, List.of(lokal), List.of(crc.getValue() + 1));

		assertFalse(geladen);
		assertTrue(ausgabe.text().contains("CRC-Error: zip '" + lokal + "'"), ausgabe.text());
		// The failed check still leaves the fully downloaded file on disk.
		assertEquals(updateZip.length, new File(lokal).length());
	}

	@Test
	void updateZipWirdImArbeitsordnerEntpacktUndArchiviert() throws Exception {
		// Relative names, so the zip, the unpacked folder and updates/ sit in the working
		// directory, not in the TempDir.
		final String name = "updatertest_101.zip";
		final File zipDatei = new File(name);
		final File entpackt = new File("updatertest" + File.separator + "neu.txt");
		final File archiv = new File("updates" + File.separator + name);
		Files.write(zipDatei.toPath(), zip("updatertest/neu.txt", "neu\n"));
		try {
			final Ausgabe ausgabe = new Ausgabe();
			final ZipExtractorService extractor = new ZipExtractorService(sprache(), ausgabe);
			final ElrovanUpdateDto update = new ElrovanUpdateDto();
			update.setFileName(name);

			assertTrue(extractor.entpackeZipDatei(name));
			extractor.archiviereAktuelleUpdateZip(update);

			assertEquals("neu\n", Files.readString(entpackt.toPath(), StandardCharsets.UTF_8));
			assertTrue(ausgabe.text().contains("updatertest/neu.txt"), ausgabe.text());
			// The archived copy under updates/ has the same size as the original zip.
			assertEquals(zipDatei.length(), archiv.length());
		} finally {
			Files.deleteIfExists(zipDatei.toPath());
			Files.deleteIfExists(archiv.toPath());
			FileUtils.deleteDirectory(new File("updatertest"));
		}
	}
}
