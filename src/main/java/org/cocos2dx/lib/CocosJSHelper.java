/*
 * Keeps one static Android Context set through initJSEnv and hands wallet configuration strings
 * straight to native code.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class CocosJSHelper
{
    private static final String TAG = "CocosJSHelper";
    /**
     * Stays null until initJSEnv runs, so getContext returns null before then.
     */
    private static Context sContext = null;

    public static void initJSEnv(Context context)
    {
        sContext = context;
    }

    public static Context getContext()
    {
        return sContext;
    }

    private static native void nativeJSInit(String config);
    private static native void initNativeWallet(String config);
    /**
     * Calling this before the backing native library is loaded throws UnsatisfiedLinkError.
     */
    public static void initWallet(String config)
    {
        initNativeWallet(config);
    }
}
