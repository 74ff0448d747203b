/*
 * Builds an Apache HttpClient whose https connections accept only the certificate the caller
 * passes in. The certificate is parsed and placed alone in a new in-memory trust store. That store
 * backs the SSLSocketFactory registered on port 443, next to plain http on port 80.
 */
package com.samsung.sidi.carriermatch.server;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

/**
 * Makes the HTTP client ServerCommManager talks to the server with. DefaultHttpClient is used
 * because ServerCommManager sets its timeouts through getParams().
 */
public class HttpClientFactory {

	/**
	 * The client speaks plain http, and https only to a server whose certificate chain ends at the
	 * X.509 certificate (PEM or DER) read from the stream. The stream is read before this returns
	 * and left open for the caller to close. acceptAnyHostname true skips the check that the
	 * certificate names the host; false keeps it.
	 *
	 * @throws IOException when the certificate cannot be read or a trust store made of it
	 */
	public static HttpClient createHttpClient(InputStream certificate, boolean acceptAnyHostname)
			throws IOException {
		SSLSocketFactory socketFactory;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Certificate serverCertificate = certificateFactory.generateCertificate(certificate);

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store; a KeyStore must be loaded before
			// setCertificateEntry will accept an entry.
			trustStore.load(null, null);
			// The alias is only a label. This entry is the store's only trust anchor, so
			// certificates that chain only to the platform's usual authorities are rejected.
			trustStore.setCertificateEntry("server", serverCertificate);

			socketFactory = new SSLSocketFactory(trustStore);
		} catch (GeneralSecurityException e) {
			// Security failures, such as unreadable certificate bytes, reach the caller as the one
			// IOException this method declares.
			throw new IOException("Cannot trust the server certificate", e);
		}
		if (acceptAnyHostname) {
			socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", socketFactory, 443));

		// BasicClientConnectionManager allows only one open connection at a time.
		return new DefaultHttpClient(new BasicClientConnectionManager(schemeRegistry));
	}
}
