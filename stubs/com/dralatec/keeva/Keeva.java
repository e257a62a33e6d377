// Stand-in for the Keeva key-value store library: a small working store over SharedPreferences
// (one preferences file per database), with only the members this project calls. A query
// selects the keys that start with it.
package com.dralatec.keeva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Keeva {
    private final SharedPreferences prefs;

    public Keeva(Context context, String version, String database) {
        prefs = context.getSharedPreferences(database, Context.MODE_PRIVATE);
    }

    public synchronized void putForNonEncryptedKey(String key, String value) {
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", "put " + key);
        }
        prefs.edit().putString(key, value).apply();
    }

    public synchronized String getForNonEncryptedKey(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void removeForNonEncryptedKey(String key) {
        if (KeevaConfig.logDebug) {
            Log.d("Keeva", "remove " + key);
        }
        prefs.edit().remove(key).apply();
    }

    public synchronized int countForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE).size();
    }

    public synchronized HashMap<String, String> getForNonEncryptedQuery(String query) {
        return getForNonEncryptedQuery(query, Integer.MAX_VALUE);
    }

    // At most limit entries, the first ones in key order.
    public synchronized HashMap<String, String> getForNonEncryptedQuery(String query, int limit) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            if (entry.getKey().startsWith(query) && entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }
}
