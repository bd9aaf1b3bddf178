/*
 * Wraps the first X509TrustManager that the default TrustManagerFactory gives for the JVM's
 * default trust store, and forwards all three checks to it unchanged. The delegate is looked up
 * once, in the constructor. HttpClientFactory passes an instance into SSLContext.init.
 */
package de.elrovan.web.connector.config;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Decides which server certificates are trusted for the connections to the author's server.
 * It checks against the trust store of the JVM: the one named by the system property
 * javax.net.ssl.trustStore, otherwise the cacerts of the Java installation.
 */
public final class MarfirX509TrustManager implements X509TrustManager {

	private final X509TrustManager standard;

	public MarfirX509TrustManager() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// null selects the JVM's default trust store
			factory.init((KeyStore) null);
			X509TrustManager gefunden = null;
			for (final TrustManager trustManager : factory.getTrustManagers()) {
				// The first X509TrustManager in the array is taken; any later ones are ignored.
				if (trustManager instanceof X509TrustManager x509) {
					gefunden = x509;
					break;
				}
			}
			if (gefunden == null) {
				// Construction fails at once rather than leaving standard null, so the forwarding
				// methods never need to check it.
				throw new IllegalStateException("no X509TrustManager available");
			}
			this.standard = gefunden;
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			// Checked setup exceptions become IllegalStateException, so the constructor declares
			// none; HttpClientFactory sees such a failure as unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		this.standard.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// A chain the default manager rejects raises CertificateException, which ends the TLS
		// handshake with an error.
		this.standard.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standard.getAcceptedIssuers();
	}
}
