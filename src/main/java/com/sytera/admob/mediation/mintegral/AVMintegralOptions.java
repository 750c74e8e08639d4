/*
 * Maps the manager's age, region and ad-personalisation state to Mintegral's numeric consent
 * status. It passes the activity stored by Initialise, so Initialise must run before SetConsent.
 */
package com.sytera.admob.mediation.mintegral;

import android.app.Activity;

import com.sytera.admob.mediation.IMediationOptions;
import com.sytera.admob.sdk.AVAdMobManager;
import com.sytera.admob.sdk.AVUtils;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

public class AVMintegralOptions implements IMediationOptions
{

    private Activity currentActivity;

    @Override
    public void Initialise(Activity _activity)
    {
        AVUtils.Log("Initialising AVMintegral adapter v16.4.91.0");
        currentActivity = _activity;
    }

    @Override
    public void SetConsent()
    {
        AVUtils.Log("AVMintegral adapter setting consent.");
        MBridgeSDK mMBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
        // Consent status: 0 = off, 1 = on
        if (AVAdMobManager.Instance().userAge >= 0 && AVAdMobManager.Instance().userAge < AVAdMobManager.AgeOfConsent)
        {
            // A known age below the age of consent always gives 0. A negative age counts as
            // unknown and reaches the branches below.
            mMBridgeSDK.setConsentStatus(currentActivity, 0);
        }
        else
        {
            // Inside the EEA the status follows personalisedAds; outside it, users of adult or
            // unknown age get 1.
            if (AVAdMobManager.Instance().isInEEA)
            {
                mMBridgeSDK.setConsentStatus(currentActivity,
                        AVAdMobManager.Instance().personalisedAds
                                ? 1
                                : 0);
            }
            else
            {
                mMBridgeSDK.setConsentStatus(currentActivity, 1);
            }
        }
    }
}
