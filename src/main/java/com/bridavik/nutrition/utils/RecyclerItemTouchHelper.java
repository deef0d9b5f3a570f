/*
 * ItemTouchHelper calls this callback throughout a swipe. Every drawing hook is redirected from
 * the whole row to its foreground view through getDefaultUIUtil, so itemView stays in place and
 * only that child slides. getSwipeDirs decides which rows may start a swipe, and a finished swipe
 * is reported once through the listener with the row's adapter position.
 */
package com.bridavik.nutrition.utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.nutrition.R;

/**
 * Swipe to delete: only the row's R.id.viewForeground moves, uncovering what lies behind it. Rows
 * without that view (ads) cannot be swiped, and no row can while setCanMove(false) holds.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    private final RecyclerItemTouchHelperListener listener;
    /**
     * Starts as false, so no row can be swiped until setCanMove(true) is called.
     */
    private boolean canMove = false;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    private static View foreground(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.viewForeground);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 directions makes ItemTouchHelper ignore swipe gestures on this row.
        if (!canMove || foreground(viewHolder) == null) return 0;
        // Otherwise the swipeDirs passed to the constructor apply.
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // A drag is never accepted as a move, so rows cannot be reordered even when dragDirs is
        // non-zero.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null && foreground(viewHolder) != null) {
            // Hands the foreground, not the whole row, to the default UI util as the view being
            // swiped.
            getDefaultUIUtil().onSelected(foreground(viewHolder));
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The foreground is null for rows that lack one; such rows are not drawn as moving at all.
        View view = foreground(viewHolder);
        if (view == null) return;
        // The util translates the foreground by dX, for example -300 px while swiping left, which
        // uncovers the row's other views behind it.
        getDefaultUIUtil().onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View view = foreground(viewHolder);
        if (view == null) return;
        getDefaultUIUtil().onDrawOver(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View view = foreground(viewHolder);
        // After the swipe ends or is cancelled, clearView resets the foreground's translation, so
        // a recycled row shows unmoved.
        if (view != null) getDefaultUIUtil().clearView(view);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition is passed on as it stands and can be RecyclerView.NO_POSITION (-1) if
        // the adapter changed while the row was being swiped.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }
}
