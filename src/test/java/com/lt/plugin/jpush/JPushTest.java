/*
 * Robolectric tests for the JPush plug-in over the stubbed SDK. The stub keeps registration, tags,
 * alias, the stopped state and the badge in the cn.jpush.android SharedPreferences and answers
 * through posted main-looper work. For that reason each helper idles the main looper after a call.
 * start initialises the plug-in, and initRegistersTheDevice shows that a registration ID follows.
 * Tests that skip start show how calls behave before registration.
 */
package com.lt.plugin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lt.plugin.PluginCall;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.RecordingCallback;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JPush jPush = new JPush();
    private final PluginCall call = Robolectric.buildActivity(PluginCall.class).setup().get();

    private void start() {
        jPush.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecordingCallback invoke(String method, String params) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // Methods are looked up by name with the shared (JSONObject, PluginCall, PluginCallback)
        // signature, so a misspelt name throws NoSuchMethodException.
        JPush.class.getMethod(method, JSONObject.class, PluginCall.class, PluginCallback.class)
                .invoke(jPush, new JSONObject(params), call, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    private Set<String> tags(String method, String params) throws Exception {
        // Tag calls answer a JSON array, and a set compares its entries regardless of order.
        JSONArray array = new JSONArray(invoke(method, params).data);
        Set<String> tags = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        return tags;
    }

    private static Set<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void initRegistersTheDevice() throws Exception {
        start();
        RecordingCallback callback = invoke("getRegistrationID", "{}");
        assertEquals(0, callback.code);
        assertFalse(callback.data.isEmpty());
    }

    @Test
    public void registrationIdIsAskedForTenTimesThenAnswered() throws Exception {
        RecordingCallback callback = invoke("getRegistrationID", "{}");
        // Without start no ID appears: nothing arrives within 9 seconds, and by the tenth second
        // the callback gets an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, callback.count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", callback.data);
    }

    @Test
    public void tagCallsAnswerTheTagsTheyLeave() throws Exception {
        start();
        // setTags replaces, addTags merges, deleteTags removes and cleanTags empties; each call
        // answers the full set left afterwards.
        assertEquals(set("a", "b"), tags("setTags", "{\"tags\":[\"a\",\"b\"]}"));
        assertEquals(set("a", "b", "c"), tags("addTags", "{\"tags\":[\"c\"]}"));
        assertEquals(set("b", "c"), tags("deleteTags", "{\"tags\":[\"a\"]}"));
        assertEquals(set("b", "c"), tags("getAllTags", "{}"));
        assertEquals(set(), tags("cleanTags", "{}"));
    }

    @Test
    public void aliasCallsAnswerTheAlias() throws Exception {
        start();
        assertEquals("me", invoke("setAlias", "{\"alias\":\"me\"}").data);
        assertEquals("me", invoke("getAlias", "{}").data);
        // deleteAlias stores an empty alias, so its answer is empty.
        assertEquals("", invoke("deleteAlias", "{}").data);
    }

    @Test
    public void callsBeforeRegistrationAnswerEmpty() throws Exception {
        // Unregistered calls change nothing: the stub answers with its not-registered error code,
        // no tags and an empty stored alias, which arrive here as "" and [].
        assertEquals("", invoke("setAlias", "{\"alias\":\"me\"}").data);
        assertEquals("[]", invoke("setTags", "{\"tags\":[\"a\"]}").data);
    }

    @Test
    public void stopAndResumePush() throws Exception {
        start();
        invoke("stopPush", "{}");
        assertEquals("true", invoke("isPushStopped", "{}").data);
        invoke("resumePush", "{}");
        assertEquals("false", invoke("isPushStopped", "{}").data);
    }

    @Test
    public void setBadgeKeepsNonNegativeNumbers() throws Exception {
        start();
        invoke("setBadge", "{\"b\":3}");
        // The stub would store -1, so the remaining 3 shows that the plug-in drops negative
        // numbers before they reach setBadgeNumber.
        invoke("setBadge", "{\"b\":-1}");
        assertEquals(3, app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).getInt("badge", 0));
    }

    private void deliver(String action, String key, String value, String extra) {
        // Sends a broadcast shaped like the SDK's to this package only, with message id m1, a
        // message or alert body and the extra JSON.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MSG_ID", "m1").putExtra(key, value)
                .putExtra("cn.jpush.android.EXTRA", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesAndNotificationsReachTheListener() throws Exception {
        start();
        // The listener's callback stays open, so every later event reaches this same
        // RecordingCallback with keep true.
        RecordingCallback listener = invoke("setListener", "{}");
        deliver("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "hello", "{\"k\":\"v\"}");
        // Each event carries messageId, the message or alert text as payload, and the extra string
        // unchanged.
        JSONObject event = new JSONObject(listener.data);
        assertEquals("m1", event.getString("messageId"));
        assertEquals("hello", event.getString("payload"));
        assertEquals("{\"k\":\"v\"}", event.getString("extra"));
        assertTrue(listener.keep);

        deliver("NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT", "news", "{}");
        assertEquals("news", new JSONObject(listener.data).getString("payload"));
        // One message and one notification were delivered, and the one listener saw both.
        assertEquals(2, listener.count);
    }

    @Test
    public void openedNotificationOpensItsUrl() throws Exception {
        start();
        deliver("NOTIFICATION_OPENED", "cn.jpush.android.ALERT", "news", "{\"url\":\"https://example.com/a\"}");
        // Opening a notification whose extra has a url starts an ACTION_VIEW activity for that
        // url.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());
    }
}
