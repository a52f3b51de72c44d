// Stand-in for the Google Mobile Ads SDK's legacy AdRequest.ErrorCode (com.google.ads, not served here): why an ad
// request failed.
package unnamed;

public enum AdRequestError {
    INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
