/*
 * Shows an interstitial ad either by chance or on demand. with(context) returns a shared instance
 * and rebuilds it when a different context is passed, and setProbability and forceToShow then
 * adjust it. show draws a random number and, if the draw passes, posts ad creation to the main
 * looper, where the ad loads and displays itself once loaded. The force flag is static, so it
 * survives rebuilds, while probability resets to 100.
 */
package com.free.freemusiclegal.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

import java.util.Random;

public class Ads {
    private Context context;
    /**
     * Percent chance from 0 to 100 that show displays an ad, so the default of 100 shows every
     * time.
     */
    private int probability = 100;
    private Handler mHandler;
    private static Ads instance;
    /**
     * Because this is static, a force set through one instance stays on for every later instance
     * until it is cleared.
     */
    private static boolean force;
    private static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_PLACEMENT_ID";

    private Ads(Context context) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public static Ads with(Context context) {
        // A new Ads is built whenever the context differs by identity, so the held context is
        // always the last one passed.
        if (instance == null || instance.context != context) {
            synchronized (Ads.class) {
                instance = new Builder(context).build();
            }
        }
        return instance;
    }


    public Ads forceToShow(boolean val) {
        force = val;
        // Returns the shared instance rather than this, and the two differ if with has rebuilt it
        // since.
        return instance;
    }

    public Ads setProbability(int p) {

        if (p > 100 || p < 0) throw new IllegalStateException("0-100 arasi birsey gir!");

        probability = p;
        return this;
    }

    private int getProbability() {
        return probability;
    }

    private boolean isAdsAvailable() {
        // nextInt(100) yields 0 to 99. With probability 30, an ad shows on draws 0 to 29, which is
        // 30 of the 100 values. Probability 0 never shows and 100 always shows, unless force is
        // set.
        return force || getProbability() > new Random().nextInt(100);
    }

    public  void show() {
        if (isAdsAvailable()) {
            showAds();
        }
    }

    private void showAds() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd interstitialAd = new InterstitialAd(context, AD_UNIT_ID_INTERSTITIAL);
                interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Display waits for this callback because the interstitial is only shown
                        // after it has loaded.
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialActivityDestroyed() {

                    }

                    @Override
                    public void onRewardedAdCompleted() {

                    }

                    @Override
                    public void onRewardedAdServerSucceeded() {

                    }

                    @Override
                    public void onRewardedAdServerFailed() {

                    }
                });
                interstitialAd.loadAd();
            }
        });
    }


    private static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Ads build() {
            return new Ads(context);
        }
    }
}
