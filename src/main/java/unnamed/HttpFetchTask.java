/*
 * Fetches a URL synchronously over OkHttp after checking for a connected network, then hands the
 * body text to a subclass's parseResult. The outcome is routed under a lock: success goes to
 * FetchManager while fetching is active, and failure goes to the callback's onFailure. A skipped
 * or failed request still reaches parseResult, as an empty string.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class HttpFetchTask {
    /**
     * Replaced on every fetch call, and read under the lock when the result is delivered.
     */
    public FetchCallback callback;

    public final Object lock = new Object();

    public ConnectionEvaluator networkHelper;

    public HttpFetchTask(@NonNull ConnectionEvaluator helper) {
        this.networkHelper = helper;
    }

    public void fetch(@NonNull String request, @NonNull String url, @NonNull FetchCallback listener) {

        this.callback = listener;

        String response = "";
        // An empty request skips the network entirely.
        if (!TextUtils.isEmpty(request)) {
            boolean connected;
            if (PermissionStatus.InstanceHolder.instance.hasNetworkStatePermission()) {
                NetworkInfo activeNetworkInfo;
                ConnectivityManager connectivityManager;
                if (PermissionStatus.InstanceHolder.instance.hasNetworkStatePermission()
                        && (connectivityManager = networkHelper.connectivityManager) != null) {
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                } else {
                    activeNetworkInfo = null;
                }
                connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            } else {
                connected = false;
            }
            if (connected) {
                OkHttpClient client = new OkHttpClient();

                // url is a format string that takes the request as its argument; for example,
                // "q=%s" with request "abc" gives "q=abc".
                Request httpRequest = new Request.Builder()
                        .url((String.format(url, request)))
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0")
                        .build();

                ResponseBody body = null;
                try {
                    Thread.currentThread();
                    // execute() blocks the calling thread until the response arrives.
                    body = client.newCall(httpRequest).execute().body();
                    response = body.string();
                } catch (IOException | IllegalStateException e) {
                    // a failed request leaves the response empty
                } finally {
                    Thread.currentThread();
                    if (body != null) {
                        // Closing the body releases the connection, including when string() threw.
                        body.close();
                    }
                }
            }
        }
        FetchResult result = parseResult(response);

        synchronized (lock) {
            if (callback != null) {
                if (result.isSuccessful()) {
                    FetchCallback target = callback;
                    // A successful result that arrives while FetchState.active is false is dropped
                    // without calling onFailure. Handled results reset the owner's failureCount to
                    // 0.
                    if (FetchState.active.get()) {
                        FetchManager.handleResult(target.owner, result, target.valueA, target.valueB);
                        target.owner.failureCount = 0;
                    }
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    public abstract FetchResult parseResult(String response);
}
