/*
 * Each create call builds a new SSLContext for TLSv1.3 around a new MarfirX509TrustManager, limits
 * the client's SSL parameters to that protocol, and sets a ten-second connect timeout. The built
 * HttpClient is then passed through Aussenserver.umleiten, and that method's result is returned.
 * Nothing is cached, so every call repeats the whole setup.
 */
package de.elrovan.web.connector.util;

import de.elrovan.core.Aussenserver;
import de.elrovan.web.connector.config.MarfirX509TrustManager;

import java.net.http.HttpClient;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

/**
 * The one place where the web connector clients get their HttpClient. Like
 * AbstractRestClient.createSSLContext() it allows TLS 1.3 only and trusts what
 * MarfirX509TrustManager trusts; HttpsURLConnection defaults do not reach java.net.http.
 * With the setting of Aussenserver the client talks to the local replacement server instead.
 */
public final class HttpClientFactory {

	/**
	 * Without a connect timeout an unreachable server would hold the caller for minutes.
	 */
	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(10);

	private static final String PROTOKOLL = "TLSv1.3";

	private HttpClientFactory() {
	}

	public static HttpClient create() {
		final SSLParameters parameter = new SSLParameters();
		// The protocol list is also set on the client, so the handshake offers only TLSv1.3.
		parameter.setProtocols(new String[] { PROTOKOLL });
		return Aussenserver.umleiten(HttpClient.newBuilder()
				.sslContext(createSSLContext())
				.sslParameters(parameter)
				.connectTimeout(CONNECT_TIMEOUT)
				.build());
	}

	private static SSLContext createSSLContext() {
		try {
			final SSLContext secureContext = SSLContext.getInstance(PROTOKOLL);
			// Null key managers and a null SecureRandom leave both to the installed security
			// providers' defaults.
			secureContext.init(null, new TrustManager[] { new MarfirX509TrustManager() }, null);
			return secureContext;
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			// Both checked exceptions are rethrown unchecked, so create declares none. A failure
			// inside MarfirX509TrustManager's constructor also surfaces here as
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
