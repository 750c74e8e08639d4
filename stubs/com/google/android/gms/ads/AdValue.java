/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public class AdValue
{
    private final int precisionType;
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(int _precisionType, long _valueMicros, String _currencyCode)
    {
        precisionType = _precisionType;
        valueMicros = _valueMicros;
        currencyCode = _currencyCode;
    }

    public int getPrecisionType()
    {
        return precisionType;
    }

    public long getValueMicros()
    {
        return valueMicros;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }
}
