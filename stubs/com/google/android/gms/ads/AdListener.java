/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(LoadAdError _error)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdImpression()
    {
    }
}
