/*
 * Stores the settings fragment and the overlay's switch entry, kept as a plain Preference, both
 * fixed at construction for use by the listener's callbacks.
 */
package unnamed;

import androidx.preference.Preference;

import com.cyledex.screenstream.PreferenceFragment;
import com.cyledex.screenstream.preference.SwitchClickPreference;

/** Ties an overlay's entry to the settings screen: its switch starts or stops the overlay, a tap edits it. */
public class OverlaySwitchListener implements SwitchClickPreference.ClickListener {
    public final PreferenceFragment fragment;
    public final Preference preference;

    public OverlaySwitchListener(PreferenceFragment fragment, SwitchClickPreference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }
}
