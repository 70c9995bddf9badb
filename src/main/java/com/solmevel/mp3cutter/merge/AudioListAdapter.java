/*
 * Feeds the left-hand list of the multi-select view. Each row shows one AudioFile through the
 * shared AudioViewHolder binder. A tap passes the row's position to the listener given at
 * construction, which MultiSelectFragment uses to select that file.
 */
package com.solmevel.mp3cutter.merge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.f.ItemClickListener;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.studio.AudioViewHolder;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

public class AudioListAdapter extends BaseLeftAdapter<AudioFile, AudioViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;

    AudioListAdapter(Context context, ItemClickListener listener) {
        super(AudioFile.class);
        this.context = context;
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        AudioViewHolder.bind(context, holder, getItemAt(position));

        // The position is read when the tap happens, not when the row is bound, so a row that has
        // moved since binding reports where it is now.
        holder.itemView.setOnClickListener(
                (View v) -> clickListener.onItemClick(holder.getAdapterPosition())
        );
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new AudioViewHolder(v);
    }
}
