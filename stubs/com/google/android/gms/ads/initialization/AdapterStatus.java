/* Stand-in for the Google Mobile Ads SDK, which the game brings: only what the plug-in calls. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus
{
    public enum State
    {
        NOT_READY,
        READY
    }

    private final State state;
    private final String description;
    private final int latency;

    public AdapterStatus(State _state, String _description, int _latency)
    {
        state = _state;
        description = _description;
        latency = _latency;
    }

    public State getInitializationState()
    {
        return state;
    }

    public String getDescription()
    {
        return description;
    }

    public int getLatency()
    {
        return latency;
    }
}
