/*
 * Measures the app's standby bucket into a StandbyBucketProvider that the record measurement
 * returns.
 */
package unnamed;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

public class ApplicationStatusMeasurement extends RecordMeasurement {
    public ApplicationStatusMeasurement() {
        super(MeasurementType.APPLICATION_STATUS);
    }

    @Override
    public ContentValuesProvider measure() {
        StandbyBucketProvider provider = new StandbyBucketProvider();
        UsageStatsManager usage = (UsageStatsManager) AppContext.context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The bucket is read only on API 28 or later and when the usage service exists. Otherwise
        // the provider keeps its own default bucket value.
        if (usage != null && Build.VERSION.SDK_INT >= 28) {
            provider.bucket = usage.getAppStandbyBucket();
        }
        return provider;
    }
}
