/*
 * Adds a full-screen interstitial ad on top of the banner behaviour. loadInterstitialAd
 * initializes the Mobile Ads SDK, mutes ads when the stored volume option is "OFF", and creates a
 * fresh interstitial with the quiz or live unit id. showInterstitialAd later shows it only when it
 * is loaded, the activity is not finishing, and more than 60 seconds have passed since the last
 * full-screen ad time kept in the shared ApplicationData. The caller continues through
 * adInterface.InterstitialAdClosed in both cases: when the shown ad closes, or at once when it is
 * skipped.
 */
package com.dorravex.custom.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.InterstitialAdInterface;
import com.dorravex.ui.quiz.QuizActivity;
import com.dorravex.ui.quiz.QuizResultActivity;
import com.nortevia.dorravex.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InterstitialAdActivity extends BannerAdActivity {

    private InterstitialAd interstitialAd;
    private InterstitialAdInterface adInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be set before showInterstitialAd runs or a loaded ad closes, because both paths call
     * this interface.
     */
    public void setAdInterface(InterstitialAdInterface adInterface) {
        this.adInterface = adInterface;
    }

    public void loadInterstitialAd() {

        MobileAds.initialize(InterstitialAdActivity.this);

        String value = ApplicationData.getSharedInstance().getAdVolumeOption();
        // The comparison ignores case, so "off" also mutes; any other value, such as "ON",
        // unmutes.
        if (value.equalsIgnoreCase("OFF")) {
            MobileAds.setAppMuted(true);
        } else {
            MobileAds.setAppMuted(false);
        }

        String adUnitId = getInterstitialAdUnitId(InterstitialAdActivity.this);
        interstitialAd = null;
        // Each load replaces the previous interstitial, so an ad loaded by an earlier call can no
        // longer be shown.
        interstitialAd = new InterstitialAd(InterstitialAdActivity.this);
        interstitialAd.setAdUnitId(adUnitId);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                AppDebugLog.println("InterstitialAd  AdLoaded : ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                AppDebugLog.println("InterstitialAd onAdFailedToLoad : " + errorCode);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed();
                // Closing the ad hands control back to the caller through the same callback that
                // the skipped case uses.
                adInterface.InterstitialAdClosed();
            }
        });

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd() {
        Date lastTime = ApplicationData.getSharedInstance().getLastFullScreenAddVisibleTime();
        Date crtTime = new Date();
        // The difference is truncated to whole seconds. For example, 60,999 ms gives 60, which is
        // not over 60, so the ad is skipped; 61,000 ms gives 61, so the ad is shown.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(crtTime.getTime() - lastTime.getTime());
        // Show at most one full screen ad per minute
        if (!isFinishing() && interstitialAd != null && interstitialAd.isLoaded() && seconds > 60L) {
            // The time is recorded before show, so the next call measures its 60 seconds from this
            // ad.
            ApplicationData.getSharedInstance().setLastFullScreenAddVisibleTime(crtTime);
            interstitialAd.show();
        } else {
            // Not loaded, finishing, or too soon: the caller is told the ad "closed" so its flow
            // goes on as if one had been shown.
            adInterface.InterstitialAdClosed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String getInterstitialAdUnitId(Activity activity) {

        getString(R.string.test_interstitial_ad_unit_id);
        String adUnitId;

        // Same rule as the banner: quiz screens get the quiz interstitial unit, and every other
        // activity gets the live unit.
        if (activity instanceof QuizActivity || activity instanceof QuizResultActivity) {
            adUnitId = getString(R.string.quiz_interstitial_ad_unit_id);
        } else {
            adUnitId = getString(R.string.live_interstitial_ad_unit_id);
        }
        return adUnitId;
    }
}
