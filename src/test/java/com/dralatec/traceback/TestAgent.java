package com.dralatec.traceback;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.webview.AgentDelegate;

import java.lang.reflect.Field;

/**
 * The agent that the start hands to every connector, webview.AgentDelegate. Its constructor names its
 * HandlerThread with a hidden string, which is not decoded here, so the tests make the instance
 * without running the constructor and give it main-looper handlers in place of that thread's.
 */
public final class TestAgent {
    private TestAgent() {
    }

    public static IAgent create() {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object agent = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, AgentDelegate.class);
            for (String name : new String[]{"connectorHandler", "mainHandler"}) {
                Field handler = AgentDelegate.class.getDeclaredField(name);
                handler.setAccessible(true);
                handler.set(agent, new Handler(Looper.getMainLooper()));
            }
            return (IAgent) agent;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
