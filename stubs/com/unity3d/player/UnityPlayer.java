// Stand-in for Unity's player (the Unity engine is served by no registry): each message meant for the
// game's C# side is logged under the tag "Unity" as one line, `gameObject.methodName message`.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Unity calls that GameObject's method; this stub only logs.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
