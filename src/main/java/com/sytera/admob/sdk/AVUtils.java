package com.sytera.admob.sdk;

import android.util.Log;

/**
 * Logging for the plug-in under one tag.
 */
public class AVUtils
{
    private static final String Tag = "AVAdMob";

    public static void Log(String _message)
    {
        Log.i(Tag, _message);
    }

    public static void LogError(String _message)
    {
        Log.e(Tag, _message);
    }
}
