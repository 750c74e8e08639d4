/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus
{
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> _adapterStatusMap)
    {
        adapterStatusMap = _adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap()
    {
        return adapterStatusMap;
    }
}
