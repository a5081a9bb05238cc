/*
 * Draws one fixed figure as a faint filled watermark: a central post on a base, with two hanging
 * round shapes. Each onDraw takes the smaller canvas side and derives a uniform scale from it. It
 * then rebuilds the outline from cubic and straight segments in a 512-unit source box, maps it
 * through a reused matrix and fills it with translucent black. The path, matrix and paint are
 * created once in init, which every constructor runs, and each draw resets and reuses them.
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

/**
 * View with no measuring, touch or state handling of its own; its size comes entirely from the
 * layout, and everything it shows is the single fill made in onDraw.
 */
public class WatermarkScales extends View {

    // raw footprint of the source image
    private static final float rawwidth = 512f;
    private static final float rawheight = 512f;

    /**
     * Cleared, rebuilt and transformed in place on every draw, so its coordinates are canvas
     * pixels only until the next onDraw resets it.
     */
    Path scalesPath;
    /**
     * Reused across draws; the post-operations compose with whatever the matrix already holds, so
     * it must be reset before each use.
     */
    private Matrix transform;

    private Paint lightgrey;

    @Override
    protected void onDraw(Canvas canvas) {

        // The smaller canvas side sets the size, with the raw dimension along that side; a square
        // canvas keeps the width.
        super.onDraw(canvas);

        float diameter = canvas.getWidth();
        float raw = rawwidth;
        if (canvas.getWidth() > canvas.getHeight()) {
            diameter = canvas.getHeight();
            raw = rawheight;
        }

        // For a 1000 by 800 canvas, diameter is 800 and scale = 1.2 × 800 / 512 = 1.875, so the
        // lowest raw point at 455.5 lands near 854, below the 800-pixel bottom. With the 1.2
        // factor, any raw coordinate above about 427 along the smaller side falls outside the
        // canvas and is clipped there.
        float scale = 1.2f * diameter/raw;

        float hp = canvas.getWidth();
        float vp = canvas.getHeight();

        // Without this reset each frame would multiply the previous scale again, and the figure
        // would grow on every redraw.
        transform.reset();
        transform.postScale( scale, scale );
        // Both offsets multiply to zero, so scaling about the origin leaves the raw box's top-left
        // corner at the canvas's top-left corner.
        transform.postTranslate( 0f * hp, 0f * vp );

        // Without clearing, the new contours would be appended to the previous frame's pixel-space
        // contours, and the transform below would scale those old ones a second time.
        scalesPath.reset();

        // scales outline in raw coordinates; the matrix maps it onto the canvas afterwards

        scalesPath.moveTo( 268.5f, 57.5f );
        // The first contour, closed at the close call below, traces the whole outer figure. Each
        // later moveTo and close pair adds a separate contour within the outer figure's bounds.
        // Since no fill type is set, the default winding rule and each contour's direction decide
        // whether it shows as a hole.
        scalesPath.cubicTo( 268.5f, 57.5f, 268.5f, 70.31f, 268.5f, 91.08f );
        scalesPath.cubicTo( 279.09f, 95.66f, 286.66f, 105.89f, 287.44f, 117.96f );
        scalesPath.cubicTo( 354.28f, 135.75f, 413.5f, 151.5f, 413.5f, 151.5f );
        scalesPath.cubicTo( 413.5f, 151.5f, 458.48f, 265.35f, 473.02f, 302.16f );
        scalesPath.cubicTo( 480.0f, 313.99f, 484.0f, 327.78f, 484.0f, 342.5f );
        scalesPath.cubicTo( 484.0f, 386.41f, 448.41f, 422.0f, 404.5f, 422.0f );
        scalesPath.cubicTo( 360.59f, 422.0f, 325.0f, 386.41f, 325.0f, 342.5f );
        scalesPath.cubicTo( 325.0f, 327.45f, 329.18f, 313.38f, 336.45f, 301.38f );
        scalesPath.cubicTo( 350.81f, 266.19f, 391.5f, 166.5f, 391.5f, 166.5f );
        scalesPath.cubicTo( 391.5f, 166.5f, 340.15f, 152.7f, 282.4f, 137.19f );
        scalesPath.cubicTo( 279.04f, 142.34f, 274.21f, 146.45f, 268.5f, 148.92f );
        scalesPath.cubicTo( 268.5f, 240.61f, 268.5f, 372.89f, 268.5f, 406.5f );
        scalesPath.lineTo( 293.58f, 406.5f );
        scalesPath.cubicTo( 307.67f, 406.5f, 314.71f, 406.5f, 321.06f, 408.6f );
        scalesPath.lineTo( 322.29f, 408.9f );
        scalesPath.cubicTo( 330.57f, 411.91f, 337.09f, 418.43f, 340.1f, 426.71f );
        scalesPath.cubicTo( 342.5f, 434.29f, 342.5f, 441.33f, 342.5f, 455.42f );
        scalesPath.lineTo( 170.5f, 455.5f );
        scalesPath.cubicTo( 170.5f, 441.33f, 170.5f, 434.29f, 172.6f, 427.94f );
        scalesPath.lineTo( 172.9f, 426.71f );
        scalesPath.cubicTo( 175.91f, 418.43f, 182.43f, 411.91f, 190.71f, 408.9f );
        scalesPath.cubicTo( 198.29f, 406.5f, 205.33f, 406.5f, 219.42f, 406.5f );
        scalesPath.lineTo( 243.5f, 406.5f );
        scalesPath.cubicTo( 243.5f, 372.89f, 243.5f, 240.61f, 243.5f, 148.92f );
        scalesPath.cubicTo( 232.8f, 144.29f, 225.17f, 133.89f, 224.54f, 121.65f );
        scalesPath.cubicTo( 170.16f, 107.04f, 123.5f, 94.5f, 123.5f, 94.5f );
        scalesPath.cubicTo( 123.5f, 94.5f, 165.3f, 196.52f, 178.53f, 228.82f );
        scalesPath.cubicTo( 179.63f, 231.16f, 180.61f, 233.56f, 181.48f, 236.01f );
        scalesPath.cubicTo( 181.48f, 236.01f, 182.48f, 238.46f, 182.48f, 238.46f );
        scalesPath.cubicTo( 182.5f, 238.5f, 182.4f, 238.39f, 182.21f, 238.18f );
        scalesPath.cubicTo( 184.67f, 245.85f, 186.0f, 254.02f, 186.0f, 262.5f );
        scalesPath.cubicTo( 186.0f, 306.41f, 150.41f, 342.0f, 106.5f, 342.0f );
        scalesPath.cubicTo( 62.59f, 342.0f, 27.0f, 306.41f, 27.0f, 262.5f );
        scalesPath.cubicTo( 27.0f, 246.93f, 31.47f, 232.41f, 39.21f, 220.15f );
        scalesPath.cubicTo( 54.46f, 181.96f, 101.5f, 68.5f, 101.5f, 68.5f );
        scalesPath.cubicTo( 101.5f, 68.5f, 162.01f, 84.6f, 229.73f, 102.61f );
        scalesPath.cubicTo( 230.81f, 100.99f, 232.03f, 99.47f, 233.38f, 98.08f );
        scalesPath.cubicTo( 236.24f, 95.13f, 239.67f, 92.73f, 243.5f, 91.08f );
        scalesPath.cubicTo( 243.5f, 70.31f, 243.5f, 57.5f, 243.5f, 57.5f );
        scalesPath.lineTo( 268.5f, 57.5f );
        scalesPath.close();
        // Contour sitting between the two left hanging lines, below the beam.
        scalesPath.moveTo( 107.5f, 107.5f );
        scalesPath.cubicTo( 107.5f, 107.5f, 79.12f, 175.29f, 72.76f, 190.5f );
        scalesPath.cubicTo( 83.0f, 185.69f, 94.44f, 183.0f, 106.5f, 183.0f );
        scalesPath.cubicTo( 110.59f, 183.0f, 114.61f, 183.31f, 118.54f, 183.91f );
        scalesPath.cubicTo( 123.22f, 184.62f, 127.77f, 185.74f, 132.14f, 187.23f );
        scalesPath.cubicTo( 134.94f, 188.18f, 137.68f, 189.29f, 140.33f, 190.54f );
        scalesPath.cubicTo( 134.35f, 175.4f, 107.5f, 107.5f, 107.5f, 107.5f );
        scalesPath.close();
        // Longest inner contour, lying within the left round shape, whose centre is near (106.5,
        // 262.5) in raw units; it mixes curves with short straight strokes.
        scalesPath.moveTo( 124.41f, 193.0f );
        scalesPath.cubicTo( 124.41f, 193.0f, 116.5f, 195.78f, 112.18f, 197.3f );
        scalesPath.cubicTo( 110.55f, 197.87f, 109.43f, 198.26f, 109.43f, 198.26f );
        scalesPath.lineTo( 109.56f, 216.55f );
        scalesPath.cubicTo( 107.26f, 218.22f, 105.14f, 219.88f, 103.2f, 221.55f );
        scalesPath.cubicTo( 103.38f, 213.83f, 103.6f, 206.59f, 103.86f, 199.84f );
        scalesPath.lineTo( 88.88f, 204.97f );
        scalesPath.lineTo( 89.15f, 236.68f );
        scalesPath.cubicTo( 79.78f, 248.78f, 75.19f, 258.82f, 75.36f, 266.81f );
        scalesPath.cubicTo( 75.45f, 273.47f, 79.43f, 276.8f, 87.29f, 276.8f );
        scalesPath.cubicTo( 89.77f, 276.8f, 93.37f, 276.3f, 98.1f, 275.29f );
        scalesPath.cubicTo( 102.82f, 274.28f, 106.38f, 273.78f, 108.77f, 273.78f );
        scalesPath.cubicTo( 112.39f, 273.78f, 114.2f, 274.87f, 114.2f, 277.07f );
        scalesPath.cubicTo( 114.2f, 279.08f, 112.43f, 281.06f, 108.9f, 282.99f );
        scalesPath.cubicTo( 106.51f, 284.3f, 103.95f, 285.31f, 101.21f, 286.01f );
        scalesPath.cubicTo( 99.71f, 286.45f, 98.21f, 286.67f, 96.7f, 286.67f );
        scalesPath.cubicTo( 93.52f, 286.67f, 90.52f, 285.71f, 87.69f, 283.78f );
        scalesPath.cubicTo( 82.83f, 294.04f, 79.29f, 301.8f, 77.09f, 307.06f );
        scalesPath.cubicTo( 81.15f, 309.26f, 85.44f, 310.35f, 89.94f, 310.35f );
        scalesPath.lineTo( 90.08f, 332.59f );
        scalesPath.lineTo( 103.73f, 324.96f );
        scalesPath.cubicTo( 103.55f, 322.06f, 103.42f, 319.17f, 103.33f, 316.27f );
        scalesPath.lineTo( 103.07f, 307.59f );
        scalesPath.cubicTo( 105.36f, 306.8f, 107.79f, 305.53f, 110.36f, 303.77f );
        scalesPath.lineTo( 110.62f, 325.74f );
        scalesPath.lineTo( 124.27f, 318.11f );
        scalesPath.lineTo( 123.88f, 305.22f );
        scalesPath.cubicTo( 123.7f, 301.01f, 123.61f, 296.71f, 123.61f, 292.33f );
        scalesPath.cubicTo( 132.63f, 282.07f, 136.6f, 272.77f, 135.54f, 264.44f );
        scalesPath.cubicTo( 134.66f, 257.6f, 129.84f, 254.18f, 121.09f, 254.18f );
        scalesPath.cubicTo( 119.33f, 254.18f, 116.67f, 254.48f, 113.14f, 255.1f );
        scalesPath.cubicTo( 109.61f, 255.71f, 106.95f, 256.02f, 105.19f, 256.02f );
        scalesPath.cubicTo( 102.18f, 256.02f, 100.55f, 255.18f, 100.28f, 253.52f );
        scalesPath.cubicTo( 99.84f, 250.97f, 100.77f, 248.34f, 103.07f, 245.62f );
        scalesPath.cubicTo( 106.34f, 241.94f, 109.61f, 240.1f, 112.88f, 240.1f );
        scalesPath.cubicTo( 115.17f, 240.1f, 116.32f, 242.16f, 116.32f, 246.28f );
        scalesPath.lineTo( 126.4f, 242.47f );
        scalesPath.cubicTo( 130.2f, 240.98f, 133.51f, 239.7f, 136.34f, 238.65f );
        scalesPath.cubicTo( 136.78f, 234.7f, 137.0f, 231.2f, 137.0f, 228.13f );
        scalesPath.cubicTo( 137.0f, 222.43f, 136.2f, 218.22f, 134.61f, 215.5f );
        scalesPath.cubicTo( 132.05f, 211.29f, 128.52f, 209.45f, 124.01f, 209.97f );
        scalesPath.lineTo( 124.41f, 193.0f );
        scalesPath.close();
        // From here on the contours lie within the right round shape, centred near (404.5, 342.5)
        // with a raw radius of about 79.5.
        scalesPath.moveTo( 404.5f, 185.5f );
        scalesPath.cubicTo( 404.5f, 185.5f, 376.72f, 254.17f, 369.97f, 270.87f );
        scalesPath.cubicTo( 372.34f, 269.73f, 374.78f, 268.69f, 377.28f, 267.78f );
        scalesPath.cubicTo( 385.77f, 264.69f, 394.94f, 263.0f, 404.5f, 263.0f );
        scalesPath.cubicTo( 416.87f, 263.0f, 428.59f, 265.83f, 439.03f, 270.87f );
        scalesPath.cubicTo( 432.28f, 254.17f, 404.5f, 185.5f, 404.5f, 185.5f );
        scalesPath.close();
        scalesPath.moveTo( 404.5f, 275.0f );
        scalesPath.cubicTo( 396.24f, 275.0f, 388.32f, 276.47f, 380.99f, 279.16f );
        scalesPath.lineTo( 380.76f, 279.24f );
        scalesPath.cubicTo( 377.02f, 280.63f, 373.43f, 282.34f, 370.02f, 284.34f );
        scalesPath.cubicTo( 377.99f, 298.19f, 386.58f, 313.12f, 393.35f, 324.87f );
        scalesPath.cubicTo( 394.92f, 323.93f, 396.63f, 323.18f, 398.43f, 322.65f );
        scalesPath.cubicTo( 400.36f, 322.09f, 402.39f, 321.79f, 404.5f, 321.79f );
        scalesPath.cubicTo( 408.44f, 321.79f, 412.14f, 322.84f, 415.33f, 324.68f );
        scalesPath.cubicTo( 422.1f, 312.9f, 430.69f, 297.98f, 438.65f, 284.15f );
        scalesPath.cubicTo( 435.45f, 282.3f, 432.08f, 280.69f, 428.58f, 279.37f );
        scalesPath.cubicTo( 421.09f, 276.55f, 412.98f, 275.0f, 404.5f, 275.0f );
        scalesPath.close();
        // Small circle of raw radius 10.5 centred at (404.5, 343.5), spanning 394 to 415 across.
        scalesPath.moveTo( 404.5f, 333.0f );
        scalesPath.cubicTo( 403.65f, 333.0f, 402.82f, 333.1f, 402.02f, 333.29f );
        scalesPath.cubicTo( 397.42f, 334.41f, 394.0f, 338.55f, 394.0f, 343.5f );
        scalesPath.cubicTo( 394.0f, 349.3f, 398.7f, 354.0f, 404.5f, 354.0f );
        scalesPath.cubicTo( 410.3f, 354.0f, 415.0f, 349.3f, 415.0f, 343.5f );
        scalesPath.cubicTo( 415.0f, 337.7f, 410.3f, 333.0f, 404.5f, 333.0f );
        scalesPath.close();
        scalesPath.moveTo( 426.11f, 346.5f );
        scalesPath.cubicTo( 425.21f, 353.46f, 421.04f, 359.4f, 415.21f, 362.71f );
        scalesPath.cubicTo( 421.73f, 374.04f, 430.36f, 389.04f, 438.53f, 403.24f );
        scalesPath.cubicTo( 458.31f, 391.84f, 471.88f, 370.8f, 472.85f, 346.5f );
        scalesPath.cubicTo( 472.02f, 346.5f, 445.52f, 346.5f, 426.11f, 346.5f );
        scalesPath.close();
        scalesPath.moveTo( 336.13f, 346.5f );
        scalesPath.cubicTo( 337.12f, 370.8f, 350.68f, 391.84f, 370.47f, 403.24f );
        scalesPath.cubicTo( 378.64f, 389.04f, 387.27f, 374.04f, 393.79f, 362.71f );
        scalesPath.cubicTo( 387.95f, 359.4f, 383.79f, 353.46f, 382.89f, 346.5f );
        scalesPath.cubicTo( 369.6f, 346.5f, 352.33f, 346.5f, 336.13f, 346.5f );
        scalesPath.close();

        // Maps the raw coordinates to canvas pixels by rewriting the path itself; this is why the
        // path has to be rebuilt from raw values on each draw instead of being kept between
        // frames.
        scalesPath.transform( transform );
        // One fill call paints every contour at once with the shared paint.
        canvas.drawPath( scalesPath, lightgrey );

    }

    // ***************************** boilerplate

    private void init() {
        // onDraw dereferences the path, paint and matrix without checks, so every constructor must
        // run init before the first draw; creating them here keeps onDraw free of allocations.
        scalesPath = new Path();

        lightgrey = new Paint();
        // Alpha 25 of 255 is about 10 percent opacity, so black over a light background shows as a
        // pale grey.
        lightgrey.setColor( Color.argb(25, 0, 0, 0) );
        // FILL paints only the enclosed area; no separate stroke is drawn along the outline.
        lightgrey.setStyle( Paint.Style.FILL );

        transform = new Matrix();
    }

    /**
     * These are the usual three View constructors: from code, from layout inflation with
     * attributes, and with a default style attribute. Each ends by calling init.
     */
    public WatermarkScales(Context context) {
        super(context);
        init();
    }

    public WatermarkScales(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkScales(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

}
