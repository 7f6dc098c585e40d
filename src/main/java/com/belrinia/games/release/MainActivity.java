/*
 * Unity host activity that also sets up analytics, the payment client and a static handle to
 * itself. It forwards start, activity-result and permission callbacks to the UIManager singleton,
 * which the QR scan flow depends on. logEvent sends one JSON-described event to both Firebase
 * Analytics and the Facebook logger.
 */
package com.belrinia.games.release;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrinia.games.release.ui.UIManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jc.jcfw.google.PayClient;
import com.jc.jcfw.util.JsonUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG=MainActivity.class.getSimpleName();
    private AppEventsLogger fbLogger;

    /**
     * Static handle set in onCreate; it stays null until the first activity is created.
     */
    public static MainActivity app;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public boolean isGooglePlayServicesAvailable() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS, such as missing or outdated services, yields false.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {

            return false;

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Log.i(TAG,"onCreate: " + getIntent().getDataString());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        app = this;
        PayClient.getInstance().init(this);
        fbLogger = AppEventsLogger.newLogger(this);
    }
    @Override
    protected void onResume(){
        super.onResume();


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UIManager.getSingleton().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes UIManager's weak activity reference each time this activity starts, which its
        // scan and gallery calls need.
        UIManager.getSingleton().onStartActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UIManager.getSingleton().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Example: {"name":"level_up","score":3} is logged under the name level_up, and JSON without a
     * name key is logged as custom_event. Parse and logging failures are caught and only written
     * to the log.
     */
    public void logEvent(String content) {
        try {
            Bundle bundle = JsonUtils.convertJsonToBundle(content);
            String name = bundle.getString("name", "custom_event");
            mFirebaseAnalytics.logEvent(name, bundle);
            // Log for fb

            fbLogger.logEvent(name, bundle);

        } catch (JSONException jsonEx) {
            Log.e(TAG, "log event JSONException: " + jsonEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "log event Exception: " + ex.getMessage());
        }
    }
}
