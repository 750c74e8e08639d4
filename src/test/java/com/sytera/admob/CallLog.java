package com.sytera.admob;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Override
    public Object invoke(Object _proxy, Method _method, Object[] _args)
    {
        String arguments = _args == null ? "" : Arrays.toString(_args);
        String call = _method.getName() + "(" + arguments.replaceAll("^\\[|\\]$", "") + ")";
        System.out.println(label + ": " + call);
        calls.add(call);
        return null;
    }
}
