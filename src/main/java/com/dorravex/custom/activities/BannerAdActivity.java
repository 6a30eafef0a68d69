/*
 * Builds a smart-size banner ad inside a layout that the caller supplies, and keeps that ad in
 * step with the activity lifecycle. A subclass calls setAdView with its container. That method
 * picks the quiz or live ad unit by the activity's runtime class, starts loading, adds the view
 * hidden and stores it in a field. onResume, onPause and onDestroy then resume, pause and destroy
 * that stored view. displayAd shows or hides a given view through AdMobInterface.
 */
package com.dorravex.custom.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorravex.custom.CustomAdListener;
import com.dorravex.interfaces.AdMobInterface;
import com.dorravex.ui.quiz.QuizActivity;
import com.dorravex.ui.quiz.QuizResultActivity;
import com.nortevia.dorravex.R;

public class BannerAdActivity extends RootActivity implements AdMobInterface {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call creates and adds a new AdView, and the field keeps only the latest one, so only
     * that view receives the lifecycle calls below.
     */
    public void setAdView(RelativeLayout adContainer) {

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        String adUnitId = getBannerAdUnitId(BannerAdActivity.this);
        adView.setAdUnitId(adUnitId);
        // The listener is given both this view and this activity, which implements AdMobInterface
        // and its displayAd.
        adView.setAdListener(new CustomAdListener(adView, BannerAdActivity.this));

        // The view stays hidden until the listener reports a loaded ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        // Full width and wrap-content height let the smart banner set its own height inside the
        // RelativeLayout container.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adContainer.addView(adView);

        this.adView = adView;
    }

    // Shows or hides the banner ad
    @Override
    public void displayAd(boolean display, AdView adView) {

        // Acts on the view passed in, not on the stored field; a null view is ignored.
        if (adView == null) {
            return;
        }

        if (display) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, while resume
        // runs after super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when destroying the activity
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private String getBannerAdUnitId(Activity activity) {

        getString(R.string.test_banner_ad_unit_id);
        String adUnitId;

        // Decided by the runtime type: a QuizActivity or QuizResultActivity gets the quiz banner
        // unit, and any other activity gets the live unit.
        if (activity instanceof QuizActivity || activity instanceof QuizResultActivity) {
            adUnitId = getString(R.string.quiz_banner_ad_unit_id);
        } else {
            adUnitId = getString(R.string.live_banner_ad_unit_id);
        }
        return adUnitId;
    }
}
