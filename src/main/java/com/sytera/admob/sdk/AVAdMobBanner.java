/*
 * Places one adaptive AdMob banner in the activity's content view and controls its loading,
 * visibility and position. SetData fixes the ad unit and size, and SetPosition fixes the
 * placement. Create then builds the view and starts the first load; before that, Show, Hide,
 * ReShowBanner and Destroy only log an error. A failed load schedules at most one pending retry,
 * and a root-view layout listener re-applies the position while the banner is visible. Every
 * placement keeps the banner outside the display cutout's safe insets, and the pixel size is
 * cached asynchronously for the two getters.
 */
package com.sytera.admob.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one adaptive AdView. All view work is posted to the UI thread. A failed load reloads the
 * banner after 10 seconds.
 */
public class AVAdMobBanner
{

    /**
     * Orientation codes read by SetData. Any value other than current or landscape, including
     * portrait, picks the portrait adaptive size.
     */
    public static final int OrientationCurrent = 0;
    public static final int OrientationLandscape = 1;
    public static final int OrientationPortrait = 2;

    /**
     * Width sentinel that tells SetData to use the display's full pixel width.
     */
    public static final int FullWidth = -1;

    /**
     * Position codes mapped to gravity by GetLayoutGravityForPositionCode; any other value makes
     * that mapping throw.
     */
    public static final int PositionTop = 0;
    public static final int PositionBottom = 1;
    public static final int PositionTopLeft = 2;
    public static final int PositionTopRight = 3;
    public static final int PositionBottomLeft = 4;
    public static final int PositionBottomRight = 5;
    public static final int PositionCentre = 6;
    /**
     * Custom placement uses the stored offsets as left and top margins instead of a preset
     * gravity.
     */
    public static final int PositionCustom = -1;

    private String adKey;
    /**
     * Pixel size cached by UpdateWidthAndHeight. It stays 0 until a load or a reposition has
     * updated it on the UI thread.
     */
    private int height = 0;
    private int width = 0;

    private final Activity _currentActivity;
    private final AVContentCallback _callback;
    private AdView _advertView;
    private AdSize advertSize;

    /**
     * Defaults to 0, which is PositionTop, when neither SetPosition nor a positioned SetData has
     * run.
     */
    private int _positionCode;
    private int _cutoutOffsetX;
    private int _cutoutOffsetY;

    /**
     * Created on the first failed load and dropped by Destroy. scheduledDelayAction holds the
     * pending reload, if there is one.
     */
    private ScheduledExecutorService scheduledDelayService;
    private ScheduledFuture<?> scheduledDelayAction;

    /**
     * Kept so that Destroy can remove the same listener that CreateAdView attached.
     */
    private View.OnLayoutChangeListener layoutListener;

    public AVAdMobBanner(Activity _activity, AVContentCallback _callback)
    {
        this._currentActivity = _activity;
        this._callback = _callback;
    }

    /**
     * Converts the pixel width to density-independent units for the adaptive size. For example,
     * 1080 px at density 2.625 gives 411.4, which is truncated to 411.
     */
    public void SetData(String _adKey, int _orientation, int _width) {
        this.adKey = _adKey;
        DisplayMetrics metrics = new DisplayMetrics();
        _currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int adWidth = (int)((_width != FullWidth ? _width : metrics.widthPixels)/ metrics.density);

        if (_orientation == OrientationCurrent) {
            advertSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_currentActivity, adWidth);
        } else if (_orientation == OrientationLandscape) {
            advertSize = AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(_currentActivity, adWidth);
        } else {
            advertSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(_currentActivity, adWidth);
        }
        if (AVAdMobManager.verboseLoggingEnabled) {
            AVUtils.Log("Banner SetData. _width = " + adWidth + ", _orientation = " + _orientation);
        }
    }

    public void SetData(String _adKey, int _orientation, int _width, int _positionCode) {
        SetData(_adKey, _orientation, _width);
        SetPosition(_positionCode);
    }

    public void SetData(String _adKey, int _orientation, int _width, int _cutoutOffsetX, int _cutoutOffsetY) {
        SetData(_adKey, _orientation, _width);
        SetPosition(_cutoutOffsetX, _cutoutOffsetY);
    }

    /**
     * Both steps run in one UI-thread task, so the view exists before loadAd is called on it.
     */
    public void Create()
    {
        if (AVAdMobManager.verboseLoggingEnabled)
        {
            AVUtils.Log("Banner ad Creating...");
        }
        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CreateAdView();
                LoadAd();
            }
        });
    }

    private void CreateAdView()
    {
        _advertView = new AdView(_currentActivity);
        // Without a prior SetData, the size falls back to full display width in the current
        // orientation, keeping whatever adKey is stored.
        if (advertSize == null) {
            SetData(adKey, OrientationCurrent, FullWidth);
        }
        _advertView.setAdSize(advertSize);
        if (AVAdMobManager.verboseLoggingEnabled)
        {
            AVUtils.Log("Banner size = (" + advertSize.getWidthInPixels(_currentActivity) + ", "+ advertSize.getHeightInPixels(_currentActivity) + ")");
        }
        _advertView.setAdUnitId(adKey);
        _advertView.setBackgroundColor(Color.TRANSPARENT);
        // Starts gone, so it takes no space until Show; UpdatePosition and the layout listener
        // skip it while it is gone.
        _advertView.setVisibility(View.GONE);
        // Keeps focus from reaching the ad's child views.
        _advertView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The first placement uses the stored position code and the current cutout insets.
        _currentActivity.addContentView(_advertView, GetLayoutParams());
        _advertView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner loaded");
                }
                _callback.OnAdLoaded();
                // The size is cached after the callback has run, and the cache update is posted. A
                // size read inside OnAdLoaded therefore still returns the previous value.
                UpdateWidthAndHeight();
            }

            @Override
            public void onAdClosed()
            {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner Closed");
                }

                _callback.OnAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                AVUtils.LogError("Banner failed to load. Code: " + error.getCode() + ". Message: " + error.getMessage());
                _callback.OnAdFailedToLoad(error.getCode(), error.getMessage());
                // Each failure asks for a delayed retry; LoadAdWithDelay ignores the request while
                // a retry is already pending.
                LoadAdWithDelay();
            }

            @Override
            public void onAdImpression()
            {
                _callback.OnAdImpression();
            }

            @Override
            public void onAdOpened()
            {
                _callback.OnAdOpened();
            }
        });

        _advertView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Reports the value, its precision, its currency and the serving adapter's class
                // name, or Unknown when no response info is available.
                _callback.OnPaidImpression(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode(), _advertView.getResponseInfo() != null ? _advertView.getResponseInfo().getMediationAdapterClassName() : "Unknown", _advertView.getAdUnitId());
            }
        });

        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass of the root view. Only a real change of bounds, such
                // as a rotation, causes a reposition, and only while the banner is shown.
                final boolean boundsChanged = !(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom);

                if (!boundsChanged) {
                    return;
                }

                if (_advertView.getVisibility() == View.VISIBLE) {
                    UpdatePosition();
                }
            }
        };
        // Attached to the root view rather than to the banner, so changes anywhere in the window
        // trigger it.
        _currentActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(layoutListener);
    }

    private void LoadAd()
    {
        // The request is built on the calling thread, which may be the scheduler's thread, and
        // only loadAd is posted to the UI thread.
        final AdRequest request = AVAdMobManager.Instance().GetAdRequest("Banner").build();
        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _advertView.loadAd(request);
            }
        });
    }

    private void LoadAdWithDelay()
    {
        if (scheduledDelayService == null)
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Banner module creating new executor to schedule reload");
            }
            scheduledDelayService = Executors.newSingleThreadScheduledExecutor();
        }

        // A reload that is still waiting absorbs further failures, so repeated errors do not stack
        // retries.
        if (scheduledDelayAction != null && !scheduledDelayAction.isDone())
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Banner already has a scheduled reload waiting");
            }
        }
        else
        {
            if (AVAdMobManager.verboseLoggingEnabled)
            {
                AVUtils.Log("Banner reloading in 10 seconds");
            }
            // Reloads the same AdView, so no second view or layout listener is added.
            scheduledDelayAction = scheduledDelayService.schedule(this::LoadAd, 10000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Visibility must become VISIBLE before UpdatePosition runs, because that method returns early
     * for a gone view. resume undoes the pause from Hide.
     */
    public void Show()
    {
        if (_advertView == null)
        {
            AVUtils.LogError("Tried to show the banner, but the banner does not exist!");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner showing");
                }
                _advertView.setVisibility(View.VISIBLE);
                _advertView.bringToFront();

                UpdatePosition();
                _advertView.resume();
            }
        });
    }

    /**
     * Cycles the view through gone and paused to visible and resumed within one UI-thread task,
     * then re-applies the position.
     */
    public void ReShowBanner()
    {
        if (_advertView == null)
        {
            AVUtils.LogError("Tried reshowing the banner, but the banner does not exist!");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner reshowing!");
                }
                _advertView.setVisibility(View.GONE);
                _advertView.pause();
                _advertView.setVisibility(View.VISIBLE);
                _advertView.bringToFront();

                UpdatePosition();
                _advertView.resume();
            }
        });
    }

    public void Hide()
    {
        if (_advertView == null)
        {
            AVUtils.LogError("Tried to hide the banner, but the banner does not exist!");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner hiding");
                }
                // A gone view takes no layout space, and pause halts the ad until Show or
                // ReShowBanner resumes it.
                _advertView.setVisibility(View.GONE);
                _advertView.pause();
            }
        });
    }

    /**
     * Removal and destruction are posted to the UI thread. The layout listener is removed, and the
     * log is written, at once on the calling thread.
     */
    public void Destroy()
    {
        if (_advertView == null)
        {
            AVUtils.LogError("Tried to destroy the banner, but the banner does not exist!");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Detaches the view from the parent that addContentView gave it, before the ad is
                // destroyed.
                ViewParent parent = _advertView.getParent();
                if (parent instanceof ViewGroup)
                {
                    ((ViewGroup) parent).removeView(_advertView);
                }
                _advertView.destroy();
                // Cancels a pending reload and ends its thread. This runs on the UI thread, as
                // LoadAdWithDelay does, and a later failed load makes a new executor.
                if (scheduledDelayService != null)
                {
                    scheduledDelayService.shutdownNow();
                    scheduledDelayService = null;
                }
            }
        });
        _currentActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(layoutListener);
        if (AVAdMobManager.verboseLoggingEnabled)
        {
            AVUtils.Log("Banner Destroyed");
        }
    }

    /**
     * The size is read and stored inside a posted task, so the getters return the new values only
     * after that task has run.
     */
    public void UpdateWidthAndHeight()
    {
        if (_advertView == null)
        {
            AVUtils.LogError("Banner cannot update width or height, due to advertView being null!");
            return;
        }

        _currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // With no ad size set, the cache keeps its old values.
                if (_advertView.getAdSize() == null)
                {
                    AVUtils.LogError("Banner cannot update width or height, due to advertView.getAdSize() being null!");
                    return;
                }

                height = _advertView.getAdSize().getHeightInPixels(_currentActivity);
                width = _advertView.getAdSize().getWidthInPixels(_currentActivity);

                if (AVAdMobManager.verboseLoggingEnabled)
                {
                    AVUtils.Log("Banner updated cached height and width");
                }
            }
        });
    }

    /**
     * Returns 0 before Create. After that it returns the last cached value, which is 0 until the
     * first update.
     */
    public int GetHeightInPixels()
    {
        if (_advertView == null)
        {
            AVUtils.Log("GetHeightInPixels - banner is null, so defaulting to 0");
            return 0;
        }

        return height;
    }

    public int GetWidthInPixels()
    {
        if (_advertView == null)
        {
            AVUtils.Log("GetWidthInPixels - banner is null, so defaulting to 0");
            return 0;
        }

        return width;
    }

    /**
     * The code is stored first, so a later Create or Show uses it even when the posted
     * UpdatePosition skips a missing or hidden view.
     */
    public void SetPosition(int _positionCode)
    {
        this._positionCode = _positionCode;
        _currentActivity.runOnUiThread(this::UpdatePosition);
    }

    /**
     * Switches to custom placement. The offsets are pixels used as the left and top margins,
     * raised to the safe insets when they are smaller.
     */
    public void SetPosition(int _cutoutOffsetX, int _cutoutOffsetY)
    {
        this._positionCode = PositionCustom;
        this._cutoutOffsetX = _cutoutOffsetX;
        this._cutoutOffsetY = _cutoutOffsetY;
        _currentActivity.runOnUiThread(this::UpdatePosition);
    }

    /**
     * Rebuilds the layout params from the stored position and the current insets, then refreshes
     * the cached size. Every caller in this class runs it on the UI thread.
     */
    public void UpdatePosition()
    {

        if (_advertView == null)
        {
            AVUtils.Log("UpdatePosition() not updating. AdvertView is null!");
            return;
        }

        if (_advertView.getVisibility() == View.GONE)
        {
            AVUtils.Log("UpdatePosition() not updating. AdvertView is invisible!");
            return;
        }

        FrameLayout.LayoutParams layoutParams = GetLayoutParams();
        _advertView.setLayoutParams(layoutParams);

        if (AVAdMobManager.verboseLoggingEnabled)
        {
            AVUtils.Log("UpdatePosition() layoutParams. Width = " + layoutParams.width +
                    ". Height = " + layoutParams.height + ". ToString = " + layoutParams.toString());
        }

        UpdateWidthAndHeight();
    }

    private FrameLayout.LayoutParams GetLayoutParams()
    {
        // WRAP_CONTENT keeps the view at the ad's own size, while gravity and margins place it
        // within the content frame.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = GetLayoutGravityForPositionCode(_positionCode);
        Insets insets = GetSafeInsets();
        int safeLeft = insets.left;
        int safeTop = insets.top;

        // The bottom and right safe insets are always applied as margins; they take effect for
        // bottom or right gravity.
        layoutParams.bottomMargin = insets.bottom;
        layoutParams.rightMargin = insets.right;

        // Example: offsets (10, 50) with a left inset of 0 and a top inset of 80 give a left
        // margin of 10 and a top margin of 80.
        if (_positionCode == PositionCustom) {
            // Custom offsets never go inside the display cutout
            int x = _cutoutOffsetX >= safeLeft ? _cutoutOffsetX : safeLeft;
            int y = _cutoutOffsetY >= safeTop ? _cutoutOffsetY : safeTop;

            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
        } else {
            layoutParams.leftMargin = safeLeft;

            // Only the top-anchored presets take the top inset; the bottom presets and centre get
            // no top margin.
            if (_positionCode == PositionTop || _positionCode == PositionTopLeft || _positionCode == PositionTopRight) {
                layoutParams.topMargin = safeTop;
            }
        }
        return layoutParams;
    }

    /**
     * Pixel insets around the display cutout; all zeros means there is nothing to avoid.
     */
    private static class Insets {
        public int top;
        public int bottom;
        public int left;
        public int right;

        public Insets() {
            top = 0;
            bottom = 0;
            left = 0;
            right = 0;
        }
    }

    /**
     * Cutout insets exist only on API 28 and above. Older devices, a missing window, a view with
     * no root insets yet, or no cutout all yield zeros.
     */
    private Insets GetSafeInsets() {
        Insets safeInsets = new Insets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = _currentActivity.getWindow();
            if (window == null) {
                return safeInsets;
            }
            View decorView = window.getDecorView();
            WindowInsets decorInsets = decorView.getRootWindowInsets();
            if (decorInsets == null) {
                return safeInsets;
            }
            DisplayCutout displayCutout = decorInsets.getDisplayCutout();
            if (displayCutout == null) {
                return safeInsets;
            }
            safeInsets.top = displayCutout.getSafeInsetTop();
            safeInsets.left = displayCutout.getSafeInsetLeft();
            safeInsets.bottom = displayCutout.getSafeInsetBottom();
            safeInsets.right = displayCutout.getSafeInsetRight();
            return safeInsets;
        }
        return safeInsets;
    }

    /**
     * An unknown code throws IllegalArgumentException from inside GetLayoutParams, which runs on
     * the UI thread during CreateAdView and UpdatePosition.
     */
    private int GetLayoutGravityForPositionCode(int positionCode)
    {
        switch (positionCode)
        {
            case PositionTop:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case PositionBottom:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            case PositionTopLeft:
                return Gravity.TOP | Gravity.LEFT;
            case PositionTopRight:
                return Gravity.TOP | Gravity.RIGHT;
            case PositionBottomLeft:
                return Gravity.BOTTOM | Gravity.LEFT;
            case PositionBottomRight:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case PositionCentre:
                return Gravity.CENTER;
            case PositionCustom:
                return Gravity.LEFT| Gravity.TOP;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
    }
}
