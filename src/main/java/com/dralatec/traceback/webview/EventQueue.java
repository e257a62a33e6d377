/*
 * Stores JSON log entries in a KeyValueStore under keys made of a fixed prefix plus each entry's
 * name, and reads them back as LogEntry objects. The constructor sets an empty flag from the count
 * of stored keys matching the prefix plus a decoded suffix; save, loadEntries and count use that
 * same query. save writes only while that count is at most maxEntries, and remove deletes by the
 * same prefix-plus-name key that save used. loadEntries parses up to a given number of stored
 * values into a PriorityQueue. wrap is a static helper that pairs a fresh random UUID with the
 * given data.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {
    private boolean flushed;
    private String tag;
    private String keyPrefix;
    /**
     * Cap on stored entries; the constructor always sets it to 10000.
     */
    private int maxEntries;
    private KeyValueStore store;
    /**
     * Written only through the synchronized setEmpty.
     */
    private boolean empty;
    private static char keyCharE;

    private static char keyCharF;

    private static char keyCharG;
    private static int rotateIndexI;
    private static int rotateIndexJ;

    private static char keyCharH;

    static {
        rotateIndexI = 0;
        rotateIndexJ = 1;
        keyCharE = 0x71c4;
        keyCharF = 0x4106;
        keyCharG = 0x7500;
        keyCharH = 0x33bd;
    }

    /**
     * Each call puts a new random UUID, so wrapping the same data twice gives two different
     * objects.
     */
    public static JSONObject wrap(JSONObject data) throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put(decodeKey("").intern(), UUID.randomUUID().toString());
        dict.put(decodeKey("").intern(), data);
        rotateIndexI = ((rotateIndexJ + 51) + 62) % 128;
        return dict;
    }

    /**
     * Fields are given defaults and then overwritten; maxEntries is fixed at 10000 whatever the
     * caller passes.
     */
    public EventQueue(String tag, String keyPrefix, KeyValueStore kv) {
        this.flushed = false;
        this.tag = "";
        this.keyPrefix = "";
        this.maxEntries = 0;
        this.empty = true;
        this.keyPrefix = keyPrefix;
        this.maxEntries = 10000;
        this.tag = tag;
        this.store = kv;
        // The queue starts empty when no stored key matches the prefix plus the decoded suffix.
        setEmpty(kv.countEntries(new StringBuilder().append(this.keyPrefix).append(decodeKey("").intern()).toString()) <= 0);
    }

    public final Queue<LogEntry> loadEntries(int maxEntries) {
        // The parameter shadows the maxEntries field, so the limit here is the caller's, not the
        // 10000 storage cap.
        AbstractMap storedEntries = this.store.getMapLimited(new StringBuilder().append(this.keyPrefix).append(decodeKey("").intern()).toString(), maxEntries);
        // With nothing stored this returns null, not an empty queue, so callers must check for
        // null.
        if (storedEntries.size() == 0) {
            int i = rotateIndexJ + 39;
            rotateIndexI = i % 128;
            if (i % 2 != 0) {
                setEmpty(false);
                return null;
            }
            setEmpty(true);
            return null;
        }
        // Entries come out in LogEntry's natural ordering, not in store order.
        Queue<LogEntry> logEntries = new PriorityQueue<>();
        for (String value : (Collection<String>) storedEntries.values()) {
            // A value that fails to parse is logged with its raw text and skipped, so one bad
            // record does not drop the others.
            try {
                logEntries.add(new LogEntry(new JSONObject(value), true));
            } catch (Exception e) {
                LogUtils.LogError(logTag(), new StringBuilder().append(decodeKey("").intern()).append(value).toString());
            }
        }
        rotateIndexI = (rotateIndexJ + 101) % 128;
        return logEntries;
    }

    public final int count() {
        int entries = this.store.countEntries(new StringBuilder().append(this.keyPrefix).append(decodeKey("").intern()).toString());
        int i = rotateIndexJ + 115;
        rotateIndexI = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return entries;
    }

    public final void save(LogEntry logEntry) {
        // The check uses <=, so a save at a count of 10000 still succeeds and makes 10001 entries;
        // the next save is dropped silently.
        if (this.store.countEntries(new StringBuilder().append(this.keyPrefix).append(decodeKey("").intern()).toString()) <= this.maxEntries) {
            String data = logEntry.getData().toString();
            LogUtils.LogDebug(logTag(), decodeKey("").intern() + data);
            String key = logEntry.getName();
            // remove builds the key the same way, so an entry must keep the same name between save
            // and remove.
            String keyData = new StringBuilder().append(this.keyPrefix).append(key).toString();
            // A null name appends "null", so the key is empty only when both the prefix and the
            // name are empty strings.
            if (!TextUtils.isEmpty(keyData)) {
                this.store.put(keyData, data);
                setEmpty(false);
                rotateIndexJ = (rotateIndexI + 89) % 128;
                return;
            }
            int i = rotateIndexI + 31;
            rotateIndexJ = i % 128;
            // An empty key logs an error and stores nothing.
            LogUtils.LogError(logTag(), decodeKey("").intern());
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }
    }

    public final void remove(LogEntry logEntry) {
        this.store.remove(new StringBuilder().append(this.keyPrefix).append(logEntry.getName()).toString());
        rotateIndexJ = (rotateIndexI + 9) % 128;
    }

    /**
     * Synchronized on this queue, so the flag is written under the instance lock.
     */
    private synchronized void setEmpty(boolean status) {
        int i = rotateIndexJ + 17;
        rotateIndexI = i % 128;
        if (i % 2 == 0) {
            this.empty = status;
        } else {
            this.empty = status;
            ((EventQueue) null).hashCode();
        }
    }

    private String logTag() {
        // The queue's tag is placed between two decoded constants.
        String stringBuilder = new StringBuilder().append(decodeKey("").intern()).append(this.tag).append(decodeKey("").intern()).toString();
        int i = rotateIndexJ + 77;
        rotateIndexI = i % 128;
        if (i % 2 != 0) {
            ((EventQueue) null).hashCode();
        }
        return stringBuilder;
    }

    // Decodes an obfuscated string constant two chars at a time
    private static String decodeKey(String key) {
        char[] keyChars = null;
        if (key != null) {
            rotateIndexI = (rotateIndexJ + 103) % 128;
            keyChars = key.toCharArray();
        }
        // Uses the same pairwise scheme and length-prefixed result as BridgeTask.decodeText, with
        // this class's keys in the order H, E, G, F.
        char[] decoded = new char[keyChars.length];
        char[] block = new char[2];
        for (int i = 0; i < keyChars.length; i += 2) {
            rotateIndexI = (rotateIndexJ + 15) % 128;
            block[0] = keyChars[i];
            block[1] = keyChars[i + 1];
            com.dralatec.traceback.integrations.facebookan.TeaCharDecryptor.decryptBlock(block, keyCharH, keyCharE, keyCharG, keyCharF);
            decoded[i] = block[0];
            decoded[i + 1] = block[1];
        }
        return new String(decoded, 1, (int) decoded[0]);
    }
}
