/*
 * Checks the interstitial's load, show, failed show and failed load by reading the order of
 * callbacks from a CallLog. Loads finish only when the main looper is idled. After a show ends,
 * closed or failed, a new load is expected, and AwaitCall idles until it arrives.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sytera.admob.CallLog;
import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobInterstitialTest
{
    private Activity activity;
    private CallLog log;
    private AVAdMobInterstitial interstitial;

    @Before
    public void SetUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is constructed before the interstitial, as in the game.
        new AVAdMobManager(activity, new CallLog("Manager").As(ManagerCallbacks.class), true);
        log = new CallLog("Interstitial");
        interstitial = new AVAdMobInterstitial(activity, log.As(AVFullscreenContentCallback.class));
    }

    @Test
    public void ShowReportsEachEventAndTheNextAdLoadsASecondLater() throws InterruptedException
    {
        interstitial.SetData("interstitial-unit");
        interstitial.Create();
        CallLog.Idle();
        assertEquals(List.of("OnAdLoaded()"), log.calls);
        // IsReady turns true once the load callback has come.
        assertTrue(interstitial.IsReady());

        interstitial.Show();
        CallLog.Idle();
        assertEquals(List.of("OnAdLoaded()", "OnAdOpened()", "OnAdImpression()",
                "OnPaidImpression(0, 0, USD, com.google.ads.mediation.admob.AdMobAdapter, interstitial-unit)",
                "OnAdClosed()"), log.calls);
        // The shown ad is used up, so nothing is ready until the next load.
        assertFalse(interstitial.IsReady());

        log.AwaitCall("OnAdLoaded()", 2, 5000);
        // Index 5 is the first call after the five of the show, so the reload is the next event.
        assertEquals("OnAdLoaded()", log.calls.get(5));
    }

    @Test
    public void ShowWithNothingLoadedClosesAtOnce()
    {
        // With nothing loaded, Show reports OnAdClosed at once, without idling the looper.
        interstitial.Show();
        assertEquals(List.of("OnAdClosed()"), log.calls);
    }

    @Test
    public void FailedShowDropsTheAdAndTheNextAdLoads() throws InterruptedException
    {
        interstitial.SetData("interstitial-unit");
        interstitial.Create();
        CallLog.Idle();
        // A finishing activity makes the show fail with code 3.
        activity.finish();
        interstitial.Show();
        CallLog.Idle();
        assertEquals(List.of("OnAdLoaded()", "OnAdFailedToShow(3, The activity is finishing.)"), log.calls);
        assertFalse(interstitial.IsReady());

        log.AwaitCall("OnAdLoaded()", 2, 5000);
        // The failed ad is dropped and a new load makes the interstitial ready again.
        assertTrue(interstitial.IsReady());
    }

    @Test
    public void FailedLoadIsReportedAndLeavesNothingReady()
    {
        interstitial.SetData("");
        interstitial.Create();
        CallLog.Idle();

        assertEquals(List.of("OnAdFailedToLoad(1, Invalid request: the ad unit id is missing.)"), log.calls);
        assertFalse(interstitial.IsReady());
    }
}
