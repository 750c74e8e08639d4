/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

public class AdError
{
    private final int code;
    private final String message;

    public AdError(int _code, String _message)
    {
        code = _code;
        message = _message;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}
