/*
 * Wraps one connector's initialize call in a SafeRunnable so that ConnectorManager can queue it on
 * the connector handler once the connector has passed its checks.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

final class ConnectorInitTask extends SafeRunnable {
    private ConnectorManager manager;
    private IConnector connector;

    ConnectorInitTask(ConnectorManager manager, IConnector connector) {
        this.manager = manager;
        this.connector = connector;
    }

    @Override
    public final void safeRun() {
        this.connector.initialize();
    }
}
