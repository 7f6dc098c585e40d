/*
 * Stand-in for Facebook's app events service: each event is logged with its bundle's keys and
 * values under the tag AppEventsLogger; nothing is sent anywhere.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder("logEvent ").append(eventName);
        for (String key : parameters.keySet()) {
            sb.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, sb.toString());
    }
}
