package com.elnolor.ecosphere.joanzapata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Holds one inflated row of a QuickAdapter and the views found in it, so a recycled row is not
 * searched again. The row's root carries its helper as tag.
 */
public class BaseAdapterHelper {

    /**
     * Shapes an image is cut to; the value is the corner radius as a fraction of the side.
     */
    public enum Sharp {
        RoundedCorner(1 / 8f);

        private final float cornerRatio;

        Sharp(float cornerRatio) {
            this.cornerRatio = cornerRatio;
        }
    }

    private final SparseArray<View> views = new SparseArray<View>();

    private final Context context;

    private final View convertView;

    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
        existing.position = position;
        return existing;
    }

    /**
     * The row's root view.
     */
    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    /**
     * Position of the item this row shows now.
     */
    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Shows the view, or hides it without keeping its space.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Loads the image at imageUrl into the ImageView, cut to the given shape; pic_loading shows
     * while it loads and if it fails.
     */
    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl, Sharp sharp) {
        ImageView view = getView(viewId);
        Picasso.with(context).load(imageUrl)
                .transform(new CircleTransform(sharp))
                .placeholder(R.drawable.pic_loading)
                .error(R.drawable.pic_loading)
                .into(view);
        return this;
    }

    /**
     * Cuts the centre square of a bitmap and rounds its corners as the Sharp gives.
     */
    public static class CircleTransform implements Transformation {

        private final Sharp sharp;

        public CircleTransform(Sharp sharp) {
            this.sharp = sharp;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);

            float radius = size * sharp.cornerRatio;
            new Canvas(result).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            // Picasso wants the source recycled when a new bitmap is returned.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "CircleTransform(" + sharp + ")";
        }
    }
}
