/*
 * Focus listener for a dropdown text field. Gaining or losing focus sets the end icon's activated
 * look, and losing focus also unchecks the icon and clears the delegate's popup-dirty flag.
 */
package com.google.android.material.textfield;

import android.view.View;

import unnamed.MaterialAccess;

public class FocusChangeHandler implements View.OnFocusChangeListener {
    public final DropdownMenuEndIconDelegate layout;
    public FocusChangeHandler(DropdownMenuEndIconDelegate layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        layout.textInputLayout.setEndIconActivated(hasFocus);
        if (!hasFocus) {
            // The call and the field write name setEndIconChecked and dropdownPopupDirty as
            // strings, so the compiler does not check those names.
            MaterialAccess.call(layout, DropdownMenuEndIconDelegate.class, "setEndIconChecked", new Class<?>[]{boolean.class}, false);
            MaterialAccess.set(layout, DropdownMenuEndIconDelegate.class, "dropdownPopupDirty", false);
        }
    }
}
