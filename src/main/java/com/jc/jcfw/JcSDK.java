/*
 * Exposes static entry points that Unity calls for wallet deep links, QR display and scanning,
 * event logging and in-app billing, and routes results back. All billing calls share one PayClient
 * that is fetched lazily and kept in a static field. Wallet and QR calls go through the
 * MainActivity.app instance or the UIManager singleton. Results return to Unity either through the
 * UnityCallback registered in initCommonCB or as a JSON string sent by UnitySendMessage to a fixed
 * object and method. Proxy callbacks are instead posted on the default EventBus.
 */
package com.jc.jcfw;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belrinia.games.release.MainActivity;
import com.belrinia.games.release.ui.UIManager;
import com.belrinia.games.release.webpage.events.ProxyCBEvent;
import com.google.common.base.Strings;
import com.jc.jcfw.google.PayClient;
import com.jc.jcfw.util.UIUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Unity and native wallet, QR, analytics and billing features; initCommonCB
 * must run before csCallback is used.
 */
public class JcSDK {

    private static final String TAG = JcSDK.class.getSimpleName();
    /**
     * Set only by initCommonCB and null until then, so calling csCallback earlier throws a
     * NullPointerException.
     */
    private static UnityCallback commonCB;
    private static PayClient payClient;



    public static void initCommonCB(UnityCallback cb){
        Log.i(TAG, "call init common callback from unity");
        commonCB = cb;
    }

    /**
     * Type is 1 only for names that begin with "js_", otherwise 0; a null name throws.
     */
    public static void csCallback(String cbname, String data){
        // Objects.equals only rules out the empty name, and indexOf == 0 is a prefix test:
        // "js_login" gives type 1, while "my_js_x" gives type 0.
        if(!Objects.equals(cbname, "") && cbname.indexOf("js_") == 0){
            commonCB.nativeCallback(cbname, data, 1);
        }else{
            commonCB.nativeCallback(cbname, data, 0);
        }
    }

    /** 连接钱包 */
    public static void toWallet(String uri){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.i(TAG, uri);
        // If no installed app handles the URI's scheme, startActivity throws
        // ActivityNotFoundException and the catch opens a download page in a browser instead.
        try {
            intent.setData(Uri.parse(uri));
            MainActivity.app.startActivity(intent);
        }catch (ActivityNotFoundException e){
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            String downLoadLink = "";
            // The download page is picked by URI prefix, and any unrecognised scheme falls through
            // to the last, default page.
            if(uri.startsWith("imtokenv2")){
                downLoadLink = "https://token.im/download";
            }else if(uri.startsWith("okx://")){
                downLoadLink = "https://www.okx.com/download";
            }else{
                downLoadLink = "https://metamask.io/download/";
            }
            intent2.setData(Uri.parse(downLoadLink));
            MainActivity.app.startActivity(intent2);
        }
    }

    public static void showQRCode(String desc, String content){
        // desc is not used; only content is passed on, with an empty third argument.
        UIUtils.showQRCode(MainActivity.app, content, "");
    }

    public static void scanQRCode(String cbkey, String title){
        UIManager.getSingleton().showQRScan(cbkey, title);
    }
    /** 事件上报 */
    public static void logEvent(String content){
        MainActivity.app.logEvent(content);
    }

    /**
     * 查询商品
     * @param skukeys  以逗号分隔
     */
    public static void queryProducts(String cbkey, String skukeys){
        Log.i(TAG, "queryProducts with: " + skukeys);
        // Created on first use by any billing call.
        if(payClient == null){
            payClient = PayClient.getInstance();
        }
        List<String> skus = new ArrayList<>();
        // Splits on commas without trimming, so "a, b" yields "a" and " b". A string with no comma
        // becomes a one-element list, even when it is empty.
        if(skukeys.contains(",")){
            skus.addAll(Arrays.asList(skukeys.split(",")));
        }else{
            skus.add(skukeys);
        }
        payClient.queryProductList(cbkey, skus);
    }

    /**
     * 购买商品
     */
    public static void buyProduct(String cbkey, String skukey, String extra){
        Log.i(TAG, "buyProduct with: " + skukey);
        if(payClient == null){
            payClient = PayClient.getInstance();
        }
        payClient.buyOne(cbkey, skukey, extra);
    }

    /**
     * 查询充值结果
     */
    public static void queryPurchase(String cbkey){
        Log.i(TAG, "queryPurchase");
        if(payClient == null){
            payClient = PayClient.getInstance();
        }
        payClient.queryPurchase(cbkey);
    }

    /**
     * Reaches whichever subscribers are registered on the default EventBus, not Unity directly.
     */
    public static void onProxyCB(String callback_name, String message){
        EventBus.getDefault().post(new ProxyCBEvent(callback_name, message));
    }

    public static void nativeCb(String cb, String err, String result){
        toUnity(cb, err, result);
    }

    /**
     * Unpacks the NativeResult getters into the same JSON path as the string overload.
     */
    public static void nativeCb(NativeResult nr){
        toUnity(nr.getFunid(), nr.getError(), nr.getDataStr());
    }

    /**
     * Success means err is null or empty. It then sends errcode 0 plus data; otherwise errcode 1
     * plus errmessage and no data. A null value leaves its key out.
     */
    public static void toUnity(String cb, String err, String result){
        // Example: toUnity("f1", null, "x") sends {"funid":"f1","errcode":0,"data":"x"}, while
        // toUnity("f1", "bad", "x") sends {"funid":"f1","errcode":1,"errmessage":"bad"} and drops
        // "x".
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("funid", cb);
            if(Strings.isNullOrEmpty(err)){
                resultObj.put("errcode", 0);
                resultObj.put("data", result);
            }else{
                resultObj.put("errcode", 1);
                resultObj.put("errmessage", err);
            }
        } catch (JSONException e) {
            Log.e(TAG,"JSONException: " + e.getMessage());
        }
        // Sent even after a JSONException, with whatever fields were set.
        UnityPlayer.UnitySendMessage("WalletPanel1", "onNativeCallback", resultObj.toString());

    }

}
