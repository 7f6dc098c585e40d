/*
 * Handles an Apple sign-in redirect delivered as a VIEW intent by reading the error, state and
 * token query parameters from its URI, passing them to JcSDK.nativeCb, then closing.
 */
package com.belrinia.games.release.apple;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.jc.jcfw.JcSDK;

public class AppleLoginCbActivity extends Activity {
    private static final String TAG = AppleLoginCbActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"receive apple login callback");
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // Only VIEW intents are handled and finished; any other action leaves the activity open.
        if(Intent.ACTION_VIEW.equals(action)){
            String err,state,tk;
            err = data.getQueryParameter("error");
            state = data.getQueryParameter("state");
            // A non-empty error wins, so the token is never read and is passed as null.
            if(err!=null && !err.isEmpty()){
                JcSDK.nativeCb(state,err,null);
            }else{
                tk = data.getQueryParameter("token");
                JcSDK.nativeCb(state,null,tk);
            }
            finish();
        }
    }
}
