package com.dorravex.interfaces;

import com.google.android.gms.ads.AdView;

/**
 * Told whether a banner ad loaded and should be shown.
 */
public interface AdMobInterface {
    void displayAd(boolean display, AdView adView);
}
