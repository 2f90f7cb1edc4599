/*
 * Overlay that draws the letters N, E, S, W around a circle and turns them with the heading from
 * AngleListener. The circle is centered horizontally, offsetY above the vertical center, with
 * radius half the width minus 80 scaled pixels. MapCoverView uses the same geometry.
 * onAngleChanged stores the heading and posts a redraw. onDraw builds a fresh letter bitmap each
 * time and draws it rotated by heading + 45 degrees about the circle's center.
 */
package com.FenvaTo.flashlight.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.FenvaTo.flashlight.callbacks.AngleListener;
import com.FenvaTo.flashlight.util.ScreenMetrics;

public class MapCoverCompassView extends View implements AngleListener {

	private Paint paint;
	private float heading;
	private float offsetY;
	/**
	 * Shorter screen side over 720: a 1080 px wide portrait screen gives 1.5.
	 */
	private float scale;
	private Context context;
	private boolean hasHeading = false;

	/**
	 * Declaration order sets each letter's place along the circle; only N is red.
	 */
	enum Direction {
		S("S", Color.WHITE),
		W("W", Color.WHITE),
		N("N", Color.RED),
		E("E", Color.WHITE);

		public String label;
		public int color;

		private Direction(String label, int color) {
			this.label = label;
			this.color = color;
		}
	}

	public MapCoverCompassView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init(context);
	}

	public MapCoverCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapCoverCompassView(Context context) {
		super(context);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context) {
		
		this.context = context;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int screenWidth = ScreenMetrics.getInstance(context).getWidthPixels();
        int screenHeight = ScreenMetrics.getInstance(context).getHeightPixels();
        this.scale = ((screenWidth > screenHeight ? screenHeight : screenWidth) / 720.f);
		offsetY = 50.0f * scale;
		setEnabled(false);
	}

	/**
	 * textRect is the square around the circle. Each hOffset is an arc length: (45 + 90i) degrees
	 * in radians times the radius, less half the label width. With radius 280, S starts near 220
	 * px along the path; the letters sit a quarter circle apart.
	 */
	Drawable buildRoseDrawable(int w, int h) {

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		RectF textRect = new RectF((w / 2.f - (w / 2.f - 80 * scale)),
								   (h / 2.f - (w / 2.f - 80 * scale) - offsetY),
								   (w / 2.f + (w / 2.f - 80 * scale)),
								   (h / 2.f + (w / 2.f - 80 * scale) - offsetY));

		Path path = new Path();
		path.addOval(textRect, Path.Direction.CW);

		for (int i = 0; i < Direction.values().length; i++) {
			// Text size is a fixed 40 px, not multiplied by scale.
			paint.setTextSize(40.f);
			paint.setColor(Direction.values()[i].color);
			float strWidth = paint.measureText(Direction.values()[i].label);
			float hOffset = (float) ((45.f + i * 90) * Math.PI / 180.f) * (w / 2.f - 80 * scale) - strWidth * 0.5f;
			canvas.drawTextOnPath(Direction.values()[i].label, path, hOffset, -10f * scale, paint);
		}

		return new BitmapDrawable(bitmap);
	}

	@Override
	public void onAngleChanged(float heading) {

		hasHeading = true;
		this.heading = heading;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();

		canvas.save();

		Drawable roseDrawable = buildRoseDrawable(w, h);
		// Pivots about the circle's center; the extra 45 degrees offsets the 45 degree start of
		// the letters along the path.
		canvas.rotate(heading + 45, w / 2, h / 2 - offsetY);
		roseDrawable.setBounds(0, 0, w, h);
		roseDrawable.draw(canvas);

		canvas.restore();

		super.onDraw(canvas);
	}
}
