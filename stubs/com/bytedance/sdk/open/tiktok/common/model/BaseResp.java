/*
 * Stand-in for the TikTok OpenSDK's answer from the TikTok app: 0 as errorCode is success.
 */
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String state;

    public abstract int getType();
}
