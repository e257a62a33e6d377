package com.dralatec.traceback.webview;

/**
 * Keys of a connector's entry in ConnectorManager's JSON.
 */
final class ConnectorStrings {
    static final String k_connectorVersion = "connector_version";
    static final String k_connectorSdkVersion = "sdk_version";
}
