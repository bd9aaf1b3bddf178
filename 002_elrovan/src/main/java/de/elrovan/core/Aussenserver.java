/*
 * Reads the redirect base once, when the class loads, from an environment variable, and applies
 * one URI rewrite at three places where connections are made: an https URL handler registered as a
 * service, a wrapper around built HttpClient instances, and host and port lookups for plain
 * sockets. While the variable is absent, ZIEL stays null and every entry point returns its input
 * unchanged. The rewrite puts the original host as the first path segment under the base. An
 * address that already targets the base keeps its path, and other plain-http loopback addresses
 * are left alone.
 */
package de.elrovan.core;

import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.spi.URLStreamHandlerProvider;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import com.google.auto.service.AutoService;

/**
 * Leitet die Aufrufe aller externen Server (MAST, VizieR, CDS, NASA, AAVSO, SIMBAD, Gaia, ...
 * und den Server des Herstellers) auf einen lokalen Ersatzserver um, wenn die
 * Umgebungsvariable {@value #VARIABLE} gesetzt ist, z.B.
 * <code>ELROVAN_AUSSENSERVER=http://127.0.0.1:8765</code> (der Ersatzserver liegt im Projekt
 * unter <code>stubs/</code>). Gestartete Prozesse erben sie, ohne dass die JVM etwas ausgibt.
 * Ohne die Variable bleiben alle Adressen, wie sie im Code stehen.
 * <p>
 * Abbildung: <code>https://host[:port]/pfad?abfrage</code> wird zu
 * <code>&lt;einstellung&gt;/host/pfad?abfrage</code>. Eine Adresse, die bereits auf den
 * Ersatzserver zeigt (ein lokaler Host mit dessen Port, z.B. über HOMEPAGE_HOSTNAME und PORT der
 * Konfiguration), behält Pfad und Abfrage und übernimmt nur Schema und Adresse der Einstellung.
 * <p>
 * Angewendet wird die Abbildung an den Stellen, an denen Verbindungen entstehen:
 * <ul>
 * <li>für {@link URL#openConnection()} / {@link URL#openStream()} über den hier registrierten
 * {@link URLStreamHandlerProvider} (https), ohne Änderung der Aufrufer,</li>
 * <li>für {@link HttpClient} über {@link #umleiten(HttpClient)}, das den gebauten Client
 * umhüllt,</li>
 * <li>für einfache TCP-Prüfungen über {@link #host(String)} und {@link #port(int)}.</li>
 * </ul>
 */
public final class Aussenserver {

	/**
	 * Name der Umgebungsvariablen mit der Basisadresse des Ersatzservers.
	 */
	public static final String VARIABLE = "ELROVAN_AUSSENSERVER";

	/**
	 * Basisadresse des Ersatzservers oder null, wenn nicht umgeleitet wird.
	 */
	private static final URI ZIEL = leseZiel();

	private Aussenserver() {
		// Hilfsklasse
	}

	/**
	 * Trims the value and removes one trailing slash, so appending "/host/..." never gives a
	 * double slash; URI.create throws IllegalArgumentException for an unparsable value while the
	 * class initialises.
	 */
	private static URI leseZiel() {
		final String wert = System.getenv(VARIABLE);
		if (wert == null || wert.isBlank()) {
			return null;
		}
		final String ohneSchraegstrich = wert.trim().endsWith("/") ? wert.trim().substring(0, wert.trim().length() - 1) : wert.trim();
		return URI.create(ohneSchraegstrich);
	}

	/**
	 * Bildet eine Adresse auf den Ersatzserver ab; ohne Einstellung, bei anderen Schemata als
	 * http/https und bei Adressen ohne Host kommt sie unverändert zurück.
	 *
	 * @param uri Adresse, wie sie im Code steht
	 * @return umgeleitete Adresse
	 */
	public static URI umleiten(final URI uri) {
		// Relative and opaque addresses have no host and pass through unchanged.
		if (ZIEL == null || uri == null || uri.getHost() == null || uri.getScheme() == null) {
			return uri;
		}
		final String schema = uri.getScheme().toLowerCase();
		if (!schema.equals("http") && !schema.equals("https")) {
			return uri;
		}
		// The raw forms keep percent-encoding intact when URI.create parses the result again; any
		// fragment is dropped.
		final String pfadUndAbfrage = (uri.getRawPath() == null ? "" : uri.getRawPath())
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		if (istErsatzserver(uri.getHost(), uri.getPort())) {
			// Same scheme and the same host spelling means the address is already right;
			// otherwise, for example localhost against a numeric loopback base, the path and query
			// move onto the base.
			if (schema.equals(ZIEL.getScheme()) && uri.getHost().equals(ZIEL.getHost())) {
				return uri;
			}
			return URI.create(ZIEL + pfadUndAbfrage);
		}
		// Only plain http is left alone here; an https loopback address falls through and is
		// redirected.
		if (schema.equals("http") && istLokal(uri.getHost())) {
			// andere lokale Dienste bleiben unberührt
			return uri;
		}
		return URI.create(ZIEL + "/" + uri.getHost() + pfadUndAbfrage);
	}

	/**
	 * Umhüllt einen gebauten {@link HttpClient}, so dass jede Anfrage an die umgeleitete Adresse
	 * geht. Ohne Einstellung kommt der Client selbst zurück.
	 *
	 * @param client gebauter Client
	 * @return Client, der über den Ersatzserver geht
	 */
	public static HttpClient umleiten(final HttpClient client) {
		// An already wrapped client comes back as it is, so calling this twice does not nest
		// wrappers.
		if (ZIEL == null || client == null || client instanceof UmleitenderHttpClient) {
			return client;
		}
		return new UmleitenderHttpClient(client);
	}

	/**
	 * Host für eine direkte TCP-Verbindung (z.B. eine Erreichbarkeitsprüfung).
	 *
	 * @param host Host, wie er im Code steht
	 * @return Host des Ersatzservers, wenn umgeleitet wird, sonst der Host selbst
	 */
	public static String host(final String host) {
		// This returns the base's host even for hosts that umleiten would leave alone, such as
		// local ones.
		return ZIEL == null ? host : ZIEL.getHost();
	}

	/**
	 * Port für eine direkte TCP-Verbindung.
	 *
	 * @param port Port, wie er im Code steht
	 * @return Port des Ersatzservers, wenn umgeleitet wird, sonst der Port selbst
	 */
	public static int port(final int port) {
		return ZIEL == null ? port : zielPort();
	}

	/**
	 * Callable only when ZIEL is set; if the base names no port, it falls back to 443 for https
	 * and 80 otherwise.
	 */
	private static int zielPort() {
		if (ZIEL.getPort() != -1) {
			return ZIEL.getPort();
		}
		return "https".equalsIgnoreCase(ZIEL.getScheme()) ? 443 : 80;
	}

	private static boolean istErsatzserver(final String host, final int port) {
		// -1 means the address names no port; mapping it to -2 means it never matches, so an
		// address counts as the base only when it states the base's port explicitly.
		final int effektiverPort = port == -1 ? -2 : port;
		// Hosts match when they are equal ignoring case, or when both are loopback forms such as
		// localhost and a numeric loopback address.
		return effektiverPort == zielPort() && (host.equalsIgnoreCase(ZIEL.getHost()) || (istLokal(host) && istLokal(ZIEL.getHost())));
	}

	private static boolean istLokal(final String host) {
		// localhost is recognised by its name, so no lookup is needed.
		if (host.equalsIgnoreCase("localhost")) {
			return true;
		}
		try {
			// nur Zahlenadressen, damit hier keine Namensauflösung stattfindet
			return Character.isDigit(host.charAt(0)) || host.startsWith("[")
					? InetAddress.getByName(host).isLoopbackAddress()
					: false;
		} catch (final UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Liefert für https einen Handler, der die Verbindung zum Ersatzserver öffnet, sobald die
	 * Einstellung gesetzt ist; sonst bleibt der eingebaute Handler des JDK zuständig.
	 */
	@AutoService(URLStreamHandlerProvider.class)
	public static final class HandlerProvider extends URLStreamHandlerProvider {

		@Override
		public URLStreamHandler createURLStreamHandler(final String protocol) {
			// Returning null leaves the URL to other providers or the JDK's built-in handler, so
			// nothing changes without a base or for protocols other than https.
			if (ZIEL == null || !"https".equalsIgnoreCase(protocol)) {
				return null;
			}
			// Both openConnection variants build the redirected URL and let that URL's own handler
			// open it, so the connection goes to the base address.
			return new URLStreamHandler() {

				@Override
				protected URLConnection openConnection(final URL u) throws IOException {
					return ziel(u).openConnection();
				}

				@Override
				protected URLConnection openConnection(final URL u, final Proxy p) throws IOException {
					return ziel(u).openConnection(p);
				}

				@Override
				protected int getDefaultPort() {
					// The standard https port, used when the URL names none.
					return 443;
				}
			};
		}

		/**
		 * u.toURI() throws URISyntaxException for URLs that are not valid URIs, and URI.create or
		 * toURL may throw IllegalArgumentException; both are wrapped in IOException, the only
		 * checked exception openConnection may throw.
		 */
		private static URL ziel(final URL u) throws IOException {
			try {
				final URI umgeleitet = umleiten(u.toURI());
				if ("https".equalsIgnoreCase(umgeleitet.getScheme())) {
					// der Handler ist für https ersetzt; eine https-Einstellung wird nicht unterstützt
					throw new IOException("Ersatzserver muss über http erreichbar sein: " + ZIEL);
				}
				return umgeleitet.toURL();
			} catch (final java.net.URISyntaxException | IllegalArgumentException e) {
				throw new IOException("Adresse nicht umleitbar: " + u, e);
			}
		}
	}

	/**
	 * HttpClient, der jede Anfrage mit umgeleiteter Adresse an den umhüllten Client gibt.
	 */
	private static final class UmleitenderHttpClient extends HttpClient {

		private final HttpClient client;

		UmleitenderHttpClient(final HttpClient client) {
			this.client = client;
		}

		/**
		 * A request whose address does not change is returned untouched; otherwise
		 * newBuilder(request, filter) copies method, body, headers and timeout, and the filter
		 * that accepts every header keeps all of them.
		 */
		private static HttpRequest umleiten(final HttpRequest anfrage) {
			final URI ziel = Aussenserver.umleiten(anfrage.uri());
			if (ziel.equals(anfrage.uri())) {
				return anfrage;
			}
			// HTTP/1.1, weil der Ersatzserver kein h2c-Upgrade kennt
			return HttpRequest.newBuilder(anfrage, (name, wert) -> true).uri(ziel).version(Version.HTTP_1_1).build();
		}

		/**
		 * The configuration getters all delegate, so the wrapper reports the settings of the
		 * wrapped client.
		 */
		@Override
		public Optional<CookieHandler> cookieHandler() {
			return client.cookieHandler();
		}

		@Override
		public Optional<Duration> connectTimeout() {
			return client.connectTimeout();
		}

		@Override
		public Redirect followRedirects() {
			return client.followRedirects();
		}

		@Override
		public Optional<ProxySelector> proxy() {
			return client.proxy();
		}

		@Override
		public SSLContext sslContext() {
			return client.sslContext();
		}

		@Override
		public SSLParameters sslParameters() {
			return client.sslParameters();
		}

		@Override
		public Optional<Authenticator> authenticator() {
			return client.authenticator();
		}

		@Override
		public Version version() {
			return client.version();
		}

		@Override
		public Optional<Executor> executor() {
			return client.executor();
		}

		@Override
		public <T> HttpResponse<T> send(final HttpRequest request, final HttpResponse.BodyHandler<T> responseBodyHandler)
				throws IOException, InterruptedException {
			// Every send path rewrites the request first and leaves the actual transfer to the
			// wrapped client.
			return client.send(umleiten(request), responseBodyHandler);
		}

		@Override
		public <T> CompletableFuture<HttpResponse<T>> sendAsync(final HttpRequest request,
				final HttpResponse.BodyHandler<T> responseBodyHandler) {
			return client.sendAsync(umleiten(request), responseBodyHandler);
		}

		@Override
		public <T> CompletableFuture<HttpResponse<T>> sendAsync(final HttpRequest request,
				final HttpResponse.BodyHandler<T> responseBodyHandler,
				final HttpResponse.PushPromiseHandler<T> pushPromiseHandler) {
			return client.sendAsync(umleiten(request), responseBodyHandler, pushPromiseHandler);
		}

		/**
		 * Lifecycle calls go straight to the wrapped client, so shutting down or closing the
		 * wrapper ends that client as well.
		 */
		@Override
		public void shutdown() {
			client.shutdown();
		}

		@Override
		public boolean awaitTermination(final Duration duration) throws InterruptedException {
			return client.awaitTermination(duration);
		}

		@Override
		public boolean isTerminated() {
			return client.isTerminated();
		}

		@Override
		public void shutdownNow() {
			client.shutdownNow();
		}

		@Override
		public void close() {
			client.close();
		}
	}
}
