/*
 * Image view that draws its drawable rotated about the view's center by the latest angle from
 * AngleListener. onAngleChanged stores the angle and invalidates. onDraw stretches the drawable to
 * the measured size and draws it on the rotated canvas, without calling ImageView's own drawing.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.FenvaTo.flashlight.callbacks.AngleListener;

public class CompassView extends ImageView implements AngleListener {

	private float angle = 0;

	private Drawable compassDrawable = null;

	public CompassView(Context context) {

		super(context);
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	@Override
	public void onAngleChanged(float angle) {
		this.angle = angle;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		// Fetched once on the first draw, so a drawable set later is not used here.
		if (compassDrawable == null)
			compassDrawable = this.getDrawable();

		// save and restore keep the rotation from affecting later drawing on this canvas.
		canvas.save();
		canvas.rotate(angle, this.getWidth() / 2, this.getHeight() / 2);
		compassDrawable.setBounds(0, 0, this.getMeasuredWidth(),
				this.getMeasuredHeight());
		compassDrawable.draw(canvas);
		canvas.restore();
	}
}
