// Stand-in for the AppLovin SDK's MaxAdListener (com.applovin:applovin-sdk, not served here): the listener of
// a MAX ad's events. The app calls none of its methods.
package com.applovin.mediation;

public interface MaxAdListener {
}
