/*
 * Robolectric tests of WACommonProxy against the local WAServer. They cover permission checks with
 * their rationale and settings dialogs, the log viewer and its tabs, the update link, and the
 * floating web entry. Each test starts AppActivity, drives the proxy, and records every callback
 * outcome as a string in calls, compared as one list. entry finds the floating buttons on the
 * window manager. lines reads the current log list after running the main looper.
 */
package com.wa.sdk.common;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentTabHost;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;
import com.wa.server.CoreRoutes;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.WingEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** Every callback call, as text. */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() {
        WAServer.start();
    }

    private final WAPermissionCallback permissionCallback = new WAPermissionCallback() {
        @Override
        public void onRequestPermissionResult(String[] permissions, boolean[] results) {
            // Writes both arrays on one line, so a single grant reads
            // "[android.permission.READ_PHONE_STATE] [true]".
            calls.add(Arrays.toString(permissions) + " " + Arrays.toString(results));
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    /** The floating buttons on the activity's window manager, by their text. */
    private static Button entry(Activity activity, String text) {
        // Floating buttons are added to the window manager, not the activity's view tree, so
        // findViewById cannot find them. Returns null when no button matches, which the tests use
        // to check removal.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        return null;
    }

    private static List<String> lines(Activity activity) {
        // Running the looper first applies pending list updates before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Tabs 0 and 1 are both read through this id, so the result depends on which tab is
        // current when lines is called.
        ListView list = activity.findViewById(R.id.wa_sdk_lv_log_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(list.getAdapter().getItem(i).toString());
        }
        return lines;
    }

    @Test
    public void permissionsAnswerGrantedOrLeadToRationaleAndSettings() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The permission is already granted, so the callback reports true at once, before the next
        // assertion, with no request made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WACommonProxy.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE, permissionCallback);
        assertEquals("[[android.permission.READ_PHONE_STATE] [true]]", calls.toString());
        calls.clear();

        // denied, and the system may still ask: the rationale dialog shows the message
        String permission = Manifest.permission.GET_ACCOUNTS;
        // The permission is not granted, so the SDK requests it with code 101. The test then
        // delivers the denial itself, as the system would.
        WACommonProxy.checkSelfPermission(activity, permission, true, "Title of %s", "Message", permissionCallback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // A denial with the rationale flag on leads to the rationale dialog, which carries the
        // given message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        activity.onRequestPermissionsResult(101, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the rationale reports the permission as not granted.
        assertEquals("[[android.permission.GET_ACCOUNTS] [false]]", calls.toString());
        calls.clear();

        // denied with "don't ask again": the settings dialog shows the title, its button opens the settings
        WACommonProxy.checkSelfPermission(activity, permission, true, "Title of %s", "Message", permissionCallback);
        // A denial with the rationale flag off means "don't ask again". The settings dialog then
        // shows the title with the app label in place of %s: "Title of %s" becomes "Title of
        // Game".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        activity.onRequestPermissionsResult(101, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title of Game", shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming this dialog reports a cancel, and also starts the app-details settings
        // screen.
        assertEquals("[cancel]", calls.toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
    }

    @Test
    public void logViewerShowsTheSessionsLogAndEvents() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // onCreate set debug mode from the debuggable flag. Here it is forced on before the viewer
        // is enabled.
        WACoreProxy.setDebugMode(true);
        WACommonProxy.enableLogcat(activity);
        Button entry = entry(activity, "LOG");
        assertTrue(entry != null);

        LogUtil.d("CommonTest", "a line of this session");
        WACommonProxy.logEvent("FIREBASE", "level_up", System.currentTimeMillis(), "{\"level\":7}");
        WingEvent.customEvent("{\"eventName\":\"tutorial_done\",\"step\":2}");
        // Passes an exception straight to the default uncaught-exception handler, so a crash is
        // recorded for the viewer's third tab without ending the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        entry.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), intent.getComponent().getClassName());

        // The viewer is built from the intent that the click started, since Robolectric does not
        // launch started activities by itself.
        LogcatActivity logcat = Robolectric.buildActivity(LogcatActivity.class, intent).setup().get();
        // Log lines end in "/tag message", hence the check on the end of the line.
        assertTrue(lines(logcat).stream().anyMatch(line -> line.endsWith("/CommonTest a line of this session")));
        FragmentTabHost tabs = logcat.findViewById(R.id.wa_sdk_fth_log_main_tabs);
        tabs.setCurrentTab(1);
        // The FIREBASE event is listed at once, while the tracked GHW event appears only after the
        // server answers, so that check is polled.
        assertTrue(lines(logcat).stream().anyMatch(line -> line.contains("FIREBASE") && line.contains("level_up")
                && line.contains("{\"level\":7}")));
        // the tracked event, once the server has answered it
        await(() -> lines(logcat).stream().anyMatch(line -> line.contains("GHW") && line.contains("tutorial_done")
                && line.contains("code = 200")));
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView crashes = logcat.findViewById(R.id.wa_sdk_lv_crash_list);
        assertTrue(crashes.getAdapter().getCount() > 0);

        // a line added while the viewer is open appears at once
        tabs.setCurrentTab(0);
        LogUtil.d("CommonTest", "a later line");
        // No wait is needed beyond the idle inside lines.
        assertTrue(lines(logcat).stream().anyMatch(line -> line.endsWith("a later line")));

        // the viewer has its own entry; the game's goes
        WACommonProxy.disableLogcat(activity);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The check uses the original button object, since the viewer's own entry may still be on
        // the window manager.
        assertFalse(windows.getViews().contains(entry));
    }

    @Test
    public void updateLinkAndFloatingEntryComeFromTheServer() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The floating URL arrives with the online parameters, so the test waits for them before
        // using the floating entry.
        await(() -> WASdkOnlineParameter.getInstance().getClientParameter().getFloatingUrl() != null);

        WACommonProxy.getAppUpdateLink(new WACallback<String>() {
            @Override
            public void onSuccess(int code, String message, String link) {
                calls.add(code + " " + link);
            }

            @Override
            public void onError(int code, String message, String result, Throwable throwable) {
                calls.add("error " + code);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        await(() -> !calls.isEmpty());
        // The expected link is the server's updateLink with "?appId=10001" appended, under code
        // 200.
        assertEquals("[200 " + WAServer.STATE.get("updateLink") + "?appId=10001]", calls.toString());

        // Turning the WINGA float on adds a button labelled WEB. Clicking it starts the floating
        // web page with the server's floatingUrl as the WebUrl extra.
        WACommonProxy.floatView(activity, "WINGA", true);
        entry(activity, "WEB").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WAFloatingWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CoreRoutes.parameters().getString("floatingUrl"), page.getStringExtra("WebUrl"));
        WACommonProxy.floatView(activity, "WINGA", false);
        // Turning the float off takes the WEB button off the window manager, so entry no longer
        // finds it.
        assertEquals(null, entry(activity, "WEB"));
    }
}
