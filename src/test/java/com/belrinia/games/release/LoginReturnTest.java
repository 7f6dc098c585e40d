/*
 * Delivers login and share returns the way Android would. Browser deep links are resolved through
 * the manifest to AppleLoginCbActivity and OAuthLoginCbActivity. The authorization request that
 * OAuthUtil builds is opened in a browser. Answer intents built here are handed to
 * TikTokEntryActivity. Each return is checked through the last JSON message sent to Unity: state
 * becomes funid, and either the token or code goes in data or the error goes in errmessage with
 * errcode 1.
 */
package com.belrinia.games.release;

import static com.belrinia.games.release.AndroidHost.installBrowser;
import static com.belrinia.games.release.AndroidHost.lastToUnity;
import static com.belrinia.games.release.AndroidHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belrinia.games.release.apple.AppleLoginCbActivity;
import com.belrinia.games.release.oauth.OAuthLoginCbActivity;
import com.belrinia.games.release.oauth.OAuthUtil;
import com.belrinia.games.release.tiktokapi.TikTokEntryActivity;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Apple, OAuth and TikTok login returns. */
@RunWith(RobolectricTestRunner.class)
public class LoginReturnTest {

    /** A deep link as the browser sends it, resolved through the manifest. */
    private static <T extends Activity> T openDeepLink(MainActivity app, String link, Class<T> expected) {
        // Browsers add the BROWSABLE category to links they open, so only activities whose intent
        // filters include that category can match here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // Asserting the resolved class first means that a manifest change sending the scheme
        // elsewhere fails at this line, not later as a missing message.
        assertEquals(expected.getName(), target.activityInfo.name);
        // setup runs create, start and resume with the link as the activity's intent, and by the
        // time it ends the result has been sent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void appleReturnSendsTheTokenOrTheError() {
        MainActivity app = startApp();
        // Here the state s1 becomes the funid and the token t1 becomes the data. In the next link,
        // the error parameter gives errcode 1 with the text denied.
        openDeepLink(app, "com.belrinia.games.release://applelogin?state=s1&token=t1", AppleLoginCbActivity.class);
        assertEquals("{\"funid\":\"s1\",\"errcode\":0,\"data\":\"t1\"}", lastToUnity());
        openDeepLink(app, "com.belrinia.games.release://applelogin?state=s2&error=denied", AppleLoginCbActivity.class);
        assertEquals("{\"funid\":\"s2\",\"errcode\":1,\"errmessage\":\"denied\"}", lastToUnity());
    }

    @Test
    public void oauthReturnSendsTheResultAndGoesBackToTheGame() {
        MainActivity app = startApp();
        OAuthLoginCbActivity ok = openDeepLink(app, "com.belrinia.games.release://oauthlogin?state=s1&token=t1", OAuthLoginCbActivity.class);
        assertEquals("{\"funid\":\"s1\",\"errcode\":0,\"data\":\"t1\"}", lastToUnity());
        // After a successful return, the callback activity starts MainActivity so the player lands
        // back in the game.
        assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        openDeepLink(app, "com.belrinia.games.release://oauthlogin?state=s2&error=denied", OAuthLoginCbActivity.class);
        assertEquals("{\"funid\":\"s2\",\"errcode\":1,\"errmessage\":\"denied\"}", lastToUnity());
    }

    @Test
    public void oauthLoginOpensTheAuthorizationRequestInTheBrowser() throws JSONException {
        MainActivity app = startApp();
        installBrowser();
        // The config is one JSON object; each key shown here turns into a query parameter of the
        // request.
        String config = "{\"endpoint\":\"https://accounts.example.com/auth\",\"client_id\":\"cid\","
                + "\"response_type\":\"id_token\",\"redirect_uri\":\"com.belrinia.games.release://oauthlogin\","
                + "\"scopes\":\"openid email\",\"response_mode\":\"form_post\"}";
        // The browser installed above is what lets the launch resolve.
        new OAuthUtil(app).startLogin("st1", config);

        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent carries the browser request in its authIntent extra, and that
        // request's data is the full authorization URI.
        Uri request = ((Intent) started.getParcelableExtra("authIntent")).getData();
        assertEquals("accounts.example.com", request.getHost());
        assertEquals("cid", request.getQueryParameter("client_id"));
        assertEquals("id_token", request.getQueryParameter("response_type"));
        assertEquals("com.belrinia.games.release://oauthlogin", request.getQueryParameter("redirect_uri"));
        // The scopes value becomes the scope parameter, with its space kept, and the call's state
        // st1 is sent both as state and as nonce.
        assertEquals("openid email", request.getQueryParameter("scope"));
        assertEquals("st1", request.getQueryParameter("state"));
        assertEquals("st1", request.getQueryParameter("nonce"));
        assertEquals("form_post", request.getQueryParameter("response_mode"));

        // Renaming client_id to id makes startLogin throw a JSONException to its caller.
        assertThrows(JSONException.class, () -> new OAuthUtil(app).startLogin("st2", config.replace("client_id", "id")));
    }

    /**
     * Builds a TikTok answer intent from the extra keys defined by TikTokOpenApi; errorMsg may be
     * null.
     */
    private static Intent tiktokAnswer(int type, String state, int errorCode, String errorMsg) {
        return new Intent().putExtra(TikTokOpenApi.EXTRA_TYPE, type).putExtra(TikTokOpenApi.EXTRA_STATE, state)
                .putExtra(TikTokOpenApi.EXTRA_ERROR_CODE, errorCode).putExtra(TikTokOpenApi.EXTRA_ERROR_MSG, errorMsg);
    }

    @Test
    public void tiktokReturnSendsTheAuthCodeTheShareOrTheError() {
        startApp();
        // These type 2 answers come with an auth code. With error code 0 the code is sent as data;
        // with -2 the error message is sent instead.
        Intent auth = tiktokAnswer(2, "s1", 0, null).putExtra(TikTokOpenApi.EXTRA_AUTH_CODE, "code1");
        Robolectric.buildActivity(TikTokEntryActivity.class, auth).setup();
        assertEquals("{\"funid\":\"s1\",\"errcode\":0,\"data\":\"code1\"}", lastToUnity());
        Robolectric.buildActivity(TikTokEntryActivity.class, tiktokAnswer(2, "s2", -2, "auth denied")).setup();
        assertEquals("{\"funid\":\"s2\",\"errcode\":1,\"errmessage\":\"auth denied\"}", lastToUnity());
        // The type 4 answers carry no code: success sends "1" as data, and a failure sends its
        // message.
        Robolectric.buildActivity(TikTokEntryActivity.class, tiktokAnswer(4, "s3", 0, null)).setup();
        assertEquals("{\"funid\":\"s3\",\"errcode\":0,\"data\":\"1\"}", lastToUnity());
        Robolectric.buildActivity(TikTokEntryActivity.class, tiktokAnswer(4, "s4", -1, "share failed")).setup();
        assertEquals("{\"funid\":\"s4\",\"errcode\":1,\"errmessage\":\"share failed\"}", lastToUnity());
        // An intent with none of the extras still answers, but with no funid and the text "error
        // intent".
        Robolectric.buildActivity(TikTokEntryActivity.class, new Intent()).setup();
        assertEquals("{\"errcode\":1,\"errmessage\":\"error intent\"}", lastToUnity());
    }
}
