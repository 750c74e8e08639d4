/* Stand-in for the Mintegral SDK, which the game brings: only what the plug-in calls. */
package com.mbridge.msdk;

import android.content.Context;

/**
 * Keeps the consent status last given: 0 = off, 1 = on, -1 before any is given.
 */
public class MBridgeSDK
{
    private int consentStatus = -1;

    public void setConsentStatus(Context _context, int _status)
    {
        consentStatus = _status;
    }

    public int getConsentStatus()
    {
        return consentStatus;
    }
}
