// Stand-in for the multiselection widget's left list (see BaseAdapter): the items not yet chosen,
// kept in their natural order.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class BaseLeftAdapter<T extends Comparable<T>, VH extends RecyclerView.ViewHolder>
        extends BaseAdapter<T, VH> {
    public BaseLeftAdapter(Class<T> itemClass) {
    }

    @Override
    public void addAll(List<T> list) {
        super.addAll(list);
        Collections.sort(items);
    }
}
