// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer from the Unity editor's classes.jar).
// The engine itself is not rebuilt: this is a plain FrameLayout with the members UnityPlayerActivity
// calls. UnitySendMessage logs every call (tag "Unity") so a run can read what the engine was told.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
