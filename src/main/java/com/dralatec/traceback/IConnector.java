package com.dralatec.traceback;

// An ad-network connector, created by the agent with (Context, IAgent).
public interface IConnector {
    String getSdkVersion();
    String getConnectorName();
    String getConnectorDisplayName();
    String getConnectorVersion();
    String getMinSdkVersion();
    String getMaxSdkVersion();
    String getMinAgentVersion();
    void initialize();
    void shutdown();
}
