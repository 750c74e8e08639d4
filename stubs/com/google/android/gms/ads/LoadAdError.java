/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int _code, String _message)
    {
        super(_code, _message);
    }

    /**
     * A load with no ad unit id is an invalid request (code 1): the error it fails with, or null.
     */
    public static LoadAdError ForAdUnitId(String _adUnitId)
    {
        return _adUnitId == null || _adUnitId.isEmpty()
                ? new LoadAdError(1, "Invalid request: the ad unit id is missing.")
                : null;
    }
}
