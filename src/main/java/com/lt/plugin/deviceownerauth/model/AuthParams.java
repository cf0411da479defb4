/*
 * Fields parsed from the JSON parameters of an authentication request.
 */
package com.lt.plugin.deviceownerauth.model;

import com.lt.plugin.IPluginModel;

public class AuthParams implements IPluginModel {
    public String reason; //弹窗提示信息
    public String title;
    public String fallbackTitle;


}
