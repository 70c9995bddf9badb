/*
 * Callback that opens an item's action menu or reports a selection change, both by position.
 */
package com.solmevel.mp3cutter.f;

public interface SelectionListener {
    void onItemOpen(int position);

    void onSelectionChanged(int position);
}
