/*
 * Follows Android activities of one configured class through their lifecycle, finds their
 * WebViews, attaches the JavaScript bridge to them and reports displayed and closed events through
 * the parent bridge. Each lifecycle method first checks the activity against the target class,
 * then reads and updates shared flags. pendingRestore marks a displayed event that has not been
 * closed and survives recreation in the saved Bundle. trackingEnded answers hasTrackingEnded,
 * while wasPaused, finished and restored decide which callbacks may post. startTracking posts at
 * once when WebViews are found; otherwise it posts with no view and installs a layout listener
 * that retries the search.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView tracking for the Traceback Android SDK.
 *
 * <p>
 * Tracks webviews and injects the javascript bridge.
 * </p>
 */
public final class WebViewTracker extends JsBridge
{
    // String decoding key; declared first so it is ready for the constants below.
    private static long keyMultiplier = 7150186081242809324L;
    private static char[] keyChars = new char[]{};

    // Constants.
    private static final String SAVED_STATE_KEY = decodeString('\0', 28, 202).intern();
    private static final String LOG_TAG = decodeString('\u4e0d', 30, 0).intern();
    private static final String SEPARATOR = decodeString('\0', 2, 59).intern();
    private static final String CLASS_NAME_KEY = decodeString('\0', 7, 82).intern();
    private static final String EVENT_JSON_ERROR = decodeString('\0', 36, 97).intern();
    private static final String START_EVENT = decodeString('\0', 11, 61).intern();
    private static final String TRACK_EVENT = decodeString('\u0cbf', 10, 72).intern();
    private static final String ACTIVITY_CLASS_ERROR = decodeString('\u7906', 37, 133).intern();
    private static final String TARGET_CLASS_ERROR = decodeString('\ub899', 29, 30).intern();
    private static final String POST_JSON_ERROR = decodeString('\udda3', 32, 170).intern();

	// Variables.
    private EventSender callback;
    
    /**
     * Set by configure and passed with pageLimit to ViewFinder.findViewsInActivity to narrow the
     * WebView search, both in startTracking and in its layout listener.
     */
    String tag;
    
    int pageLimit;
    /**
     * When true, selectWebView replaces the activity-based view id with the hash of the first
     * WebView found.
     */
    boolean keepFirst;

    // Class tracking vars.
    private Class targetClass;

    /**
     * True from the first displayed event until a close is posted; written to the saved Bundle so
     * a recreated activity posts its displayed event flagged as restored.
     */
    private boolean pendingRestore;
    private boolean trackingEnded;
    /**
     * Set by startTracking, or by restoreState from the saved flag; stopTracking and
     * onActivityLeft post a close only while it is true.
     */
    private boolean wasPaused;
    private boolean matchExact;

    /**
     * Set by saveState and cleared by the next startTracking; while true, stopTracking posts no
     * close.
     */
    private boolean finished;
    /**
     * True once restoreState read a Bundle; lets startTracking proceed while pendingRestore is
     * still set, and is cleared after posting or when the activity is finishing.
     */
    private boolean restored;

    /**
     * Constructor.
     *
     * @param context The current context.
     * @param callback The event callback.
     * @param clsName Name of the activity class to track.
     */
    WebViewTracker(Context context, RemoteConfig config, EventSender callback,
			String clsName, String clsTag) {
		super(context, config, clsTag);
		this.pendingRestore = false;
		this.trackingEnded = false;
		this.wasPaused = false;
		this.finished = false;
		this.restored = false;

		this.callback = callback;

		try {
			// If the class cannot be loaded, targetClass stays null and isTrackedClass returns
			// false for every activity, so all lifecycle methods become no-ops.
			this.targetClass = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			LogUtils.LogError(LOG_TAG, new StringBuilder().
					append(TARGET_CLASS_ERROR).append(clsName).append(SEPARATOR).
					append(e.getLocalizedMessage()).toString());
		}
	}

    /* ==================================================================================== */
	/* === Configuration ================================================================== */
    /* ==================================================================================== */

    /**
     * Configure method.
     *
     * <p>
     * Passes the bridge configuration to the parent and stores the local tracking settings.
     * </p>
     */
    final void configure(String apiToken, boolean loadEnabled, boolean legacyMode, List<String> scripts,
                         String webViewTag, int pageLimit, boolean keepFirst,
                         List<String> blacklist, boolean exactClsMatch,
                         boolean lookForDelay, boolean shouldIgnoreErrors, boolean inlineScripts) {

        // Only webViewTag, pageLimit, keepFirst and exactClsMatch are kept here; the other
        // settings go to the parent bridge.
        super.configure(apiToken, loadEnabled, legacyMode, scripts, blacklist, lookForDelay, shouldIgnoreErrors, null, inlineScripts);

        this.tag = webViewTag;
        this.pageLimit = pageLimit;
        this.keepFirst = keepFirst;
        this.matchExact = exactClsMatch;
    }

    /* ==================================================================================== */
	/* === Events ========================================================================= */
    /* ==================================================================================== */

    /**
     * Restore state method.
     * <p>
     * Try to restore a previous saved state.
     * </p>
     */
    final void restoreState(Activity activity, Bundle savedState) {
        if (activity == null || !isTrackedClass(activity.getClass().getName()))
        {
            return;
        }
        
        // A new instance starts neither ended nor paused before the saved flag is read.
        trackingEnded = wasPaused = false;
        
        if (savedState != null) {
            // Bundle.getBoolean yields false for a missing key, so a Bundle without the key
            // behaves like no pending display.
            this.pendingRestore = savedState.getBoolean(SAVED_STATE_KEY);
            // A recreated activity counts as started only if its earlier display was still open,
            // which lets a later finish post the close.
            this.wasPaused = this.pendingRestore;
            this.restored = true;
        } else {
            this.pendingRestore = false;
        }
    }

    /**
     * Save state method.
     * <p>
     * Save the current state.
     * </p>
     */
    final void saveState(Activity activity, Bundle outState) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }
        
        if (outState != null) {
            outState.putBoolean(SAVED_STATE_KEY, this.pendingRestore);
        }

        // Blocks stopTracking from closing until the next startTracking clears the flag.
        this.finished = true;
    }

    /**
     * Start tracking method.
     */
    final void startTracking(Activity activity) {
        if (activity == null || !isTrackedClass(activity.getClass().getName()))
        {
            return;
        }
        
        logEvent(START_EVENT, activity.getClass().getName());
        
        finished = false;
        this.wasPaused = true;

        // A pending restore is only handled right after the state was restored.
        if (this.pendingRestore && !this.restored) {
            return;
        }

        // A finishing activity posts nothing and drops the restored mark.
        if (activity.isFinishing()) {
            this.restored = false;
            return;
        }

        clearWebView();
        // The view id defaults to the activity hash in hex, e.g. hash 255 gives "ff".
        setViewId(Integer.toHexString(activity.hashCode()));
        
        // With no token and neither load nor legacy mode, the displayed event is posted without a
        // WebView and no search is made.
        if (!this.hasApiToken() && !isLoadEnabled() && !isLegacyMode()) {
            postAdDisplayed(null, activity);
            return;
        }
        
        // Try to find the webviews.
        List<WebView> views = ViewFinder.findViewsInActivity(activity, WebView.class,
                this.pageLimit, this.tag, false, false, null);

        // Schedule a layout change listener if necessary.
        if ((views == null || views.size() == 0) || this.shouldIgnoreErrors())
        {
            // Get the root view.
            final View root = activity.findViewById(android.R.id.content);
            
            // Check for valid root.
            if (root != null)
            {
                // Retry search on layout change.
                root.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    private static final char STRING_KEY = '\u1136';

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Runs on every layout change of the content root; any exception is caught
                        // and logged so a failed search does not escape into the layout pass.
                        try {
                            // Find web views.
                            List<WebView> views = ViewFinder.findViewsInActivity(activity, WebView.class,
                                    pageLimit, tag, false, false, null);
                            
                            // A null result just waits for the next layout change.
                            if (views == null) {
                                return;
                            }
                            
                            if (views.size() > 0) {
                                // We found the views!
                                
                                View root = activity.findViewById(android.R.id.content);

                                // Remove listener if required.
                                if (root != null && !WebViewTracker.this.shouldIgnoreErrors())
                                {
                                    // With shouldIgnoreErrors the listener stays installed and
                                    // posts again on every later layout that finds WebViews.
                                    root.removeOnLayoutChangeListener(this);
                                }
                                
                                // Select the web view and post event.
                                WebView wv = selectWebView(views, keepFirst);
                                
                                // A custom event with an empty object is posted rather than a
                                // displayed event, since startTracking already posted the display
                                // with no view.
                                WebViewTracker.this.postCustomEvent(new JSONObject(), wv, activity);
                            }
                        } catch (Throwable e) {
                            DebugLogger.logError(decodeListenerString("", "\0\0\0\0", "", 0, '\udc8c').intern(),
                                    decodeListenerString("", "\0\0\0\0", "", 668802329, '\0').intern(), e, false);
                        }
                    }

                    private String decodeListenerString(String text, String key, String seed, int shift, char mask) {
                        char[] state = seed.toCharArray();
                        char[] keyState = key.toCharArray();
                        char[] chars = text.toCharArray();

                        state[0] = (char) (mask ^ state[0]);
                        keyState[2] += (char) shift;

                        char[] out = new char[chars.length];
                        for (int i = 0; i < chars.length; i++) {
                            BlockMixer.mixBlock(state, keyState, i);
                            out[i] = (char) (chars[i] ^ state[(i + 3) % 4] ^ STRING_KEY);
                        }
                        return new String(out);
                    }
                });
            }
            
            // Without WebViews the display is posted with a null view right after the listener is
            // installed; with shouldIgnoreErrors and views found, execution falls through to the
            // normal post below.
            if (views == null) {
                postAdDisplayed(null, activity);
                return;
            } else if (views.size() == 0) {
                postAdDisplayed(null, activity);
                return;
            }
        }
        
        this.postAdDisplayed(selectWebView(views, this.keepFirst), activity);
        // Clearing restored makes a repeated start of this instance return early while the display
        // is pending.
        this.restored = false;
    }

    protected final void trackActivity(Activity activity)
    {
        // Validate activity name.
        if (activity != null && isTrackedClass(activity.getClass().getName()))
        {
            // Only tracked activities produce the track event.
            logEvent(TRACK_EVENT, activity.getClass().getName());
        }
    }
    
    protected final void checkTrackedClass(String clsName)
    {
        // The result is discarded; the only effect is the error log when the class cannot be
        // loaded.
        isTrackedClass(clsName);
    }
    
    /**
     * Stop tracking method.
     */
    final protected void stopTracking(Activity activity) {
        if (activity == null || !isTrackedClass(activity.getClass().getName())) {
            return;
        }
        
        // Closes only after a start, with no state saved since, and when the activity is really
        // finishing; a save before stopping keeps finished true, so no close is posted and
        // pendingRestore survives in the Bundle.
        if (this.wasPaused && !this.finished && activity.isFinishing()) {
            WebView webView = this.getWebView();

            this.pendingRestore = false;
            this.trackingEnded = true;

            // Post the ad-closed event.
            super.postAdClosed(webView, activity);
        }
    }

    /**
     * Navigate away method.
     */
    protected final void onActivityLeft(Activity activity) {
        if (activity == null || !isTrackedClass(activity.getClass().getName()))
        {
            return;
        }
        
        // Unlike stopTracking, this checks for an open display instead of finished, so a finishing
        // activity whose state was saved is still closed if its display is pending.
        if (this.wasPaused && this.pendingRestore && activity.isFinishing()) {
            WebView webView = this.getWebView();

            this.pendingRestore = false;
            this.trackingEnded = true;

            // Post the ad-closed event.
            super.postAdClosed(webView, activity);
        }
    }

    /* ==================================================================================== */
    /* === Internal =============================================================================== */
    /* ==================================================================================== */

    private void logEvent(String tag, String clsName) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CLASS_NAME_KEY, clsName);
        } catch (JSONException ex) {
            LogUtils.LogError(LOG_TAG, 
					new StringBuilder().append(EVENT_JSON_ERROR).
					append(ex.getLocalizedMessage()).toString());
        }
        // The event is sent even when the put failed, then with an empty object.
        this.callback.sendEvent(tag, jsonObject);
    }

    private boolean isTrackedClass(String clsName) {
        Class cls = null;

        try {
            // An unloadable activity class is logged and never counts as tracked.
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            LogUtils.LogError(LOG_TAG, 
					new StringBuilder().append(ACTIVITY_CLASS_ERROR).
					append(clsName).append(SEPARATOR).append(clsName).toString());
            return false;
        }

        // Nothing can match when the configured class was not found.
        if (this.targetClass == null) {
            return false;
        }

        // Match the class either exactly or by inheritance.
        if (!this.matchExact) {
            // In inheritance mode any subclass of the target class also matches.
            return this.targetClass.isAssignableFrom(cls);
        }

        return this.targetClass.equals(cls);
    }

    /**
     * Attaches every WebView in the list and returns the first; a null list returns null without
     * attaching anything.
     */
    private WebView selectWebView(List<WebView> views, boolean keepFirst) {
    	
        if (views == null)
        {
            return null;
        }
        
        WebView curView = null;
        
        // Attach every view; the first one is selected.
        for (WebView v : views)
        {
            if (curView == null)
            {
               curView = v;
            }
            this.attachWebView(v);
        }
        
        if (keepFirst)
        {
            this.setViewId(Integer.toHexString(curView.hashCode()));
        }
        
        return curView;
    }

    @Override
    protected final boolean isViewSource()
    {
        // Views are never reported as view-source here.
        return false;
    }

    @Override
    protected final String wrapJsCall(String jsCall) {
        // Delegates to the parent's buildScriptUrl.
        return this.buildScriptUrl(jsCall);
    }
    
    @Override
    protected final void postAdDisplayed(WebView webView, Object src)
    {
        // The first display posts a plain displayed event and opens pendingRestore; while it is
        // already open, for example after a restore from a Bundle, the event carries RESTORED set
        // to true.
        if (!this.pendingRestore) {
            this.pendingRestore = true;
            this.trackingEnded = false;

            // Call parent method.
            super.postAdDisplayed(webView, src);
            
            return;
        }

        JSONObject data = new JSONObject();

        try {
            data.put(JsonKeys.RESTORED, true);
        } catch (JSONException ex) {
            LogUtils.LogError(LOG_TAG, 
					new StringBuilder().append(POST_JSON_ERROR).
					append(ex.getLocalizedMessage()).toString());
        }
        // Posted even if the put failed, in which case the data object is empty.
        super.postAdDisplayedWithData(data, webView, src);
    }
    
    @Override
    protected final void postAdClosed(WebView webView, Object src)
    {
        // Closing clears the pending display so the next display is posted as fresh.
        this.pendingRestore = false;
        this.trackingEnded = true;

        // Call parent method.
        super.postAdClosed(webView, src);
    }

    @Override
    protected final void injectScripts(WebView webView)
    {
        // Scripts are injected only when an API token is configured.
        if (this.hasApiToken()) {
            super.injectScripts(webView);
        }
    }

    /**
     * Adds nothing to the attached-view state.
     */
    @Override
    protected final void putAttachedState(JSONObject state, WebView webView)
    {

    }

    @Override
    protected final boolean hasTrackingEnded()
    {
        // True once a close has been posted and until the next plain displayed event resets it.
        return this.trackingEnded;
    }

    /**
     * Each output character is the keyChars entry at offset plus i, XORed with i times
     * keyMultiplier and with key; both fields must be initialised before the constants that call
     * this, which their declaration order ensures.
     */
    private static String decodeString(char key, int length, int offset) {
        char[] out = new char[length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (keyChars[offset + i] ^ (i * keyMultiplier) ^ key);
        }
        return new String(out);
    }
}
