/*
 * Declares one callback method that takes a name, a data string and an integer type.
 */
package com.jc.jcfw;

public interface UnityCallback {
    void nativeCallback(String cbname, String data, int type);
}
