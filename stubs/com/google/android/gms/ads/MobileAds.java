/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Keeps the global request configuration, app volume and mute. Initialising reports one adapter,
 * this SDK itself, ready.
 */
public class MobileAds
{
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1;
    private static boolean appMuted;

    public static void initialize(Context _context, OnInitializationCompleteListener _listener)
    {
        final long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> _listener.onInitializationComplete(new InitializationStatus(
                Collections.singletonMap(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY,
                        "Ready", (int) (System.currentTimeMillis() - start))))));
    }

    public static RequestConfiguration getRequestConfiguration()
    {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration _configuration)
    {
        // Any value is stored here, null included, where the SDK rejects a null configuration.
        requestConfiguration = _configuration;
    }

    public static void setAppVolume(float _volume)
    {
        // Any float is stored here, where the SDK accepts only volumes from 0 to 1.
        appVolume = _volume;
    }

    public static float getAppVolume()
    {
        return appVolume;
    }

    public static void setAppMuted(boolean _muted)
    {
        appMuted = _muted;
    }

    public static boolean isAppMuted()
    {
        return appMuted;
    }
}
