/*
 * Receives results from the TikTok SDK. onCreate hands the launching intent to a TikTokOpenApi,
 * which calls back into onResp or onErrorIntent. Authorization and share responses are forwarded
 * to JcSDK.nativeCb, keyed by the response state, and the activity then finishes. Requests, and
 * responses of any other type, are ignored and leave the activity open.
 */
package com.belrinia.games.release.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.jc.jcfw.JcSDK;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {
    private final static String TAG = TikTokEntryActivity.class.getSimpleName();
    TikTokOpenApi ttOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttOpenApi = TikTokOpenApiFactory.create(this);
        ttOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof Authorization.Response) {
            Authorization.Response response = (Authorization.Response) resp;
            // Error code 0 means success, and the authorization code goes in the result slot. Any
            // other code sends the SDK's error message in the error slot instead.
            if (response.errorCode == 0) {
                JcSDK.nativeCb(response.state, null, response.authCode);
            } else {
                JcSDK.nativeCb(response.state, response.errorMsg, null);
            }
            finish();
        } else if (resp.getType() == 4) {
            // share response
            Share.Response response = (Share.Response) resp;
            Log.i(TAG, "share result code：" + response.errorCode + " errorMessage：" + response.errorMsg);

            if (response.errorCode == 0) {
                // A share result carries no payload, so the string "1" marks success.
                JcSDK.nativeCb(response.state, null, "1");
            } else {
                JcSDK.nativeCb(response.state, response.errorMsg, null);
            }
            finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // No response exists here, so there is no state to use and null is passed as the key. The
        // activity is not finished on this path.
        JcSDK.nativeCb(null, "error intent", null);
    }
}
