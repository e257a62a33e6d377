/*
 * Tests ConnectorAdListener through an anonymous subclass whose connector is an inert
 * DralatecConnector on TestAgent and whose register() subscribes to the ad-displayed local event.
 * The first test posts that event through LocalEventManager, idles the main looper and checks the
 * payload, then shows that unregisterFromAllEvents stops further deliveries. The other two tests
 * replace a view's click or touch listener and check that one action reaches both the app's
 * listener and the agent's.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConnectorAdListenerTest {

    /**
     * The connector returns null or "test" from its metadata methods and does nothing in
     * initialize.
     */
    private static ConnectorAdListener adapter(final List<Object[]> received) {
        Context context = RuntimeEnvironment.getApplication();
        DralatecConnector connector = new DralatecConnector(context, TestAgent.create()) {
            public String getSdkVersion() { return null; }
            public String getConnectorName() { return "test"; }
            public String getConnectorDisplayName() { return "test"; }
            public String getConnectorVersion() { return null; }
            public String getMinSdkVersion() { return null; }
            public String getMaxSdkVersion() { return null; }
            public String getMinAgentVersion() { return null; }
            public void initialize() { }
        };
        return new ConnectorAdListener(connector) {
            @Override
            public void setupListeners() { }

            @Override
            public void register() {
                registerForEvent(EVENT_INTG_AD_DISPLAYED, new LocalEvent() {
                    @Override
                    public void onEvent(JSONObject json, Object... params) {
                        // Stores the JSON and the first two extra params. With only "view" posted,
                        // getParam(1) gives null, which the third element of the expected array
                        // checks.
                        received.add(new Object[]{json, getParam(0, params), getParam(1, params)});
                    }
                });
            }

            @Override
            public void destroy() { }
        };
    }

    @Test
    public void registeredEventReceivesPostsUntilUnregistered() {
        List<Object[]> received = new ArrayList<>();
        ConnectorAdListener adapter = adapter(received);
        JSONObject json = new JSONObject();

        LocalEventManager.post(adapter.getContext(), LocalEventConsts.EVENT_INTG_AD_DISPLAYED, json, "view");
        // Idling the main looper runs any delivery queued there before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertArrayEquals(new Object[]{json, "view", null}, received.get(0));

        adapter.unregisterFromAllEvents();
        // The same post after unregistering leaves the count at 1.
        LocalEventManager.post(adapter.getContext(), LocalEventConsts.EVENT_INTG_AD_DISPLAYED, json, "view");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void replacedClickListenerRunsAppAndAgentListeners() {
        ConnectorAdListener adapter = adapter(new ArrayList<Object[]>());
        final List<String> clicks = new ArrayList<>();
        View view = new View(adapter.getContext());
        view.setOnClickListener(v -> clicks.add("app"));

        // The app's listener, set just before, survives the replacement: one performClick runs
        // both listeners, in an order the test leaves open.
        adapter.replaceOnClickListener(view, v -> clicks.add("agent"));
        view.performClick();

        assertEquals(2, clicks.size());
        assertEquals(true, clicks.contains("app") && clicks.contains("agent"));
    }

    @Test
    public void replacedTouchListenerRunsAppAndAgentListeners() {
        ConnectorAdListener adapter = adapter(new ArrayList<Object[]>());
        final List<String> calls = new ArrayList<>();
        View view = new View(adapter.getContext());
        // Both lambdas return the result of add, which is true, so each reports the touch as
        // handled.
        view.setOnTouchListener((v, e) -> calls.add("app touch"));
        adapter.replaceOnTouchListener(view, (v, e) -> calls.add("agent touch"));
        // One ACTION_DOWN at (1, 1) with down and event time 0. Exactly two calls means each
        // listener ran once.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(2, calls.size());
        assertTrue(calls.containsAll(Arrays.asList("app touch", "agent touch")));
    }
}
