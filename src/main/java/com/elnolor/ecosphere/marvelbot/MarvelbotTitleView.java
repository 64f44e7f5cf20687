/*
 * Builds a custom title bar by inflating marvel_titlebar into this LinearLayout and configuring
 * its parts from CustomTitleView XML attributes. The constructor first looks up the back, title,
 * right and edit views and hides the three buttons. It then walks the attributes that were set and
 * applies text, colors, size, visibility, icons and background to those views. After construction,
 * setTitle, setLeftDrawable and setEditVisible change the same views at runtime.
 */
package com.elnolor.ecosphere.marvelbot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;

public class MarvelbotTitleView extends LinearLayout {
    Context context;
    private String mTitleText = "";
    private String mTitleTextRight = "";
    private String mtitleTextLeft = "";
    private int mTitleTextColor;
    private int mTitleTextSize;
    TextView ivLeft, tv_titleContent;
    private TextView tvRight;
    private ImageView ivEdit;

    @SuppressLint("NewApi")
    public MarvelbotTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with no parent, so the layout root's own size parameters are dropped; addView
        // then gives it full width and content height.
        View mView = LayoutInflater.from(context).inflate(
                R.layout.marvel_titlebar, null, true);
        addView(mView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must run before the attribute loop. The loop writes to the views found here, and the
        // visibility attributes switch back on the buttons that this call hides.
        initComponent(mView);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomTitleView, defStyle, 0);
        // getIndexCount counts only attributes that have a value, so an unset attribute leaves its
        // view as initComponent and the layout left it.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
            case R.styleable.CustomTitleView_titleText:
                mTitleText = a.getString(attr);
                setTitle(mTitleText);
                break;
            case R.styleable.CustomTitleView_titleTextLeft:
                mtitleTextLeft = a.getString(attr);
                break;
            case R.styleable.CustomTitleView_titleTextRight:
                mTitleTextRight = a.getString(attr);
                // 设置右边显示的字
                tvRight.setText(mTitleTextRight);
                break;

            case R.styleable.CustomTitleView_leftbuttonvisible:
                // The visibility flags fall back to false, and hiding uses INVISIBLE, so a hidden
                // button keeps its space in the bar.
                boolean titleLeftShow = a.getBoolean(attr, false);
                if (titleLeftShow)
                    ivLeft.setVisibility(View.VISIBLE);
                else {
                    ivLeft.setVisibility(View.INVISIBLE);
                }
                break;

            case R.styleable.CustomTitleView_rightbuttonvisible:
                boolean blRight = a.getBoolean(attr, false);
                if (blRight)
                    tvRight.setVisibility(View.VISIBLE);
                else
                    tvRight.setVisibility(View.INVISIBLE);
                break;
            case R.styleable.CustomTitleView_editbuttonvisible:
                boolean blEdit = a.getBoolean(attr, false);
                if (blEdit)
                    ivEdit.setVisibility(View.VISIBLE);
                else
                    ivEdit.setVisibility(View.INVISIBLE);
                break;
            case R.styleable.CustomTitleView_titleTextColor:
                mTitleTextColor = a.getColor(attr, Color.BLACK);
                tv_titleContent.setTextColor(mTitleTextColor);
                break;
            case R.styleable.CustomTitleView_titleTextSize:
                // getDimensionPixelSize already converts the value to pixels, and the fallback is
                // 16sp converted by hand; with a scaled density of 2.0 that gives 32 px. Setting
                // the size in COMPLEX_UNIT_PX keeps it from being scaled a second time.
                mTitleTextSize = a.getDimensionPixelSize(attr, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                getResources().getDisplayMetrics()));
                tv_titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
                break;
            case R.styleable.CustomTitleView_leftbuttonPic:
                Drawable drawableLeft = a.getDrawable(attr);
                // setCompoundDrawables draws a drawable at its current bounds, so they are set to
                // its minimum size first; a drawable with empty bounds would show nothing.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                        drawableLeft.getMinimumHeight());
                ivLeft.setCompoundDrawables(drawableLeft, null, null, null);
                break;
            case R.styleable.CustomTitleView_rightbuttonPic:
                Drawable drawableRight = a.getDrawable(attr);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                        drawableRight.getMinimumHeight());
                tvRight.setCompoundDrawables(drawableRight, null, null, null);
                break;
            case R.styleable.CustomTitleView_titlebuttonPic:
                Drawable drawable = a.getDrawable(attr);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tv_titleContent.setCompoundDrawables(drawable, null, null, null);
                break;
            case R.styleable.CustomTitleView_editbuttonPic:
                Drawable editDrawable = a.getDrawable(attr);
                // An ImageView sizes its own image, so no bounds are set here.
                ivEdit.setImageDrawable(editDrawable);
                break;
            case R.styleable.CustomTitleView_titleBg:
                // titleBg defaults to true, which keeps the layout's background; only false makes
                // the bar transparent.
                boolean isHead = a.getBoolean(attr, true);
                if (!isHead) {// 没有顶高
                    findViewById(R.id.title).setBackgroundColor(
                            android.graphics.Color.TRANSPARENT);
                }
                break;
            case R.styleable.CustomTitleView_titleBgColor:
                // Attributes are applied in index order. If both titleBg and titleBgColor are set,
                // this color is applied last and wins.
                int bgColor = a.getColor(attr, Color.TRANSPARENT);
                findViewById(R.id.title).setBackgroundColor(bgColor);
                break;
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    public MarvelbotTitleView(Context context, AttributeSet attrs) {
        // Used when inflating from XML; no default style attribute is passed.
        this(context, attrs, 0);
    }

    public MarvelbotTitleView(Context context) {
        // Code-only constructor; it passes no AttributeSet and no default style.
        this(context, null);
    }

    private void initComponent(View view) {
        ivLeft = (TextView) view.findViewById(R.id.title_back);
        tv_titleContent = (TextView) view.findViewById(R.id.titleContent);
        tvRight = (TextView) view.findViewById(R.id.right);
        ivEdit = (ImageView) view.findViewById(R.id.edit);

        // All three buttons start hidden. ivLeft and tvRight are shown only by a true visibility
        // attribute. ivEdit is shown by such an attribute or by setEditVisible.
        ivLeft.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        ivEdit.setVisibility(View.INVISIBLE);
    }

    /**
     * Same bounds rule as the leftbuttonPic case: bounds must be set before setCompoundDrawables.
     */
    public void setLeftDrawable(int resourceId) {
        Drawable drawableLeft = getResources().getDrawable(resourceId);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        ivLeft.setCompoundDrawables(drawableLeft, null, null, null);
    }

    public void setEditVisible(int visible) {
        // Takes View.VISIBLE, INVISIBLE or GONE and passes it straight to the edit icon.
        ivEdit.setVisibility(visible);
    }

    public void setTitle(String title) {
        // The guard only matters if the inflated layout has no titleContent view, since
        // findViewById then returns null.
        if (tv_titleContent != null) {
            tv_titleContent.setText(title);
        }
    }

}
