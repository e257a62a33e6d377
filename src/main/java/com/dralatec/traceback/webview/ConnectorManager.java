/*
 * Loads optional connector classes by reflection, keeps those that pass name and version checks,
 * and passes the data they report on to an EventDispatcher. start posts a ConnectorStartTask to
 * the main looper at most once, and that task calls startConnector for each candidate. Each
 * accepted connector has its initialize call queued on the agent's connector handler and is added
 * to the shared connectors list. Initialization, shutdown and onAgentInfoChanged all run through
 * that one handler. Log and message strings come from a static char table through decrypt.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {

    // Key for the string table cipher
    private static long seed = 2173769823886766564L;

    /**
     * Passed as the IAgent argument to every connector's constructor, and supplies the handler
     * that all connector tasks are posted to.
     */
    IAgent agent;
    /**
     * Package-private so that ConnectorStartTask can read the disabled list from it and register
     * for later updates.
     */
    RemoteConfig agentInfo;
    private EventDispatcher eventDispatcher;

    /**
     * Set once by start and never reset here, so a second start, even after shutdown, does
     * nothing.
     */
    private boolean started = false;
    private List<IConnector> connectors = new ArrayList<>();

    static {
        // Sized to 548 chars; the highest range decrypt reads is offset 541 with length 7, which
        // ends at index 547.
        char[] chars = new char[548];
        try {
            ByteBuffer buffer = ByteBuffer.wrap("".getBytes("ISO-8859-1"));
            buffer.asCharBuffer().get(chars, 0, 548);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        stringTable = chars;
    }

    ConnectorManager(Context context,
                     FrameViewTracker frameViewTracker,
                     RemoteConfig agentInfo,
                     ActivityTracker activityTracker,
                     EventSender eventSender,
                     AgentDelegate agentDelegate) {
        this.agentInfo = agentInfo;
        this.agent = agentDelegate;
        this.eventDispatcher = new EventDispatcher(context, frameViewTracker, agentInfo, activityTracker, eventSender);
    }

    void startConnector(Context context, List<String> disabledConnectors, String connectorName, String className) {
        // The same table range (offset 4, length 23) also serves as the log tag in toJson.
        String tag = decrypt(23, 4, '\0').intern();
        LogUtils.LogDebug(tag, decrypt(25, 55, '\0').intern() + className);
        try {
            // Requires a public constructor taking (Context, IAgent); any other shape throws and
            // lands in the Throwable catch.
            IConnector connector = (IConnector) Class.forName(className)
                    .getConstructor(Context.class, IAgent.class).newInstance(context, agent);
            String connectorSdkVersion = connector.getSdkVersion();

            // A connector that reports this exact SDK version is skipped with only a debug log.
            // This happens before the disabled check and shows the user no message.
            if (decrypt(8, 80, '\0').intern().equals(connectorSdkVersion)) {
                LogUtils.LogDebug(tag, decrypt(14, 88, '\ud3c0').intern() + connector.getConnectorDisplayName()
                        + decrypt(12, 102, '\0').intern());
                return;
            }
            // Disabled entries are matched against getConnectorName, while the log shows
            // getConnectorDisplayName.
            if (disabledConnectors.contains(connector.getConnectorName())) {
                LogUtils.LogDebug(tag, decrypt(14, 88, '\ud3c0').intern() + connector.getConnectorDisplayName()
                        + decrypt(29, 114, '\0').intern());
                return;
            }

            boolean sdkVersionSupported;
            // One specific version string skips the range check. Otherwise the version must be
            // non-empty and fall between min and max inclusive, taking compareVersions as a
            // comparator sign. For example, 2.5 with min 2.0 and max 3.0 is accepted, and 3.1
            // fails the upper bound.
            if (decrypt(7, 541, '\0').intern().equals(connectorSdkVersion)) {
                sdkVersionSupported = true;
            } else {
                sdkVersionSupported = !TextUtils.isEmpty(connectorSdkVersion)
                        && ReflectionUtils.compareVersions(connectorSdkVersion, connector.getMinSdkVersion()) >= 0
                        && ReflectionUtils.compareVersions(connectorSdkVersion, connector.getMaxSdkVersion()) <= 0;
            }

            if (sdkVersionSupported) {
                // The agent's own version, read from the table and repeated in the failure log
                // below, must be at least the connector's minimum agent version.
                if (ReflectionUtils.compareVersions(decrypt(5, 311, '\0').intern(), connector.getMinAgentVersion()) >= 0) {
                    // initialize is deferred to the connector handler, but the connector is listed
                    // at once, so toJson can report it before initialize has run.
                    agent.getConnectorHandler().post(new ConnectorInitTask(this, connector));
                    getConnectors().add(connector);
                    return;
                }
                // Agent is older than the connector requires
                ReflectionUtils.showMessage(context, decrypt(12, 143, '\ud225').intern() + connectorName
                        + decrypt(74, 155, '\0').intern());
                DebugLogger.logWithLineNumber(tag, connectorName +
                        decrypt(19, 229, '\ub363').intern() + connector.getConnectorVersion() +
                        decrypt(34, 248, '\u6845').intern() + connector.getMinAgentVersion() +
                        decrypt(29, 282, '\0').intern() + decrypt(5, 311, '\0').intern() +
                        decrypt(1, 316, '\0').intern(), null, true, true);
                LogUtils.ExtLogError(tag, decrypt(16, 317, '\u5542').intern() + connectorName
                        + decrypt(31, 333, '\0').intern());
                return;
            }

            // SDK version outside the connector's supported range
            ReflectionUtils.showMessage(context, decrypt(5, 364, '\0').intern() + connectorName
                    + decrypt(36, 369, '\0').intern() + connectorName + decrypt(40, 405, '\ue7d7').intern());
            DebugLogger.logWithLineNumber(tag, connectorName +
                    decrypt(13, 445, '\u445a').intern() + connector.getSdkVersion() +
                    decrypt(21, 458, '\u81e9').intern() + className +
                    decrypt(9, 479, '\uc248').intern() + connector.getConnectorVersion(), null, true, true);
            LogUtils.ExtLogError(tag, decrypt(16, 317, '\u5542').intern() + connectorName
                    + decrypt(31, 333, '\0').intern());
        } catch (ClassNotFoundException e) {
            // A missing class produces only a debug log, whereas the other failures go through
            // DebugLogger with line numbers.
            LogUtils.LogDebug(tag, decrypt(12, 488, '\0').intern() + className + decrypt(10, 500, '\ucc0b').intern());
        } catch (Throwable e) {
            // Catches reflection failures and any exception thrown by the connector's getters, so
            // one failing connector does not end ConnectorStartTask's loop over the rest.
            DebugLogger.logWithLineNumber(tag, decrypt(31, 510, '\uc44e').intern() + className, e, true, true);
        }
    }

    void onAgentInfoChanged(RemoteConfig updatedAgentInfo) {
        // Runs on the same handler as the init tasks, not on the caller's thread.
        agent.getConnectorHandler().post(new AgentInfoChangedTask(this, updatedAgentInfo));
    }

    /**
     * Synchronized together with the started flag, so concurrent calls post only one
     * ConnectorStartTask. The callback runs later on the main thread, after every candidate has
     * been tried.
     */
    final synchronized void start(Context context, Runnable callback) {
        if (!started) {
            started = true;
            new Handler(Looper.getMainLooper()).post(new ConnectorStartTask(this,
                    context, callback));
        }
    }

    final synchronized void shutdown() {
        // Queued on the connector handler, so it runs after any init tasks already pending there.
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Iterates over a copy, so a connector that touches the list during its own
                // shutdown cannot break the loop.
                for (IConnector connector : new ArrayList<>(getConnectors())) {
                    connector.shutdown();
                }
                getConnectors().clear();
                // After clearing, the old list object stays empty for anyone still holding it, and
                // later additions go to the new list.
                connectors = new ArrayList<>();
            }
        });
    }

    /**
     * Returns one object with a single table-string key. Its value maps each connector name to
     * that connector's version and SDK version, and is empty when there are no connectors. Two
     * connectors with the same name leave only the later one, because put replaces the key.
     */
    final JSONObject toJson() {
        JSONObject connectorsDataJsonObject = new JSONObject();
        JSONObject connectorsJsonObject = new JSONObject();

        try {
            for (IConnector connector : new ArrayList<>(this.getConnectors())) {
                JSONObject connectorJsonObject = new JSONObject();
                connectorJsonObject.put(ConnectorStrings.k_connectorVersion, connector.getConnectorVersion());
                connectorJsonObject.put(ConnectorStrings.k_connectorSdkVersion, connector.getSdkVersion());
                connectorsJsonObject.put(connector.getConnectorName(), connectorJsonObject);
            }
            connectorsDataJsonObject.put(decrypt(4, 0, '\0').intern(), connectorsJsonObject);
        } catch (JSONException e) {
            LogUtils.LogError(decrypt(23, 4, '\0').intern(), decrypt(28, 27, '\u8c55').intern(), e);
        }

        return connectorsDataJsonObject;
    }

    /**
     * Returns the live list, not a copy. The lock covers only this read, so toJson and shutdown
     * copy the list before iterating.
     */
    final synchronized List<IConnector> getConnectors() {
        return connectors;
    }

    public final void sendEvent(JSONObject eventJSON) {
        // Same as sendEventWithExpander with a null expander.
        this.eventDispatcher.dispatchEvent(eventJSON, null);
    }

    public final void sendEventWithExpander(JSONObject eventJSON, EventExpander expander) {
        this.eventDispatcher.dispatchEvent(eventJSON, expander);
    }

    public final void sendUserData(JSONObject userJSON) {
        this.eventDispatcher.dispatchUserData(userJSON);
    }

    public final void sendSessionData(JSONObject sessionJSON) {
        this.eventDispatcher.dispatchSessionData(sessionJSON);
    }

    public final void sendDeviceData(JSONObject deviceJSON) {
        this.eventDispatcher.dispatchDeviceData(deviceJSON);
    }

    public final void sendScreenData(JSONObject screenJSON) {
        this.eventDispatcher.dispatchScreenData(screenJSON);
    }

    public final void sendViewData(JSONObject viewJSON, ViewFilter viewFilter) {
        this.eventDispatcher.dispatchViewData(viewJSON, viewFilter);
    }

    public final void sendAppData(JSONObject appJSON) {
        this.eventDispatcher.dispatchAppData(appJSON);
    }

    public final void addFrameListener(FrameListener frameListener) {
        eventDispatcher.registerFrameListener(frameListener);
    }

    public final void removeFrameListener(FrameListener frameListener) {
        eventDispatcher.unregisterFrameListener(frameListener);
    }

    // Decodes a string from the table: each char is XORed with its index times the key and with xor
    static String decrypt(int length, int offset, char xor) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The XOR is computed as a long because seed is long, and the cast keeps only the low
            // 16 bits. offset + length must not exceed 548.
            chars[i] = (char) (stringTable[offset + i] ^ i * seed ^ xor);
        }
        return new String(chars);
    }

    private static char[] stringTable;
}
