/*
 * Image view showing a fixed bitmap from which the user picks a color by touching inside a circle
 * centered on the view. onMeasure puts the marker at the center and sets the circle's radius to
 * half the shorter side. onTouch ignores touches outside that circle; otherwise it moves the
 * marker, redraws, and sends the listener the bitmap pixel under the finger. onDraw draws a 10 px
 * ring at the marker over the image.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.FenvaTo.flashlight.R;

public class ColorPicker extends ImageView implements View.OnTouchListener {

	private OnColorSelectListener colorSelectListener;
	/**
	 * Set in onMeasure; isInsideRadius compares against it.
	 */
	private float radius;
	private Bitmap bitmap;
	private Paint paint;
	/**
	 * Marker position in view pixels: the view center after each measure, then the last accepted
	 * touch.
	 */
	private float touchX, touchY;
	private int bitmapWidth, bitmapHeight;

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.bg_top);
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		setImageBitmap(bitmap);
		setOnTouchListener(this);

		// 初始化画笔
		this.paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		setClickable(true);
	}

	/**
	 * 获取图像在（x, y）位置的像素
	 * 
	 * @return 返回该位置的像素
	 */
	private int pixelColorAt(float x, float y) {

		this.touchX = x;
		this.touchY = y;

		int actualWidth = getWidth(), actualHeight = getHeight();
		float percentX = x / actualWidth;
		float percentY = y / actualHeight;
		int color = Color.BLACK;
		try {
			color = this.bitmap.getPixel((int) (percentX * bitmapWidth),
					(int) (percentY * bitmapHeight));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return color;
	}

	/**
	 * Euclidean distance from the view center; a point exactly on the circle counts as inside.
	 */
	private boolean isInsideRadius(float x, float y) {

		int w = getWidth() / 2, h = getHeight() / 2;
		float distance = (float) Math
				.abs(Math.sqrt((x - w) * (x - w) + (y - h) * (y - h)));
		return distance <= radius;
	}

	public OnColorSelectListener getOnColorSelectListener() {

		return colorSelectListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// 绘制外圈
		paint.setColor(Color.BLACK);
		canvas.drawCircle(touchX, touchY, 10, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(touchX, touchY, 10, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 当前view的中心
		touchX = this.getMeasuredWidth() / 2;
		touchY = this.getMeasuredHeight() / 2;

		// Half the shorter side: a 600 x 400 view gives 200.
		radius = touchX > touchY ? touchY : touchX;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// DOWN, UP or MOVE outside the circle returns false, so the event is not consumed. Other
		// actions fall through and move the marker.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {

			if (!isInsideRadius(x, y))
				return false;
			break;
		}

		case MotionEvent.ACTION_UP: {

			if (!isInsideRadius(x, y))
				return false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			if (!isInsideRadius(x, y))
				return false;
			break;
		}
		}

		touchX = x;
		touchY = y;

		invalidate();

		if (colorSelectListener != null) {
			colorSelectListener.onColorSelected(pixelColorAt(x, y));
		}

		// Consuming the event keeps MOVE and UP events coming to this view.
		return true;

	}

	public void setOnColorSelectListener(OnColorSelectListener colorSelectListener) {
		this.colorSelectListener = colorSelectListener;
	}

	public interface OnColorSelectListener {
		void onColorSelected(int color);
	}
}
