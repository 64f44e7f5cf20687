/*
 * Serves prebuilt views as pages without creating any: instantiateItem adds the list's view for a
 * position to the pager and returns that view as the page key. isViewFromObject matches keys by
 * identity, and destroyItem removes the view again.
 */
package com.elnolor.ecosphere.xianbot.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of ready-made page views: page i is views.get(i).
 */
public class MyPagerAdapter extends PagerAdapter {

    private List<View> mListViews;

    public MyPagerAdapter(List<View> listViews) {
        mListViews = listViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so every entry must be a distinct view not attached
        // elsewhere.
        View view = mListViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
