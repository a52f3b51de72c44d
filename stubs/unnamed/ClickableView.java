// Stand-in for the AppLovin SDK's clickable ad view (not served here): a view that remembers where it was last
// touched down.
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class ClickableView extends View {
    private PointF lastClickLocation;

    public ClickableView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastClickLocation = new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    public PointF getAndClearLastClickLocation() {
        PointF location = lastClickLocation;
        lastClickLocation = null;
        return location;
    }
}
