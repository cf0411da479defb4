// Stand-in for the JPush Android SDK (cn.jiguang.sdk:jcore), which no registry here serves:
// it records whether the app allows the SDK to collect data.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }
}
