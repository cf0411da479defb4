/*
 * Subclasses the SDK's common service without overriding anything.
 */
package com.lt.plugin.jpush;

import cn.jpush.android.service.JCommonService;

public class JServiceC extends JCommonService {

}
