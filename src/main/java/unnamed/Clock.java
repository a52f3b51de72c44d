package unnamed;

import android.content.Context;

public class Clock {
    public static Context getApplicationContext() {
        return AppContext.context;
    }
}
