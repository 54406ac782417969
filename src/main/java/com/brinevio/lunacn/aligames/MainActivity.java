/*
 * Bridges a Unity game activity to the UC game SDK. Game-side code calls the public capitalized
 * methods, which check _initialized and forward to UCGameSdk.defaultSdk(). The anonymous receiver
 * turns SDK events back into NativePlatformBridge results. Initialization takes two steps: InitSdk
 * only records gameId and signKey, then OnPrivacyAgreed builds the init parameters from them, so
 * InitSdk must run first or the SDK is initialized with game id 0. Until the init-success handler
 * sets _initialized, Login, Pay and NotifyExit answer immediately without reaching the SDK.
 */
package com.brinevio.lunacn.aligames;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.brinevio.nativeplatform.NativePlatformBridge;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "NineYouMainActivity";

    /**
     * Written by InitSdk and read by OnPrivacyAgreed and Pay; _initialized changes only in the
     * receiver's init handlers, so it stays false until the SDK reports init success.
     */
    private int     _gameId    = 0;
    private String  _signKey   = "";
    private boolean _initialized = false;

    // SDK 事件回调接收器
    private SDKEventReceiver _sdkReceiver = new SDKEventReceiver() {

        // Each handler is bound to the event number in its @Subscribe annotation; the receiver is
        // registered in onCreate and unregistered in onDestroy.
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.d(TAG, "onInitSucc");
            _initialized = true;
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e(TAG, "onInitFailed: " + msg);
            // A failed init clears the flag, so later Login, Pay and NotifyExit calls answer
            // locally with their not-initialized results.
            _initialized = false;
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // A null sid becomes an empty string and is sent in both the second and third result
            // fields; only its length is logged, never its value.
            Log.d(TAG, "onLoginSucc sid.len=" + (sid != null ? sid.length() : 0));
            // sid 直接透传给 C# 侧
            NativePlatformBridge.sendLoginResult(true, sid != null ? sid : "", sid != null ? sid : "", "", "", null);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Log.w(TAG, "onLoginFailed: " + msg);
            // A null message is replaced with "login failed", so the failure result always carries
            // a description.
            NativePlatformBridge.sendLoginResult(false, "", "", "ELOGIN_FAIL", msg != null ? msg : "login failed", null);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.d(TAG, "onLogoutSucc");
            NativePlatformBridge.sendLogoutResult();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.w(TAG, "onLogoutFailed");
            // Logout failure reports the same result as success, so the game side treats both as
            // logged out.
            NativePlatformBridge.sendLogoutResult();
        }

        @Subscribe(event = 15)
        private void onExitSucc(String msg) {
            Log.d(TAG, "onExitSucc");
            // Success passes true and cancel passes false; the msg parameter is ignored in both
            // exit handlers.
            NativePlatformBridge.sendExitDialogResult(true);
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            Log.d(TAG, "onExitCanceled");
            NativePlatformBridge.sendExitDialogResult(false);
        }

        // SDK 下单成功回调，event=7
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            String orderId = orderInfo != null ? orderInfo.getOrderId() : "";
            Log.d(TAG, "onCreateOrderSucc: orderId=" + orderId
                + " amount=" + (orderInfo != null ? orderInfo.getOrderAmount() : ""));
            // orderId 透传给 C# 侧
            JSONObject payload = new JSONObject();
            try {
                // orderId is null when OrderInfo is null or getOrderId returns null, so both the
                // field and the payload fall back to ""; a JSONException from put is ignored,
                // leaving the payload empty.
                payload.put("orderId", orderId != null ? orderId : "");
            } catch (JSONException ignore) {
            }
            NativePlatformBridge.sendPayResult(true, "", orderId != null ? orderId : "", "", "", "", payload);
        }

        // 用户主动取消支付，event=8
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            String orderId = orderInfo != null ? orderInfo.getOrderId() : "";
            Log.d(TAG, "onPayUserExit orderId=" + orderId);
            // The cancel result carries no order id and no payload, only the ECANCEL code and
            // message.
            NativePlatformBridge.sendPayResult(false, "", "", "", "ECANCEL", "user exit pay", null);
        }

        // 切换账号回调：按登出通知 C# 侧
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) {
            Log.d(TAG, "onAccountSwitchRequest");
            NativePlatformBridge.sendLogoutResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // 注册 SDK 事件监听器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(_sdkReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the handlers stop being
        // registered once the activity is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(_sdkReceiver);
        super.onDestroy();
    }

    // ── C# ↔ Java 接口实现 ──────────────────────────────────────────────

    /**
     * 存储 gameId 和 signKey 到 Java 侧。
     * initSdk 的实际调用延迟到 OnPrivacyAgreed() 被调用时执行。
     */
    public void InitSdk(int gameId, String signKey) {
        Log.d(TAG, "InitSdk (store only) gameId=" + gameId);
        _gameId  = gameId;
        // A null signKey is stored as an empty string so that string concatenation in signMD5
        // never appends the text "null".
        _signKey = signKey != null ? signKey : "";
        // 注意：不在此处调用 initSdk
    }

    public void OnPrivacyAgreed() {
        Log.d(TAG, "OnPrivacyAgreed -> initSdk gameId=" + _gameId);
        // Uses whatever _gameId InitSdk stored, or 0 if InitSdk has not run. This method never
        // sets _initialized; only the receiver's init handlers do.
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.setGameId(_gameId);
        paramInfo.setOrientation(UCOrientation.LANDSCAPE);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);
        // 告知 SDK：游戏未自行申请权限
        sdkParams.put("game_had_request_permission", false);
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            // Only AliLackActivityException is caught; other exceptions from initSdk propagate to
            // the caller, and no failure result is sent to the game side here.
            Log.e(TAG, "initSdk: " + e.getMessage());
        }
    }

    public void Login() {
        Log.d(TAG, "Login");
        if (!_initialized) {
            // Before init succeeds the call fails fast with ENOT_INIT; once initialized, the real
            // login result arrives later through the receiver.
            NativePlatformBridge.sendLoginResult(false, "", "", "ENOT_INIT", "SDK not initialized", null);
            return;
        }
        try {
            UCGameSdk.defaultSdk().login(this, null);
        } catch (Throwable e) {
            Log.e(TAG, "login: " + e.getMessage());
            NativePlatformBridge.sendLoginResult(false, "", "", "ELOGIN_EX", e.getMessage(), null);
        }
    }

    public void Logout() {
        Log.d(TAG, "Logout");
        if (!_initialized) {
            // Unlike Login, an uninitialized Logout still reports a logout, so the game side's
            // logout flow always completes.
            NativePlatformBridge.sendLogoutResult();
            return;
        }
        try {
            UCGameSdk.defaultSdk().logout(this, null);
        } catch (Throwable e) {
            Log.w(TAG, "logout: " + e.getMessage());
            // logout 失败时直接发出登出回调
            NativePlatformBridge.sendLogoutResult();
        }
    }

    /**
     * 上报角色数据。
     * SDK 未初始化时直接返回。
     */
    public void ReportRole(String roleId, String roleName, String roleLevel, String serverCode, String serverName) {
        Log.d(TAG, "ReportRole " + serverCode + "/" + roleId);
        if (!_initialized) return;
        try {
            // Level defaults to 1: "12" gives 12, while null or a non-numeric value such as "Lv5"
            // keeps 1.
            long level = 1;
            try { level = Long.parseLong(roleLevel != null ? roleLevel : "1"); }
            catch (NumberFormatException ignore) {}

            SDKParams data = new SDKParams();
            data.put("roleId",        roleId   != null ? roleId   : "");
            data.put("roleName",      roleName != null ? roleName : "");
            data.put("roleLevel",     level);
            data.put("zoneId",        serverCode != null ? serverCode : "");
            data.put("zoneName",      serverName != null ? serverName : "");
            // 角色时间（当前秒级时间戳）
            data.put("roleCTime", System.currentTimeMillis() / 1000);
            // roleCTime is whole seconds from integer division, e.g. 5123 ms gives 5, taken at the
            // time of this report.
            UCGameSdk.defaultSdk().submitRoleData(this, data);
        } catch (Throwable e) {
            // Failures are only logged; ReportRole sends no result to the game side in any case.
            Log.w(TAG, "ReportRole: " + e.getMessage());
        }
    }

    /**
     * 发起支付。sign 为空时在本地用 signKey 计算 MD5 签名。
     */
    public void Pay(String accountId, String transactionId, String amount, String sign, String sid, String server) {
        // 支持两种模式：
        //  1. server 签名：C# 传入服务端给出的 sign
        //  2. 自签模式：C# 传入空 sign，Java 侧用 signKey 本地计算
        Log.d(TAG, "Pay cpOrderId=" + transactionId + " amount=" + amount + " sign=" + (sign != null && !sign.isEmpty() ? "server" : "self-md5"));
        if (!_initialized) {
            // Uninitialized payments fail with ENOT_INIT and echo the caller's transactionId in
            // the second field.
            NativePlatformBridge.sendPayResult(false, transactionId != null ? transactionId : "", "", "", "ENOT_INIT", "SDK not initialized", null);
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            // These four entries are sent to the SDK and also form the signing input, so any key
            // added to params changes the local signature as well.
            params.put("amount",        amount        != null ? amount        : "0");
            params.put("cpOrderId",     transactionId != null ? transactionId : "");
            params.put("accountId",     accountId     != null ? accountId     : "");
            params.put("signType",      "MD5");

            SDKParams sdkParams = new SDKParams();
            sdkParams.putAll(params);

            // sign：服务端签名优先，为空时本地自签
            String finalSign = (sign != null && !sign.isEmpty()) ? sign : signMD5(params, _signKey);
            // When signMD5 fails it returns an empty string, and that empty value is still sent as
            // the sign.
            sdkParams.put("sign", finalSign);

            // 调用 SDK pay，结果由 @Subscribe event=7(成功)/8(取消) 回调
            UCGameSdk.defaultSdk().pay(this, sdkParams);
        } catch (Throwable e) {
            Log.e(TAG, "Pay exception: " + e.getMessage());
            // Unlike the SDK callback path, this failure echoes transactionId and uses code
            // EPAY_EX with the exception message.
            NativePlatformBridge.sendPayResult(false, transactionId != null ? transactionId : "", "", "", "EPAY_EX", e.getMessage(), null);
        }
    }

    public void NotifyExit() {
        Log.d(TAG, "NotifyExit");
        if (!_initialized) {
            // Without an initialized SDK the exit is confirmed immediately with true, as it is
            // when the SDK exit call throws.
            NativePlatformBridge.sendExitDialogResult(true);
            return;
        }
        try {
            UCGameSdk.defaultSdk().exit(this, null);
        } catch (Throwable e) {
            Log.w(TAG, "exit: " + e.getMessage());
            NativePlatformBridge.sendExitDialogResult(true);
        }
    }

    /**
     * 本地 MD5 签名（自签模式）。
     * 算法：将参数（除 sign、signType 外）按 key 字典序排列，拼成 key=valuekey=value，
     * 末尾追加 signKey，去除 '&' 后做 MD5，结果为小写十六进制。
     */
    private static String signMD5(Map<String, String> params, String signKey) {
        // TreeMap sorts keys in case-sensitive String order. Example: accountId=u9, amount=6.00,
        // cpOrderId=A1, signType=MD5 sort as accountId, amount, cpOrderId, signType; signType is
        // skipped, giving accountId=u9amount=6.00cpOrderId=A1 followed by signKey.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        StringBuilder sb = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if ("sign".equals(entry.getKey()) || "signType".equals(entry.getKey())) continue;
            sb.append(entry.getKey()).append('=').append(entry.getValue() != null ? entry.getValue() : "");
        }
        String raw = sb.toString() + signKey;
        // 去除 '&' 字符后再签名
        raw = raw.replaceAll("&", "");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(raw.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // %02x on a byte gives two digits even for negative bytes (-1 becomes ff), so the
            // result is always 32 lowercase hex characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or encoding, yields an empty string instead
            // of an exception.
            return "";
        }
    }

    // ── 生命周期 ──────────────────────────────────────────────────────────

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both overrides only delegate to UnityPlayerActivity, so configuration changes and key
        // presses behave exactly as in the parent.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
