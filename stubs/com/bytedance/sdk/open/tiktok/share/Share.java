/*
 * Stand-in for the TikTok OpenSDK's share answer.
 */
package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class Share {
    public static final int TYPE = 4;

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
