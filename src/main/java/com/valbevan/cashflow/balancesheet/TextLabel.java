/*
 * Draws a single line of text inside its padding, shrinking the font until the text fits and
 * placing it by gravity on both axes. The shared paint holds the current size and color. refitText
 * lowers that size from maxTextSize one unit at a time, and it runs from onMeasure, onSizeChanged
 * and setText once a width and height are known. While needsDrawCalculations is set, onDraw turns
 * the gravity bits and the measured text into a baseline point kept in drawTextAtX and
 * drawTextAtY, then draws the text there.
 */
package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

/**
 * Text Label takes over for the older TextView, and does a few tricks.  It makes text fit.  It allows alignment in
 * both axes (not just horizontally).
 */
public class TextLabel extends View
{
    private static final String SANSSERIF = "sansserif";
    private static final String TAG       = "TextLabel";

    private        Paint   paint;
    private        String  text;
    private        int     textColor;
    private        float   textSize;
    private        int     minTextSize;
    private        float   maxTextSize;
    private        int     gravity;

    /**
     * Set on construction and by the text, size, gravity, paint, size-change and measure paths;
     * onDraw recomputes the position whenever it is true.
     */
    private        boolean needsDrawCalculations;      //set to true when someone changes us, so we can calculate on the next draw cycle
    /**
     * Width and height inside the padding, kept by onDraw for the centering math.
     */
    private        float   usableWidth;
    private        float   usableHeight;
    /**
     * Baseline start point handed to Canvas.drawText; only updated inside onDraw's calculation
     * block.
     */
    private        float   drawTextAtX;
    private        float   drawTextAtY;

    public TextLabel ( final Context context )
    {
        super( context );

        // No attributes here, so initialize keeps its defaults: empty text, black, centered, size
        // 28.
        initialize( null, null );
    }

    public TextLabel ( final Context context, final AttributeSet attributeSet )
    {
        super( context, attributeSet );

        // Reads the TextLabel styleable from the layout XML; it is recycled only after initialize
        // has pulled every value out of it.
        final TypedArray typedArray = context.obtainStyledAttributes( attributeSet, R.styleable.TextLabel );

        initialize( attributeSet, typedArray );

        typedArray.recycle();
    }

    public TextLabel ( final Context context,
                       final AttributeSet attributeSet,
                       final int         style )
    {
        super( context, attributeSet, style );

        // Same read, with style as the default-style attribute for values the XML does not set.
        final TypedArray typedArray = context.obtainStyledAttributes( attributeSet, R.styleable.TextLabel, style, 0 );

        initialize( attributeSet, typedArray );

        typedArray.recycle();
    }

    protected void logdebug( final String x )
    {
        // Writes to the debug log only for a label whose text is exactly that string; every other
        // label stays silent.
        if ( text != null && text.equals( "Passive Income =" ) ) { Log.d( TAG, x ); }
    }

    /**
     * Sets defaults first, then overrides them from the typed array when one is given.
     * TypedArray.getString returns null when android:text is absent, so text can end up null here;
     * onDraw and the fit paths check for that.
     */
    protected void initialize( final AttributeSet attributeSet,
                               final TypedArray   typedArray )
    {
        needsDrawCalculations = true;
        text                  = "";
        textColor             = Color.BLACK;
        gravity               = Gravity.CENTER;
        textSize              = 28;

        paint = new Paint();
        paint.setTypeface( Typeface.SANS_SERIF );
        paint.setTextSize( 28 );
        paint.setAntiAlias( true );
        paint.setStyle( Paint.Style.FILL_AND_STROKE );

        //these are pulled from the parsed attributes in the layout xml snippet
        if ( typedArray != null )
        {
            //TextLabel specific attributes
            text             = typedArray.getString( R.styleable.TextLabel_android_text );
            textColor        = typedArray.getColor( R.styleable.TextLabel_android_textColor, textColor );

            final String g   = typedArray.getString( R.styleable.TextLabel_gravity );

            if ( g != null )
            {
                // Gravity arrives as a string like "bottom|right"; it is split on the bar and each
                // known token is ORed in, giving Gravity.BOTTOM | Gravity.RIGHT. Unknown tokens
                // are skipped, so a value with no known token leaves gravity 0, which onDraw
                // treats as centered on both axes.
                final String[] both = g.split( "\\|" );

                gravity = 0;

                for( int i = 0; i< both.length; i++ )
                {
                    if       ( both[ i ].equals( "center" ) ) { gravity |= Gravity.CENTER; }
                    else if  ( both[ i ].equals( "bottom" ) ) { gravity |= Gravity.BOTTOM; }
                    else if  ( both[ i ].equals( "center_horizontal" ) ) { gravity |= Gravity.CENTER_HORIZONTAL; }
                    else if  ( both[ i ].equals( "center_vertical" ) ) { gravity |= Gravity.CENTER_VERTICAL; }
                    else if  ( both[ i ].equals( "left" ) ) { gravity |= Gravity.LEFT; }
                    else if  ( both[ i ].equals( "right" ) ) { gravity |= Gravity.RIGHT; }
                    else if  ( both[ i ].equals( "top" ) ) { gravity |= Gravity.TOP; }
                }
            }

            // Falls back to 28 when textSize is absent; getDimension converts sp or dp units to
            // pixels.
            textSize         = typedArray.getDimension( R.styleable.TextLabel_android_textSize, 28 );

            getPaint().setTextSize( textSize );

            //apply the padding for the text box
            setPadding( typedArray.getDimensionPixelSize( R.styleable.TextLabel_android_paddingLeft, 0 ),
                        typedArray.getDimensionPixelSize( R.styleable.TextLabel_android_paddingTop, 0 ),
                        typedArray.getDimensionPixelSize( R.styleable.TextLabel_android_paddingRight, 0 ),
                        typedArray.getDimensionPixelSize( R.styleable.TextLabel_android_paddingBottom, 0 ) );
        }

        paint.setColor( textColor );

        // The starting size becomes the ceiling refitText shrinks from; minTextSize stays at its
        // default 0 unless setMinTextSize is called.
        maxTextSize = textSize;
    }

    private void log( final String x ) { Log.d( TAG, x ); }

    /**
     * Finds the largest size, stepping down by 1 from maxTextSize, at which the text's advance
     * width and bounds height fit the padded box. With maxTextSize 28 it tries 28, 27, 26 and
     * stops at the first that fits; if it reaches minTextSize first it settles there. Because it
     * starts from maxTextSize and not from the current size, text grows back when more room
     * appears.
     */
    protected void refitText( final String text, final int textViewWidth, final int textViewHeight )
    {
        // Before layout, getWidth and getHeight are 0, so calls from setText return here until
        // onMeasure or onSizeChanged supplies a size.
        if ( textViewWidth <= 0 || textViewHeight <= 0 ) { return; }

        int unpaddedTextViewWidth  = textViewWidth  - getPaddingLeft() - getPaddingRight();
        int unpaddedTextViewHeight = textViewHeight - getPaddingTop()  - getPaddingBottom();

        float     trySize    = maxTextSize;
        // Sizes are tried on a copy so the visible paint changes only once, at the end.
        final Paint testPaint = new Paint( getPaint() );
                    testPaint.setTextSize( trySize );

        final Rect rect       = new Rect();
                   testPaint.getTextBounds( text, 0, text.length(), rect );

        float dp = getResources().getDisplayMetrics().density;

        //shrink one step at a time until the text fits or the minimum size is reached
        while( doesNotFitYet( text, trySize, testPaint, dp, unpaddedTextViewWidth, unpaddedTextViewHeight ) )
        {
            trySize -= 1.0f;

            // Clamp: a step at or below minTextSize is pulled back to it and the search ends.
            if ( trySize <= minTextSize )
            {
                trySize = minTextSize;

                break;
            }

            testPaint.setTextSize( trySize );
        }

        // textSize is truncated while the paint gets the exact value; with maxTextSize 28.5 and a
        // fit at 27.5, textSize reads 27 but the text is drawn at 27.5.
        textSize     = (int) trySize;

        getPaint().setTextSize( trySize );
    }

    /**
     * True while the text is too wide (measureText advance) or too tall (tight glyph bounds) for
     * the padded box; at or under minTextSize it answers false, which ends refitText's loop.
     */
    private boolean doesNotFitYet( final String text,
                                   final float  trySize,
                                   final Paint  testPaint,
                                   final float  density,
                                   final int    unpaddedTextViewWidth,
                                   final int    unpaddedTextViewHeight )
    {
        if ( trySize <= minTextSize ) return false;

        float todpwidth  = testPaint.measureText( text );

        if ( todpwidth    > unpaddedTextViewWidth )  { return true; }

        float todpheight;

        final Rect bounds = new Rect();
                   testPaint.getTextBounds( text, 0, text.length(), bounds );

              todpheight  = bounds.height();

        return todpheight > unpaddedTextViewHeight;
    }

    @Override
    protected void onDraw( final Canvas canvas )
    {
        super.onDraw( canvas );

        // Runs at draw time, when getWidth and getHeight hold the laid-out size.
        if ( needsDrawCalculations && this.text != null )
        {
            final String text        =  getText();

                         usableWidth =  getWidth()  - getPaddingLeft() - getPaddingRight();
                         usableHeight=  getHeight() - getPaddingTop()  - getPaddingBottom();

            final int    g           =  getGravity();
            final int    h           =  g & Gravity.HORIZONTAL_GRAVITY_MASK;
            final float  textwidth   =  paint.measureText( text );
                         drawTextAtX =  0;

            // Take a width of 200, padding of 10 on each side and text 80 wide. Left gives 10,
            // right gives 200 - 10 - 80 = 110, and anything else centers at 10 + (180 - 80) / 2 =
            // 60.
            if       ( h == Gravity.LEFT  ) { drawTextAtX = getPaddingLeft(); }
            else if  ( h == Gravity.RIGHT ) { drawTextAtX = getWidth() - getPaddingRight() - textwidth; }
            else                            { drawTextAtX = getPaddingLeft() + ( usableWidth - textwidth ) /2.0f; }  //all other style use the centering

            drawTextAtY  = 0;

            final int    versusY     =  g & Gravity.VERTICAL_GRAVITY_MASK;
            final Rect   rect        =  new Rect();

                         paint.getTextBounds( text, 0, text.length(), rect );
            final int    textheight  =  rect.height();

                         // drawText takes a baseline, so top adds the glyph-bounds height below
                         // the top padding, and bottom puts the baseline on the bottom padding.
                         // For the centered case, take a height of 100, no padding and text 20
                         // tall: 100 - (100 - 20) / 2 = 60, so the glyphs span roughly 40 to 60.
                         if       ( versusY == Gravity.TOP )    drawTextAtY = getPaddingTop()     + textheight;
                         else if  ( versusY == Gravity.BOTTOM ) drawTextAtY = getHeight()          - getPaddingBottom();
                         else                                   drawTextAtY = getHeight() -  getPaddingBottom() - (usableHeight - textheight ) /2.0f;
        }

        // Draws at the last computed point; a null text leaves the view blank.
        if ( this.text != null )
        {
            canvas.drawText( this.text, drawTextAtX, drawTextAtY, paint );
        }
    }

    public String getText()
    {
        return text;
    }

    public void setText( final String text )
    {
        this.text             = text;
        this.needsDrawCalculations = true;

        invalidate();
        // Only non-null text is fitted; a null text simply draws nothing on the next pass.
        if ( text != null ) { refitText( text, getWidth(), getHeight() ); }
    }

    public int getTextColor() { return textColor; }

    public void setTextColor( final int textColor )
    {
        this.textColor = textColor;

        // Color goes straight onto the paint; position is unaffected, so the recalculation flag is
        // left alone.
        paint.setColor( textColor );
        invalidate();
    }

    public int getMinTextSize() { return minTextSize; }

    /**
     * Takes effect at the next refit, from setText, onMeasure or a width change.
     */
    public void setMinTextSize( final int minTextSize ) { this.minTextSize = minTextSize; }

    public float getMaxTextSize()  { return maxTextSize; }

    /**
     * Sets the size refitText starts from; like the minimum, it applies at the next refit.
     */
    public void setMaxTextSize( final float maxTextSize ) { this.maxTextSize = maxTextSize; }

    public float getTextSize() { return textSize; }

    /**
     * Sets the drawn size directly; a later refit starts again from maxTextSize and can replace
     * it.
     */
    public void setTextSize( final float textSize )
    {
        this.textSize = textSize;
        this.needsDrawCalculations = true;
        invalidate();
        paint.setTextSize( this.textSize );
    }

    public int getGravity() { return gravity; }

    //
    //  Gravity fields: there is a horizontal mask to get horizontal position and a vertical mask to get
    // vertical position.  OR those and your done
    //
    public void setGravity( final int gravity )
    {
        this.needsDrawCalculations = true;
        this.gravity               = gravity;
        invalidate();
    }

    @Override
    protected void onSizeChanged( final int width, final int height, final int oldwidth, final int oldheight )
    {
        // Only a width change refits and sets the flag; a height-only change keeps the current
        // size.
        if ( width != oldwidth )
        {
            if ( this.text != null ) { refitText( getText(), width, height ); }

            this.needsDrawCalculations = true;
        }
    }

    /**
     * Takes the full size offered by the parent, whatever the measure mode, and fits the text to
     * it before recording that size.
     */
    @Override
    protected void onMeasure( final int width, final int height )
    {
        super.onMeasure( width, height );

        final int    parentWidth  = MeasureSpec.getSize( width );
        final int    parentHeight = MeasureSpec.getSize( height );

        if ( this.text != null )
        {
            refitText( getText(), parentWidth, parentHeight );
        }

        setMeasuredDimension( parentWidth, parentHeight );

        this.needsDrawCalculations = true;
        invalidate();
    }


    public Paint getPaint() { return paint; }

    /**
     * The new paint's own size, color and typeface are used as given, and later refits copy from
     * it.
     */
    public void setPaint( final Paint paint )
    {
        this.paint = paint;

        this.needsDrawCalculations = true;
    }
}
