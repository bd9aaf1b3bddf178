/*
 * Runs the voting client against an HTTPS server on the loopback address. The server's certificate
 * is made with keytool, and the same PKCS12 file is set as the JVM trust store through system
 * properties. The server records the query of each request and answers /voting/top with two fixed
 * JSON entries. One test checks the parsed entries and the query parameter; the other checks that
 * an unreachable port yields an empty list. The trust store properties are restored or cleared
 * after all tests.
 */
package de.elrovan.web.connector.voting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The voting client against a small HTTPS server of the test on 127.0.0.1. Its certificate is
 * made with keytool and given to the JVM as trust store, the way MarfirX509TrustManager trusts.
 */
class RemoteVotingServiceTest {

	private static final String PASSWORT = "testpass";

	@TempDir
	static Path verzeichnis;

	private static HttpsServer server;
	private static String letzteAnfrage;
	private static String alterTrustStore;

	@BeforeAll
	static void starteServer() throws Exception {
		final Path keystore = verzeichnis.resolve("server.p12");
		final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", PASSWORT, "-keypass", PASSWORT)
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());

		final KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, PASSWORT.toCharArray());
		}
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORT.toCharArray());
		final SSLContext ssl = SSLContext.getInstance("TLSv1.3");
		// The server needs no trust managers; trust is only needed on the client side and comes
		// from the properties below.
		ssl.init(kmf.getKeyManagers(), null, null);

		// Kept so stoppeServer can put a previously set trust store back.
		alterTrustStore = System.getProperty("javax.net.ssl.trustStore");
		// The keystore holds the self-signed certificate, so using it as the trust store lets the
		// client accept the server.
		System.setProperty("javax.net.ssl.trustStore", keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORT);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/voting/top", exchange -> {
			// Stored so the test can assert which query parameter the client sent.
			letzteAnfrage = exchange.getRequestURI().getQuery();
			// "created" is given in epoch milliseconds, for example 1700000000000 for the first
			// entry.
			final byte[] body = ("[{\"category\":\"EXOPLANET\",\"countryCode\":\"DE\",\"created\":1700000000000,"
					+ "\"objectName\":\"TRAPPIST-1 e\",\"username\":\"erika\"},"
					+ "{\"category\":\"EXOPLANET\",\"countryCode\":\"FR\",\"created\":1700000100000,"
					+ "\"objectName\":\"Kepler-186 f\",\"username\":\"jean\"}]").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterAll
	static void stoppeServer() {
		server.stop(0);
		// Without an earlier value, the property is removed rather than set to null.
		if (alterTrustStore == null) {
			System.clearProperty("javax.net.ssl.trustStore");
		} else {
			System.setProperty("javax.net.ssl.trustStore", alterTrustStore);
		}
		// Password and type are cleared unconditionally; their earlier values were not saved.
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	@Test
	void top10WirdAusDerServerantwortGelesen() {
		// The host and the random server port go straight into the client.
		final VotingService service = new RemoteVotingService("test".toCharArray(), "127.0.0.1",
				server.getAddress().getPort());

		final List<VotingDtoV1> top = service.getTop10(VotingCategory.EXOPLANET);

		// The category travels as the query parameter votingCategory.
		assertEquals("votingCategory=EXOPLANET", letzteAnfrage);
		assertEquals(2, top.size());
		assertEquals("TRAPPIST-1 e", top.get(0).getObjectName());
		assertEquals(VotingCategory.EXOPLANET, top.get(0).getCategory());
		assertEquals("DE", top.get(0).getCountryCode());
		assertEquals("erika", top.get(0).getUsername());
		// The millisecond value from the JSON comes back unchanged through getCreated().getTime().
		assertEquals(1700000000000L, top.get(0).getCreated().getTime());
		assertEquals("Kepler-186 f", top.get(1).getObjectName());
	}

	@Test
	void ohneServerWirdEineLeereListeGeliefert() {
		// a free port on which nothing listens
		final VotingService service = new RemoteVotingService("test".toCharArray(), "127.0.0.1", 1);

		// A failed connection yields an empty list rather than an exception.
		assertTrue(service.getTop10(VotingCategory.DEEP_SKY).isEmpty());
	}
}
