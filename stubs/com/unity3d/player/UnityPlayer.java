// Stand-in for the Unity host's UnityPlayer: only UnitySendMessage, which records and prints what a plug-in sends to the game.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "gameObject.methodName(message)", in order. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        sent.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
