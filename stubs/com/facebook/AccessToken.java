// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core), under the obfuscated member
// names the app calls: c() is the current token, and the fields are a expires, b permissions, c declined
// permissions, d expired permissions, e the token, f its source, g last refresh, h the application id, i the user
// id, j the data access expiry. The current token is set by the login stand-in (LoginManager) and, when it changes,
// reported to every AccessTokenTracker.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import unnamed.AccessTokenTracker;

public final class AccessToken {
    private static AccessToken current;

    public final Date a;
    public final Set<String> b;
    public final Set<String> c;
    public final Set<String> d;
    public final String e;
    public final String f;
    public final Date g;
    public final String h;
    public final String i;
    public final Date j;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, Collection<String> expiredPermissions, String accessTokenSource,
            Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        // The SDK rejects an empty token, application id or user id; this accepts them.
        this.e = accessToken;
        this.h = applicationId;
        this.i = userId;
        this.b = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.c = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
        this.d = Collections.unmodifiableSet(new HashSet<>(expiredPermissions));
        this.f = accessTokenSource;
        this.a = expirationTime;
        this.g = lastRefreshTime;
        this.j = dataAccessExpirationTime;
    }

    public static synchronized AccessToken c() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        // Compared by identity, so an equal new token is still reported; the SDK compares with
        // equals and also caches the token.
        if (old != token) {
            AccessTokenTracker.dispatch(old, token);
        }
    }
}
