/*
 * Exercises KeyValueStore over one database: writes three entries, reads them back by exact key
 * and by key prefix, counts and limits the prefix matches, removes one and reopens the store.
 */
package com.dralatec.traceback.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void storesValuesAndQueriesThemByKeyPrefix() {
        KeyValueStore store = new KeyValueStore(RuntimeEnvironment.getApplication(), "1", "events");
        store.put("ev.a", "1");
        store.put("ev.b", "2");
        store.put("other", "3");

        Map<String, String> expected = new HashMap<>();
        expected.put("ev.a", "1");
        expected.put("ev.b", "2");
        assertEquals("1", store.get("ev.a"));
        // Only "ev.a" and "ev.b" start with "ev.", so "other" is left out of the count and the
        // map.
        assertEquals(2, store.countEntries("ev."));
        assertEquals(expected, store.getMap("ev."));
        // A limit of 1 cuts the two prefix matches to one entry; which one is not checked.
        assertEquals(1, store.getMapLimited("ev.", 1).size());

        store.remove("ev.a");
        assertNull(store.get("ev.a"));
        assertEquals(1, store.countEntries("ev."));
        // A new store over the same database sees what was written.
        assertEquals("3", new KeyValueStore(RuntimeEnvironment.getApplication(), "1", "events").get("other"));
    }
}
