/*
 * Adds an optional button beside the AndroidX seek bar that opens a dialog for typing an exact
 * value. The constructor reads the showSeekBarValue style attribute into showEditButton. Each
 * later bind adds one button to the seek bar's parent layout, unless that layout already holds it.
 * The dialog is prefilled with the current value, and OK writes the parsed number back through
 * setValue, capped at getMax.
 */
package com.cyledex.screenstream.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.preference.PreferenceViewHolder;

import com.cyledex.screenstream.free.R;

public class SeekBarPreference extends androidx.preference.SeekBarPreference {
	/**
	 * Set once in the constructor; when false, onBindViewHolder leaves the row exactly as the
	 * superclass built it.
	 */
	public boolean showEditButton;
	/**
	 * Remembered so that binding the same row again does not add a second button; it is replaced
	 * when the row is bound to a different parent view.
	 */
	public Button editButton;

	public SeekBarPreference(Context context) {
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.seekBarPreferenceStyle);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		// Reads the app's own SeekBarPreference styleable rather than the AndroidX one, with the
		// same default style and resource so themed values still apply.
		TypedArray attributes = context.obtainStyledAttributes(attrs, com.cyledex.screenstream.R.styleable.SeekBarPreference, defStyle, defStyleRes);
		// showSeekBarValue also enables the edit button
		showEditButton = attributes.getBoolean(com.cyledex.screenstream.R.styleable.SeekBarPreference_showSeekBarValue, false);
		attributes.recycle();
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder view) {
		super.onBindViewHolder(view);
		if (!showEditButton)
			return;

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		if (null != seekBar) {
			ViewGroup parent = (ViewGroup) seekBar.getParent();
			// A button is made when none exists yet or the existing one sits in another parent (a
			// recycled row); binding the same parent again skips this block.
			if (null != parent && (null == editButton || editButton.getParent() != parent)) {
				editButton = new Button(getContext());
				editButton.setText(R.string.seek_pref_edit_button_label);
				editButton.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				editButton.setLayoutParams(layoutParams);
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(getTitle());
						builder.setMessage(getSummary());

						final EditText editText = new EditText(getContext());
						editText.setText(String.valueOf(getValue()));
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
						// Puts the cursor after the last digit so typing continues the number
						// instead of inserting before it.
						editText.setSelection(editText.length());
						builder.setView(editText);

						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Empty or too-long input throws NumberFormatException and the
									// dialog closes with the value unchanged. Only the upper bound
									// is applied here: with getMax of 100, typing 250 stores 100.
									int newValue = Math.round(Integer.parseInt(editText.getText().toString()));
									if (newValue > getMax())
										newValue = getMax();
									setValue(newValue);
								} catch (NumberFormatException e) {
									// Ignore
								}
							}
						});
						builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						final AlertDialog dialog = builder.create();
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								// Done in onShow, where the dialog's buttons are available, so
								// keyboard or D-pad focus can move from the text field down to OK.
								dialog.getButton(dialog.BUTTON_NEGATIVE).setFocusable(true);
								dialog.getButton(dialog.BUTTON_POSITIVE).setFocusable(true);
								editText.setNextFocusDownId(dialog.getButton(dialog.BUTTON_POSITIVE).getId());
							}
						});
						dialog.show();
					}
				});
				// Added as the parent's last child, so it appears after the seek bar in that
				// layout.
				parent.addView(editButton);
			}
		}
	}
}
