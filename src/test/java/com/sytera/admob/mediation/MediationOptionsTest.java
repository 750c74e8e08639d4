/*
 * Checks that the Mintegral and Unity Ads options take their consent settings from the age and
 * consent state held by the manager. Each test sets that state, calls SetConsent, and reads back
 * what the network's SDK stored. The manager is constructed in SetUp but never initialised; only
 * its age and consent setters are used.
 */
package com.sytera.admob.mediation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.sytera.admob.CallLog;
import com.sytera.admob.mediation.mintegral.AVMintegralOptions;
import com.sytera.admob.mediation.unityads.AVUnityAdsOptions;
import com.sytera.admob.sdk.AVAdMobManager;
import com.sytera.admob.sdk.callbacks.ManagerCallbacks;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationOptionsTest
{
    private Activity activity;
    private AVAdMobManager manager;

    @Before
    public void SetUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AVAdMobManager(activity, new CallLog("Manager").As(ManagerCallbacks.class), false);
    }

    @Test
    public void MintegralConsentFollowsAgeThenEeaThenPersonalisedAds()
    {
        AVMintegralOptions options = new AVMintegralOptions();
        options.Initialise(activity);

        // age, in the EEA, personalised ads
        Object[][] cases = {
                { 12, false, true }, { 0, false, true }, { -1, false, false }, { 13, true, true }, { 13, true, false } };
        List<Integer> statuses = new ArrayList<>();
        for (Object[] state : cases)
        {
            manager.SetUserAge((int) state[0]);
            manager.SetConsentStatus((boolean) state[1], (boolean) state[2]);
            options.SetConsent();
            // The status is read from the SDK after each SetConsent, so every row shows what that
            // one call stored.
            statuses.add(MBridgeSDKFactory.getMBridgeSDK().getConsentStatus());
        }
        assertEquals(Arrays.asList(0, 0, 1, 1, 0), statuses);
    }

    @Test
    public void UnityAdsCommitsTheOverAgeLimitOnlyForAKnownAge()
    {
        AVUnityAdsOptions options = new AVUnityAdsOptions();
        options.Initialise(activity);
        // A MetaData on the same activity reads back the values SetConsent committed.
        MetaData stored = new MetaData(activity);

        manager.SetConsentStatus(true, true);
        manager.SetUserAge(12);
        options.SetConsent();
        // At age 12 both the over-age flag and GDPR consent are false, although consent was given.
        assertEquals(Arrays.asList(false, false), Arrays.asList(stored.get("privacy.useroveragelimit"), stored.get("gdpr.consent")));

        manager.SetUserAge(13);
        options.SetConsent();
        assertEquals(Arrays.asList(true, true), Arrays.asList(stored.get("privacy.useroveragelimit"), stored.get("gdpr.consent")));

        manager.SetConsentStatus(true, false);
        manager.SetUserAge(-1);
        options.SetConsent();
        // Age -1 leaves the over-age flag at its earlier true, while GDPR consent follows the
        // refused personalised ads.
        assertEquals(Arrays.asList(true, false), Arrays.asList(stored.get("privacy.useroveragelimit"), stored.get("gdpr.consent")));
    }
}
