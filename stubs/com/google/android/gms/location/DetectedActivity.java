// Stand-in for Google Play services' location API (com.google.android.gms:play-services-location), which no
// registry here serves: an activity that the recognizer detected, with its confidence in percent.
package com.google.android.gms.location;

public class DetectedActivity {
    private final int activityType;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DetectedActivity && ((DetectedActivity) other).activityType == activityType
                && ((DetectedActivity) other).confidence == confidence;
    }

    @Override
    public int hashCode() {
        return activityType * 31 + confidence;
    }
}
