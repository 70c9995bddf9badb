/*
 * Keeps the title and size views of one list row, looked up once at construction. The static bind
 * writes an AudioFile into them, with the size formatted by CutterUtils; for example, 1536 bytes
 * shows as 1.5 KB.
 */
package com.solmevel.mp3cutter.studio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.util.CutterUtils;

/**
 * One item_audio row: the file's title and size.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView sizeView;

    public AudioViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        sizeView = itemView.findViewById(R.id.size);
    }

    /**
     * Each call overwrites both texts, so a reused row shows nothing from the item it held before.
     */
    public static void bind(Context context, AudioViewHolder holder, AudioFile item) {
        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(CutterUtils.formatFileSize(item.getSize()));
    }
}
