/*
 * Handles the answer to a script-loading call made for a BridgeTask. A JSON result stores two of
 * its values in the task's context as prefix and session id and marks the context loaded. It then
 * calls the task's function through the bridge, under a name built from that stored prefix, with
 * the task's callback and args. An unparsable result or an error goes to the task's callback as an
 * error message with a label in front. The labels and key names come from decodeResult, and every
 * call to it updates the static counters shared by all instances.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ScriptLoadCallback implements JsCallback {
    private static int rotateIndexE;
    private static int keyShift;
    private static int rotateIndexF;
    /**
     * The task supplies the context, callback, bridge, function name and args used by both result
     * paths.
     */
    private BridgeTask task;

    static {
        rotateIndexE = 0;
        keyShift = 167;
        rotateIndexF = 1;
    }

    ScriptLoadCallback(BridgeTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String result) {
        try {
            JSONObject scriptResult = new JSONObject(result);
            // optString returns an empty string when a key is missing, so an incomplete result
            // still counts as loaded.
            JsBridgeContext.setPrefix(this.task.context, scriptResult.optString(decodeResult("", false, 278, 1, 1).intern()));
            JsBridgeContext.setSessionId(this.task.context, scriptResult.optString(decodeResult("", false, 285, 1, 1).intern()));
            // Prefix and session id are stored before the context is marked loaded.
            JsBridgeContext.markLoaded(this.task.context);
        } catch (JSONException e) {
            StringBuilder sb = new StringBuilder();
            this.task.callback.onError(sb.append(decodeResult("", false, 262, 18, 29).intern()).append(result).toString());
            return;
        }
        rotateIndexE = (rotateIndexF + 115) % 128;
        // The prefix is read back from the context just written, so the call uses the value stored
        // above.
        this.task.bridge.callJs(this.task.callback, new StringBuilder().append(JsBridgeContext.getPrefix(this.task.context)).append(decodeResult("", false, 213, 1, 1).intern()).append(this.task.functionName).toString(), this.task.args);
    }

    @Override
    public final void onError(String error) {
        StringBuilder sb = new StringBuilder();
        // Only the callback's onError is called; the bridge is not touched on this path.
        this.task.callback.onError(sb.append(decodeResult("", false, 260, 3, 22).intern()).append(error).toString());
        rotateIndexE = (rotateIndexF + 13) % 128;
    }

    // Decodes an obfuscated string constant
    private static String decodeResult(String key, boolean isReverse, int offset, int rotation, int keyLen) {
        rotateIndexF = (rotateIndexE + 31) % 128;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] keyChars2 = new char[keyLen];
        for (int k = 0; k < keyLen; k++) {
            rotateIndexE = (rotateIndexF + 7) % 128;
            // Each output char is the key char plus offset minus keyShift, so one call uses a
            // single shift for every char.
            keyChars2[k] = (char) (keyChars[k] + offset);
            keyChars2[k] = (char) (keyChars2[k] - keyShift);
        }
        if (rotation > 0) {
            int i = rotateIndexF + 99;
            rotateIndexE = i % 128;
            char[] keyChars3;
            // The branch depends on the parity of rotateIndexF + 99. In the even branch, "abcde"
            // with rotation 2 becomes "cdeab", a left rotation.
            if (i % 2 != 0) {
                keyChars3 = new char[keyLen];
                System.arraycopy(keyChars2, 1, keyChars3, 1, keyLen);
                System.arraycopy(keyChars3, 1, keyChars2, keyLen >>> rotation, rotation);
                System.arraycopy(keyChars3, rotation, keyChars2, 1, keyLen + rotation);
            } else {
                keyChars3 = new char[keyLen];
                System.arraycopy(keyChars2, 0, keyChars3, 0, keyLen);
                System.arraycopy(keyChars3, 0, keyChars2, keyLen - rotation, rotation);
                System.arraycopy(keyChars3, rotation, keyChars2, 0, keyLen - rotation);
            }
        }
        // Without isReverse the rotated chars are returned as they are.
        if (!isReverse) {
            return new String(keyChars2);
        }
        rotateIndexE = (rotateIndexF + 93) % 128;
        char[] reverseArray = new char[keyLen];
        for (int r = 0; r < keyLen; r++) {
            rotateIndexF = (rotateIndexE + 53) % 128;
            // The reverse step reads from the end, so "cdeab" would become "baedc".
            reverseArray[r] = keyChars2[(keyLen - r) - 1];
            rotateIndexF = (rotateIndexE + 99) % 128;
        }
        return new String(reverseArray);
    }
}
