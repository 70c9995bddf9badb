/*
 * Hosts every screen in one container and, on start, begins loading a single interstitial ad and
 * asks for storage access if it is missing. Other code can show the ad only through showAd. The
 * Back key skips the default handling whenever the current screen is a BaseFragment.
 */
package com.solmevel.mp3cutter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solmevel.mp3cutter.ui.BaseFragment;
import com.solmevel.mp3cutter.ui.HomeFragment;

/**
 * Holds the screens in main_layout, starting with HomeFragment. Back goes through the current
 * screen's refresh().
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both permissions are requested together: if either one is missing, the dialog asks for both
     * at once.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitialAd = new InterstitialAd(this);
        // Loading starts here so an ad may be ready by the time showAd is called; until it has
        // loaded, showAd does nothing.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // A fresh start shows HomeFragment. After a recreate the fragment manager restores the
        // screen that was showing, and a replace here would throw it away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_layout, new HomeFragment())
                    .commit();
        }

        // The lists read the device's audio and the saved files are written to external storage.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One request covers the whole array, and break stops a second request when both
                // permissions are missing.
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
                break;
            }
        }
    }

    /**
     * Shows the interstitial ad when one has loaded.
     */
    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_layout);
        // Any BaseFragment takes Back through refresh(). Only other fragments, or an empty
        // container (null fails instanceof), get the default behaviour.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refresh();
        } else {
            super.onBackPressed();
        }
    }
}
