/*
 * Static helpers that turn results into PluginCallback calls and persist whether the user agreed.
 * Every helper funnels into send, which skips a null callback, and all helpers except send pass
 * keep false, which ends the call. In respond, code 0 means ok and 1 means not. The agreed flag
 * lives in a private SharedPreferences file and reads false until setAgreed stores it.
 */
package com.lt.plugin;

import android.content.Context;

public class CallbackHelper {

    private static final String PREFS = "plugin_agreement";
    private static final String KEY_AGREED = "agreed";

    public static void send(int code, String data, PluginCallback callback, boolean keep) {
        if (callback != null) {
            callback.call(code, data, keep);
        }
    }

    public static void sendResult(int code, String data, PluginCallback callback) {
        send(code, data, callback, false);
    }

    public static void resolve(String data, PluginCallback callback) {
        sendResult(0, data, callback);
    }

    public static void resolve(boolean data, PluginCallback callback) {
        resolve(String.valueOf(data), callback);
    }

    public static void respond(boolean ok, PluginCallback callback) {
        sendResult(ok ? 0 : 1, "", callback);
    }

    public static void setAgreed(Context context, boolean agreed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }
}
