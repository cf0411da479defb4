package com.lt.plugin.deviceownerauth;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.lt.plugin.CallbackHelper;
import com.lt.plugin.DisplayUtil;
import com.lt.plugin.PluginCall;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginFeature;
import com.lt.plugin.StringResources;
import com.lt.plugin.deviceownerauth.model.AuthParams;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class DeviceOwnerAuth implements PluginFeature {

    /**
     * 使用生物识别验证身份
     */
    public void deviceOwnerAuth(JSONObject call, PluginCall call1, PluginCallback callback) {
        final AuthParams params = DisplayUtil.fromJson(call.toString(), AuthParams.class);
        if (params == null) {
            return;
        }

        Executor executor = ContextCompat.getMainExecutor(call1);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(call1, executor, new BiometricPrompt.AuthenticationCallback() {

            private void finish(boolean success) {
                CallbackHelper.respond(success,callback);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                finish(false);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                finish(true);
            }
        });


        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptBuilder.setTitle(params.title);
        promptBuilder.setDescription(params.reason);
        promptBuilder.setNegativeButtonText(call1.getString(StringResources.plugin_cancel));

        biometricPrompt.authenticate(promptBuilder.build());

    }

    /**
     * 检测设备生物识别是否可用（验证时只允许生物识别）
     */
    public void deviceOwnerAuthAvailable(JSONObject call, PluginCall call1, PluginCallback callback) {
        final BiometricManager biometricManager = BiometricManager.from(call1);
        CallbackHelper.respond(biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS,callback);
    }
}
