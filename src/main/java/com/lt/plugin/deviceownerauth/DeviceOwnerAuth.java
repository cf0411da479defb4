/*
 * Shows a biometric prompt titled and described from the JSON parameters and reports success or
 * failure as a boolean through the plugin callback. A second method reports whether weak-class
 * biometrics are usable. The prompt's callbacks run on the call's main executor.
 */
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
    public void deviceOwnerAuth(JSONObject params, PluginCall call, PluginCallback callback) {
        final AuthParams authParams = DisplayUtil.fromJson(params.toString(), AuthParams.class);
        // If parsing yields null, the method returns and the callback is never answered.
        if (authParams == null) {
            return;
        }

        Executor executor = ContextCompat.getMainExecutor(call);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(call, executor, new BiometricPrompt.AuthenticationCallback() {

            private void finish(boolean success) {
                CallbackHelper.respond(success,callback);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                finish(false);
            }

            // A rejected biometric goes to onAuthenticationFailed, which is not overridden here,
            // so the prompt stays open for another try.
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                finish(true);
            }
        });


        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptBuilder.setTitle(authParams.title);
        promptBuilder.setDescription(authParams.reason);
        // Without device-credential fallback, build() requires negative button text.
        promptBuilder.setNegativeButtonText(call.getString(StringResources.plugin_cancel));

        biometricPrompt.authenticate(promptBuilder.build());

    }

    /**
     * 检测设备生物识别是否可用（验证时只允许生物识别）
     */
    public void deviceOwnerAuthAvailable(JSONObject params, PluginCall call, PluginCallback callback) {
        final BiometricManager biometricManager = BiometricManager.from(call);
        // True only for BIOMETRIC_SUCCESS; any other status, such as none enrolled, gives false.
        CallbackHelper.respond(biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS,callback);
    }
}
