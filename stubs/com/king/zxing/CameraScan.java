/*
 * Stand-in for the QR scanner library's camera scanner: it keeps and logs its beep and vibrate
 * settings; with no camera here it takes no frames. The scan result travels in the result
 * intent under SCAN_RESULT.
 */
package com.king.zxing;

import android.content.Intent;
import android.util.Log;

public class CameraScan {
    private static final String TAG = "CameraScan";
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private boolean playBeep;
    private boolean vibrate;

    public CameraScan setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        Log.i(TAG, "playBeep " + playBeep);
        return this;
    }

    public CameraScan setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        Log.i(TAG, "vibrate " + vibrate);
        return this;
    }

    public static String parseScanResult(Intent data) {
        return data != null ? data.getStringExtra(SCAN_RESULT) : null;
    }
}
