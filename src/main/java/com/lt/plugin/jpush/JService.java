/*
 * Receives the SDK's results for alias and tag operations. The result's sequence number is matched
 * to the callback that JPush stored. The entry is removed so it resolves once, and then resolved
 * with the outcome. An alias result resolves with the alias on success, or an empty string on any
 * error code. A tag result resolves with a JSON array string of the tags, which is "[]" on error.
 */
package com.lt.plugin.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageService;

import com.lt.plugin.PluginCallback;
import com.lt.plugin.CallbackHelper;

import java.util.Set;

import org.json.JSONArray;

public class JService extends JPushMessageService {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if (JPush.instance == null) {
            return;
        }
        int seq = jPushMessage.getSequence();
        // Unknown sequences are ignored, such as results for requests that JPush did not register.
        if (!JPush.instance.pendingCallbacks.containsKey(seq)) {
            return;
        }
        PluginCallback callback = JPush.instance.pendingCallbacks.get(seq);
        if (callback == null) {
            return;
        }
        JPush.instance.pendingCallbacks.remove(seq);
        int code = jPushMessage.getErrorCode();
        // A nonzero error code still resolves rather than rejects; the caller sees an empty alias.
        CallbackHelper.resolve(code == 0 ? jPushMessage.getAlias() : "", callback);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if (JPush.instance == null) {
            return;
        }
        int seq = jPushMessage.getSequence();
        if (!JPush.instance.pendingCallbacks.containsKey(seq)) {
            return;
        }
        PluginCallback callback = JPush.instance.pendingCallbacks.get(seq);
        if (callback == null) {
            return;
        }
        JPush.instance.pendingCallbacks.remove(seq);
        int code = jPushMessage.getErrorCode();
        // Example: a successful result with tags {a,b} resolves ["a","b"]. The order follows the
        // set's iteration.
        JSONArray tags = new JSONArray();
        if (code == 0) {
            Set<String> tagsSet = jPushMessage.getTags();
            if (tagsSet != null && tagsSet.size() > 0) {
                for (String s : tagsSet) {
                    tags.put(s);
                }
            }
        }
        CallbackHelper.resolve(tags.toString(), callback);
    }

}
