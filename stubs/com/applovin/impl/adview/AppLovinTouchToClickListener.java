// Stand-in for the AppLovin SDK's AppLovinTouchToClickListener (not served here): its click callback, which
// gets the view and where it was touched.
package com.applovin.impl.adview;

import android.graphics.PointF;
import android.view.View;

public class AppLovinTouchToClickListener {
    public interface OnClickListener {
        void onClick(View view, PointF point);
    }
}
