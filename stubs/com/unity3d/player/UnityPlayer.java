// Stand-in for the Unity player: the engine and its scenes don't run here. The player is a plain
// FrameLayout that its activity shows; every message the app sends to Unity (game object, method,
// text) is kept in order in `messages`, and the lifecycle calls do nothing; a configuration
// change that the activity hands on is kept, as the engine takes it.
// As the game's native-communication script does when its scene starts, the player hands the
// bridge its callback, and takes it back when it quits; what reaches it is kept in `messages` too
// (game object "IUnityCallback", method "onExecute", text = the reply event as JSON).
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.bralanor.dynamicrc.unitymodule.comm.bridge.KrakenUnityBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One message as a Unity script would receive it. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String text;

        Message(String gameObject, String method, String text) {
            this.gameObject = gameObject;
            this.method = method;
            this.text = text;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + text + ")";
        }
    }

    /** Every message sent to Unity, oldest first. */
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context activity) {
        super(activity);
        KrakenUnityBridge.setUnityCallback((type, status, data) -> messages.add(new Message("IUnityCallback", "onExecute", data)));
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        messages.add(new Message(gameObject, method, text));
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
        KrakenUnityBridge.removeUnityCallback();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The configuration that the activity last handed on. */
    public Configuration configuration;

    public void configurationChanged(Configuration configuration) {
        this.configuration = configuration;
    }
}
