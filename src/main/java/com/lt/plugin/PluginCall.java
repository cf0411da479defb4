package com.lt.plugin;

import androidx.fragment.app.FragmentActivity;

/** The shell's activity, handed to every plug-in call. */
public class PluginCall extends FragmentActivity {
}
