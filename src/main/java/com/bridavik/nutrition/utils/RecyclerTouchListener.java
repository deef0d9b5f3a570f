/*
 * Feeds touch events that land on a row to a GestureDetector whose onSingleTapUp returns true. The
 * detector therefore reports true only for the up event that ends a tap, and at that moment the
 * row and its adapter position go to the ClickListener. A finger that moves beyond the tap region,
 * as in a scroll, never produces a click.
 */
package com.bridavik.nutrition.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row as onClick(row view, adapter position). Written in
 * Java so that callers may override onClick with either View or View?.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        // The given context is used when it is present. With no context, the RecyclerView's own
        // context is used, and with neither, the detector gets null.
        Context detectorContext = context != null || recyclerView == null ? context : recyclerView.getContext();
        gestureDetector = new GestureDetector(detectorContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector only sees events over a row while a listener
        // is set; a gesture that starts over empty space never reaches it.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // Rows with NO_POSITION (-1), such as rows being removed, produce no click.
            if (position != RecyclerView.NO_POSITION) clickListener.onClick(child, position);
        }
        // Returning false leaves every event with the RecyclerView and its rows, so scrolling and
        // the rows' own clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
