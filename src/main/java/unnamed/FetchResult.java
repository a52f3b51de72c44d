package unnamed;

import android.text.TextUtils;

/**
 * A resolved stream URL; empty when none was found.
 */
public class FetchResult {
    public String url;

    public FetchResult(String url) {
        this.url = url;
    }

    public boolean isSuccessful() {
        return !TextUtils.isEmpty(url);
    }
}
