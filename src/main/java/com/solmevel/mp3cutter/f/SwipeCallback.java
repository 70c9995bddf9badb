package com.solmevel.mp3cutter.f;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m;

/**
 * Enables both drag and swipe on the list. Every view holder passed in must implement
 * ItemTouchViewHolder, or the casts below throw ClassCastException.
 */
public class SwipeCallback extends m.f {
    public static final float FULL_ALPHA = 1.0F;
    private final ItemTouchListener listener;

    public SwipeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // 3 = up | down, 48 = start | end
        return d(3, 48);
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // 1 = swipe state: fade the item out as it is swiped away
        if (actionState == 1) {
            View itemView = viewHolder.a_5;
            // Alpha falls linearly with swipe distance. Example: on a 400 px wide row, dX of -100
            // gives 0.75, and the row is fully transparent at 400 px.
            float alpha = FULL_ALPHA - Math.abs(dX) / (float) itemView.getWidth();
            itemView.setAlpha(alpha);
        }
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 source, RecyclerView.d0 target) {
        if (source.j() != target.j()) return false;
        listener.onItemMoved(source.h(), target.h());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.h());
    }

    @Override
    public void a(RecyclerView.d0 viewHolder, int actionState) {
        // 0 = idle state
        if (actionState != 0) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.a(recyclerView, viewHolder);
        // Alpha is reset because RecyclerView reuses item views. A swiped row would otherwise keep
        // its faded alpha when it is rebound.
        viewHolder.a_5.setAlpha(FULL_ALPHA);
        ((ItemTouchViewHolder) viewHolder).onItemClear();
    }
}
