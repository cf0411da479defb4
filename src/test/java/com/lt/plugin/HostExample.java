/*
 * Drives plug-ins by reflection: each line is split at the first space into Plugin.method and a
 * JSON argument, and the method is looked up with the (JSONObject, PluginCall, PluginCallback)
 * signature. Every answer is printed as the name, the code and the data. Plug-ins are cached in a
 * map, so one instance, and its state, serves every line of a run. The JPush instance is
 * initialised with the application up front.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lt.plugin.jpush.JPush;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the shell: starts the app, initialises JPush, opens a PluginCall and dispatches each line
 * of the system property "calls", written "Plugin.method {json}", to the plug-in by name.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Map<String, Object> plugins = new HashMap<>();
        JPush jPush = new JPush();
        jPush.init(RuntimeEnvironment.getApplication());
        plugins.put("JPush", jPush);
        PluginCall call = Robolectric.buildActivity(PluginCall.class).setup().get();

        // An unset property splits into one empty line, which is skipped, so nothing is called.
        for (String line : System.getProperty("calls", "").split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            final String name = space < 0 ? line : line.substring(0, space);
            // A name without a dot makes indexOf return -1 and substring throw, so every line must
            // begin Plugin.method.
            String plugin = name.substring(0, name.indexOf('.'));
            String method = name.substring(name.indexOf('.') + 1);
            JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            Object target = plugins.get(plugin);
            if (target == null) {
                // Other plug-ins are found by a naming rule: "Agreement" loads
                // com.lt.plugin.agreement.Agreement through its no-argument constructor.
                target = Class.forName("com.lt.plugin." + plugin.toLowerCase() + "." + plugin)
                        .getDeclaredConstructor().newInstance();
                plugins.put(plugin, target);
            }
            target.getClass().getMethod(method, JSONObject.class, PluginCall.class, PluginCallback.class)
                    .invoke(target, params, call, new PluginCallback() {
                        @Override
                        public void call(int code, String data, boolean keep) {
                            System.out.println(name + " -> " + code + " " + data);
                        }
                    });
        }
        // Advancing the main looper 11 seconds lets posted and delayed answers arrive before the
        // test ends; JPushTest shows that getRegistrationID can take ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }
}
