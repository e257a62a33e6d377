/*
 * Base class for an ad listener bound to a DralatecConnector. It keeps a table of the local events
 * it registers so they can all be unregistered together, and it moves work between the main thread
 * and the connector thread through the agent's two handlers. The listener-replacement helpers and
 * field lookups build on this. The constructor calls setupListeners and then register, so those
 * hooks run before any subclass constructor body or field initializer.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ConnectorAdListener extends LocalEventConsts implements IConnectorAdListener {

    private DralatecConnector connector;
    private JSONObject currentJson;
    /**
     * Keyed by the registered event object, with its name as the value. Registering the same
     * object again under another name overwrites the stored name, but the table still holds one
     * entry for it.
     */
    private Map<LocalEvent, String> registeredEvents;

    /**
     * The map is created before setupListeners and register run, because either may register
     * events, and that writes to registeredEvents.
     */
    protected ConnectorAdListener(DralatecConnector connector) {
        this.connector = connector;
        registeredEvents = new HashMap<>();
        setupListeners();
        register();
    }

    /** Getters **/

    @Override
    public DralatecConnector getConnector() {
        return connector;
    }

    @Override
    public Context getContext() {
        return getConnector().getContext();
    }

    @Override
    public IAgent getAgent() {
        return getConnector().getAgent();
    }

    @Override
    public JSONObject getCurrentJson() {
        return getAgent().copyJSONObject(currentJson);
    }

    @Override
    public void setCurrentJson(JSONObject currentJson) {
        this.currentJson = getAgent().copyJSONObject(currentJson, true);
    }

    /** LocalEvent functions **/

    @Override
    public void sendEvent(String event, JSONObject jsonObject) {
        LocalEventManager.post(getContext(), event, jsonObject);
    }

    @Override
    public void registerForEvent(String eventName, LocalEvent event) {
        // The wrapper built here, not the caller's event, is stored in registeredEvents, so it is
        // the wrapper that unregisterFromAllEvents later removes.
        registerForEventOnMainThread(eventName, new LocalEventWrapper(this, event));
    }

    @Override
    public synchronized void registerForEventOnMainThread(String eventName, LocalEvent event) {
        LocalEventManager.register(getContext(), eventName, event);
        registeredEvents.put(event, eventName);
    }

    /**
     * Unregisters each tracked event object and then empties the map. A second call finds nothing
     * to do.
     */
    public synchronized void unregisterFromAllEvents() {
        for (LocalEvent event : registeredEvents.keySet()) {
            LocalEventManager.unregister(getContext(), event);
        }

        registeredEvents.clear();
    }

    /** End of LocalEvent functions **/

    /** Threads **/

    @Override
    public void onCallbackReceived(final CallbackSafeRunnable runnable) {
        onCallbackReceived(runnable, false);
    }

    @Override
    public void onCallbackReceived(final CallbackSafeRunnable runnable, boolean mainThread) {
        try {
            if (mainThread) {
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        postOnConnectorThread(runnable);
                    }
                });
            } else {
                postOnConnectorThread(runnable);
            }
        } catch (Throwable e) {
            // Failures while scheduling the callback are ignored.
        }
    }

    @Override
    public void runOnMainThread(SafeRunnable runnable) {
        // On the main looper the runnable finishes before this method returns; from any other
        // thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        postOnMainThread(runnable);
    }

    @Override
    public void postOnMainThread(SafeRunnable runnable) {
        getAgent().getMainHandler().post(runnable);
    }

    @Override
    public void postDeplayedOnMainThread(SafeRunnable runnable, long delay) {
        // Handler.postDelayed treats the delay as milliseconds.
        getAgent().getMainHandler().postDelayed(runnable, delay);
    }

    @Override
    public void runOnConnectorThread(SafeRunnable runnable) {
        // Same inline-or-post choice as runOnMainThread, but tested against the connector
        // handler's looper.
        if (Looper.myLooper() == getAgent().getConnectorHandler().getLooper()) {
            runnable.run();
        } else {
            postOnConnectorThread(runnable);
        }
    }

    @Override
    public void postOnConnectorThread(SafeRunnable runnable) {
        getAgent().getConnectorHandler().post(runnable);
    }

    @Override
    public void postDelayedOnConnectorThread(SafeRunnable runnable, long delay) {
        getAgent().getConnectorHandler().postDelayed(runnable, delay);
    }

    /** WebView functions **/

    @Override
    public String getWebViewJs() {
        return getConnector().getWebViewJs();
    }

    @Override
    public void callUtilsJsFunction(JsCallback callback, String name, Object... args) {
        // The callback is handed to the connector wrapped in a JsCallbackExecutor tied to this
        // listener.
        getConnector().callUtilsJsFunction(new JsCallbackExecutor(this, callback), name, args);
    }

    /** UI functions **/

    @Override
    public void replaceOnClickListener(View view, View.OnClickListener replacement) {
        // Every listener replacement below goes through runOnMainThread, so views and players are
        // touched only on the UI thread. When called from another thread, the replacement has not
        // happened yet when the call returns.
        runOnMainThread(new ReplaceClickListenerTask(this, view, replacement));
    }

    @Override
    public void replaceOnTouchListener(View view, View.OnTouchListener replacement) {
        runOnMainThread(new ReplaceTouchListenerTask(this, view, replacement));
    }

    @Override
    public void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener replacement) {
        runOnMainThread(new ReplaceViewCompletionListenerTask(this, view, replacement));
    }

    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener replacement) {
        runOnMainThread(new ReplacePlayerCompletionListenerTask(this, player, replacement));
    }

    @Override
    public void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener replacement) {
        runOnMainThread(new ReplaceViewPreparedListenerTask(this, view, replacement));
    }

    /** Field Definitions related functions **/

    @Override
    public <T> T getObject(Class c, FieldDefinition definition) {
        // The cast to Object selects the overload that takes a default value, with null as that
        // default.
        return (T) getObject(c, definition, (Object) null);
    }

    @Override
    public <T> T getObject(Class c, FieldDefinition definition, T defaultValue) {
        // Passes a null owner and keeps the caller's default.
        return getObject(c, null, definition, defaultValue);
    }

    @Override
    public <T> T getObject(Class c, Object owner, FieldDefinition definition) {
        return getObject(c, owner, definition, null);
    }

    @Override
    public <T> T getObject(Class c, Object owner, FieldDefinition definition, T defaultValue) {
        // The default is what is returned if the agent lookup throws an Exception. The failure is
        // then reported with the type to find, the class and the connector display name. Errors
        // that are not Exceptions still propagate.
        T result = defaultValue;

        try {
            result = getAgent().getObject(c, owner, definition, defaultValue);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeString(new int[]{
                    -967700198, 1745414493, 1516482971, 1418268085, 1710028674,
                    774100114, 925248777, 1592056401, 1787968630, 830385881,
                    1867246119, -1961781012, 675608800, 1431460204, 1664902987,
                    936367784, -612254943, -486034218}, 34).intern(), decodeString(new int[]{
                    -14697439, 119078755, -1348990749, 97980034, 1063549550,
                    936696396, -618419519, -2008193713}, 14).intern() + definition.getTypeToFind() + decodeString(new int[]{
                    -676756427, -1553628147, 2035139651, -1932919674, 643699490,
                    -1484040164}, 11).intern() + c + decodeString(new int[]{
                    227614433, -973139767, -526735045, 1296017525}, 6).intern(), getConnector().getConnectorDisplayName(), e);
        }

        return result;
    }

    /** Private functions **/

    private static int[] keyTable = {-139485395, 843731679, 1629343224, -734620548, 1320590747, 474334245, 262104623,
            -814162583, 773416180, -1393566325, 1252517302, -1670298881, 1458492301, -1983200088, 44523486, -102536180,
            -1317019922, 428923903};

    // Decodes an obfuscated string: each pair of ints is a block of four chars run through the block cipher.
    private static String decodeString(int[] values, int stringLength) {
        char[] block = new char[4];
        // Each int carries two chars, so the buffer holds values.length * 2 chars. For example, 4
        // ints give 8 chars, and a stringLength of 6 keeps the first 6. The values array must have
        // even length, or values[i + 1] is out of bounds.
        char[] decoded = new char[values.length << 1];
        int[] keyTable = ConnectorAdListener.keyTable.clone();

        int count = 0;
        for (int i = 0; i < values.length; i += 2) {
            // The shift keeps the high 16 bits, and the char cast keeps the low 16 bits of the
            // result.
            block[0] = (char) (values[i] >> 16);
            block[1] = (char) (values[i]);
            block[2] = (char) (values[i + 1] >> 16);
            block[3] = (char) (values[i + 1]);

            com.dralatec.traceback.webview.CharBlockCipher.process(block, keyTable, false);
            decoded[count] = block[0]; count++;
            decoded[count] = block[1]; count++;
            decoded[count] = block[2]; count++;
            decoded[count] = block[3]; count++;
        }

        // Trims the padding of the last block. A stringLength larger than the buffer throws an
        // IndexOutOfBoundsException.
        return new String(decoded, 0, stringLength);
    }
}
