/*
 * The view draws at the fixed size given to its constructor and ignores the layout's measure
 * specs. onDraw moves the origin to the centre so that the sweep gradient, built around 0,0, lines
 * up with the ring. Touches are tested against the band the ring covers, from two thirds of the
 * radius to the full radius, and their angle becomes the hue. On every down or move inside that
 * band the disc is recoloured and the listener is told.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring of all hues around a disc that shows the current colour. A touch on the ring picks the
 * hue under it, at full saturation and value, and reports it to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Hues 0, 60, ..., 360 degrees, clockwise from the right, as HSV counts them. */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final int viewHeight;
    private final int viewWidth;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context, int height, int width) {
        super(context);
        this.viewHeight = height;
        this.viewWidth = width;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setShader(new SweepGradient(0, 0, HUES, null));
    }

    /**
     * This only sets the disc colour; the listener is not called.
     */
    public void setmInitialColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setmListener(OnColorChangedListener listener) {
        this.mListener = listener;
    }

    /** The ring's outer radius; the ring is a third of it wide and the disc a third of it. */
    private float radius() {
        // Example: a 300 x 400 view gives 150.
        return Math.min(viewWidth, viewHeight) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        canvas.translate(viewWidth / 2f, viewHeight / 2f);
        ringPaint.setStrokeWidth(radius / 3);
        // A stroke r/3 wide, centred at 5r/6, spans 2r/3 to r, which is the band onTouchEvent
        // accepts.
        canvas.drawCircle(0, 0, radius * 5 / 6, ringPaint);
        canvas.drawCircle(0, 0, radius / 3, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - viewWidth / 2f;
        float y = event.getY() - viewHeight / 2f;
        double distance = Math.hypot(x, y);
        if (event.getAction() != MotionEvent.ACTION_UP && distance >= radius() * 2 / 3 && distance <= radius()) {
            // With y growing downwards, atan2 gives clockwise angles from -180 to 180, and adding
            // 360 then taking the remainder maps them to 0..360. A touch to the left gives 180,
            // which is cyan.
            float hue = (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
            int color = Color.HSVToColor(new float[]{hue, 1, 1});
            centerPaint.setColor(color);
            invalidate();
            if (mListener != null) {
                mListener.onColorChanged(color);
            }
        }
        // Touches on the picker stay with it, so they don't reach the screen behind it.
        return true;
    }
}
