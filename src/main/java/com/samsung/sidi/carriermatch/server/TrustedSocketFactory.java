package com.samsung.sidi.carriermatch.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https sockets of HttpClientFactory's client, made by an SSL socket factory that trusts the
 * server certificate. The handshake runs while connecting, so an untrusted server fails the
 * request there.
 */
class TrustedSocketFactory implements SchemeLayeredSocketFactory {
	private final SSLSocketFactory sslSocketFactory;
	private final boolean acceptAnyHostname;

	TrustedSocketFactory(SSLSocketFactory sslSocketFactory, boolean acceptAnyHostname) {
		this.sslSocketFactory = sslSocketFactory;
		this.acceptAnyHostname = acceptAnyHostname;
	}

	@Override
	public Socket createSocket(HttpParams params) throws IOException {
		return sslSocketFactory.createSocket();
	}

	/**
	 * Connects within the connection timeout, reads with the socket timeout, then shakes hands.
	 */
	@Override
	public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress,
			InetSocketAddress localAddress, HttpParams params) throws IOException {
		SSLSocket sslSocket = (SSLSocket) (socket != null ? socket : createSocket(params));
		if (localAddress != null) {
			sslSocket.bind(localAddress);
		}
		checkHostname(sslSocket);

		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		try {
			sslSocket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
		}
		sslSocket.startHandshake();
		return sslSocket;
	}

	/**
	 * Layers TLS over a connected socket, as through a proxy tunnel.
	 */
	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, target, port, true);
		checkHostname(sslSocket);
		sslSocket.startHandshake();
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}

	/**
	 * Unless any host name is accepted, the handshake also checks that the certificate names the
	 * host connected to, as browsers do for https.
	 */
	private void checkHostname(SSLSocket sslSocket) {
		if (!acceptAnyHostname) {
			SSLParameters sslParameters = sslSocket.getSSLParameters();
			sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(sslParameters);
		}
	}
}
