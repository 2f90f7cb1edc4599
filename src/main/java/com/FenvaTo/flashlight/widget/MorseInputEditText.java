/*
 * Text field that displays its text through MorseTransformation and keeps the caret at the end. On
 * Honeycomb and later, the selection action-mode callback returns false from onCreateActionMode,
 * so the selection toolbar never starts; older versions turn off long-press instead.
 * onSelectionChanged moves a caret placed elsewhere back to the end.
 */
package com.FenvaTo.flashlight.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.FenvaTo.flashlight.util.MorseTransformation;

public class MorseInputEditText extends EditText {

    public MorseInputEditText(Context context) {
        super(context);
        configureInput(context);
    }

    public MorseInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureInput(context);
    }

    public MorseInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureInput(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void configureInput(Context context) {

        this.setTransformationMethod(new MorseTransformation());

        // The runtime check is needed because TargetApi only silences lint; the callback API does
        // not exist on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } else {
            this.setLongClickable(false);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Only a collapsed caret is moved, and a selected range is left as it is: tapping at index
        // 2 in "abcd" puts the caret at 4.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
