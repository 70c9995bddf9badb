/*
 * Shows the files chosen for merging, in order, and lets the user reorder or remove them. Swipes
 * and moves arrive through ItemTouchListener, and each one edits the list passed to the
 * constructor before telling the RecyclerView about that single change. Touching a row's handle
 * asks OnStartDragListener to begin a drag. MergeFragment later writes out this same list, so the
 * row order is the merge order.
 */
package com.solmevel.mp3cutter.merge;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.f.ItemTouchListener;
import com.solmevel.mp3cutter.f.ItemTouchViewHolder;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.util.CutterUtils;

import java.util.List;

/**
 * List of the files to merge; rows can be swiped away or reordered by dragging their handle.
 */
public class DragDropAdapter extends RecyclerView.Adapter<DragDropAdapter.DragDropViewHolder> implements ItemTouchListener {
    private final OnStartDragListener dragListener;
    /**
     * Held by reference, not copied, so every swipe or move also changes the caller's list.
     */
    private List<AudioFile> items;

    DragDropAdapter(List<AudioFile> items, OnStartDragListener startDragListener) {
        this.dragListener = startDragListener;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final DragDropViewHolder holder, int position) {
        final AudioFile item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(CutterUtils.formatFileSize(item.getSize()));

        //drag
        holder.handleView.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder);
            }
            // Returning false leaves the event unconsumed, so the view's other touch handling
            // still sees it.
            return false;
        });
    }

    @NonNull
    @Override
    public DragDropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_drop, parent, false);

        return new DragDropViewHolder(v);
    }


    @Override
    public void onItemSwiped(int index) {
        // The list shrinks before the RecyclerView is notified, so getItemCount already matches
        // the removal it is told about.
        items.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // The item moves to its new place and the rows between shift by one, as the rows show.
        items.add(to, items.remove(from));
        // Example: with A, B, C, D, moving 0 to 2 removes A to give B, C, D, then inserts it at 2
        // to give B, C, A, D.
        notifyItemMoved(from, to);
    }

    /**
     * MergeFragment implements this by handing the holder to its ItemTouchHelper.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row turns light grey while it is being dragged and back to transparent when released.
     */
    public static class DragDropViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final TextView titleView;
        public final TextView sizeView;
        final ImageView handleView;

        DragDropViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            sizeView = view.findViewById(R.id.size);
            handleView = view.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
