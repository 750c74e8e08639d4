package com.sytera.admob.sdk;

/**
 * The rewarded slot. The manager only holds it by type.
 */
public class AVAdMobRewarded
{
}
