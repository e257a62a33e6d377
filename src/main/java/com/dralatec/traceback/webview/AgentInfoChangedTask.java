package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

// Puts a changed agent config in place on the connector thread.
final class AgentInfoChangedTask extends SafeRunnable {
    private final ConnectorManager manager;
    private final RemoteConfig agentInfo;

    AgentInfoChangedTask(ConnectorManager manager, RemoteConfig agentInfo) {
        this.manager = manager;
        this.agentInfo = agentInfo;
    }

    @Override
    public final void safeRun() {
        manager.agentInfo = agentInfo;
    }
}
