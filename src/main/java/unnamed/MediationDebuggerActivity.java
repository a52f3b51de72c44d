/*
 * Activity that shows a list backed by a MediationAdapter and covers it with a centered loading
 * spinner until the adapter reports data. setListAdapter has to run before onStart, because
 * onStart and onDestroy dereference the adapter field directly. setListAdapter also swaps in a
 * data-set observer that removes the spinner on the first change. The spinner, observer and
 * adapter fields are shared between these callbacks.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.applovin.sdk.R;

/**
 * This class represents the mediation debugger activity.
 */
public class MediationDebuggerActivity extends Activity {

    public ListView        listView;
    public MediationAdapter     adapter;
    public FrameLayout     contentView;
    public LoadingSpinner loadingSpinner;
    public DataSetObserver dataObserver;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setTitle("MAX Mediation Debugger");
        setContentView(R.layout.mediation_debugger_activity);

        contentView = (FrameLayout) findViewById(android.R.id.content);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onStart() {
        super.onStart();

        listView.setAdapter(adapter);

        // loaded is an atomic flag. When data is already loaded, no spinner is added. Otherwise
        // any spinner left over from an earlier start is removed before a new one is added, so the
        // content view holds at most one.
        if (!adapter.loaded.get()) {
            if (loadingSpinner != null) {
                loadingSpinner.setVisibility(View.GONE);
                contentView.removeView(loadingSpinner);
                loadingSpinner = null;
            }

            loadingSpinner = new LoadingSpinner(this, 50, android.R.attr.progressBarStyleLarge);
            loadingSpinner.setColor(Color.LTGRAY);

            // Match-parent, centered params lay the spinner over the whole android.R.id.content
            // area, and bringChildToFront keeps it above the list.
            final FrameLayout.LayoutParams loadingSpinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            contentView.addView(loadingSpinner, loadingSpinnerParams);
            contentView.bringChildToFront(loadingSpinner);
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the observer registered in setListAdapter, so the adapter stops notifying this
        // destroyed activity.
        adapter.unregisterDataSetObserver(dataObserver);
    }

    public void setListAdapter(final MediationAdapter adapter, final AdapterOptions adapterOptions) {
        // Remove the previous observer if any
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;

        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Remove the loading spinner once the data changes
                if (loadingSpinner != null) {
                    loadingSpinner.setVisibility(View.GONE);
                    contentView.removeView(loadingSpinner);
                    loadingSpinner = null;
                }
            }
        };
        adapter.registerDataSetObserver(dataObserver);

        adapter.listener = new MediationAdapter.Listener() {

        };

    }
}
