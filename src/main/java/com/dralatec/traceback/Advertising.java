/*
 * Two enums give each ad kind and each advertiser-id kind a fixed int code, so a kind can be
 * passed around as a plain int. getValue turns a constant into its code, and fromInt turns a code
 * back into the constant.
 */
package com.dralatec.traceback;

// The kinds of ads and of advertiser ids that the agent reports.
public final class Advertising {
    private Advertising() {
    }

    public enum AdType {
        BANNER(0), INTERSTITIAL(1), VIDEO(2), REWARDED_VIDEO(3), NATIVE(4), NATIVE_HTML(5), EXTERNAL(6);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * fromInt scans values() in order and returns the constant whose code matches. A code with
         * no constant, such as 7 or -1, gives null, so callers must check the result.
         */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(0), AMAZON_ID(1), DOMAIN(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same lookup as AdType.fromInt: an unknown code such as 3 gives null, not an exception.
         */
        public static AdvertiserIdType fromInt(int value) {
            for (AdvertiserIdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
