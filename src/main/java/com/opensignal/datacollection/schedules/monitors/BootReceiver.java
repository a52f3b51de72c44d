/*
 * Turns the boot broadcast into a DEVICE_BOOT routine event: it clears the stored shutting-down
 * flag and dispatches through RoutineService. As an EventMonitor, startMonitor and stopMonitor
 * switch the manifest component on and off, and a disabled component receives no broadcasts.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.opensignal.datacollection.routines.RoutineService;

import unnamed.AppContext;
import unnamed.DeviceInfoSource;
import unnamed.EventMonitor;
import unnamed.MonitorScheduler;

/**
 * Declared in the manifest for BOOT_COMPLETED, disabled until monitoring starts.
 */
public class BootReceiver extends BroadcastReceiver implements EventMonitor {
    public static BootReceiver instance;

    public static synchronized BootReceiver getInstance() {
        if (instance == null) {
            instance = new BootReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        if (AppContext.context == null) {
            // This may be the first code that runs after boot, so the shared context is filled in
            // before anything else uses it.
            AppContext.context = context.getApplicationContext();
        }
        DeviceInfoSource.Holder.INSTANCE.getPreferences().edit().putBoolean("is_device_shutting_down", false).apply();
        RoutineService.dispatchEvent(MonitorScheduler.Trigger.DEVICE_BOOT, null);
    }

    private void setEnabled(boolean enabled) {
        // AppContext.context must already be set; DONT_KILL_APP keeps the running process alive
        // when the component state changes.
        AppContext.context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(AppContext.context, BootReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void startMonitor() {
        setEnabled(true);
    }

    @Override
    public void stopMonitor() {
        setEnabled(false);
    }
}
