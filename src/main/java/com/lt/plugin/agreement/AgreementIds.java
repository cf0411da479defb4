/*
 * Gathers the plugin's R view ids as constants that the agreement code and its tests look views up
 * by.
 */
package com.lt.plugin.agreement;

import com.lt.plugin.R;

/** View ids used by this plugin. */
public final class AgreementIds {

  public static final int content = R.id.content;
  public static final int refuse = R.id.refuse;
  public static final int agree = R.id.agree;
  public static final int web = R.id.web;
  public static final int done = R.id.done;
}
