/*
 * Supplies share parameter bundles for one app call and one piece of share content. Utils builds
 * each bundle from appCall.a, the content and the shouldFilter flag.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.internal.f;
import com.facebook.share.model.ShareContent;

public class ShareParams implements f {
    public final ShareContent content;
    public final boolean shouldFilter;
    public final com.facebook.internal.a appCall;

    public ShareParams(ShareDialogProvider.Builder builder, com.facebook.internal.a appCall, ShareContent content, boolean shouldFilter) {
        this.appCall = appCall;
        this.content = content;
        this.shouldFilter = shouldFilter;
    }

    @Override
    public Bundle a() {
        // a() builds the legacy form with createLegacyParameters, while getParameters uses
        // createParameters.
        return Utils.createLegacyParameters(appCall.a, content, shouldFilter);
    }

    @Override
    public Bundle getParameters() {
        return Utils.createParameters(appCall.a, content, shouldFilter);
    }
}
