/*
 * Reports the outcome of a banner ad load to an AdMobInterface. A successful load asks it to show
 * the AdView. A failed load logs what the error code means and asks it to hide the same view.
 * Open, close and leave-application events are received but do nothing.
 */
package com.dorravex.custom;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorravex.interfaces.AdMobInterface;

public class CustomAdListener extends AdListener {

    /**
     * Passed back with both displayAd calls, so the receiver knows which banner the result belongs
     * to.
     */
    private AdView adView;
    /**
     * May be null; both load callbacks check it first, so without a receiver the listener only
     * logs.
     */
    private AdMobInterface adMobInterface;

    public CustomAdListener(AdView adView, AdMobInterface adMobInterface) {
        this.adView = adView;
        this.adMobInterface = adMobInterface;
    }

    @Override
    public void onAdLoaded()
    {
        if(adMobInterface != null) {
            adMobInterface.displayAd(true, adView);
        }
    }
    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // Only the four known codes are logged; any other code logs nothing but still hides the ad
        // below.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
               AppDebugLog.println( "Internal error In onAdFailedToLoad of Banner Ad: " );
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                AppDebugLog.println( "Invalid request In onAdFailedToLoad of Banner Ad : " );
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
               AppDebugLog.println( "Network Error In onAdFailedToLoad of Banner Ad : " );
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
               AppDebugLog.println( "No fill In onAdFailedToLoad of Banner Ad : " );
                break;
        }
        if(adMobInterface != null)
            adMobInterface.displayAd(false, adView);
    }
    @Override
    public void onAdOpened()
    {
    }
    @Override
    public void onAdClosed()
    {
    }
    @Override
    public void onAdLeftApplication()
    {
    }
}
