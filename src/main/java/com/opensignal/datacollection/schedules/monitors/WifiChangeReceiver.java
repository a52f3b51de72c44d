/*
 * Listens for connectivity changes under the WIFI_CONNECTED trigger, but passes the intent on only
 * when MonitorScheduler says that trigger holds. register and unregister start and stop the
 * listening.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;
import unnamed.WifiConnectedReceiver;

public class WifiChangeReceiver extends IntentReceiver {
    public static WifiChangeReceiver instance;

    public static synchronized WifiChangeReceiver getInstance() {
        if (instance == null) {
            instance = new WifiChangeReceiver();
        }
        return instance;
    }

    public WifiChangeReceiver() {
        super(MonitorScheduler.Trigger.WIFI_CONNECTED, "android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Hands a change to a Wi-Fi connection to WifiConnectedReceiver.
     */
    @Override
    public void onReceive(Intent intent) {
        // A new MonitorScheduler is built on each broadcast just to test the trigger.
        if (new MonitorScheduler().triggerHolds(MonitorScheduler.Trigger.WIFI_CONNECTED)) {
            WifiConnectedReceiver.getInstance().onReceive(intent);
        }
    }

    public void unregister() {
        stopListening();
    }

    public void register() {
        startListening();
    }
}
