/*
 * Horizontal slider with eleven ticks labeled 0 to 10 and a draggable thumb; the chosen step is
 * reported to a ValueListener. Sizes are design pixels times scale. ACTION_DOWN records the start
 * x, ACTION_MOVE shifts thumbX by the finger's delta within bounds, and ACTION_UP reports
 * nearestStep(thumbX) and snaps the thumb with snapToStep. onDraw recomputes viewWidth and
 * stepWidth, which both helpers read, so they follow the size last drawn.
 */
package com.FenvaTo.flashlight.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.callbacks.ValueListener;
import com.FenvaTo.flashlight.util.BitmapUtil;
import com.FenvaTo.flashlight.util.ScreenMetrics;

public class HertzSelector extends View {

    /**
     * Sizes in design pixels; each use multiplies them by scale.
     */
    private int bgHeight = 220;
    private int progressHeight = 23;
    private int thumbSize = 45;
    private int tickWidth = 3;
    private int tickHeight = 26;
    private int trackOffset = 48;

    private ValueListener hertzListener;

    private Context context;
    /**
     * Longer screen side over 1280: a 1920 x 1080 screen gives 1.5.
     */
    private float scale;
    private int screenHeight;
    /**
     * thumbX is the thumb bitmap's left edge. It starts at 10 * scale, the step 0 position.
     */
    private float thumbX, thumbY;
    private int viewWidth;
    private float lastTouchX;
    /**
     * Zero until the first onDraw, so nearestStep returns 0 before then.
     */
    private float stepWidth;

    public HertzSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HertzSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HertzSelector(Context context) {
        super(context);
        init(context);
    }

    /**
     * The thumbSize terms cancel, so the candidate for step i is scale * 10 + i * stepWidth. On a
     * tie the lower step wins. With scale 1, stepWidth 65.5 and x = 150, step 2 at 141 is nearest
     * (distance 9).
     */
    private int nearestStep(float x) {

        int position = 0;
        float minDist = Math.abs(x - (scale * 10 + thumbSize * scale / 2 - thumbSize * scale / 2));

        for (int i = 1; i <= 10; i++) {

            float dist = Math.abs(x - (scale * 10 + thumbSize * scale / 2 + i * stepWidth - thumbSize * scale / 2));
            if (minDist > dist) {
                minDist = dist;
                position = i;
            }
        }

        return position;
    }

    /**
     * Clamps to between 10 * scale and viewWidth - thumbSize * scale / 2 - 10 * scale. With width
     * 720 and scale 1, step 10 lands at 665, inside the 687.5 limit.
     */
    private float snapToStep(float x) {

        int pos = nearestStep(x);
        float position = scale * 10 + pos * stepWidth;

        if (position > viewWidth - (thumbSize) * scale / 2 - scale * 10)
            position = viewWidth - (thumbSize) * scale / 2 - scale * 10;
        if (position < scale * 10)
            position = scale * 10;

        return position;
    }

    private void init(Context context) {

        this.context = context;

        this.screenHeight = ScreenMetrics.getInstance(context).getHeightPixels();
        this.scale = (screenHeight > ScreenMetrics.getInstance(context).getWidthPixels() ? screenHeight : ScreenMetrics.getInstance(context).getWidthPixels()) / 1280.f;

        thumbX = scale * 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // The thumb bitmap is trackOffset * scale tall, so this puts its bottom edge on the view's
        // bottom.
        thumbY = viewHeight - (trackOffset) * scale;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40 * scale);

        // All bitmaps are scaled afresh on every draw; the background is full width and bgHeight *
        // scale tall.
        Bitmap tempBitmap = BitmapUtil.createScaledBitmap(
                getResources().getDrawable(R.mipmap.bg_top), viewWidth,
                (int) (scale * bgHeight));
        canvas.drawBitmap(tempBitmap, 0, 0, paint);

        tempBitmap = BitmapUtil.createScaledBitmap(
                getResources().getDrawable(R.mipmap.progress), viewWidth,
                (int) (scale * progressHeight));
        canvas.drawBitmap(tempBitmap, 0, viewHeight - (trackOffset + progressHeight) * scale / 2, paint);

        // Ten intervals for steps 0..10: e.g. viewWidth 720 at scale 1 gives (720 - 20 - 45) / 10
        // = 65.5 px between ticks.
        stepWidth = (viewWidth - scale * 2 * 10 - thumbSize * scale) / 10.f;

        // Tick i is centered at scale * 10 + thumbSize * scale / 2 + i * stepWidth, which is the
        // center of a thumb snapped to step i.
        for (int i = 0; i <= 10; i++) {

            canvas.drawBitmap(
                    BitmapUtil.createScaledBitmap(
                            getResources().getDrawable(R.mipmap.xian), (int) (tickWidth * scale),
                            (int) (scale * tickHeight)),
                    scale * 10 + thumbSize * scale / 2 + i * stepWidth - tickWidth
                            * scale / 2,
                    viewHeight - (trackOffset + progressHeight) * scale / 2
                            - scale * 10 - tickHeight * scale, paint);

            float strWidth = paint.measureText("" + i);
            // The highlighted label follows the thumb's current step, so it changes during a drag.
            if (nearestStep(thumbX) == i)
                paint.setColor(getResources().getColor(R.color.color_hertz_selected));
            else
                paint.setColor(getResources().getColor(R.color.color_hertz_unselected));
            canvas.drawText(
                    "" + i,
                    scale * 10 + thumbSize * scale / 2 + i * stepWidth - strWidth
                            / 2, viewHeight - (trackOffset + progressHeight)
                            * scale / 2 - 20 * scale - tickHeight * scale, paint);
        }

        tempBitmap = BitmapUtil.createScaledBitmap(
                getResources().getDrawable(R.mipmap.button_circle),
                (int) (scale * thumbSize), (int) (scale * trackOffset));
        canvas.drawBitmap(tempBitmap, thumbX, thumbY, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (int) ((bgHeight + (trackOffset - progressHeight) / 2.f)
                                * scale + 0.5f),
                        MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            // The step is reported before the snap; snapToStep uses the same nearestStep, so it
            // matches the snapped position.
            case MotionEvent.ACTION_UP: {

                if (hertzListener != null) {
                    hertzListener.onValueChanged(nearestStep(thumbX));
                }

                thumbX = snapToStep(thumbX);

                postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                float curTouchX = event.getX();
                float dx = curTouchX - lastTouchX;
                thumbX += dx;
                // Keeps the thumb's right edge 10 * scale inside the view: with width 720 and
                // scale 1, thumbX stays at or below 665.
                if (thumbX > viewWidth - (thumbSize) * scale - scale * 10)
                    thumbX = viewWidth - (thumbSize) * scale - scale * 10;
                if (thumbX < scale * 10)
                    thumbX = scale * 10;

                postInvalidate();
                lastTouchX = curTouchX;

                break;
            }
            // Returning true on DOWN makes this view receive the following MOVE and UP events.
            case MotionEvent.ACTION_DOWN: {

                lastTouchX = event.getX();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setHertzListener(ValueListener hertzListener) {
        this.hertzListener = hertzListener;
    }

}
