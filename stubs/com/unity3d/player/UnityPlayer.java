/*
 * Stand-in for com.unity3d.player.UnityPlayer from Unity's Android player (classes.jar), which no
 * registry serves. Unity is the host here: UnitySendMessage does not reach a C# GameObject, it
 * records each message (readable by a test or the example) and prints it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The running Unity activity; set by UnityPlayerActivity while it lives. */
    public static Activity currentActivity;

    /** One call of UnitySendMessage, as the game's C# side would receive it. */
    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }

    private static final List<Message> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        Message message = new Message(obj, method, msg);
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
        Log.i("Unity", "UnitySendMessage " + message);
        System.out.println("UnitySendMessage " + message);
    }

    /** The messages sent so far, oldest first (a copy). */
    public static List<Message> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void clearSentMessages() {
        synchronized (sentMessages) {
            sentMessages.clear();
        }
    }
}
