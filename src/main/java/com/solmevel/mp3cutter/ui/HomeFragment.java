/*
 * Home screen with tiles that open the cutter, merger and studio screens, a link to a store
 * listing, a toolbar menu and one native ad. onViewCreated sets up the toolbar and tiles, then
 * requests two native ads; each ad that arrives is added to the shared AdCache, which
 * StudioAdapter also reads. The ad view always shows the ad at cache index 0: the load callback
 * fills it on the first arrival, and onResume fills it again whenever the cache is not empty.
 * Navigation replaces this fragment in main_layout and adds the change to the back stack.
 */
package com.solmevel.mp3cutter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bsoft.core.AdCache;
import com.solmevel.mp3cutter.MainActivity;
import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.cutter.AudioListFragment;
import com.solmevel.mp3cutter.merge.MultiSelectFragment;
import com.solmevel.mp3cutter.util.CutterUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private UnifiedNativeAdView adView;
    /**
     * Counts the ads delivered to this fragment instance; it is not reset when the view is
     * recreated, so only the first arrival over the fragment's lifetime fills the view from the
     * callback.
     */
    private int loadCount = 0;

    private void bindClickListeners(View parentView) {
        parentView.findViewById(R.id.mp3_cutter).setOnClickListener(this);
        parentView.findViewById(R.id.mp3_merger).setOnClickListener(this);
        parentView.findViewById(R.id.my_studio).setOnClickListener(this);
        parentView.findViewById(R.id.more_app).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    private void loadAd() {
        // The ad unit id comes from a string resource; the call requests two ads, and each one
        // arrives through the callback below.
        AdLoader.Builder builder = new AdLoader.Builder(requireContext(), getString(R.string.native_ad_id));
        builder.forUnifiedNativeAd(nativeAd -> {
                    AdCache.getInstance().addAd(nativeAd);
                    loadCount++;
                    // Index 0 of the cache is shown, which may be an ad cached earlier rather than
                    // the one just loaded.
                    if (loadCount == 1) {
                        populateAdView(AdCache.getInstance().getAd(0), adView);
                    }
                }
        ).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored.
            }
        }).build().loadAds(new AdRequest.Builder().build(), 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the merger and studio tiles also call MainActivity.showAd; the cutter tile does
            // not.
            case R.id.mp3_cutter:
                replaceFragment(AudioListFragment.newInstance());
                break;
            case R.id.mp3_merger:
                replaceFragment(MultiSelectFragment.newInstance());
                ((MainActivity) requireActivity()).showAd();
                break;
            case R.id.more_app:
                // Opens the store page of a fixed package id.
                CutterUtils.openInMarket(requireActivity(), "com.pta.musicplayer");
                break;
            case R.id.my_studio:
                replaceFragment(StudioFragment.newInstance());
                ((MainActivity) requireActivity()).showAd();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the ad view on every resume, so a view recreated after returning from the back
        // stack shows a cached ad even though the load callback no longer fills it.
        if (AdCache.getInstance().getAds().size() > 0) {
            populateAdView(AdCache.getInstance().getAd(0), adView);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);
        bindClickListeners(view);

        // Kept in a field because both the load callback and onResume fill it.
        adView = view.findViewById(R.id.ad_view);
        loadAd();
    }

    private void setupToolbar(View parentView) {
        Toolbar toolbar = parentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_ads:
                    ((MainActivity) requireActivity()).showAd();
                    break;
                case R.id.action_rate:
                    // Opens this app's own store page, using the running package name.
                    CutterUtils.openInMarket(requireActivity(), requireActivity().getPackageName());
                    break;
                default:
                    // Unknown menu ids are left unhandled.
                    return false;
            }
            return true;
        });
    }

    private void replaceFragment(Fragment fragment) {
        // addToBackStack lets Back return to this screen; the fragment instance is kept while its
        // view is destroyed and later recreated.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Follows the same filling steps as StudioAdapter.bindAd, plus a MediaView for the main image,
     * cropped to fill its frame.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // When the ad has no icon, the icon view is made invisible and keeps its space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A star rating takes the place of the advertiser name; without a rating, the advertiser
        // shows if present.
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
}
