// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): the game's activity, and the
// messages the game receives, printed and kept so that a run shows them.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String received = gameObject + "." + method + "(" + message + ")";
        System.out.println("game received: " + received);
        messages.add(received);
    }
}
