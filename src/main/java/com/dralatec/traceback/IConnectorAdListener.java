/*
 * ConnectorAdListener's constructor calls setupListeners() and then register().
 * DralatecConnector.shutdown calls unregisterFromAllEvents() and then destroy(). The three
 * abstract hooks are therefore the lifecycle a listener subclass fills in. The other methods are
 * implemented once in ConnectorAdListener and cover threads, local events, JS, listener
 * replacement and field lookups.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import org.json.JSONObject;

// The ad listener of a connector; ConnectorAdListener implements it.
public interface IConnectorAdListener {
    DralatecConnector getConnector();
    Context getContext();
    IAgent getAgent();
    JSONObject getCurrentJson();
    void setCurrentJson(JSONObject currentJson);
    void sendEvent(String event, JSONObject jsonObject);
    /**
     * registerForEvent wraps the event, so it fires on the connector thread. The OnMainThread form
     * registers the event as is, so LocalEventManager calls it directly on the main thread.
     */
    void registerForEvent(String eventName, LocalEvent event);
    void registerForEventOnMainThread(String eventName, LocalEvent event);
    /**
     * The form without a flag posts straight to the connector thread. Passing mainThread as true
     * first bounces through the main thread, then posts to the connector thread.
     */
    void onCallbackReceived(CallbackSafeRunnable runnable);
    void onCallbackReceived(CallbackSafeRunnable runnable, boolean mainThread);
    void runOnMainThread(SafeRunnable runnable);
    void postOnMainThread(SafeRunnable runnable);
    void postDeplayedOnMainThread(SafeRunnable runnable, long delay);
    void runOnConnectorThread(SafeRunnable runnable);
    void postOnConnectorThread(SafeRunnable runnable);
    void postDelayedOnConnectorThread(SafeRunnable runnable, long delay);
    String getWebViewJs();
    void callUtilsJsFunction(JsCallback callback, String name, Object... args);
    void replaceOnClickListener(View view, View.OnClickListener replacement);
    void replaceOnTouchListener(View view, View.OnTouchListener replacement);
    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener replacement);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener replacement);
    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener replacement);
    <T> T getObject(Class c, FieldDefinition definition);
    <T> T getObject(Class c, FieldDefinition definition, T defaultValue);
    <T> T getObject(Class c, Object owner, FieldDefinition definition);
    <T> T getObject(Class c, Object owner, FieldDefinition definition, T defaultValue);
    /**
     * Runs inside the ConnectorAdListener constructor, before subclass field initialisers. An
     * implementation must not rely on its own initialised fields here.
     */
    void setupListeners();
    void register();
    void destroy();
}
