// Stand-in for the multiselection widget's right list (see BaseAdapter): the chosen items, in the
// order they were chosen.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRightAdapter<T extends Comparable<T>, VH extends RecyclerView.ViewHolder>
        extends BaseAdapter<T, VH> {
}
