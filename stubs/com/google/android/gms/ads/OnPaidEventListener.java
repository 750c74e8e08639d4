/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public interface OnPaidEventListener
{
    void onPaidEvent(AdValue _adValue);
}
