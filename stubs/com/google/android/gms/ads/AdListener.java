// Stand-in for Google Mobile Ads' AdListener: no ad is ever served here, so loads only fail.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
