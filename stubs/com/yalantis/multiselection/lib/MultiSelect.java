// Stand-in for the multiselection widget (see adapter/BaseAdapter): moves items between its lists.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.List;

public class MultiSelect<T extends Comparable<T>> {
    private final BaseLeftAdapter<T, ?> leftAdapter;
    private final BaseRightAdapter<T, ?> rightAdapter;

    MultiSelect(BaseLeftAdapter<T, ?> leftAdapter, BaseRightAdapter<T, ?> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    /**
     * Moves the item at position of the left list to the end of the chosen ones.
     */
    public void select(int position) {
        rightAdapter.add(leftAdapter.removeItemAt(position), false);
    }

    /**
     * Moves the chosen item at position back to its place in the left list.
     */
    public void deselect(int position) {
        leftAdapter.add(rightAdapter.removeItemAt(position), true);
    }

    public List<T> getSelectedItems() {
        return rightAdapter.getItems();
    }
}
