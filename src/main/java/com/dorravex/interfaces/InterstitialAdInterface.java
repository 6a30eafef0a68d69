package com.dorravex.interfaces;

/**
 * Told when an interstitial ad has closed, or was not shown.
 */
public interface InterstitialAdInterface {
    void InterstitialAdClosed();
}
