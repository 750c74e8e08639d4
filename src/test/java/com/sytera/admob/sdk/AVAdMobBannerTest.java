/*
 * Checks the banner's life cycle, its reload after a failed load, its size in pixels and its
 * placement, on a screen of 400 x 800 dp at density 3. AdViews finds banners among the activity's
 * content children, and BannerRequests counts the plug-in's "AV_ADVERT Banner" log lines to tell
 * whether a load was attempted. Loads complete only when the main looper is idled, so each
 * assertion about callbacks comes after CallLog.Idle or AwaitCall.
 */
package com.sytera.admob.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.sytera.admob.CallLog;
import com.sytera.admob.sdk.callbacks.AVContentCallback;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen is 400 x 800 dp at density 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-port-xxhdpi")
public class AVAdMobBannerTest
{
    /**
     * The callback expected for a load with an empty ad unit id: error code 1 and its message.
     */
    private static final String Failed = "OnAdFailedToLoad(1, Invalid request: the ad unit id is missing.)";

    private Activity activity;
    private CallLog log;
    private AVAdMobBanner banner;

    @Before
    public void SetUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is constructed before the banner, as in the game, but the instance is not
        // kept.
        new AVAdMobManager(activity, new CallLog("Manager").As(ManagerCallbacks.class), true);
        log = new CallLog("Banner");
        banner = new AVAdMobBanner(activity, log.As(AVContentCallback.class));
    }

    private List<AdView> AdViews()
    {
        // Only direct children of android.R.id.content are scanned, so a banner nested deeper is
        // not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> views = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
        {
            if (content.getChildAt(i) instanceof AdView)
            {
                views.add((AdView) content.getChildAt(i));
            }
        }
        return views;
    }

    private long BannerRequests()
    {
        // A cancelled reload shows as an unchanged count of these log lines.
        return ShadowLog.getLogsForTag("AVAdMob").stream().filter(_item -> _item.msg.startsWith("AV_ADVERT Banner")).count();
    }

    @Test
    public void BannerLoadsHiddenThenShowsHidesAndDestroys()
    {
        banner.SetData("banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        // Create adds the view at once and hidden, before the load has run.
        AdView view = AdViews().get(0);
        assertEquals(View.GONE, view.getVisibility());

        CallLog.Idle();
        assertEquals(List.of("OnAdLoaded()", "OnAdImpression()",
                "OnPaidImpression(0, 0, USD, com.google.ads.mediation.admob.AdMobAdapter, banner-unit)"), log.calls);
        // Full width is 400 dp x 3 = 1200 px; the portrait height of 15% of 800 dp is 120 dp, held
        // to 90 dp, which is 270 px.
        assertEquals(1200, banner.GetWidthInPixels());
        assertEquals(270, banner.GetHeightInPixels());

        banner.Show();
        assertEquals(View.VISIBLE, view.getVisibility());
        banner.Hide();
        assertEquals(View.GONE, view.getVisibility());
        banner.ReShowBanner();
        assertEquals(View.VISIBLE, view.getVisibility());

        // The listener is called directly to check that opened and closed are forwarded; they
        // follow the three load events at indices 0 to 2.
        view.getAdListener().onAdOpened();
        view.getAdListener().onAdClosed();
        assertEquals(List.of("OnAdOpened()", "OnAdClosed()"), log.calls.subList(3, 5));

        banner.Destroy();
        // Destroy takes the view out of the content layout.
        assertNull(view.getParent());
    }

    @Test
    public void FailedLoadIsReportedAndTheBannerReloadsEveryTenSecondsUntilDestroyed() throws InterruptedException
    {
        long start = System.currentTimeMillis();
        banner.SetData("", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        CallLog.Idle();
        assertEquals(List.of(Failed), log.calls);

        // Idles for up to 15 s until the second failure, which is the first reload.
        log.AwaitCall(Failed, 2, 15000);
        assertEquals(List.of(Failed, Failed), log.calls);
        // With 500 ms of slack, this proves the reload waited about ten seconds.
        assertTrue(System.currentTimeMillis() - start >= 9500);
        // The reload reuses the one view rather than adding another.
        assertEquals(1, AdViews().size());

        // The second failure scheduled another reload, which Destroy cancels.
        banner.Destroy();
        long requests = BannerRequests();
        // 11 s is longer than the 10 s reload interval, so a reload that was not cancelled would
        // add a log line.
        Thread.sleep(11000);
        assertEquals(requests, BannerRequests());
    }

    @Test
    public void SizeTakesTheOrientationAndTurnsPixelsIntoDp()
    {
        // 1000 px is 333 dp; a landscape screen is 400 dp high, and 15% of it is 60 dp.
        banner.SetData("banner-unit", AVAdMobBanner.OrientationLandscape, 1000);
        banner.Create();
        CallLog.Idle();
        // The width goes back from the truncated 333 dp to 999 px, not 1000; 60 dp x 3 is 180 px.
        assertEquals(999, banner.GetWidthInPixels());
        assertEquals(180, banner.GetHeightInPixels());
        banner.Destroy();

        // A portrait screen is 800 dp high: 15% of it is above the 90 dp limit.
        banner.SetData("banner-unit", AVAdMobBanner.OrientationPortrait, AVAdMobBanner.FullWidth);
        // The same banner object is created again after Destroy.
        banner.Create();
        CallLog.Idle();
        assertEquals(1200, banner.GetWidthInPixels());
        // 90 dp x 3 = 270 px.
        assertEquals(270, banner.GetHeightInPixels());
    }

    @Test
    public void PositionCodesSetGravityAndACustomOffsetSetsMargins() throws InterruptedException
    {
        banner.SetData("banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth);
        banner.Create();
        banner.Show();
        AdView view = AdViews().get(0);

        // Indexed by the position code itself, so the codes run from 0 at PositionTop to 6 at
        // PositionCentre, in this order.
        int[] gravities = {
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };
        for (int code = AVAdMobBanner.PositionTop; code <= AVAdMobBanner.PositionCentre; code++)
        {
            banner.SetPosition(code);
            assertEquals("gravity of code " + code, gravities[code], ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        }

        // From another thread, as the game may call it: the view only changes on the UI thread.
        Thread thread = new Thread(() -> banner.SetPosition(10, 50));
        thread.start();
        thread.join();
        // Straight after the join the gravity is still CENTER from the last code, so the change
        // was posted, not made on the calling thread.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        CallLog.Idle();
        FrameLayout.LayoutParams custom = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The offset sets top-left gravity, and the margins equal the given numbers with no dp
        // conversion.
        assertEquals(Gravity.LEFT | Gravity.TOP, custom.gravity);
        assertEquals(10, custom.leftMargin);
        assertEquals(50, custom.topMargin);
    }

    @Test
    public void UnknownPositionCodeThrowsWhenTheBannerIsLaidOut()
    {
        banner.SetData("banner-unit", AVAdMobBanner.OrientationCurrent, AVAdMobBanner.FullWidth, 7);
        // Code 7 is one past PositionCentre; SetData accepts it and the error comes from Create.
        assertThrows(IllegalArgumentException.class, banner::Create);
    }
}
