/*
 * Stand-in for the QR scanner library's capture screen. The camera is a device and is not
 * rebuilt: no frames are taken. The screen shows the layout of getLayoutId() and sets up its
 * CameraScan; a scan comes back as the scanner returns it, RESULT_OK with the text under
 * CameraScan.SCAN_RESULT.
 */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private CameraScan mCameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initCameraScan();
    }

    public void initCameraScan() {
        mCameraScan = new CameraScan();
    }

    public CameraScan getCameraScan() {
        return mCameraScan;
    }

    public int getLayoutId() {
        return 0;
    }
}
