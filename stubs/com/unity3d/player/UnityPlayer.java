// Stand-in for Unity's own UnityPlayer, which is not rebuilt here: only the two members that the
// plug-in calls. The host (a game, a test or the example) sets currentActivity; UnitySendMessage
// writes the callback to the log instead of reaching a game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message)
    {
        Log.i("UnityPlayer", objectName + " " + methodName + " " + message);
    }
}
