/*
 * Stand-in for the TikTok OpenSDK's request from the TikTok app.
 */
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
