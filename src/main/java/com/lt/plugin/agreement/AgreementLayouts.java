package com.lt.plugin.agreement;

import com.lt.plugin.R;

/** Layout resource ids used by this plugin. */
public final class AgreementLayouts {

  public static final int plugin_ag = R.layout.plugin_ag;
  public static final int plugin_ag_content = R.layout.plugin_ag_content;
}
