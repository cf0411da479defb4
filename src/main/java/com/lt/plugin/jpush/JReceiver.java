/*
 * Handles broadcast intents from the push SDK. Each intent's extras are logged, then handling
 * depends on the action. Custom messages and notifications become a JSON object with messageId,
 * payload and extra, which is forwarded to JPush.instance.emitEvent when a JPush object exists. A
 * tapped notification whose extras hold a "url" has that link opened through DisplayUtil. Other
 * actions are only logged.
 */
package com.lt.plugin.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lt.plugin.DisplayUtil;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JReceiver extends BroadcastReceiver {
    /**
     * Builds a multi-line description with one "\nkey:…, value:…" line per key. The notification
     * id is read as an int and the connection flag as a boolean. The EXTRA JSON is expanded to one
     * line per inner key. Every other key is read as a string. Example: EXTRA {"a":"1"} yields
     * "key:cn.jpush.android.EXTRA, value: [a - 1]".
     */
    private static String describeExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        Iterator<String> keyIterator = keys.iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds no line to the description. It is logged separately instead.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                } else {
                    // The JSONObject constructor throws before anything is appended, so unparsable
                    // EXTRA adds no lines. The failure is logged.
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while(it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }

        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras are dropped before any logging.
        if (bundle == null) {
            return;
        }
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + describeExtras(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // If no JPush object exists yet, the message is not queued; it is simply lost.
            if (JPush.instance != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("messageId", bundle.getString("cn.jpush.android.MSG_ID"));
                    obj.put("payload", bundle.getString("cn.jpush.android.MESSAGE"));
                    // extra is forwarded as the raw string, not parsed. With org.json, putting a
                    // null value leaves that key out of the object.
                    obj.put("extra", bundle.getString("cn.jpush.android.EXTRA"));
                    JPush.instance.emitEvent(obj.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知: " + bundle.getString("cn.jpush.android.ALERT"));
            if (JPush.instance != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("messageId", bundle.getString("cn.jpush.android.MSG_ID"));
                    obj.put("payload", bundle.getString("cn.jpush.android.ALERT"));
                    obj.put("extra", bundle.getString("cn.jpush.android.EXTRA"));
                    JPush.instance.emitEvent(obj.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Bundle.getInt yields 0 when the notification id is absent.
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            String extras = bundle.getString("cn.jpush.android.EXTRA", null);
            if (!TextUtils.isEmpty(extras)) {
                try {
                    // A missing or empty "url" passes null to openUri instead of parsing an empty
                    // link.
                    String link = new JSONObject(extras).optString("url", null);
                    DisplayUtil.openUri(context, TextUtils.isEmpty(link) ? null : Uri.parse(link));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Read from the intent directly, and false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }
}
