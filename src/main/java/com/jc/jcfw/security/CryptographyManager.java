/*
 * Gets Ciphers bound to a named key, for encryption or for decryption with a given IV, and
 * encrypts or decrypts text with them.
 */
package com.jc.jcfw.security;

import javax.crypto.Cipher;

public interface CryptographyManager {

    Cipher getInitializedCipherForEncryption(String keyName);

    Cipher  getInitializedCipherForDecryption(String keyName, byte[] initializationVector);

    EncryptedData encryptData(String plaintext, Cipher cipher);

    String decryptData(byte[] ciphertext, Cipher cipher);
}
