/*
 * Pairs the BATTERY_OKAY trigger with the battery-okay broadcast through IntentReceiver, with one
 * receiver shared by all callers; getInstance creates it on first use under the class lock.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;

public class BatteryOkayReceiver extends IntentReceiver {
    public static BatteryOkayReceiver instance;

    public static synchronized BatteryOkayReceiver getInstance() {
        if (instance == null) {
            instance = new BatteryOkayReceiver();
        }
        return instance;
    }

    public BatteryOkayReceiver() {
        super(MonitorScheduler.Trigger.BATTERY_OKAY, Intent.ACTION_BATTERY_OKAY);
    }
}
