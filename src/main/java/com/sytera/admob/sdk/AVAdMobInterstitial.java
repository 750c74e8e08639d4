/*
 * Loads, shows and reloads one interstitial ad for one activity and ad unit key, and reports each
 * stage to an AVFullscreenContentCallback. Create builds a request through the manager singleton
 * and starts the load on the UI thread. A successful load stores the ad and attaches its
 * paid-event and full-screen callbacks; a failed load schedules another Create. Show plays the
 * stored ad on the UI thread, or reports a close at once when nothing is loaded. Reloads share one
 * lazily created single-thread scheduler, and only one pending reload is kept at a time.
 */
package com.sytera.admob.sdk;

import android.app.Activity;

import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one interstitial slot. advert holds the loaded ad, and null means nothing is loaded. It
 * reloads itself 10 s after a failed load and 1 s after the ad is dismissed or fails to show.
 */
public class AVAdMobInterstitial
{
    /**
     * Used both as the thread to post load and show work to and as the context passed to the SDK's
     * load and show calls.
     */
    private Activity currentActivity;
    private String adKey;

    private InterstitialAd advert;
    private AVFullscreenContentCallback callback;

    private ScheduledExecutorService scheduledDelayService;
    /**
     * The pending reload, if any; ReCreate checks it so a second reload request while one waits is
     * dropped instead of queuing another Create.
     */
    private ScheduledFuture scheduledDelayAction;

    public AVAdMobInterstitial(Activity activity, AVFullscreenContentCallback fullscreenCallback)
    {
        currentActivity = activity;
        callback = fullscreenCallback;
    }

    /**
     * Must run before Create, because the load reads adKey when the posted runnable runs.
     */
    public void SetData(String key)
    {
        adKey = key;
    }

    public void Create()
    {
        if (AVAdMobManager.verboseLoggingEnabled)
        {
            AVUtils.Log("Interstitial ad Creating...");
        }

        // Relies on AVAdMobManager having been constructed, since Instance() returns its static
        // instance. The request is built on the calling thread, which is the scheduler thread when
        // Create runs from ReCreate.
        AdRequest request = AVAdMobManager.Instance().GetAdRequest("Interstitial").build();

        currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the UI thread because Create is also invoked from the scheduler
                // thread; the load callbacks below then run as the SDK delivers them.
                InterstitialAd.load(currentActivity, adKey, request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        advert = interstitialAd;

                        if (AVAdMobManager.verboseLoggingEnabled)
                        {
                            AVUtils.Log("Interstitial Loaded");
                            AVUtils.Log("Interstitial ResponseInfo:\n" + advert.getResponseInfo().toString());
                            AVUtils.Log("Interstitial ResponseId = " + advert.getResponseInfo().getResponseId());
                        }

                        // Forwards each paid event's precision, value in micros, currency,
                        // mediation adapter class and ad unit id, reading advert when the event
                        // fires.
                        advert.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                callback.OnPaidImpression(adValue.getPrecisionType(), adValue.getValueMicros(),
                                        adValue.getCurrencyCode(),
                                        advert.getResponseInfo().getMediationAdapterClassName(),
                                        advert.getAdUnitId());
                            }
                        });

                        // Attached before OnAdLoaded so that the ad already has its full-screen
                        // callbacks if the host shows it straight from that callback.
                        SetFullscreenContentCallback();

                        callback.OnAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Cleared so IsReady reports false while the retry waits.
                        advert = null;

                        AVUtils.LogError("Interstitial failed to load. Code: " + loadAdError.getCode() + ". Error: " + loadAdError.getMessage());
                        callback.OnAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());

                        // we didn't load, wait 10 seconds before reloading
                        ReCreate(10 * 1000);
                    }
                });
            }

        });
    }

    /**
     * Example: a failed load at t = 0 schedules Create for t = 10 s; a ReCreate(1000) arriving at
     * t = 3 s finds that action not done and is ignored, so the next attempt still happens at 10
     * s.
     */
    private void ReCreate(long millis)
    {
        if (scheduledDelayService == null)
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Interstitial module creating new executor to schedule reload");
            }
            scheduledDelayService = Executors.newSingleThreadScheduledExecutor();
        }

        // isDone turns true once the scheduled Create has run, and Create returns as soon as it
        // has posted the load, so a later failure or dismissal can schedule again.
        if (scheduledDelayAction != null && !scheduledDelayAction.isDone())
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Interstitial already has a scheduled reload waiting");
            }
        } else
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Interstitial reloading in " + ((float)millis / 1000) + " seconds");
            }
            // Create runs on the scheduler's single thread, not on the UI thread.
            scheduledDelayAction = scheduledDelayService.schedule(this::Create, millis, TimeUnit.MILLISECONDS);
        }
    }

    public boolean IsReady()
    {
        return advert != null;
    }

    /**
     * The ready check happens on the caller's thread, and the show itself is posted to the UI
     * thread.
     */
    public void Show()
    {
        if (IsReady())
        {
            currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    advert.show(currentActivity);
                }
            });
        }
        else
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Interstitial not ready to show");
            }

            // With no ad loaded the caller gets OnAdClosed, the same signal as a dismissed ad, and
            // no reload is requested from here.
            callback.OnAdClosed();
        }
    }

    private void SetFullscreenContentCallback()
    {
        advert.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Interstitial closed");
                }

                // A shown ad can't be shown again, so IsReady is false until the next ad loads.
                advert = null;
                callback.OnAdClosed();

                ReCreate(1000);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AVUtils.LogError("Interstitial failed to show. Code: " + adError.getCode() + ". Error: " + adError.getMessage());
                // The ad that failed is dropped and the next one loads, as after a dismissal.
                advert = null;
                callback.OnAdFailedToShow(adError.getCode(), adError.getMessage());
                ReCreate(1000);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Interstitial opening");
                }

                // Reports the opening; the ad stays in advert until it is dismissed or fails to
                // show.
                callback.OnAdOpened();
            }

            @Override
            public void onAdImpression() {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Interstitial ad impression event");
                }

                // Impressions are reported separately from the opening, as the SDK reports them.
                callback.OnAdImpression();
            }
        });
    }
}
