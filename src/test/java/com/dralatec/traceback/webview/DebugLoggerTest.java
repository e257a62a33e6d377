/*
 * Checks that DebugLogger.logWithLineNumber writes an entry under the given tag whose message ends
 * with the caller's file name and line, read back from Robolectric's ShadowLog.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugLoggerTest {

    // External reports are logged even without debug logging, with the caller's file and line.
    @Test
    public void externalReportCarriesTheCallersLine() {
        // The Throwable's top frame is this line, so adding one gives the line of the logging call
        // below; the two lines must stay adjacent.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        DebugLogger.logWithLineNumber("tag", "connector too old", null, true, true);

        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            found |= item.msg.contains("connector too old (DebugLoggerTest.java:" + line + ")");
        }
        assertTrue(found);
    }
}
