/*
 * Stand-in for the TikTok OpenSDK's entry point: init keeps the configuration, create gives the
 * API that reads the TikTok app's answers (null before init, as there is no client key yet).
 */
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    private static final String TAG = "TikTokOpenApiFactory";
    private static TikTokOpenConfig sConfig;

    public static boolean init(TikTokOpenConfig config) {
        sConfig = config;
        Log.i(TAG, "TikTok OpenSDK set up with client key " + config.clientKey);
        return true;
    }

    public static TikTokOpenApi create(Activity activity) {
        return sConfig == null ? null : new TikTokOpenApi();
    }
}
