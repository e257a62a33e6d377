/*
 * Implements IAgent by handing each call to shared helpers. Event and data reporting, frame
 * listeners, field search, touch data and script loading go to the TracebackManager singleton.
 * Reflection, listener swapping, URL and version utilities go to ReflectionUtils, JSON copying to
 * JsonUtils, view lookup to ViewLocator and error reports to DebugLogger. The instance holds only
 * an activity tracker and two handlers: one on a background HandlerThread it starts in its
 * constructor, and one on the main looper. Several overloads fill in default arguments before
 * forwarding.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public final class AgentDelegate implements IAgent {
    private static char[] charTable = {};
    /**
     * Handler on workerThread's looper: work posted here runs one task at a time, in post order,
     * off the main thread.
     */
    private Handler connectorHandler;
    private ActivityTracker activityTracker;
    private Handler mainHandler;
    private HandlerThread workerThread;

    public AgentDelegate(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
        workerThread = new HandlerThread(decodeString(new int[]{}, "", false).intern());
        // start must come before getLooper, which returns null for a thread that has not started.
        // getLooper then waits until the thread's looper exists.
        workerThread.start();
        connectorHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Whatever the name says, this forwards adContainer to TracebackManager.sendEvent. The
     * listener-named methods below likewise forward the container as user, session, device,
     * screen, view or app data.
     */
    @Override
    public final void setupActivityListener(JSONObject adContainer) {
        TracebackManager.getInstance().sendEvent(adContainer);
    }

    @Override
    public final void setupActivityListener(JSONObject adContainer, EventExpander expander) {
        TracebackManager.getInstance().sendEventWithExpander(adContainer, expander);
    }

    @Override
    public final void removeActivityListener(JSONObject adContainer) {
        TracebackManager.getInstance().sendUserData(adContainer);
    }

    @Override
    public final void setupDialogListener(JSONObject adContainer) {
        TracebackManager.getInstance().sendSessionData(adContainer);
    }

    @Override
    public final void removeDialogListener(JSONObject adContainer) {
        TracebackManager.getInstance().sendDeviceData(adContainer);
    }

    @Override
    public final void setupViewListeners(JSONObject adContainer) {
        TracebackManager.getInstance().sendScreenData(adContainer);
    }

    @Override
    public final void setupViewListeners(JSONObject adContainer, ViewFilter viewFilter) {
        // The filter is passed on unchanged along with the container to sendViewData.
        TracebackManager.getInstance().sendViewData(adContainer, viewFilter);
    }

    @Override
    public final void removeViewListeners(JSONObject adContainer) {
        TracebackManager.getInstance().sendAppData(adContainer);
    }

    @Override
    public final void setupFrameListener(FrameListener frameListener) {
        TracebackManager.getInstance().addFrameListener(frameListener);
    }

    @Override
    public final void removeFrameListener(FrameListener frameListener) {
        TracebackManager.getInstance().removeFrameListener(frameListener);
    }

    @Override
    @Deprecated
    public final Activity getCurrentActivity() {
        // Read from the ActivityTracker passed to the constructor, not from TracebackManager.
        return activityTracker.getCurrentActivity();
    }

    @Override
    public final WebView getAdWebViewFromActivity(Activity activity, int id, String tag) {
        TracebackManager.getInstance();
        // The WebView lookup by id and tag is done by ViewLocator on the given activity.
        return ViewLocator.findWebView(activity, id, tag);
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json) {
        // stripMeta defaults to false in this overload; the two-argument form lets callers choose.
        return JsonUtils.copyStripped(json, false);
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json, boolean stripMeta) {
        return JsonUtils.copyStripped(json, stripMeta);
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source) {
        // Same default here: source's entries are merged into target with stripMeta false.
        JsonUtils.mergeInto(target, source, false);
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source, boolean stripMeta) {
        JsonUtils.mergeInto(target, source, stripMeta);
    }

    @Override
    public final Field[] getFields(Object target) {
        // Defaults withSuperclasses to false.
        return ReflectionUtils.getFields(target, false);
    }

    @Override
    public final Field[] getFields(Object target, boolean withSuperclasses) {
        return ReflectionUtils.getFields(target, withSuperclasses);
    }

    @Override
    public final String extractPackageNameFromString(String text) {
        return ReflectionUtils.extractPackageName(text);
    }

    @Override
    public final String getFirstString(Object target, String regex) {
        return ReflectionUtils.getFirstString(target, regex);
    }

    @Override
    public final String getFirstString(Class type, String regex) {
        return ReflectionUtils.getFirstString(type, regex);
    }

    @Override
    public final Field getFirstFieldWithPrefix(Class type, String prefix) {
        return ReflectionUtils.getFirstFieldWithPrefix(type, prefix);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Object target, Class<T> fieldType) {
        // Uses the runtime class of target, so a null target throws NullPointerException before
        // any search; superclasses are included.
        return getFirstFieldOfType(target.getClass(), fieldType, true);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType) {
        return getFirstFieldOfType(type, fieldType, true);
    }

    /**
     * Every getFirstFieldOfType overload ends in ReflectionUtils' eight-argument search. The
     * defaults they fill in are index 0, superclasses included unless passed, no modifier masks,
     * strict false and superLevelLimit 0.
     */
    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean inSuperclasses) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, 0, inSuperclasses, 0, 0, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int modifiersToInclude, int modifiersToExclude) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, 0, true, modifiersToInclude, modifiersToExclude, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, 0, inSuperclasses, modifiersToInclude, modifiersToExclude, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index) {
        // Forwards through the four-argument overload, so superclasses are searched unless a
        // caller says otherwise.
        return getFirstFieldOfType(type, fieldType, index, true);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, index, inSuperclasses, 0, 0, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, int modifiersToInclude, int modifiersToExclude) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, index, true, modifiersToInclude, modifiersToExclude, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, index, inSuperclasses, modifiersToInclude, modifiersToExclude, false, 0);
    }

    @Override
    public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude, boolean strict, int superLevelLimit) {
        return ReflectionUtils.getFirstFieldOfType(type, fieldType, index, inSuperclasses, modifiersToInclude, modifiersToExclude, strict, superLevelLimit);
    }

    @Override
    public final <T> Field getField(Class type, FieldDefinition fieldDefinition) {
        return ReflectionUtils.getField(type, fieldDefinition);
    }

    @Override
    public final List<Field> getFields(Class type, FieldDefinition fieldDefinition) {
        return ReflectionUtils.getFields(type, fieldDefinition);
    }

    @Override
    public final FieldDefinitionBuilder createFieldDefBuilder() {
        return ReflectionUtils.createFieldDefBuilder();
    }

    @Override
    public final Field[] combineFields(Field[] first, Field[] second) {
        return ReflectionUtils.combineFields(first, second);
    }

    @Override
    public final long currentTimeInMilis() {
        return ReflectionUtils.currentTimeMillis();
    }

    @Override
    public final JSONObject getLastTouch() {
        return TracebackManager.getInstance().getLastTouch();
    }

    @Override
    public final String getQueryParameter(String url, String name) {
        return ReflectionUtils.getQueryParameter(url, name);
    }

    @Override
    public final List<String> getAllUrlsFromHtml(String html, String pattern) {
        return ReflectionUtils.getAllUrlsFromHtml(html, pattern);
    }

    @Override
    public final int versionCompare(String version, String otherVersion) {
        return ReflectionUtils.versionCompare(version, otherVersion);
    }

    @Override
    public final <T> ObjectField<T> createObjectField(Field field, Object target) {
        // Wraps an already known field and its target into an ObjectField through
        // TracebackManager.
        return TracebackManager.getInstance().wrapField(field, target);
    }

    @Override
    public final <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker objectFieldChecker, FieldGetter fieldGetter, List<String> namespaces, int depth) {
        // followReferences defaults to true; the search itself runs in TracebackManager.
        return getObjectField(target, objectFieldChecker, fieldGetter, namespaces, depth, true);
    }

    @Override
    public final <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker objectFieldChecker, FieldGetter fieldGetter, List<String> namespaces, int depth, boolean followReferences) {
        return TracebackManager.getInstance().createObjectField(target, objectFieldChecker, fieldGetter, namespaces, depth, followReferences);
    }

    @Override
    public final boolean isViewVisible(View view) {
        return ReflectionUtils.isViewVisible(view);
    }

    @Override
    public final View.OnClickListener getOnClickListener(View view) {
        return ReflectionUtils.getOnClickListener(view);
    }

    @Override
    public final View.OnTouchListener getOnTouchListener(View view) {
        return ReflectionUtils.getOnTouchListener(view);
    }

    @Override
    public final void replaceOnClickListener(View view, View.OnClickListener onClickListener) {
        ReflectionUtils.replaceOnClickListener(view, onClickListener);
    }

    @Override
    public final void replaceOnTouchListener(View view, View.OnTouchListener onTouchListener) {
        ReflectionUtils.replaceOnTouchListener(view, onTouchListener);
    }

    @Override
    public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener onCompletionListener) {
        ReflectionUtils.replaceOnMediaCompletionListener(view, onCompletionListener);
    }

    @Override
    public final void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener onCompletionListener) {
        ReflectionUtils.replaceOnMediaCompletionListener(mediaPlayer, onCompletionListener);
    }

    @Override
    public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener onPreparedListener) {
        ReflectionUtils.replaceOnMediaPreparedListener(view, onPreparedListener);
    }

    @Override
    public final boolean isProde() {
        // Each call asks Prode again; nothing is cached here.
        return Prode.isProde();
    }

    @Override
    public final void sendErrorForIntegration(String integration, String message, String details, Throwable throwable) {
        // The four-argument form sends no extra JSON; both forms end in
        // DebugLogger.logDebugWithJson.
        sendErrorForIntegration(integration, message, details, throwable, null);
    }

    @Override
    public final void sendErrorForIntegration(String integration, String message, String details, Throwable throwable, JSONObject extra) {
        DebugLogger.logDebugWithJson(integration, message, details, throwable, extra);
    }

    @Override
    public final String getUtilsJs(String name, String version, OnValueReceivedListener onValueReceivedListener) {
        // Both script getters pass the name, version and listener to TracebackManager and return
        // its string as is.
        return TracebackManager.getInstance().fetchUtilsJs(name, version, onValueReceivedListener);
    }

    @Override
    public final String getWebViewJs(String name, String version, OnValueReceivedListener onValueReceivedListener) {
        return TracebackManager.getInstance().fetchWebViewJs(name, version, onValueReceivedListener);
    }

    @Override
    public final JsContext createJsContext(String name) {
        return TracebackManager.getInstance().createJsContext(name);
    }

    @Override
    public final void removeImpExtraEnrtiesFromJson(JSONObject json) {
        ReflectionUtils.removeImpExtraEnrtiesFromJson(json);
    }

    @Override
    public final <E extends View> E getView(View root, Class<E> viewType, boolean shownOnly) {
        TracebackManager.getInstance();
        // root, viewType and shownOnly go straight to ViewLocator.findView.
        return ViewLocator.findView(root, viewType, shownOnly);
    }

    @Override
    public final JSONObject getImpExtra(JSONObject json) {
        return ReflectionUtils.getImpExtra(json);
    }

    @Override
    public final boolean hasImpExtra(JSONObject json) {
        return ReflectionUtils.hasImpExtra(json);
    }

    @Override
    public final Handler getConnectorHandler() {
        // All tasks posted to this handler share one thread, so a slow task delays those queued
        // after it.
        return connectorHandler;
    }

    @Override
    public final Handler getMainHandler() {
        // Main-looper handler created once in the constructor and shared by callers, unlike
        // AdIntegrationBase.postOnMainThread, which makes a new one per call.
        return mainHandler;
    }

    @Override
    public final <T> T getObject(Class type, Object target, FieldDefinition fieldDefinition, T fallback) throws Exception {
        // A field the definition does not find yields fallback. A found field is read directly, so
        // access errors or a target of the wrong class surface as exceptions through the throws
        // clause; for a static field, target is ignored.
        Field field = getField(type, fieldDefinition);
        if (field == null) {
            return fallback;
        }
        // The cast to T is unchecked: a value of another type is only caught later, as a
        // ClassCastException where the caller uses it.
        return (T) field.get(target);
    }

    // Rebuilds an obfuscated string from a slice of the character table.
    private static String decodeString(int[] spec, String mask, boolean reversed) {
        byte[] maskBytes;
        try {
            // ISO-8859-1 is a charset every Java platform must support, so the wrapping
            // RuntimeException is not expected in practice. Each mask byte pairs with one char
            // position.
            maskBytes = mask != null ? mask.getBytes("ISO-8859-1") : null;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // spec holds, in order, the start in charTable, the length, a value subtracted from each
        // char at the end, and a left rotation count.
        int offset = spec[0];
        int length = spec[1];
        int shift = spec[2];
        int rotation = spec[3];
        char[] source = new char[length];
        System.arraycopy(charTable, offset, source, 0, length);
        char[] decoded;
        // With a mask, each char becomes twice its table value, plus 1 where the mask byte is 1,
        // minus the previously decoded char. A null mask keeps the table slice as is.
        if (maskBytes != null) {
            decoded = new char[length];
            char previous = '\0';
            for (int index = 0; index < length; index++) {
                if (maskBytes[index] == 1) {
                    decoded[index] = (char) (((source[index] << 1) + 1) - previous);
                } else {
                    decoded[index] = (char) ((source[index] << 1) - previous);
                }
                previous = decoded[index];
            }
        } else {
            decoded = source;
        }
        // The steps run in this order: mask, rotation, reversal, shift. Example with made-up
        // input: slice "bcd", no mask, rotation 1 gives "cdb", reversal gives "bdc", and shift 1
        // gives "acb".
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }
        if (reversed) {
            char[] flipped = new char[length];
            for (int index = 0; index < length; index++) {
                flipped[index] = decoded[(length - index) - 1];
            }
            decoded = flipped;
        }
        if (shift > 0) {
            for (int index = 0; index < length; index++) {
                // Subtracts spec[2], the same value as shift; the subtraction is skipped entirely
                // when shift is 0 or negative.
                decoded[index] = (char) (decoded[index] - spec[2]);
            }
        }
        return new String(decoded);
    }
}
