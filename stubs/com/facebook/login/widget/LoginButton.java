// Stand-in for the Facebook SDK's LoginButton (com.facebook.android:facebook-login): a button that logs in
// with the permissions set on it through its LoginManager (result to the fragment set on it), or logs out when a
// token is current. Under the obfuscated names the app calls: a(button) its activity, a(button, settings) shows the
// app settings' tool tip (nux) on it when they enable one.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.internal.r;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private final List<String> permissions = new ArrayList<>();
    private Fragment fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(AccessToken.c() == null ? "Continue with Facebook" : "Log out");
        setOnClickListener(v -> {
            // This logs out at once, while the SDK's button asks for confirmation in a dialog by
            // default.
            if (AccessToken.c() != null) {
                getLoginManager().logOut();
                setText("Continue with Facebook");
            } else if (fragment != null) {
                getLoginManager().logInWithPublishPermissions(fragment, permissions);
                // The label changes before the login result is in, even if the login is cancelled
                // or fails, while the SDK's button follows the current token.
                setText("Log out");
            }
        });
    }

    public void setPublishPermissions(List<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    public static Activity a(LoginButton button) {
        Context context = button.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        throw new IllegalStateException("Unable to get Activity.");
    }

    public static void a(LoginButton button, r settings) {
        if (settings != null && settings.nuxEnabled && button.getVisibility() == VISIBLE) {
            button.setTooltipText(settings.nuxContent);
        }
    }
}
