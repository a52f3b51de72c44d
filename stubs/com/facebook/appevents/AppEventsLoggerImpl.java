// Stand-in for the Facebook SDK's AppEventsLoggerImpl (not served here), under the obfuscated name the app calls:
// a(name, params) = logEvent, which queues the event (with its time) for the next flush to the Graph.
package com.facebook.appevents;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLoggerImpl {
    public static final List<JSONObject> queuedEvents = new CopyOnWriteArrayList<>();

    public void a(String eventName, Bundle parameters) {
        try {
            JSONObject event = new JSONObject().put("_eventName", eventName).put("_logTime", System.currentTimeMillis() / 1000);
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    // Any value is turned into text; the SDK rejects parameter values that are not
                    // strings or numbers.
                    event.put(key, String.valueOf(parameters.get(key)));
                }
            }
            queuedEvents.add(event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
