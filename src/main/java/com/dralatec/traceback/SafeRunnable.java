/*
 * Base class for Runnable tasks. run calls the subclass's safeRun inside a catch of every
 * Throwable, so a failing task is logged instead of propagating out of run. On failure it builds a
 * tag, a message and a stack-trace text from encoded literals and the concrete class name. It then
 * hands them to DebugLogger and writes two error lines through LogUtils.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.webview.DebugLogger;

abstract public class SafeRunnable implements Runnable {

    private static int stateIndex = 1;
    private static int offset = 117;
    private static int salt = -2001100631;
    private static int counter = 0;
    private static int key = -1628017039;
    private static byte[] literalData = {};

    // Rebuilds an obfuscated literal from the encoded data, walking it backwards.
    private static String unscrambleLiteral(short shift, int firstChar, int start, int lengthBase, byte mask) {
        StringBuilder builder = new StringBuilder();

        // The output length is lengthBase plus offset. Only a sum of exactly -1 switches to
        // reading the length from the table entry at key + start, and that case also moves the
        // starting index up by one.
        int length = lengthBase + offset;
        boolean inverted = (length == -1);

        if (inverted) {
            stateIndex = (counter + 125) % 128;
        }

        if (inverted) {
            stateIndex = (counter + 25) % 128;

            if (literalData != null) {
                length = (byte) (literalData[key + start] + offset);
            } else {
                length = (short) (((short[]) null)[key + start] + offset);
            }
        }

        if (length > 0) {
            stateIndex = (counter + 77) % 128;
            int index = key + start + length - 2 + (inverted ? 1 : 0);

            // The first character is firstChar plus salt. Each later one adds (table value +
            // shift) XOR mask to the previous character, so every character depends on all earlier
            // ones, and the table is read from index downward.
            char value = (char) (firstChar + salt);
            builder.append(value);

            for (int i = 1; i < length; i++) {
                if (literalData != null) {
                    value += (byte) (literalData[index] + shift) ^ mask;
                    stateIndex = (counter + 15) % 128;
                    index--;
                } else {
                    value += (short) (((short[]) null)[index] + shift) ^ mask;
                    index--;
                }
                builder.append(value);
            }
        }

        return builder.toString();
    }

    @Override
    final public void run() {
        int step = counter + 51;
        stateIndex = step % 128;
        boolean flag = (step % 2 == 0);
        try {
            if (flag) {
                safeRun();
                flag = 0 < (76 / 0);
            } else {
                safeRun();
            }
        } catch (Throwable e) {
            // Logging has its own catch, so a failure while building or writing the log texts is
            // swallowed as well.
            try {
                String tag = unscrambleLiteral((short) -76, 2001100714, 1628017039, -96, (byte) 0).intern();
                String msg = unscrambleLiteral((short) 30, 2001100700, 1628017059, -102, (byte) 0).intern() + getClass().getName();
                String stacktrace = unscrambleLiteral((short) 14, 2001100698, 1628017073, -111, (byte) 0).intern() + getClass().getName() + unscrambleLiteral((short) 34, 2001100672, 1628017078, -116, (byte) 0).intern();

                // The same tag and message go to DebugLogger together with the stack-trace text
                // and the throwable. They then go to LogUtils twice: once plain, and once with
                // another literal and the throwable.
                DebugLogger.logDebug(tag, msg, stacktrace, e);

                LogUtils.LogError(tag, msg);
                LogUtils.LogError(tag, unscrambleLiteral((short) 64, 2001100699, 1628017078, -109, (byte) 0).intern(), e);
            } catch (Throwable ignored) {
            }
            return;
        }

        int next = counter + 77;
        stateIndex = next % 128;
        if ((next % 2) != 0) {
            return;
        }
        ((SafeRunnable) null).superHashCode();
    }

    /**
     * This function should include your runnable code. The try...catch is handled
     * once for all Runnables.
     */
    public abstract void safeRun() throws Exception;

    private int superHashCode() {
        return super.hashCode();
    }
}
