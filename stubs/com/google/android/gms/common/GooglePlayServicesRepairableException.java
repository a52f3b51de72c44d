// Stand-in for Google Play services (com.google.android.gms:play-services-basement): Play services need an
// update or repair by the user.
package com.google.android.gms.common;

/**
 * There is no connection status code or repair intent, unlike the Play services class.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
