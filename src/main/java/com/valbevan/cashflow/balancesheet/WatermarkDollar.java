/*
 * Paints a faint dollar sign as a watermark: a filled path in black at alpha 25 out of 255, sized
 * from the canvas and not from fixed dimensions. Each constructor calls init, which creates the
 * path, paint and matrix once. onDraw then builds the matrix from the canvas size, rebuilds the
 * path in its 300 by 300 design space, transforms it and fills it.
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

/*
    Simple class for the transparent watermark on the screen
    Great for scaling the view -- size doesn't matter, it'll scale to do the job
 */
public class WatermarkDollar extends View
{
    /**
     * Side of the square design space the path coordinates are laid out in; the scale divides by
     * the width value.
     */
    private static final float   rawwidth     =  300;
    private static final float   rawheight    =  300;

                         Path    dollarsignPath;
    private              Matrix  transform;
    private              Paint   black;


    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw(canvas);

        //scale the 300x300 drawing by the shorter side of the canvas
        float scalefactor = canvas.getWidth();

        if ( canvas.getWidth() > canvas.getHeight() )
        {
             scalefactor = canvas.getHeight();
        }

        // A 400 by 600 canvas gives 400 * 1.5 / 300 = 2.0, so the design space becomes 600 pixels
        // square, larger than the shorter side. The shifts below move it 100 right and 90 up,
        // letting it run past the edges.
        scalefactor *= 1.5f;

        scalefactor /= rawwidth;

        float x = canvas.getWidth()  * 0.25f;
        float y = canvas.getHeight() * -.15f;

        // postScale then postTranslate means points are scaled about the origin first and then
        // shifted, so the shift is in screen pixels, not design units.
        transform.reset();
        transform.postScale( scalefactor, scalefactor );
        transform.postTranslate( x, y );

        // The path is reset and rebuilt on each draw because transform below rewrites its points
        // in place; transforming the same path again would compound the scale and shift.
        dollarsignPath.reset();

        dollarsignPath.moveTo(127.15f, 103.35f);
        dollarsignPath.cubicTo(121.32f, 105.54f, 114.48f, 108.18f, 106.64f, 111.28f);
        dollarsignPath.lineTo(85.86f, 119.21f);
        dollarsignPath.cubicTo(85.86f, 110.64f, 83.49f, 106.36f, 78.75f, 106.36f);
        dollarsignPath.cubicTo(72.01f, 106.36f, 65.26f, 110.19f, 58.52f, 117.84f);
        dollarsignPath.cubicTo(53.78f, 123.49f, 51.86f, 128.96f, 52.77f, 134.25f);
        dollarsignPath.cubicTo(53.32f, 137.71f, 56.69f, 139.45f, 62.89f, 139.45f);
        dollarsignPath.cubicTo(66.54f, 139.45f, 72.01f, 138.81f, 79.3f, 137.53f);
        dollarsignPath.cubicTo(86.59f, 136.26f, 92.06f, 135.62f, 95.7f, 135.62f);
        dollarsignPath.cubicTo(113.75f, 135.62f, 123.68f, 142.73f, 125.51f, 156.95f);
        dollarsignPath.cubicTo(127.7f, 174.26f, 119.49f, 193.59f, 100.9f, 214.91f);
        dollarsignPath.cubicTo(100.9f, 224.03f, 101.08f, 232.96f, 101.45f, 241.71f);
        dollarsignPath.lineTo(102.27f, 268.51f);
        dollarsignPath.lineTo(74.1f, 284.37f);
        dollarsignPath.lineTo(73.55f, 238.7f);
        dollarsignPath.cubicTo(68.27f, 242.35f, 63.26f, 244.99f, 58.52f, 246.63f);
        dollarsignPath.lineTo(59.06f, 264.68f);
        dollarsignPath.cubicTo(59.24f, 270.7f, 59.52f, 276.71f, 59.88f, 282.73f);
        dollarsignPath.lineTo(31.72f, 298.59f);
        dollarsignPath.lineTo(31.45f, 252.38f);
        dollarsignPath.cubicTo(22.15f, 252.38f, 13.31f, 250.1f, 4.92f, 245.54f);
        dollarsignPath.cubicTo(9.48f, 234.6f, 16.77f, 218.47f, 26.8f, 197.14f);
        dollarsignPath.cubicTo(32.63f, 201.15f, 38.83f, 203.16f, 45.39f, 203.16f);
        dollarsignPath.cubicTo(48.49f, 203.16f, 51.59f, 202.7f, 54.69f, 201.79f);
        dollarsignPath.cubicTo(60.34f, 200.33f, 65.62f, 198.23f, 70.55f, 195.5f);
        dollarsignPath.cubicTo(77.84f, 191.49f, 81.48f, 187.39f, 81.48f, 183.2f);
        dollarsignPath.cubicTo(81.48f, 178.64f, 77.75f, 176.36f, 70.27f, 176.36f);
        dollarsignPath.cubicTo(65.35f, 176.36f, 58.01f, 177.41f, 48.26f, 179.5f);
        dollarsignPath.cubicTo(38.51f, 181.6f, 31.08f, 182.65f, 25.98f, 182.65f);
        dollarsignPath.cubicTo(9.75f, 182.65f, 1.55f, 175.72f, 1.37f, 161.87f);
        dollarsignPath.cubicTo(1.0f, 145.28f, 10.48f, 124.41f, 29.8f, 99.25f);
        dollarsignPath.lineTo(29.26f, 33.35f);
        dollarsignPath.lineTo(60.16f, 22.69f);
        dollarsignPath.cubicTo(59.61f, 36.72f, 59.15f, 51.76f, 58.79f, 67.8f);
        dollarsignPath.cubicTo(62.8f, 64.34f, 67.17f, 60.88f, 71.91f, 57.41f);
        dollarsignPath.lineTo(71.64f, 19.41f);
        dollarsignPath.lineTo(102.54f, 8.47f);
        dollarsignPath.lineTo(101.72f, 43.74f);
        dollarsignPath.cubicTo(111.02f, 42.65f, 118.31f, 46.48f, 123.59f, 55.23f);
        dollarsignPath.cubicTo(126.88f, 60.88f, 128.52f, 69.63f, 128.52f, 81.48f);
        dollarsignPath.cubicTo(128.52f, 87.86f, 128.06f, 95.15f, 127.15f, 103.35f);
        dollarsignPath.close();

        dollarsignPath.transform( transform );

        // Fills the outline with the paint from init, so only alpha 25 of black reaches the
        // screen.
        canvas.drawPath( dollarsignPath, black );
    }

    /**
     * Allocates the drawing objects once so onDraw reuses them instead of creating new ones per
     * frame; onDraw expects all three to be non-null.
     */
    private void init()
    {
        dollarsignPath = new Path();

          black        = new Paint();
          black.setColor( Color.argb( 25, 0, 0, 0 ) );
          black.setStyle( Paint.Style.FILL );

          transform    = new Matrix();
    }

    /**
     * Every constructor ends in init, so onDraw's fields exist whichever one the layout inflater
     * or code uses.
     */
    public WatermarkDollar( Context context )
    {
        super ( context );

        init();
    }

    public WatermarkDollar( Context context, @Nullable AttributeSet attrs )
    {
        super ( context, attrs );

        init();
    }

    public WatermarkDollar( Context context, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super ( context, attrs, defStyleAttr );

        init();
    }
}
