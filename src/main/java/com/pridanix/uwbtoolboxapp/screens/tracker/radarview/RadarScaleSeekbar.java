/*
 * A seek bar the user cannot move, which shows which of three radar ranges (5, 10 or 30 m) is
 * active. Progress values 0, 1 and 2 stand for the ranges, while callers pass the range itself as
 * a threshold in centimetres (500, 1000 or 3000). adjustScale picks the range from the farthest
 * point distance and moves the bar to match. onDraw writes the range text beside the thumb.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.pridanix.uwbtoolboxapp.R;

public class RadarScaleSeekbar extends AppCompatSeekBar {

    private final static int SCALE_5M_INDEX = 0;
    public final static int SCALE_10M_INDEX = 1;
    private final static int SCALE_30M_INDEX = 2;
    public final static int SCALE_10M_THRESHOLD = 1000;
    public final static int SCALE_5M_THRESHOLD = 500;
    public final static int SCALE_30M_THRESHOLD = 3000;
    // 20 cm of hysteresis for scale changing
    private static int HYSTERESIS_INTERVAL = 20;


    public RadarScaleSeekbar(Context context) {
        super(context);
    }

    public RadarScaleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarScaleSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignoring all touches keeps the user from dragging the bar, so progress changes only through
     * setProgress calls such as those in adjustScale.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        float widthSeekBar = getWidth();
        float marginDoesNotDraw = widthSeekBar * 0.20f; // The view seekbar starts 20% after the border
        int widthVisibleSeekBar = Math.round(getWidth() - (2 * marginDoesNotDraw));

        int progressPos = getProgress();
        int maxProgress = getMax();
        // Example: a width of 500 gives a 100 px margin and a 300 px visible track; progress 1 of
        // max 2 puts the thumb at 150 + 100 = 250 px.
        double difInPixel = (double) progressPos / maxProgress * widthVisibleSeekBar;
        int thumbCircleX = (int) (Math.round(difInPixel) + marginDoesNotDraw);
        int thumbCircleY = getHeight() / 2;
        int widthThumbCircle = getThumb().getBounds().width();
        int xTextOffset = (int) Math.round(widthThumbCircle * 0.6);

        String radarScaleText;

        switch (getProgress()) {
            case SCALE_5M_INDEX:
                radarScaleText = "5 m";
                break;
            case SCALE_10M_INDEX:
                radarScaleText = "10 m";
                break;
            case SCALE_30M_INDEX:
            default:
                radarScaleText = "30 m";
        }

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.tracker_radarscale_textcolor));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(30);
        Rect bounds = new Rect();
        paint.getTextBounds(radarScaleText, 0, radarScaleText.length(), bounds);

        // The canvas is turned 90 degrees about the thumb centre so the text reads across the bar,
        // starting 0.6 thumb widths from the centre and vertically centred on it.
        canvas.rotate(90f, thumbCircleX, thumbCircleY);
        canvas.drawText(radarScaleText, thumbCircleX + xTextOffset, thumbCircleY + bounds.height() / 2, paint);
    }

    /**
     * Moves at most one range step per call, and only once the distance is 20 cm past a boundary,
     * so a point near a boundary does not make the scale flicker. At 10 m, a farthest distance of
     * 480 switches to 5 m and 1020 switches to 30 m, while 490 stays at 10 m. At 5 m, 520 switches
     * up to 10 m. Any currentScale other than 500 or 1000 is handled as 30 m.
     */
    public int adjustScale(int currentScale, int maxRadarPointDistance) {

        int scale = currentScale;

        if (currentScale == SCALE_10M_THRESHOLD) {
            if (maxRadarPointDistance <= (SCALE_5M_THRESHOLD - HYSTERESIS_INTERVAL)) {
                scale = SCALE_5M_THRESHOLD;
                setProgress(SCALE_5M_INDEX);
            } else if (maxRadarPointDistance >= (SCALE_10M_THRESHOLD + HYSTERESIS_INTERVAL)) {
                scale = SCALE_30M_THRESHOLD;
                setProgress(SCALE_30M_INDEX);
            }
        } else if (currentScale == SCALE_5M_THRESHOLD) {
            if (maxRadarPointDistance >= (SCALE_5M_THRESHOLD + HYSTERESIS_INTERVAL)) {
                scale = SCALE_10M_THRESHOLD;
                setProgress(SCALE_10M_INDEX);
            }
        } else {
            if (maxRadarPointDistance <= (SCALE_10M_THRESHOLD - HYSTERESIS_INTERVAL)) {
                scale = SCALE_10M_THRESHOLD;
                setProgress(SCALE_10M_INDEX);
            }
        }

        return scale;
    }
}
