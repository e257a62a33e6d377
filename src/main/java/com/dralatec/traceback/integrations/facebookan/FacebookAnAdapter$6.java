package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class FacebookAnAdapter$6 implements ObjectFieldChecker {

    private static long seedValue = 390322253511950382L;
    private static int securityStage = 1;
    private static int seedModifier = 0;
    private FacebookAnAdapter adapter;

    FacebookAnAdapter$6(FacebookAnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        if (objectField.getField().getType().equals(String.class)) {
            seedModifier = (securityStage + 11) % 128;
            if (objectField.getValue() != null) {
                securityStage = (seedModifier + 93) % 128;
                String value = (String) objectField.getValue();
                if (value.startsWith(decodeText("").intern())) {
                    seedModifier = (securityStage + 19) % 128;
                    securityStage = (seedModifier + 7) % 128;
                    return true;
                }
            }
        }

        return false;
    }

    // The first four shuffled characters act as the key for the remaining ones.
    private static String decodeText(String encodedText) {
        char[] s = null;
        if (encodedText != null) {
            int next = seedModifier + 51;
            securityStage = next % 128;
            if (next % 2 == 0) {
                s = encodedText.toCharArray();
                int unused = 73 / 0;
            } else {
                s = encodedText.toCharArray();
            }
        }
        char[] encryptedChars = CharShuffler.shuffleChars(seedValue, s);

        for (int i = 4; i < encryptedChars.length; i++) {
            encryptedChars[i] = (char) (encryptedChars[i] ^ encryptedChars[i % 4] ^ ((i - 4) * seedValue));
        }
        String finalText = new String(encryptedChars, 4, encryptedChars.length - 4);

        int next = securityStage + 117;
        seedModifier = next % 128;
        if (next % 2 == 0) {
            return finalText;
        }
        int length = ((Object[]) null).length;
        return finalText;
    }

}
