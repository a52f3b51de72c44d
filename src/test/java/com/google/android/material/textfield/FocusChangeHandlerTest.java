/*
 * Checks that the dropdown end icon follows focus on its text field. Gaining focus activates the
 * icon. Losing focus deactivates it and resets the delegate's checked and popup-dirty flags. The
 * test lives in the library's package to reach its package-level handler and delegate. It uses
 * `MaterialAccess` by member name for the private getter and fields.
 */
package com.google.android.material.textfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.AutoCompleteTextView;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.MaterialAccess;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FocusChangeHandlerTest {

    @Test
    public void dropdownEndIconFollowsFocus() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        TextInputLayout layout = new TextInputLayout(context);
        AutoCompleteTextView text = new AutoCompleteTextView(context);
        layout.addView(text);
        // Setting the dropdown mode is what makes the layout create the
        // `DropdownMenuEndIconDelegate` that is fetched below.
        layout.setEndIconMode(TextInputLayout.END_ICON_DROPDOWN_MENU);
        DropdownMenuEndIconDelegate delegate = (DropdownMenuEndIconDelegate) MaterialAccess.call(layout,
                TextInputLayout.class, "getEndIconDelegate", new Class<?>[0]);
        // The handler is built directly around the delegate and called by hand, so no real focus
        // change on the view is needed.
        FocusChangeHandler handler = new FocusChangeHandler(delegate);

        handler.onFocusChange(text, true);
        assertTrue(layout.findViewById(R.id.text_input_end_icon).isActivated());

        // Both flags are set to true first, so the false values read after the focus loss show
        // that the handler reset them.
        MaterialAccess.set(delegate, DropdownMenuEndIconDelegate.class, "isEndIconChecked", true);
        MaterialAccess.set(delegate, DropdownMenuEndIconDelegate.class, "dropdownPopupDirty", true);
        handler.onFocusChange(text, false);
        assertFalse(layout.findViewById(R.id.text_input_end_icon).isActivated());
        assertEquals(false, MaterialAccess.get(delegate, DropdownMenuEndIconDelegate.class, "isEndIconChecked"));
        assertEquals(false, MaterialAccess.get(delegate, DropdownMenuEndIconDelegate.class, "dropdownPopupDirty"));
    }
}
