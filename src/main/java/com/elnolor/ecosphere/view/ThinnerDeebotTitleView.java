/*
 * A title bar that inflates the titlebar_thinner_deboot layout into itself and configures it from
 * CustomTitleView attributes. initComponent must run before the attributes are read. It finds the
 * back, title, right and edit views that the attribute cases write to, and hides the back, right
 * and edit views first. Only attributes that have a value in XML are visited, so anything unset
 * keeps the layout's own value or stays hidden. After construction, setTitle, setLeftDrawable and
 * setEditVisible change the same views.
 */
package com.elnolor.ecosphere.view;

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

/**
 * with background drawable
 *
 */
public class ThinnerDeebotTitleView extends LinearLayout {
	TextView  ivLeft;
	 ImageView  ivEdit;
	 TextView tv_titleContent;
	 private TextView tvRight;
	 private String mTitleText = "";
	 private String mTitleTextRight = "";
	 private String mtitleTextLeft="";
	 private int mTitleTextColor;
	 private int mTitleTextSize;
	 Context context;
	
    private void initComponent(View view) {
    	ivLeft = (TextView) view.findViewById(R.id.title_back);
                tv_titleContent = (TextView) view.findViewById(R.id.titleContent);
                tvRight = (TextView) view.findViewById(R.id.right);
                ivEdit = (ImageView) view.findViewById(R.id.edit);	
                // INVISIBLE rather than GONE keeps these views' space in the layout while they are
                // hidden.
                ivLeft.setVisibility(INVISIBLE);
                tvRight.setVisibility(INVISIBLE);
                ivEdit.setVisibility(INVISIBLE);

			
	}

	@SuppressLint("NewApi")
	public ThinnerDeebotTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With a null parent, attachToRoot has no effect and the view comes back unattached, so it
        // is added explicitly at full width and wrapped height.
        View view=LayoutInflater.from(context).inflate(R.layout.titlebar_thinner_deboot, null,true);
        addView(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        initComponent(view);
        /* 获得我们所定义的自定义样式属性 */
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTitleView, defStyle, 0);
        // getIndexCount counts only attributes that have a value, and getIndex maps each position
        // back to its attribute id.
        int n = a.getIndexCount();
        for(int i=0;i<n;i++) {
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
		                        tvRight.setText(mTitleTextRight);
		                        break;
		                /**
		                 * 把左边设置隐藏
		                 */
		                case R.styleable.CustomTitleView_leftbuttonvisible:
		                        // A missing boolean defaults to false, meaning INVISIBLE; the next
		                        // two cases follow the same rule.
		                        boolean  showLeftImage= a.getBoolean(attr, false);
		                        if(showLeftImage){
		                                ivLeft.setVisibility(View.VISIBLE);
		                        }else{
		                                ivLeft.setVisibility(View.INVISIBLE);
		                        }
		                        break;
		                case R.styleable.CustomTitleView_rightbuttonvisible:
		                        boolean isTextView = a.getBoolean(attr, false);
		                        if(isTextView){
		                                tvRight.setVisibility(View.VISIBLE);
		                        }else{
		                                tvRight.setVisibility(View.INVISIBLE);
		                        }
		                        break;
		                case R.styleable.CustomTitleView_editbuttonvisible:
		                        boolean showRightImage = a.getBoolean(attr, false);
		                        if(showRightImage){
		                                ivEdit.setVisibility(View.VISIBLE);
		                        }else{
		                                ivEdit.setVisibility(View.INVISIBLE);
		                        }
		                        break;
		                case R.styleable.CustomTitleView_titleTextColor:
		                        // 获取颜色，如果找不到就用默认的黑色
		                        mTitleTextColor =a.getColor(attr, Color.BLACK);
		                        tv_titleContent.setTextColor(mTitleTextColor);
		                        break;
		                case R.styleable.CustomTitleView_titleTextSize:
                                // 默认设置为16sp，TypeValue也可以把sp转化为px
		                        mTitleTextSize =a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,getResources().getDisplayMetrics()));
		                        tv_titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
		                        break;
		                case R.styleable.CustomTitleView_leftbuttonPic:
		                        Drawable drawable_left = a.getDrawable(attr);
		                        // setCompoundDrawables uses the drawable's existing bounds, so
		                        // they are set to its minimum size first; a drawable with empty
		                        // bounds shows nothing.
		                        drawable_left.setBounds(0, 0,drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
		                        ivLeft.setCompoundDrawables(drawable_left, null, null, null);
		                        break;
		                case R.styleable.CustomTitleView_rightbuttonPic:
		                        Drawable drawable_right = a.getDrawable(attr);
		                        drawable_right.setBounds(0, 0,drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
		                        tvRight.setCompoundDrawables(drawable_right, null, null, null);
		                        break;
		                case R.styleable.CustomTitleView_titlebuttonPic:
		                        Drawable drawable = a.getDrawable(attr);
		                        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		                        tv_titleContent.setCompoundDrawables(drawable, null, null, null);
		                        break;
		                case R.styleable.CustomTitleView_editbuttonPic:
		                        // ImageView sizes its own drawable, so no bounds are set here.
		                        ivEdit.setImageDrawable(a.getDrawable(attr));
		                        break;
		                case R.styleable.CustomTitleView_titleBg:
	                        // titleBg=false and titleBgColor both write R.id.title's
	                        // background. Whichever is processed last wins.
	                        if(!a.getBoolean(attr, true)){
	                                findViewById(R.id.title).setBackgroundColor(Color.TRANSPARENT);
	                        }
	                        break;
		                case R.styleable.CustomTitleView_titleBgColor:
	                        // Without a colour value the background becomes transparent.
	                        findViewById(R.id.title).setBackgroundColor(a.getColor(attr,Color.TRANSPARENT));
	                        break;
                }
        }
        // Recycled only after every attribute has been read.
        a.recycle();
	}
	
	
	 public ThinnerDeebotTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

	public ThinnerDeebotTitleView(Context context) {
	        this(context, null);
	}
        
	  public void setLeftDrawable(int resId){
          // Uses the same bounds step as the leftbuttonPic attribute, so the drawable shows at its
          // minimum size.
          Drawable drawable_left = getResources().getDrawable(resId);
          drawable_left.setBounds(0, 0,drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
          ivLeft.setCompoundDrawables(drawable_left, null, null, null);
	  }
	  
	  public void setEditVisible(int vi){
		  // vi is a View visibility constant: VISIBLE, INVISIBLE or GONE.
		  ivEdit.setVisibility(vi);
		  
	  }
	  public void setTitle(String title){
		  // Does nothing if the layout had no view with the titleContent id.
		  if(tv_titleContent!=null){
			  tv_titleContent.setText(title);
		  }
		  
	  }
}
