/*
 * Dialog that renders a string as a QR code with a title, and copies the string to the clipboard
 * when the code image is tapped. The view fields are bound in onCreate, so showQRCode must run
 * after the dialog has been shown.
 */
package com.belrinia.games.release.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrinia.games.release.R;
import com.jc.jcfw.util.ThreadUtils;
import com.jc.jcfw.util.UIUtils;
import com.king.zxing.util.CodeUtils;

public class QRCodeActivity extends Dialog {
    private Bitmap bitmap;
    private ImageView ivCode;
    private TextView titleLabel;
    private final Context baseContext;
    private String mContent;

    public QRCodeActivity(Context context) {
        super(context, R.style.DialogStyle);
        baseContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_view);


        ivCode = findViewById(R.id.ivCode);
        titleLabel = findViewById(R.id.qrTitleLabel);

        ivCode.setOnClickListener(view -> onClickImg());
    }

    public void showQRCode(String content, String title) {
        mContent = content;
        new Thread(() -> {
            // Encoding runs on a new thread at size 500, then the title and image are set on the
            // main thread.
            bitmap = CodeUtils.createQRCode(content, 500, null);

            ThreadUtils.runInMain(() -> {
                titleLabel.setText(title);

                ivCode.setImageBitmap(bitmap);
            });
        }).start();
    }

    protected void onClickImg() {
        // Copies the last string passed to showQRCode and shows the toast with the context given
        // at construction.
        ThreadUtils.runInMain(() -> {
            ClipboardManager clipboard = (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", mContent);
            clipboard.setPrimaryClip(clip);

            UIUtils.showToast(baseContext, "Content copied to clipboard.");

        });
    }
}
