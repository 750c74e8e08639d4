/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdDismissedFullScreenContent()
    {
    }

    public void onAdFailedToShowFullScreenContent(AdError _adError)
    {
    }

    public void onAdShowedFullScreenContent()
    {
    }

    public void onAdImpression()
    {
    }
}
