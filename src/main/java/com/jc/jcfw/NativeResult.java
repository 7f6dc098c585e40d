/*
 * Mutable holder of three strings, a function id, an error text and a data string, each read or
 * replaced through its own getter and setter.
 */
package com.jc.jcfw;

public class NativeResult {
    private String funid;
    /**
     * Sets all three fields at once and stores each argument without any check, so null is kept as
     * given.
     */
    public NativeResult(String funid, String error, String dataStr) {
        this.funid = funid;
        this.error = error;
        this.dataStr = dataStr;
    }
    private String error;
    private String dataStr;

    public String getFunid() {
        return funid;
    }

    public void setFunid(String funid) {
        this.funid = funid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

}
