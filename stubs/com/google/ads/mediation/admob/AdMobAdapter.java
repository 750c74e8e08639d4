/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * The AdMob network's own adapter, which reads the npa and adw extras.
 */
public class AdMobAdapter implements MediationExtrasReceiver
{
}
