/*
 * EditText subclass that only passes its three-argument constructor through to EditText.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MorseEditText extends EditText {


    public MorseEditText(final Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

    }
}
