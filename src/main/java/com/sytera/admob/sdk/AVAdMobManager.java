/*
 * Holds process-wide ad settings and turns them into Mobile Ads SDK configuration and per-request
 * extras. The constructor stores the activity and callbacks, sets the static logging flag and
 * publishes itself as the singleton that ad wrappers read through Instance(), so it has to exist
 * before any of them build requests. Initialise starts the SDK and, on completion, logs each
 * mediation adapter's state and calls OnInitialised. User age and consent feed both the global
 * request configuration in SetRequestConfig and the "npa" extra that GetAdRequest attaches to
 * every request, along with any adapter bundles added through SetAdapterExtras.
 */
package com.sytera.admob.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.sytera.admob.sdk.callbacks.ManagerCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AVAdMobManager
{
    /**
     * Ages below this count as children: they get the child-directed tag 1 in SetRequestConfig and
     * "npa" = "1" regardless of consent.
     */
    public final static int AgeOfConsent = 13;
    /**
     * Static so the ad wrappers can read it without a manager reference; each constructor
     * overwrites it.
     */
    public static boolean verboseLoggingEnabled;

    public AVAdMobBanner bannerInstance;
    public AVAdMobInterstitial interstitialInstance;
    public AVAdMobRewarded rewardedInstance;

    private final Activity unityActivity;
    private final ManagerCallbacks callbacks;

    /**
     * personalisedAds starts false, so requests carry "npa" = "1" until SetConsentStatus passes
     * true.
     */
    public boolean isInEEA = false, personalisedAds = false;
    /**
     * -1 means unknown; the consent checks treat any negative age as unknown, while the child tag
     * also treats 0 as unknown.
     */
    public int userAge = -1;

    /**
     * Replaced by each constructed manager, so Instance() returns the most recent one.
     */
    private static AVAdMobManager instance;
    /**
     * Only ever appended to, duplicates included, and every entry is added to every request in
     * insertion order.
     */
    private List<NetworkExtras> networkExtrasList = new ArrayList<>();

    public AVAdMobManager(Activity activity, ManagerCallbacks managerCallbacks, boolean loggingFlag)
    {
        unityActivity = activity;
        callbacks = managerCallbacks;
        verboseLoggingEnabled = loggingFlag;

        instance = this;
    }

    public static AVAdMobManager Instance()
    {
        return instance;
    }

    public void Initialise()
    {
        AVUtils.Log("Initialising...");

        // With no activity the SDK is not initialised and OnInitialised is never called.
        if (unityActivity == null)
        {
            AVUtils.LogError("Cannot initialise when the activity is null!");
            return;
        }

        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                AVUtils.Log("Initialisation complete!");
                LogAdapterStatus(initializationStatus);

                callbacks.OnInitialised();
            }
        });
    }

    private static Thread.UncaughtExceptionHandler previousExceptionHandler;
    public void SetAdsUncaughtExceptionHandler()
    {
        // Captured before the new handler is installed so the new one can pass every exception on
        // to it.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            // Kept per handler, so a second install chains to this one instead of to itself.
            private final Thread.UncaughtExceptionHandler previousHandler = previousExceptionHandler;

            public void uncaughtException(Thread thread, Throwable throwable)
            {
                Log.i("Fuckup", "New uncaught exception!");

                StackTraceElement[] stack = throwable.getStackTrace();
                // Only crashes on the main looper's thread are inspected, and at most the top
                // three frames: a 10-frame trace checks frames 0 to 2, a 2-frame trace checks
                // both.
                if (stack.length > 0 && thread == Looper.getMainLooper().getThread())
                {
                    int steps = Math.min(3, stack.length);
                    for (int i = 0; i < steps; i++)
                    {
                        // Native frames and classes built without debug info have no file name.
                        if (stack[i].getFileName() != null && (stack[i].getFileName().contains("webview") ||
                                stack[i].getFileName().contains("chromium") ||
                                stack[i].getFileName().contains("monochrome")))
                        {
                            if (!Looper.getMainLooper().getThread().isAlive())
                            {
                                Looper.getMainLooper().getThread().start();
                            }
                        }
                    }
                }

                // Chain to the previous exception handler
                previousHandler.uncaughtException(thread, throwable);

            }
        });
    }

    /**
     * Starts from the SDK's current configuration, so any setting not assigned here keeps its
     * earlier value. Example with both flags true: age 10 gives child tag 1 and rating PG; age 14
     * gives tag 0 and T; age -1 gives tag -1 and G, since unknown ages fall through to the lowest
     * rating.
     */
    public void SetRequestConfig(boolean applyChildTag, boolean applyContentRating, String[] testDeviceIDs)
    {
        final RequestConfiguration.Builder configBuilder = MobileAds.getRequestConfiguration().toBuilder();
        String contentRating = "UNSPECIFIED";
        String childTag = "UNSPECIFIED";

        if (applyChildTag)
        {
            if (userAge > 0)
            {
                if (userAge < AgeOfConsent)
                {
                    configBuilder.setTagForChildDirectedTreatment(1);
                    childTag = "TRUE";
                }
                else
                {
                    configBuilder.setTagForChildDirectedTreatment(0);
                    childTag = "FALSE";
                }
            }
            else
            {
                // -1 is the SDK's unspecified child-directed value, also used when the tag is not
                // requested; 1 and 0 mean true and false.
                configBuilder.setTagForChildDirectedTreatment(-1);
            }
        }
        else
        {
            configBuilder.setTagForChildDirectedTreatment(-1);
        }

        if (!applyContentRating)
        {
            // The empty string is the SDK's unspecified maximum rating, which clears any limit set
            // earlier.
            configBuilder.setMaxAdContentRating("");
        }
        else
        {
            if (userAge >= 16)
            {
                configBuilder.setMaxAdContentRating("MA");
                contentRating = "MA";
            }
            else if (userAge >= 12)
            {
                configBuilder.setMaxAdContentRating("T");
                contentRating = "T";
            }
            else if (userAge >= 7)
            {
                configBuilder.setMaxAdContentRating("PG");
                contentRating = "PG";
            }
            else
            {
                configBuilder.setMaxAdContentRating("G");
                contentRating = "G";
            }
        }

        // Each value stays "UNSPECIFIED" in the log whenever no tag or rating was chosen.
        AVUtils.Log("AV_ADVERT -MaxContentAgeRating=" + contentRating + " -TagForChildDirectedTreatment=" + childTag);

        // A null or empty array leaves the test device list from the current configuration in
        // place.
        if (testDeviceIDs != null && testDeviceIDs.length > 0)
        {
            configBuilder.setTestDeviceIds(Arrays.asList(testDeviceIDs));
        }

        RequestConfiguration configuration = configBuilder.build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * The age is stored first so the age checks in the three-argument overload see it.
     */
    public void SetRequestConfig(boolean applyChildTag, boolean applyContentRating, String[] testDeviceIDs, int userAge)
    {
        SetUserAge(userAge);
        SetRequestConfig(applyChildTag, applyContentRating, testDeviceIDs);
    }

    public void SetConsentStatus(boolean user_in_eea, boolean personal)
    {
        isInEEA = user_in_eea;
        personalisedAds = personal;

        AVUtils.Log("Set consent status to " + personalisedAds);
    }

    public void SetUserAge(int age)
    {
        userAge = age;

        AVUtils.Log("Set user age to " + userAge);
    }

    public void SetVolume(float vol)
    {
        // Any volume of 0 or below also mutes the app; a positive volume unmutes it.
        SetMuted(vol <= 0);
        MobileAds.setAppVolume(vol);
    }

    public void SetMuted(boolean flag)
    {
        MobileAds.setAppMuted(flag);
    }

    /**
     * Example: age 10 gives "npa" = "1" even with consent; age -1 or 20 with consent gives "0",
     * and without consent "1".
     */
    public Bundle GetAdRequestBundle()
    {
        final Bundle bundle = new Bundle();

        if (userAge >= 0 && userAge < AgeOfConsent)
        {
            bundle.putString("npa", "1");
        }
        else
        {
            bundle.putString("npa", personalisedAds ? "0" : "1");
        }
        bundle.putString("adw", "true");

        return bundle;
    }

    /**
     * placement is used only in the log line. The builder is returned unbuilt, so callers can add
     * more before calling build().
     */
    public AdRequest.Builder GetAdRequest(String placement)
    {
        final AdRequest.Builder builder = new AdRequest.Builder();
        final Bundle bundle = GetAdRequestBundle();

        // The manager's own bundle goes to the AdMob adapter first, and registered adapter bundles
        // follow it.
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        for (int i = 0; i < networkExtrasList.size(); i++)
        {
            builder.addNetworkExtrasBundle(networkExtrasList.get(i).GetClass(), networkExtrasList.get(i).GetBundle());
        }
        AVUtils.Log("AV_ADVERT " + placement + " -Consent=" + Instance().personalisedAds + " -NPA=" + bundle.getString("npa"));

        return builder;
    }

    /**
     * Each call adds an entry, so registering the same adapter twice sends both bundles.
     */
    public void SetAdapterExtras(Class<? extends MediationExtrasReceiver> networkClass, Bundle networkBundle)
    {
        networkExtrasList.add(new NetworkExtras(networkClass, networkBundle));
    }

    /**
     * Agrees with the "npa" rule: true exactly when requests would carry "npa" = "0", and false
     * for ages 0 to 12.
     */
    public boolean GetConsentForAge()
    {
        if (userAge < 0)
        {
            return personalisedAds;
        }

        if (userAge < AgeOfConsent)
        {
            return false;
        }

        return personalisedAds;
    }

    /**
     * Builds one multi-line block so the whole table appears as a single log entry, one line per
     * adapter with its latency and, if not READY, the SDK's description.
     */
    private void LogAdapterStatus(InitializationStatus status)
    {
        StringBuilder dump = new StringBuilder();
        dump.append("======================================\n");
        dump.append("=====  MEDIATION ADAPTER STATUS  =====\n");
        dump.append("======================================\n");

        Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
        for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet())
        {
            dump.append("ADAPTER: ").append(entry.getKey());
            dump.append(" -- Latency: ").append(entry.getValue().getLatency());
            dump.append(" -- STATUS: ");

            if (entry.getValue().getInitializationState() == AdapterStatus.State.READY)
            {
                dump.append("READY\n");
            }
            else
            {
                dump.append("NOT READY! Reason: " + entry.getValue().getDescription() + "\n");
            }
        }
        dump.append("======================================\n");
        AVUtils.Log(dump.toString());
    }

    /**
     * Pairs a mediation adapter class with the extras bundle that GetAdRequest attaches for that
     * adapter.
     */
    public class NetworkExtras
    {
        private final Class<? extends MediationExtrasReceiver> networkClass;
        private final Bundle networkBundle;

        public NetworkExtras(Class<? extends MediationExtrasReceiver> networkClass, Bundle networkBundle)
        {
            this.networkClass = networkClass;
            this.networkBundle = networkBundle;
        }

        public Class<? extends MediationExtrasReceiver> GetClass()
        {
            return networkClass;
        }

        public Bundle GetBundle()
        {
            return networkBundle;
        }
    }
}
