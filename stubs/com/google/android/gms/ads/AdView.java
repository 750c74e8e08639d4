/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * A banner view. A load with no ad unit id fails as an invalid request; any other loads, then
 * reports an impression and one paid event.
 */
public class AdView extends FrameLayout
{
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;

    public AdView(Context _context)
    {
        super(_context);
    }

    public void setAdSize(AdSize _adSize)
    {
        adSize = _adSize;
    }

    public AdSize getAdSize()
    {
        return adSize;
    }

    public void setAdUnitId(String _adUnitId)
    {
        adUnitId = _adUnitId;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setAdListener(AdListener _listener)
    {
        adListener = _listener;
    }

    public AdListener getAdListener()
    {
        return adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener _listener)
    {
        paidListener = _listener;
    }

    public ResponseInfo getResponseInfo()
    {
        return responseInfo;
    }

    public void loadAd(AdRequest _request)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            LoadAdError error = LoadAdError.ForAdUnitId(adUnitId);
            if (error != null)
            {
                adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
            adListener.onAdLoaded();
            adListener.onAdImpression();
            if (paidListener != null)
            {
                paidListener.onPaidEvent(new AdValue(0, 0, "USD"));
            }
        });
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    /**
     * Stops every later event of this view.
     */
    public void destroy()
    {
        adListener = new AdListener() {};
        paidListener = null;
    }
}
