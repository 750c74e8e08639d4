package com.sytera.admob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implements the game's callback interfaces as a Unity proxy does: every call is printed and kept,
 * as "Method(arguments)".
 */
public class CallLog implements InvocationHandler
{
    public final List<String> calls = new ArrayList<>();
    private final String label;

    public CallLog(String _label)
    {
        label = _label;
    }

    public <T> T As(Class<T> _type)
    {
        return _type.cast(Proxy.newProxyInstance(_type.getClassLoader(), new Class<?>[] { _type }, this));
    }

    /**
     * Runs what is posted to the main looper, as Android's main thread would.
     */
    public static void Idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the call has been made _count times, or _millis have passed.
     */
    public void AwaitCall(String _call, int _count, long _millis) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + _millis;
        while (calls.stream().filter(_call::equals).count() < _count && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
            Idle();
        }
    }

    @Override
    public Object invoke(Object _proxy, Method _method, Object[] _args)
    {
        String arguments = _args == null ? "" : Arrays.stream(_args).map(String::valueOf).collect(Collectors.joining(", "));
        String call = _method.getName() + "(" + arguments + ")";
        System.out.println(label + ": " + call);
        calls.add(call);
        return null;
    }
}
