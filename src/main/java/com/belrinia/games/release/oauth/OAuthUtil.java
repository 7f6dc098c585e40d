/*
 * Starts an OAuth authorization in the browser through AppAuth, driven by a JSON config string.
 * startLogin reads endpoint, client_id, response_type, redirect_uri, scopes and an optional
 * response_mode, and builds a request carrying the caller's state. It then launches the
 * authorization intent from the held Activity. A missing required key throws JSONException from
 * getString before anything is launched. The result does not come back through this method; it
 * arrives later through the redirect.
 */
package com.belrinia.games.release.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthUtil {
    private final Activity mActivity;

    public OAuthUtil(Activity activity) {
        mActivity = activity;
    }

    public void startLogin(String state, String config) throws JSONException {
        JSONObject cfg = new JSONObject(config);
        AuthorizationServiceConfiguration oAuthConfig = new AuthorizationServiceConfiguration(
                Uri.parse(cfg.getString("endpoint")),
                // token endpoint
                Uri.parse("")
        );
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                oAuthConfig,
                cfg.getString("client_id"),
                cfg.getString("response_type"),
                Uri.parse(cfg.getString("redirect_uri"))
        );
        // Scopes are split on runs of spaces, so "openid  email" yields two scopes.
        String[] scopes = cfg.getString("scopes").split(" +");
        if (cfg.has("response_mode")) {
            builder.setResponseMode(cfg.getString("response_mode"));
        }
        // Passing null to setCodeVerifier leaves PKCE out of the request. The state is reused as
        // the nonce, so the same value comes back for matching in the callback.
        AuthorizationRequest authRequest = builder
                .setScopes(scopes)
                .setCodeVerifier(null, null, null)
                .setState(state)
                .setNonce(state)
                .build();

        AuthorizationService authorizationService = new AuthorizationService(mActivity);
        Intent authIntent = authorizationService.getAuthorizationRequestIntent(authRequest);

        mActivity.startActivity(authIntent);
        // The intent has already been handed to the system, so the service can be released right
        // after launching it.
        authorizationService.dispose();
    }
}
