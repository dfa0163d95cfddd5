/*
 * Singleton that requests one runtime permission at a time and routes the outcome to a
 * WAPermissionCallback. A request stores the callback under a request code derived from the
 * permission and, through requestPermissionWithRationale, the per-permission rationale settings.
 * The host must pass the system's result into onRequestPermissionsResult, which either reports
 * right away, shows a rationale dialog that can request again, or shows a settings dialog.
 * Callbacks are keyed by request code, so a second pending request with the same code replaces the
 * first callback; every permission outside the four mapped ones shares code 105. Rationale
 * settings are never cleared, so a later plain requestPermission for the same permission still
 * uses them.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles runtime permission requests and delivers their results to callbacks.
 */
public class PermissionManager {

    /**
     * Request code to callback; accessed only under its own lock, unlike the three rationale maps
     * below.
     */
    private final Map callbacks = new HashMap();
    /**
     * Permission to Boolean, written only by requestPermissionWithRationale.
     */
    private final Map rationaleRequired = new HashMap();
    private final Map rationaleMessages = new HashMap();
    private final Map rationaleTitles = new HashMap();
    private static PermissionManager instance;

    private PermissionManager() {

    }


    /**
     * Requests a permission; when it is denied, the given rationale or settings message is shown.
     */
    public void requestPermissionWithRationale(final Activity activity, final String permission, boolean rationaleRequired,
                                               String rationaleMessage, String rationaleTitle, WAPermissionCallback callback) {
        // An already granted permission is reported as true at once; nothing is stored and the
        // system is not asked.
        if (isPermissionGranted(activity, permission)) {
            if (callback != null) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }

        // Stored before the system request so the result handler can read them; null or empty
        // texts are kept as "".
        this.rationaleRequired.put(permission, rationaleRequired);
        this.rationaleMessages.put(permission, StringUtil.isEmpty(rationaleMessage) ? "" : rationaleMessage);
        this.rationaleTitles.put(permission, StringUtil.isEmpty(rationaleTitle) ? "" : rationaleTitle);

        final int code = getRequestCode(permission);
        storeCallback(code, callback);

        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    /**
     * Requests a permission without any rationale handling.
     */
    public void requestPermission(Activity activity, String permission, WAPermissionCallback callback) {
        if (isPermissionGranted(activity, permission)) {
            if (callback != null) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }

        int code = getRequestCode(permission);

        storeCallback(code, callback);

        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    /**
     * Replaces any callback already stored under this code; a null callback is stored as well.
     */
    private void storeCallback(int code, WAPermissionCallback callback) {
        synchronized (callbacks) {
            callbacks.put(code, callback);
        }
    }

    /**
     * Looks up and removes under one lock, so each stored callback is handed out only once.
     */
    private WAPermissionCallback removeCallback(int code) {
        WAPermissionCallback callback = null;
        synchronized (callbacks) {
            if (callbacks.containsKey(code)) {
                callback = (WAPermissionCallback) callbacks.get(code);
                callbacks.remove(code);
            }
        }
        return callback;
    }

    /**
     * Maps a permission to its request code.
     */
    private int getRequestCode(String permission) {
        // Mapped codes are the enum value plus 100, e.g. READ_PHONE_STATE gives 4 + 100 = 104; any
        // other permission gets 105.
        int code = PermissionRequestCode.PermissionDefault.getCode();

        if ("android.permission.GET_ACCOUNTS".equals(permission)) {
            code = PermissionRequestCode.PermissionGetAccounts.getCode();
        } else if ("android.permission.READ_PHONE_STATE".equals(permission)) {
            code = PermissionRequestCode.PermissionReadPhoneState.getCode();
        } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
            code = PermissionRequestCode.PermissionWriteExternalStorage.getCode();
        } else if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission)) {
            code = PermissionRequestCode.PermissionReadExternalStorage.getCode();
        }
        return code;
    }

    /**
     * Whether a permission is granted.
     */
    public boolean isPermissionGranted(Activity context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permission request is processed.
     *
     * @return true if the result was delivered to the callback or the settings dialog was shown
     */
    public boolean onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions,
                                              final int[] grantResults) {
        // Only single-permission results are handled. Empty arrays return false and keep the
        // callback; several results send onCancel and return false.
        if (permissions != null && permissions.length > 0) {
            if (grantResults != null && grantResults.length > 0) {
                if (permissions.length == 1 && grantResults.length == 1) {
                    if (PackageManager.PERMISSION_DENIED == grantResults[0]) {
                        final String permission = permissions[0];
                        // Without rationale settings, a denial is reported as false at once.
                        if (!isRationaleRequired(permission)) {
                            WAPermissionCallback callback = removeCallback(requestCode);
                            if (callback != null) {
                                callback.onRequestPermissionResult(permissions, new boolean[]{false});
                            }

                            return true;
                        }

                        // In this denied branch, false means the system will not explain the
                        // request again, so the user is sent to the settings dialog instead.
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (!showRationale) {
                            String rationale = getRationaleTitle(permission);
                            // An empty title means no settings dialog, so the denial is reported
                            // directly.
                            if (StringUtil.isEmpty(rationale)) {
                                WAPermissionCallback callback = removeCallback(requestCode);
                                if (callback != null) {
                                    callback.onRequestPermissionResult(permissions, new boolean[]{false});
                                }
                                return true;
                            }

                            showSettingsDialog(activity, requestCode, rationale, new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    WAPermissionCallback callback = removeCallback(requestCode);
                                    if (callback != null) {
                                        // In this branch grantResults[0] is PERMISSION_DENIED, so
                                        // cancelling the settings dialog reports false.
                                        boolean[] result = new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]};
                                        callback.onRequestPermissionResult(permissions, result);
                                    }
                                }
                            });

                            return true;
                        } else {
                            String rationale = getRationaleMessage(permission);
                            if (StringUtil.isEmpty(rationale)) {
                                WAPermissionCallback callback = removeCallback(requestCode);
                                if (callback != null) {
                                    callback.onRequestPermissionResult(permissions, new boolean[]{false});
                                }
                                return true;
                            }
                            // No return follows, so the method returns false while this dialog is
                            // open; the callback stays stored for the repeated request.
                            showRationaleDialog(activity, permissions[0], requestCode, rationale);
                        }
                    } else {

                        // Granted: the callback gets true.
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (callback != null) {
                            callback.onRequestPermissionResult(permissions,
                                new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]});
                        }

                        return true;
                    }
                } else {

                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Shows the rationale dialog; returning requests the permission again,
     * confirming reports it as denied.
     */
    private void showRationaleDialog(final Activity activity, final String permission,
                                     final int requestCode, final String rationaleMsg) {
        // The app label replaces "%s" in the message, e.g. "%s needs storage" becomes "<label>
        // needs storage"; "App" is used when there is no application info.
        final PackageItemInfo info = activity.getApplicationInfo();
        String applicationName = info == null ?
            "App" : info.loadLabel(activity.getPackageManager()).toString();
        String message = rationaleMsg;
        Dialog dialog = null;
        if (message.contains("%s")) {
            message = String.format(message, applicationName);
        }

        dialog = new AlertDialog.Builder(activity).setMessage(message)
            .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Requests again with the same code, so the next result comes back through
                    // onRequestPermissionsResult to the still-stored callback.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            }).setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming gives up: the callback is removed and the permission reported as
                    // false.
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (callback != null) {
                        callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{false});
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //also request again if close the dialog
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            }).create();
        // Touching outside does not close the dialog; cancelling it by other means also requests
        // the permission again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a bottom dialog that leads to the application settings page.
     */
    private void showSettingsDialog(final Activity activity, final int requestCode,
                                    final String rationaleTitle, final DialogInterface.OnCancelListener listener) {
        activity.getResources();
        activity.getPackageName();
        PackageItemInfo info = activity.getApplicationInfo();
        String applicationName = info == null ?
            "App" : info.loadLabel(activity.getPackageManager()).toString();
        String content = rationaleTitle;
        if (content.contains("%s")) {
            content = String.format(content, applicationName);
        }
        // The dialog is shown first, then its window is stretched to full width at the bottom of
        // the screen.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.BottomFillDialog)
            .setMessage(content).setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback gets onCancel instead of a result and is removed before
                    // settings opens, so no later result reaches it.
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (callback != null) {
                        callback.onCancel();
                    }
                    openAppSettings(activity);
                }
            }).show();

        dialog.setCanceledOnTouchOutside(true);
        // Set after show; cancelling, e.g. by touching outside, runs the listener from
        // onRequestPermissionsResult, which reports false.
        dialog.setOnCancelListener(listener);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Start the system settings page
     */
    private void openAppSettings(Activity activity) {
        // Opens this package's app-details settings page, started for a result with a request code
        // taken from WACallbackManagerImpl's offsets.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent,
                WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }

    /**
     * Created on first call; locking on the class makes concurrent first calls share one instance.
     */
    public static PermissionManager getInstance() {
        synchronized (PermissionManager.class) {
            if (instance == null) {
                instance = new PermissionManager();
            }
            return instance;
        }
    }

    /**
     * Permissions with no stored flag count as not needing a rationale, so their denial is
     * reported directly.
     */
    private boolean isRationaleRequired(String permission) {
        if (rationaleRequired.containsKey(permission)) {
            return (boolean) rationaleRequired.get(permission);
        }
        return false;
    }

    private String getRationaleMessage(String permission) {
        String message = (String) rationaleMessages.get(permission);
        return StringUtil.isEmpty(message) ? "" : message;
    }

    private String getRationaleTitle(String permission) {
        String title = (String) rationaleTitles.get(permission);
        return StringUtil.isEmpty(title) ? "" : title;
    }

    /**
     * Codes returned by getCode are offset by 100 (100 to 105); getRequestCode never returns
     * PermissionMultiple.
     */
    enum PermissionRequestCode {
        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4),
        PermissionDefault(5);

        private final int code;

        PermissionRequestCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code + 100;
        }
    }

}
