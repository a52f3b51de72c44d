/*
 * Mutable pair of a request's JSON body and its RequestConfig; both fields can be reassigned after
 * construction.
 */
package unnamed;

import org.json.JSONObject;

public final class AdRequestData {

    public RequestConfig config;
    public JSONObject json;

    public AdRequestData(JSONObject json, RequestConfig provider) {
        config = provider;
        this.json = json;
    }
}
