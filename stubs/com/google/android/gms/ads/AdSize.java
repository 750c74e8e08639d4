/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * An anchored adaptive banner size: the width in dp as asked, the height 15% of the screen's height
 * in the given orientation, kept within 50 to 90 dp.
 */
public class AdSize
{
    private final int width;
    private final int height;

    private AdSize(int _width, int _height)
    {
        width = _width;
        height = _height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context _context, int _width)
    {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return Anchored(_width, metrics.heightPixels / metrics.density);
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context _context, int _width)
    {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return Anchored(_width, Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context _context, int _width)
    {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        return Anchored(_width, Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    }

    private static AdSize Anchored(int _width, float _screenHeight)
    {
        return new AdSize(_width, Math.max(50, Math.min(90, Math.round(_screenHeight * 0.15f))));
    }

    public int getWidthInPixels(Context _context)
    {
        return Math.round(width * _context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context _context)
    {
        return Math.round(height * _context.getResources().getDisplayMetrics().density);
    }
}
