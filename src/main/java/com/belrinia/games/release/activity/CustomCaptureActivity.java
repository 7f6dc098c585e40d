/*
 * Customised QR scanner screen with its own layout and a title taken from the launching intent. It
 * beeps and vibrates on a hit. A button closes the scanner with JUMP_CODE_PHOTO so that UIManager
 * opens the gallery instead.
 */
package com.belrinia.games.release.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrinia.games.release.R;
import com.belrinia.games.release.ui.UIManager;
import com.king.zxing.CameraScan;
import com.king.zxing.CaptureActivity;

public class CustomCaptureActivity extends CaptureActivity {
    private static final String TAG = CustomCaptureActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by UIManager.startScan under KEY_TITLE.
        String title = this.getIntent().getStringExtra(UIManager.KEY_TITLE);

        findViewById(R.id.qrLocalBtn).setOnClickListener(view -> onClickLocalImg());

        TextView toolBarTitleLabel = findViewById(R.id.scanQrTitleLabel);
        toolBarTitleLabel.setText(title);
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // 初始化CameraScan
        CameraScan cameraScan = getCameraScan();
        cameraScan.setPlayBeep(true)
                .setVibrate(true);
    }

    protected void onClickLocalImg(){
        Intent intent = new Intent();
        // A custom result code with an empty intent; UIManager acts on it only for the scan
        // request code.
        setResult(UIManager.JUMP_CODE_PHOTO, intent);
        finish();
    }
    @Override
    public int getLayoutId() {
        return R.layout.custom_capture_activity;
    }
}
