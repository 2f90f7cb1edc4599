/*
 * Overlay that dims the whole view with translucent black, except a clear circle centered
 * horizontally, offsetY above the vertical center, with radius half the width minus 80 scaled
 * pixels. onDraw draws a filled circle into an offscreen layer, then draws a full dim bitmap over
 * it with SRC_OUT, so the dim color survives only where the circle is absent. onAngleChanged does
 * nothing, so heading changes do not redraw this view.
 */
package com.FenvaTo.flashlight.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.callbacks.AngleListener;
import com.FenvaTo.flashlight.util.ScreenMetrics;

public class MapCoverView extends View implements AngleListener {

	private Paint paint;
	private float offsetY;
	private float scale;
	private Context context;


	public MapCoverView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init(context);
	}

	public MapCoverView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	public MapCoverView(Context context) {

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
	 * Only the circle's alpha matters to SRC_OUT, not its color. With width 720 and scale 1 the
	 * radius is 280, centered at (360, h/2 - 50).
	 */
	Bitmap buildHoleBitmap(int w, int h) {

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint cpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cpaint.setColor(Color.YELLOW);

		canvas.drawCircle(w / 2.f, h / 2.f - offsetY, w / 2.f - 80.0f * scale, cpaint);

		return bitmap;
	}

	Bitmap buildDimmedBitmap(Context context, int w, int h) {

		Bitmap shadow = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shadow);
		canvas.drawColor(context.getResources().getColor(R.color.black_60percent));
		return shadow;
	}

	@Override
	public void onAngleChanged(float heading) {

	}

	@Override
	protected void onDraw(Canvas canvas) {

		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();

		// The offscreen layer makes SRC_OUT combine only with the circle, not with what lies under
		// the view; restoreToCount composites the result.
		int restoreLayer = canvas.saveLayer(0, 0, w, h, paint, Canvas.ALL_SAVE_FLAG);

		// Both bitmaps are allocated again on every draw.
		Bitmap bh = buildHoleBitmap(w, h);
		Bitmap shadow = buildDimmedBitmap(context, w, h);

		canvas.drawBitmap(bh, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(shadow, 0, 0, paint);
		// Resets the shared paint so the next draw does not start in SRC_OUT.
		paint.setXfermode(null);
		canvas.restoreToCount(restoreLayer);

		super.onDraw(canvas);
	}
}
