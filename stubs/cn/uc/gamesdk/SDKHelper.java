// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
package cn.uc.gamesdk;

import android.app.Application;
import android.content.Context;

public class SDKHelper {
    /** Whether this process is not the app's main process, whose name is the package name. */
    public static boolean isBackground(Context context) {
        return !context.getPackageName().equals(Application.getProcessName());
    }
}
