/*
 * Hot patch component that asks the server about the saved patch id and version and, if there is
 * an update, downloads it. checkUpdate(callback) maps the server reply to WAUpdateInfo;
 * startUpdate checks it and runs PatchDownloadTask, which streams the file to app storage while
 * hashing it and compares the MD5 with the one in the info. Only a verified download stores the
 * new patch id and version in WASdkProperties, and those are the values the next check sends, so a
 * failed download is offered again. The no-argument checkUpdate chains check and download with
 * callbacks that only log. Both entry points refuse at once while hot patching is disabled.
 */
package com.wa.sdk.wa.hup;

import android.content.Context;
import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.hup.WAIHup;
import com.wa.sdk.hup.model.WAUpdateInfo;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.LogTags;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.LinkedHashMap;

/**
 * WINGA hot update: asks the server for a patch newer than the saved one, downloads it, checks its
 * MD5 and saves its id and version. Configured as HUP under WAHUP.
 */
public class WAHup extends WAIHup {

    /**
     * Code passed to onError for every failure raised locally: patching disabled, no update,
     * download or MD5 failure.
     */
    private static final int CODE_ERROR = 400;

    @Override
    public void checkUpdate() {
        checkUpdate(new WACallback<WAUpdateInfo>() {
            @Override
            public void onSuccess(int code, String message, WAUpdateInfo info) {
                LogUtil.d(LogTags.TAG, "Hot update check: " + info);
                // When there is no update, the chain ends here and no download starts.
                if (!info.hasUpdate()) {
                    return;
                }
                startUpdate(info, new WACallback<String>() {
                    @Override
                    public void onSuccess(int code, String message, String path) {
                        LogUtil.d(LogTags.TAG, "Hot update patch saved: " + path);
                    }

                    @Override
                    public void onError(int code, String message, String path, Throwable throwable) {
                        LogUtil.e(LogTags.TAG, "Hot update fail: " + code + " " + message);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void onError(int code, String message, WAUpdateInfo info, Throwable throwable) {
                LogUtil.e(LogTags.TAG, "Hot update check fail: " + code + " " + message);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void checkUpdate(final WACallback<WAUpdateInfo> callback) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // With hot patching disabled, no request is sent and the caller gets CODE_ERROR.
        if (!properties.isHotPatchEnabled()) {
            if (callback != null) callback.onError(CODE_ERROR, "Hot update is not enabled", null, null);
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("patchId", properties.getPatchId());
        params.put("patchVersion", properties.getPatchVersion());
        new HttpTask("/v1/game/patch/check_update.do", HttpTask.getRequestParams(params), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult result) {
                // Unlike the parameter request, the fields are read from the response object
                // itself, not from a nested "data".
                JSONObject data = (JSONObject) result.getData();
                WAUpdateInfo info = new WAUpdateInfo();
                info.setCode(code);
                info.setMessage(message);
                // Missing keys read as false, 0 or "", so a reply without hasUpdate means no
                // update.
                info.setHasUpdate(data.optBoolean("hasUpdate"));
                info.setForceUpdate(data.optBoolean("forceUpdate"));
                info.setMd5(data.optString("md5"));
                info.setPatchId(data.optInt("patchId"));
                info.setPatchVersion(data.optInt("patchVersion"));
                info.setModuleId(data.optString("moduleId"));
                info.setDownloadUrl(data.optString("downloadUrl"));
                if (callback != null) callback.onSuccess(code, message, info);
            }
        }).execute();
    }

    @Override
    public void startUpdate(final WAUpdateInfo updateInfo, final WACallback<String> callback) {
        if (!WASdkProperties.getInstance().isHotPatchEnabled()) {
            if (callback != null) callback.onError(CODE_ERROR, "Hot update is not enabled", null, null);
            return;
        }
        // A null info, or one with hasUpdate false, fails with "No update" before any file is
        // touched.
        if (updateInfo == null || !updateInfo.hasUpdate()) {
            if (callback != null) callback.onError(CODE_ERROR, "No update", null, null);
            return;
        }
        new PatchDownloadTask(updateInfo, callback).execute();
    }

    /**
     * Downloads the patch into the app's wa_sdk_patch directory; a file whose MD5 differs from the
     * update info's is deleted and refused.
     */
    private static class PatchDownloadTask extends AsyncTask<Void, Void, File> {

        private final WAUpdateInfo mInfo;
        private final WACallback<String> mCallback;
        /**
         * Named from patch id and version, for example patch 12 version 3 gives "12_3", in the
         * directory that getDir("wa_sdk_patch") creates (Android prefixes it with "app_"). A
         * download of the same patch overwrites that file.
         */
        private final File mFile;
        /**
         * Set in doInBackground and read in onPostExecute to explain a null result; mThrowable
         * stays null for HTTP and MD5 failures.
         */
        private String mError;
        private Throwable mThrowable;

        PatchDownloadTask(WAUpdateInfo info, WACallback<String> callback) {
            mInfo = info;
            mCallback = callback;
            Context context = WASdkProperties.getInstance().getApplicationContext();
            mFile = new File(context.getDir("wa_sdk_patch", Context.MODE_PRIVATE),
                    info.getPatchId() + "_" + info.getPatchVersion());
        }

        @Override
        protected File doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mInfo.getDownloadUrl()).openConnection();
                // Connecting and each read give up after 15 seconds, which ends in the exception
                // branch.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any status other than 200 fails before the file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    mError = "Download fail: HTTP " + connection.getResponseCode();
                    return null;
                }
                // The digest is updated in the same loop that writes the file, so the patch is
                // hashed in one pass with no second read.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // try-with-resources closes both streams before the hash is checked, whether the
                // copy ends normally or throws.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        digest.update(buffer, 0, n);
                        out.write(buffer, 0, n);
                    }
                }
                StringBuilder md5 = new StringBuilder();
                // Each byte becomes two lowercase hex digits, 16 bytes giving 32 characters; the
                // compare ignores case, so an uppercase MD5 from the server still matches.
                for (byte b : digest.digest()) md5.append(String.format("%02x", b));
                if (!md5.toString().equalsIgnoreCase(mInfo.getMd5())) {
                    // The file fails the check, so it is removed so that no bad patch stays on
                    // disk.
                    mFile.delete();
                    mError = "MD5 check fail";
                    return null;
                }
                return mFile;
            } catch (Exception e) {
                // A partial file left by any exception is deleted as well.
                mFile.delete();
                mError = "Download fail: " + e;
                mThrowable = e;
                return null;
            } finally {
                // The connection is released on every path, including the early returns.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // A null file means failure; mError says which step failed.
            if (file == null) {
                if (mCallback != null) mCallback.onError(CODE_ERROR, mError, null, mThrowable);
                return;
            }
            // The id and version are saved only after the MD5 check, on the main thread where
            // onPostExecute runs.
            WASdkProperties.getInstance().setPatchId(mInfo.getPatchId());
            WASdkProperties.getInstance().setPatchVersion(mInfo.getPatchVersion());
            if (mCallback != null) mCallback.onSuccess(200, "Success", file.getAbsolutePath());
        }
    }
}
