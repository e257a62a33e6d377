package com.dralatec.traceback.webview;

import java.io.UnsupportedEncodingException;

/**
 * A set of strings that are decoded when the class and its instances are initialized.
 */
public final class StringTable {

    /**
     * Default constructor
     */
    public StringTable() {}

    //region Getters
    /**
     * Current default value
     *
     * @return Default value
     */
    public static String getDefaultValue() {
        return defaultValue;
    }
    //endregion

    // region Functionality
    /**
     * Concatenates the first string, a decoded string and the given text; null parts count as empty.
     *
     * @param text String
     * @return Concatenated string
     */
    public final String concat(String text) {
        return orEmpty(first)
                + decode(null, "", null, 127).intern()
                + orEmpty(text);
    }
    //endregion

    //region Properties
    /**
     * First string getter
     *
     * @return First string
     */
    public final String getFirst() {
        return first;
    }

    /**
     * Second string getter
     *
     * @return Second string
     */
    public final String getSecond() {
        return second;
    }

    /**
     * First string setter
     *
     * @param first First string
     */
    public final void setFirst(String first) { this.first = first; }

    /**
     * Second string setter
     *
     * @param second Second string
     */
    public final void setSecond(String second) {
        this.second = second;
    }

    /**
     * Third string getter
     *
     * @return Third string
     */
    public final String getThird() {
        return third;
    }
    //endregion

    //region Constants
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private static int offset = 254;
    private static char[] table = new char[]{};
    private static String defaultValue = decode(null, "", null, 127).intern();
    private String first = decode(null, "", null, 127).intern();
    private String second = decode(null, "", null, 127).intern();
    private String third = decode(null, "", null, 127).intern();
    private String fourth = decode(null, "", null, 127).intern();
    //endregion

    private static String decode(String s, String text, int[] mask, int range) {
        byte[] bytes = null;
        if (text != null) {
            try {
                bytes = text.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw StringTable.<RuntimeException>rethrow(e);
            }
        }
        char[] source = s != null ? s.toCharArray() : null;
        char[] tableCopy = table;
        int offsetCopy = offset;
        if (useBytes) {
            char[] result = new char[bytes.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (tableCopy[bytes[result.length - 1 - i] + range] - offsetCopy);
            }
            return new String(result);
        } else if (useChars) {
            char[] result = new char[source.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (tableCopy[source[result.length - 1 - i] - range] - offsetCopy);
            }
            return new String(result);
        } else {
            char[] result = new char[mask.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (tableCopy[mask[result.length - 1 - i] - range] - offsetCopy);
            }
            return new String(result);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String orEmpty(String text) {
        return text != null ? text : "";
    }
}
