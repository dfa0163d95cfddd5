/*
 * Shows a full-screen log viewer with four tabs: log, event, crash and device info. The screen
 * announces that it opened and closed with broadcasts limited to this app's package. While it is
 * alive it listens for a close-request broadcast, which takes the same exit path as the back
 * button. When it is destroyed it unregisters that receiver and releases the shared WALogcat
 * instance.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTabHost;

import com.wa.sdk.wa.LogListFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.CrashListFragment;
import com.wa.sdk.wa.DeviceInfoFragment;
import com.wa.sdk.wa.TabIndicatorView;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogcatActivity extends BaseActivity {

    private FragmentTabHost tabHost;
    /**
     * Created once with the activity, so the same instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private LocalReceiver localReceiver = new LocalReceiver();

    @Override
    public void exit() {
        // Back press and the close-request broadcast both end here, so each path finishes the
        // screen and sends the closed notice exactly once per call.
        finish();

        Intent intent = new Intent("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        // Setting the package keeps delivery to receivers inside this app only.
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wa_sdk_activity_logcat);
        // Must run before setCurrentTab below, because tabHost is only assigned inside initTabs.
        initTabs();

        // Window size is forced to fill the screen after the content view is set, whatever size
        // the theme would give.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        tabHost.setCurrentTab(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering the close action to this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(localReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(localReceiver, filter);
        }

        Intent intent = new Intent("com.ghw.sdk.ACTION_LOGCAT_OPENED");
        intent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(localReceiver);
        WALogcat.getInstance().release();
    }

    private void initTabs() {
        // containerId and fragmentManager are inherited fields; the tab host swaps fragments into
        // this container.
        containerId = R.id.wa_sdk_fl_logcat_container;
        tabHost = findViewById(R.id.wa_sdk_fth_log_main_tabs);
        tabHost.setup(this, fragmentManager, containerId);
        addTabs();
    }

    /**
     * Tabs are indexed in the order added, so index 0 is the log tab selected in onCreate. The log
     * and event tabs share LogListFragment and differ only by the "type" argument, 1 or 2. The
     * crash and device tabs get no arguments. Each tab's tag is its localized title.
     */
    private void addTabs() {
        // A new indicator view is made for each tab, because one view can only be attached to one
        // parent.
        TabIndicatorView indicatorView = new TabIndicatorView(this);
        indicatorView.setTitle(R.string.wa_sdk_log);
        Bundle logArgs = new Bundle();
        logArgs.putInt("type", 1);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_log)).setIndicator(indicatorView),
                LogListFragment.class, logArgs);

        indicatorView = new TabIndicatorView(this);
        indicatorView.setTitle(R.string.wa_sdk_event);
        Bundle eventArgs = new Bundle();
        eventArgs.putInt("type", 2);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_event)).setIndicator(indicatorView),
                LogListFragment.class, eventArgs);

        indicatorView = new TabIndicatorView(this);
        indicatorView.setTitle(R.string.wa_sdk_crash);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_crash)).setIndicator(indicatorView),
                CrashListFragment.class, null);

        indicatorView = new TabIndicatorView(this);
        indicatorView.setTitle(R.string.wa_sdk_device);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_device)).setIndicator(indicatorView),
                DeviceInfoFragment.class, null);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("com.ghw.sdk.ACTION_CLOSE_LOGCAT".equals(intent.getAction())) {
                exit();
            }
        }
    }

}
