// Stand-in for the Facebook SDK's ModelManager (not served here): fetches the app's on-device models
// (GET {graph}/{app id}/model_asset, the Graph address from -Dfacebook.graph.url, the app id from the manifest's
// com.facebook.sdk.ApplicationId meta-data or -Dfacebook.app.id) as an object keyed by use case, keeps the last copy in the SDK's model
// store and the parsed models by use case.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModelCache {
    public static final SharedPreferences preferences =
            SdkContext.applicationContext.getSharedPreferences("com.facebook.internal.MODEL_STORE", Context.MODE_PRIVATE);
    public static final Map<String, ModelInfo> models = new ConcurrentHashMap<>();

    /** The models by use case, or null when the Graph can't be reached or answers no models. */
    public static JSONObject fetch() {
        String graph = System.getProperty("facebook.graph.url");
        Context context = SdkContext.applicationContext;
        if (graph == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String appId = metaData != null && metaData.getString("com.facebook.sdk.ApplicationId") != null
                    ? metaData.getString("com.facebook.sdk.ApplicationId") : System.getProperty("facebook.app.id");
            HttpURLConnection connection = (HttpURLConnection) new URL(graph + "/" + appId
                    + "/model_asset?fields=use_case,version_id,asset_uri,rules_uri,thresholds").openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray data = new JSONObject(out.toString("UTF-8")).getJSONArray("data");
                JSONObject byUseCase = new JSONObject();
                for (int i = 0; i < data.length(); i++) {
                    byUseCase.put(data.getJSONObject(i).getString("use_case"), data.getJSONObject(i));
                }
                return byUseCase.length() > 0 ? byUseCase : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** A model from its JSON, or null when it lacks its use case, version or asset. */
    public static ModelInfo parseModel(JSONObject json) {
        if (json == null || !json.has("use_case") || !json.has("version_id") || !json.has("asset_uri")) {
            return null;
        }
        return new ModelInfo(json.optString("use_case"), json.optInt("version_id"), json.optString("asset_uri"),
                json.optString("rules_uri", null));
    }
}
