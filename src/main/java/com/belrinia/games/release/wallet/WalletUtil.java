/*
 * Keeps a per-account wallet config file, holding a password, under the app's files directory. It
 * syncs that file with the Drive app data folder, either through Google Play services sign-in or
 * through a REST helper given a token. Callers first set funID and account with updateParams,
 * because every other instance method reads them. errorCB and successCB report the outcome to
 * JcSDK.nativeCb under funID and then clear both fields, so a report ends the current updateParams
 * cycle. Download methods hand the written local file to the consumer on success; upload methods
 * pass a NativeResult to the consumer and also report natively.
 */
package com.belrinia.games.release.wallet;

import android.content.Context;
import android.util.Log;

import com.belrinia.games.release.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.common.base.Strings;
import com.jc.jcfw.JcSDK;
import com.jc.jcfw.NativeResult;
import com.jc.jcfw.util.DriveUtils;
import com.jc.jcfw.util.DriverApiUtils;
import com.jc.jcfw.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletUtil {
    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    /**
     * Key used for JcSDK.nativeCb; it is null again after any report.
     */
    private String funID;
    private String account;

    public WalletUtil(Context context) {
        mContext = context;
    }

    public void updateParams(String funID, String account) {
        this.funID = funID;
        this.account = account;
    }

    public void clearParams() {
        funID = null;
        account = null;
    }

    public String getAccount() {
        return account;
    }

    public void errorCB(String err) {
        JcSDK.nativeCb(funID, err, null);
        clearParams();
    }

    public void successCB(String result) {
        JcSDK.nativeCb(funID, null, result);
        clearParams();
    }

    /**
     * Account "abc" maps to wallet_abc.json. The same name is used locally and in Drive, so Drive
     * lookups depend on it.
     */
    public static String generateFileName(String account) {
        return String.format("wallet_%s.json", account);
    }

    public File getWalletCfgFile(String account) {
        String fileName = generateFileName(account);
        // mkdir creates only the last directory level, which is enough because the files directory
        // already exists. The folder is ensured on every call, including from existence checks.
        File fDir = new File(mContext.getFilesDir() + "/wallets");
        if (!fDir.exists()) {
            fDir.mkdir();
        }
        return new File(mContext.getFilesDir() + "/wallets", fileName);
    }

    /**
     * Overwrites the account's file with {"pass": passStr}. fn runs only after a successful write;
     * on failure errorCB reports instead, so fn and the error report never both happen.
     */
    public void savePassToLocal(String passStr, Consumer<File> fn) {
        File localCfgFile = getWalletCfgFile(account);
        JSONObject json = new JSONObject();
        try {
            json.put("pass", passStr);
            FileUtils.writeFile(localCfgFile, json.toString());
            fn.accept(localCfgFile);
        } catch (JSONException | IOException e) {
            errorCB(e.getMessage());
        }
    }

    /**
     * Reports through successCB the result of JcSDK.decryptPass on the stored pass for the current
     * account. A missing file, or a missing "pass" key, is reported through errorCB.
     */
    public void getPassLocal() {
        try {
            JSONObject cfg = loadLocalCfg(account);
            if (cfg == null) {
                errorCB("local config not found");
                return;
            }
            String encPass = cfg.getString("pass");
            String pass = JcSDK.decryptPass(account, encPass);
            successCB(pass);
        } catch (JSONException | IOException e) {
            errorCB(e.getMessage());
        }
    }

    public boolean localCfgExists(String account) {
        File localCfgFile = getWalletCfgFile(account);
        return localCfgFile.exists();
    }

    /**
     * Returns null rather than throwing when the file is absent, so callers must check for null.
     */
    public JSONObject loadLocalCfg(String account) throws JSONException, IOException {
        File localCfgFile = getWalletCfgFile(account);
        if (!localCfgFile.exists()) {
            return null;
        }
        return FileUtils.readJsonFromFile(localCfgFile);
    }

    /**
     * Requires an earlier Google sign-in. The credential is limited to the app data scope.
     */
    public void uploadCfgWithGPS(Consumer<NativeResult> fn) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                mContext, Collections.singletonList(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        Drive driveService = DriveUtils.generateService(credential, mContext.getString(R.string.app_name));
        try {
            File localCfgFile = getWalletCfgFile(this.account);
            String fileName = localCfgFile.getName();
            // Uploads only when no file with this name is found. An existing Drive copy is
            // therefore kept as is, and its ID is returned.
            String fileId = DriveUtils.queryOneAppFile(driveService, fileName);
            if (Strings.isNullOrEmpty(fileId)) {
                Log.i(TAG, String.format("%s not exists in drive, upload...", fileName));
                fileId = DriveUtils.uploadAppFile(driveService, localCfgFile, "application/json");
            }
            Log.i(TAG, "File ID: " + fileId);
            // Both the consumer and the native callback get the result. The NativeResult is built
            // first, because successCB clears funID.
            fn.accept(new NativeResult(funID, null, fileId));
            successCB(fileId);
        } catch (GoogleJsonResponseException e) {
            Log.i(TAG, "Unable to create file: " + e.getDetails());
            fn.accept(new NativeResult(funID, e.getMessage(), null));
            errorCB("Unable to create file: " + e.getMessage());
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
            fn.accept(new NativeResult(funID, e.getMessage(), null));
            errorCB("Unable to create file: " + e.getMessage());
        }
    }

    public void downloadCfgWithGPS(Consumer<File> fn) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                mContext, Collections.singletonList(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        Drive service = DriveUtils.generateService(credential, mContext.getString(R.string.app_name));
        String fileName = generateFileName(this.account);
        // The Drive ID is looked up once; only the download itself is retried.
        String fileId = DriveUtils.queryOneAppFile(service, fileName);
        if (Strings.isNullOrEmpty(fileId)) {
            Log.i(TAG, "file not found in drive");
            errorCB("file not found in drive");
            return;
        }
        File localCfgFile = getWalletCfgFile(this.account);
        int tryCount = 0, maxTry = 10;
        boolean success = false;
        // tryCount is incremented inside the test, so attempts are logged as 1 to 10. The loop
        // stops at the first success.
        while (tryCount++ < maxTry && !success) {
            try {
                Log.i(TAG, String.format("download file: %s with GPS, try: %d", fileName, tryCount));
                FileUtils.writeFile(localCfgFile, DriveUtils.downloadFile(service, fileId));
                success = true;
            } catch (IOException e) {
                Log.i(TAG, "error download file with GPS");
            }
        }
        if (success) {
            fn.accept(localCfgFile);
        } else {
            errorCB("error download file with GPS");
        }
    }

    public void downloadCfgWithApi(String token, Consumer<File> fn) {
        DriverApiUtils driverApiUtils = new DriverApiUtils(token);
        String fileName = generateFileName(this.account);
        File localCfgFile = getWalletCfgFile(this.account);
        int tryCount = 0, maxTry = 10;
        boolean success = false;
        // Unlike the Play services path, the lookup runs inside each attempt, so a file that is
        // not yet visible is searched for again.
        while (tryCount++ < maxTry && !success) {
            try {
                Log.i(TAG, String.format("download file: %s with api, try: %d", fileName, tryCount));
                String fileId = driverApiUtils.queryOneAppFile(fileName);
                if (Strings.isNullOrEmpty(fileId)) {
                    Log.i(TAG, "file not found in drive");
                    // An empty lookup is turned into an IOException so that it counts as a failed
                    // attempt.
                    throw new IOException();
                }
                // The local file is overwritten with whatever fileInfo returns for the ID.
                FileUtils.writeFile(localCfgFile, driverApiUtils.fileInfo(fileId));
                success = true;
            } catch (IOException | JSONException e) {
                Log.i(TAG, "error download file with api");
            }
        }
        if (success) {
            fn.accept(localCfgFile);
        } else {
            errorCB("error download file with api");
        }
    }

    public void uploadCfgWithApi(String token, Consumer<NativeResult> fn) {
        DriverApiUtils driverApiUtils = new DriverApiUtils(token);
        File localCfgFile = getWalletCfgFile(this.account);
        try {
            String fileName = generateFileName(this.account);
            String fileId = driverApiUtils.queryOneAppFile(fileName);
            if (Strings.isNullOrEmpty(fileId)) {
                // The upload response is JSON whose "id" field becomes the file ID. If that field
                // is missing, JSONException is thrown and reported as an error.
                String content = driverApiUtils.uploadFile(localCfgFile, "application/json");
                JSONObject json = new JSONObject(content);
                fileId = json.getString("id");
            }
            Log.i(TAG, "success upload file with api, ID: " + fileId);
            fn.accept(new NativeResult(funID, null, fileId));
            successCB(fileId);
        } catch (IOException | JSONException e) {
            fn.accept(new NativeResult(funID, e.getMessage(), null));
            errorCB("error upload file with api: " + e.getMessage());
        }
    }
}
