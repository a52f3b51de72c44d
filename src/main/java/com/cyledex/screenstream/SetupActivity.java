/*
 * Collects four setup text fields and an access password, prefilled from and saved to the default
 * shared preferences. The activity only hosts SetupFragment, which builds the form. Finish saves
 * every field, marks setup as done, turns authentication on exactly when the password is
 * non-empty, and closes the activity. It returns RESULT_OK only when the password differs from the
 * stored one. Generate fills the password box with a random eight-character lowercase alphanumeric
 * string without saving it.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyledex.screenstream.free.R;

import java.security.SecureRandom;

public class SetupActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // would stack two forms.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.setup_container, new SetupFragment())
                    .commit();
        }
    }

    /**
     * Static and given a public no-argument constructor so the framework can recreate it on its
     * own.
     */
    public static class SetupFragment extends Fragment {

        public EditText nameInput, locationInput, descriptionInput, contactInput;
        public EditText passwordInput;
        public Button finishButton, generateButton;

        public SetupFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_setup, container, false);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            nameInput = rootView.findViewById(R.id.setupInfo1);
            // Missing keys give null, which setText shows as an empty box.
            nameInput.setText(prefs.getString("setup_info1_value", null));
            locationInput = rootView.findViewById(R.id.setupInfo2);
            locationInput.setText(prefs.getString("setup_info2_value", null));
            descriptionInput = rootView.findViewById(R.id.setupInfo3);
            descriptionInput.setText(prefs.getString("setup_info3_value", null));
            contactInput = rootView.findViewById(R.id.setupInfo4);
            contactInput.setText(prefs.getString("setup_info4_value", null));
            passwordInput = rootView.findViewById(R.id.setupInfo5);
            // This is the same auth_pass_value key that the settings reset removes.
            passwordInput.setText(prefs.getString("auth_pass_value", null));
            finishButton = rootView.findViewById(R.id.setupButtonFinish);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // equals(null) is false, so with no stored password any entry, even an empty
                    // one, returns RESULT_OK. An unchanged password leaves the default result,
                    // RESULT_CANCELED.
                    if (!passwordInput.getText().toString().equals(prefs.getString("auth_pass_value", null))) {
                        getActivity().setResult(RESULT_OK);
                    }

                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("setup_info1_value", nameInput.getText().toString());
                    edit.putString("setup_info2_value", locationInput.getText().toString());
                    edit.putString("setup_info3_value", descriptionInput.getText().toString());
                    edit.putString("setup_info4_value", contactInput.getText().toString());
                    edit.putString("auth_pass_value", passwordInput.getText().toString());
                    // Set to true on every finish, whatever the fields contain.
                    edit.putBoolean("skip_setup", true);
                    // Authentication follows the password: an empty box turns it off and anything
                    // else turns it on.
                    if (!passwordInput.getText().toString().equals("")) {
                        edit.putBoolean("authenticate_value", true);
                    } else {
                        edit.putBoolean("authenticate_value", false);
                    }
                    edit.apply();
                    getActivity().finish();
                }
            });
            generateButton = rootView.findViewById(R.id.setupButtonGenerate);
            generateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each of the 8 characters is drawn independently and uniformly from the 36
                    // symbols, giving 36^8, about 2.8 trillion, possible passwords.
                    SecureRandom sr = new SecureRandom();
                    String charSet = "0123456789abcdefghijklmnopqrstuvwxyz";
                    int passwordChars = 8;
                    StringBuilder sb = new StringBuilder(passwordChars);
                    for (int i = 0; i < passwordChars; i++) {
                        sb.append(charSet.charAt(sr.nextInt(charSet.length())));
                    }
                    // Only the box is filled; nothing is saved until Finish is pressed.
                    passwordInput.setText(sb);
                }
            });
            return rootView;
        }
    }
}
