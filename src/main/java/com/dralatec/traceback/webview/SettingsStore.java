package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds settings parsed from a JSON configuration that can be replaced at runtime.
 */
public final class SettingsStore {

    private final List<String> defaultKeys = Arrays.asList(key('\0', 20, 0).intern(), key('\0', 15, 20).intern(), "");

    private JSONObject settings = new JSONObject();

    private final List<String> pendingKeys = new ArrayList<>();

    private final int maxRetries = 7;
    private final int batchSize = 2;

    public SettingsStore() {}

    /**
     * Loads the settings from the fetcher; values delivered later to the listener replace them.
     *
     * @param getter source of the raw settings
     */
    final void load(ValueFetcher getter) {
        String raw = getter.fetchValue(key('\0', 9, 35).intern(), key('\uc3e7', 3, 44).intern(), new OnValueReceivedListener() {
            @Override
            public final void onValueReceived(String key, String value) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        settings = new JSONObject(value);
                    } catch (JSONException e) {
                        return;
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(raw)) {
            try {
                settings = new JSONObject(raw);
            } catch (JSONException e) {
                return;
            }
        }
    }

    final List<String> getKeys() {
        return JsonUtils.getStringList(settings, key('\u92bf', 3, 47).intern(), defaultKeys);
    }

    final int getLimit() {
        return settings.optInt(key('\0', 4, 50).intern(), 7);
    }

    final List<String> getPendingKeys() {
        return JsonUtils.getStringList(settings, key('\0', 3, 54).intern(), pendingKeys);
    }

    final int getRetryCount() {
        return settings.optInt(key('\0', 4, 57).intern(), 2);
    }

    final List<String> getTags() {
        return JsonUtils.getStringList(settings, key('\0', 3, 61).intern(), new ArrayList<String>());
    }

    final List<String> getAllowedKeys() {
        return JsonUtils.getStringList(settings, key('\0', 3, 64).intern(), new ArrayList<String>());
    }

    //region Key decoding
    private static long mask = 9043600507982932116L;
    private static char[] table = {};

    // Decodes a slice of the table, XOR-ing each char with its position times the mask and with the given char.
    private static String key(char c, int length, int offset) {
        char[] b = new char[length];
        for (int i = 0; i < length; i++) {
            b[i] = (char) (table[offset + i] ^ i * mask ^ c);
        }
        return new String(b);
    }
    //endregion
}
