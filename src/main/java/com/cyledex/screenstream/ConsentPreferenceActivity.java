/*
 * Hosts the consent preference screen and decides on back whether edits to the three consent flags
 * are kept. onCreate snapshots the flags from default shared preferences and registers for
 * preference changes; the hosted fragment edits the preferences directly, and the listener marks
 * any change to one of the three keys. Back after a change asks the user: keeping returns
 * RESULT_OK, while discarding writes the snapshot back and returns RESULT_CANCELED. The snapshot
 * and the change mark go through onSaveInstanceState, so a recreated activity still compares
 * against the values from before editing.
 */
package com.cyledex.screenstream;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyledex.screenstream.free.R;

import unnamed.AppLinkHelper;
import unnamed.DialogHelper;

/**
 * Hosts the consent switches. The three flags are recorded at first creation so they can be restored;
 * a recreated activity keeps them. A change to any of them makes back ask whether to keep the changes.
 */
public class ConsentPreferenceActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Snapshot of the flags, used to undo the edits when the user discards them.
     */
    public boolean personalizedAdsEnabled;
    public boolean analyticsEnabled;

    public boolean partnersAnalyticsEnabled;

    /**
     * Only the preference listener sets this (kept across recreation), and nothing resets it.
     */
    public boolean settingsChanged;

    /**
     * Starts with no change recorded.
     */
    public ConsentPreferenceActivity() {
        settingsChanged = false;
    }

    @Override
    public void onBackPressed() {
        // The caller ConsentActivity applies the flags only on RESULT_OK, so the answer here
        // decides whether the edits take effect.
        if(this.settingsChanged) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.consent_settings_dialog_title)
                    .setMessage(R.string.consent_settings_dialog_message)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            ConsentPreferenceActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPref = PreferenceManager
                                    .getDefaultSharedPreferences(ConsentPreferenceActivity.this);
                            SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
                            // The preference screen has already written the edited values, so
                            // putting the snapshot back is what undoes them.
                            sharedPrefEdit.putBoolean("consent_personalized_ads_value", ConsentPreferenceActivity.this.personalizedAdsEnabled);
                            sharedPrefEdit.putBoolean("consent_google_analytics_value", ConsentPreferenceActivity.this.analyticsEnabled);
                            sharedPrefEdit.putBoolean("consent_partners_analytics_value", ConsentPreferenceActivity.this.partnersAnalyticsEnabled);
                            sharedPrefEdit.apply();
                            setResult(RESULT_CANCELED);
                            ConsentPreferenceActivity.super.onBackPressed();
                        }
                    })
                    .create();
            // Once the dialog is shown, makes both buttons focusable and gives initial focus to
            // the positive button.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusable(true);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(true);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
                }
            });
            dialog.show();
            DialogHelper.activateAppLinkForDialog(dialog);
        } else {
            // No result is set, so the caller receives the default RESULT_CANCELED and stays open.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        personalizedAdsEnabled = sharedPref.getBoolean("consent_personalized_ads_value", true);
        analyticsEnabled = sharedPref.getBoolean("consent_google_analytics_value", true);
        partnersAnalyticsEnabled = sharedPref.getBoolean("consent_partners_analytics_value", true);
        // A saved state overrides the values just read: after recreation the preferences may
        // already hold edits, so the snapshot must come from the bundle, not from them.
        if (savedInstanceState != null) {
            personalizedAdsEnabled = savedInstanceState.getBoolean("consent_personalized_ads_value");
            analyticsEnabled = savedInstanceState.getBoolean("consent_google_analytics_value");
            partnersAnalyticsEnabled = savedInstanceState.getBoolean("consent_partners_analytics_value");
            settingsChanged = savedInstanceState.getBoolean("settingsChanged");
        }
        // Registration is what routes the fragment's edits to onSharedPreferenceChanged.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ConsentPreferenceFragment()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("consent_personalized_ads_value", personalizedAdsEnabled);
        outState.putBoolean("consent_google_analytics_value", analyticsEnabled);
        outState.putBoolean("consent_partners_analytics_value", partnersAnalyticsEnabled);
        outState.putBoolean("settingsChanged", settingsChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Routes Up through the same confirmation as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the three consent keys count; changing one and changing it back still leaves
        // settingsChanged true, since nothing compares against the snapshot.
        if(key.equals("consent_personalized_ads_value")) {
            this.settingsChanged = true;
        } else if(key.equals("consent_google_analytics_value")) {
            this.settingsChanged = true;
        } else if(key.equals("consent_partners_analytics_value")) {
            this.settingsChanged = true;
        }
    }
}
