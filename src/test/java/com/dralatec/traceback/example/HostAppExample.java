/*
 * Robolectric builds HostApp as the application, so DralatecTraceback.start runs in onCreate
 * before run(). run() then drains the main looper, starts one activity, and prints the agent's
 * enabled and ready flags and every captured log line.
 */
package com.dralatec.traceback.example;

import android.app.Activity;
import android.app.Application;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.webview.TracebackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The start: a host app whose Application starts the agent; prints what the agent did. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAppExample.HostApp.class)
public class HostAppExample {

    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            DralatecTraceback.start(this);
        }
    }

    @Test
    public void run() {
        // Runs everything start queued on the main looper before the flags are read.
        ShadowLooper.idleMainLooper();
        // Catches Throwable rather than Exception, so even an Error from the activity launch is
        // printed and the report below still runs.
        try {
            Robolectric.buildActivity(Activity.class).setup();
            System.out.println("an activity of the host started");
        } catch (Throwable e) {
            // The agent's activity callbacks need its hidden strings, which are not decoded here.
            System.out.println("an activity of the host failed in the agent's callback: " + e + " caused by " + e.getCause());
        }
        TracebackManager agent = TracebackManager.getInstance();
        System.out.println("agent switched off: " + agent.isEnabled() + ", connectors started: " + agent.isReady());
        // Each line gives the tag, the message and, when present, the logged throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
        }
    }
}
