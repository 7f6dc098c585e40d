/*
 * Runs QR scanning for a caller identified by a function id and reports the outcome through
 * JcSDK.nativeCb. The hosting activity must forward onStart, onActivityResult and
 * onRequestPermissionsResult here. A scan result is reported directly, while the scanner's
 * JUMP_CODE_PHOTO result opens the gallery and the chosen image is decoded on a background thread.
 * The id and title live in the singleton, so one request is tracked at a time and each outcome
 * clears them.
 */
package com.belrinia.games.release.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.belrinia.games.release.R;
import com.belrinia.games.release.activity.CustomCaptureActivity;
import com.google.common.base.Strings;
import com.jc.jcfw.JcSDK;
import com.king.zxing.CameraScan;
import com.king.zxing.util.CodeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class UIManager implements EasyPermissions.PermissionCallbacks {
    /**
     * Result code from CustomCaptureActivity asking for an image pick instead of a scan.
     */
    public static final int JUMP_CODE_PHOTO = 513;
    /**
     * Permission request codes; a denial under either one is reported to the pending caller.
     */
    public static final int RC_CAMERA = 0x00000103;
    public static final int RC_READ_PHOTO = 0x00000104;

    public static final int REQUEST_CODE_SCAN = 257;

    public static final int REQUEST_CODE_PHOTO = 258;

    public static final String KEY_TITLE = "key_title";

    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    private static volatile UIManager singleton;
    private final String TAG = getClass().getSimpleName();

    /**
     * Weak, so a finished activity is not kept alive; onStartActivity must run before showQRScan
     * or startPhotoCode, which call get() on it.
     */
    private WeakReference<Activity> mContext;
    private String mFunID;
    private String mTitle;

    private UIManager() {
    }

    public static UIManager getSingleton() {
        if (singleton == null) {
            synchronized (UIManager.class) {
                if (singleton == null) {
                    singleton = new UIManager();
                }
            }
        }
        return singleton;
    }

    public void onStartActivity(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // A RESULT_OK without data falls through to the else branch, so for the scan request it
        // ends as an error.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    String result = CameraScan.parseScanResult(data);
                    Log.i(TAG, "scan qrcode with funId: " + mFunID + " result: " + result);
                    successCb(result);
                    break;
                case REQUEST_CODE_PHOTO:
                    parsePhoto(data);
                    break;
                default:
                    break;
            }
        } else {
            // Example: resultCode 513 with requestCode 257 opens the gallery, while a cancel (0)
            // on 258 reports "activity result with code: 0"; other request codes are ignored.
            if (resultCode == JUMP_CODE_PHOTO && requestCode == REQUEST_CODE_SCAN) {
                startPhotoCode();
            }else if(requestCode == REQUEST_CODE_SCAN || requestCode == REQUEST_CODE_PHOTO) {
                errorCb("activity result with code: " + resultCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions calls back into this object and, when the permission is granted, reruns
        // the method annotated with RC_CAMERA.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_CAMERA || requestCode == RC_READ_PHOTO) {
            // Skips the report when no request is pending.
            if (mFunID != null && !"".equals(mFunID)) {
                errorCb("User cancel");
            }
        }
    }

    public void showQRScan(String funId, String title) {
        mFunID = funId;
        mTitle = title;
        checkCameraPermissions();
    }

    /**
     * Rerun by EasyPermissions after the camera grant, so the scan starts without a second
     * showQRScan call.
     */
    @AfterPermissionGranted(RC_CAMERA)
    private void checkCameraPermissions() {
        String[] permissions = {Manifest.permission.CAMERA};
        Activity activity = mContext.get();
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            startScan(mTitle);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_camera), RC_CAMERA, permissions);
        }
    }

    private void startScan(String title) {
        Activity activity = mContext.get();
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity,
                R.anim.in,
                R.anim.out);
        Intent intent = new Intent(activity, CustomCaptureActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_CONTINUOUS, false);
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, REQUEST_CODE_SCAN, options.toBundle()));
    }

    private void parsePhoto(@Nullable Intent data) {
        Activity activity = mContext.get();
        try {
            // Any exception while loading the picked image is reported as its text through
            // errorCb.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
            parsePhotoData(bitmap);
        } catch (Exception e) {
            errorCb(e.toString());
        }
    }

    private void asyncThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void parsePhotoData(Bitmap bitmap) {
        // successCb and errorCb are called from this worker thread.
        asyncThread(() -> {
            String qrData = CodeUtils.parseQRCode(bitmap);
            if (Strings.isNullOrEmpty(qrData)) {
                errorCb("no qrdeata");
            } else {
                successCb(qrData);
            }
        });
    }

    public void startPhotoCode() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mContext.get().startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }


    /**
     * Clears the id and title after reporting, so onPermissionsDenied then finds no pending
     * request.
     */
    private void successCb(String result) {
        JcSDK.nativeCb(mFunID, null, result);
        mFunID = "";
        mTitle = "";
    }

    private void errorCb(String error) {
        JcSDK.nativeCb(mFunID, error, null);
        mFunID = "";
        mTitle = "";
    }
}
