/*
 * Lists every measurement kind, each tied to the class that performs it, and lets the constant
 * itself act as that measurement. Each constant lazily creates one instance of its class through
 * reflection on first use and forwards listener registration, configuration, result counts,
 * continuous monitors and single results to it. Because an enum constant exists once per class
 * loader, that instance and its listeners are shared by all callers of the constant. EMPTY and
 * DAILY have no class, so their calls fall back to no-ops, zero or an empty set, except
 * getSingleResult, which throws.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public enum MeasurementType implements FinishListenable, CheckTask, MeasurementGroup {

    EMPTY(null),
    CORE(CoreMeasurement.class),
    CORE_X_REPORT(CoreReportMeasurement.class),
    CORE_X_SPEED(SpeedTestModule.class),
    CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST(YoutubeVideoTestMeasurement.class),
    CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST(OpensignalVideoTestMeasurement.class),
    CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST(FacebookVideoTestMeasurement.class),
    CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST(NetflixVideoTestMeasurement.class),
    CORE_X_UDP(UdpDataCollector.class),
    UDP(UdpSpeedTest.class),
    CALL_IN_OUT(CallInOutMeasurement.class),
    DAILY(null),
    TIME(TimeMeasurement.class),
    DATA_USAGE(DataUsageMeasurement.class),
    APP_DATA_USAGE(AppDataUsageMeasurement.class),
    SIGNAL_STRENGTH(SignalStrengthModule.class),
    CURRENT_CELL_LOC(CurrentCellLocationMeasurement.class),
    CURRENT_WIFI(CurrentWifiMeasurement.class),
    PRESSURE(PressureMeasurement.class),
    LIGHT(LightMeasurement.class),
    SIGNIFICANT_MOTION(SignificantMotionMeasurement.class),
    STEP_OCCURRED(StepOccurredMeasurement.class),
    SCREEN_ON_OFF(ScreenOnOffMeasurement.class),
    LOCATION(LocationMeasurement.class),
    WIFI_ON_OFF(WifiStateCollector.class),
    WIFI_CONNECTED(WifiOnOffTask.class),
    SERVICE_STATE(ServiceStateMeasurement.class),
    CALL_PARAMETERS(CallParametersMeasurement.class),
    HUMIDITY(HumidityMeasurement.class),
    PERMISSION_MEASUREMENT(PermissionMeasurement.class),
    TEMPERATURE(TemperatureMeasurement.class),
    BATTERY(BatteryMeasurement.class),
    CHECK_INTENSIVE_DATA_TRANSFER(IntensiveDataTransferMeasurement.class),
    SPEED(SpeedMeasurement.class),
    DEVICE_ON_OFF(DeviceOnOffMeasurement.class),
    CHECK_HAS_RECENT_LOCATION(RecentLocationCheckTask.class),
    /**
     * CHECK_BATTERY_LEVEL uses the same class as BATTERY but, as a separate constant, gets its own
     * instance.
     */
    CHECK_BATTERY_LEVEL(BatteryMeasurement.class),
    POWER_ON_OFF(PowerOnOffMeasurement.class),
    SYSTEM_STATUS(SystemStatusMeasurement.class),
    APPLICATION_STATUS(ApplicationStatusMeasurement.class),
    ESIM_STATUS(EsimStatusMeasurement.class),
    CELL_SCAN(CellScanMeasurement.class),
    PUBLIC_IP(PublicIpMeasurement.class),
    PROXIMITY(ProximityMeasurement.class),
    FIVE_G_FIELDS(FiveGFieldsMeasurement.class),
    NETWORK_CAPABILITIES(NetworkCapabilitiesMeasurement.class);

    /**
     * Null for constants with nothing to instantiate.
     */
    public final Class<? extends Measurement> measurementType;

    /**
     * Created once by ensureMeasurement and kept for the life of the constant.
     */
    public Measurement measurement;
    public FinishListenable finishListenable;

    MeasurementType(Class<? extends Measurement> myClass) {
        measurementType = myClass;
    }

    @Override
    public void addFinishListener(FinishListener listener) {
        ensureMeasurement();
        if (finishListenable != null) {
            finishListenable.addFinishListener(listener);
        }
    }

    @Override
    public void removeFinishListener(FinishListener listener) {
        ensureMeasurement();
        if (finishListenable != null) {
            finishListenable.removeFinishListener(listener);
        }
    }

    @NonNull
    @Override
    public Set<ContinuousMonitor> getContinuousMonitors() {
        ensureMeasurement();

        // Only measurements that are also MeasurementGroups report monitors; others get a fresh
        // empty set on each call.
        if (measurement instanceof MeasurementGroup) {
            return ((MeasurementGroup) measurement).getContinuousMonitors();
        } else {
            return new HashSet<>();
        }
    }

    @Override
    public int getResultCount() {
        ensureMeasurement();
        if (measurement != null) {
            return measurement.getResultCount();
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public ContentValuesProvider getSingleResult() {
        ensureMeasurement();

        // Scan-style measurements that are not CheckTasks, and constants with no class, make this
        // throw rather than return null.
        if (!(measurement instanceof CheckTask)) {
            throw new IllegalStateException("We've tried to receive a single result for something that does not have one (perhaps it is a ScanMeasurement)");
        } else {
            return ((CheckTask) measurement).getSingleResult();
        }
    }

    /**
     * Every delegating method calls this first, so no caller needs to create the measurement
     * itself.
     */
    public final void ensureMeasurement() {
        try {
            if (measurement == null && measurementType != null) {
                // newInstance needs an accessible no-argument constructor; an abstract class or a
                // missing one raises InstantiationException and a private one
                // IllegalAccessException, both rethrown as IllegalStateException.
                measurement = measurementType.newInstance();
                // Every measurement class must implement FinishListenable; if the cast fails,
                // measurement stays set and finishListenable stays null, so later calls skip
                // creation.
                finishListenable = (FinishListenable) measurement;
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException("Could not retrieve measurement");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Have you made the constructor for this measurement private? " + (measurementType.getCanonicalName()) + " ex: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void configure(RoutineInstruction config) {
        ensureMeasurement();
        if (measurement != null) {
            measurement.configure(config);
        }
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        // Returning the constant itself lets it stand in wherever a measurement's type is asked
        // for.
        return this;
    }
}
