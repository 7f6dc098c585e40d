/*
 * Bridges page JavaScript to the app: pageCall wraps each incoming string in a WebPageEvent and
 * posts it to the default EventBus for subscribers.
 */
package com.belrinia.games.release.webpage;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belrinia.games.release.webpage.events.WebPageEvent;

import org.greenrobot.eventbus.EventBus;

public class WalletInterface {
    Context mContext;
    public WalletInterface(Context c){
        mContext = c;
    }
    @JavascriptInterface
    public void pageCall(String data) {
        EventBus.getDefault().post(new WebPageEvent(data));
    }
}
