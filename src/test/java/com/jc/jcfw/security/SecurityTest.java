/*
 * Checks under Robolectric that CryptographyManagerImpl's ciphers round-trip a string under each
 * key alias and refuse a wrong key or IV. It also checks that BiometricHelper's prompt reports
 * each outcome as a BiometricResult: a rejected touch, a success carrying the same Cipher, or a
 * platform error. AndroidKeyStoreProvider is installed before every test, and specOf later gives
 * back the KeyGenParameterSpec recorded for an alias. The Sensor shadow records each platform
 * authenticate call so that recognize can finish that session with a success. Prompt steps
 * alternate with idling the main looper so that posted callbacks run before the next step or
 * assertion.
 */
package com.jc.jcfw.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.belrinia.games.release.R;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/** Keystore encryption and the biometric prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityTest.Sensor.class)
public class SecurityTest {

    /**
     * The sensor: Robolectric's prompt, except that a success hands back the CryptoObject that
     * the prompt was started with, as a device does (Robolectric's gives none).
     */
    @Implements(android.hardware.biometrics.BiometricPrompt.class)
    public static class Sensor extends ShadowBiometricPrompt {
        /**
         * Static, so the static recognize can reach them; each authenticate overwrites all three,
         * so recognize answers the most recent session.
         */
        private static android.hardware.biometrics.BiometricPrompt.CryptoObject crypto;
        private static Executor executor;
        private static android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        @Override
        protected void authenticate(android.hardware.biometrics.BiometricPrompt.CryptoObject crypto,
                CancellationSignal cancel, Executor executor,
                android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback) {
            // Robolectric's own handling runs first, so failCurrentSessionOnce and
            // authenticateCurrentSessionWithError still act on this session.
            super.authenticate(crypto, cancel, executor, callback);
            Sensor.crypto = crypto;
            Sensor.executor = executor;
            Sensor.callback = callback;
        }

        static void recognize() {
            // The result's constructor is not public, hence reflection. It gets the CryptoObject
            // saved by authenticate, which is what lets the tests assertSame on the Cipher.
            android.hardware.biometrics.BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                    android.hardware.biometrics.BiometricPrompt.AuthenticationResult.class,
                    ClassParameter.from(android.hardware.biometrics.BiometricPrompt.CryptoObject.class, crypto),
                    ClassParameter.from(int.class, 1));
            // Delivered on the executor the prompt passed in rather than on the caller's stack, so
            // the result can appear only once that executor's work runs.
            executor.execute(() -> callback.onAuthenticationSucceeded(result));
        }
    }
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own manager.
     */
    private final CryptographyManager crypto = new CryptographyManagerImpl();

    @Before
    public void installDeviceKeystore() {
        // Runs before every test, so the cipher calls below go through this provider and specOf
        // has a record to return.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void encryptedDataDecryptsUnderItsKeyAndIvOnly() {
        // Two aliases, each decrypting with the IV that its own encryption produced.
        for (String key : new String[]{"acct1", "acct2"}) {
            EncryptedData data = crypto.encryptData("s3cret pass", crypto.getInitializedCipherForEncryption(key));
            Cipher decrypt = crypto.getInitializedCipherForDecryption(key, data.getInitializationVector());
            assertEquals("s3cret pass", crypto.decryptData(data.getCiphertext(), decrypt));
        }

        EncryptedData data = crypto.encryptData("s3cret pass", crypto.getInitializedCipherForEncryption("acct1"));
        Cipher otherKey = crypto.getInitializedCipherForDecryption("acct2", data.getInitializationVector());
        // Either outcome passes: decryptData may return other text or throw with this message. A
        // failed assertNotEquals is an AssertionError, not a RuntimeException, so the catch cannot
        // hide it.
        try {
            assertNotEquals("s3cret pass", crypto.decryptData(data.getCiphertext(), otherKey));
        } catch (RuntimeException e) {
            assertEquals("Failed to decrypt data", e.getMessage());
        }
        // An IV of eight zero bytes must be refused when the cipher is initialized, before any
        // data is decrypted.
        RuntimeException badIv = assertThrows(RuntimeException.class,
                () -> crypto.getInitializedCipherForDecryption("acct1", new byte[8]));
        assertEquals("Failed to initialize Cipher for decryption", badIv.getMessage());
    }

    @Test
    public void promptGivesTheCipherOrTheError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The prompt's texts must come from these string resources.
        BiometricPrompt.PromptInfo info = BiometricHelper.createPromptInfo(activity);
        assertEquals(activity.getString(R.string.prompt_info_title), info.getTitle());
        assertEquals(activity.getString(R.string.prompt_info_subtitle), info.getSubtitle());
        assertEquals(activity.getString(R.string.prompt_info_description), info.getDescription());

        List<BiometricResult> results = new ArrayList<>();
        Cipher cipher = crypto.getInitializedCipherForEncryption("bio");
        // Each BiometricResult the helper reports is appended here, so indices 0, 1 and 2 follow
        // the order of outcomes across both sessions.
        BiometricPrompt prompt = BiometricHelper.createBiometricPrompt(activity, results::add);

        prompt.authenticate(info, new BiometricPrompt.CryptoObject(cipher));
        shadowOf(Looper.getMainLooper()).idle();
        // A rejected touch keeps the session open. It becomes result 0, an error with
        // ERROR_BIOMETRIC_FAIL, and the recognize that follows in the same session still yields
        // result 1.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        Sensor.recognize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BiometricHelper.ERROR_BIOMETRIC_FAIL, results.get(0).getErrcode());
        assertTrue(results.get(0).isError());
        // assertSame, not assertEquals: the Cipher given to authenticate must come back unchanged
        // through Sensor and the helper.
        assertSame(cipher, results.get(1).getCipher());

        // A second session on the same prompt and cipher; its one result lands at index 2.
        prompt.authenticate(info, new BiometricPrompt.CryptoObject(cipher));
        shadowOf(Looper.getMainLooper()).idle();
        // A platform error ends the session and must pass its code and message through with no
        // cipher.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BiometricPrompt.ERROR_LOCKOUT, results.get(2).getErrcode());
        assertEquals("Too many attempts", results.get(2).getErrmsg());
        assertNull(results.get(2).getCipher());
    }

    @Test
    public void keyNeedsThePromptThatTheDeviceCanShow() {
        // The cipher call must leave a spec for this alias, which specOf then reads.
        crypto.getInitializedCipherForEncryption("gated");
        KeyGenParameterSpec spec = AndroidKeyStoreProvider.specOf("gated");
        assertTrue(spec.isUserAuthenticationRequired());
        // Zero seconds means the key needs a fresh authentication for every use, which ties each
        // cipher to one prompt.
        assertEquals(0, spec.getUserAuthenticationValidityDurationSeconds());
        assertEquals(KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL,
                spec.getUserAuthenticationType());

        // Android 10: no screen lock for a CryptoObject, so strong biometrics or the cancel button.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection, with Q being Android 10.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            // A new alias, so the key behind this cipher is made while SDK_INT reads Q.
            Cipher cipher = crypto.getInitializedCipherForEncryption("gated10");
            assertEquals(KeyProperties.AUTH_BIOMETRIC_STRONG,
                    AndroidKeyStoreProvider.specOf("gated10").getUserAuthenticationType());
            BiometricPrompt.PromptInfo info = BiometricHelper.createPromptInfo(activity);
            // Device credential is not allowed here, so the prompt must carry its own cancel
            // button text.
            assertEquals(activity.getString(R.string.dlg_cancel), info.getNegativeButtonText());

            List<BiometricResult> results = new ArrayList<>();
            BiometricHelper.createBiometricPrompt(activity, results::add)
                    .authenticate(info, new BiometricPrompt.CryptoObject(cipher));
            shadowOf(Looper.getMainLooper()).idle();
            Sensor.recognize();
            shadowOf(Looper.getMainLooper()).idle();
            // Even at Q, a success still hands back the same Cipher.
            assertSame(cipher, results.get(0).getCipher());
        } finally {
            // Restored in the finally so that later tests see the real level even if an assertion
            // fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
