/*
 * Maps ItemTouchHelper gestures onto an ItemTouchListener: a long-press drag moves a row up or
 * down, and a swipe toward start or end reports a swipe. During a swipe the row fades as it moves
 * sideways, and clearView restores full alpha so a recycled view is not left faded. The start and
 * end of each gesture go to the view holder, which must implement ItemTouchViewHolder or the casts
 * throw ClassCastException.
 */
package com.solmevel.mp3cutter.f;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {
    public static final float FULL_ALPHA = 1.0F;
    private final ItemTouchListener listener;

    public SwipeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Fade the item out as it is swiped away
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // Example: a 400px-wide row swiped by dX of -100 gets alpha 1 - 100/400 = 0.75, and a
            // full-width swipe reaches 0.
            float alpha = FULL_ALPHA - Math.abs(dX) / itemView.getWidth();
            itemView.setAlpha(alpha);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A row can only be dragged onto a row of the same view type; returning false leaves both
        // in place.
        if (source.getItemViewType() != target.getItemViewType()) return false;
        // Both adapter positions go to the listener, and returning true tells ItemTouchHelper the
        // move was accepted.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives when a gesture ends, and the holder may then be null, so only
        // drag or swipe starts reach the cast.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the fade from onChildDraw, including after a swipe that was cancelled.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        ((ItemTouchViewHolder) viewHolder).onItemClear();
    }
}
