package unnamed;

import android.view.View;

public class FocusChangeHandler implements View.OnFocusChangeListener {
    public final DropdownEndIconDelegate layout;
    public FocusChangeHandler(DropdownEndIconDelegate layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The end icon's active state follows focus in both directions.
        layout.textInputLayout.setEndIconActivated(hasFocus);
        if (!hasFocus) {
            // Losing focus clears the dropdown state; gaining focus does not open it.
            DropdownEndIconDelegate.updateDropdownState(layout, false);
            layout.dropdownActive = false;
        }
    }
}
