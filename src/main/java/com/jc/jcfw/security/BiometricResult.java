/*
 * Carries the outcome of a biometric prompt: either the unlocked Cipher, or an error flag with a
 * code and a message. The Cipher constructor turns a null cipher into the error
 * ERROR_BIOMETRIC_NO_CIPHER, so callers check isError before using getCipher.
 */
package com.jc.jcfw.security;

import javax.crypto.Cipher;

/**
 * BiometricResult class used to return Cipher in case of authentication success and to return error in case of error
 */
public class BiometricResult {
    private Cipher cipher;
    private boolean error;
    private int errcode;
    private String errmsg;

    public BiometricResult(Cipher cipher) {
        if (cipher != null) {
            this.cipher = cipher;
            this.error = false;
        } else {
            this.error = true;
            this.errcode = BiometricHelper.ERROR_BIOMETRIC_NO_CIPHER;
            this.errmsg = "cipher is null";
        }
    }

    /**
     * Always marks an error; the codes are either the prompt's error codes or the custom ones in
     * BiometricHelper.
     */
    public BiometricResult(int errorCode, String errorMsg) {
        this.error = true;
        this.errcode = errorCode;
        this.errmsg = errorMsg;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
