/*
 * Draws in three layers on each onDraw: the background circle, the centred percentage, then the
 * progress arc or wedge on top. All geometry comes from getWidth alone, so the view is treated as
 * square. A single Paint is shared across layers, so each layer sets the stroke width, style and
 * colour it needs. setProgress may be called from any thread, since it clamps and posts the
 * redraw.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.R;

/**
 * Full-circle progress ring with the percentage in its centre, styled by the RoundProgressBar
 * attributes. The progress arc starts at 12 o'clock and runs clockwise.
 */
public class RoundProgressBar extends View {

    private static final int STROKE = 0;
    private static final int FILL = 1;

    private Paint paint = new Paint();
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int style;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // Half the stroke is taken off so the ring's outer edge touches the view edge, for example
        // width 200 and roundWidth 10 give centre 100, radius 95 and a stroke spanning 90 to 100.
        float radius = centre - roundWidth / 2;

        paint.setAntiAlias(true);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        // Float division and then truncation, so 2 of 3 gives 66; no text shows at 0 percent or in
        // FILL style.
        int percent = (int) (((float) progress / (float) max) * 100);
        if (textIsDisplayable && percent != 0 && style == STROKE) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            // ascent is negative, so this baseline places the middle of the glyphs on the centre.
            canvas.drawText(text, centre - textWidth / 2, centre - (paint.descent() + paint.ascent()) / 2, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0) {
                // -90 degrees is 12 o'clock; the sweep is integer arithmetic, so 25 of 100 gives
                // 90 degrees. The wedge closes through the centre and is skipped at 0.
                canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
        }
    }

    /**
     * Thread-safe: callers step it from a timer thread, so the redraw is posted to the UI thread.
     * Values past max show a full ring.
     */
    public synchronized void setProgress(int progress) {
        // Only the upper end is bounded; a negative value is stored as given.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }
}
