/*
 * A plain View that draws the same 150 by 150 ColorBean grid as DrawGridding, but on the UI thread
 * in onDraw, with a Handler that invalidates the view every two seconds to trigger the repaint.
 * Here the value 10 is drawn gray rather than white. The cycle starts in the constructor and is
 * stopped by clearing the handler's queue on detach.
 */
package com.elnolor.ecosphere.cleanpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DrawGridding3 extends View {

    int SUM=150;
    private Paint paint;
    public DrawGridding3(Context context) {
        this(context,null);
    }

    public DrawGridding3(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DrawGridding3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }
    private void initData() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // handler is already set here, because field initialisers run right after super(), before
        // this constructor body calls initData.
        handler.sendEmptyMessageDelayed(1,2000);
    }

    private ColorBean colorBean =ColorBean.getInstantiation();


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is taken equal to width, and each cell side is w / SUM in integer division, so
        // 450 pixels give cells of 3.
        int w = getWidth();
        Log.i("---------",w+"");
        int h =w;


        for (int i = 0; i < SUM; i++) {
            for (int j = 0; j < SUM; j++) {

                int type = colorBean.getResultMinArray()[i][j];
                switch (type) {
                    case 1:
                        paint.setColor(Color.WHITE);
                        break;
                    case 10:
                        paint.setColor(Color.GRAY);
                        break;
                    case 0:
                        paint.setColor(Color.GRAY);
                        break;
                    // Unlisted values keep the last colour set: white from the previous cell's
                    // outline, or the paint's initial colour for the very first cell.
                    default:
                        break;
                }
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(w / SUM * j,
                        h / SUM * i, w / SUM * (j + 1),
                        h / SUM * (i + 1), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(w / SUM * j,
                        h / SUM * i, w / SUM * (j + 1),
                        h / SUM * (i + 1), paint);

            }
        }
    }
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // 会执行 onDraw()
            if(msg.what ==1){
                DrawGridding3.this.invalidate();
            }
            // Reposts on every message, even when what is not 1, so the 2-second cycle continues
            // until the view is detached.
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // the view leaves its window for good: the 2-second cycle ends with it
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
