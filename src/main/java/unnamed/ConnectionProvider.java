/*
 * Supplies an HTTP connection along with a name and its URL.
 */
package unnamed;

import java.net.HttpURLConnection;

public interface ConnectionProvider {
    HttpURLConnection openConnection();

    String getName();

    String getUrlString();
}
