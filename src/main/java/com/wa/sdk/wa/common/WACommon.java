/*
 * Routes the SDK's common calls to local helpers: permission requests and results go to
 * PermissionManager, and logging and the log viewer go to WALogcat. Two server queries share
 * request, which returns one named field of the response's nested data object. floatView manages a
 * single floating "WEB" button in the activity's window that opens the floating page from the
 * online parameters. enableLogcat also installs, once per instance, a default uncaught exception
 * handler that writes each crash to a file for the crash list, then passes the crash on to the
 * handler that was set before.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.AccountHttpApi;
import com.wa.sdk.wa.CrashBean;
import com.wa.sdk.wa.CrashListFragment;
import com.wa.sdk.wa.FloatingEntry;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.PermissionManager;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

/**
 * The WINGA CMN component: WACommonProxy forwards the activity lifecycle, results and the common
 * calls to it.
 */
public class WACommon extends WAICommon {

    /**
     * The floating button currently shown, or null; each floatView call removes it first.
     */
    private FloatingEntry floatingEntry;
    /**
     * Set by the first enableLogcat so that later calls do not wrap the exception handler again.
     */
    private boolean crashRecording = false;

    @Override
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void checkSelfPermission(Activity activity, String permission, WAPermissionCallback callback) {
        PermissionManager.getInstance().requestPermission(activity, permission, callback);
    }

    @Override
    public void checkSelfPermission(Activity activity, String permission, boolean forceCheck, String msgTitle,
                                    String msg, WAPermissionCallback callback) {
        // PermissionManager takes the message before the title.
        PermissionManager.getInstance().requestPermissionWithRationale(activity, permission, forceCheck, msg,
                msgTitle, callback);
    }

    @Override
    public void enableLogcat(Activity activity) {
        WALogcat.getInstance().init(activity);
        // Crash recording starts before the entry is shown, and it keeps running after
        // disableLogcat, which only hides the entry.
        recordCrashes(activity);
        WALogcat.getInstance().showEntry(activity);
    }

    @Override
    public void disableLogcat(Activity activity) {
        WALogcat.getInstance().hideEntry(activity);
    }

    @Override
    public void log(String tag, String msg) {
        WALogcat.log(tag, msg);
    }

    @Override
    public void logEvent(String eventCode, String eventArgs, long time, String extend) {
        WALogcat.logThirdParty(eventCode, eventArgs, time, extend);
    }

    /**
     * Shows or hides a floating button that opens the floating page of the online parameters.
     */
    @Override
    public void floatView(final Activity activity, boolean visible) {
        // Removing any existing button first means a call with true never leaves two buttons, and
        // a call with false just removes it.
        if (floatingEntry != null) {
            floatingEntry.dismiss();
            floatingEntry = null;
        }
        if (!visible) {
            return;
        }
        // No URL means no button, and the old button is already gone.
        final String url = WASdkOnlineParameter.getInstance().getClientParameter().getFloatingUrl();
        if (StringUtil.isEmpty(url)) {
            LogUtil.e(LogTags.TAG, "floatView: no floating page url in the online parameters");
            return;
        }
        FloatingEntry entry = new FloatingEntry();
        entry.activity = activity;
        entry.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = activity.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        // The button is square, the same size as the log viewer's entry.
        params.height = params.width;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity below while the button still takes
        // touches.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        // Anchored to the top right corner of the activity's window.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        entry.layoutParams = params;
        Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        button.setText("WEB");
        button.setTextColor(Color.WHITE);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(v -> WAFloatingWebActivity.startActivity(activity, url, false));
        entry.view = button;
        entry.show();
        floatingEntry = entry;
    }

    @Override
    public void getAppUpdateLink(final WACallback<String> callback) {
        request("/v1/game/client/update_link.do", new WACallback<String>() {
            @Override
            public void onSuccess(int code, String message, String link) {
                if (callback != null) {
                    callback.onSuccess(code, message, link);
                }
            }

            @Override
            public void onError(int code, String message, String result, Throwable throwable) {
                if (callback != null) {
                    // On error the caller gets null as the result, whatever the request produced.
                    callback.onError(code, message, null, throwable);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }, "link");
    }

    /**
     * Shows the server's announcement page in the floating page.
     */
    @Override
    public void getAnnouncementInfo(final Activity activity) {
        request("/v1/game/client/announcement.do", new WACallback<String>() {
            @Override
            public void onSuccess(int code, String message, String url) {
                // An empty or missing URL shows nothing.
                if (!StringUtil.isEmpty(url)) {
                    WAFloatingWebActivity.startActivity(activity, url, false);
                }
            }

            @Override
            public void onError(int code, String message, String result, Throwable throwable) {
                LogUtil.e(LogTags.TAG, "getAnnouncementInfo: " + code + " " + message);
            }

            @Override
            public void onCancel() {
            }
        }, "url");
    }

    /**
     * Asks the server and answers the given field of the response's data.
     */
    private void request(String path, final WACallback<String> callback, final String field) {
        new HttpTask(path, HttpTask.getRequestParams(new LinkedHashMap<>()), new AccountHttpApi.CallbackWrapper(callback) {
            @Override
            protected void dispatchSuccess(int code, String message, WAResult result) {
                // The HTTP result's data is read as a JSON object whose nested "data" object holds
                // the field. Example: {"data":{"link":"x"}} with field "link" gives "x"; a missing
                // nested object or missing field gives null.
                JSONObject data = ((JSONObject) result.getData()).optJSONObject("data");
                callback.onSuccess(code, message, data == null ? null : data.optString(field, null));
            }
        }).execute();
    }

    /**
     * Keeps each uncaught exception as a crash file for the log viewer's crash list.
     */
    private void recordCrashes(Activity activity) {
        if (crashRecording) {
            return;
        }
        crashRecording = true;
        final File dir = CrashListFragment.getCrashDir(activity);
        // The handler in place before this one is kept and called last, so the app's usual crash
        // handling still runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is process-wide, so it covers uncaught exceptions on every thread,
        // not only this activity's.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashBean crash = new CrashBean();
            crash.setTimestamp(System.currentTimeMillis());
            crash.putDeviceInfo("brand", WAUtil.getClientBrand());
            crash.putDeviceInfo("model", WAUtil.getClientModel());
            crash.putDeviceInfo("os", WAUtil.getClientOsVersionName());
            crash.setException(LogUtil.getStackTrace(throwable));
            // The directory is created at crash time, so one that was deleted since startup is
            // made again.
            dir.mkdirs();
            // Named crash_ plus the crash time in milliseconds, with .txt.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "crash_" + crash.getTimestamp() + ".txt"))) {
                // Device info, a newline, then the stack trace, written as UTF-8.
                out.write((crash.formatDeviceInfo() + "\n" + crash.getException()).getBytes("UTF-8"));
            } catch (Exception e) {
                // A write failure is only logged, and the previous handler still runs.
                LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
