/*
 * Collects debug log lines and styled event records into two capped in-memory lists, and, when
 * enabled in debug mode, shows a draggable LOG button over started activities that opens or closes
 * the log viewer. The static log methods format text on the caller's thread under the instance
 * lock and post it to a main-looper handler. That handler appends the item, drops the oldest one
 * past the cap and notifies registered observers. init registers activity lifecycle callbacks that
 * record started activities and add or remove buttons, loads saved scroll settings, and listens
 * for the viewer's close broadcast. Buttons and started activities share one key: class name plus
 * hash code.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.FloatingEntry;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.LogObserver;
import com.wa.sdk.wa.ObserverRegistry;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class WALogcat {

    /**
     * Lazily created single instance; the static log methods and all other callers go through
     * getInstance, so they share one pair of lists, one handler and one set of buttons.
     */
    private static WALogcat instance;

    /**
     * Locks on the class for every call, so threads racing on the first call still create exactly
     * one instance.
     */
    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }
            return instance;
        }
    }

    /**
     * Message codes for LogHandler: LOG_ADD carries a formatted String and EVENT_ADD carries a
     * SpannableStringBuilder, and the handler casts the payload by this code.
     */
    private static final int LOG_ADD = 1;
    private static final int EVENT_ADD = 2;

    /**
     * Floating buttons now on screen, keyed by activity class name plus hash code, the same key
     * startedActivities uses, so one activity has at most one button.
     */
    private final LinkedHashMap<String, FloatingEntry> floatingEntries = new LinkedHashMap<>();

    // 记录已启动的Activity，在onActivityDestroyed时移除
    private final LinkedHashMap<String, Activity> startedActivities = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so list appends, trimming and observer notification run on the
     * main thread whichever thread called log, logEvent or logThirdParty.
     */
    private final LogHandler handler = new LogHandler(Looper.getMainLooper());
    private ObserverRegistry observers = new ObserverRegistry();
    /**
     * sendTimeFormat prefixes log lines to the millisecond. returnTimeFormat labels event times to
     * the second. Neither is thread-safe, so the append methods that use them are synchronized.
     */
    private SimpleDateFormat sendTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());
    private SimpleDateFormat returnTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Cap applied to each list on its own: an add that makes the size exceed it removes the oldest
     * item.
     */
    private int maxLogSize = 10000;
    private final List<String> logLines = new ArrayList<>();
    private final List<SpannableStringBuilder> eventLines = new ArrayList<>();
    /**
     * Set only as the last step of init; showEntry and hideEntry do nothing while it is false, and
     * a second init returns at once.
     */
    private boolean initialized = false;
    /**
     * Created by init and null before it, so the scroll setters skip persistence and new buttons
     * start at 0,0 until then.
     */
    private WASharedPrefHelper prefHelper;
    /**
     * Whether the viewer is believed open; toggleLogcat flips it on each click and LocalReceiver
     * clears it when the viewer's close broadcast arrives.
     */
    private boolean logcatOpen = false;
    private boolean logAutoScroll = false;
    private boolean eventAutoScroll = false;
    /**
     * Decides whether onActivityStarted adds a button; changed only by showEntry, hideEntry and
     * setFloatingEnabled.
     */
    private boolean floatingEnabled = false;

    // Activity的生命周期在内部自行管理
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        // Every started activity is recorded, even with floating disabled, so a later
        // setFloatingEnabled(true) can add buttons to activities already running. Starting the
        // same activity again reuses its key, and addEntry skips keys that already have a button.
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                startedActivities.put(activity.getClass().getName() + activity.hashCode(), activity);
            }

            if (floatingEnabled) {
                addEntry(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        // Entries leave both maps only here, not on stop, so stopped but live activities keep
        // their record and button. removeEntry runs whatever the floating flag is and does nothing
        // when the key has no button.
        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                startedActivities.remove(activity.getClass().getName() + activity.hashCode());
            }

            removeEntry(activity);
        }
    };

    /**
     * Private so getInstance is the only way to obtain an object.
     */
    private WALogcat() {

    }

    // 外部可手动启动
    public void showEntry(@NonNull Activity activity) {
        // Before init the call is dropped entirely and the floating flag stays unchanged.
        if (!initialized) {
            return;
        }

        // Setting the flag first makes activities started later get a button as well.
        floatingEnabled = true;
        addEntry(activity);
    }

    public void hideEntry(@NonNull Activity activity) {
        if (!initialized) {
            return;
        }

        // Only this activity's button is removed; buttons already on other started activities stay
        // until those activities are destroyed or setFloatingEnabled(false) runs.
        floatingEnabled = false;
        removeEntry(activity);
    }

    /**
     * The button is only created when LogUtil is in debug mode; otherwise an error is logged and
     * nothing is added.
     */
    void addEntry(@NonNull Activity activity) {
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(LogTags.TAG, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }

        final String key = activity.getClass().getName() + activity.hashCode();
        if (floatingEntries.containsKey(key)) {
            return;
        }

        // The entry is stored before show; if any step throws, its key is removed again so a
        // failed attempt does not block a later one through the duplicate check.
        try {
            FloatingEntry entry = new FloatingEntry();
            entry.activity = activity;
            entry.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            entry.layoutParams = createLayoutParams(activity);
            entry.view = createEntryButton(activity);
            floatingEntries.put(key, entry);
            entry.show();
        } catch (Exception e) {
            floatingEntries.remove(key);
            LogUtil.e(LogTags.TAG, "WALogcat--" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Dismisses the window before dropping the map entry; an activity without a button is ignored.
     */
    void removeEntry(@NonNull Activity activity) {
        final String key = activity.getClass().getName() + activity.hashCode();
        if (floatingEntries.containsKey(key)) {
            FloatingEntry floatingEntry = floatingEntries.get(key);
            floatingEntry.dismiss();
            floatingEntries.remove(key);
        }
    }

    /**
     * Locks logLines, the same lock LogHandler holds while appending and trimming, so the size is
     * read consistently.
     */
    public int getLogCount() {
        synchronized (logLines) {
            return logLines.size();
        }
    }

    /**
     * Persisted only after init has created prefHelper; a value set before init lives only in
     * memory and init then overwrites it with the saved one.
     */
    public void setLogAutoScroll(boolean logAutoScroll) {
        this.logAutoScroll = logAutoScroll;
        if (prefHelper != null) {
            prefHelper.saveBoolean("log_auto_scroll", logAutoScroll);
        }
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    public void setEventAutoScroll(boolean eventAutoScroll) {
        this.eventAutoScroll = eventAutoScroll;
        if (prefHelper != null) {
            prefHelper.saveBoolean("event_auto_scroll", eventAutoScroll);
        }
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    /**
     * Unlike showEntry it does not check initialized and applies to all recorded started
     * activities at once; before init that map is empty, so only the flag changes.
     */
    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
        if (floatingEnabled) {
            for (Map.Entry<String, Activity> entry : startedActivities.entrySet()) {
                addEntry(entry.getValue());
            }
        } else {
            for (Map.Entry<String, Activity> entry : startedActivities.entrySet()) {
                removeEntry(entry.getValue());
            }
        }

    }

    /**
     * Must run before the floating button can be used; it runs once, and later calls return at the
     * initialized check.
     */
    public void init(@NonNull Activity activity) {
        if (initialized) {
            return;
        }
        // Registered on the Application, so the callbacks see every activity of the app, not only
        // the one passed in.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        prefHelper = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
        // Restores the auto-scroll choices saved by the setters; both default to false.
        logAutoScroll = prefHelper.getBoolean("log_auto_scroll", false);
        eventAutoScroll = prefHelper.getBoolean("event_auto_scroll", false);

        // The filter holds only the close action, which makes LocalReceiver set logcatOpen to
        // false when the viewer reports it has closed.
        LocalReceiver receiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        // The three-argument overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplication().registerReceiver(receiver, filter);
        }

        // Set last, so if any step above throws, init can run again.
        initialized = true;
    }

    /**
     * Keeps logcatOpen in step with the viewer when it closes by itself, so the next button click
     * opens it instead of sending a close.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.ghw.sdk.ACTION_LOGCAT_CLOSED".equals(action)) {
                logcatOpen = false;
            } else if ("com.ghw.sdk.ACTION_LOGCAT_OPENED".equals(action)) {
                logcatOpen = true;
            }
        }
    }

    /**
     * Builds a square window sized by the entry-size dimension, placed from the top-left corner at
     * the position saved by the last drag.
     */
    private WindowManager.LayoutParams createLayoutParams(Context activity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // TYPE_APPLICATION makes it an ordinary app window, added through the WindowManager of the
        // activity it belongs to, one entry per activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = activity.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);
        params.height = params.width;
        // 不可聚焦且全屏
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // 绘制的像素格式
        params.format = PixelFormat.RGBA_8888;

        // 调整悬浮窗显示的停靠位置为左侧置顶
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 记住上次移动后最后的位置
        if (prefHelper != null) {
            // Defaults of 0 put the button at the top-left corner; before init prefHelper is null
            // and the position stays 0,0.
            params.x = prefHelper.getInt("debug_flow_button_x", 0);
            params.y = prefHelper.getInt("debug_flow_button_y", 0);
        }

        return params;
    }

    /**
     * Chooses by logcatOpen: when open it sends a close broadcast, otherwise it starts
     * LogcatActivity. The flag is flipped immediately without waiting for the viewer to confirm.
     */
    private void toggleLogcat(Context activity) {
        if (logcatOpen) {
            Intent intent = new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
            // setPackage restricts the close broadcast to receivers in this app's package.
            intent.setPackage(activity.getApplicationContext().getPackageName());
            activity.sendBroadcast(intent);
            logcatOpen = false;
        } else {
            Intent intent = new Intent(activity, LogcatActivity.class);
            // NEW_TASK is needed because the parameter is a plain Context and may not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            logcatOpen = true;
        }
    }

    /**
     * A click toggles the viewer; the touch listener drags the button and decides whether the
     * gesture still counts as a click.
     */
    private Button createEntryButton(final Context activity) {
        Button button = new Button(activity);
        button.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        button.setText("LOG");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setSingleLine(true);
        button.setMaxEms(2);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLogcat(activity);
            }
        });

        button.setOnTouchListener(new View.OnTouchListener() {

            // Per-button gesture state, reset on each ACTION_DOWN: the raw screen and in-view
            // coordinates of the press and the top of the visible frame.
            boolean firstMove = false;
            float downRawX = 0f;
            float downRawY = 0f;
            float downX = 0f;
            float downY = 0f;
            int frameTop = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            downX = event.getX();
                            downY = event.getY();
                            Rect rect = new Rect();
                            // Raw coordinates are screen-based while the layout y is measured from
                            // the visible frame's top, so that top is kept here and subtracted on
                            // move.
                            button.getWindowVisibleDisplayFrame(rect);
                            frameTop = rect.top;
                            firstMove = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only the first move after a press is checked: if it stays within 5
                            // px of the press it is swallowed, so small jitter does not start a
                            // drag. Later moves always drag.
                            if (firstMove && Math.abs(event.getRawX() - downRawX) < 5 && Math.abs(event.getRawY() - downRawY) < 5) {
                                firstMove = false;
                                return true;
                            }
                            // Subtracting the in-view touch point keeps the finger over the same
                            // spot of the button. Example: a press at raw x 300, 20 px into the
                            // button, then a move to raw x 350 gives a left edge of 330.
                            int x = (int) (event.getRawX() - downX);
                            int y = (int) (event.getRawY() - downY - frameTop);
                            // Saved on every move so createLayoutParams places buttons created
                            // later at the same spot.
                            prefHelper.saveInt("debug_flow_button_x", x);
                            prefHelper.saveInt("debug_flow_button_y", y);
                            // All buttons share one position, so every activity's button follows
                            // the drag.
                            moveEntries(x, y);
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Consuming the UP after a move of more than 5 px on either axis stops
                            // the click listener from firing after a drag; a tap returns false, so
                            // the click toggles the viewer.
                            return Math.abs(event.getRawX() - downRawX) > 5 || Math.abs(event.getRawY() - downRawY) > 5;
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Reached on ACTION_DOWN, other actions and any exception, leaving the event to
                // the button's default handling so its pressed state and click tracking still run.
                return false;
            }
        });

        return button;
    }

    // 同步所有Entry位置
    private void moveEntries(int x, int y) {
        // Writes the same coordinates into each entry's layout params and asks the entry to
        // re-layout.
        for (String key : floatingEntries.keySet()) {
            FloatingEntry entry = floatingEntries.get(key);
            entry.layoutParams.x = x;
            entry.layoutParams.y = y;
            entry.updateLayout();
        }
    }

    /**
     * The containment check keeps one observer from being registered, and so notified, twice.
     */
    public void addObserver(LogObserver observer) {
        if (observers.containsObserver(observer)) {
            return;
        }

        observers.registerObserver(observer);
    }

    public void removeObserver(LogObserver observer) {
        if (observers.containsObserver(observer)) {
            observers.unregisterObserver(observer);
        }
    }

    /**
     * No initialized check: logging works before init and without any button, and lines are kept
     * until cleared or trimmed.
     */
    public static void log(String tag, String msg) {
        WALogcat.getInstance().appendLog(tag, msg);
    }

    public static void logEvent(@NonNull Event event, long sendTime, long returnTime,
                                @NonNull WAResult result) {
        WALogcat.getInstance().appendEvent(event, sendTime, returnTime, result);
    }

    public static void logThirdParty(@NonNull String platform, @NonNull String event,
                                     long returnTime, String properties) {
        WALogcat.getInstance().appendThirdParty(platform, event, returnTime, properties);
    }

    /**
     * The timestamp is taken here on the caller's thread, so it records the time of the call, not
     * of the main-thread append. The line reads as time, slash, tag, space, message.
     */
    synchronized void appendLog(String tag, String msg) {
        msg = sendTimeFormat.format(new Date()) + "/" + tag + " " + msg;
        handler.sendMessage(handler.obtainMessage(LOG_ADD, msg));
    }

    /**
     * Builds one styled record: red header, optional validation result and event name, send time,
     * event body with key parameters in bold, invalid context keys in red, then return time and
     * result, with the result line bold on failure.
     */
    synchronized void appendEvent(@NonNull Event event, long sendTime, long returnTime,
                     @NonNull WAResult result) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("发送平台：GHW");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 需要校验的参数
        String[] params = getRequiredParams(event.getEvent());
        // Formatted once and used both as the shown content and as the text searched for bold
        // ranges.
        String eventParams = event.formatOutput();
        // A null list means the event is not validated and gets no validation line; an empty array
        // still gets one, carrying the success text because nothing is checked.
        if (params != null) {
            // The setSpan chained after these appends covers from 0 to the current end, so the
            // header, the validation result and the event name all turn red.
            String checkResult = validateParams(event, params);
            // 事件校验
            stringBuilder.append("\n事件校验：").append(checkResult)
                    .append("\n事件名称：").append(event.getEvent())
                    .setSpan(new ForegroundColorSpan(Color.RED), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 发送时间
            stringBuilder.append("\n发送时间：").append(returnTimeFormat.format(new Date(sendTime)))
                    // 发送内容
                    .append("\n发送内容：\n").append(eventParams);
            // 关键参数加粗
            int start = stringBuilder.length() - eventParams.length();
            // Ranges are offsets inside eventParams; adding start, its offset in the builder since
            // it was appended last, maps them onto the whole record.
            ArrayList<int[]> paramRanges = findParamRanges(event, eventParams, params);
            for (int[] each : paramRanges) {
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), each[0] + start, each[1] + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            stringBuilder.append("\n事件名称：").append(event.getEvent())
                    // 发送时间
                    .append("\n发送时间：").append(returnTimeFormat.format(new Date(sendTime)))
                    // 发送内容
                    .append("\n发送内容：\n").append(eventParams);
        }

        // 参数名校验
        if (event.getContext() != null && !event.getContext().keySet().isEmpty()) {
            // Each context key must consist only of ASCII letters, digits and underscores; for
            // example item_1 passes, while item-1 and "item name" are listed.
            ArrayList<String> errorKey = new ArrayList<>();
            for (String key : event.getContext().keySet()) {
                if (!Pattern.matches("^[a-zA-Z0-9_]+$", key)) {
                    errorKey.add(key);
                }
            }
            if (!errorKey.isEmpty()) {
                // The span starts at the old length, so only the appended invalid-key line turns
                // red.
                int originLength = stringBuilder.length();
                stringBuilder.append("\n错误参数名：").append(errorKey.toString());
                int newLength = stringBuilder.length();
                stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), originLength, newLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 返回时间
        stringBuilder.append("\n返回时间：").append(returnTimeFormat.format(new Date(returnTime)))
                // 返回内容
                .append("\n返回内容：")
                .append("code = ").append(String.valueOf(result.getCode())).append("，msg = ")
                .append(result.getMessage());

        // Any code other than 200 bolds from the last newline to the end, which is the result line
        // just appended.
        if (result.getCode() != 200) {
            int lastLine = stringBuilder.toString().lastIndexOf("\n");
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), lastLine, stringBuilder.toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // post
        handler.sendMessage(handler.obtainMessage(EVENT_ADD, stringBuilder));
    }

    /**
     * @param event 事件
     * @return 需要校验的参数，无需记录校验的事件返回null
     */
    private String[] getRequiredParams(String event) {
        // Exact names are matched first. Otherwise a name containing the level marker, in any
        // letter case, needs only level, and one containing the tutorial marker, matched
        // case-sensitively, is validated with nothing required. Any other name returns null.
        switch (event) {
            case "ghw_user_create":
                return new String[]{"serverId",
                        "gameUserId",
                        "level",
                        "nickname",
                        "registerTime"};
            case "ghw_level_achieved":
                return new String[]{"level"};
            case "ghw_user_import":
                return new String[]{"serverId",
                        "gameUserId",
                        "isFirstEnter"};
            case "ghw_user_info_update":
                return new String[]{"serverId",
                        "gameUserId",
                        "nickname"};
            // Empty array: the event is validated but no parameter is required.
            case "ghw_initiated_purchase":
                return new String[]{};
            case "ghw_purchase":
                return new String[]{"itemName",
                        "itemAmount",
                        "price"};
            default:
                if (event.toLowerCase().contains("ghw_self_lv")) {
                    return new String[]{"level"};
                } else if (event.contains("ghw_self_tutorial_completed")) {
                    return new String[]{};
                }
                return null;
        }
    }

    /**
     * Each failing check adds a line with a marker, the name, a reason and the current value; if
     * none fail, the success text is returned. Names without a case below, such as level, are
     * accepted without a check.
     */
    private String validateParams(Event event, String... params) {
        Map<String, Object> context = event.getContext();
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            switch (param) {
                // Passes only when the value is non-null and its string form is exactly 13
                // characters; 1234567890123 passes, 12345 fails.
                case "registerTime":
                    Object registerTime = context.get(param);
                    String time = registerTime == null ? "null" : registerTime.toString();
                    if (!(registerTime != null && time.length() == 13)) {
                        builder.append("\n◆").append(param).append("：").append("长度不等于13；当前值：").append(registerTime);
                    }
                    break;
                // Fails on null or on the empty String; any other value, including a non-String,
                // passes.
                case "itemName":
                case "nickname":
                    Object nickname = context.get(param);
                    if (!(nickname != null && !"".equals(nickname))) {
                        builder.append("\n◆").append(param).append("：").append("为空；当前值：").append(nickname);
                    }
                    break;
                // Requires an Integer instance: a Long 3 or the String "3" fails.
                case "itemAmount":
                    Object itemAmount = context.get(param);
                    if (!(itemAmount instanceof Integer)) {
                        builder.append("\n◆").append(param).append("：").append("不为int；当前值：").append(itemAmount);
                    }
                    break;
                // Any Number passes, an Integer as well as a Float or Double; a numeric String
                // fails.
                case "price":
                    Object price = context.get(param);
                    if (!(price instanceof Number)) {
                        builder.append("\n◆").append(param).append("：").append("不为float；当前值：").append(price);
                    }
                    break;
                // String.valueOf turns null into "null", which fails; Integer 1 and String "1"
                // both pass, while "true" fails.
                case "isFirstEnter":
                    String isFirstEnter = String.valueOf(context.get(param));
                    if (!("1".equals(isFirstEnter) || "0".equals(isFirstEnter))) {
                        builder.append("\n◆").append(param).append("：").append("非0或1；当前值：").append(isFirstEnter);
                    }
                    break;
                // The id checks read the event's own fields, not its context; null, empty and -1
                // count as unset.
                case "userId":
                    String userId = event.getUserId();
                    if (!(!TextUtils.isEmpty(userId) && !"-1".equals(userId))) {
                        builder.append("\n◆").append(param).append("：").append("未设置；当前值：").append(userId);
                    }
                    break;
                case "gameUserId":
                    String gameUserId = event.getGameUserId();
                    if (!(!TextUtils.isEmpty(gameUserId) && !"-1".equals(gameUserId))) {
                        builder.append("\n◆").append(param).append("：").append("未设置；当前值：").append(gameUserId);
                    }
                    break;
                // Here "_unknown" counts as unset in place of -1.
                case "serverId":
                    String serverId = event.getServerId();
                    if (!(!TextUtils.isEmpty(serverId) && !"_unknown".equals(serverId))) {
                        builder.append("\n◆").append(param).append("：").append("未设置；当前值：").append(serverId);
                    }
                    break;
                default:
                    break;
            }
        }
        return TextUtils.isEmpty(builder.toString()) ? "校验正常" : builder.toString();
    }

    /**
     * Returns start and end offsets inside target for each parameter name found there; names not
     * found give no range.
     */
    private ArrayList<int[]> findParamRanges(Event event, String target, String... params) {
        Map<String, Object> context = event.getContext();
        ArrayList<int[]> result = new ArrayList<>();
        for (String param : params) {
            // Uses the first occurrence of the name anywhere in the text, which could fall inside
            // a longer key or a value.
            int start = target.indexOf(param);
            if (start != -1) {
                // Stepping back one character brings the character just before the name into the
                // bold range.
                start -= 1;
                String replacement = "";
                // The value to search for comes from the event's id fields for the three ids and
                // from the context for every other name; a missing context value becomes empty.
                switch (param) {
                    case "serverId":
                        replacement = event.getServerId();
                        break;
                    case "gameUserId":
                        replacement = event.getGameUserId();
                        break;
                    case "userId":
                        replacement = event.getUserId();
                        break;
                    default:
                        Object value = context.get(param);
                        replacement = value != null ? value.toString() : "";
                        break;
                }
                // The span ends at whichever is later: the end of the value's first occurrence at
                // or after the name, or three characters past the name. Example: name "level" at
                // 10 gives start 9; value "5" found at 17 gives 18, against 9+5+3=17, so the span
                // runs from 9 to 18. An empty value makes indexOf return start, so the minimum
                // wins.
                int end = Math.max(target.indexOf(replacement, start) + replacement.length(), start + param.length() + 3);
                result.add(new int[]{start, end});
            }
        }
        return result;
    }

    /**
     * returnTime is shown under the send-time label.
     */
    synchronized void appendThirdParty(String platform, String event, long returnTime, String properties) {
        // The header line holds the platform name and is colored by it below.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("发送平台：");
        stringBuilder.append(platform);
        int color;
        // The platform label is colored by its name. Unknown names fall back to magenta, the same as
        // CHARTBOOST.
        if ("APPSFLYER".equals(platform)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(platform)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(platform)) {
            color = Color.BLUE;
        } else if ("FIREBASE".equals(platform)) {
            color = Color.parseColor("#FFC200");
        } else {
            color = Color.MAGENTA;
        }
        stringBuilder.setSpan(new ForegroundColorSpan(color), 0, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 事件名称
        stringBuilder.append("\n事件名称：").append(event)
                // 发送时间
                .append("\n发送时间：").append(returnTimeFormat.format(new Date(returnTime)))
                // 发送内容
                .append("\n发送内容：\n").append(properties);

        // post
        handler.sendMessage(handler.obtainMessage(EVENT_ADD, stringBuilder));
    }

    /**
     * Locks the list shared with LogHandler; the index must lie within the current count.
     */
    public String getLog(int index) {
        synchronized (logLines) {
            return logLines.get(index);
        }
    }

    public SpannableStringBuilder getEvent(int index) {
        synchronized (eventLines) {
            return eventLines.get(index);
        }
    }

    /**
     * Empties the list without notifying observers.
     */
    public void clearLogs() {
        synchronized (logLines) {
            logLines.clear();
        }
    }

    public void clearEvents() {
        synchronized (eventLines) {
            eventLines.clear();
        }
    }

    public int getEventCount() {
        synchronized (eventLines) {
            return eventLines.size();
        }
    }

    /**
     * Only detaches observers; stored lines, buttons, lifecycle callbacks and the receiver stay in
     * place.
     */
    public void release() {
        observers.unregisterAll();
    }

    /**
     * Runs on the main looper; each message appends one item to its list, trims it to maxLogSize
     * and notifies observers.
     */
    private class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOG_ADD:
                    synchronized (logLines) {
                        String log = (String) msg.obj;
                        logLines.add(log);
                        // Example with the default cap: the 10001st line makes the size 10001, so
                        // index 0 is removed and 10000 remain.
                        if (logLines.size() > maxLogSize) {
                            logLines.remove(0);
                        }

                        // Observers are called while the list lock is held; Java monitors are
                        // reentrant, so an observer on this thread can still call getLog or
                        // getLogCount.
                        observers.notifyLogAdded(log);
                    }
                    break;
                case EVENT_ADD:
                    synchronized (eventLines) {
                        SpannableStringBuilder log = (SpannableStringBuilder) msg.obj;
                        eventLines.add(log);
                        if (eventLines.size() > maxLogSize) {
                            eventLines.remove(0);
                        }

                        observers.notifyEventAdded(log);
                    }
                    break;
            }
        }
    }
}
