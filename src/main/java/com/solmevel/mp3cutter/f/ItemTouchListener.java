/*
 * Receives swipe and drag-move events by position; SwipeCallback forwards onSwiped and onMove
 * here.
 */
package com.solmevel.mp3cutter.f;

public interface ItemTouchListener {
    void onItemSwiped(int position);

    void onItemMoved(int fromPosition, int toPosition);
}
