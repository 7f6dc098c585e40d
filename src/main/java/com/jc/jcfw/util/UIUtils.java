package com.jc.jcfw.util;

import android.content.Context;
import android.widget.Toast;

import com.belrinia.games.release.dialog.QRCodeActivity;

public class UIUtils {

    /**
     * The dialog binds its views on its first show(), so show() comes before showQRCode.
     */
    public static void showQRCode(Context context, String content, String title) {
        ThreadUtils.runInMain(() -> {
            QRCodeActivity dialog = new QRCodeActivity(context);
            dialog.show();
            dialog.showQRCode(content, title);
        });
    }

    public static void showToast(Context context, String message) {
        ThreadUtils.runInMain(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
