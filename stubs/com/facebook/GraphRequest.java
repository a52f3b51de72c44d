// Stand-in for the Facebook SDK's GraphRequest (com.facebook.android:facebook-core), under the obfuscated names
// the app calls: a(token, path, callback) is newGraphPathRequest, f the parameters, c() executeAsync, e the
// Callback (a(response)) and h the progress callback. The requests are answered by the in-memory graph
// (com.facebook.Graph) on a background thread and the callback runs on the main thread, as with the SDK.
// newPostRequest makes a POST (e.g. creating a live video).
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;

import unnamed.FacebookResponse;

public class GraphRequest {
    public interface e {
        void a(FacebookResponse response);
    }

    public interface h extends e {
        void a(long current, long max);
    }

    public final AccessToken accessToken;
    public final String graphPath;
    public final String method;
    public final e callback;
    public Bundle f = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, String method, e callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest a(AccessToken accessToken, String graphPath, e callback) {
        return new GraphRequest(accessToken, graphPath, "GET", callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            e callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath, "POST", callback);
        if (graphObject != null) {
            for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.f.putString(key, graphObject.opt(key).toString());
            }
        }
        return request;
    }

    /**
     * Returns nothing; the SDK's executeAsync returns the GraphRequestAsyncTask it starts.
     */
    public void c() {
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            FacebookResponse response = Graph.request(accessToken == null ? null : accessToken.e, method,
                    graphPath, f == null ? new Bundle() : f);
            if (callback != null) {
                // Only the final callback runs; an h's progress method is never called, unlike the
                // SDK, which reports upload progress to it.
                main.post(() -> callback.a(response));
            }
        });
    }
}
