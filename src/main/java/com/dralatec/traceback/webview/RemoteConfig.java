package com.dralatec.traceback.webview;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's remote settings: the names of the disabled connectors, and listeners told of a new
 * config. The settings server is not part of this project, so the config keeps its defaults
 * (no connector disabled).
 */
public final class RemoteConfig {
    private final List<String> disabledConnectors = new ArrayList<>();
    private final List<ResultCallback> listeners = new ArrayList<>();

    public final synchronized List<String> getStringList() {
        return new ArrayList<>(disabledConnectors);
    }

    public final synchronized void addListener(ResultCallback listener) {
        listeners.add(listener);
    }
}
