/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * A loaded interstitial. It shows once, and the player closes it at once; a second show, or one
 * over a finishing activity, fails.
 */
public class InterstitialAd
{
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener;
    private boolean shown;

    private InterstitialAd(String _adUnitId)
    {
        adUnitId = _adUnitId;
    }

    public static void load(Context _context, String _adUnitId, AdRequest _request, InterstitialAdLoadCallback _loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            LoadAdError error = LoadAdError.ForAdUnitId(_adUnitId);
            if (error != null)
            {
                _loadCallback.onAdFailedToLoad(error);
                return;
            }
            // Any non-empty id loads here without any request, where the SDK fetches an ad and can
            // fail for lack of fill or network.
            _loadCallback.onAdLoaded(new InterstitialAd(_adUnitId));
        });
    }

    public void show(Activity _activity)
    {
        final boolean shownBefore = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (shownBefore)
            {
                contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            if (_activity.isFinishing())
            {
                contentCallback.onAdFailedToShowFullScreenContent(new AdError(3, "The activity is finishing."));
                return;
            }
            contentCallback.onAdShowedFullScreenContent();
            contentCallback.onAdImpression();
            if (paidListener != null)
            {
                // A fixed value of zero in USD, where the SDK reports the ad's estimated earnings.
                paidListener.onPaidEvent(new AdValue(0, 0, "USD"));
            }
            contentCallback.onAdDismissedFullScreenContent();
        });
    }

    public void setOnPaidEventListener(OnPaidEventListener _listener)
    {
        paidListener = _listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback _callback)
    {
        contentCallback = _callback;
    }

    public ResponseInfo getResponseInfo()
    {
        return responseInfo;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }
}
