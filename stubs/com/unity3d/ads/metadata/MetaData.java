/* Stand-in for the Unity Ads SDK, which the game brings: only what the plug-in calls. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values set here are staged until commit, which stores them where every MetaData reads.
 */
public class MetaData
{
    private static final Map<String, Object> store = new HashMap<>();
    private final Map<String, Object> staged = new HashMap<>();

    public MetaData(Context _context)
    {
    }

    public void set(String _key, Object _value)
    {
        staged.put(_key, _value);
    }

    public void commit()
    {
        synchronized (store)
        {
            store.putAll(staged);
        }
        staged.clear();
    }

    public Object get(String _key)
    {
        synchronized (store)
        {
            return store.get(_key);
        }
    }
}
