// Stand-in for the JPush Android SDK (cn.jiguang.sdk:jpush), which no registry here serves.
// It does the SDK's work on the device: registration, the app's tags and alias, the stopped
// state and the badge, kept in SharedPreferences. The push server is not rebuilt: messages
// reach the app as the SDK's broadcasts.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.service.JPushMessageService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    /** The error code of a tag or alias call made before the device is registered. */
    private static final int ERROR_NOT_REGISTERED = 6002;

    /**
     * Unlike the SDK, which gets its registration ID from the JPush servers, this stub makes a
     * random ID on the device, and only once the stored auth flag is true.
     */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = prefs(app);
                if (!prefs.getBoolean("auth", false)) {
                    return;
                }
                String id = prefs.getString("registration_id", "");
                if (id.isEmpty()) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("registration_id", id).apply();
                }
                app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                        .setPackage(app.getPackageName())
                        .putExtra("cn.jpush.android.REGISTRATION_ID", id));
            }
        });
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        tagOperation(context, sequence, true, tags, null);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        tagOperation(context, sequence, false, tags, null);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        tagOperation(context, sequence, false, null, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        tagOperation(context, sequence, true, null, null);
    }

    public static void getAllTags(Context context, int sequence) {
        tagOperation(context, sequence, false, null, null);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        aliasOperation(context, sequence, true, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        aliasOperation(context, sequence, true, "");
    }

    public static void getAlias(Context context, int sequence) {
        aliasOperation(context, sequence, false, null);
    }

    /**
     * Unlike the SDK, where stopping push halts message delivery, this stub only stores a flag
     * that isPushStopped reads back.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * Unlike the SDK, which sets the launcher badge on devices that support it, this stub only
     * stores the number, negative numbers included.
     */
    public static void setBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt("badge", number).apply();
    }

    /** Replaces (clear) or keeps the tags, adds and removes some, and answers the tags left. */
    private static void tagOperation(final Context context, final int sequence, final boolean clear,
                                     final Set<String> add, final Set<String> remove) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean registered = !getRegistrationID(context).isEmpty();
                Set<String> tags = new HashSet<>();
                if (registered) {
                    if (!clear) {
                        tags.addAll(prefs(context).getStringSet("tags", Collections.<String>emptySet()));
                    }
                    if (add != null) {
                        tags.addAll(add);
                    }
                    if (remove != null) {
                        tags.removeAll(remove);
                    }
                    prefs(context).edit().putStringSet("tags", tags).apply();
                }
                answer(context, new JPushMessage(sequence, registered ? 0 : ERROR_NOT_REGISTERED, tags, null), true);
            }
        });
    }

    /** Stores the alias where write is true, and answers the alias the app has. */
    private static void aliasOperation(final Context context, final int sequence, final boolean write,
                                       final String alias) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean registered = !getRegistrationID(context).isEmpty();
                if (registered && write) {
                    prefs(context).edit().putString("alias", alias).apply();
                }
                answer(context, new JPushMessage(sequence, registered ? 0 : ERROR_NOT_REGISTERED, null,
                        prefs(context).getString("alias", "")), false);
            }
        });
    }

    /** Gives the answer to the JPushMessageService that the app's manifest declares. */
    private static void answer(Context context, JPushMessage message, boolean tagResult) {
        Intent intent = new Intent("cn.jpush.android.intent.SERVICE_MESSAGE").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            JPushMessageService service;
            try {
                service = (JPushMessageService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (tagResult) {
                service.onTagOperatorResult(context, message);
            } else {
                service.onAliasOperatorResult(context, message);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
