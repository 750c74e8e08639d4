/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(int _code, String _message)
    {
        super(_code, _message);
    }
}
