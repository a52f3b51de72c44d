// Stand-in for Google Play services' location API (com.google.android.gms:play-services-location), which no
// registry here serves: an activity entered or left, at a time since boot.
package com.google.android.gms.location;

/**
 * Unlike the Play services class, this stub is a plain object that is not Parcelable, so it cannot
 * travel in an Intent's extras the way the real event does.
 */
public class ActivityTransitionEvent {
    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public long getElapsedRealTimeNanos() {
        return elapsedRealTimeNanos;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ActivityTransitionEvent)) return false;
        ActivityTransitionEvent event = (ActivityTransitionEvent) other;
        return event.activityType == activityType && event.transitionType == transitionType
                && event.elapsedRealTimeNanos == elapsedRealTimeNanos;
    }

    @Override
    public int hashCode() {
        return (activityType * 31 + transitionType) * 31 + Long.hashCode(elapsedRealTimeNanos);
    }
}
