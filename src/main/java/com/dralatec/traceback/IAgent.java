/*
 * The agent's services, grouped by use: listener setup and removal for ad containers, JSON
 * copying, reflective field searches, HTML and URL helpers, listener replacement on views and
 * players, error reporting, script fetching, and the main and connector handlers.
 * ConnectorAdListener routes its threads, field lookups and error reports through these methods.
 * DralatecConnector uses the script fetch and the JS context factory.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;

// The agent as the connectors see it; implemented by webview.AgentDelegate.
public interface IAgent {
    /**
     * Each setup method pairs with the remove method of the same kind, and both are given the same
     * adContainer JSON. The overloads with an EventExpander or a ViewFilter pass that extra object
     * along with the container.
     */
    void setupActivityListener(JSONObject adContainer);

    void setupActivityListener(JSONObject adContainer, EventExpander expander);

    void removeActivityListener(JSONObject adContainer);

    void setupDialogListener(JSONObject adContainer);

    void removeDialogListener(JSONObject adContainer);

    void setupViewListeners(JSONObject adContainer);

    void setupViewListeners(JSONObject adContainer, ViewFilter viewFilter);

    void removeViewListeners(JSONObject adContainer);

    void setupFrameListener(FrameListener frameListener);

    void removeFrameListener(FrameListener frameListener);

    @Deprecated
    Activity getCurrentActivity();

    WebView getAdWebViewFromActivity(Activity activity, int id, String tag);

    /**
     * ConnectorAdListener reads its current JSON back through the one-argument form and stores it
     * through the two-argument form with stripMeta set to true.
     */
    JSONObject copyJSONObject(JSONObject json);

    JSONObject copyJSONObject(JSONObject json, boolean stripMeta);

    void copyJSONEntries(JSONObject target, JSONObject source);

    void copyJSONEntries(JSONObject target, JSONObject source, boolean stripMeta);

    Field[] getFields(Object target);

    Field[] getFields(Object target, boolean withSuperclasses);

    String extractPackageNameFromString(String text);

    String getFirstString(Object target, String regex);

    String getFirstString(Class type, String regex);

    Field getFirstFieldWithPrefix(Class type, String prefix);

    <T> Field getFirstFieldOfType(Object target, Class<T> fieldType);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean inSuperclasses);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int modifiersToInclude, int modifiersToExclude);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, int modifiersToInclude, int modifiersToExclude);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude);

    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int index, boolean inSuperclasses, int modifiersToInclude, int modifiersToExclude, boolean strict, int superLevelLimit);

    <T> Field getField(Class type, FieldDefinition fieldDefinition);

    /**
     * A FieldDefinition from createFieldDefBuilder() drives this search, getField and getObject.
     * getField returns a single Field, while this method returns a List.
     */
    List<Field> getFields(Class type, FieldDefinition fieldDefinition);

    FieldDefinitionBuilder createFieldDefBuilder();

    Field[] combineFields(Field[] first, Field[] second);

    long currentTimeInMilis();

    JSONObject getLastTouch();

    String getQueryParameter(String url, String name);

    List<String> getAllUrlsFromHtml(String html, String pattern);

    int versionCompare(String version, String otherVersion);

    <T> ObjectField<T> createObjectField(Field field, Object target);

    <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker objectFieldChecker, FieldGetter fieldGetter, List<String> namespaces, int depth);

    <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker objectFieldChecker, FieldGetter fieldGetter, List<String> namespaces, int depth, boolean followReferences);

    boolean isViewVisible(View view);

    View.OnClickListener getOnClickListener(View view);

    View.OnTouchListener getOnTouchListener(View view);

    void replaceOnClickListener(View view, View.OnClickListener onClickListener);

    void replaceOnTouchListener(View view, View.OnTouchListener onTouchListener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener onCompletionListener);

    void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener onCompletionListener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener onPreparedListener);

    boolean isProde();

    /**
     * ConnectorAdListener.getObject reports a failed lookup through this four-argument form. It
     * passes the connector's display name as details and the caught exception as throwable.
     */
    void sendErrorForIntegration(String integration, String message, String details, Throwable throwable);

    void sendErrorForIntegration(String integration, String message, String details, Throwable throwable, JSONObject extra);

    String getUtilsJs(String name, String version, OnValueReceivedListener onValueReceivedListener);

    /**
     * Returns a script now and may deliver one later through the listener.
     * DralatecConnector.loadWebViewJs takes either, but only when it is non-null and non-empty.
     */
    String getWebViewJs(String name, String version, OnValueReceivedListener onValueReceivedListener);

    /**
     * DralatecConnector calls this once per connector, lazily, with getConnectorName(), and keeps
     * the result for every later utils call.
     */
    JsContext createJsContext(String name);

    void removeImpExtraEnrtiesFromJson(JSONObject json);

    <E extends View> E getView(View root, Class<E> viewType, boolean shownOnly);

    JSONObject getImpExtra(JSONObject json);

    boolean hasImpExtra(JSONObject json);

    /**
     * ConnectorAdListener posts to the connector handler and compares the current looper with this
     * handler's looper. That comparison decides whether runOnConnectorThread runs a task inline or
     * queues it.
     */
    Handler getConnectorHandler();

    /**
     * runOnMainThread compares against Looper.getMainLooper() rather than this handler's looper,
     * and only uses this handler for queued posts.
     */
    Handler getMainHandler();

    <T> T getObject(Class type, Object target, FieldDefinition fieldDefinition, T fallback) throws Exception;
}
