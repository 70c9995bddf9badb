// Stand-in for the multiselection widget (com.yalantis.multiselection), which no registry serves:
// the list both sides of the picker hold.
package com.yalantis.multiselection.lib.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BaseAdapter<T extends Comparable<T>, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    final List<T> items = new ArrayList<>();

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public T removeItemAt(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * keepSorted puts the item at its place in the items' natural order, else at the end.
     */
    public void add(T item, boolean keepSorted) {
        int position = items.size();
        if (keepSorted) {
            position = Collections.binarySearch(items, item);
            position = position < 0 ? -position - 1 : position;
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
