// Stand-in for the discrete scroll view library: a RecyclerView in one row that settles the
// nearest item in its centre and tells its listeners which item is current.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    /** Told of the item that became current and its position. */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T currentItem, int position);
    }

    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final LinearLayoutManager layout;
    private final LinearSnapHelper snapHelper;
    private ScaleTransformer transformer;
    private int transitionMillis = 150;
    private int current = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayoutManager(context, HORIZONTAL, false);
        // A plain LinearLayoutManager with a LinearSnapHelper does the layout and snapping in this
        // stub, and setLayoutManager stays open to callers, unlike the library, which lays items
        // out with its own manager and rejects setLayoutManager.
        setLayoutManager(layout);
        setClipToPadding(false);
        snapHelper = new LinearSnapHelper() {
            @Override
            protected LinearSmoothScroller createScroller(LayoutManager manager) {
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View target, State state, Action action) {
                        int[] distance = calculateDistanceToFinalSnap(layout, target);
                        action.update(distance[0], distance[1], transitionMillis, mDecelerateInterpolator);
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layout.setOrientation(orientation.recyclerOrientation);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    /** Makes the item at position current and tells the listeners. */
    @Override
    public void scrollToPosition(int position) {
        layout.scrollToPositionWithOffset(position, 0);
        setCurrent(position);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    @SuppressWarnings("unchecked")
    private void setCurrent(int position) {
        current = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : listeners) listener.onCurrentItemChanged(holder, position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Room on both sides, so that the first and last items can reach the centre too.
        View first = getChildAt(0);
        int side = first == null ? 0 : (getWidth() - first.getWidth()) / 2;
        if (side != getPaddingLeft()) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
            if (current != NO_POSITION) layout.scrollToPositionWithOffset(current, 0);
            super.onLayout(changed, l, t, r, b);
        }
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != SCROLL_STATE_IDLE) return;
        View centre = snapHelper.findSnapView(layout);
        int position = centre == null ? NO_POSITION : getChildAdapterPosition(centre);
        if (position != NO_POSITION && position != current) setCurrent(position);
    }

    private void transformItems() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            float itemCentre = (item.getLeft() + item.getRight()) / 2f;
            transformer.transformItem(item, (itemCentre - centre) / Math.max(1, item.getWidth()));
        }
    }
}
