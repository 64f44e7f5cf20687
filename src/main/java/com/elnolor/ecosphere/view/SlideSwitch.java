package com.elnolor.ecosphere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnolor.ecosphere.R;

/**
 * On/off switch drawn as a track with a white knob: open puts the knob right on a track in the
 * theme colour, closed puts it left on a grey track. A tap toggles it and tells the SlideListener;
 * setChecked changes it without telling. Styled by the slideswitch attributes.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    // Values of the shape enum in attrs.xml.
    private static final int SHAPE_RECT = 1;
    private static final int SHAPE_CIRCLE = 2;

    private static final int COLOR_CLOSED = 0xFFDDDDDD;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int themeColor;
    private boolean isOpen;
    private int shape;
    private SlideListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.rgb(0x4C, 0xD9, 0x64));
        isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
        shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dipToPixels(50), widthMeasureSpec),
                resolveSize(dipToPixels(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float corner = shape == SHAPE_CIRCLE ? height / 2f : dipToPixels(2);

        paint.setColor(isOpen ? themeColor : COLOR_CLOSED);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, corner, corner, paint);

        // The knob is a square of the track's height less a border on each side.
        float border = height / 14f;
        float knob = height - 2 * border;
        float left = isOpen ? width - border - knob : border;
        paint.setColor(Color.WHITE);
        rect.set(left, border, left + knob, border + knob);
        float knobCorner = shape == SHAPE_CIRCLE ? knob / 2 : corner;
        canvas.drawRoundRect(rect, knobCorner, knobCorner, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        setChecked(!isOpen);
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return true;
    }

    public void setChecked(boolean checked) {
        isOpen = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isOpen;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
