package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Three copies of one segment, rotated 120 degrees apart, plus a centre disc, in a 314 by 314
 * design space.
 */
public class WatermarkRadioactive extends View {

    private static final float rawwidth = 314f;
    private static final float rawheight = 314f;

    private Path pathraw;
    private Path pathtop;
    private Path pathleft;
    private Path pathright;
    private Path pathfull;

    private Matrix transform;
    private Paint fill;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // addPath appends, so every path must be emptied on each frame or earlier contours would
        // pile up.
        pathraw.reset(); // only needed when reusing this segment for a new build
        pathtop.reset();
        pathleft.reset();
        pathright.reset();
        pathfull.reset();

        // Rotations must start from identity, because the two postRotate calls below build on each
        // other.
        transform.reset();

        // Radiation symbol

        pathraw.moveTo(131.5f, 113.5f);
        pathraw.lineTo(77.5f, 21.5f);
        pathraw.cubicTo(77.5f, 21.5f, 154.5f, -26.5f, 234.5f, 21.5f);
        pathraw.lineTo(181.5f, 113.5f);
        pathraw.cubicTo(181.5f, 113.5f, 159.5f, 99.5f, 131.5f, 113.5f);

        // We add the raw shape to the full shape;
        // Then we rotate a copy of the raw shape and add it to the full shape;
        // Then we again rotate a copy of the raw shape and add it to the full shape;
        // Then we add a dot in the middle.

        float centerx = rawwidth / 2f; // rotation pivot at the center of the raw shape
        float centery = rawheight / 2f;

        pathfull.addPath(pathraw); // base shape

        transform.postRotate(120, centerx, centery);
        pathraw.transform(transform, pathright);

        pathfull.addPath(pathright); // second segment

        // Composes with the first rotation, so this copy sits at 240 degrees.
        transform.postRotate(120, centerx, centery);
        pathraw.transform(transform, pathleft);

        pathfull.addPath(pathleft); // third segment

        pathfull.addCircle(centerx, centery, 25, Path.Direction.CW); // center point

        // scale is the factor increase or decrease so that the icon fits the page
        float scale = canvas.getWidth() > canvas.getHeight() ? 1f * canvas.getHeight()/rawheight : 1f * canvas.getWidth()/rawwidth;

        float showwidth = 1.0f * canvas.getWidth();
        float showheight = 1.0f * canvas.getHeight();

        float translatex = 0;
        float translatey = showheight * 0.25f;

        // Drops the accumulated rotation before building the mapping to screen pixels.
        transform.reset();
        transform.postScale(scale, scale);
        transform.postTranslate(translatex, translatey);

        pathfull.transform(transform);

        canvas.drawPath(pathfull, fill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square sized to the smaller side that the parent offers
        int minw = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        Log.d("WH","setting measurement: ("+minw+", "+minw+")");

        setMeasuredDimension(minw, minw);
    }

    //region constructors
    public WatermarkRadioactive(Context context) {
        super(context);
        init();
    }

    public WatermarkRadioactive(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkRadioactive(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //endregion

    private void init() { // private initialization

        pathraw = new Path(); // raw shape
        pathtop = new Path(); // top rotation
        pathleft = new Path(); // bottom left rotation
        pathright = new Path(); // bottom right rotation
        pathfull = new Path(); // calculated full shape
        transform = new Matrix();
        fill = new Paint();
        fill.setColor(Color.parseColor("#f0f0f0"));
        fill.setStyle(Paint.Style.FILL_AND_STROKE);
    }

}
