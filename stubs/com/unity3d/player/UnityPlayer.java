/*
 * Stand-in for Unity's player, which hosts the plug-in in a game; not Unity. UnitySendMessage
 * prints the message and keeps it, as "<gameObject> <method> <message>", for the host to wait on.
 */
package com.unity3d.player;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer {
    public static final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    /**
     * Unlike Unity, calls no method on any GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
