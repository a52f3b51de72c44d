// Stand-in for the Facebook SDK's FeatureManager.Feature (obfuscated p as the app uses it): features gated by
// the app's settings.
package com.facebook.internal;

public enum p {
    SuggestedEvents, PIIFiltering
}
