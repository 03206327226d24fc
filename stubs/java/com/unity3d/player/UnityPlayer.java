/*
 * Stand-in for the Unity engine's message bridge (the engine is not rebuilt here): each message
 * that would reach the game's C# is kept in order and printed.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, as "object.method: message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("Unity <- " + line);
    }
}
