/*
 * Defines a one-method contract for displaying a tip string in an Android Context.
 */
package com.lt.plugin;

import android.content.Context;

public interface Prompter
{
  void show(Context context, String tip);
}
