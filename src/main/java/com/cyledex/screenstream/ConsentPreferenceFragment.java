/*
 * Builds the consent settings screen from the preferences_consent XML resource;
 * ConsentPreferenceActivity shows it as its whole content.
 */
package com.cyledex.screenstream;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.cyledex.screenstream.free.R;

public class ConsentPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_consent);
    }
}
