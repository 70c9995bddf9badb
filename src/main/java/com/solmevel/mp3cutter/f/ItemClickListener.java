/*
 * One-method callback that receives the position of a clicked item.
 */
package com.solmevel.mp3cutter.f;

public interface ItemClickListener {
    void onItemClick(int position);
}
