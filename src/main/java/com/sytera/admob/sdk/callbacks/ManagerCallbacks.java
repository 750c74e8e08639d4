package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the game to hear from AVAdMobManager.
 */
public interface ManagerCallbacks
{
    void OnInitialised();
}
