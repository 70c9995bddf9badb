/*
 * SwipeCallback tells view holders implementing this when a drag or swipe starts and ends.
 */
package com.solmevel.mp3cutter.f;

public interface ItemTouchViewHolder {
    void onItemClear();

    void onItemSelected();
}
