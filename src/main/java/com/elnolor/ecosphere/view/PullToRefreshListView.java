/*
 * Implements pull-to-refresh as a four-state machine driven from onTouchEvent, with the header
 * moved only through its top padding: minus its measured height hides it and zero shows it whole.
 * onScroll keeps firstItemIndex current, so a pull is only recorded while row 0 is at the top.
 * changeHeaderViewByState sets arrow, spinner, tip text and padding for each state. Touch handling
 * is skipped until setOnRefreshListener has given a listener, and a refresh ends only when
 * onRefreshComplete is called.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.R;

/**
 * ListView whose first row is a refresh header (pull_to_refresh_head), so list positions are data
 * positions + 1. With the list at its top, pulling down reveals the header; pulled past its height
 * and released, it stays open and the OnRefreshListener runs until onRefreshComplete.
 * The list listens to its own scrolling for the first visible row: a caller that sets another
 * OnScrollListener must forward onScroll to it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // The header moves one pixel for every RATIO pixels of finger travel.
    private static final int RATIO = 3;

    private View headView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    /**
     * Measured once in the constructor; it is both the hiding offset and the pull distance needed
     * to reach RELEASE_TO_REFRESH.
     */
    private int headContentHeight;
    private int firstItemIndex;
    /**
     * Set on the first down or move seen while row 0 is first visible, and cleared on up or
     * cancel; startY is the finger position the pull is measured from.
     */
    private boolean isRecorded;
    private int startY;
    private int state = DONE;
    private OnRefreshListener refreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // Negative top padding equal to the header's height keeps it out of sight until pulled.
        headView.setPadding(0, -headContentHeight, 0, 0);
        // The header row is passed as not selectable.
        addHeaderView(headView, null, false);
        setOnScrollListener(this);

        // Flips the arrow to -180 degrees when the pull passes the threshold; fillAfter keeps it
        // flipped, and reverseAnimation turns it back.
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        changeHeaderViewByState(DONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the first visible row matters here.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshListener != null) {
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Down and move share this code because a pull can begin mid-gesture once the
                    // list has scrolled back to its top.
                    if (!isRecorded && firstItemIndex == 0) {
                        isRecorded = true;
                        startY = y;
                    }
                    // While refreshing, moves leave the header fully open and unchanged.
                    if (isRecorded && state != REFRESHING) {
                        // Integer division by RATIO, for example with headContentHeight 60: 150 px
                        // of travel gives pulled 50, PULL_TO_REFRESH, padding -10; 180 px gives
                        // 60, RELEASE_TO_REFRESH, padding 0; upward travel gives DONE.
                        int pulled = (y - startY) / RATIO;
                        int newState = pulled <= 0 ? DONE
                                : pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        // Only real transitions call changeHeaderViewByState, so the arrow
                        // animation is not restarted on every move.
                        if (newState != state) {
                            changeHeaderViewByState(newState);
                        }
                        if (newState != DONE) {
                            // Pins the list to its top while the header grows; in DONE the padding
                            // stays at the hidden value set by changeHeaderViewByState.
                            setSelection(0);
                            headView.setPadding(0, pulled - headContentHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release short of the threshold closes the header; past it the state
                    // becomes REFRESHING before the listener runs. Releases in DONE or REFRESHING
                    // change nothing.
                    if (state == PULL_TO_REFRESH) {
                        changeHeaderViewByState(DONE);
                    } else if (state == RELEASE_TO_REFRESH) {
                        changeHeaderViewByState(REFRESHING);
                        refreshListener.onRefresh();
                    }
                    isRecorded = false;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Closes the refresh header and shows lastUpdated under its tip.
     */
    public void onRefreshComplete(CharSequence lastUpdated) {
        lastUpdatedTextView.setText(lastUpdated);
        lastUpdatedTextView.setVisibility(View.VISIBLE);
        // Closes the header from any state, even when no refresh was running.
        changeHeaderViewByState(DONE);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    private void changeHeaderViewByState(int newState) {
        int oldState = state;
        state = newState;
        switch (newState) {
            case PULL_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                // The arrow is only rotated back when coming down from RELEASE_TO_REFRESH; from
                // DONE it is already upright.
                if (oldState == RELEASE_TO_REFRESH) {
                    arrowImageView.startAnimation(reverseAnimation);
                }
                break;
            case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_release_label);
                // Also runs when a fast pull jumps straight from DONE past the threshold.
                arrowImageView.startAnimation(animation);
                break;
            case REFRESHING:
                // Zero padding shows the whole header, whatever the pull distance was.
                headView.setPadding(0, 0, 0, 0);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            // Covers DONE, including the call made at construction.
            default:
                headView.setPadding(0, -headContentHeight, 0, 0);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
        }
    }

    // The header is not laid out yet when the list is built; measure it to know how far to hide it.
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A positive XML height is used exactly; otherwise, like the width, the height is
        // unspecified, so the header takes its content size.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
    }
}
