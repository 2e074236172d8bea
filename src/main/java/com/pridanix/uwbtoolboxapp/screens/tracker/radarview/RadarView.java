/*
 * Shows the radar background image and redraws the tracked points onto a fresh copy of it on each
 * update. drawRadarPoints finds the farthest point and lets the bound RadarScaleSeekbar pick the
 * range. It then rewrites the three range labels for that range and draws each point through
 * RadarHelper, scaled by 2, 1 or 0.333. enableRadar and disableRadar swap the background and
 * resize the helper; the view starts in the inactive state. bindScaleSeekbar must be called before
 * drawRadarPoints.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.radarview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pridanix.uwbtoolboxapp.R;

import java.util.List;

public class RadarView extends AppCompatImageView {
    private static String TAG = "RadarView";

    protected Paint mPaint;
    protected Bitmap mBitmap;
    private RadarHelper mRadarHelper;
    private RadarScaleSeekbar mScaleSeekbar;

    /**
     * Holds the active range as a threshold in centimetres (500, 1000 or 3000), the value
     * adjustScale takes in and hands back on each call.
     */
    private int currentScale = RadarScaleSeekbar.SCALE_10M_THRESHOLD;

    private boolean isScaleInitialized = false;

    protected static final int RADAR_POINT_RADIUS = 35;

    public RadarView(Context context) {

        super(context);
        initRadar();

    }

    public RadarView(Context context, AttributeSet attr) {

        super(context, attr);
        initRadar();
    }

    public RadarView(Context context, AttributeSet attr, int defStyle) {

        super(context, attr, defStyle);
        initRadar();
    }

    private void initRadar() {
        mPaint = new Paint();
        mRadarHelper = new RadarHelper();
        disableRadar();
    }

    public void bindScaleSeekbar(RadarScaleSeekbar scaleSeekbar) {
        this.mScaleSeekbar = scaleSeekbar;
        // The 10 m index matches the initial currentScale. Changing one without the other would
        // desynchronise the bar and the radar.
        mScaleSeekbar.setProgress(RadarScaleSeekbar.SCALE_10M_INDEX);
    }

    /**
     * Each call starts from a mutable copy of the background, so earlier points are not kept and
     * mBitmap stays unmarked for clear(). An empty list gives a farthest distance of 0, which
     * steps the range down toward 5 m.
     */
    public void drawRadarPoints(List<RadarPoint> radarPoints) {
        Bitmap bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        int maxRadarPointDistance = 0;
        for(RadarPoint rp : radarPoints){
            if (rp.getDistance() > maxRadarPointDistance) {
                maxRadarPointDistance = rp.getDistance();
            }
        }
        // The range must be updated before the labels and the scale factor below, because both
        // read currentScale.
        currentScale = mScaleSeekbar.adjustScale(currentScale, maxRadarPointDistance);

        updateScaleReferences(bitmap, canvas);

        // The factor is 1000 divided by the range in centimetres, so the helper's 1000 cm label
        // radius falls on the range edge: 1000/500 = 2 and 1000/3000 ≈ 0.333.
        double scaleFactor = 1.0;
        switch (currentScale) {
            case RadarScaleSeekbar.SCALE_5M_THRESHOLD:
                scaleFactor = 2;
                break;
            case RadarScaleSeekbar.SCALE_10M_THRESHOLD:
                scaleFactor = 1.0;
                break;
            case RadarScaleSeekbar.SCALE_30M_THRESHOLD:
                scaleFactor = .333;
                break;
        }

        for (RadarPoint point : radarPoints) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(point.getColor());

            // Only points strictly between -75 and 75 degrees are drawn. The others are skipped
            // here, though their distance was already counted when picking the range.
            if (point.getAngle1() > -75 && point.getAngle1() < 75) {
                mPaint.setAlpha(0xff);

                float pointX = mRadarHelper.getCoordinateX(point, scaleFactor);
                float pointY = mRadarHelper.getCoordinateY(point, scaleFactor);

                // A filled disc in the point's colour is drawn first, then a 4 px black outline on
                // top of it.
                canvas.drawCircle(pointX, pointY, RADAR_POINT_RADIUS, mPaint);

                mPaint.setColor(Color.BLACK);
                mPaint.setStyle(Paint.Style.STROKE); //unfilled figure
                mPaint.setStrokeWidth(4);
                canvas.drawCircle(pointX, pointY, RADAR_POINT_RADIUS, mPaint);
            }
        }

        mPaint.setColor(Color.BLACK);

        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * The helper places the labels at 10, 5 and 2 m as seen under the 10 m range, so only their
     * text changes. The text is halved under the 5 m range's factor of 2 and tripled under the 30
     * m range. Each label is centred on its position by shifting it left by half its measured
     * width and down by half its height.
     */
    private void updateScaleReferences(Bitmap bitmap, Canvas canvas) {

        String distanceFirstLabel = "5m";
        String distanceSecondLabel = "2.5m";
        String distanceThirdLabel = "1m";


        if (currentScale == RadarScaleSeekbar.SCALE_5M_THRESHOLD) {
            distanceFirstLabel = "5m";
            distanceSecondLabel = "2.5m";

            distanceThirdLabel = "1m";
        } else if (currentScale == RadarScaleSeekbar.SCALE_10M_THRESHOLD) {

            distanceFirstLabel = "10m";
            distanceSecondLabel = "5m";
            distanceThirdLabel = "2m";

        } else {

            distanceFirstLabel = "30m";
            distanceSecondLabel = "15m";
            distanceThirdLabel = "6m";

        }

        Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.tracker_radarscale_textcolor));
        textPaint.setTextSize(100);
        Rect boundsLabelOne = new Rect();
        textPaint.getTextBounds(distanceFirstLabel, 0, distanceFirstLabel.length(), boundsLabelOne);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(distanceFirstLabel, mRadarHelper.getCoordinatesFirstLabel().first - boundsLabelOne.width() / 2, mRadarHelper.getCoordinatesFirstLabel().second + boundsLabelOne.height() / 2, textPaint);

        Rect boundsLabelTwo = new Rect();
        textPaint.getTextBounds(distanceSecondLabel, 0, distanceSecondLabel.length(), boundsLabelTwo);
        canvas.drawText(distanceSecondLabel, mRadarHelper.getCoordinatesSecondLabel().first - boundsLabelTwo.width() / 2, mRadarHelper.getCoordinatesSecondLabel().second + boundsLabelTwo.height() / 2, textPaint);

        Rect boundsLabelThree = new Rect();
        textPaint.getTextBounds(distanceThirdLabel, 0, distanceThirdLabel.length(), boundsLabelThree);
        canvas.drawText(distanceThirdLabel, mRadarHelper.getCoordinatesThirdLabel().first - boundsLabelThree.width() / 2, mRadarHelper.getCoordinatesThirdLabel().second + boundsLabelThree.height() / 2, textPaint);
    }


    /**
     * Shows the current background alone, dropping the drawn points, and leaves the range as it
     * is.
     */
    public void clear() {
        setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
    }

    /**
     * The helper takes the bitmap height as its size for both axes, so the size must be reset
     * whenever the background changes.
     */
    public void enableRadar() {
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_radar_active);
        setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
        mRadarHelper.setImageSize(mBitmap.getHeight());
    }

    public void disableRadar() {
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_radar_inactive);
        setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
        mRadarHelper.setImageSize(mBitmap.getHeight());

        isScaleInitialized = false;
    }
}
