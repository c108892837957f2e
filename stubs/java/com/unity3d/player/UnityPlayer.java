/*
 * Stand-in for the Unity engine's UnityPlayer: no engine runs here. It keeps the game activity
 * and prints every message that Java sends to the game as "object.method(message)", keeping
 * them for the launcher and the tests to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("[unity] " + line);
    }
}
