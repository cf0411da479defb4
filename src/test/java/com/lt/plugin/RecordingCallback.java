package com.lt.plugin;

/** A PluginCallback that keeps what it was given, for the tests. */
public class RecordingCallback implements PluginCallback {
    public int count;
    /**
     * -1 means no answer has come yet, since the plug-ins answer 0 or 1.
     */
    public int code = -1;
    public String data;
    public boolean keep;

    @Override
    public void call(int code, String data, boolean keep) {
        count++;
        this.code = code;
        this.data = data;
        this.keep = keep;
    }
}
