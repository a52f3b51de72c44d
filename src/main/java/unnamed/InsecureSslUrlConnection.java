/*
 * Opens HTTPS connections through the parent factory and installs a CustomSslSocketFactory on each
 * before returning it.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class InsecureSslUrlConnection extends HttpConnectionFactory {

	public InsecureSslUrlConnection(@NonNull NamedEndpoint namedEndpoint, long timeoutMs) {
		super(namedEndpoint, timeoutMs);
		final String name = namedEndpoint.name;
	}

	@Override
	public HttpURLConnection openConnection() {
		// The cast assumes an HTTPS endpoint; a plain HTTP connection would throw
		// ClassCastException here.
		HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) super.openConnection();
		// If the custom factory cannot be built, the exception is dropped and the connection keeps
		// the socket factory it already had.
		try {
			httpsUrlConnection.setSSLSocketFactory(new CustomSslSocketFactory());
		} catch (KeyManagementException | NoSuchAlgorithmException ignored) {
		}
		return httpsUrlConnection;
	}
}
