/*
 * Dialog dismiss listener that runs a stored action each time a dismissal is reported.
 */
package unnamed;

import android.content.DialogInterface;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;

public class DismissRunnableListener implements DialogInterface.OnDismissListener {
    public final Runnable onDismissAction;

    public DismissRunnableListener(MaxFullscreenAdImpl adImpl, Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The action runs synchronously inside the dismiss callback, so a slow action delays that
        // callback.
        onDismissAction.run();
    }
}
