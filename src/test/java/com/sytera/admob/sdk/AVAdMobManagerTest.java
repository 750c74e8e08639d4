/*
 * Checks the manager's effects on the ads SDK's global state: initialisation, request
 * configuration by age, consent by age, the extras of an ad request, app volume and the uncaught
 * exception handler. Results are read back from MobileAds, from built AdRequests, or from the
 * plug-in's "AVAdMob" log lines through Logged. SetUp builds a fresh activity and manager for each
 * test.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.sytera.admob.CallLog;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVAdMobManagerTest
{
    /**
     * A second adapter class, so extras for a network other than AdMob have their own key.
     */
    public static class OtherNetworkAdapter implements MediationExtrasReceiver
    {
    }

    private CallLog log;
    private AVAdMobManager manager;

    @Before
    public void SetUp()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        log = new CallLog("Manager");
        manager = new AVAdMobManager(activity, log.As(ManagerCallbacks.class), true);
    }

    private static boolean Logged(String _text)
    {
        // True when any message under the plug-in's tag contains the text.
        return ShadowLog.getLogsForTag("AVAdMob").stream().anyMatch(_item -> _item.msg.contains(_text));
    }

    @Test
    public void InitialiseLogsTheAdapterTableAndReportsInitialised()
    {
        manager.Initialise();
        CallLog.Idle();

        // "STATUS: READY" is matched as part of the logged adapter table.
        assertTrue(Logged("STATUS: READY"));
        assertEquals(List.of("OnInitialised()"), log.calls);
    }

    @Test
    public void InitialiseWithoutAnActivityLogsAnErrorAndMakesNoCall()
    {
        // With a null activity, Initialise logs an error and OnInitialised never comes, even after
        // idling.
        new AVAdMobManager(null, log.As(ManagerCallbacks.class), false).Initialise();
        CallLog.Idle();

        assertTrue(Logged("activity is null"));
        assertTrue(log.calls.isEmpty());
    }

    @Test
    public void RequestConfigTagsAndRatesByAge()
    {
        // age, child-directed tag, maximum content rating
        Object[][] bands = {
                { -1, -1, "G" }, { 0, -1, "G" }, { 6, 1, "G" }, { 7, 1, "PG" }, { 11, 1, "PG" },
                { 12, 1, "T" }, { 13, 0, "T" }, { 15, 0, "T" }, { 16, 0, "MA" } };
        for (Object[] band : bands)
        {
            manager.SetRequestConfig(true, true, null, (int) band[0]);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            assertEquals("tag at age " + band[0], band[1], configuration.getTagForChildDirectedTreatment());
            assertEquals("rating at age " + band[0], band[2], configuration.getMaxAdContentRating());
        }

        // With the first two arguments false, age 10 gets tag -1 and an empty rating instead of 1
        // and "PG".
        manager.SetRequestConfig(false, false, null, 10);
        assertEquals(-1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals("", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void RequestConfigKeepsTestDeviceIdsUnlessNewOnesAreGiven()
    {
        manager.SetRequestConfig(true, true, new String[] { "A" });
        manager.SetRequestConfig(true, true, null);
        manager.SetRequestConfig(true, true, new String[0]);
        // Neither null nor an empty array clears the ids kept from the first call.
        assertEquals(List.of("A"), MobileAds.getRequestConfiguration().getTestDeviceIds());

        manager.SetRequestConfig(true, true, new String[] { "B", "C" });
        // A non-empty array replaces the whole list rather than adding to it.
        assertEquals(List.of("B", "C"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void ConsentForAgeIsRefusedUnderTheAgeOfConsent()
    {
        manager.SetConsentStatus(true, true);
        List<Boolean> answers = new ArrayList<>();
        for (int age : new int[] { -1, 0, 12, 13 })
        {
            manager.SetUserAge(age);
            answers.add(manager.GetConsentForAge());
        }
        // An unknown age (-1) is not refused, 0 and 12 are, and 13 is accepted.
        assertEquals(Arrays.asList(true, false, false, true), answers);

        manager.SetConsentStatus(true, false);
        // Without consent to personalised ads the answer is false at any age.
        assertFalse(manager.GetConsentForAge());
    }

    @Test
    public void AdRequestBundleAsksForNonPersonalisedAdsByAgeAndConsent()
    {
        manager.SetConsentStatus(true, true);
        List<String> npa = new ArrayList<>();
        for (int age : new int[] { -1, 0, 12, 13 })
        {
            manager.SetUserAge(age);
            npa.add(manager.GetAdRequestBundle().getString("npa"));
        }
        // npa "1", asking for non-personalised ads, comes exactly where GetConsentForAge is false.
        assertEquals(List.of("0", "1", "1", "0"), npa);

        manager.SetConsentStatus(true, false);
        assertEquals("1", manager.GetAdRequestBundle().getString("npa"));
        assertEquals("true", manager.GetAdRequestBundle().getString("adw"));
    }

    @Test
    public void AdRequestTakesTheAdMobBundleThenExtrasInTheOrderAdded()
    {
        manager.SetConsentStatus(false, true);
        Bundle first = new Bundle();
        manager.SetAdapterExtras(OtherNetworkAdapter.class, first);
        // The AdMob bundle and the added extras are both in the built request, and the extras
        // bundle is the same object that was passed in.
        AdRequest request = manager.GetAdRequest("Test").build();
        assertEquals("0", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertSame(first, request.getNetworkExtrasBundle(OtherNetworkAdapter.class));

        Bundle admob = new Bundle();
        Bundle second = new Bundle();
        manager.SetAdapterExtras(AdMobAdapter.class, admob);
        manager.SetAdapterExtras(OtherNetworkAdapter.class, second);
        request = manager.GetAdRequest("Test").build();
        // Extras are added after the generated AdMob bundle, so a bundle given for AdMobAdapter
        // replaces it; the second OtherNetworkAdapter bundle replaces the first.
        assertSame(admob, request.getNetworkExtrasBundle(AdMobAdapter.class));
        assertSame(second, request.getNetworkExtrasBundle(OtherNetworkAdapter.class));
    }

    @Test
    public void VolumeOfZeroMutes()
    {
        manager.SetVolume(0.5f);
        assertEquals(0.5f, MobileAds.getAppVolume(), 0);
        assertFalse(MobileAds.isAppMuted());

        manager.SetVolume(0);
        // A volume of 0 also mutes the app.
        assertEquals(0, MobileAds.getAppVolume(), 0);
        assertTrue(MobileAds.isAppMuted());

        // Muting can be undone by itself, without setting the volume.
        manager.SetMuted(false);
        assertFalse(MobileAds.isAppMuted());
    }

    @Test
    public void UncaughtExceptionHandlerHandsEveryCrashOn() throws InterruptedException
    {
        // The JVM-wide default handler is saved here and restored in finally, so later tests keep
        // theirs.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Stands for the handler that was in place before the plug-in's, and records each crash
        // handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((_thread, _throwable) -> handedOn.add(_throwable));
        try
        {
            // Installed twice, so the second handler chains to the first.
            manager.SetAdsUncaughtExceptionHandler();
            manager.SetAdsUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            // Main-thread crashes from a native frame and from a single webview frame, then one on
            // another thread.
            RuntimeException nativeFrame = new RuntimeException("native");
            nativeFrame.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("android.os.MessageQueue", "nativePollOnce", null, -2) });
            // Called directly with the current thread as the crashing thread.
            handler.uncaughtException(Thread.currentThread(), nativeFrame);
            RuntimeException webview = new RuntimeException("webview");
            webview.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("org.chromium.Renderer", "draw", "chromium_webview.java", 1) });
            handler.uncaughtException(Thread.currentThread(), webview);
            RuntimeException background = new RuntimeException("background");
            Thread thread = new Thread(() -> { throw background; });
            thread.start();
            thread.join();

            // Each crash reaches the earlier handler once, in order, even with the plug-in's
            // handler installed twice.
            assertEquals(List.of(nativeFrame, webview, background), handedOn);
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
