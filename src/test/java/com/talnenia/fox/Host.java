/*
 * Acts as the Android system, the device and the player around the app under Robolectric. A stack
 * of ActivityControllers, with a request-code list kept index for index beside it, models the
 * task. settle() repeatedly drains the main looper, opens the screens the app started, starts its
 * services, records outside intents and permission prompts, and finishes screens, handing each
 * result to the screen below. command() maps text lines to taps, back, typing, WebView
 * submissions, drags, permission answers, alarms, notifications and camera answers, and every
 * command ends with settle(). Output goes to standard out with a "[host]" prefix, and counters
 * kept across calls make toasts, notifications and dialogs print only when new.
 */
package com.talnenia.fox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part under Robolectric: starts the launcher activity from the manifest, brings up the
 * activities and services that the app starts, hands results back, and plays the device, the Unity
 * engine and the player through text commands (see README).
 */
public class Host {
    /**
     * Index-aligned with requestCodes: entry i was opened with requestCodes[i] and the last entry
     * is the top screen. open and finish add and remove both lists together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * -1 marks a screen started without a result wanted; finish hands back a result only for codes
     * of 0 or more.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The toast count already reported, so reportToastAndDialog prints a toast only when
     * ShadowToast's count differs.
     */
    private int toasts;
    /**
     * The notification count already seen; only a growth in the posted list is printed.
     */
    private int notifications;
    /**
     * The dialog last printed, so one dialog is reported once however many settles pass.
     */
    private Dialog dialog;
    /** The system's permission prompt that waits for grant / deny. */
    private Intent prompt;
    /** How often the player refused each permission. */
    private final java.util.Map<String, Integer> refusals = new java.util.HashMap<>();
    /**
     * The last start that left the app; photo answers it with the camera's or gallery's result.
     */
    private ShadowActivity.IntentForResult outside;
    /** Intents for screens outside the app (browser, installer, dialer), in the order opened. */
    public final List<Intent> opened = new ArrayList<>();
    /** The app's screens that have closed, in order. */
    public final List<Activity> closed = new ArrayList<>();

    /** Starts the activity that the manifest names as launcher, as Android does. */
    public Activity start() throws Exception {
        // Asks the package manager for MAIN/LAUNCHER in the app's own package and takes the first
        // match; a manifest with no launcher throws at get(0).
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(app, found.get(0).activityInfo.name));
    }

    /** Starts an activity of the app, after setting up the device: storage sizes and the battery. */
    public Activity start(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Mounts external storage and registers each directory's real total, free and usable
        // bytes, divided by the block size into block counts, so StatFs queries in the app get
        // answers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            dir.mkdirs();
            int block = ShadowStatFs.BLOCK_SIZE;
            ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / block), (int) (dir.getFreeSpace() / block),
                    (int) (dir.getUsableSpace() / block));
        }
        // A sticky broadcast, so a receiver registered later still reads level 80 of scale 100,
        // that is 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // the gallery: Robolectric's media store, opened for writing too
        Robolectric.setupContentProvider(org.robolectric.fakes.FakeMediaProvider.class, android.provider.MediaStore.AUTHORITY);
        // the apps the share and sign-in stand-ins hand over to: WeChat, Weibo, Facebook, LINE, Play services
        for (String other : new String[] {"com.tencent.mm", "com.sina.weibo", "com.facebook.katana", "jp.naver.line.android", "com.google.android.gms"}) {
            // A PackageInfo holding only the name is enough for the package manager to report the
            // app as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = other;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // the Play Store's billing service, which the app's billing helper binds
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(PlayStore.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStore.class.getName()), new PlayStore(app));
        // a phone's dialer
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialActivity");
        // DEFAULT category and the tel scheme let an ACTION_DIAL intent for a tel: address resolve
        // to the dialer component registered below.
        android.content.IntentFilter dial = new android.content.IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        // The first screen is opened without a request code, so closing it hands no result back.
        open(intent, -1);
        // Settling here brings up whatever the launcher screen started in its creation before its
        // instance is returned.
        settle();
        return top();
    }

    public Activity top() {
        // The instance of the top controller, or null once every screen has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Three cases: a single-top launch of the top screen's class restarts it and delivers the
     * intent; a same-class top whose manifest launch mode is not standard only gets onNewIntent;
     * otherwise a new screen is set up and pushed with its request code.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        // an activity-alias opens its target activity
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // For an alias the info names the target activity, whose class is loaded; the intent's
        // component has to resolve in the package manager.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
        ActivityController<? extends Activity> back = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The flag is checked before the launch mode, so a flagged intent always goes through
        // restart and resume as well as onNewIntent.
        if (back != null && back.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            print("back to " + cls.getName());
            back.restart().newIntent(intent).resume();
            return;
        }
        if (back != null && back.get().getClass() == cls && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            // a single-top or single-task screen on top gets the intent through onNewIntent
            print("new intent " + cls.getName());
            back.newIntent(intent);
            return;
        }
        print("screen " + cls.getName());
        // setup takes the new screen through creation to resumed and visible before it becomes the
        // top.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        // Added together with the stack entry so the two lists stay aligned.
        requestCodes.add(requestCode);
    }

    /** Runs one command line; an empty or comment line does nothing. */
    public void command(String line) throws Exception {
        // split keeps quoted text whole, so a command argument may contain spaces.
        List<String> args = split(line);
        if (args.isEmpty() || args.get(0).startsWith("#")) {
            return;
        }
        // After this removal args holds only the command's own arguments.
        String cmd = args.remove(0);
        switch (cmd) {
            case "unity":
                // The first argument is the method name; the rest go as text arguments and are
                // converted to the parameter types.
                Object result = unity(args.remove(0), args.toArray(new String[0]));
                if (result != null) {
                    print("= " + result);
                }
                break;
            case "tap":
                // Two arguments with an all-digit second one select the Nth shown view of that
                // name, as "tap list 2"; anything else is joined back into one name or button
                // text, so "tap Sign in" works.
                if (args.size() == 2 && args.get(1).matches("\\d+")) {
                    View item = nth(args.get(0), Integer.parseInt(args.get(1)));
                    // A row inside an AdapterView gets the list's item click, with its position,
                    // since a plain click on the row would not reach the list's listener.
                    if (item.getParent() instanceof android.widget.AdapterView) {
                        // a list row: the list's item click
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
                        list.performItemClick(item, list.getPositionForView(item), item.getId());
                    } else {
                        item.performClick();
                    }
                } else {
                    tap(String.join(" ", args));
                }
                break;
            case "open":
                // The first argument is a full class name in the app's package; each later
                // NAME=VALUE is split at the first '=', so the value may itself contain '='.
                Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), args.remove(0));
                for (String extra : args) {
                    // NAME=VALUE: a text extra, as the starting screen puts it
                    start.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                // Opened like a screen started without a request code.
                open(start, -1);
                break;
            case "type":
                ((TextView) shownView(args.get(0))).setText(String.join(" ", args.subList(1, args.size())));
                break;
            case "back":
                // A showing dialog takes back first, as on a device.
                Dialog shown = shownDialog();
                if (shown != null) {
                    shown.onBackPressed();
                } else if (top().getFragmentManager().isStateSaved() || !top().getFragmentManager().popBackStackImmediate()) {
                    // Android pops the fragment back stack first; else the key events, as the back key goes:
                    // onKeyDown, then onBackPressed
                    Activity screen = top();
                    // Down then up, so both onKeyDown and the screen's own back handling run.
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "web":
                web(args);
                break;
            case "drag":
                drag(shownView(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
                break;
            case "grant":
            case "deny":
                // grant and deny share one path and differ only in the flag passed.
                answerPermission(cmd.equals("grant"));
                break;
            case "wait":
                waitFor(Long.parseLong(args.get(0)));
                break;
            case "home":
                // the home key: the top screen goes to the background
                stack.get(stack.size() - 1).pause().stop();
                break;
            case "alarm":
                alarm();
                break;
            case "notification":
                // Sends the content intent of the most recently posted notification, as tapping
                // it; there must be at least one.
                NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> posted = shadowOf(nm).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            case "photo":
                photo(new File(args.get(0)));
                break;
            case "link":
                link(args.get(0));
                break;
            case "show":
                show();
                break;
            case "shot":
                shot(new File(args.get(0)));
                break;
            default:
                // Unknown commands are only printed; the settle below still runs.
                print("unknown command: " + cmd);
        }
        // Every command ends here, so the screens, services and results it caused are in place
        // before the next one.
        settle();
    }

    /**
     * Calls a public method of the game activity, or with "CLASS.METHOD" a public static one, as
     * Unity's C# does. Context and Activity parameters get the game activity; the other arguments
     * are converted from text.
     */
    public Object unity(String name, String... args) throws Exception {
        // UnityPlayer's current activity is used when set, as the engine calls it; otherwise the
        // top screen.
        Activity game = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : top();
        Class<?> cls = game.getClass();
        Object target = game;
        // A dot after the first character means CLASS.METHOD; a bare name is called on the game
        // activity.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            cls = findClass(name.substring(0, dot));
            target = null;
            name = name.substring(dot + 1);
            // This name is refused by name here, before any lookup, so it cannot be reached
            // through a command.
            if (name.equals("payNext")) {
                throw new IllegalArgumentException("only a test pays: the stores' stand-ins answer unpaid");
            }
            final String method = name;
            // An instance method called through CLASS.METHOD goes to the class's getInstance()
            // result; a static method of that name keeps a null target.
            boolean isStatic = Arrays.stream(cls.getMethods()).anyMatch(m -> m.getName().equals(method) && Modifier.isStatic(m.getModifiers()));
            if (!isStatic && Arrays.stream(cls.getMethods()).anyMatch(m -> m.getName().equals("getInstance"))) {
                // a method of a singleton is called on CLASS.getInstance()
                target = cls.getMethod("getInstance").invoke(null);
            }
        }
        // Public methods are tried in reflection order; the first one whose name, static-ness and
        // argument count all fit is called.
        for (Method m : cls.getMethods()) {
            // "CLASS.METHOD" of an instance method: on CLASS.getInstance(), as C# calls a singleton
            Object self = Modifier.isStatic(m.getModifiers()) ? null : target != null ? target
                    : m.getName().equals(name) ? cls.getMethod("getInstance").invoke(null) : null;
            // A static method needs a null receiver and an instance method a non-null one; others
            // are skipped, whatever their name.
            if (!m.getName().equals(name) || (self == null) != Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            List<Object> values = new ArrayList<>();
            int next = 0;
            for (Class<?> type : types) {
                // Context and Activity parameters take the game activity and use up no text
                // argument.
                if (Context.class.isAssignableFrom(type)) {
                    values.add(game);
                } else if (type.isInterface() && !type.getName().startsWith("java.")) {
                    values.add(listener(type));
                } else if (next < args.length) {
                    values.add(convert(type, args[next++]));
                }
            }
            // Every parameter must have a value and every text argument must be used. For
            // (Context, int) with args ["5"] the values are [game, 5] and next is 1, so it is
            // called; with ["5", "6"] next stays 1 and the next method is tried.
            if (values.size() == types.length && next == args.length) {
                Object result = m.invoke(self, values.toArray());
                // Settling before returning brings up what the called method started.
                settle();
                return result;
            }
        }
        // Reached when no public method of that name fits the arguments given.
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
    }

    /** A listener of that interface that prints each call it gets. */
    private static Object listener(Class<?> type) {
        // The Object methods answer by identity: equals compares with the proxy itself, hashCode
        // is the identity hash, and anything else, such as toString, returns the interface's
        // simple name.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // A null argument array means a method without parameters; every listener call returns
            // null.
            print("callback " + type.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
            return null;
        });
    }

    /**
     * A dotted name is loaded directly; a simple name is searched for as a .class file under
     * target/classes below the working directory, and the first file found wins.
     */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        File root = new File("target/classes");
        String path = find(root, name + ".class");
        if (path == null) {
            throw new ClassNotFoundException(name);
        }
        // The path is turned into a class name: target/classes/com/x/Y.class becomes com/x/Y, then
        // com.x.Y.
        String rel = path.substring(root.getPath().length() + 1, path.length() - ".class".length());
        return Class.forName(rel.replace(File.separatorChar, '.'));
    }

    /**
     * Depth first in listing order; a directory that cannot be listed gives null.
     */
    private static String find(File dir, String fileName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String found = f.isDirectory() ? find(f, fileName) : f.getName().equals(fileName) ? f.getPath() : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Primitives and their wrappers are parsed from the text, and a malformed number throws
     * NumberFormatException. Boolean.parseBoolean gives true only for "true" in any case; any
     * other type gets the text itself.
     */
    private static Object convert(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** Taps a view by its resource name, or a button of the showing dialog by its text. */
    public void tap(String what) {
        // A showing alert dialog is checked first, so a button's text wins over a view name that
        // is spelled the same.
        Dialog shown = shownDialog();
        if (shown instanceof AlertDialog) {
            // Positive, then negative, then neutral; only a visible button whose text equals the
            // whole argument is clicked.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) shown).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && what.contentEquals(b.getText())) {
                    b.performClick();
                    return;
                }
            }
        }
        // A resource name must resolve to a shown view; otherwise the first clickable shown view
        // whose class simple name equals the text is taken from the top screen.
        View v = view(what) != null ? shownView(what)
                : find(top().getWindow().getDecorView(), c -> c.isClickable() && c.isShown() && c.getClass().getSimpleName().equals(what));
        if (v == null) {
            throw new IllegalArgumentException("no view or button: " + what);
        }
        // A view found by name that is not clickable gets a zero drag, a down and an up at its
        // middle, for views that handle their own touches.
        if (v.isClickable()) {
            v.performClick();
        } else {
            drag(v, 0, 0); // a view that follows touches itself (the floating icon)
        }
    }

    /** The windows the app put over everything through the window manager (not its screens and dialogs). */
    public List<View> windows() {
        // Only windows at or above FIRST_SYSTEM_WINDOW are kept, so the screens' own windows and
        // their dialogs are left out.
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View w : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (((android.view.WindowManager.LayoutParams) w.getLayoutParams()).type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                out.add(w);
            }
        }
        return out;
    }

    /** The player's finger: down on the view's middle, moved by dx, dy, then lifted. */
    public void drag(View v, int dx, int dy) {
        // The window's x and y are added to the position in the window when the root carries
        // WindowManager parameters. A view at (100, 40) of 60 by 20 is pressed at (130, 50).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        ViewGroup.LayoutParams window = v.getRootView().getLayoutParams();
        if (window instanceof android.view.WindowManager.LayoutParams) {
            at[0] += ((android.view.WindowManager.LayoutParams) window).x;
            at[1] += ((android.view.WindowManager.LayoutParams) window).y;
        }
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // All three events share one timestamp, so the touch looks instant.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is sent only for a non-zero offset; a tap is a down and an up at the same
        // point.
        if (dx != 0 || dy != 0) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The player sends the page shown in the top screen's WebView (its address plus the fields
     * NAME=VALUE given). Every address the page then goes to passes the screen's WebViewClient
     * first; a redirect is followed, a page that is not a redirect is loaded.
     */
    public void web(List<String> fields) throws Exception {
        // The first shown WebView of the top screen, depth first; it must exist.
        WebView page = (WebView) find(top().getWindow().getDecorView(), c -> c instanceof WebView && c.isShown());
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = shadowOf(page).getLastLoadedUrl();
        // The current page is reported as finished before the fields are sent, as after the player
        // has seen it.
        client.onPageFinished(page, url);
        for (String field : fields) {
            int eq = field.indexOf('=');
            url += (url.contains("?") ? "&" : "?") + URLEncoder.encode(field.substring(0, eq), "UTF-8")
                    + "=" + URLEncoder.encode(field.substring(eq + 1), "UTF-8");
        }
        // Each address goes to the screen's client first; the loop ends when the client takes one
        // or when a page without a redirect has been loaded.
        while (url != null && !client.shouldOverrideUrlLoading(page, url)) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed automatically, so each hop passes the client through the
            // loop.
            c.setInstanceFollowRedirects(false);
            String next = c.getHeaderField("Location");
            c.disconnect();
            // No Location header: the page is loaded into the WebView, and next being null ends
            // the loop.
            if (next == null) {
                page.loadUrl(url);
                client.onPageFinished(page, url);
            }
            url = next;
        }
    }

    /** A shown view by resource name; one that isn't shown is refused as an unknown one is. */
    private View shownView(String name) {
        // view() can return a hidden view through its findViewById fallback; this rejects it as
        // unknown.
        View v = view(name);
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("no view or button: " + name);
        }
        return v;
    }

    /** A view of the showing dialog or the top screen, looked up by resource name. */
    public View view(String name) {
        Activity top = top();
        // The app's package first, then Android's own, so names such as button1 resolve to a
        // dialog's standard buttons.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        if (id == 0) {
            id = top.getResources().getIdentifier(name, "id", "android");
        }
        Dialog shown = shownDialog();
        // A view of the showing dialog is preferred over one of the screen.
        View v = shown != null && id != 0 ? shown.findViewById(id) : null;
        final int shownId = id;
        if (v == null && id != 0) {
            // Only a shown view of that id counts on the screen's tree.
            v = find(top.getWindow().getDecorView(), c -> c.getId() == shownId && c.isShown());
        }
        if (v == null && id != 0) {
            // windows the app adds itself (the platform's floating icon and its menu)
            for (View w : windows()) {
                v = v != null ? v : find(w, c -> c.getId() == shownId && c.isShown());
            }
        }
        // With no shown match the screen's findViewById answers, which may be a hidden view; an
        // unknown name, id 0, gives null.
        return v != null || id == 0 ? v : top.findViewById(id);
    }



    /** The Nth (from 1) shown view of that resource name; of a single bar, its Nth item. */
    private View nth(String name, int n) {
        // Only the app's package is searched for the id here, with no fallback to Android's.
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> found = new ArrayList<>();
        Dialog shown = shownDialog();
        // The predicate always returns false, so find walks the whole tree and collects every
        // shown match in depth-first order.
        find(shown != null ? shown.getWindow().getDecorView() : top().getWindow().getDecorView(), c -> {
            if (c.getId() == id && c.isShown()) {
                found.add(c);
            }
            return false;
        });
        // One matching group stands for a bar, whose children become the candidates: in a bar of
        // four buttons, n = 2 picks the second child.
        if (found.size() == 1 && found.get(0) instanceof ViewGroup) {
            ViewGroup bar = (ViewGroup) found.remove(0);
            for (int i = 0; i < bar.getChildCount(); i++) {
                found.add(bar.getChildAt(i));
            }
        }
        // n counts from 1; a number past the end throws IndexOutOfBoundsException.
        return found.get(n - 1);
    }

    /** The first view of the tree that matches, depth first. */
    private static View find(View v, java.util.function.Predicate<View> match) {
        // Each node is tested before its children, so an enclosing match wins over an inner one.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Dialog shownDialog() {
        // Only the latest dialog is considered; its context is unwrapped down to the activity that
        // owns it.
        Dialog latest = ShadowDialog.getLatestDialog();
        Context screen = latest == null ? null : latest.getContext();
        while (screen instanceof android.content.ContextWrapper && !(screen instanceof Activity)) {
            screen = ((android.content.ContextWrapper) screen).getBaseContext();
        }
        // a screen's dialogs go when the screen closes
        return latest != null && latest.isShowing() && !closed.contains(screen) ? latest : null;
    }

    private void answerPermission(boolean granted) {
        Activity top = top();
        // A request must have been made by the top screen, and settle must have seen its prompt.
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || prompt == null) {
            print("no permission request");
            return;
        }
        // One answer for every permission in the request.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // Granted permissions are given to the application, so later permission checks in the
            // app pass.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            // Refusals are counted per permission: the first deny sets the rationale to true and
            // the second sets it to false, after which settle answers the next prompt as denied by
            // itself.
            for (String permission : request.requestedPermissions) {
                // as Android: after a first refusal the app may explain and ask again; the next refusal is final
                shadowOf(top.getPackageManager()).setShouldShowRequestPermissionRationale(permission, refusals.merge(permission, 1, Integer::sum) == 1);
            }
        }
        // Cleared before the result is sent, so a second grant or deny reports that there is no
        // request.
        Intent asked = prompt;
        prompt = null;
        // the prompt answers as Android's does: through the screen's result, which ends its request
        shadowOf(top).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Lets the main looper and the background threads run for about ms milliseconds. */
    public void waitFor(long ms) throws Exception {
        // Real 20 ms sleeps let background threads run while the main looper's clock moves the
        // same 20 ms. 100 gives 5 steps, and 30 rounds up to 2 steps, or 40 ms.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Runs what is due, then brings up what the app started or finished and reports what it showed. */
    public void settle() throws Exception {
        // At most 20 rounds, ending at the first round that changes nothing; each round handles
        // one started screen, one service and one finish.
        for (int round = 0; round < 20; round++) {
            // Runs whatever is due on the main looper, so starts posted by tasks are seen in this
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity top = top();
            // Only starts made by the current top screen are picked up.
            ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                // A component in the app's own package is opened as a screen with the request code
                // it was started with.
                if (next.intent.getComponent() != null && isOurs(next.intent)) {
                    open(next.intent, next.requestCode);
                } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                    // the system's permission prompt: answered with grant / deny; after a final refusal it answers itself
                    String[] asked = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    prompt = next.intent;
                    print("permission " + Arrays.toString(asked));
                    // When every permission asked has already been refused more than once, the
                    // prompt is answered as a denial at once.
                    if (Arrays.stream(asked).allMatch(p -> refusals.getOrDefault(p, 0) > 1)) {
                        print("refused for good");
                        answerPermission(false);
                    }
                } else {
                    // Anything else leaves the app: it is recorded in opened and kept as outside
                    // for photo.
                    opened.add(next.intent);
                    outside = next;
                    print("open " + next.intent);
                }
            }
            // Services started anywhere in the app are created and started as soon as they appear.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                changed = true;
                startService(service);
            }
            // A finishing top screen is removed and the screen below gets its result.
            if (top != null && top.isFinishing()) {
                changed = true;
                finish(top);
            }
            if (!changed) {
                break;
            }
        }
        // Reported once, after the rounds, so a toast or dialog shown during them is printed at
        // the end.
        reportToastAndDialog();
    }

    private boolean isOurs(Intent intent) {
        // An intent counts as the app's own when its component's package is the application's.
        return intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public Service startService(Intent intent) throws Exception {
        print("service " + intent.getComponent().getClassName());
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Created, then started with flags 0 and start id 1; the running instance is returned.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    private void finish(Activity finished) {
        // Searches down from the top for the finishing screen, which has to be in the stack.
        int at = stack.size() - 1;
        while (stack.get(at).get() != finished) {
            at--;
        }
        ActivityController<? extends Activity> done = stack.remove(at);
        // Removed at the same index, so the two lists stay aligned.
        int requestCode = requestCodes.remove(at);
        print("closed " + finished.getClass().getName());
        closed.add(finished);
        // Taken before destroy so the result code and intent can still be read afterwards.
        ShadowActivity shadow = shadowOf(finished);
        done.pause().stop().destroy();
        // When the finished screen was not on top, the screen above stays where it is and no
        // result is delivered.
        if (at < stack.size()) {
            return; // it started a screen, then finished: that screen stays on top
        }
        Activity below = top();
        if (below != null) {
            // Only a screen started with a request code hands back its result code and intent; its
            // own intent serves as the request, to match the pending start.
            if (requestCode >= 0) {
                print("result " + shadow.getResultCode() + (shadow.getResultIntent() != null ? " " + shadow.getResultIntent().getExtras() : ""));
                shadowOf(below).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            // The screen now on top comes back through restart and resume.
            c.restart().resume();
        }
    }

    private void reportToastAndDialog() {
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // When the list grew, only the newest notification is printed, even if several were posted
        // since the last report.
        if (posted.size() > notifications) {
            Notification n = posted.get(posted.size() - 1);
            print("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notifications = posted.size();
        // Counts are compared rather than texts, so two identical toasts in a row are both
        // reported.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = shownDialog();
        // A dialog is printed once, with every visible text in its window.
        if (latest != null && latest != dialog) {
            dialog = latest;
            List<String> texts = new ArrayList<>();
            texts(latest.getWindow().getDecorView(), texts);
            print("dialog " + texts);
        }
    }

    /** The next alarm that the app set goes off, as when its time comes (a device's part). */
    public void alarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // The earliest scheduled alarm fires, so each command fires one alarm in time order.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            print("no alarm");
        } else {
            alarms.fireAlarm(next);
        }
    }

    /** The camera or the gallery that the app opened answers with the picture: saved where asked, or picked. */
    public void photo(File picture) throws Exception {
        Intent data = new Intent();
        // A capture request names an output location in EXTRA_OUTPUT: the picture is copied there
        // and the result carries no data. A gallery pick gets the file's URI as data instead.
        android.net.Uri out = outside.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out != null) {
            java.nio.file.Files.copy(picture.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.setData(android.net.Uri.fromFile(picture));
        }
        // The answer goes to the top screen as OK, for the outside start recorded last.
        shadowOf(top()).receiveResult(outside.intent, Activity.RESULT_OK, data);
    }

    /** Taps a link of the page in the shown WebView (Robolectric draws no pages). */
    public void link(String url) {
        WebView web = (WebView) find(top().getWindow().getDecorView(), c -> c instanceof WebView && c.isShown());
        // The client decides whether the link is taken; when no WebView is shown or the client
        // declines, this is only printed.
        if (web == null || !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            print("no page takes " + url);
        }
    }

    public void show() {
        // Prints the top screen's class and visible texts, then the WebView's last address and the
        // dialog's texts when there are any.
        if (top() == null) {
            print("no screen is open");
            return;
        }
        List<String> texts = new ArrayList<>();
        texts(top().getWindow().getDecorView(), texts);
        print("top " + top().getClass().getName() + " " + texts);
        WebView web = (WebView) find(top().getWindow().getDecorView(), c -> c instanceof WebView && c.isShown());
        if (web != null) {
            print("page " + shadowOf(web).getLastLoadedUrl());
        }
        Dialog shown = shownDialog();
        if (shown != null) {
            texts = new ArrayList<>();
            texts(shown.getWindow().getDecorView(), texts);
            print("dialog " + texts);
        }
    }

    private static void texts(View v, List<String> out) {
        // A view that is not visible hides its whole subtree; only non-empty texts are collected,
        // depth first.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public void shot(File file) throws Exception {
        Dialog shown = shownDialog();
        // A showing dialog is drawn instead of the screen.
        View root = (shown != null ? shown.getWindow() : top().getWindow()).getDecorView();
        // At least 1 by 1, so a root that has not been laid out still gives a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("shot " + file);
    }

    static void print(String line) {
        // The "[host]" prefix marks this class's lines in test output.
        System.out.println("[host] " + line);
    }

    /** Splits a command line at spaces; '…' and "…" keep their spaces. */
    static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        char quote = 0;
        // A quote starts or continues an argument, and everything up to the matching quote is
        // kept, spaces too. "tap 'Sign in'" gives [tap, Sign in], and '' gives one empty argument.
        for (char c : line.trim().toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    cur.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                cur = cur == null ? new StringBuilder() : cur;
            } else if (c == ' ') {
                if (cur != null) {
                    out.add(cur.toString());
                    cur = null;
                }
            } else {
                cur = cur == null ? new StringBuilder() : cur;
                cur.append(c);
            }
        }
        if (cur != null) {
            out.add(cur.toString());
        }
        return out;
    }
}
