/*
 * ImageView subclass whose getDrawable override returns the superclass's drawable unchanged. Apart
 * from offering only the three-argument constructor, it acts as a plain ImageView.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StateImageView extends ImageView {

	public StateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public Drawable getDrawable()
	{
		return super.getDrawable();
	}
}
