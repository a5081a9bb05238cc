/*
 * Draws one faint filled figure from a single path written in a 300 by 300 space, rebuilt and
 * drawn on every onDraw. The path has four subpaths: a circle, a rounded box with a V-shaped notch
 * cut into its top edge, and two mirror-image polygons in that notch. A shared matrix scales the
 * path by 1.2 times the canvas width over 300, then shifts it by a fixed -143 px horizontally and
 * 25% of the height vertically, before one filled draw.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WatermarkPerson extends View {

    private static final float rawwidth = 300f;
    private static final float rawheight = 300f;

    /**
     * Alpha 25 of 255, so the figure is about 10% opaque black.
     */
    private Paint lightgrey;

    private Matrix transform;

    Path bezier5Path;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float showwidth = 1.0f * canvas.getWidth();
        float showheight = 1.0f * canvas.getHeight();

        // The 1.2 factor enlarges the figure beyond a width fit; with a 300 px wide canvas the
        // scale is 1.2, and raw x 205 maps to 205*1.2 - 143 = 103.
        float scale = 1.2f * showwidth/rawwidth;

        // A fixed pixel offset applied after scaling, so it stays the same while the scaled figure
        // grows or shrinks with the canvas.
        float translatex = -143.0f;
        float translatey = showheight * 0.25f; // 25% of the canvas height

        // Reset before composing, otherwise postScale and postTranslate would stack onto the
        // previous frame's matrix.
        transform.reset();
        transform.postScale(scale, scale);
        transform.postTranslate(translatex, translatey);

        // Needed on each draw, because the transform below rewrites this path in place and later
        // segments would otherwise be appended to scaled ones.
        bezier5Path.reset(); // only needed when reusing this path for a new build

        // Four cubics approximating a circle centred at (254.5, 75.5) with radius 49.5; the
        // control offset 27.34 is 0.5523 * 49.5, the usual factor for a quarter circle.
        bezier5Path.moveTo(304, 75.5f);
        bezier5Path.cubicTo(304, 102.84f, 281.84f, 125f, 254.5f, 125f);
        bezier5Path.cubicTo(227.16f, 125f, 205, 102.84f, 205, 75.5f);
        bezier5Path.cubicTo(205, 48.16f, 227.16f, 26f, 254.5f, 26f);
        bezier5Path.cubicTo(281.84f, 26f, 304, 48.16f, 304, 75.5f);
        bezier5Path.close();
        // Body outline: starts at the notch's top left, dips to (254.5, 241.5), rises to (296.3,
        // 139), then runs round the rounded corners of a box spanning x 173 to 316 and y 139 to
        // 300, back to the start.
        bezier5Path.moveTo(212.72f, 139.05f);
        bezier5Path.cubicTo(215.86f, 146.73f, 254.5f, 241.5f, 254.5f, 241.5f);
        bezier5Path.cubicTo(254.5f, 241.5f, 293.14f, 146.74f, 296.3f, 139f);
        bezier5Path.cubicTo(301.35f, 139.01f, 304.11f, 139.09f, 306.62f, 139.92f);
        bezier5Path.lineTo(307.16f, 140.05f);
        bezier5Path.cubicTo(310.78f, 141.37f, 313.63f, 144.22f, 314.95f, 147.84f);
        bezier5Path.cubicTo(316, 151.16f, 316, 154.24f, 316, 160.4f);
        bezier5Path.lineTo(316, 278.6f);
        bezier5Path.cubicTo(316, 284.76f, 316, 287.84f, 315.08f, 290.62f);
        bezier5Path.lineTo(314.95f, 291.16f);
        bezier5Path.cubicTo(313.63f, 294.78f, 310.78f, 297.63f, 307.16f, 298.95f);
        bezier5Path.cubicTo(303.84f, 300f, 300.76f, 300f, 294.6f, 300f);
        bezier5Path.lineTo(194.4f, 300f);
        bezier5Path.cubicTo(188.24f, 300f, 185.16f, 300f, 182.38f, 299.08f);
        bezier5Path.lineTo(181.84f, 298.95f);
        bezier5Path.cubicTo(178.22f, 297.63f, 175.37f, 294.78f, 174.05f, 291.16f);
        bezier5Path.cubicTo(173, 287.84f, 173, 284.76f, 173, 278.6f);
        bezier5Path.lineTo(173, 160.4f);
        bezier5Path.cubicTo(173, 154.24f, 173, 151.16f, 173.92f, 148.38f);
        bezier5Path.lineTo(174.05f, 147.84f);
        bezier5Path.cubicTo(175.37f, 144.22f, 178.22f, 141.37f, 181.84f, 140.05f);
        bezier5Path.cubicTo(185.16f, 139f, 188.24f, 139f, 194.4f, 139f);
        bezier5Path.lineTo(212.7f, 139f);
        bezier5Path.lineTo(212.72f, 139.05f);
        bezier5Path.close();
        // Two polygons mirrored about x = 255 that share the edge from (255, 132) to (255, 239),
        // so together they form one symmetric shape.
        bezier5Path.moveTo(255, 132f);
        bezier5Path.lineTo(238, 149f);
        bezier5Path.lineTo(250, 161f);
        bezier5Path.lineTo(238, 173f);
        bezier5Path.lineTo(255, 239f);
        bezier5Path.lineTo(255, 132f);
        bezier5Path.close();
        bezier5Path.moveTo(255, 132f);
        bezier5Path.lineTo(272, 149f);
        bezier5Path.lineTo(260, 161f);
        bezier5Path.lineTo(272, 173f);
        bezier5Path.lineTo(255, 239f);
        bezier5Path.lineTo(255, 132f);
        bezier5Path.close();

        bezier5Path.transform(transform);

        // A single fill draw computes coverage once, so overlapping subpaths are not painted twice
        // and the figure keeps one uniform alpha.
        canvas.drawPath(bezier5Path, this.lightgrey);

    }

    private void init() {

        bezier5Path = new Path();

        this.lightgrey = new Paint();
        this.lightgrey.setColor(Color.argb(25, 0, 0, 0));
        this.lightgrey.setStyle(Paint.Style.FILL);

        transform = new Matrix();

    }

    //region constructors
    public WatermarkPerson(Context context) {
        super(context);
        // Each constructor runs init after the super call, so the path, paint and matrix exist
        // before the first onDraw.
        init();
    }

    public WatermarkPerson(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkPerson(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //endregion

}
