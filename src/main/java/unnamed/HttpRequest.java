/*
 * Read-only view of an HTTP request's headers, method, parameters and URI.
 */
package unnamed;

import java.util.Map;

public interface HttpRequest {
  Map<String, String> getHeaders();

  HttpMethod getMethod();

  @Deprecated
  Map<String, String> getParms();

  String getUri();
}
