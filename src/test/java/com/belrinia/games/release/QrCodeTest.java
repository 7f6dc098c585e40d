/*
 * Checks the QR features reached through JcSDK. showQRCode opens a dialog whose image decodes back
 * to the given text and copies that text when tapped. scanQRCode asks for the camera, opens
 * CustomCaptureActivity, and sends either the scan or a refusal to Unity. The scanner's
 * local-image button leads to a gallery pick whose image is decoded for its QR text. The
 * GalleryImages shadow replaces MediaStore's getBitmap, so a picked image comes from a stream the
 * test registers. Answers are read through AndroidHost.
 */
package com.belrinia.games.release;

import static com.belrinia.games.release.AndroidHost.awaitToUnity;
import static com.belrinia.games.release.AndroidHost.lastToUnity;
import static com.belrinia.games.release.AndroidHost.logged;
import static com.belrinia.games.release.AndroidHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrinia.games.release.activity.CustomCaptureActivity;
import com.belrinia.games.release.ui.UIManager;
import com.jc.jcfw.JcSDK;
import com.king.zxing.CameraScan;
import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Showing a QR code, scanning one, and reading one from a gallery image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCodeTest.GalleryImages.class)
public class QrCodeTest {

    /**
     * The gallery is the host's part: Robolectric's getBitmap ignores the picked image, so this
     * decodes the stream registered for the uri, as Android's getBitmap does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // try-with-resources closes the registered stream once it has been decoded.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    public void showQRCodeShowsTheContentsCodeAndATapCopiesIt() throws InterruptedException {
        MainActivity activity = startApp();
        JcSDK.showQRCode("d", "hello QR");
        // Any dialog class counts; the dialog is simply the latest one Robolectric saw shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView code = dialog.findViewById(R.id.ivCode);
        // The code bitmap is set only later, so await polls, running the main looper for up to
        // five seconds, until the ImageView has a drawable.
        AndroidHost.await(() -> code.getDrawable() != null);
        // Decoding the shown bitmap with CodeUtils proves that the image encodes the content, not
        // merely that some image is shown.
        assertEquals("hello QR", CodeUtils.parseQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));

        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello QR", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The tap also confirms the copy with this exact toast text.
        assertEquals("Content copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAsksForTheCameraAndSendsTheScanOrTheRefusal() {
        MainActivity activity = startApp();
        ShadowActivity host = shadowOf(activity);
        String[] camera = {Manifest.permission.CAMERA};

        JcSDK.scanQRCode("fn1", "Scan");
        // Without the camera permission, scanQRCode requests it with UIManager.RC_CAMERA. The test
        // then calls onRequestPermissionsResult itself, as Android would.
        assertEquals(UIManager.RC_CAMERA, host.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(UIManager.RC_CAMERA, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission answers the pending funid with errcode 1 and the text User cancel.
        assertEquals("{\"funid\":\"fn1\",\"errcode\":1,\"errmessage\":\"User cancel\"}", lastToUnity());

        JcSDK.scanQRCode("fn1", "Scan");
        // Granting in the shadow as well as in the result keeps later permission checks true; the
        // fn2 scan below depends on that.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.onRequestPermissionsResult(UIManager.RC_CAMERA, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = host.getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class, scan).setup().get();
        // The title argument of scanQRCode ends up as the text of the scanner's title label.
        assertEquals("Scan", ((TextView) scanner.findViewById(R.id.scanQrTitleLabel)).getText().toString());
        // Beep and vibration are checked through the CameraScan log lines, since neither can be
        // observed directly here.
        assertTrue(logged("CameraScan", "playBeep true"));
        assertTrue(logged("CameraScan", "vibrate true"));
        // receiveResult hands the scanner's answer to MainActivity's onActivityResult, and the
        // SCAN_RESULT extra abc becomes the data.
        host.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "abc"));
        assertEquals("{\"funid\":\"fn1\",\"errcode\":0,\"data\":\"abc\"}", lastToUnity());

        // Granted already: the scanner opens at once; a cancel is an error.
        JcSDK.scanQRCode("fn2", "Scan");
        scan = host.getNextStartedActivity();
        assertNotNull(scan);
        host.receiveResult(scan, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED is 0, so the error text names code 0.
        assertEquals("{\"funid\":\"fn2\",\"errcode\":1,\"errmessage\":\"activity result with code: 0\"}", lastToUnity());
    }

    @Test
    public void localImageButtonPicksAGalleryImageAndSendsItsQrText() throws Exception {
        MainActivity activity = startApp();
        ShadowActivity host = shadowOf(activity);
        // With the camera granted in advance, each scanQRCode below starts the scanner at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        String[] expected = {
                "{\"funid\":\"fn1\",\"errcode\":0,\"data\":\"from gallery\"}",
                "{\"funid\":\"fn2\",\"errcode\":1,\"errmessage\":\"no qrdeata\"}"};
        // The second image is a plain white 200 by 200 bitmap with no code, and it gets the
        // errcode 1 answer listed above.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        Bitmap[] images = {CodeUtils.createQRCode("from gallery", 300, null), blank};
        for (int i = 0; i < images.length; i++) {
            // Each round uses its own funid, fn1 or fn2, so every answer can be matched to the
            // image that produced it.
            JcSDK.scanQRCode("fn" + (i + 1), "Scan");
            Intent scan = host.getNextStartedActivity();
            CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class, scan).setup().get();
            // The local-image button finishes the scanner with a result, which the test forwards
            // to MainActivity by hand. MainActivity then starts the gallery pick.
            scanner.findViewById(R.id.qrLocalBtn).performClick();
            ShadowActivity scannerShadow = shadowOf(scanner);
            assertTrue(scanner.isFinishing());
            host.receiveResult(scan, scannerShadow.getResultCode(), scannerShadow.getResultIntent());

            Intent pick = host.getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Any content URI works here, because GalleryImages.getBitmap reads back whatever PNG
            // stream is registered for it.
            Uri picked = Uri.parse("content://media/external/images/media/" + (i + 1));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            images[i].compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            // The decode answers from a background thread, so the message count taken before the
            // result tells awaitToUnity how many messages to wait for.
            int before = AndroidHost.toUnity().size();
            host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(expected[i], awaitToUnity(before + 1));
        }
    }
}
