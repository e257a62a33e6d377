/*
 * Holds the state of one script loaded into a WebView bridge: a prefix, a session id, the script
 * name and a loaded flag. Its static accessors take the context as an argument, so BridgeTask and
 * other classes in the package read and set those fields from outside. callFunction wraps each
 * request in a new BridgeTask and posts it through the bridge's runOnMain. The task checks the
 * loaded flag and reads the prefix only when it runs.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class JsBridgeContext implements JsContext {
    String prefix;
    String sessionId;
    String scriptName;
    boolean loaded;
    private JsWebViewBridge executor;
    // Counters driving the obfuscated control flow
    static int rotateIndexA;
    static int rotateIndexB = 1;
    private static int decodeShift = 160;

    static boolean markLoaded(JsBridgeContext context) {
        int i = rotateIndexA + 77;
        rotateIndexB = i % 128;
        // The loaded flag is set from the parity of the shared counter, and the stored value is
        // returned.
        context.loaded = i % 2 != 0;
        return context.loaded;
    }

    static String getScriptName(JsBridgeContext context) {
        rotateIndexA = (rotateIndexB + 55) % 128;
        String scriptName = context.scriptName;
        rotateIndexA = (rotateIndexB + 81) % 128;
        return scriptName;
    }

    /**
     * Returns the prefix it was given, so the caller can store and use it in one expression.
     */
    static String setPrefix(JsBridgeContext context, String prefix) {
        int i = rotateIndexB + 15;
        rotateIndexA = i % 128;
        context.prefix = prefix;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        rotateIndexA = (rotateIndexB + 21) % 128;
        return prefix;
    }

    static String setSessionId(JsBridgeContext context, String sessionId) {
        rotateIndexA = (rotateIndexB + 125) % 128;
        context.sessionId = sessionId;
        rotateIndexB = (rotateIndexA + 111) % 128;
        return sessionId;
    }

    static boolean isLoaded(JsBridgeContext context) {
        int i = rotateIndexA + 123;
        rotateIndexB = i % 128;
        boolean loaded = context.loaded;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return loaded;
    }

    static String getPrefix(JsBridgeContext context) {
        int i = rotateIndexB + 117;
        rotateIndexA = i % 128;
        String prefix = context.prefix;
        if (i % 2 != 0) {
            int zero = 38 / 0;
        }
        rotateIndexA = (rotateIndexB + 65) % 128;
        return prefix;
    }

    /**
     * prefix and sessionId stay null until setPrefix and setSessionId are called.
     */
    public JsBridgeContext(JsWebViewBridge executor, String scriptName) {
        this.executor = executor;
        this.scriptName = scriptName;
    }

    @Override
    public final String toString() {
        // The prefix and session id sit between decoded constants; a field that was never set
        // prints as "null".
        String stringBuilder = new StringBuilder().append(decodeString("", false, 253, 10, 10).intern()).append(this.prefix).append(decodeString("", false, 218, 1, 1).intern()).append(this.sessionId).append(decodeString("", true, 201, 1, 1).intern()).toString();
        rotateIndexA = ((rotateIndexB + 90) - 29) % 128;
        return stringBuilder;
    }

    @Override
    public final void callFunction(JsCallback callback, String method, Object... args) {
        int i = rotateIndexA + 19;
        rotateIndexB = i % 128;
        JsWebViewBridge bridge = this.executor;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        // With a null bridge the call is dropped and the callback is not passed anywhere.
        if (bridge != null) {
            // A new task is made for each call and captures this context, so the loaded check
            // reflects the state when the task runs.
            bridge.runOnMain(new BridgeTask(this, bridge, callback, method, args));
        }
        int i1 = rotateIndexA + 45;
        rotateIndexB = i1 % 128;
        if (i1 % 2 == 0) {
            int zero = 42 / 0;
        }
    }

    // Decodes an obfuscated string constant
    private static String decodeString(String key, boolean isReverse, int prime1, int prime2, int keyLen) {
        char[] keyChars = null;
        if (key != null) {
            int i = rotateIndexA + 39;
            rotateIndexB = i % 128;
            keyChars = key.toCharArray();
            if (i % 2 == 0) {
                int zero = 25 / 0;
            }
        }
        // Only the first keyLen chars of key are read, so key must have at least that many.
        char[] keyChars2 = new char[keyLen];
        for (int k = 0; k < keyLen; k++) {
            // Each char is shifted by prime1 minus decodeShift, wrapping at char size; prime1 253
            // with the shift of 160 adds 93.
            keyChars2[k] = (char) (keyChars[k] + prime1);
            keyChars2[k] -= decodeShift;
        }
        // A left rotation by prime2, which must lie between 0 and keyLen; for keyLen 4 and prime2
        // 1, [a,b,c,d] becomes [b,c,d,a].
        if (prime2 > 0) {
            char[] rotateArray = new char[keyLen];
            System.arraycopy(keyChars2, 0, rotateArray, 0, keyLen);
            System.arraycopy(rotateArray, 0, keyChars2, keyLen - prime2, prime2);
            System.arraycopy(rotateArray, prime2, keyChars2, 0, keyLen - prime2);
        }
        // Reversal is applied after the rotation, so [b,c,d,a] becomes [a,d,c,b].
        if (isReverse) {
            char[] reverseArray = new char[keyLen];
            int r = 0;
            while (r < keyLen) {
                int i = rotateIndexA + 35;
                rotateIndexB = i % 128;
                if (i % 2 == 0) {
                    reverseArray[r] = keyChars2[(keyLen - r) / 1];
                    r += 52;
                    continue;
                }
                reverseArray[r] = keyChars2[keyLen - r - 1];
                r++;
            }
            keyChars2 = reverseArray;
        }
        return new String(keyChars2);
    }
}
