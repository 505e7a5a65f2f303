/*
 * Shows every adapter item in one horizontal row inside an AdapterView. setAdapter and the data
 * observer both lead to reset, which rebuilds all child views from the adapter and scrolls back to
 * the start. onMeasure sizes each child to its natural width, and onLayout places the children
 * side by side, shifted left by offset. Touch handling shares offset with layout: a drag past the
 * touch slop changes offset and requests a new layout, where offset is clamped. A release without
 * a drag clicks the child under the finger.
 */
package com.galneza.wight;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** An AdapterView that lays its items out left to right; drag scrolls, a tap clicks an item. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled past the first item's left edge; onLayout clamps it to 0..(total child width
     * − view width).
     */
    private int offset;
    /**
     * downX is where the gesture began and is used for the slop test; lastX is the previous
     * event's x and is used for the per-move delta.
     */
    private float downX;
    private float lastX;
    /**
     * Set once a move passes the slop and kept until the next ACTION_DOWN, so a drag never ends in
     * a click.
     */
    private boolean dragging;
    /**
     * A data change and an invalidation both rebuild the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter a) {
        // Unregisters from the old adapter first, so its later changes no longer rebuild this
        // view.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = a;
        if (a != null) a.registerDataSetObserver(observer);
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        removeAllViewsInLayout();
        offset = 0;
        // Builds one view per position, passing no convertView; a child without layout params gets
        // wrap-content width and match-parent height.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = MeasureSpec.getSize(heightSpec);
        boolean free = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED;
        // Children get exactly this view's height, or measure freely when the parent leaves height
        // unspecified; widths are always unspecified, so each item takes its natural width.
        int childH = free ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int maxH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childH);
            maxH = Math.max(maxH, c.getMeasuredHeight());
        }
        // With an unspecified height, the row is as tall as its tallest child.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), free ? maxH : h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) total += getChildAt(i).getMeasuredWidth();
        // Example: items 300, 300 and 400 wide in a 400-wide view give a total of 1000, so offset
        // stays in 0..600. When the total is below the width, the min goes negative and the max
        // makes it 0.
        offset = Math.max(0, Math.min(offset, total - (r - l)));
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
            x += c.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    // A finger moving left gives a negative delta, which raises offset and reveals
                    // later items.
                    offset -= (int) (e.getX() - lastX);
                    requestLayout();
                }
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; !dragging && i < getChildCount(); i++) {
                    View c = getChildAt(i);
                    // Child bounds already include the scroll shift from onLayout, so the hit test
                    // uses the same coordinates as the touch.
                    if (e.getX() >= c.getLeft() && e.getX() < c.getRight()) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        performItemClick(c, i, adapter.getItemId(i));
                        break;
                    }
                }
                break;
            default:
                break;
        }
        // Consumes every event so that the later MOVE and UP events of the gesture reach this
        // view.
        return true;
    }
}
