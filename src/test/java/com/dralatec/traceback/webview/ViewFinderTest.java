/*
 * Checks ViewFinder and ViewLocator on small view trees set as an activity's content: WebViews are
 * gathered in child order, including ones nested in child layouts, and can be filtered by count,
 * tag or an exclusion list, while ViewLocator finds the tagged WebView under a view with a given
 * id.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    @Test
    public void findsTheActivitysWebViewsByTagLimitAndExclusion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout nested = new FrameLayout(activity);
        WebView first = new WebView(activity);
        WebView tagged = new WebView(activity);
        WebView deep = new WebView(activity);
        tagged.setTag("ad");
        nested.addView(deep);
        root.addView(first);
        root.addView(tagged);
        root.addView(nested);
        activity.setContentView(root);

        // With a limit of 0 and no tag, all three WebViews come back: first, tagged, then deep,
        // found inside nested.
        assertEquals(Arrays.asList(first, tagged, deep),
                ViewFinder.findViewsInActivity(activity, WebView.class, 0, null, false, false, null));
        // A limit of 2 stops after the first two matches, so deep is left out.
        assertEquals(Arrays.asList(first, tagged),
                ViewFinder.findViewsInActivity(activity, WebView.class, 2, null, false, false, null));
        // The tag "ad" keeps only the WebView whose tag is that string.
        assertEquals(Collections.singletonList(tagged),
                ViewFinder.findViewsInActivity(activity, WebView.class, 0, "ad", false, false, null));
        // Passing first and tagged in the last argument drops them, leaving only deep.
        assertEquals(Collections.singletonList(deep),
                ViewFinder.collectViews(root, WebView.class, null, true, false, Arrays.asList(first, tagged)));
    }

    @Test
    public void viewLocatorFindsTheTaggedWebViewUnderTheViewWithTheId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The id set here is the one ViewLocator.findWebView is asked for below.
        container.setId(42);
        WebView other = new WebView(activity);
        WebView ad = new WebView(activity);
        ad.setTag("ad");
        container.addView(other);
        container.addView(ad);
        activity.setContentView(container);

        assertSame(ad, ViewLocator.findWebView(activity, 42, "ad"));
        // With false, findView gives other, the first WebView added to container, not the tagged
        // one.
        assertSame(other, ViewLocator.findView(container, WebView.class, false));
    }
}
