/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import java.util.UUID;

/**
 * Describes one served ad: the adapter that filled it and a new response id.
 */
public class ResponseInfo
{
    private final String adapterClassName;
    private final String responseId = UUID.randomUUID().toString();

    public ResponseInfo(String _adapterClassName)
    {
        adapterClassName = _adapterClassName;
    }

    public String getMediationAdapterClassName()
    {
        return adapterClassName;
    }

    public String getResponseId()
    {
        return responseId;
    }

    @Override
    public String toString()
    {
        return "{ Response ID: " + responseId + ", Mediation Adapter Class Name: " + adapterClassName + " }";
    }
}
