package com.lt.plugin;

import android.app.Application;

/** A plug-in that the shell initialises once when the app starts. */
public interface IPluginApplicationInit {
    /**
     * HostExample calls this once, before any PluginCall exists.
     */
    void init(Application application);
}
