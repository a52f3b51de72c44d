/*
 * Binds the BATTERY_LOW trigger to the system's low-battery broadcast through IntentReceiver.
 * getInstance is synchronized, so concurrent first calls still share one lazily made receiver.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;

public class BatteryLowReceiver extends IntentReceiver {
    public static BatteryLowReceiver instance;

    public static synchronized BatteryLowReceiver getInstance() {
        if (instance == null) {
            instance = new BatteryLowReceiver();
        }
        return instance;
    }

    public BatteryLowReceiver() {
        super(MonitorScheduler.Trigger.BATTERY_LOW, Intent.ACTION_BATTERY_LOW);
    }
}
