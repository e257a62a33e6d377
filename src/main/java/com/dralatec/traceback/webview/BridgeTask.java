/*
 * Runs one named JavaScript function for a JsBridgeContext through its JsWebViewBridge, first
 * making sure the context's script is loaded. The constructor only stores the five inputs, and
 * safeRun reads them later. If the context is not yet loaded, safeRun posts a ScriptCallRunnable
 * for the context's script name with a ScriptLoadCallback holding this task and returns without
 * calling the function. Otherwise it calls callJs with the callback, a composed function name and
 * the stored arguments.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class BridgeTask extends SafeRunnable {
    final JsBridgeContext context;
    final JsWebViewBridge bridge;
    final JsCallback callback;
    final String functionName;
    final Object[] args;

    /**
     * Four key chars passed to TeaCharDecryptor.decryptBlock by decodeText, in the order C, B, D,
     * A.
     */
    private static char keyCharA;

    private static char keyCharB;

    private static char keyCharC;

    private static char keyCharD;
    private static int rotateIndexC;
    private static int rotateIndexD;

    static {
        keyCharA = 0x0d13;
        keyCharB = 0x52c6;
        keyCharC = 0x4555;
        rotateIndexC = 1;
        keyCharD = 0x4328;
        rotateIndexD = 0;
    }

    BridgeTask(JsBridgeContext context, JsWebViewBridge bridge, JsCallback callback, String functionName, Object[] args) {
        this.context = context;
        this.bridge = bridge;
        this.callback = callback;
        this.functionName = functionName;
        this.args = args;
    }

    @Override
    public final void safeRun() {
        rotateIndexD = (rotateIndexC + 115) % 128;
        // An unloaded context gets its script requested first; this task is handed to the
        // ScriptLoadCallback rather than calling callJs now.
        if (!JsBridgeContext.isLoaded(this.context)) {
            JsWebViewBridge jsWebViewBridge = this.bridge;
            jsWebViewBridge.runOnMain(new ScriptCallRunnable(jsWebViewBridge, JsBridgeContext.getScriptName(this.context), new ScriptLoadCallback(this)));
            int i = rotateIndexC + 33;
            rotateIndexD = i % 128;
            if (i % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return;
        }
        // The full name is the context prefix, then a decoded constant, then functionName; for
        // prefix "p" and name "f" it is "p" + constant + "f".
        this.bridge.callJs(this.callback, new StringBuilder().append(JsBridgeContext.getPrefix(this.context)).append(decodeText("").intern()).append(this.functionName).toString(), this.args);
    }

    // Decodes an obfuscated string constant two chars at a time
    private static String decodeText(String key) {
        // Input chars are read in pairs at i and i+1, so the key length must be even.
        char[] keyChars = null;
        if (key != null) {
            int i = rotateIndexD + 103;
            rotateIndexC = i % 128;
            keyChars = key.toCharArray();
            if (i % 2 == 0) {
                ((BridgeTask) null).hashCode();
            }
        }
        char[] ciphertext = new char[keyChars.length];
        char[] block = new char[2];
        rotateIndexC = (rotateIndexD + 93) % 128;
        for (int i = 0; i < keyChars.length; i += 2) {
            block[0] = keyChars[i];
            block[1] = keyChars[i + 1];
            // Each pair is transformed in place in the reused two-char block and then copied into
            // the result at the same positions.
            com.dralatec.traceback.integrations.facebookan.TeaCharDecryptor.decryptBlock(block, keyCharC, keyCharB, keyCharD, keyCharA);
            ciphertext[i] = block[0];
            ciphertext[i + 1] = block[1];
            rotateIndexC = (rotateIndexD + 87) % 128;
        }
        // The first decoded char gives the text length, and the text starts at index 1; decoded
        // chars [3, 'a', 'b', 'c', 'x', 'y'] yield "abc".
        return new String(ciphertext, 1, (int) ciphertext[0]);
    }
}
