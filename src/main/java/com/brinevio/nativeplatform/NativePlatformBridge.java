/*
 * Turns SDK outcomes into one JSON string per result and hands it to UnityPlayer.UnitySendMessage,
 * addressed to GAME_OBJECT and one of the ON_* method names. Each public send* method fixes the
 * keys for one kind of result, and all of them go through the shared send helper, which builds the
 * object and then always dispatches it.
 */
package com.brinevio.nativeplatform;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 SDK 结果以 JSON 发给 C# 侧：GameObject GAME_OBJECT 上的 ON_* 方法。
 */
public class NativePlatformBridge {
    private static final String TAG = "NativePlatformBridge";

    /**
     * Unity finds the receiver by these exact strings, and MainActivityTest matches its log lines
     * on "NativePlatformBridge." plus the method name, so renaming any of them breaks both.
     */
    public static final String GAME_OBJECT           = "NativePlatformBridge";
    public static final String ON_LOGIN_RESULT       = "OnLoginResult";
    public static final String ON_LOGOUT_RESULT      = "OnLogoutResult";
    public static final String ON_EXIT_DIALOG_RESULT = "OnExitDialogResult";
    public static final String ON_PAY_RESULT         = "OnPayResult";

    /**
     * Android's JSONObject.put drops a key whose value is null, so a null userId or token is left
     * out of the JSON rather than sent as null.
     */
    public static void sendLoginResult(boolean success, String userId, String token, String errorCode, String errorMessage, JSONObject extra) {
        send(ON_LOGIN_RESULT, extra, "success", success, "userId", userId, "token", token,
            "errorCode", errorCode, "errorMessage", errorMessage);
    }

    public static void sendLogoutResult() {
        // No pairs and no extra, so C# receives "{}".
        send(ON_LOGOUT_RESULT, null);
    }

    public static void sendExitDialogResult(boolean confirmed) {
        send(ON_EXIT_DIALOG_RESULT, null, "confirmed", confirmed);
    }

    public static void sendPayResult(boolean success, String transactionId, String orderId, String receipt, String errorCode, String errorMessage, JSONObject extra) {
        send(ON_PAY_RESULT, extra, "success", success, "transactionId", transactionId, "orderId", orderId,
            "receipt", receipt, "errorCode", errorCode, "errorMessage", errorMessage);
    }

    // keysAndValues: key, value, key, value ...；extra 仅在非 null 时加入
    private static void send(String method, JSONObject extra, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // The array must hold an even count, key then value; every caller here passes pairs,
            // and each key is cast to String.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            if (extra != null) json.put("extra", extra);
        } catch (JSONException e) {
            // The message is still sent below, carrying whatever keys were put before the failure.
            Log.e(TAG, method + ": " + e.getMessage());
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json.toString());
    }
}
