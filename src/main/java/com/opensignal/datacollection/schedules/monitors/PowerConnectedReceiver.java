/*
 * Ties the POWER_CONNECTED trigger to the power-connected broadcast through IntentReceiver. A
 * single receiver is created on the first getInstance call, which is synchronized so threads
 * cannot race to make two.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;

public class PowerConnectedReceiver extends IntentReceiver {
    public static PowerConnectedReceiver instance;

    public static synchronized PowerConnectedReceiver getInstance() {
        if (instance == null) {
            instance = new PowerConnectedReceiver();
        }
        return instance;
    }

    public PowerConnectedReceiver() {
        super(MonitorScheduler.Trigger.POWER_CONNECTED, Intent.ACTION_POWER_CONNECTED);
    }
}
