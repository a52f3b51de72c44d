/*
 * Splits a switch preference row into two actions. Tapping the switch adds or removes an overlay,
 * and tapping elsewhere on the row opens the overlay editor. Both run only when clickListener is
 * set, and it is then cast to OverlaySwitchListener. That listener's preference order is the key
 * into AppContext.overlays.
 */
package com.cyledex.screenstream.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.cyledex.screenstream.PreferenceFragment;

import java.util.SortedMap;

import unnamed.Overlay;
import unnamed.AppContext;
import unnamed.OverlaySwitchListener;

public class SwitchClickPreference extends SwitchPreference {
	/**
	 * Has no methods; the click handlers cast the assigned listener to OverlaySwitchListener to
	 * reach its fragment and preference.
	 */
	public interface ClickListener {
	}
	public ClickListener clickListener = null;

	public SwitchClickPreference(Context context) {
		super(context);
	}

	public SwitchClickPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchClickPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Depth-first search that returns the first Switch found, or null when the tree holds none.
	 */
	public final Switch findSwitch(View view) {
		if (view instanceof Switch) {
			return (Switch) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				// Nested groups are searched before the direct-child check, so a switch deeper in
				// an earlier child wins over a later direct child.
				if (v instanceof ViewGroup) {
					Switch found = findSwitch(v);
					if (null != found)
						return found;
				}
				if (v instanceof Switch) {
					return (Switch) v;
				}
			}
		}
		return null;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder view) {
		super.onBindViewHolder(view);
		Switch _switch = findSwitch(view.itemView);
		if (null != _switch) {
			// Replaces the switch's own click handling, so toggling it drives the overlay list
			// directly.
			_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != clickListener) {
						OverlaySwitchListener l = (OverlaySwitchListener) clickListener;
						if (((Switch) v).isChecked()) {
							// Checked adds an overlay under the preference's order; unchecked
							// removes that order's entry and releases it, doing nothing if no
							// entry exists.
							AppContext.addOverlay(l.preference.getOrder(), l.fragment.getActivity());
						} else {
							int order = l.preference.getOrder();
							SortedMap<Integer, Overlay> overlays = AppContext.overlays;
							if (overlays != null) {
								Overlay overlay = overlays.remove(Integer.valueOf(order));
								if (overlay != null)
									overlay.release();
							}
						}
					}
				}
			});
			// Shows the stored value, treating a key that was never written as on.
			_switch.setChecked(getSharedPreferences().getBoolean(getKey(), true));
			_switch.setFocusable(true);
			_switch.setEnabled(true);
		}
		// Row click is separate from the switch click above, so tapping the row's text opens the
		// editor without toggling.
		view.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					OverlaySwitchListener l = (OverlaySwitchListener) clickListener;
					PreferenceFragment.openOverlayEditor(l.fragment, l.preference.getOrder());
				}
			}
		});
	}
}
