/*
 * Touch handling and row views work through shared fields. setAdapter wraps the caller's adapter
 * in MenuAdapter, whose getView puts each row inside a MenuRow that holds a slide offset and a
 * menu view built once from the creator. dispatchTouchEvent sees each gesture before the list does
 * and finds the MenuRow under the press. Once a move is mostly horizontal, it drives that row's
 * offset itself and keeps the events from ListView. openRow remembers the row left open, so a
 * later press, a recycled row or a menu click can close it and clear the field.
 */
package com.elnolor.ecosphere.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide left under a horizontal swipe to reveal a menu built by the
 * SwipeMenuCreator. Released past half the menu's width a row stays open, else it slides back; a
 * touch on another row closes it. A tap on a menu item is reported with the row's position; the
 * row closes unless the listener returns true. Without a creator it is a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Without a creator getView builds no menu, so getMenuWidth stays 0 and the ACTION_MOVE check
     * never starts a swipe.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Minimum travel in pixels before a move can count as a swipe, scaled for the display.
     */
    private int touchSlop;
    /**
     * Where the press began; once a swipe starts, downX is reset to that point so later moves are
     * measured from there.
     */
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Row offset when the swipe began, so an open row dragged right moves from its open position
     * instead of jumping to 0.
     */
    private int startOffset;
    /**
     * Row under the current press; null when the press hits no row or a child that isn't a
     * MenuRow.
     */
    private MenuRow touchRow;
    /**
     * The row left open after a release; only one is tracked.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // null passes straight through so the list can be cleared; any other adapter is wrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A new press closes a row open elsewhere, but pressing the open row itself leaves it
            // open so it can be dragged back. The press still reaches the list.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchRow = rowAt((int) downX, (int) downY);
                if (openRow != null && openRow != touchRow) {
                    openRow.smoothScrollTo(0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts once per gesture, only on a row with a menu, and only when
                // horizontal travel beats both the slop and the vertical travel. With a slop of 16
                // px, dx = -30 and dy = 10 start one, while dx = -30 and dy = 40 leave the list to
                // scroll.
                if (!swiping && touchRow != null && touchRow.getMenuWidth() > 0) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        // Moving downX to the start point keeps the slop distance from being added
                        // to the offset as a jump.
                        downX = ev.getX();
                        startOffset = touchRow.offset;
                        // The list and the row's views drop what the press had started.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping) {
                    // Dragging left raises the offset: offset = startOffset + (downX - x). From 0
                    // with downX 300 and the finger at 220, this gives 80; moveTo clamps it to
                    // 0..menu width. Returning true keeps the move from ListView, so the list does
                    // not scroll meanwhile.
                    touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Integer half of the menu width decides. With a 240 px menu, an offset of 130
                    // opens fully to 240, while 120 slides back to 0, since 120 is not greater
                    // than 120.
                    if (touchRow.offset > touchRow.getMenuWidth() / 2) {
                        touchRow.smoothScrollTo(touchRow.getMenuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.smoothScrollTo(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    // The release is consumed too, because the list already received a cancel for
                    // this gesture.
                    return true;
                }
                break;
        }
        // Presses, moves below the threshold and gestures that never swiped reach the list and its
        // rows as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * pointToPosition gives the adapter position; subtracting the first visible position turns it
     * into a child index.
     */
    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // Any child that isn't a MenuRow gives null, and a null touchRow never starts a swipe.
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    /**
     * Wraps each row of the caller's adapter in a MenuRow; data, counts and observers stay the
     * caller's adapter's.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView comes from rows this adapter returned, so it is a MenuRow or null; the
            // caller's adapter is handed the row's inner content to recycle.
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new MenuRow(getContext(), content);
            } else {
                row.setContent(content);
                // A recycled row shows another item: it starts closed.
                row.setOffset(0);
                // The row now shows another position, so it can no longer stand for the open row.
                if (openRow == row) {
                    openRow = null;
                }
            }
            // position is read when a menu button is clicked, so it must follow every rebind.
            row.position = position;
            // The menu is built once per MenuRow and kept when the row is recycled, so the creator
            // runs per row view, not per position.
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row.setMenu(menu, createMenuView(row, menu));
            }
            return row;
        }

        /**
         * One TextView per item, left to right in list order, each exactly item.width pixels wide
         * and as tall as the row; titleSize is applied in sp.
         */
        private LinearLayout createMenuView(final MenuRow row, final SwipeMenu menu) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.menuItems.size(); i++) {
                SwipeMenuItem item = menu.menuItems.get(i);
                TextView button = new TextView(getContext());
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setGravity(Gravity.CENTER);
                button.setPadding(dipToPixels(5), 0, dipToPixels(5), 0);
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // row.position is the row's current binding, so a click after recycling
                        // reports the item the row now shows.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(row.position, menu, index)) {
                            row.smoothScrollTo(0);
                            if (openRow == row) {
                                openRow = null;
                            }
                        }
                    }
                });
                // This width is the same value getMenuWidth sums, so the menu view's measured
                // width matches its buttons.
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            return menuView;
        }

        /**
         * This and the methods below delegate, so item data, view types and change notifications
         * come from the caller's adapter unchanged.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A list row: the caller's row view, and the menu laid out just right of it. offset is how
     * far both are slid left, from 0 (closed) to the menu's width (open).
     */
    private static class MenuRow extends ViewGroup {

        /**
         * content is child 0 and menuView, once set, follows it.
         */
        View content;
        LinearLayout menuView;
        /**
         * Non-null only after setMenu.
         */
        SwipeMenu menu;
        /**
         * Adapter position last bound to this row.
         */
        int position;
        /**
         * Kept within 0..getMenuWidth() by moveTo.
         */
        int offset;
        /**
         * One animation per row; a new scroll or a direct offset cancels the running one.
         */
        private ValueAnimator animator;

        MenuRow(Context context, View content) {
            super(context);
            setContent(content);
        }

        /**
         * Swaps the content only when the caller's adapter returned a different view; inserting at
         * index 0 keeps the menu view after it.
         */
        void setContent(View newContent) {
            if (content != newContent) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
        }

        /**
         * Called once per row, from getView while menu is null.
         */
        void setMenu(SwipeMenu menu, LinearLayout menuView) {
            this.menu = menu;
            this.menuView = menuView;
            addView(menuView);
        }

        /**
         * Sum of item widths; items of 120 and 100 pixels give 220, and no menu gives 0.
         */
        int getMenuWidth() {
            if (menu == null) {
                return 0;
            }
            int width = 0;
            for (SwipeMenuItem item : menu.menuItems) {
                width += item.width;
            }
            return width;
        }

        /**
         * Cancelling first stops a running slide from overwriting the drag position on its next
         * frame.
         */
        void setOffset(int newOffset) {
            if (animator != null) {
                animator.cancel();
            }
            moveTo(newOffset);
        }

        void smoothScrollTo(int target) {
            if (animator != null) {
                animator.cancel();
            }
            // Animates from the current offset to target over 200 ms. Each frame goes through
            // moveTo, so values are clamped and the children repositioned.
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveTo((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        private void moveTo(int newOffset) {
            // With a 220 px menu, -15 becomes 0 and 260 becomes 220.
            offset = Math.max(0, Math.min(newOffset, getMenuWidth()));
            // Children are placed directly instead of through requestLayout, so a frame needs no
            // measure pass.
            placeChildren();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the full width offered and the content's height. The content is
            // measured at exactly that width, using its own layout height, or WRAP_CONTENT when it
            // has no layout params.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                // Measured to its summed width and the content's height, so the buttons fill the
                // row's height.
                menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        /**
         * Slides both children left by offset. With width 1080, a 220 px menu and offset 220,
         * content spans -220..860 and the menu 860..1080, ending at the right edge.
         */
        private void placeChildren() {
            int width = getWidth();
            int height = getHeight();
            content.layout(-offset, 0, width - offset, height);
            if (menuView != null) {
                menuView.layout(width - offset, 0, width - offset + getMenuWidth(), height);
            }
        }
    }
}
