/*
 * Merges several ContentValuesProviders into one row. The Builder collects the non-null parts and
 * the constructor copies them. fillValues then lets each part write into the same ContentValues in
 * insertion order, so when two parts share a key the later part's value wins.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Several records written as one row.
 */
public class MeasurementResult implements ContentValuesProvider {
    public final List<ContentValuesProvider> parts;

    public MeasurementResult(Builder builder) {
        // Copied, so parts added to the builder afterwards do not change this result.
        parts = new ArrayList<>(builder.parts);
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        for (ContentValuesProvider part : parts) {
            part.fillValues(values);
        }
        return values;
    }

    public static class Builder {
        public final List<ContentValuesProvider> parts = new ArrayList<>();

        public Builder add(ContentValuesProvider part) {
            if (part != null) {
                parts.add(part);
            }
            return this;
        }
    }
}
