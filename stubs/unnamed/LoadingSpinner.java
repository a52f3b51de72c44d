// Stand-in for the AppLovin SDK's loading spinner (not served here): a centred progress bar of the given size
// (dp) and style.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingSpinner extends FrameLayout {
    public final ProgressBar progressBar;

    public LoadingSpinner(Context context, int sizeDp, int styleAttr) {
        super(context);
        progressBar = new ProgressBar(context, null, styleAttr);
        progressBar.setIndeterminate(true);
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
