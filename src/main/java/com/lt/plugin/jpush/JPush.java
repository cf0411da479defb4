/*
 * Connects plugin calls to the push SDK. Tag and alias operations are asynchronous: each takes the
 * next number from requestSeq, stores its callback under that number in pendingCallbacks, and
 * passes the number to the SDK. JService later reads the number from the SDK result, finds the
 * callback through JPush.instance and resolves it. Other operations act directly and either
 * resolve at once or never. The constructor publishes the object as instance, which JReceiver and
 * JService need before they can deliver anything. The callback saved by setListener is where
 * emitEvent sends pushed messages.
 */
package com.lt.plugin.jpush;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.CallbackHelper;
import com.lt.plugin.PluginCall;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPush implements IPluginApplicationInit {

    /**
     * Static, so numbering continues across instances. It starts at 1 and each request takes the
     * current value before incrementing, so concurrent requests get distinct numbers.
     */
    private static int requestSeq = 1;

    /**
     * Stays null until setListener runs. emitEvent passes it on as it is.
     */
    private PluginCallback listener = null;

    /**
     * Holds the most recently constructed object. JReceiver and JService reach the plugin through
     * it.
     */
    static JPush instance;

    public JPush() {
        instance = this;
    }

    @Override
    public void init(Application application) {
        // Sets the SDK's authorisation flag before the SDK is initialised with the same
        // Application.
        JCollectionAuth.setAuth(application, true);
        JPushInterface.init(application);
    }

    /**
     * Each entry is keyed by the sequence sent to the SDK. JService removes the entry when the
     * matching result arrives.
     */
    final HashMap<Integer, PluginCallback> pendingCallbacks = new HashMap<>(1);

    public void addTags(JSONObject params, PluginCall call, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        // If parseTags returns null (the "tags" array is missing or empty), nothing is stored or
        // sent, and the callback is never resolved.
        if (tags != null && tags.size() > 0) {
            // Example: the first request gets 1 and leaves requestSeq at 2.
            int seq = requestSeq++;
            pendingCallbacks.put(seq, callback);
            JPushInterface.addTags(call, seq, tags);
        }
    }

    public void cleanTags(JSONObject params, PluginCall call, PluginCallback callback) {
        int seq = requestSeq++;
        pendingCallbacks.put(seq, callback);
        JPushInterface.cleanTags(call, seq);
    }

    public void deleteAlias(JSONObject params, PluginCall call, PluginCallback callback) {
        int seq = requestSeq++;
        pendingCallbacks.put(seq, callback);
        JPushInterface.deleteAlias(call, seq);
    }

    public void deleteTags(JSONObject params, PluginCall call, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        if (tags != null && tags.size() > 0) {
            int seq = requestSeq++;
            pendingCallbacks.put(seq, callback);
            JPushInterface.deleteTags(call, seq, tags);
        }
    }

    public void getAlias(JSONObject params, PluginCall call, PluginCallback callback) {
        int seq = requestSeq++;
        pendingCallbacks.put(seq, callback);
        JPushInterface.getAlias(call, seq);
    }

    public void getAllTags(JSONObject params, PluginCall call, PluginCallback callback) {
        int seq = requestSeq++;
        pendingCallbacks.put(seq, callback);
        JPushInterface.getAllTags(call, seq);
    }

    public void getRegistrationID(JSONObject params, PluginCall call, PluginCallback callback) {
        // Polls on the main thread. The first attempt runs as soon as the posted Runnable is
        // reached.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // Kept inside the Runnable, so each getRegistrationID call counts its own retries.
            private int retryCount = 0;
            @Override
            public void run() {
                String id = JPushInterface.getRegistrationID(call);
                // The ID may not be available yet; retry up to 10 times, once per second
                if (TextUtils.isEmpty(id) && retryCount < 10) {
                    retryCount++;
                    handler.postDelayed(this, 1000);
                } else {
                    // Reached either when an id is found or after the tenth retry. The last case
                    // is 11 reads over about ten seconds, and the id may still be empty when
                    // resolved.
                    CallbackHelper.resolve(id, callback);
                }
            }
        });
    }

    public void isPushStopped(JSONObject params, PluginCall call, PluginCallback callback) {
        boolean pushStopped = JPushInterface.isPushStopped(call);
        CallbackHelper.resolve(pushStopped, callback);
    }

    public void resumePush(JSONObject params, PluginCall call, PluginCallback callback) {
        // Neither resumePush nor stopPush resolves the callback.
        JPushInterface.resumePush(call);
    }

    public void setAlias(JSONObject params, PluginCall call, PluginCallback callback) {
        int seq = requestSeq++;
        pendingCallbacks.put(seq, callback);
        // optString gives an empty string when "alias" is absent, and that empty alias is sent.
        JPushInterface.setAlias(call, seq, params.optString("alias"));
    }

    public void setBadge(JSONObject params, PluginCall call, PluginCallback callback) {
        // optInt returns 0 when "b" is missing or not numeric, so a missing value sets the badge
        // to 0. Negative values are ignored.
        int badge = params.optInt("b");
        if (badge >= 0) {
            JPushInterface.setBadgeNumber(call, badge);
        }
    }

    public void setListener(JSONObject params, PluginCall call, PluginCallback callback) {
        listener = callback;
    }

    public void setTags(JSONObject params, PluginCall call, PluginCallback callback) {
        Set<String> tags = parseTags(params);
        if (tags != null && tags.size() > 0) {
            int seq = requestSeq++;
            pendingCallbacks.put(seq, callback);
            JPushInterface.setTags(call, seq, tags);
        }
    }

    public void stopPush(JSONObject params, PluginCall call, PluginCallback callback) {
        JPushInterface.stopPush(call);
    }


    void emitEvent(String data) {
        CallbackHelper.send(0, data, listener, true);
    }


    /**
     * Returns null for a missing or empty array. The HashSet collapses duplicates, and optString
     * turns non-string entries into text. Example: ["a","a",5] becomes {"a","5"}.
     */
    private Set<String> parseTags(JSONObject params) {
        JSONArray tagsArray = params.optJSONArray("tags");
        if (tagsArray != null && tagsArray.length() > 0) {
            Set<String> tags = new HashSet<>(tagsArray.length());
            for (int i = 0; i < tagsArray.length(); i++) {
                tags.add(tagsArray.optString(i));
            }
            return tags;
        }
        return null;
    }

}
