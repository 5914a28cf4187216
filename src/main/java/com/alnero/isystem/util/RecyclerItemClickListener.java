/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. The constructor
 * builds a GestureDetector. onInterceptTouchEvent feeds touches to it and, when it reports a
 * single tap up over a child, calls onItemClick with that child's adapter position and consumes
 * the event. Long presses reach the listener through the detector's onLongPress, which finds the
 * child under the press on its own. onTouchEvent and onRequestDisallowInterceptTouchEvent do
 * nothing.
 */
package com.alnero.isystem.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes gestureDetector.onTouchEvent return true on
                // the lifting touch of a tap, which onInterceptTouchEvent treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child is looked up again from the detector's own event rather than reused
                // from the intercept step, because the long press fires from the detector's timer.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null) {
                    mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Short-circuit order matters: the detector is fed only when a child is under the touch
        // and a listener is set, so touches over empty space never reach it. Only a true result,
        // the tap-up, fires onItemClick, and returning true takes that event away from the child.
        if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
