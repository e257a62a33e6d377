/*
 * Checks that WebViewTracker2, fed by a FrameViewTracker, reports a view of the watched class:
 * when an activity holding an AdContainer is resumed and then paused, the displayed-extra and
 * closed events arrive in that order, each naming AdContainer as the view class. The listeners
 * register under each event name with the "_test" suffix given to the tracker.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// WebViewTracker2 on the frames that FrameViewTracker reports.
@RunWith(RobolectricTestRunner.class)
public class WebViewTracker2Test {
    /**
     * Gives the tracked view its own class name, which the tracker is told to watch and both
     * events must report.
     */
    public static class AdContainer extends FrameLayout {
        public AdContainer(Context context) {
            super(context);
        }
    }

    @Test
    public void trackedViewIsTheSourceOfBothEvents() {
        Application application = RuntimeEnvironment.getApplication();
        // The tracker is not kept in a variable; the events below arrive only because constructing
        // it is enough to hook it in.
        new WebViewTracker2(application, new FrameViewTracker(application), null, AdContainer.class.getName(), "_test");
        final List<String> events = new ArrayList<>();
        // Each listener records the event name and the view class from the event's JSON, so the
        // list shows both order and source.
        for (final String name : new String[]{LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA, LocalEventConsts.EVENT_INTG_AD_CLOSED}) {
            LocalEventManager.register(application, name + "_test", new LocalEvent() {
                @Override
                public void onEvent(JSONObject json, Object... params) {
                    events.add(name + " " + json.optString(JsonKeys.VIEW_CLASS));
                }
            });
        }
        // Idling lets anything posted by the tracker or the registrations run before the activity
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout content = new FrameLayout(controller.get());
        content.addView(new AdContainer(controller.get()));
        controller.get().setContentView(content);
        // Resuming then pausing is expected to give the displayed-extra event followed by the
        // closed one, once the looper below has run the posted work.
        controller.start().resume().pause();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + " " + AdContainer.class.getName(),
                LocalEventConsts.EVENT_INTG_AD_CLOSED + " " + AdContainer.class.getName()), events);
    }
}
