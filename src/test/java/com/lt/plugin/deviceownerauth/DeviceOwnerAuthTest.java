/*
 * Robolectric tests for the DeviceOwnerAuth plug-in. Availability is checked against the shadowed
 * BiometricManager. The prompt's title, description and Cancel button are read from the shadowed
 * BiometricPrompt. Success answers code 0, and errors or unavailability answer 1.
 */
package com.lt.plugin.deviceownerauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.lt.plugin.PluginCall;
import com.lt.plugin.RecordingCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class DeviceOwnerAuthTest {

    private final DeviceOwnerAuth auth = new DeviceOwnerAuth();
    private final PluginCall call = Robolectric.buildActivity(PluginCall.class).setup().get();

    private void canAuthenticate(boolean can) {
        // Sets what the shadowed BiometricManager of the activity reports from canAuthenticate.
        ShadowBiometricManager manager = Shadow.extract(call.getSystemService(android.hardware.biometrics.BiometricManager.class));
        manager.setCanAuthenticate(can);
    }

    @Test
    public void availableAnswersWhetherTheDeviceCanAuthenticate() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        canAuthenticate(true);
        auth.deviceOwnerAuthAvailable(new JSONObject(), call, callback);
        assertEquals(0, callback.code);
        canAuthenticate(false);
        // The same callback is reused, so the second answer overwrites its code.
        auth.deviceOwnerAuthAvailable(new JSONObject(), call, callback);
        assertEquals(1, callback.code);
    }

    /** A device with a screen lock and no enrolled biometrics. */
    @Implements(BiometricManager.class)
    public static class ScreenLockOnly {
        @Implementation
        protected int canAuthenticate(int authenticators) {
            // Reports success only when DEVICE_CREDENTIAL is among the requested authenticators
            // and "none enrolled" otherwise, which models a device with only a PIN or pattern.
            return (authenticators & Authenticators.DEVICE_CREDENTIAL) != 0
                    ? BiometricManager.BIOMETRIC_SUCCESS : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }
    }

    @Test
    @Config(shadows = ScreenLockOnly.class)
    public void aScreenLockAloneIsNotAvailableAsThePromptAllowsBiometricsOnly() {
        RecordingCallback callback = new RecordingCallback();
        auth.deviceOwnerAuthAvailable(new JSONObject(), call, callback);
        assertEquals(1, callback.code);
    }

    private RecordingCallback prompt() throws Exception {
        canAuthenticate(true);
        RecordingCallback callback = new RecordingCallback();
        auth.deviceOwnerAuth(new JSONObject("{\"title\":\"Sign in\",\"reason\":\"Confirm it is you\"}"), call, callback);
        // The prompt appears through main-looper work, so the looper is idled before
        // ShadowBiometricPrompt is read.
        shadowOf(Looper.getMainLooper()).idle();
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Sign in", prompt.getTitle());
        assertEquals("Confirm it is you", prompt.getDescription());
        assertEquals("Cancel", prompt.getNegativeButtonText());
        return callback;
    }

    @Test
    public void successAnswersZero() throws Exception {
        RecordingCallback callback = prompt();
        // The shadow fires the success callback, and idling delivers the plug-in's answer of 0.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callback.code);
    }

    @Test
    public void errorAnswersOne() throws Exception {
        RecordingCallback callback = prompt();
        // Any authentication error, here missing hardware, maps to code 1.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "no sensor");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.code);
    }
}
