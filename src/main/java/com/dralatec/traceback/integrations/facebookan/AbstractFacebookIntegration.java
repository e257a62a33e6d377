/*
 * Connects the Facebook Audience Network ad SDK to the agent. On initialize it loads a WebView
 * script and registers ad listeners, adding one of them only when a class check passes. The
 * identity and version getters return strings built by the private decode routine from a static
 * character table. The SDK version is instead read by reflection from a static String field, with
 * a second class tried as a fallback. Two static counters are shared by every method and advanced
 * on each call, each new value kept below 128.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;

import com.facebook.ads.internal.settings.AdSdkVersion;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

/**
 * Subclasses DralatecConnector, so the constructor only passes the context and agent up to the
 * base class, and the overrides below supply this connector's behaviour.
 */
class AbstractFacebookIntegration extends DralatecConnector {
    /**
     * Static counter shared with cursor, updated by most methods as a sum taken modulo 128, so it
     * stays in 0..127.
     */
    private static int counter = 1;
    /**
     * Width of the square grid decode uses to split a character code into a row and a column.
     */
    private static char gridSize = '\t';
    private static int cursor = 0;
    /**
     * Lookup table that decode indexes with the linear position worked out from a row and a
     * column.
     */
    private static char[] charTable = {};

    AbstractFacebookIntegration(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() {

        String script = decode((byte) 76, 736, "").intern();
        // The script and two further arguments all come from decode, so none of them appears as a
        // literal string.
        loadWebViewJs(script, decode((byte) 0, 19, "").intern(), decode((byte) 65, 3, "").intern());

        // The three Facebook listeners here are always registered, each built around this
        // connector.
        FacebookAnAdapter adListener = new FacebookAnAdapter(this);
        addAdListener(adListener);

        FacebookAdIntegration2 adListener2 = new FacebookAdIntegration2(this);
        addAdListener(adListener2);

        FacebookNativeAdIntegration nativeAdListener = new FacebookNativeAdIntegration(this);
        addAdListener(nativeAdListener);

        // The native ad listener is added only when the ClassProvider built from the agent's
        // isProde flag reports its class as loadable.
        if (ClassProvider.create(getAgent().isProde()).isLoadable()) {
            NativeAdIntegration nativeAdIntegration = new NativeAdIntegration(this);
            addAdListener(nativeAdIntegration);
        }

        int next = cursor + 101;
        counter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    // Identifying info about the connector
    @Override
    public String getConnectorName() {
        int next = counter + 125;
        cursor = next % 128;
        int key;
        int length;
        if (next % 2 != 0) {
            key = 51;
            length = 68;
        } else {
            key = 107;
            length = 8;
        }
        // The key byte and length passed to decode depend on whether the counter sum is odd, so
        // two different strings can come back from this method.
        return decode((byte) key, length, "").intern();
    }

    @Override
    public String getConnectorDisplayName() {
        int next = counter + 39;
        cursor = next % 128;
        String displayName = decode((byte) 14, 8, "").intern();
        int after = cursor + 69;
        counter = after % 128;
        if (after % 2 == 0) {
            ((AbstractFacebookIntegration) null).superHashCode();
        }
        return displayName;
    }

    // Identifying info about the network
    @Override
    public String getConnectorVersion() {
        int next = counter + 105;
        cursor = next % 128;
        // As in getConnectorName, the parity of the counter sum picks which of two decode calls
        // supplies the version.
        String version = (next % 2 == 0 ? decode((byte) 59, 5, "") : decode((byte) 5, 4, "")).intern();
        int after = cursor + 95;
        counter = after % 128;
        return version;
    }

    @Override
    public String getSdkVersion() {
        int next = cursor + 57;
        counter = next % 128;
        String sdkVersion;

        try {
            // Reflection finds the first String-typed field of AdSdkVersion, and get(null) reads
            // it as a static field.
            sdkVersion = (String) getAgent().getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
            if (next % 2 == 0) {
                int fail = 49 / 0;
            }
        } catch (Throwable e1) {
            // Any Throwable from the first lookup falls through to the same lookup on the other
            // AdSdkVersion class.
            try {
                // Fall back to the other AdSdkVersion class
                return (String) getAgent().getFirstFieldOfType(com.facebook.ads.internal.AdSdkVersion.class, String.class).get(null);
            } catch (Throwable e2) {
                // When both classes fail the SDK version is reported as null.
                return null;
            }
        }

        int after = counter + 43;
        cursor = after % 128;
        if (after % 2 == 0) {
            return sdkVersion;
        }
        ((AbstractFacebookIntegration) null).superHashCode();
        return sdkVersion;
    }

    // Versions required by agent
    @Override
    public String getMinAgentVersion() {
        int next = counter + 23;
        cursor = next % 128;
        String version = decode((byte) 64, 5, "").intern();
        int after = cursor + 5;
        counter = after % 128;
        if (after % 2 == 0) {
            int fail = 24 / 0;
        }
        return version;
    }

    @Override
    public String getMinSdkVersion() {
        int next = counter + 31;
        cursor = next % 128;
        String version = decode((byte) 99, 6, "").intern();
        int after = cursor + 81;
        counter = after % 128;
        return version;
    }

    @Override
    public String getMaxSdkVersion() {
        int next = cursor + 5;
        counter = next % 128;
        String version = decode((byte) 97, 6, "").intern();
        int after = counter + 101;
        cursor = after % 128;
        return version;
    }

    /**
     * Turns the input into n characters, where b is a shift applied to lone or equal characters
     * and size is the grid width.
     */
    private static String decode(byte b, int n, String k) {
        char[] t0 = k == null ? null : k.toCharArray();
        char[] table = charTable;
        char size =  gridSize;
        // Creating array for resulting string
        char[] t1 = new char[n];
        // If we have odd number of symbols, the last one is only shifted
        if ((n % 2) != 0) {
            // For odd n the last character is only shifted back by b, so a length of 5 gives t1[4]
            // = t0[4] - b, leaving pairs (0,1) and (2,3).
            n--;
            t1[n] = (char) (t0[n] - b);
        }
        // Decode the remaining symbols in pairs
        if (n > 1) {
            // Starting index in decoded table
            int s = 0;
            // while not end has been reached
            while (s < n) {
                cursor = (counter + 99) % 128;
                // We take the first symbol
                char t2 = t0[s];
                // And the second one
                char t3 = t0[s + 1];
                // if they are equal
                if (t2 == t3) {
                    // Just extracting final symbols
                    t1[s] = (char) (t2 - b);
                    // Two equal characters in a pair cannot be looked up as distinct grid cells,
                    // so both are only shifted back by b.
                    t1[s + 1] = (char) (t3 - b);
                } else {
                    // Looking for first symbol row
                    int aV = ModularIndex.divide(t2, size);
                    // Looking for first symbol column
                    int bV = ModularIndex.remainder(t2, size);
                    // Looking for second symbol row
                    int cV = ModularIndex.divide(t3, size);
                    // Looking for second symbol column
                    int dV = ModularIndex.remainder(t3, size);
                    // Symbol are not on the same column
                    int d1;
                    int d2;
                    // Different columns lead to either the same-row case or the rectangle case;
                    // equal columns go to the else branch.
                    if (bV != dV) {
                        // Symbol are on the same row
                        if (aV == cV) {
                            cursor = (counter + 67) % 128;
                            // On a shared row only the columns are wrapped with wrapIndex, and
                            // each row stays as it was.
                            bV = ModularIndex.wrapIndex(bV, size);
                            dV = ModularIndex.wrapIndex(dV, size);
                            // Getting final symbols
                            d1 = ModularIndex.linearIndex(aV, bV, size);
                            d2 = ModularIndex.linearIndex(cV, dV, size);
                            // Replacing with decoded

                            t1[s] = table[d1];
                            t1[s + 1] = table[d2];
                        } else {
                            // Getting final symbols
                            d1 = ModularIndex.linearIndex(aV, dV, size);
                            // In the rectangle case each character keeps its own row and takes the
                            // other character's column.
                            d2 = ModularIndex.linearIndex(cV, bV, size);
                            // Replacing with decoded
                            t1[s] = table[d1];
                            t1[s + 1] = table[d2];
                        }
                        // Symbol are on the same column
                    } else {
                        // On a shared column only the rows are wrapped, and the columns are kept.
                        aV = ModularIndex.wrapIndex(aV, size);
                        cV = ModularIndex.wrapIndex(cV, size);
                        // Getting final symbols
                        d1 = ModularIndex.linearIndex(aV, bV, size);
                        d2 = ModularIndex.linearIndex(cV, dV, size);
                        // Replacing with decoded
                        t1[s] = table[d1];
                        t1[s + 1] = table[d2];
                        cursor = (counter + 103) % 128;
                    }
                }
                // Jumping to pair of symbols
                s += 2;
            }
        }
        // Returning result
        String result = new String(t1);
        counter = (cursor + 99) % 128;
        return result;
    }

    private int superHashCode() {
        // Calls the hashCode inherited through DralatecConnector, skipping any override in this
        // class.
        return super.hashCode();
    }
}
