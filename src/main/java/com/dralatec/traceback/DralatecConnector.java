/*
 * The context and agent are fixed at construction. The web-view script starts as the bundled copy,
 * and the agent can swap it later. One JS context is created on the first utils call and then
 * reused. Ad listeners added by subclasses are kept so that shutdown can unhook them all at once.
 */
package com.dralatec.traceback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Base of the ad-network connectors: holds the context, the agent, the connector's web-view JS and
// its ad listeners.
public abstract class DralatecConnector implements IConnector {
    private final Context context;
    private final IAgent agent;
    private final List<ConnectorAdListener> adListeners = new ArrayList<>();
    /**
     * volatile, so a script written by one thread, such as from the fetch callback, is seen by
     * readers on any other thread.
     */
    private volatile String webViewJs;
    private JsContext jsContext;

    public DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    public Context getContext() {
        return context;
    }

    public IAgent getAgent() {
        return agent;
    }

    // Starts with the bundled script; a newer one fetched by the agent replaces it.
    protected void loadWebViewJs(String script, String name, String version) {
        // The bundled script is set before the fetch, so getWebViewJs never returns null after
        // this call, even if neither the fetch nor the callback yields a value.
        webViewJs = script;
        String fetched = agent.getWebViewJs(name, version, new OnValueReceivedListener() {
            @Override
            public void onValueReceived(String key, String value) {
                if (value != null && !value.isEmpty()) {
                    webViewJs = value;
                }
            }
        });
        if (fetched != null && !fetched.isEmpty()) {
            webViewJs = fetched;
        }
    }

    public String getWebViewJs() {
        return webViewJs;
    }

    /**
     * synchronized, so two first calls made at the same time create only one JsContext. It is
     * named after getConnectorName() and reused for every later call.
     */
    public synchronized void callUtilsJsFunction(JsCallback callback, String name, Object... args) {
        if (jsContext == null) {
            jsContext = agent.createJsContext(getConnectorName());
        }
        jsContext.callFunction(callback, name, args);
    }

    protected synchronized void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
    }

    @Override
    public synchronized void shutdown() {
        // Each listener is unregistered from local events before destroy runs. Clearing the list
        // afterwards means a second shutdown loops over nothing.
        for (ConnectorAdListener listener : adListeners) {
            listener.unregisterFromAllEvents();
            listener.destroy();
        }
        adListeners.clear();
    }
}
