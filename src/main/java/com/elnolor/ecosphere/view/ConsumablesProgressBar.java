/*
 * Draws a 300-degree ring gauge: a background arc in roundColor, a progress arc in
 * roundProgressColor covering progress/max of the 300 degrees, round dots capping the arc ends,
 * and an optional centred percentage. The constructor reads colours, text size, ring width, max,
 * label visibility and style from the RoundProgressBar attributes. setProgress and setMax change
 * the values that onDraw reads, and setProgress also requests a redraw. Every radius and centre is
 * derived from getWidth(), so the view's width sets the gauge size.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.R;

/**
 * 圆形进度条控件
 *
 */
public class ConsumablesProgressBar extends View {
	/**
	 * 画笔对象
	 */
	private Paint paint;
	/**
	 * 圆环的颜色
	 */
	private int roundColor;
	/**
	 * 已完成圆环的颜色
	 */
	private int roundProgressColor; 
	/**
	 * 中间的进度百分比的字符串的颜色
	 */
	private int textColor;
	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float textSize;
	/**
	 * 圆环的宽度
	 */
	private float roundWidth;
	/**
	 * 最大进度
	 */
	private int max;
	/**
	 * 当前进度
	 */
	private int progress;
	/**
	 * 是否显示中间的进度
	 */
	private boolean textIsDisplayable;
	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;
	/**
	 * Canvas measures angles clockwise from 3 o'clock. A 300-degree sweep from 120 therefore ends
	 * at 60, leaving a 60-degree gap centred at the bottom.
	 */
	private int startAngle=120;
	private int angleOfMoveCircle=120;
	private Path mPath=new Path();
	
	public final static int STROKE = 0;
	public final static int FILL = 1;
	
	public ConsumablesProgressBar(Context context) {
		this(context, null);
	}
	
	public ConsumablesProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ConsumablesProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		
		// Defaults when an attribute is missing: red ring, green progress and text, text size 15,
		// ring width 5, max 100, label shown, and style 0 (STROKE).
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		
		//获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		
		// Recycling must come after every value has been read from the array.
		mTypedArray.recycle();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring width used for drawing is set to 15 pixels on every draw, replacing the
		// attribute or setter value.
		roundWidth=15;
		/**
		 * 画圆弧
		 */
		//圆形颜色
		int outerDiameter=getWidth();
		// Worked example for width 200: radius 100, progressRadius 92, centerX and centerY 107,
		// innerDiameter 92. The end dots then sit on the centre line of oval0, which spans 15 to
		// 200.
		int radius = getWidth() / 2;
		int progressRadius = (int) (radius - roundWidth / 2);
		int centerX=(int) ((outerDiameter+roundWidth)/2);
		int centerY=(int) ((outerDiameter+roundWidth)/2);
		int innerDiameter=(int) ((outerDiameter-roundWidth)/2);
		
		paint.setColor(roundColor); 
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		
		//矩形
		RectF oval0 = new RectF(roundWidth, roundWidth, radius* 2, radius * 2);
		//draw arc
		paint.setStrokeWidth(roundWidth*2+1);
		// Drawn with a stroke of 31 pixels, twice the ring width plus one.
		canvas.drawArc(oval0, startAngle, 300, false, paint);
		//draw point
		paint.setStrokeWidth(roundWidth);
		// The dots sit at startAngle and at 180 - startAngle (120 and 60 degrees), the two ends of
		// the arc. Each has radius 7.5 and a 15-pixel stroke, so it reaches about 15 pixels from
		// its centre, matching half the arc's thickness.
		canvas.drawCircle((float)(centerX+(innerDiameter)*Math.cos((startAngle)*Math.PI/180)),
				(float) (centerY+(innerDiameter)*Math.sin(startAngle*Math.PI/180)), 
				roundWidth/2, paint);
		canvas.drawCircle((float)(centerX+(innerDiameter)*Math.cos((180-startAngle)*Math.PI/180)),
				(float) (centerY+(innerDiameter)*Math.sin((180-startAngle)*Math.PI/180)), 
				roundWidth/2, paint);

		/**
		 * 画最中间的进度百分比,需要注意
		 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize*2);
		paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
		// For example, 37 of 100 gives 37, while 1 of 300 gives 0, so the label below is skipped.
		int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = paint.measureText(percent + "");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		if (textIsDisplayable && percent != 0 && style == STROKE) {
			// ascent is negative, so subtracting descent + ascent lowers the baseline by half the
			// text height and centres the digits vertically.
			float textheight=(getWidth()-(paint.descent() + paint.ascent()))/2;
			canvas.drawText(percent + "", (getWidth() - textWidth) / 2, textheight, paint); 
			paint.setTextSize(textSize);
			// The percent sign uses textSize, half the size of the number, and starts at three
			// quarters of the width.
			canvas.drawText("%", getWidth()*3/4.0f, textheight, paint);
		}
		/**
		 * 画圆弧 ，画轮廓
		 */
		paint.setStrokeWidth(roundWidth*2+1);
		paint.setColor(roundProgressColor);  //设置进度的颜色
		// The bounds span radius ± progressRadius, for example 8 to 192 for width 200.
		RectF oval = new RectF(radius - progressRadius, radius - progressRadius, radius + progressRadius, radius + progressRadius);  //用于定义的圆弧的形状和大小的界限
		
		switch (style) {	
		case STROKE:{
			paint.setStyle(Paint.Style.STROKE);	
			// The sweep uses integer arithmetic: progress 50 of max 100 gives 300*50/100 = 150
			// degrees, drawn from 118 degrees.
			canvas.drawArc(oval, startAngle-2, 300*progress/max, false, paint);  //根据进度画圆弧
			break;
		}
		case FILL:{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if(progress !=0)
				canvas.drawArc(oval, startAngle-2, 300*progress/max, true, paint);  //根据进度画圆弧
			break;
		}
		}
		paint.setStrokeWidth(roundWidth);
		//draw start point
		canvas.drawCircle((float)(centerX+(innerDiameter)*Math.cos((startAngle)*Math.PI/180)),
				(float) (centerY+(innerDiameter)*Math.sin(startAngle*Math.PI/180)), 
				roundWidth/2, paint);
		
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// max divides progress in onDraw, so zero and negative values are rejected.
		if(max <= 0){
			throw new IllegalArgumentException("max not less than 1");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
	 * 刷新界面调用postInvalidate()能在非UI线程刷新
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped to max rather than rejected.
		if(progress > max){
			progress = max;
			angleOfMoveCircle=startAngle+300;

		}
		if(progress <= max){
			this.progress = progress;
			angleOfMoveCircle=startAngle+progress;
			// postInvalidate can be called from any thread and schedules onDraw on the UI thread.
			postInvalidate();
		}
		
	}
	
	public int getCircleColor() {
		return roundColor;
	}

	/**
	 * The colour and size setters do not request a redraw; their values show on the next draw.
	 */
	public void setCircleColor(int circleColor) {
		this.roundColor = circleColor;
	}

	public int getCircleProgressColor() {
		return roundProgressColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.roundProgressColor= circleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	

}
