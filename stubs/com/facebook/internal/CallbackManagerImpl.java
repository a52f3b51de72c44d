// Stand-in for the Facebook SDK's CallbackManagerImpl (facebook-core): the callbacks registered per request
// code (login: 0xface = 64206), each given the activity results with its code.
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import unnamed.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // Only this instance's callbacks are tried; the SDK falls back to statically registered
        // ones.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
