/*
 * Keeps one app-wide interstitial ad in static fields and runs its whole cycle. initAds creates
 * the ad, stores the unit id and starts the first load; its listener retries failed loads and
 * reloads after each close. showInterstitial shows a loaded ad; otherwise it reports onOff through
 * the ToggleListener set by setAdListener, whose onOn fires when a shown ad closes. initAds must
 * run before the other calls: until then loadAd does nothing and showInterstitial always takes the
 * onOff path.
 */
package com.FenvaTo.flashlight.util;

import android.app.Activity;
import android.content.Context;

import com.FenvaTo.flashlight.activity.MainActivity;
import com.FenvaTo.flashlight.callbacks.ToggleListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdManager {

    private static InterstitialAd interstitial;
    private static String adUnitId;

    private static ToggleListener adListener;

    /**
     * Does nothing until initAds has created the ad; the retry timer calls it to start a fresh
     * request.
     */
    public static void loadAd() {
        if (interstitial != null) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void initAds(final Activity context, String adUnitId) {
        interstitial = new InterstitialAd(context);
        // A null or empty id falls back to a fixed default unit id.
        if (adUnitId == null || adUnitId.isEmpty()) {
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        }
        AdManager.adUnitId = adUnitId;
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new AdRequest.Builder().build());

        interstitial.setAdListener(new AdListener() {
            // Counts failures since the last give-up; a successful load does not reset it.
            private int failCount = 0;

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                failCount++;
                // Failures one to three each schedule a retry 10 s later. The fourth sets
                // MainActivity.pendingAdShow, resets the count and schedules nothing, so a fifth
                // failure starts a new round of three retries.
                if (failCount > 3) {
                    MainActivity.pendingAdShow = true;
                    failCount = 0;
                } else {
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer fires on its own thread, so the reload is posted
                                    // back to the activity's UI thread.
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            AdManager.loadAd();
                                        }
                                    });
                                }
                            },
                            10000
                    );
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                FlurryAgent.logEvent("[earn][Admob]");
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next ad right away so one may be ready for the next
                // showInterstitial call.
                interstitial.loadAd(new AdRequest.Builder().build());
                if (adListener != null) {
                    adListener.onOn();
                }
            }
        });
    }

    public static void showInterstitial(Context context) {
        if (interstitial != null && interstitial.isLoaded()) {
            // Records SHOW_AD and logs the unit id before showing.
            PreferenceStore.saveBoolean(context, "SHOW_AD", true);
            FlurryAgent.logEvent("[Ads][Admob]" + adUnitId);
            interstitial.show();
        } else {
            if (adListener != null) {
                adListener.onOff();
            }
        }
    }

    public static void setAdListener(ToggleListener listener) {
        adListener = listener;
    }
}
