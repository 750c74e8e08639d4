/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one extras bundle per adapter class; a later bundle for the same class replaces the earlier.
 */
public class AdRequest
{
    private final Map<Class<? extends MediationExtrasReceiver>, Bundle> extras;

    private AdRequest(Map<Class<? extends MediationExtrasReceiver>, Bundle> _extras)
    {
        extras = _extras;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> _adapterClass)
    {
        return extras.get(_adapterClass);
    }

    public static class Builder
    {
        private final Map<Class<? extends MediationExtrasReceiver>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> _adapterClass, Bundle _networkExtras)
        {
            extras.put(_adapterClass, _networkExtras);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
