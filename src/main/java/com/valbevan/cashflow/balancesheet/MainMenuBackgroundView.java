/*
 * Paints a dark green radial gradient that fades to transparent. The gradient is defined for a
 * 300-unit-wide layout and scaled to the canvas width on each draw, so it keeps its shape on any
 * screen width.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MainMenuBackgroundView extends View {

    /**
     * Design width in the same units as the gradient centre and radius passed in init.
     */
    private static final float rawwidth = 300.0f;
    private RadialGradient shader;
    private Matrix transform;

    Paint gradientpaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 600-pixel canvas gives a scale of 2, putting the centre at (342.98, 457.02)
        // with a radius of 493.22.
        float scale = 1.0f * canvas.getWidth() / rawwidth;
        // Reset before scaling so scale factors don't pile up across repeated draws.
        transform.reset();
        transform.postScale(scale, scale);
        shader.setLocalMatrix(transform);
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientpaint);
    }

    /**
     * Called by each constructor, so the paint, shader and matrix exist before the first draw.
     */
    private void init() {
        int blackish = Color.argb(255, 5, 35, 5);
        gradientpaint = new Paint();
        gradientpaint.setStyle(Paint.Style.FILL);
        // CLAMP keeps the edge colour, transparent, beyond the radius.
        shader = new RadialGradient(171.49f, 228.51f, 246.61f, blackish, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        gradientpaint.setShader(shader);
        transform = new Matrix();
    }

    public MainMenuBackgroundView(Context context) {
        super(context);
        init();
    }

    public MainMenuBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainMenuBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

}
