package com.jc.jcfw.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * CryptographyManagerImpl perform encryptData and decryptData on a byte array and provide Cipher
 * that can be used in conjunction with BiometricPrompt
 */
public class CryptographyManagerImpl implements CryptographyManager {
    /**
     * Any failure is rethrown unchecked, so callers see a RuntimeException rather than a checked
     * one.
     */
    @Override
    public Cipher getInitializedCipherForEncryption(String keyName) {
        try {
            Cipher cipher = getCipher();
            SecretKey secretKey = getOrCreateSecretKey(keyName);
            // No IV is passed, so the cipher picks a random one; encryptData reads it back with
            // getIV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            return cipher;
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize Cipher for encryption", e);
        }
    }

    @Override
    public Cipher getInitializedCipherForDecryption(String keyName, byte[] initializationVector) {
        try {
            Cipher cipher = getCipher();
            // Creates the key if it is missing. A newly created key cannot decrypt older data, so
            // doFinal fails.
            SecretKey secretKey = getOrCreateSecretKey(keyName);
            IvParameterSpec ivParams = new IvParameterSpec(initializationVector);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);

            return cipher;
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize Cipher for decryption", e);
        }
    }

    @Override
    public EncryptedData encryptData(String plaintext, Cipher cipher) {
        try {
            final byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes(Charset.defaultCharset()));
            // The IV, 16 bytes for AES-CBC, must be kept with the ciphertext; decryption is
            // impossible without it.
            return new EncryptedData(encryptedBytes, cipher.getIV());
        } catch (Exception e) {
            throw new RuntimeException("Failed to encrypt data", e);
        }
    }

    @Override
    public String decryptData(byte[] ciphertext, Cipher cipher) {
        try {
            final byte[] decryptedBytes = cipher.doFinal(ciphertext);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("Failed to decrypt data", e);
        }
    }

    private Cipher getCipher() throws Exception {
        // Must match the block mode and padding set on the key below, or init is rejected for keys
        // already stored.
        return Cipher.getInstance("AES/CBC/PKCS7Padding");
    }

    private SecretKey getOrCreateSecretKey(String keyName) throws Exception {
        // If Secretkey was previously created for that keyName, then grab and return it.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null); // Keystore must be loaded before it can be accessed
        // Keystore entries use no password, hence null.
        SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
        if (key != null) {
            return key;
        }

        // if you reach here, then a new SecretKey must be generated for that keyName
        KeyGenParameterSpec.Builder paramsBuilder = new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        paramsBuilder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
        paramsBuilder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        paramsBuilder.setKeySize(256);
        // Each use of the key needs the biometric prompt's CryptoObject: from Android 11 (0) the
        // device credential unlocks it too, as the prompt allows; before that (-1) only biometrics.
        paramsBuilder.setUserAuthenticationRequired(true);
        paramsBuilder.setUserAuthenticationValidityDurationSeconds(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 0 : -1);

        KeyGenParameterSpec keyGenParams = paramsBuilder.build();
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore");

        keyGenerator.init(keyGenParams);
        // Stored in AndroidKeyStore under keyName; later calls reuse it instead of generating a
        // new one.
        return keyGenerator.generateKey();
    }


}
