/*
 * Handles the redirect that ends a browser OAuth login. For a VIEW intent it reads state, error
 * and token from the callback URI, passes them to JcSDK.nativeCb keyed by state, then opens
 * MainActivity and finishes itself.
 */
package com.belrinia.games.release.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belrinia.games.release.MainActivity;
import com.jc.jcfw.JcSDK;

public class OAuthLoginCbActivity extends Activity {
    private final static String TAG = OAuthLoginCbActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "receive oauth login callback");
        Intent intent = getIntent();
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        String error = uri.getQueryParameter("error");
        String state = uri.getQueryParameter("state");
        // A non-empty error wins and the token is not read, giving (state, error, null). Otherwise
        // the result is (state, null, token), and token is null when the URI has no token
        // parameter.
        if (error != null && !error.isEmpty()) {
            JcSDK.nativeCb(state, error, null);
        } else {
            String token = uri.getQueryParameter("token");
            JcSDK.nativeCb(state, null, token);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
