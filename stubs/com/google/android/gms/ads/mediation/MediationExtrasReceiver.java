/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads.mediation;

/**
 * Marks an adapter class that takes an extras bundle with each request.
 */
public interface MediationExtrasReceiver
{
}
