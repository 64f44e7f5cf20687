/*
 * Manages one PopupWindow, shown as a drop-down below or above an anchor, at the bottom of the
 * screen, or centered. popupShow and popupShow_center build and configure the window only while
 * mpopupWindow is null, so the first one to run fixes size and animation until the window is
 * nulled. getUpFlag sets flag_up, which both setViewBAsDropDown overloads read to choose above or
 * below. Each show method also adds listeners that dismiss on touch and that dismiss and null the
 * window on the back key.
 */
package com.elnolor.ecosphere.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnolor.ecosphere.R;

public class PopupShow {

	/**
	 * Used to build the PopupWindow, to inflate layouts and to look up the WindowManager.
	 */
	private  Context context;

	public PopupWindow mpopupWindow;
	
	private View view;
	
	/**
	 * Set by getUpFlag or setFlag_up; read only by the two setViewBAsDropDown overloads.
	 */
	private boolean flag_up = false;

	public PopupShow(Context context) {
		super();
		this.context = context;
		
	}
	/**
	 * 
	 * 功能描述：弹出框基本设置
	 * @param view
	 * 
	 */
	private void popupShow(View view) {

		// An existing window is reused as is. For example, calling setViewCenter after setView
		// keeps the WRAP_CONTENT height and outside-touch setting from popupShow.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(context);
			// 设置宽度全屏
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置背景
		     mpopupWindow.setBackgroundDrawable(null);
			// 设置可以获取焦点，不然按返回键有问题
			mpopupWindow.setFocusable(true);
			// 外部背景是否可以点击
			mpopupWindow.setOutsideTouchable(true);
			// 设置动画开
			mpopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}
	}
	/**
	 * 
	 * 功能描述：弹出框基本设置
	 * @param view
	 * 
	 */
	private void popupShow_center(View view) {

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(context);
			// 设置宽度全屏
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			// Unlike popupShow, this version fills the screen, ignores outside touches and uses
			// the alpha animation style.
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// 设置背景
		     mpopupWindow.setBackgroundDrawable(null);
			// 设置可以获取焦点，不然按返回键有问题
			mpopupWindow.setFocusable(true);
			// 外部背景是否可以点击
			mpopupWindow.setOutsideTouchable(false);
			// 设置动画开
			mpopupWindow.setAnimationStyle(R.style.popwin_anim_alpha_style);
		}
	}
	/**
	 * 
	 * 功能描述：根据popwindow的大小及位置来决定是在控件下面还是上面
	 * @param anchor
	 * @param id
	 * @return
	 * 
	 */
	public View setViewBAsDropDown(View anchor,int id)
	{
		// A fresh view is inflated on every call and kept in the view field, where getView returns
		// it.
		view = View.inflate(context, id, null);
		
		popupShow(view);
		
		mpopupWindow.setContentView(view);
		if(flag_up)//位于控件的上面
		{
			int xPos[] = new int[2];
			anchor.getLocationOnScreen(xPos);
			// measure(0, 0) passes an UNSPECIFIED MeasureSpec of size 0, so getMeasuredHeight
			// gives the content's natural height before it is laid out.
			view.measure(0, 0);
			// A y offset of -(popup height + anchor height) lifts the popup from below the anchor
			// to above it. The x offset is relative to the anchor, so 0 keeps the popup at its left edge.
			mpopupWindow.showAsDropDown(anchor,0,-view.getMeasuredHeight()-anchor.getMeasuredHeight());
		}
		else
		{//位于控件的下面
			mpopupWindow.showAsDropDown(anchor);
			
		}
		// Applies the current settings to the window now showing.
		mpopupWindow.update();
		// The content must take focus for the key listener below to receive the back key.
		view.setFocusable(true);
		// 这个相当于可以获取焦点
		view.setFocusableInTouchMode(true);
		// 添加监听
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on a touch that reaches the root content view; returning false leaves
				// the event unconsumed.
				if (mpopupWindow != null && mpopupWindow.isShowing()) {
					mpopupWindow.dismiss();
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 收起
					mpopupWindow.dismiss();
					// Nulling forces the next show call to build and configure a new window; a
					// dismiss by touch keeps the old window object for reuse.
					mpopupWindow = null;
					handled = true;
				}
				return handled;
			}
		});
		
		return view;
		
	}
	/**
	 * 
	 * 功能描述：在控件下面显示弹出框
	 * @param popupV
	 * @param view
	 * @return
	 * 
	 */
	public View setView(View popupV, View view) {

		popupShow(view);
		mpopupWindow.setContentView(view);
		// With offsets 0, the popup is pinned to the bottom of the window that holds popupV.
		mpopupWindow.showAtLocation(popupV, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
		view.setFocusable(true);
		// 这个相当于可以获取焦点
		view.setFocusableInTouchMode(true);
		// 添加监听
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mpopupWindow != null && mpopupWindow.isShowing()) {
					mpopupWindow.dismiss();
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 收起
					mpopupWindow.dismiss();
					mpopupWindow = null;
					handled = true;
				}
				return handled;
			}
		});

		return view;
	}
	/**
	 * 
	 * 功能描述：计算出view是应该出现在控件的上面还是下面
	 * @param anchor
	 * @param view
	 * @return
	 * 
	 */
	public boolean getUpFlag(View anchor,View view)
	{
		int xPos[] = new int[2];
		anchor.getLocationOnScreen(xPos);
		WindowManager  windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int y_window = windowmanager.getDefaultDisplay().getHeight();//获取屏幕的高度
		view.measure(0, 0);
		// Compares the screen height minus the popup height minus the anchor's top with half the
		// screen height. With a 1920 screen and a 400 popup, an anchor at 1000 gives 520 < 960, so
		// the popup goes above; an anchor at 200 gives 1320, so it goes below.
		if(( y_window-view.getMeasuredHeight()- xPos[1] )<y_window/2)
		{//位于控件的上面,摆放的时候需要计算一下：要出现的布局的高度和本控件的高度
			flag_up = true;
		}
		else
		{//位于控件的下面
			flag_up = false;
		}
		return flag_up;
	}
	/**
	 * 
	 * 功能描述：在中心显示
	 * @param popupV
	 * @param view
	 * @return
	 * 
	 */
	public View setViewCenter(View popupV, View view) {

		popupShow_center(view);
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(popupV, Gravity.CENTER, 0, 0);
		mpopupWindow.update();
		view.setFocusable(true);
		view.setFocusableInTouchMode(false);
		// 添加监听
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mpopupWindow != null && mpopupWindow.isShowing()) {
					mpopupWindow.dismiss();
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 收起
					mpopupWindow.dismiss();
					mpopupWindow = null;
					handled = true;
				}
				return handled;
			}
		});

		return view;
	}
	/**
	 * 
	 * 功能描述：在控件下放设置popwindow位置
	 * @param anchor
	 * @param view
	 * @param x
	 * @param y
	 * @return
	 * 
	 */
	public View setViewBAsDropDown(View anchor,View view,int x,int y)
	{	
		popupShow(view);
		mpopupWindow.setContentView(view);
		if(flag_up)//位于控件的上面
		{
			int xPos[] = new int[2];
			anchor.getLocationOnScreen(xPos);
			view.measure(0, 0);
			// The caller's x and y apply only when placing below; placing above uses the anchor's
			// screen x as the horizontal offset.
			mpopupWindow.showAsDropDown(anchor,xPos[0],-view.getMeasuredHeight()-anchor.getMeasuredHeight());
		}
		else
		{//位于控件的下面
			mpopupWindow.showAsDropDown(anchor,x,y);
			
		}
		mpopupWindow.update();
		view.setFocusable(true);
		// 这个相当于可以获取焦点
		view.setFocusableInTouchMode(true);
		// 添加监听
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mpopupWindow != null && mpopupWindow.isShowing()) {
					mpopupWindow.dismiss();
				}
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 收起
					mpopupWindow.dismiss();
					mpopupWindow = null;
					handled = true;
				}
				return handled;
			}
		});
		
		return view;
		
	}
	public PopupWindow getMpopupWindow() {
		return mpopupWindow;
	}

	public void setMpopupWindow(PopupWindow mpopupWindow) {
		this.mpopupWindow = mpopupWindow;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	
	public void dismissPop()
	{
		// Dismisses without nulling, so a later show reuses this window with its first
		// configuration.
		if(getMpopupWindow()!=null&&getMpopupWindow().isShowing())
			getMpopupWindow().dismiss();;
	}
	public boolean isFlag_up() {
		return flag_up;
	}
	public void setFlag_up(boolean flag_up) {
		this.flag_up = flag_up;
	}
	
	
	
	
}
