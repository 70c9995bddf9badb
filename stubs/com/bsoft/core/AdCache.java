// Stand-in for com.bsoft.core.AdCache, the shared list of loaded native ads (none loads here).
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdCache {
    private static final AdCache instance = new AdCache();
    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    public static AdCache getInstance() {
        return instance;
    }

    public void addAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public UnifiedNativeAd getAd(int index) {
        return ads.get(index);
    }

    public List<UnifiedNativeAd> getAds() {
        return ads;
    }
}
