/*
 * A SurfaceView that repaints the shared 150 by 150 ColorBean grid every two seconds on a
 * background thread. surfaceCreated clears the stop flag and starts a DrawThread, surfaceDestroyed
 * sets the flag, and the thread's loop checks it before each frame; a null canvas also ends the
 * loop. Each cell is filled according to its value and then outlined in white.
 */
package com.elnolor.ecosphere.cleanpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawGridding extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Cells per side. This must not exceed the 150 rows and columns that ColorBean allocates for
     * the grid.
     */
    int SUM=150;
    private SurfaceHolder holder;
    private Paint paint;
    public DrawGridding(Context context) {
        this(context,null);
    }

    public DrawGridding(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DrawGridding(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }
    private void initData() {
        paint = new Paint();
        paint.setAntiAlias(true);
        holder = getHolder();
        holder.addCallback(this);
    }
    /**
     * volatile so the drawing thread sees the flag written by the surface callbacks.
     */
    private volatile boolean isEnd = false;
    private ColorBean colorBean =ColorBean.getInstantiation();
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isEnd=false;
        new Thread(new DrawThread()).start();
    }
    class DrawThread implements Runnable{

        @Override
        public void run() {
            // Width is read once per thread and used for the height too, so the grid is square.
            // Cell size is w / SUM in integer division: a 600-pixel width gives 4, putting column
            // j at x 4j to 4j+4, and below 150 pixels the size is 0.
            int w = getWidth();
            int h =w;
            while (!isEnd) {
            Canvas canvas=holder.lockCanvas(null);
            // null once the surface is gone; surfaceCreated starts a new thread
            if (canvas == null) {
                break;
            }
                for (int i = 0; i < SUM; i++) {
                    for (int j = 0; j < SUM; j++) {

                        int type = colorBean.getResultMinArray()[i][j];
                        switch (type) {
                            case 1:
                                paint.setColor(Color.WHITE);
                                break;
                            case 10:
                                paint.setColor(Color.WHITE);
                                break;
                            case 0:
                                paint.setColor(Color.GRAY);
                                break;
                            // Other values keep the paint's current colour, which after the first
                            // cell is the white left by the outline step.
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
            holder.unlockCanvasAndPost(canvas);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isEnd=true;
    }
}
