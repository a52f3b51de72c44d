/*
 * Marker interface that adds no members, so implementers receive exactly the ad callbacks of
 * MaxAdListener.
 */
package unnamed;

import com.applovin.mediation.MaxAdListener;

public interface AdListenerBridge extends MaxAdListener {
}
