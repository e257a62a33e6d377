/*
 * Task that reports a click on a Facebook interstitial. safeRun reads the destination URL from the
 * adapter's event extras when they exist. It passes that URL, the adapter's event object, ad type
 * and impSource, and one decoded literal to sendAdClicked. The adapter's fields are read when the
 * task runs, not when it is built, so it reports whatever the adapter holds at run time.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.CallbackSafeRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

final class InterstitialClickRunnable extends CallbackSafeRunnable {

    private static int counter = 0;
    private static int cursor = 1;
    private static char[] charArray = {'6', 'f'};
    private FacebookAnAdapter adapter;

    InterstitialClickRunnable(FacebookAnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        int next = counter + 67;
        cursor = next % 128;
        String destinationUrl = null;
        // Labelled block: breaking out leaves destinationUrl null when the adapter has no extras.
        readUrl: {
            if (next % 2 != 0) {
                if (adapter.eventExtras == null) {
                    break readUrl;
                }
            } else {
                JSONObject extras = adapter.eventExtras;
                ((InterstitialClickRunnable) null).superHashCode();
                if (extras == null) {
                    break readUrl;
                }
            }
            int step = cursor + 5;
            counter = step % 128;
            if (step % 2 != 0) {
                // optString with a null fallback yields null when the extras lack the destination
                // key.
                destinationUrl = adapter.eventExtras.optString(FacebookAnAdapter.EVENT_KEY_DESTINATION_URL, null);
                ((InterstitialClickRunnable) null).superHashCode();
            } else {
                destinationUrl = adapter.eventExtras.optString(FacebookAnAdapter.EVENT_KEY_DESTINATION_URL, null);
            }
        }

        adapter.sendAdClicked(
                adapter.eventObject,
                adapter.adType,
                adapter.impSource,
                destinationUrl,
                unscrambleLiteral(new int[] {}, true, "").intern());
    }

    /**
     * Builds a string from a slice of charArray. data[0] is the start, data[1] the length, data[3]
     * a left rotation and data[2] a value subtracted from every character. If bitsText is given,
     * each character first becomes twice its value, plus its bit, minus the previous result.
     */
    private static String unscrambleLiteral(int[] data, boolean reverse, String bitsText) throws UnsupportedEncodingException {
        byte[] bits = null;

        if (bitsText != null) {
            counter = (cursor + 63) % 128;
            bits = bitsText.getBytes("ISO-8859-1");
        }

        int srcOffset = data[0x0];
        int len = data[1];
        int dstOffset = data[2];
        int rotation = data[3];

        char[] tmpStorage = charArray;
        char[] tmpData = new char[len];
        System.arraycopy(tmpStorage, srcOffset, tmpData, 0, len);

        if (null != bits) {
            char nextChar = 0x0;
            for (int i=0x0; i<len; i++) {
                char value;
                // Example with made-up input: chars 65 and 66 with bits 1 and 0 give 65*2+1-0 =
                // 131, then 66*2-131 = 1.
                if (0x1 == bits[i]) {
                    value = (char) ((tmpData[i] << 0x1) + 0x1 - nextChar);
                } else {
                    value = (char) ((tmpData[i] << 0x1) - nextChar);
                    cursor = (counter + 89) % 128;
                }
                tmpData[i] = value;
                nextChar = tmpData[i];
            }
        }

        if (0x0 < rotation) {
            char[] temp = new char[len];
            System.arraycopy(tmpData, 0x0, temp, 0x0, len);
            // Left rotation by rotation places: "abcde" rotated by 2 becomes "cdeab".
            System.arraycopy(temp, 0x0, tmpData, len - rotation, rotation);
            System.arraycopy(temp, rotation, tmpData, 0x0, len - rotation);
        }

        if (true == reverse) {
            char[] outTmpData = new char[len];
            for (int i=0x0; i<len; i++) {
                cursor = (counter + 27) % 128;
                outTmpData[i] = tmpData[len - i - 0x1];
            }

            tmpData = outTmpData;
        }

        if (0x0 < dstOffset) {
            counter = (cursor + 41) % 128;
            for (int i=0x0; i<len; i++) {
                tmpData[i] = (char) (tmpData[i] - data[2]);
                counter = (cursor + 9) % 128;
            }
        }

        return new String(tmpData);
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
