/*
 * A single callback that receives an Android Intent.
 */
package unnamed;

import android.content.Intent;

public interface ScheduleListener {
    void onReceive(Intent intent);
}
