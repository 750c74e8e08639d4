/*
 * Writes Unity Ads privacy metadata from the manager's age and consent state. It builds the
 * MetaData from the activity stored by Initialise, so Initialise must come first.
 */
package com.sytera.admob.mediation.unityads;

import android.app.Activity;

import com.sytera.admob.mediation.IMediationOptions;
import com.sytera.admob.sdk.AVAdMobManager;
import com.sytera.admob.sdk.AVUtils;
import com.unity3d.ads.metadata.MetaData;

public class AVUnityAdsOptions implements IMediationOptions
{
    private Activity currentActivity;

    @Override
    public void Initialise(Activity _activity)
    {
        AVUtils.Log("Initialising AVUnityAds adapter v4.8.0.0 UnityAds SDK v4.8.0");
        currentActivity = _activity;
    }

    @Override
    public void SetConsent()
    {
        AVUtils.Log("AVUnityAds adapter setting consent.");
        MetaData privacyMetaData = new MetaData(currentActivity);
        // An age below zero counts as unknown. Then only gdpr.consent is written, and the
        // age-limit flag is left unset.
        if (AVAdMobManager.Instance().userAge >= 0)
        {
            // Under the age of consent both flags are false, whatever personalisedAds says.
            // Otherwise the user is marked over the limit and consent follows personalisedAds.
            if (AVAdMobManager.Instance().userAge < AVAdMobManager.AgeOfConsent)
            {
                // Each value is committed straight after it is set.
                privacyMetaData.set("privacy.useroveragelimit", false);
                privacyMetaData.commit();

                privacyMetaData.set("gdpr.consent", false);
                privacyMetaData.commit();
            }
            else
            {
                privacyMetaData.set("privacy.useroveragelimit", true);
                privacyMetaData.commit();

                privacyMetaData.set("gdpr.consent", AVAdMobManager.Instance().personalisedAds);
                privacyMetaData.commit();
            }
        }
        else
        {
            privacyMetaData.set("gdpr.consent", AVAdMobManager.Instance().personalisedAds);
            privacyMetaData.commit();
        }
    }
}
