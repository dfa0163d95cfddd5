/*
 * Stand-in for the device and the game (the host): runs AppActivity in Robolectric and reads call lines
 * from stdin as the game's JavaScript would call; the README's "Start" describes the lines. It prints each
 * returned value and each evaluated script, and launches the activities that the code starts.
 */
package host;

import com.wa.server.WAServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Picks Robolectric's native graphics mode when resources for the current OS and CPU are on the
 * classpath, runs Session as a JUnit test and exits with 0 only if it passed. Session's run loop
 * waits up to 50 ms at a time on a queue fed by a daemon stdin thread; when no line arrives it
 * advances the main looper by the real time elapsed. After each command it settles until nothing
 * changes for six quiet rounds or five seconds pass. The stack of activity controllers and
 * launchIntents are parallel lists that are pushed and popped together, so each finished activity
 * hands its result back with the intent that started it. The field last keeps the previous call's
 * return value for lines that start with a dot, and permissionRequest keeps the pending permission
 * request until an allow or deny line clears it.
 */
public class Host {

    public static void main(String[] args) {
        // pictures (shot) need Robolectric's native graphics, which exists for some platforms only
        String os = System.getProperty("os.name").toLowerCase().replaceAll("^(mac|windows).*", "$1");
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        if (Thread.currentThread().getContextClassLoader().getResource("native/" + os + "/" + arch + "/") != null) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println("! " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        final PrintStream out = System.out;
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        final List<Intent> launchIntents = new ArrayList<>();
        Application app;
        ShadowPausedLooper main;
        long clock = System.nanoTime();
        Object last;
        int toasts;
        Intent permissionRequest;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
            Cocos2dxJavascriptJavaBridge.listener = out::println;
            WAServer.start();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, AppActivity.class);
            stack.add(Robolectric.buildActivity(AppActivity.class, launcher).setup());
            launchIntents.add(launcher);
            settle();
            // stdin is read on its own thread, so that the device keeps running while the console waits for a line;
            // "\n" (never part of a line) marks the end of input
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (Exception e) {
                    out.println("! " + e);
                }
                lines.add("\n");
            });
            reader.setDaemon(true);
            reader.start();
            while (!stack.isEmpty()) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line == null) {
                    step();
                    continue;
                }
                if (line.equals("\n")) break;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                out.println("> " + line);
                try {
                    command(line);
                } catch (InvocationTargetException e) {
                    out.println("! " + e.getCause());
                } catch (Exception e) {
                    out.println("! " + e);
                }
                settle();
            }
            out.flush();
        }

        void command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "screen": screen(); return;
                case "tap": tap(find(tokens(line).get(1))); return;
                case "type": ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : ""); return;
                case "back":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return;
                case "shot": shot(w[1]); return;
                case "push": push(line.split("\\s+")); return;
                case "allow": case "deny": answer(w[0].equals("allow")); return;
                default: call(line);
            }
        }

        /** Runs posted work as real time passes, until the main looper stays quiet (bounded). */
        void settle() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < end; ) {
                boolean changed = step();
                Thread.sleep(50);
                quiet = changed || !main.isIdle() ? 0 : quiet + 1;
            }
        }

        /** Runs what is due in the real time passed since the last step; true if activities came or went. */
        boolean step() {
            long now = System.nanoTime();
            main.idleFor(Duration.ofNanos(now - clock));
            clock = now;
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                out.println("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            return activities();
        }

        /** Plays the system: launches started activities, tears down finished ones. */
        boolean activities() {
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                ComponentName c = intent.getComponent();
                if (c == null) {
                    ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                    if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                        c = new ComponentName(app, ri.activityInfo.name);
                    }
                }
                Class<? extends Activity> cls;
                try {
                    cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
                } catch (Exception e) {
                    out.println("start " + intent.toUri(0));
                    browse(intent);
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                        permissionRequest = intent;
                        for (String p : intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                            out.println("permission? " + p);
                        }
                    }
                    continue;
                }
                out.println("start " + cls.getName());
                // The covered activity is only paused and never stopped, unlike Android, which
                // also stops an activity once a full-screen activity covers it.
                stack.get(stack.size() - 1).pause();
                stack.add(Robolectric.buildActivity(cls, intent).setup());
                launchIntents.add(intent);
            }
            while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
                changed = true;
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent started = launchIntents.remove(launchIntents.size() - 1);
                done.pause().stop().destroy();
                out.println("finish " + done.get().getClass().getName());
                if (stack.isEmpty()) {
                    out.println("(no activity left)");
                    break;
                }
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                try {
                    shadowOf(below.get()).receiveResult(started, shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: no result to hand back
                }
                below.resume();
            }
            return changed;
        }

        /**
         * The browser of a Custom Tab: requests the page; a redirect to another scheme closes the tab and goes,
         * as a VIEW intent, to the activity below when it handles it (single top).
         */
        void browse(Intent intent) {
            Uri uri = intent.getData();
            // Only plain http addresses are requested, unlike a real browser, which would load
            // https pages too.
            if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null || !"http".equals(uri.getScheme())) return;
            String location;
            try {
                HttpURLConnection page = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // Only one response is read, unlike a real browser, which follows redirects
                // between web pages and keeps browsing; here any http Location ends the browsing,
                // and only a redirect to another scheme goes on to the activity below.
                page.setInstanceFollowRedirects(false);
                out.println("browser " + page.getResponseCode() + " " + uri.getPath());
                location = page.getHeaderField("Location");
                page.disconnect();
            } catch (Exception e) {
                out.println("browser " + e);
                return;
            }
            if (location == null || location.startsWith("http")) return;
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).pause();
            shadowOf(below.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            ResolveInfo ri = app.getPackageManager().resolveActivity(redirect, 0);
            if (ri != null && ri.activityInfo.name.equals(below.get().getClass().getName())) {
                out.println("browser -> " + ri.activityInfo.name);
                below.newIntent(redirect);
            }
            below.resume();
        }

        /** The system's answer to the permission request (allow or deny): to the activity that asked, with its code. */
        void answer(boolean allow) {
            if (permissionRequest == null) throw new IllegalStateException("no permission request");
            String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) shadowOf(app).grantPermissions(names);
            else shadowOf(app).denyPermissions(names);
            Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity asking = stack.get(i).get();
                if (shadowOf(asking).getLastRequestedPermission() != null
                        && Arrays.equals(shadowOf(asking).getLastRequestedPermission().requestedPermissions, names)) {
                    shadowOf(asking).receiveResult(permissionRequest, Activity.RESULT_OK, data);
                    break;
                }
            }
            permissionRequest = null;
        }

        View top() {
            List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
            return roots.get(roots.size() - 1);
        }

        void screen() {
            walk(top());
        }

        void walk(View v) {
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            if (v.getId() != View.NO_ID || !text.isEmpty()) {
                out.println("  " + idName(v) + " " + v.getClass().getSimpleName() + text
                        + (v.isShown() ? " shown" : " hidden"));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
            }
        }

        String idName(View v) {
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                return "-";
            }
        }

        /** Lands where a finger would: on the view, else its nearest clickable ancestor; a cell of an AdapterView gets its item click. */
        void tap(View v) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.isClickable()) {
                    at.performClick();
                    return;
                }
                if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> cells = (AdapterView<?>) at.getParent();
                    int position = cells.getPositionForView(at);
                    cells.performItemClick(at, position, cells.getItemIdAtPosition(position));
                    return;
                }
            }
            v.performClick();
        }

        View find(String id) {
            List<View> all = new ArrayList<>();
            // ID#N: the N-th view with that id (as the rows of a list repeat their ids); "TEXT": a view showing that text
            int hash = id.indexOf('#');
            collect(top(), hash < 0 ? id : id.substring(0, hash), all);
            if (hash >= 0 && all.size() >= Integer.parseInt(id.substring(hash + 1))) {
                return all.get(Integer.parseInt(id.substring(hash + 1)) - 1);
            }
            if (all.isEmpty()) throw new IllegalArgumentException("no view " + id);
            for (View v : all) if (v.isShown()) return v;
            return all.get(0);
        }

        void collect(View v, String id, List<View> all) {
            if (v.getId() != View.NO_ID && id.equals(idName(v))
                    || v instanceof TextView && id.equals("\"" + ((TextView) v).getText())) all.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, all);
            }
        }

        void shot(String file) throws Exception {
            View root = top();
            int w = root.getWidth() > 0 ? root.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
            int h = root.getHeight() > 0 ? root.getHeight() : app.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream f = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            out.println("saved " + file + " (" + w + "x" + h + ")");
        }

        /** As the system's push service does when the user opens a notification. */
        void push(String[] words) {
            Intent intent = new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
            for (String kv : Arrays.copyOfRange(words, 1, words.length)) {
                int eq = kv.indexOf('=');
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
            app.sendBroadcast(intent);
        }

        void call(String line) throws Exception {
            List<String> toks = tokens(line);
            String head = toks.remove(0);
            int dot = head.lastIndexOf('.');
            String name = head.substring(dot + 1);
            Object target = null;
            Class<?> cls;
            if (dot == 0) {
                if (last == null) throw new IllegalStateException("no value from the previous line");
                target = last;
                cls = last.getClass();
            } else {
                String c = head.substring(0, dot);
                cls = Class.forName(c.contains(".") ? c : "org.cocos2dx.javascript." + c);
            }
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != toks.size()
                        || (target == null && !Modifier.isStatic(m.getModifiers()))) continue;
                Object[] values = convert(m.getParameterTypes(), toks);
                if (values == null) continue;
                m.setAccessible(true);
                last = m.invoke(target, values);
                if (m.getReturnType() != void.class) out.println("= " + last);
                return;
            }
            throw new NoSuchMethodException(cls.getName() + "." + name + " with " + toks.size() + " argument(s)");
        }

        /** Words; "double quoted" text is one word, kept with a leading quote mark to mean String. */
        static List<String> tokens(String line) {
            List<String> toks = new ArrayList<>();
            StringBuilder b = null;
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (quoted) {
                    if (ch == '\\' && i + 1 < line.length()) b.append(line.charAt(++i));
                    else if (ch == '"') quoted = false;
                    else b.append(ch);
                } else if (Character.isWhitespace(ch)) {
                    if (b != null) toks.add(b.toString());
                    b = null;
                } else {
                    if (b == null) b = new StringBuilder();
                    if (ch == '"') quoted = true;
                    if (ch != '"' || b.length() == 0) b.append(ch);
                }
            }
            if (b != null) toks.add(b.toString());
            return toks;
        }

        Object[] convert(Class<?>[] types, List<String> toks) {
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                String s = toks.get(i);
                boolean text = s.startsWith("\"");
                try {
                    if (s.equals("@activity") && t.isInstance(stack.get(0).get())) values[i] = stack.get(0).get();
                    else if (s.equals("@cb") && t.isInterface()) values[i] = callback(t);
                    else if (s.equals("null") && !t.isPrimitive()) values[i] = null;
                    else if (t == String.class || t == CharSequence.class || t == Object.class) values[i] = text ? s.substring(1) : s;
                    else if (text) return null;
                    else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(s);
                    else if (t == long.class || t == Long.class) values[i] = Long.parseLong(s);
                    else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(s);
                    else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(s);
                    else if ((t == boolean.class || t == Boolean.class) && (s.equals("true") || s.equals("false"))) values[i] = Boolean.parseBoolean(s);
                    else return null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return values;
        }

        Object callback(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "toString": return "@cb";
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == a[0];
                }
                out.println("cb." + m.getName() + Arrays.deepToString(a == null ? new Object[0] : a));
                return ReflectionHelpers.defaultValueForType(m.getReturnType().getName());
            });
        }
    }
}
