/*
 * Drives the plug-in the way a Unity game would, in the game's order of calls, under Robolectric:
 * it configures and initialises the manager, applies the Mintegral and Unity Ads consent, then
 * creates, shows, measures, hides and destroys a banner, and loads and shows an interstitial.
 * Every listener is a CallLog proxy that prints each call, and CallLog.Idle runs what was posted
 * to the main looper, so each callback is printed right after the step that caused it. Nothing is
 * asserted, so the run fails only on a thrown exception.
 */
package com.sytera.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.sytera.admob.mediation.mintegral.AVMintegralOptions;
import com.sytera.admob.mediation.unityads.AVUnityAdsOptions;
import com.sytera.admob.sdk.AVAdMobBanner;
import com.sytera.admob.sdk.AVAdMobInterstitial;
import com.sytera.admob.sdk.AVAdMobManager;
import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.sytera.admob.sdk.callbacks.AVFullscreenContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity game's part, in the order a game makes its calls. It asserts nothing.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /** A mediation network's adapter, as the game names it for SetAdapterExtras. */
    public static class ExampleNetworkAdapter implements MediationExtrasReceiver
    {
    }

    @Test
    public void Run()
    {
        // Sends android.util.Log output, including the plug-in's "AVAdMob" lines, to standard
        // output, so it is interleaved with the CallLog lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AVAdMobManager manager = new AVAdMobManager(activity, new CallLog("Manager").As(ManagerCallbacks.class), true);
        manager.SetAdsUncaughtExceptionHandler();
        // Consent and age are set on the manager before the mediation options read them in
        // SetConsent further down.
        manager.SetConsentStatus(true, true);
        // The last argument is the user's age; by the bands in AVAdMobManagerTest, 15 gives
        // child-directed tag 0 and maximum rating "T".
        manager.SetRequestConfig(true, true, new String[] { "EXAMPLE-TEST-DEVICE" }, 15);
        Bundle extras = new Bundle();
        extras.putString("example", "1");
        // Extras are keyed by adapter class, so a second bundle for ExampleNetworkAdapter would
        // replace this one.
        manager.SetAdapterExtras(ExampleNetworkAdapter.class, extras);
        manager.SetVolume(0.5f);
        manager.Initialise();
        // Lets the posted initialisation finish, so OnInitialised is printed here.
        CallLog.Idle();

        // Each options object must be initialised with the activity before SetConsent, which takes
        // its values from the manager's consent and age.
        AVMintegralOptions mintegral = new AVMintegralOptions();
        mintegral.Initialise(activity);
        mintegral.SetConsent();
        AVUnityAdsOptions unityAds = new AVUnityAdsOptions();
        unityAds.Initialise(activity);
        unityAds.SetConsent();

        AVAdMobBanner banner = new AVAdMobBanner(activity, new CallLog("Banner").As(AVContentCallback.class));
        banner.SetData("example-banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth, AVAdMobBanner.PositionBottom);
        banner.Create();
        CallLog.Idle();
        banner.Show();
        CallLog.Idle();
        // The size is read after the load has run, as the banner tests do.
        System.out.println("Banner size in pixels: " + banner.GetWidthInPixels() + " x " + banner.GetHeightInPixels());
        banner.Hide();
        banner.Destroy();
        CallLog.Idle();

        AVAdMobInterstitial interstitial = new AVAdMobInterstitial(activity, new CallLog("Interstitial").As(AVFullscreenContentCallback.class));
        interstitial.SetData("example-interstitial-unit");
        interstitial.Create();
        CallLog.Idle();
        // By AVAdMobInterstitialTest, this prints opened, impression, paid and closed events; the
        // reload about a second later is not waited for.
        interstitial.Show();
        CallLog.Idle();

        // A harmless mistake: no ad unit id, so the load fails.
        AVAdMobInterstitial missing = new AVAdMobInterstitial(activity, new CallLog("Interstitial without id").As(AVFullscreenContentCallback.class));
        // The empty id makes the load report OnAdFailedToLoad with code 1.
        missing.SetData("");
        missing.Create();
        CallLog.Idle();
    }
}
