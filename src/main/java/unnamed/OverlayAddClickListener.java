/*
 * Click handler that opens the overlay editor at the Add entry's order and returns true to mark
 * the click as handled.
 */
package unnamed;

import androidx.preference.Preference;

import com.cyledex.screenstream.PreferenceFragment;

/** "Add overlay" opens the editor for a new overlay, numbered after the last one (the entry's order). */
public class OverlayAddClickListener implements Preference.OnPreferenceClickListener {
    public final PreferenceFragment fragment;
    public final Preference preference;

    public OverlayAddClickListener(PreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        // Uses the stored preference's order, not that of the clicked argument.
        PreferenceFragment.openOverlayEditor(fragment, preference.getOrder());
        return true;
    }
}
