/*
 * Builds a hidden, red, bold, rounded count label and wraps it with its target in the constructor,
 * so the badge is ready once constructed and is then shown or hidden with show and hide. The
 * target must already sit in a ViewGroup when the constructor runs. Styling and position are set
 * before the view joins the container.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label on a corner of another view. The target is moved into a FrameLayout that
 * takes its place and layout params in the parent, and the badge sits over it there. It starts
 * hidden.
 */
public class BadgeView extends TextView {

    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    public BadgeView(Context context, View target) {
        super(context);
        int paddingH = dipToPixels(5);
        setPadding(paddingH, 0, paddingH, 0);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBadgeBackgroundColor(Color.RED);
        // setBadgePosition gives this view FrameLayout.LayoutParams, which addView on the last
        // line keeps, so the gravity takes effect inside the container.
        setBadgePosition(POSITION_TOP_RIGHT);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        // Index and params are read before removeView, so the container takes exactly the target's
        // slot and size in the parent.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        container.addView(target);
        // Added after the target, so the badge draws on top of it.
        container.addView(this);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre of the target.
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            // Any value other than 1, 3, 4 or 5, including 2, ends up top right.
            default:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Fills the rounded badge shape with the colour.
     */
    public void setBadgeBackgroundColor(int color) {
        float r = dipToPixels(8);
        // Eight radii give x and y for each of four corners; null inner rectangle and radii make a
        // solid filled shape.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
                new float[] { r, r, r, r, r, r, r, r }, null, null));
        drawable.getPaint().setColor(color);
        setBackground(drawable);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Scales by screen density and truncates, for example 5 dp at density 2.0 gives 10 px.
     */
    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
