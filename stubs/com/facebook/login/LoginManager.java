// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). The login dialog is
// plain: the user of the in-memory graph (com.facebook.Graph) accepts and grants what is asked. As with the SDK,
// the result comes back as an activity result (request code 0xface) to the fragment that asked, or to the
// registered callback manager for an activity; that hands it to the registered callback and makes the token
// current. logOut() clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.Graph;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import unnamed.CallbackManager;
import unnamed.FacebookCallback;

public class LoginManager {
    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        callback.onCancel();
                        return true;
                    }
                    AccessToken token = Graph.token(data.getStringExtra("access_token"));
                    if (token == null) {
                        callback.onError(new unnamed.ErrorReportException("Login failed: unknown access token"));
                        return true;
                    }
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token, token.b));
                    return true;
                });
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        Intent data = result(permissions);
        new Handler(Looper.getMainLooper()).post(() ->
                fragment.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data));
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent data = result(permissions);
        CallbackManager manager = callbackManager;
        // The callback manager is taken as registered at the time of the call, and with none
        // registered the result is dropped; the SDK returns the result to the activity's
        // onActivityResult instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager != null) {
                manager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    private static Intent result(Collection<String> permissions) {
        return new Intent().putExtra("access_token", Graph.logIn(permissions).e);
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
