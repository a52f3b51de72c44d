/*
 * Feeds connectivity-change broadcasts to IntentReceiver under the WIFI_DISCONNECTED trigger, the
 * same action that WifiChangeReceiver listens to. One shared receiver is created lazily by the
 * synchronized getInstance.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.Intent;

import unnamed.IntentReceiver;
import unnamed.MonitorScheduler;

public class WifiDisconnectedReceiver extends IntentReceiver {
    public static WifiDisconnectedReceiver instance;

    public static synchronized WifiDisconnectedReceiver getInstance() {
        if (instance == null) {
            instance = new WifiDisconnectedReceiver();
        }
        return instance;
    }

    public WifiDisconnectedReceiver() {
        super(MonitorScheduler.Trigger.WIFI_DISCONNECTED, "android.net.conn.CONNECTIVITY_CHANGE");
    }
}
