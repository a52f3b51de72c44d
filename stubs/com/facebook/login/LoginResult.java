// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login): the token a login gave.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * There are no recently denied permissions, unlike the SDK's LoginResult.
 */
public class LoginResult {
    public final AccessToken accessToken;
    public final Set<String> recentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }
}
