package com.jc.jcfw.security;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belrinia.games.release.R;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * BiometricHelper create BiometricPrompt and BiometricPrompt.PromptInfo instances
 */
public class BiometricHelper {
    private static final String TAG = BiometricHelper.class.getSimpleName();

    // custom error code
    public static final int ERROR_BIOMETRIC_FAIL = 100;
    /**
     * Codes sent through BiometricResult alongside the error codes passed by BiometricPrompt.
     */
    public static final int ERROR_BIOMETRIC_NO_CIPHER = 101;

    /**
     * Creates Biometric prompt info
     */
    public static BiometricPrompt.PromptInfo createPromptInfo(Context context) {
        // Before Android 11 a CryptoObject can't be unlocked with DEVICE_CREDENTIAL, so only strong
        // biometrics, and then a negative button is needed. Allowing DEVICE_CREDENTIAL means no
        // negative button may be set on this builder, or build() throws.
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.prompt_info_title))
                .setSubtitle(context.getString(R.string.prompt_info_subtitle))
                .setDescription(context.getString(R.string.prompt_info_description))
                .setConfirmationRequired(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .setNegativeButtonText(context.getString(R.string.dlg_cancel))
                    .build();
        }
        return builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                        | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build();
    }

    /**
     * Creates biometric prompt instance
     */
    public static BiometricPrompt createBiometricPrompt(FragmentActivity activity, Consumer<BiometricResult> callback) {
        // Callbacks run on the main thread, so the consumer may touch UI directly.
        Executor executor = ContextCompat.getMainExecutor(activity.getApplicationContext());

        return new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.i(TAG, "Authentication error: " + errorCode + " | " + errString);
                callback.accept(new BiometricResult(errorCode, (String) errString));

                // Called when an unrecoverable error has been encountered and the operation is
                // complete. No additional callbacks will be invoked.
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called when a biometric is valid but not recognized. An authentication attempt
                // is not terminated by this error and the user may attempt to authenticate
                // again.
                Log.i(TAG, "Authentication failed!");
                // Not final: this can fire several times during one prompt, before a success or an
                // error ends it.
                callback.accept(new BiometricResult(ERROR_BIOMETRIC_FAIL, "Authentication failed"));

            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Called when a biometric is recognized.
                Log.i(TAG, "Authentication succeeded!");
                // The prompt must be started with a CryptoObject. A null cipher inside it becomes
                // ERROR_BIOMETRIC_NO_CIPHER.
                callback.accept(new BiometricResult(result.getCryptoObject().getCipher()));
            }
        });
    }
}
