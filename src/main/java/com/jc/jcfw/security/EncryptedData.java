package com.jc.jcfw.security;

/**
 * What encryptData returns: the ciphertext and the initialization vector needed to decrypt it.
 */
public class EncryptedData {
    private final byte[] ciphertext;
    private final byte[] initializationVector;

    public EncryptedData(byte[] ciphertext, byte[] initializationVector) {
        this.ciphertext = ciphertext;
        this.initializationVector = initializationVector;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getInitializationVector() {
        return initializationVector;
    }
}
