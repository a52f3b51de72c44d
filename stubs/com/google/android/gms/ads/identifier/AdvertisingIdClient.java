// Stand-in for Google Play services' advertising id (com.google.android.gms:play-services-ads-identifier).
// This machine has no Play services, so there is no advertising id: the call fails as it does on a device
// without them (status 1, SERVICE_MISSING) and the caller's fallback runs.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // This always throws the same exception, even on the main thread, where the Play services
        // call throws IllegalStateException.
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
