/*
 * Holds one string value, a cached value, an enabled flag and an alias, each with its own getter
 * and setter, plus hasValue to report whether the value is non-empty. The cached value starts from
 * decode, which shuffles a char array with the static cipherKey, mixes each character from the
 * fifth onward with one of the first four and with a multiple of the key, then drops those four.
 * Two static counters, flowCounter and flowIndex, are advanced modulo 128 in the accessors and are
 * shared by every instance. Only the cached-value accessors are synchronized, so value, enabled
 * and alias carry no lock of their own.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

public final class StringHolder {
	private static int flowCounter = 1;
	private static int flowIndex;
	private static long cipherKey = 2311985325137061287L;
    /**
     * Starts as an empty string rather than null, so hasValue is false until setValue stores a
     * non-empty string.
     */
    private String value = "";
    private String cachedValue = decode("").intern();
    private boolean enabled = true;
	/**
	 * Unlike value, alias starts as null, and getAlias returns null until setAlias is called.
	 */
	private String alias = null;

    /**
     * Getter function that returns the string stored by this class
     * 
     */
    public final String getValue() {
		int step = flowIndex + 7;
		flowCounter = step % 128;
		String result;
		if (step % 2 != 0) {
			result = value;
		} else {
			result = value;
			int length = ((Object[]) null).length;
		}
		int next = flowCounter + 21;
		flowIndex = next % 128;
		return result;
    }
    
    /**
     * Setter function that sets the string in this class
     * 
     */
    public final void setValue(String value) {
		int step = flowCounter + 91;
		flowIndex = step % 128;
		if (step % 2 != 0) {
			this.value = value;
			((StringHolder) null).superHashCode();
		} else {
			this.value = value;
		}
		int next = flowIndex + 125;
		flowCounter = next % 128;
	}

    /**
     * Returns true if a non-empty string is stored in this class.
     * 
     */
	public final boolean hasValue() {
		int step = flowIndex + 87;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			// TextUtils.isEmpty counts both null and "" as empty, so after setValue(null) hasValue
			// is false just as it is for "".
			if (TextUtils.isEmpty(value)) {
				return false;
			}
		} else {
			boolean empty = TextUtils.isEmpty(value);
			((StringHolder) null).superHashCode();
			if (empty) {
				return false;
			}
		}
		int next = flowIndex + 49;
		flowCounter = next % 128;
		return true;
	}
    
    /**
     * Getter function that returns the cached-value of the string stored by this class.
     * 
     */
	public final synchronized String getCachedValue() {
		int step = flowCounter + 59;
		flowIndex = step % 128;
		String result;
		if (step % 2 != 0) {
			// Reads under the same lock as setCachedValue, so a caller sees either the old or the
			// new cached value and never a partly applied update.
			result = cachedValue;
			int length = ((Object[]) null).length;
		} else {
			result = cachedValue;
		}
		int next = flowIndex + 107;
		flowCounter = next % 128;
		if (next % 2 != 0) {
			return result;
		}
		int length = ((Object[]) null).length;
		return result;
	}

    /**
     * Setter function that sets the cached-value of the string in this class
     * 
     */
	public final synchronized void setCachedValue(String cachedValue) {
		int step = flowCounter + 65;
		flowIndex = step % 128;
		if (step % 2 == 0) {
			this.cachedValue = cachedValue;
		} else {
			this.cachedValue = cachedValue;
			((StringHolder) null).superHashCode();
		}
	}
	
	/**
	 * Returns whether this value is enabled
	 */
	public final boolean isEnabled() {
		int step = flowCounter + 99;
		flowIndex = step % 128;
		boolean result;
		if (step % 2 == 0) {
			result = enabled;
		} else {
			result = enabled;
			int trap = 64 / 0;
		}
		int next = flowCounter + 47;
		flowIndex = next % 128;
		return result;
	}

	/**
	 * Sets whether this value is enabled
	 */
	public final void setEnabled(boolean enabled) {
		int step = flowCounter + 15;
		flowIndex = step % 128;
		if (step % 2 == 0) {
			this.enabled = enabled;
		} else {
			this.enabled = enabled;
			int length = ((Object[]) null).length;
		}
	}
	

	public final String getAlias() {
		int step = flowCounter + 13;
		flowIndex = step % 128;
		String result;
		if (step % 2 == 0) {
			result = alias;
		} else {
			result = alias;
			((StringHolder) null).superHashCode();
		}
		int next = flowCounter + 47;
		flowIndex = next % 128;
		if (next % 2 == 0) {
			return result;
		}
		int trap = 37 / 0;
		return result;
	 }

	public final void setAlias(String alias) {
		int step = flowCounter + 5;
		flowIndex = step % 128;
		// The argument is stored as given, including null, with no check or copy.
		this.alias = alias;
		int next = flowIndex + 11;
		flowCounter = next % 128;
	}

    // Decodes an obfuscated string: the first four characters act as the key for the rest.
    private static String decode(String et) {
		Object input = et;
		if (et != null) {
			int step = flowIndex + 107;
			flowCounter = step % 128;
			if (step % 2 == 0) {
				input = et.toCharArray();
				((StringHolder) null).superHashCode();
			} else {
				input = et.toCharArray();
			}
		}
		// When et is null, input stays null and that null array is what goes to shuffleChars.
		char[] ch = (char[]) input;
		ch = com.dralatec.traceback.integrations.facebookan.CharShuffler.shuffleChars(cipherKey, ch);
		int step = flowIndex + 113;
		flowCounter = step % 128;
		for (int i = 4; i < ch.length; i++) {
			// Example: for eight characters, ch[4] is XORed with ch[0] and 0 times the key, and
			// ch[5] is XORed with ch[1] and 1 times the key. The long result is narrowed to char,
			// keeping its low 16 bits. Only indexes 0 to 3 are read as keys, and the loop never
			// writes them, so the order of steps does not change the output.
			ch[i] = (char) (int) (ch[i] ^ ch[i % 4] ^ (i - 4) * cipherKey);
		}
		// The first four characters serve only as keys and are left out of the returned string.
		String s = new String(ch, 4, ch.length - 4);
		int next = flowIndex + 81;
		flowCounter = next % 128;
		return s;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
