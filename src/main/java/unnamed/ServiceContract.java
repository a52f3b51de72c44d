/*
 * Header source whose DEFAULT is built once, when the interface is first initialized, from a fresh
 * HeaderProvider builder.
 */
package unnamed;

import java.util.Map;

public interface ServiceContract {
    ServiceContract DEFAULT = begin();

    static ServiceContract begin() {
        HeaderProvider.Builder builder = new HeaderProvider.Builder();
        return new HeaderProvider(builder.headers);
    }

    Map<String, String> getHeaders();

}
