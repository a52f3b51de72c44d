// Stand-in for Google's consent SDK (com.google.android.ads.consent:consent-library), which no registry here
// serves: the user's consent to ad personalisation.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
