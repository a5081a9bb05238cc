/*
 * Draws a faint watermark from three paths written in a fixed 300 by 300 coordinate space. On
 * every onDraw the paths are rebuilt from constants, mapped to the canvas by one shared matrix
 * (scale by canvas width over 300, then shift by 10% of the width and 25% of the height), and
 * drawn in order: an open outline stroked with edges, four closed outlines filled with textpaint,
 * then a closed shape filled with fill on top. init must run before the first draw, because onDraw
 * uses the paths, paints and matrix without null checks.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WatermarkNews extends View {

    /**
     * Width of the coordinate space that every path constant below is written in; onDraw divides
     * the canvas width by it to get the scale.
     */
    private static final float rawwidth = 300f;
    private static final float rawheight = 300f;

    /**
     * The stroke width on this paint is in canvas pixels, and the path is transformed rather than
     * the paint, so the 40 px stroke does not grow or shrink with the scale.
     */
    private Paint edges;
    private Paint fill;
    private Paint textpaint;

    /**
     * Rebuilt on every draw and applied in place to each path, so it is the one piece of state
     * shared by the three shapes.
     */
    private Matrix transform;

    Path bezierPath;
    Path bezier2Path;
    Path textPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Multiplying by 1.0f turns the int size into a float, so the scale below is not integer
        // division.
        float showwidth = 1.0f * canvas.getWidth();
        float showheight = 1.0f * canvas.getHeight();

        // Only the width sets the scale, so shapes keep their proportions; e.g. a 600 by 400
        // canvas gives scale 2 and offset (60, 100), and raw point (89, 115) lands at (89*2+60,
        // 115*2+100) = (238, 330).
        float scale = showwidth/rawwidth;

        float translatex = showwidth * 0.1f;
        float translatey = showheight * 0.25f;

        // postScale composes onto the current matrix, so without this reset the scale and offset
        // would pile up on every redraw.
        transform.reset();
        // Scaling comes before translation, so the 10% and 25% offsets are in canvas pixels and
        // are not themselves scaled.
        transform.postScale(scale, scale);
        transform.postTranslate(translatex, translatey);

        // Required on every draw: transform rewrites the path in place, so without a reset new
        // segments would be appended to the previous frame's already scaled coordinates.
        bezierPath.reset(); // only needed when reusing this path for a new build

        // Open outline: a top edge running left from x 300, a slanted left side down to y 250, a
        // rounded bottom-left corner, then the bottom edge back to x 300; with no close, the right
        // side gets no stroke.
        bezierPath.moveTo(300.0f, 115.0f);
        bezierPath.lineTo(89.0f, 115.0f);
        bezierPath.lineTo(52.0f, 250.0f);
        bezierPath.cubicTo(52.0f, 250.0f, 37.0f, 289.0f, 86.0f, 289.0f);
        bezierPath.cubicTo(135.0f, 289.0f, 300.0f, 289.0f, 300.0f, 289.0f);

        bezierPath.transform(transform);


        // Drawn first, so the text and the filled shape are painted over this stroke.
        canvas.drawPath(bezierPath, edges);

        textPath.reset();

        // Four closed subpaths, each started by moveTo and ended by close, lying in the band from
        // y 137.47 to 173.63 and x 94.38 to 255.63.
        textPath.moveTo(126.16f, 173f);
        textPath.lineTo(118.5f, 173f);
        textPath.lineTo(108.26f, 148.84f);
        textPath.lineTo(102.68f, 173f);
        textPath.lineTo(94.38f, 173f);
        textPath.lineTo(102.45f, 138.1f);
        textPath.lineTo(112.52f, 138.1f);
        textPath.lineTo(121.29f, 158.3f);
        textPath.lineTo(125.93f, 138.1f);
        textPath.lineTo(134.23f, 138.1f);
        textPath.lineTo(126.16f, 173f);
        textPath.close();
        textPath.moveTo(168.38f, 138.1f);
        textPath.lineTo(166.85f, 144.71f);
        textPath.lineTo(150.56f, 144.71f);
        textPath.lineTo(149.11f, 150.95f);
        textPath.lineTo(164.23f, 150.95f);
        textPath.lineTo(162.68f, 157.58f);
        textPath.lineTo(147.56f, 157.58f);
        textPath.lineTo(145.52f, 166.39f);
        textPath.lineTo(161.81f, 166.39f);
        textPath.lineTo(160.31f, 173f);
        textPath.lineTo(135.02f, 173f);
        textPath.lineTo(143.09f, 138.1f);
        textPath.lineTo(168.38f, 138.1f);
        textPath.close();
        textPath.moveTo(224.06f, 138.1f);
        textPath.lineTo(207.09f, 173f);
        textPath.lineTo(197.44f, 173f);
        textPath.lineTo(195.94f, 149.87f);
        textPath.lineTo(184.62f, 173f);
        textPath.lineTo(174.59f, 173f);
        textPath.lineTo(172.99f, 138.1f);
        textPath.lineTo(182.39f, 138.1f);
        textPath.lineTo(182.46f, 162.12f);
        textPath.lineTo(194.18f, 138.1f);
        textPath.lineTo(203.16f, 138.1f);
        textPath.lineTo(204.21f, 162.12f);
        textPath.lineTo(214.9f, 138.1f);
        textPath.lineTo(224.06f, 138.1f);
        textPath.close();
        textPath.moveTo(234.8f, 173.63f);
        textPath.cubicTo(231.81f, 173.63f, 229.15f, 173.38f, 226.82f, 172.86f);
        textPath.cubicTo(224.48f, 172.34f, 222.46f, 171.7f, 220.76f, 170.94f);
        textPath.lineTo(222.56f, 162.57f);
        textPath.lineTo(223.55f, 162.57f);
        textPath.cubicTo(225.16f, 164.04f, 227.05f, 165.18f, 229.22f, 165.98f);
        textPath.cubicTo(231.39f, 166.79f, 233.73f, 167.19f, 236.23f, 167.19f);
        textPath.cubicTo(238.79f, 167.19f, 240.67f, 166.84f, 241.88f, 166.14f);
        textPath.cubicTo(243.08f, 165.45f, 243.68f, 164.45f, 243.68f, 163.16f);
        textPath.cubicTo(243.68f, 162.67f, 243.58f, 162.25f, 243.39f, 161.9f);
        textPath.cubicTo(243.19f, 161.55f, 242.81f, 161.2f, 242.25f, 160.86f);
        textPath.cubicTo(241.69f, 160.52f, 240.92f, 160.18f, 239.94f, 159.84f);
        textPath.cubicTo(238.96f, 159.5f, 237.7f, 159.12f, 236.16f, 158.68f);
        textPath.cubicTo(234.45f, 158.21f, 232.93f, 157.7f, 231.57f, 157.16f);
        textPath.cubicTo(230.22f, 156.61f, 229.07f, 155.96f, 228.12f, 155.21f);
        textPath.cubicTo(227.16f, 154.45f, 226.44f, 153.56f, 225.95f, 152.56f);
        textPath.cubicTo(225.46f, 151.56f, 225.21f, 150.37f, 225.21f, 148.98f);
        textPath.cubicTo(225.21f, 145.48f, 226.75f, 142.68f, 229.84f, 140.6f);
        textPath.cubicTo(232.93f, 138.51f, 237.15f, 137.47f, 242.51f, 137.47f);
        textPath.cubicTo(245.09f, 137.47f, 247.52f, 137.68f, 249.81f, 138.1f);
        textPath.cubicTo(252.1f, 138.52f, 254.04f, 139.09f, 255.63f, 139.81f);
        textPath.lineTo(253.92f, 147.85f);
        textPath.lineTo(252.96f, 147.85f);
        textPath.cubicTo(251.74f, 146.73f, 250.14f, 145.79f, 248.14f, 145.03f);
        textPath.cubicTo(246.15f, 144.27f, 243.98f, 143.89f, 241.62f, 143.89f);
        textPath.cubicTo(239.3f, 143.89f, 237.52f, 144.23f, 236.25f, 144.9f);
        textPath.cubicTo(234.98f, 145.57f, 234.35f, 146.5f, 234.35f, 147.69f);
        textPath.cubicTo(234.35f, 148.23f, 234.45f, 148.69f, 234.63f, 149.05f);
        textPath.cubicTo(234.82f, 149.41f, 235.2f, 149.76f, 235.78f, 150.1f);
        textPath.cubicTo(236.28f, 150.41f, 237.07f, 150.75f, 238.15f, 151.12f);
        textPath.cubicTo(239.23f, 151.49f, 240.49f, 151.87f, 241.95f, 152.26f);
        textPath.cubicTo(245.85f, 153.3f, 248.64f, 154.53f, 250.31f, 155.94f);
        textPath.cubicTo(251.98f, 157.34f, 252.82f, 159.25f, 252.82f, 161.66f);
        textPath.cubicTo(252.82f, 163.67f, 252.37f, 165.45f, 251.46f, 166.98f);
        textPath.cubicTo(250.55f, 168.51f, 249.3f, 169.75f, 247.71f, 170.7f);
        textPath.cubicTo(246.04f, 171.72f, 244.14f, 172.46f, 242.02f, 172.93f);
        textPath.cubicTo(239.89f, 173.4f, 237.48f, 173.63f, 234.8f, 173.63f);
        textPath.close();

        // Uses the same matrix as the outline, so the two stay aligned at any canvas size.
        textPath.transform(transform);

        canvas.drawPath(textPath, textpaint);

        // Needed for the same reason as the outline's reset, since the transform below also
        // rewrites this path in place.
        bezier2Path.reset(); // only needed when reusing this path for a new build

        // Closed shape inside the outline, spanning y 193 to 261 against the outline's 115 to 289,
        // with a slanted left side and rounded bottom-left corner like the outline's.
        bezier2Path.moveTo(195.0f, 193.0f);
        bezier2Path.lineTo(99.55f, 193.0f);
        bezier2Path.lineTo(82.82f, 245.76f);
        bezier2Path.cubicTo(82.82f, 245.76f, 76.03f, 261.0f, 98.2f, 261.0f);
        bezier2Path.cubicTo(120.36f, 261.0f, 185.0f, 261.0f, 185.0f, 261.0f);
        bezier2Path.lineTo(195.0f, 193.0f);
        bezier2Path.close();

        bezier2Path.transform(transform);


        // Drawn last, so this grey fill sits over the stroke and the text wherever they overlap.
        canvas.drawPath(bezier2Path, fill);

    }

    private void init() {

        bezierPath = new Path();
        bezier2Path = new Path();
        textPath = new Path();

        edges = new Paint();
        // Alpha 15 of 255 makes each of the three paints about 6% opaque, which keeps the drawing
        // faint; fill differs only in its grey colour.
        edges.setARGB(15, 0, 0, 0);
        // Bevel joins flatten the corners where the thick stroke turns, at (89, 115) and (52,
        // 250).
        edges.setStrokeJoin(Paint.Join.BEVEL);
        edges.setStrokeWidth(40f);
        edges.setStyle(Paint.Style.STROKE);

        fill = new Paint();
        fill.setARGB(15, 82, 82, 82);
        fill.setStyle(Paint.Style.FILL);

        textpaint = new Paint();
        textpaint.setARGB(15, 0, 0, 0);
        textpaint.setStyle(Paint.Style.FILL);

        transform = new Matrix();

    }

    //region constructors
    public WatermarkNews(Context context) {
        super(context);
        // Each constructor runs init after the super call, so the paths, paints and matrix exist
        // before the first onDraw.
        init();
    }

    public WatermarkNews(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkNews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //endregion
}
