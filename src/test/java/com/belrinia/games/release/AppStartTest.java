/*
 * Starts the app under Robolectric and checks that start-up opens the preferences, sets up the SDK
 * clients and hands the activity to UIManager. It also checks that JcSDK's callback, result,
 * wallet and analytics calls land where they should. Each test begins with AndroidHost.startApp,
 * which runs MainActivity through create, start and resume and then drains the main looper.
 * Results are read back from Robolectric's log: the messages Unity received and the lines each
 * client logged.
 */
package com.belrinia.games.release;

import static com.belrinia.games.release.AndroidHost.installBrowser;
import static com.belrinia.games.release.AndroidHost.lastToUnity;
import static com.belrinia.games.release.AndroidHost.logged;
import static com.belrinia.games.release.AndroidHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import com.belrinia.games.release.ui.UIManager;
import com.jc.jcfw.JcSDK;
import com.jc.jcfw.NativeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The start, Unity's callbacks, and the wallet and analytics calls. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOpensPrefsSetsUpSdksAndHandsTheActivityToUIManager() {
        MainActivity activity = startApp();

        assertEquals(activity, MainActivity.app);
        // Writing through MainApplication._pref and reading the "jcwallet" file back shows that
        // both name the same private preferences file.
        MainApplication._pref.edit().putString("k", "v").commit();
        assertEquals("v", activity.getSharedPreferences("jcwallet", Context.MODE_PRIVATE).getString("k", null));
        // The TikTok and billing clients report their set-up only in the log, so these checks
        // search ShadowLog rather than the clients' state.
        assertTrue(logged("TikTokOpenApiFactory", "set up with client key"));
        assertTrue(logged("GooglePayClient", "BillingClient is ready"));

        // startPhotoCode works only once UIManager holds the activity, and its effect shows as an
        // ACTION_PICK intent for gallery images.
        UIManager.getSingleton().startPhotoCode();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The check turns true as soon as any package named com.google.android.gms is installed;
        // no other part of that package is needed.
        assertFalse(activity.isGooglePlayServicesAvailable());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        assertTrue(activity.isGooglePlayServicesAvailable());
    }

    @Test
    public void commonCallbackTypesJsNamesOne() {
        startApp();
        List<String> got = new ArrayList<>();
        // Each test starts a fresh app and registers its own callback, so got collects only the
        // three calls below.
        JcSDK.initCommonCB((name, data, type) -> got.add(name + "|" + data + "|" + type));

        JcSDK.csCallback("js_login", "{\"a\":1}");
        JcSDK.csCallback("menu", "x");
        JcSDK.csCallback("", "y");

        // The name js_login is delivered with type 1, while menu and the empty name are delivered
        // with type 0.
        assertEquals(List.of("js_login|{\"a\":1}|1", "menu|x|0", "|y|0"), got);
    }

    @Test
    public void nativeResultReachesUnityAsSuccessOrError() {
        startApp();
        // An empty error means success, and the data goes out with errcode 0. Any other error text
        // gives errcode 1 and drops the data, as the fn2 call shows.
        JcSDK.nativeCb("fn1", "", "ok");
        assertEquals("{\"funid\":\"fn1\",\"errcode\":0,\"data\":\"ok\"}", lastToUnity());
        JcSDK.nativeCb("fn2", "no network", "ignored");
        assertEquals("{\"funid\":\"fn2\",\"errcode\":1,\"errmessage\":\"no network\"}", lastToUnity());
        // A NativeResult with a null error produces the same success message as the string form
        // with an empty error.
        JcSDK.nativeCb(new NativeResult("fn3", null, "done"));
        assertEquals("{\"funid\":\"fn3\",\"errcode\":0,\"data\":\"done\"}", lastToUnity());
    }

    @Test
    public void toWalletOpensTheWalletOrItsDownloadPage() {
        MainActivity activity = startApp();
        ShadowApplication app = shadowOf(activity.getApplication());
        // With checkActivities on, startActivity fails when nothing resolves the intent. That is
        // why the wallet links below fall back to download pages, which the browser installed next
        // can open.
        app.checkActivities(true);
        installBrowser();

        // While no app takes a scheme, each of the three schemes opens its own download page.
        JcSDK.toWallet("imtokenv2://navigate?x=1");
        assertEquals("https://token.im/download", app.getNextStartedActivity().getDataString());
        JcSDK.toWallet("okx://wallet/dapp");
        assertEquals("https://www.okx.com/download", app.getNextStartedActivity().getDataString());
        JcSDK.toWallet("metamask://dapp/x");
        assertEquals("https://metamask.io/download/", app.getNextStartedActivity().getDataString());

        // Once an activity accepts imtokenv2 links, the same call opens the link itself with
        // ACTION_VIEW instead of the download page.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName wallet = new ComponentName("im.token.app", "im.token.app.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("imtokenv2");
        pm.addActivityIfNotPresent(wallet);
        pm.addIntentFilterForActivity(wallet, filter);
        JcSDK.toWallet("imtokenv2://navigate?x=1");
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("imtokenv2://navigate?x=1", opened.getDataString());
    }

    @Test
    public void logEventSendsTheJsonToBothAnalyticsAndLogsBadJson() {
        startApp();
        // The name key becomes the event name and every other key becomes a parameter, and the
        // event is logged under both the FirebaseAnalytics and the AppEventsLogger tags.
        JcSDK.logEvent("{\"name\":\"level_up\",\"level\":3,\"hero\":\"mage\"}");
        for (String tag : new String[]{"FirebaseAnalytics", "AppEventsLogger"}) {
            assertTrue(tag, logged(tag, "logEvent level_up"));
            assertTrue(tag, logged(tag, "level=3"));
            assertTrue(tag, logged(tag, "hero=mage"));
        }
        // JSON without a name key is logged as custom_event, and a double parameter keeps its
        // decimal, so it appears as score=1.5.
        JcSDK.logEvent("{\"score\":1.5}");
        assertTrue(logged("FirebaseAnalytics", "logEvent custom_event score=1.5"));
        // Text that is not JSON is logged as a JSONException and is not thrown, because the test
        // goes on to its assert.
        JcSDK.logEvent("not json");
        assertTrue(logged("MainActivity", "log event JSONException"));
    }
}
