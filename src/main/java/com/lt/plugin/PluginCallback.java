package com.lt.plugin;

/** The shell's end of a call; keep true leaves the callback alive for more events. */
public interface PluginCallback {
    /**
     * Code 0 is success and 1 failure, as CallbackHelper sends them.
     */
    void call(int code, String data, boolean keep);
}
