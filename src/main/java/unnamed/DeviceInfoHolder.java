/*
 * Holds one TelephonyHelper, created when this class is first loaded.
 */
package unnamed;

public class DeviceInfoHolder {
    public static final TelephonyHelper telephonyHelper = new TelephonyHelper();
}
