// Stand-in for Unity's UnityPlayer (the engine is not here): only the members that the plugin calls.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static Activity currentActivity;

    /** What the game received, in order, each as "gameObject.method(message)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String received = gameObject + "." + method + "(" + message + ")";
        System.out.println("Game received: " + received);
        messages.add(received);
    }
}
