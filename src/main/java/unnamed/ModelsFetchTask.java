/*
 * Loads model definitions into ModelCache and turns on the features whose models are present. A
 * successful fetch is saved in preferences under "models"; when the fetch yields null, the saved
 * copy is parsed instead. Any exception that escapes these steps ends the run, and nothing after
 * the failing step is enabled.
 */
package unnamed;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelsFetchTask implements Runnable {
    public ModelsFetchTask() {
    }

    @Override
    public void run() {
        try {
            JSONObject modelRanges = ModelCache.fetch();
            if (modelRanges != null) {
                ModelCache.preferences.edit().putString("models", modelRanges.toString()).apply();
            } else {
                String storedModels = ModelCache.preferences.getString("models", "");
                modelRanges = new JSONObject(storedModels);
            }

            Iterator<String> keys = modelRanges.keys();

            // A JSONException stops parsing at that key, but the models already cached stay, and
            // the feature checks below still run.
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    ModelInfo info = ModelCache.parseModel(modelRanges.getJSONObject(key));
                    if (info != null) {
                        ModelCache.models.put(key, info);
                    }
                }
            } catch (JSONException jsonException) {
            }

            if (ModelCache.models.containsKey("SUGGEST_EVENT")) {

                Locale locale = null;
                try {
                    com.facebook.internal.m0.b();
                    locale = SdkContext.applicationContext.getResources().getConfiguration().locale;
                } catch (Exception ex) {
                }

                // Suggested events are enabled when the language contains "en", or when the locale
                // could not be read and stays null.
                if (locale == null || locale.getLanguage().contains("en"))
                    FeatureChecker.enable(com.facebook.internal.p.SuggestedEvents, new SuggestedEventsFeature());
            }

            if (ModelCache.models.containsKey("DATA_DETECTION_ADDRESS")) {
                FeatureChecker.enable(com.facebook.internal.p.PIIFiltering, new PiiFilteringFeature());
            }

        } catch (Exception e) {
        }
    }
}
