/*
 * Runs on the main thread after ConnectorManager.start posts it, and tries every candidate
 * connector. Each class name is built from DralatecTraceback's package name and the candidate's
 * name, then passed to startConnector along with the disabled list. Afterwards it runs the
 * caller's callback and registers a listener that forwards later RemoteConfig updates to
 * onAgentInfoChanged.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.List;

final class ConnectorStartTask extends SafeRunnable {
    final ConnectorManager manager;
    private Context context;
    private Runnable runnable;

    ConnectorStartTask(ConnectorManager manager, Context context, Runnable runnable) {
        this.manager = manager;
        this.context = context;
        this.runnable = runnable;
    }

    private static int firstCharOffset = 1524918409;
    private static int lengthOffset = 73;
    private static int tableOffset = -350012015;
    private static byte[] keyBytes = {};

    @Override
    public final void safeRun() {
        // Read once, so all candidates are checked against the same disabled list.
        List<String> disabledConnectors = manager.agentInfo.getStringList();
        String[] connectorNames = ConnectorNames.names;

        // The connector name table holds 51 entries
        for (int i = 0; i < 51; i++) {
            String connectorName = connectorNames[i];
            // Joins the lowercased name and the original name to the package name with two table
            // strings.
            String className = DralatecTraceback.class.getPackage().getName()
                    + decrypt((short) 0, 350012015, -74, (byte) 0, -1524918363).intern()
                    + connectorName.toLowerCase()
                    + decrypt((short) 0, 350012029, -74, (byte) 0, -1524918363).intern()
                    + connectorName;
            manager.startConnector(context, disabledConnectors, connectorName, className);
        }

        // Runs whether or not any connector started, and possibly before their queued initialize
        // calls have run.
        runnable.run();

        // Only updates delivered after this registration reach the manager.
        manager.agentInfo.addListener(new ResultCallback() {
            @Override
            public final void onResult(RemoteConfig agentInfo) {
                manager.onAgentInfoChanged(agentInfo);
            }
        });
    }

    // Decodes a string from keyBytes; a length of -1 means the length is read from the table
    private static String decrypt(short shift, int start, int length, byte xor, int firstChar) {
        StringBuilder builder = new StringBuilder();
        // Both calls pass -74, giving -74 + 73 = -1, so the length is read from keyBytes at
        // tableOffset + start, which is index 0 for the first call and 14 for the second.
        int count = length + lengthOffset;
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            count = (byte) (keyBytes[tableOffset + start] + lengthOffset);
        }

        if (count > 0) {
            // Bytes are consumed backwards from position, and each char is the previous char plus
            // the next decoded byte, so the result is a running sum.
            int position = start + count - 2 + tableOffset + (lengthFromTable ? 1 : 0);
            char c = (char) (firstChar + firstCharOffset);
            builder.append(c);
            for (int i = 1; i < count; i++) {
                c += (byte) (keyBytes[position] + shift) ^ xor;
                position--;
                builder.append(c);
            }
        }

        return builder.toString();
    }
}
