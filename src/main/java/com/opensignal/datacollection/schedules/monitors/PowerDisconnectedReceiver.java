/*
 * Maps the system's power-disconnected broadcast to the POWER_DISCONNECTED trigger through
 * IntentReceiver. getInstance lazily makes one shared receiver and holds the class lock, so racing
 * first calls still get the same object.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;

public class PowerDisconnectedReceiver extends IntentReceiver {
    public static PowerDisconnectedReceiver instance;

    public static synchronized PowerDisconnectedReceiver getInstance() {
        if (instance == null) {
            instance = new PowerDisconnectedReceiver();
        }
        return instance;
    }

    public PowerDisconnectedReceiver() {
        super(MonitorScheduler.Trigger.POWER_DISCONNECTED, Intent.ACTION_POWER_DISCONNECTED);
    }
}
