/*
 * Shows audio files in a RecyclerView list with a native ad row at every fifth position, and
 * supports search and multi-select. Two lists are kept. displayedItems is what the view shows and
 * what positions index, while allItems is the full set that filter searches. The add and remove
 * methods update both lists and leave notifying to the caller. Selection is held both in each
 * AudioFile's checked flag and in selectedItems, which toggleSelection keeps in step; any nonzero
 * selection count switches every row from its more button to a checkbox.
 */
package com.solmevel.mp3cutter.studio;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdCache;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.f.ItemClickListener;
import com.solmevel.mp3cutter.f.SelectionListener;
import com.solmevel.mp3cutter.model.AudioFile;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ItemViewHolder> {
    private Context context;
    /**
     * displayedItems is the same list object passed to the constructor, so filter and the removals
     * also change the caller's list; allItems is a separate copy.
     */
    private List<AudioFile> displayedItems, allItems, selectedItems;
    private ItemClickListener itemClickListener;
    private SelectionListener menuListener;
    /**
     * Fetched once from AdCache in the constructor; onBindViewHolder picks from it by position.
     */
    private List<UnifiedNativeAd> ads;
    private static final int TYPE_ITEM = 0, TYPE_AD = 1;

    public StudioAdapter(Context context, List<AudioFile> items) {
        this.context = context;
        displayedItems = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        selectedItems = new ArrayList<>();
        ads = AdCache.getInstance().getAds();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 5, 10 and so on are ad rows, so with 12 items rows 0, 5 and 10 get the ad
        // layout.
        return position % 5 == 0 ? TYPE_AD : TYPE_ITEM;
    }

    /**
     * Thumbnail backgrounds, picked by item id modulo the array length.
     */
    private final int[] backgrounds = new int[] {
            R.drawable.bg_blue,
            R.drawable.bg_cyan,
            R.drawable.bg_orange,
            R.drawable.bg_purple,
            R.drawable.bg_red
    };

    /**
     * Resets flags on all items, hidden ones included, and does not notify, so the caller must
     * refresh the view.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (AudioFile item : allItems) item.checked = false;
    }

    public List<AudioFile> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void setMenuListener(SelectionListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * The position indexes displayedItems; the same item leaves allItems. Does not notify.
     */
    public void removeItem(int position) {
        allItems.remove(displayedItems.remove(position));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {

        // onCreateViewHolder builds ad rows as AdViewHolder, so the cast holds; with an empty
        // cache the ad view stays as inflated.
        if (getItemViewType(position) == TYPE_AD) {
            if (!ads.isEmpty()) {
                // Ads cycle by position: with two cached ads, row 0 shows ad 0, row 5 shows ad 1
                // and row 10 shows ad 0 again.
                bindAd(ads.get(position % ads.size()), ((AdViewHolder) holder).adView);
            }
        }

        // There is no return after the ad branch, so ad rows also run the item binding below.
        final AudioFile item = displayedItems.get(position);
        holder.titleView.setText(item.getTitle());
        holder.sizeView.setText(CutterUtils.formatFileSize(item.getSize()));

        // Selection mode is implied by a nonzero count rather than a separate flag; the checkbox
        // shows the item's own checked field.
        if (getSelectedCount() > 0) {
            holder.moreButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.checked);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        // For example, an id of 7 gives 7 % 5 = 2, which is bg_orange.
        holder.defaultThumbnailView.setBackgroundResource(backgrounds[(int) (item.getId() % backgrounds.length)]);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the position captured at bind time can be
            // stale after inserts or removals.
            int actualPosition = holder.getAdapterPosition();
            // In selection mode a tap toggles the row instead of opening it; without a
            // menuListener the tap does nothing.
            if (getSelectedCount() > 0) {
                if (menuListener != null) {
                    toggleSelection(holder, actualPosition);
                    menuListener.onSelectionChanged(actualPosition);
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(actualPosition);
            }
        });

        // A long press starts or extends selection and consumes the event only when a menuListener
        // is set; otherwise it returns false and leaves the event unconsumed.
        holder.itemView.setOnLongClickListener(v -> {
            if (menuListener != null) {
                int actualPosition = holder.getAdapterPosition();
                toggleSelection(holder, actualPosition);
                menuListener.onSelectionChanged(actualPosition);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }

            return false;
        });
        holder.moreButton.setOnClickListener(v -> {
            if (menuListener != null) menuListener.onItemOpen(holder.getAdapterPosition());
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get the ad layout wrapped in AdViewHolder, which extends ItemViewHolder so both
        // fit the adapter's single holder type.
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_studio_ads, parent, false);
            return new AdViewHolder(adView);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_studio, parent, false);


        return new ItemViewHolder(view);
    }

    /**
     * Flips the item's checked flag and adds it to or removes it from selectedItems, so the flag
     * and the list agree.
     */
    private void toggleSelection(ItemViewHolder holder, int position) {
        AudioFile item = displayedItems.get(position);
        if (item.checked) {
            selectedItems.remove(item);
            item.checked = false;
        } else {
            item.checked = true;
            selectedItems.add(item);
        }

        holder.checkBox.setChecked(item.checked);

        // A hidden checkbox means the list was not in selection mode, so this first selection
        // rebinds every row to show checkboxes; reaching zero below rebinds them to show the more
        // buttons again.
        if (holder.checkBox.getVisibility() != View.VISIBLE) {
            notifyDataSetChanged();
        }
        if (getSelectedCount() == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Copies into the adapter's own list; the items' checked flags are not touched and nothing is
     * notified.
     */
    public void setSelectedItems(List<AudioFile> selectedItems) {
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    public void removeItem(AudioFile item) {
        // Removes by equality from both lists without notifying.
        displayedItems.remove(item);
        allItems.remove(item);
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    public void filter(String query) {
        // A query of exactly one space is ignored and leaves the list as it is; an empty query
        // matches every title, because contains of an empty string is true.
        if (query.equals(" ")) return;
        displayedItems.clear();

        // Matching is a case-insensitive substring test over allItems, so displayedItems is
        // rebuilt in allItems order.
        query = query.toLowerCase();
        for (AudioFile item : allItems) {
            String title = item.getTitle().toLowerCase();
            if (title.contains(query)) displayedItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the search source; displayedItems stays as it is until the next filter call.
     */
    public void setAllItems(List<AudioFile> audioFiles) {
        allItems.clear();
        allItems.addAll(audioFiles);
    }

    /**
     * Both lists are re-sorted in AudioFile's natural order after the add; the caller must notify.
     */
    public void addItem(AudioFile item) {
        displayedItems.add(item);
        allItems.add(item);
        Collections.sort(displayedItems);
        Collections.sort(allItems);
    }

    /**
     * Looks up the row views by id once, when the holder is created, so binding does not repeat
     * the lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView sizeView;
        ImageView thumbnailView;
        ImageView defaultThumbnailView;
        ImageView moreButton;
        CheckBox checkBox;

        ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            sizeView = itemView.findViewById(R.id.size);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            defaultThumbnailView = itemView.findViewById(R.id.thumbnail_default);
            moreButton = itemView.findViewById(R.id.btn_more);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Registers each asset view with the ad view, fills the views from the ad, then hands the ad
     * over last with setNativeAd.
     */
    private void bindAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Rating and advertiser share space: a rating hides the advertiser, and without a rating
        // the advertiser text shows if present and is otherwise kept invisible.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    class AdViewHolder extends ItemViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }
}
