package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the game to hear an interstitial's events, which add a failed show to a banner's.
 */
public interface AVFullscreenContentCallback extends AVContentCallback
{
    void OnAdFailedToShow(int _code, String _message);
}
