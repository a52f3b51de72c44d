/*
 * Gives access to the device's TelephonyManager through a Context, while both subscription lookups
 * always answer null.
 */
package unnamed;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TelephonyHelper {

  /**
   * The list holds at most one manager, and it is empty when the system service is unavailable.
   */
  public List<TelephonyManager> getActiveTelephonyManagers(Context context) {
    ArrayList<TelephonyManager> tmList = new ArrayList<>();
    TelephonyManager tm = getTelephonyManager(context);
    if (tm != null) {
      tmList.add(tm);
    }
    return tmList;
  }

  @Nullable
  public TelephonyManager getTelephonyManager(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Nullable
  public SubscriptionManager getSubscriptionManager(Context context) {
    // Callers must handle null from both subscription methods, since neither one looks anything
    // up.
    return null;
  }

  @Nullable
  public SubscriptionInfo getSubscriptionInfo(Context context, @NonNull TelephonyManager tm) {
    return null;
  }
}
