package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the game to hear a banner's events.
 */
public interface AVContentCallback
{
    void OnAdLoaded();

    void OnAdFailedToLoad(int _code, String _message);

    void OnAdOpened();

    void OnAdClosed();

    void OnAdImpression();

    void OnPaidImpression(int _precisionType, long _valueMicros, String _currencyCode, String _adapterClassName, String _adUnitId);
}
