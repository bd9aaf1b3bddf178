/*
 * Starts a local HTTP server on a free port for each test. Its handler counts requests and answers
 * with the next queued status code, or 200 once the queue is empty. The tests queue codes and
 * count the requests getListResponseFromUrlQuery sends: two 503 answers are retried until the
 * third request succeeds, while a single 500 fails at once with an IOException that isHttp5xx
 * recognises when wrapped in a VizierQueryException.
 */
package de.elrovan.datenbank.vizier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Wiederholung von TAP-VizieR-Abfragen bei HTTP-Fehlern, gegen einen kleinen Server auf 127.0.0.1.
 * Die Adresse hat die Form, die der Ersatzserver für umgeleitete Aufrufe verwendet
 * (.../tapvizier.cds.unistra.fr/...), daher gelten die Regeln für tapvizier.
 */
class UrlQueryUtilTest {

	private HttpServer server;
	private final Deque<Integer> status = new ArrayDeque<>();
	private final AtomicInteger anfragen = new AtomicInteger();
	private String url;

	@BeforeEach
	void starteServer() throws IOException {
		// Port 0 lets the system pick a free port, which the url below reads back; backlog 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			anfragen.incrementAndGet();
			// poll hands out codes in the order the test added them.
			final int code = status.isEmpty() ? 200 : status.poll();
			final byte[] inhalt = ("antwort " + code).getBytes(StandardCharsets.UTF_8);
			// The body length is sent as the content length, so the client reads exactly one line,
			// "antwort" plus the code.
			exchange.sendResponseHeaders(code, inhalt.length);
			exchange.getResponseBody().write(inhalt);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?query=x";
	}

	@AfterEach
	void stoppeServer() {
		// stop(0) shuts the server down without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	void http503WirdWiederholt() throws IOException {
		status.add(503);
		status.add(503);

		final List<String> antwort = UrlQueryUtil.getListResponseFromUrlQuery(url, 5_000);

		assertEquals(List.of("antwort 200"), antwort);
		// Three requests: two answered with 503 and the third falling through to 200.
		assertEquals(3, anfragen.get());
	}

	@Test
	void http500WirdNichtWiederholtUndIstErkennbar() {
		status.add(500);

		final IOException fehler = assertThrows(IOException.class, () -> UrlQueryUtil.getListResponseFromUrlQuery(url, 5_000));

		// A single request shows 500 is not retried, although the next answer would have been 200.
		assertEquals(1, anfragen.get());
		assertTrue(UrlQueryUtil.isHttp5xx(new VizierQueryException("Abfrage fehlgeschlagen", fehler)));
	}
}
