/*
 * Stand-in for the TikTok OpenSDK's API: handleIntent reads the answer that the TikTok app puts
 * into the intent's extras (the EXTRA_ keys below) and hands it on to the handler as an
 * Authorization.Response or a Share.Response; an intent with no answer goes to onErrorIntent.
 */
package com.bytedance.sdk.open.tiktok.api;

import android.content.Intent;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;

public class TikTokOpenApi {
    /** int: Authorization.TYPE for a login answer, Share.TYPE for a share answer. */
    public static final String EXTRA_TYPE = "tiktok_type";
    public static final String EXTRA_STATE = "tiktok_state";
    public static final String EXTRA_AUTH_CODE = "tiktok_auth_code";
    public static final String EXTRA_ERROR_CODE = "tiktok_error_code";
    public static final String EXTRA_ERROR_MSG = "tiktok_error_msg";

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == Authorization.TYPE) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp = auth;
        } else if (type == Share.TYPE) {
            resp = new Share.Response();
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.state = intent.getStringExtra(EXTRA_STATE);
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }
}
