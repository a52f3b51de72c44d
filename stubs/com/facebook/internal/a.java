// Stand-in for the Facebook SDK's AppCall (com.facebook.internal, obfuscated a as the app uses it): one call to a
// Facebook dialog, identified by its call id (field a).
package com.facebook.internal;

import java.util.UUID;

public class a {
    public final UUID a = UUID.randomUUID();
}
