/*
 * On each metadata change, reads the metadata Bundle from the object returned by
 * AbstractAdViewAdapter.zzb(adapter) and passes it to zzb on the object returned by zza(adapter).
 * If either lookup gives null, nothing happens.
 */
package unnamed;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.AdMetadataListener;

/**
 * Forwards ad metadata changes of the adapter's ad to its listener.
 */
public final class AdMetadataForwarder extends AdMetadataListener {
    public final AbstractAdViewAdapter adapter;

    public AdMetadataForwarder(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdMetadataChanged() {
        // Both lookups are done again in the body, so each call to zza and zzb happens twice per
        // change.
        if (AbstractAdViewAdapter.zzb(adapter) != null && AbstractAdViewAdapter.zza(adapter) != null) {
            Bundle adMetadata = AbstractAdViewAdapter.zzb(adapter).getAdMetadata();
            AbstractAdViewAdapter.zza(adapter).zzb(adMetadata);
        }
    }
}
