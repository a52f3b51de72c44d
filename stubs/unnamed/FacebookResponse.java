// Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse, here under the name the app's
// package gives it): the answer to a Graph request, either an error message or the JSON object.
package unnamed;

import org.json.JSONObject;

public class FacebookResponse {
    public final String error;
    public final JSONObject jsonObject;

    public FacebookResponse(String error, JSONObject jsonObject) {
        this.error = error;
        this.jsonObject = jsonObject;
    }
}
