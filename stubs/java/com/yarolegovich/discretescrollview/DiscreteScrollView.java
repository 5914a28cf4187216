package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the discrete-scrollview library (not served by any registry reachable here): a
 * RecyclerView that lays its items in one horizontal row, settles one item at the centre with a
 * snap helper, and tells its listeners which item settled and how the row moves.
 */
public class DiscreteScrollView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> onItemChangedListeners = new ArrayList<>();
    private final List<ScrollListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private int initialPosition = 0;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        // The first and last items get room on their outer side, so they too can settle at the
        // centre.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                int side = Math.max(0, (parent.getWidth() - view.getLayoutParams().width) / 2);
                if (position == 0) outRect.left = side;
                if (position == state.getItemCount() - 1) outRect.right = side;
            }
        });
    }

    public <T extends ViewHolder> void addOnItemChangedListener(OnItemChangedListener<T> listener) {
        onItemChangedListeners.add(cast(listener));
    }

    public <T extends ViewHolder> void addScrollListener(ScrollListener<T> listener) {
        scrollListeners.add(cast(listener));
    }

    @SuppressWarnings("unchecked")
    private static <L> L cast(Object listener) {
        return (L) listener;
    }

    /**
     * The item the row starts at; a position outside the adapter is ignored.
     */
    @Override
    public void scrollToPosition(int position) {
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            initialPosition = position;
            super.scrollToPosition(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (currentPosition == NO_POSITION && getChildCount() > 0) {
            currentPosition = initialPosition;
            post(new Runnable() {
                @Override
                public void run() {
                    View view = getLayoutManager().findViewByPosition(currentPosition);
                    if (view == null) return;
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
                    scrollBy(distance[0], distance[1]);
                    notifyCurrentItem(view);
                }
            });
        }
    }

    /**
     * Reports the current item once the row has stopped with it centred; an idle that still
     * leaves the snap helper a centring scroll to run waits for that scroll's own idle. The item's
     * own centre is compared, since the outer room of the first and last items keeps the snap
     * helper's distance for them from reaching zero.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        View view = snapHelper.findSnapView(getLayoutManager());
        if (view != null && Math.abs(distanceFromCentre(view)) <= 1) {
            currentPosition = getChildAdapterPosition(view);
            notifyCurrentItem(view);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx == 0 || currentPosition == NO_POSITION) return;
        int newIndex = currentPosition + (dx > 0 ? 1 : -1);
        ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
        ViewHolder next = findViewHolderForAdapterPosition(newIndex);
        float scrollPosition = 0;
        if (current != null && current.itemView.getWidth() > 0) {
            View view = current.itemView;
            float offset = distanceFromCentre(view) / view.getWidth();
            scrollPosition = Math.max(-1f, Math.min(1f, offset));
        }
        for (ScrollListener<ViewHolder> listener : scrollListeners) {
            listener.onScroll(scrollPosition, currentPosition, newIndex, current, next);
        }
    }

    /** How far the row's centre lies right of the item's own centre, in pixels. */
    private float distanceFromCentre(View view) {
        return getWidth() / 2f - (view.getLeft() + view.getRight()) / 2f;
    }

    private void notifyCurrentItem(View view) {
        for (OnItemChangedListener<ViewHolder> listener : onItemChangedListeners) {
            listener.onCurrentItemChanged(getChildViewHolder(view), currentPosition);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentIndex, int newIndex,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
