package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ConnectorNamesTest {

    // ConnectorStartTask reads a fixed 51 names, among them the connectors this project ships.
    @Test
    public void holds51DistinctNamesWithTheShippedConnectors() {
        assertEquals(51, new HashSet<>(Arrays.asList(ConnectorNames.names)).size());
        assertTrue(Arrays.asList(ConnectorNames.names).containsAll(Arrays.asList("FacebookAN", "AdMob", "AdColony")));
    }
}
