package com.sytera.admob.mediation;

import android.app.Activity;

/**
 * Implementations keep the activity from Initialise for later SetConsent calls.
 */
public interface IMediationOptions
{
    /**
     * Use the provided activity, if something needs it.
     *
     * @param _activity The current activity.
     */
    void Initialise(Activity _activity);

    /**
     * Passes the current consent settings on to the mediation network.
     */
    void SetConsent();
}
