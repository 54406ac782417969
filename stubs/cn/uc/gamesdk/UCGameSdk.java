// Stand-in for the game-channel SDK (served by no registry), written from the project's calls.
// Sign-in and payment are not rebuilt: the login and exit dialogs are plain AlertDialogs, and as a
// billing stand-in, pay answers unpaid unless a test sets `paid`.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    /** Only tests set this; unpaid, every pay ends as a user exit (event 8). */
    public static boolean paid = false;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private String session;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException("no activity");
        Object game = params != null ? params.get("gameParams") : null;
        if (game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0) send(1, null);
        else send(2, "invalid gameId");
    }

    public void login(Activity activity, SDKParams params) {
        new AlertDialog.Builder(activity)
            .setPositiveButton("登录", (d, w) -> send(4, session = UUID.randomUUID().toString()))
            .setNegativeButton("取消", (d, w) -> send(5, "login canceled"))
            .show();
    }

    public void logout(Activity activity, SDKParams params) {
        boolean loggedIn = session != null;
        session = null;
        send(loggedIn ? 13 : 14, null);
    }

    public void submitRoleData(Activity activity, SDKParams data) {
        Log.d(TAG, "submitRoleData " + new TreeMap<>(data));
    }

    public void pay(Activity activity, SDKParams request) {
        Log.d(TAG, "pay " + new TreeMap<>(request));
        String amount = String.valueOf(request.get("amount"));
        if (paid) send(7, new OrderInfo(UUID.randomUUID().toString(), amount));
        else send(8, new OrderInfo(String.valueOf(request.get("cpOrderId")), amount));
    }

    public void exit(Activity activity, SDKParams params) {
        new AlertDialog.Builder(activity)
            .setPositiveButton("退出", (d, w) -> send(15, "exit"))
            .setNegativeButton("取消", (d, w) -> send(16, "exit canceled"))
            .show();
    }

    /** Posts the event to the main looper, where each receiver's matching @Subscribe methods get it. */
    private void send(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) continue;
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[] {arg});
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
