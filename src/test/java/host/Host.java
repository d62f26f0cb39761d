/*
 * Runs the program under Robolectric as a device would. start builds the launcher, and settle
 * keeps draining the main looper, printing new dialogs, windows, toasts and permission requests,
 * and starting activities the program asked for. It moves program time on only after a quiet
 * spell. Each player action (tap, back, type, date, slide, script, webLogin, webRedirect, js)
 * changes something and then settles, so tests read state once the program is idle. The shown
 * activity, the stack below it, what was already printed and the windows seen are shared between
 * these steps.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.account.verify.BlockVerifyLayout;
import cn.m4399.operate.support.component.webview.AlWebView;

import com.synono.cqsrc.AppActivity;
import com.synono.cqsrc.MajApplication;
import com.synono.cqsrc.SplashActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandinServer;

/**
 * The host's part of a run, in Robolectric: starts the program from its Application and launcher,
 * lets time pass (main looper, delayed work, background requests), starts the activities the program
 * asks for, answers permission requests, and prints each screen shown and each reply to the script.
 */
public class Host {
    /**
     * The activity on top; tap, back, permissions and the web helpers all act on it.
     */
    public Activity activity;
    /** The intents the program started that the host does not run (installers, settings, ...). */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Dialogs and permission requests already printed, so each is printed and counted as a change
     * once; it only grows.
     */
    private final Set<Object> printed = new LinkedHashSet<>();
    /** The activities shown, in order (their simple names). */
    public final List<String> screens = new ArrayList<>();
    /** The activities under the one shown, with their controllers, the nearest first. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /**
     * Controller of the top activity once startNextActivity has built one; start shows the
     * launcher without a controller, so this is null until then.
     */
    private ActivityController<? extends Activity> shown;

    /** Starts the stand-in server and the launcher, and lets the program run until it is idle. */
    public Host start() {
        StandinServer.start();
        // Animations end at once (a device's "animator duration scale: off"), so that an endless
        // spinner does not keep the host stepping through its frames.
        android.animation.ValueAnimator.setDurationScale(0);
        // replies() reads this shared static list, so replies left by an earlier test in the same
        // JVM are cleared here.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        // setup takes the launcher through create, start and resume; settle then runs its delayed
        // work and the activities it starts.
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return settle();
    }

    private void show(Activity shown) {
        activity = shown;
        screens.add(shown.getClass().getSimpleName());
        // Makes the running task report this activity as its top, for code reading
        // getRunningTasks.
        topTask(shown);
        System.out.println("screen: " + shown.getClass().getSimpleName());
    }

    /**
     * Lets the program run: queued work, delayed work due within 10 s (at most 20 s of program time in
     * all, so that repeating work ends), and replies from servers.
     */
    public Host settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Reset each time anything happens; the loop ends after 400 ms of wall time in which
        // nothing was done.
        long quietSince = System.currentTimeMillis();
        // Program-time limit: work due more than 20 s after this call is never reached, so
        // repeating timers cannot keep settle going.
        long until = android.os.SystemClock.uptimeMillis() + 20_000;
        while (System.currentTimeMillis() - quietSince < 400) {
            boolean worked = !looper.isIdle();
            looper.idle();
            // The | operators, not ||, make every step run in each pass even when an earlier one
            // already found work.
            worked |= printScreens() | tapWhenShown();
            worked |= startNextActivity();
            Duration next = looper.getNextScheduledTaskTime();
            // How far in program time the next task lies; negative when it is already due.
            long delay = next.toMillis() - android.os.SystemClock.uptimeMillis();
            // Program time moves on only once nothing has happened for a while, so that replies
            // from servers arrive before the program's timers fire, as they would on a device.
            if (!worked && System.currentTimeMillis() - quietSince > 150
                    && next.toMillis() > 0 && delay <= 10_000 && next.toMillis() <= until) {
                // Example: after 150 ms quiet with the next task 3000 ms ahead, program time jumps
                // 3000 ms; a task 15 s ahead is not reached, and the loop ends after 400 ms of
                // quiet.
                looper.idleFor(Duration.ofMillis(Math.max(delay, 0)));
                worked = true;
            }
            if (worked) {
                quietSince = System.currentTimeMillis();
            } else {
                // Waits in wall time so background request threads can deliver their replies to
                // the looper.
                sleep(20);
            }
        }
        return this;
    }

    /**
     * Takes one started intent per call; settle calls it again in the next pass while it keeps
     * returning true.
     */
    private boolean startNextActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's queue is read first, then the shown activity's, since an intent can be
        // started from either context.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && activity != null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            return false;
        }
        // The game activity is shown in place of the current one, which is not pushed onto below.
        if (next.getComponent() != null && AppActivity.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, next);
            shown = controller;
            show(controller.get());
            // show runs before setup, so activity and the task top already name the new activity
            // while its onCreate runs.
            controller.setup();
        } else if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            // Another of the program's own activities (the SDK's pages): shown above the current one.
            ActivityController<? extends Activity> controller;
            try {
                controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            below.push(shown);
            shown = controller;
            show(controller.get());
            controller.setup();
        } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // Only intents outside the program that are not permission requests reach here;
            // permission requests are left for permissions() but still count as work.
            System.out.println("started: " + next);
            started.add(next);
        }
        return true;
    }

    private boolean printScreens() {
        boolean changed = false;
        // A finishing activity is replaced only when something lies below; with nothing below it
        // stays the shown one.
        if (activity != null && activity.isFinishing() && !below.isEmpty()) {
            shown.pause().stop().destroy();
            shown = below.pop();
            show(shown.get());
            changed = true;
        }
        changed |= printWindows();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog seen before, so a dialog that stays up is printed
            // once.
            if (dialog.isShowing() && printed.add(dialog)) {
                System.out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
                changed = true;
            }
        }
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // A request stays the last requested until another comes, so printed keeps it from
            // being reported on every pass.
            if (request != null && printed.add(request)) {
                System.out.println("permission request: " + String.join(", ", request.requestedPermissions));
                changed = true;
            }
        }
        return changed;
    }

    /** The texts of a screen, buttons in brackets. */
    public static String describe(View root) {
        // Joins visible texts in view-tree order; a dialog with a title and two buttons gives
        // "Title | [A] | [B]".
        List<String> parts = new ArrayList<>();
        collect(root, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View view, List<String> parts) {
        // Recursion stops here, so a hidden group hides all its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Buttons and any clickable view get brackets, which is how tests tell tappable texts
            // from labels.
            parts.add(view instanceof Button || view.isClickable() ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), parts);
            }
        }
    }

    /** The dialogs showing now, the last shown first. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Inserting at 0 reverses the shown order, so index 0 is the front dialog.
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** Taps the shown button (or other clickable text) whose text is text, dialogs in front first. */
    public Host tap(String text) {
        // Roots in front-to-back order: dialogs, program windows, then the activity.
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.addAll(windows());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            // A window without text is tapped by its class's simple name, with a touch in its
            // middle; only windows seen by the last printWindows qualify.
            if (windowsShown.contains(root) && root.getClass().getSimpleName().equals(text)) {
                return touch(root);
            }
            // Within one root the ways are tried in turn: a clickable text or content description,
            // a list item, a link, then a clickable container around a plain text. The first match
            // wins, and later roots are not looked at.
            View view = find(root, text);
            if (view != null) {
                System.out.println("tap: " + text);
                view.performClick();
                return settle();
            }
            if (tapItem(root, text)) {
                return settle();
            }
            if (tapLink(root, text)) {
                return settle();
            }
            View holder = clickableAround(root, text);
            if (holder != null) {
                System.out.println("tap: " + text);
                holder.performClick();
                return settle();
            }
        }
        // Only when no root matched in those ways does a second pass look for a clickable row
        // holding text as one whole entry.
        for (View root : roots) {
            if (tapRow(root, text)) {
                System.out.println("tap: " + text);
                return settle();
            }
        }
        // Fails loudly so a test never goes on as if the tap had happened.
        throw new AssertionError("nothing shown reads " + text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())
                || view.isClickable() && text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The back key: to the dialog in front, else to the activity. */
    public Host back() {
        System.out.println("back");
        List<Dialog> showing = dialogs();
        if (!showing.isEmpty()) {
            // The front dialog takes the key; the activity does not get it as well.
            showing.get(0).onBackPressed();
        } else {
            activity.onBackPressed();
            // Robolectric's Activity.onBackPressed only marks the activity finished; on a device an
            // activity above another finishes through its own finish().
            if (activity.isFinishing() && !below.isEmpty()) {
                activity.finish();
            }
        }
        return settle();
    }

    /** Answers the last permission request: all granted, or all denied. */
    public Host permissions(boolean grant) {
        // Acts on the latest request only; it is meant to follow a printed request, and with none
        // the request is null and the call fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permissions " + (grant ? "allowed" : "denied"));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting also records the permissions in the application, so later permission checks
            // see them; denial leaves them ungranted.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The results go straight to the activity's callback, as the system's permission dialog
        // would send them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** A message from the game script, as the script sends it. */
    public Host script(String json) {
        System.out.println("script -> " + json);
        // Enters through the static entry the game's script bridge calls.
        MajApplication.onRecvJavaScript(json);
        return settle();
    }

    /**
     * The web login page's part (the page does not run here): the user signs in as user on the shown
     * login page, and the page loads the oauth callback with its ticket and the account name, which
     * the web view client hands to the SDK's interceptor.
     */
    public Host webLogin(String user) {
        // Looks only in the activity's window, not in dialogs.
        AlWebView page = findView(activity.getWindow().getDecorView(), AlWebView.class);
        if (page == null) {
            throw new AssertionError("no web page shown");
        }
        // The ticket is copied from the URL the web view last loaded, so the callback belongs to
        // the login page the SDK opened.
        Uri shownUrl = Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
        String callback = Uri.parse(LoginWebFragment.OAUTH_CALLBACK_URL).buildUpon()
                .appendQueryParameter("ticket", shownUrl.getQueryParameter("ticket"))
                .appendQueryParameter("username", user).build().toString();
        System.out.println("web: signed in as " + user + ", page loads " + callback);
        // Hands the callback to the SDK's client as a navigation would; no page is loaded.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, callback);
        return settle();
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The replies the script has received so far. */
    public List<String> replies() {
        // The bridge's static list itself: clearing it clears what later calls read, and it lasts
        // across tests until start clears it.
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** The object the shown web page's script reaches under name (the page's JavaScript interface). */
    public Object pageInterface(String name) {
        AlWebView page = findView(activity.getWindow().getDecorView(), AlWebView.class);
        return page == null ? null : shadowOf(page.webView).getJavascriptInterface(name);
    }

    /**
     * What a new process starts with, signed out, as far as the program's singletons go (the JVM
     * keeps them between tests): the SDK's options (set up again by the next init, with this run's
     * directories), FileProvider's roots, no login under way or kept, the login agreement due, no
     * crash handler.
     */
    public static void newProcess() throws ReflectiveOperationException {
        cn.m4399.operate.SdkContext.options = null;
        // FileProvider keeps its path roots per authority in a static map; clearing it makes the
        // next use read them again.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field loggingIn = com.synono.sdk.openapi.union.BaseSdk.class.getDeclaredField("loggingIn");
        java.lang.reflect.Field userData = com.synono.sdk.openapi.union.BaseSdk.class.getDeclaredField("userData");
        loggingIn.setAccessible(true);
        userData.setAccessible(true);
        loggingIn.set(com.synono.sdk.openapi.union.UnionSdk.getInstance(), false);
        userData.set(com.synono.sdk.openapi.union.UnionSdk.getInstance(), null);
        // A new process has made no init call yet: the union SDK drops one within 2 s of the last.
        java.lang.reflect.Field apiProxy = com.synono.sdk.openapi.union.BaseSdk.class.getDeclaredField("apiProxy");
        apiProxy.setAccessible(true);
        ((com.synono.sdk.openapi.union.JYSdkProxy) apiProxy.get(com.synono.sdk.openapi.union.UnionSdk.getInstance())).lastInitTime = 0;
        if (cn.m4399.operate.AppContext.getInstance().isLoggedIn()) {
            cn.m4399.operate.AppContext.getInstance().logout();
        }
        cn.m4399.operate.account.AccountManager.setLastPopupTime(0);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Slides the shown block captcha's piece to x (in the captcha image's 544 units) and lets go, as
     * the seek bar reports a drag to its listener.
     */
    public Host slide(int x) {
        BlockVerifyLayout layout = findView(dialogs().get(0).getWindow().getDecorView(), BlockVerifyLayout.class);
        // Scales from the image's 544 units to the container's width and adds its minimum offset.
        // Example: x = 272, width 600, mMinOffset 10 gives round(272*600/544) + 10 = 310.
        int offset = Math.round(x * layout.container.getW() / 544f) + layout.container.mMinOffset;
        System.out.println("slide: " + x);
        // The bar's progress is set to match the offset at its scale, so the drag end reads the
        // same position as onProgress.
        layout.seekBar.progress = (int) (offset / layout.seekBar.scale);
        // Progress then drag end, in that order, reproduces a drag and release.
        layout.onProgress(offset);
        layout.onDragEnd();
        return settle();
    }

    /** A text to tap the moment it shows, before program time moves on. */
    private String tapWhenShown;

    /** Taps text the moment it shows (while the next steps run), before program time moves on. */
    public Host tapWhenShown(String text) {
        // Only one text is armed at a time; a new call replaces one that has not shown yet.
        tapWhenShown = text;
        return this;
    }

    /**
     * Searches dialogs only, front first; the armed text is cleared before the click, so work the
     * click sets off cannot tap it again.
     */
    private boolean tapWhenShown() {
        if (tapWhenShown == null) {
            return false;
        }
        for (Dialog dialog : dialogs()) {
            View view = find(dialog.getWindow().getDecorView(), tapWhenShown);
            if (view != null) {
                System.out.println("tap (when shown): " + tapWhenShown);
                tapWhenShown = null;
                view.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Windows seen by the last printWindows; tap uses it to decide which windows can be touched by
     * name.
     */
    private List<View> windowsShown = new ArrayList<>();
    /**
     * Toasts already printed; when several show in one pass, only the latest one's text is
     * printed.
     */
    private int toasts;

    /** The windows the program added through the window manager itself (float ball, bubbles, banners), the last first. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        // Decor views belong to activities and dialogs, so skipping them leaves the views the
        // program added to the window manager itself.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!view.getClass().getName().endsWith("DecorView")) {
                views.add(0, view);
            }
        }
        return views;
    }

    private boolean printWindows() {
        List<View> now = windows();
        boolean changed = false;
        for (View view : now) {
            if (!windowsShown.contains(view)) {
                System.out.println("window: " + view.getClass().getSimpleName() + " " + describe(view));
                changed = true;
            }
        }
        for (View view : windowsShown) {
            if (!now.contains(view)) {
                System.out.println("window closed: " + view.getClass().getSimpleName());
                changed = true;
            }
        }
        // Replaced, not merged, so a window that closes and opens again is printed again.
        windowsShown = now;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        return changed;
    }

    /** A finger put down in the middle of a window (one without text, as the float ball) and lifted. */
    private Host touch(View window) {
        System.out.println("tap: " + window.getClass().getSimpleName());
        // Both events share one time stamp, a tap with no hold, at the window's centre.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, window.getWidth() / 2f, window.getHeight() / 2f, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    /**
     * The shown web page calls a method of an object the program handed it (name.method(arguments):
     * none, one taken whole, or several separated by commas), as the page's script would; prints and
     * returns what it answers.
     */
    public Object js(String call) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        // Example: "bridge.pay(1, true)" gives name "bridge", method "pay" and argument "1, true".
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        String argument = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        // The page in front that was handed an object of that name.
        Object target = null;
        // Stops at the first root, front first, whose page has an object under name.
        for (int i = 0; target == null && i < roots.size(); i++) {
            AlWebView page = findView(roots.get(i), AlWebView.class);
            target = page == null ? null : shadowOf(page.webView).getJavascriptInterface(name);
        }
        if (target == null) {
            throw new AssertionError("no page shown has " + name);
        }
        try {
            Object answer = null;
            boolean found = false;
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                // One argument is taken whole (it may be JSON); several are separated by commas.
                String[] parts = argument.isEmpty() ? new String[0]
                        : m.getParameterCount() == 1 ? new String[]{argument} : argument.split(",");
                // Only the first method in getMethods order with that name and argument count is
                // called.
                if (!found && m.getName().equals(method) && m.getParameterCount() == parts.length) {
                    Object[] values = new Object[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        Class<?> type = m.getParameterTypes()[i];
                        // int and boolean parameters are parsed from trimmed text; any other type
                        // gets the raw text, spaces included. A text that is not a number throws
                        // and fails the test.
                        values[i] = type == int.class ? Integer.valueOf(parts[i].trim())
                                : type == boolean.class ? Boolean.valueOf(parts[i].trim()) : parts[i];
                    }
                    answer = m.invoke(target, values);
                    found = true;
                }
            }
            if (!found) {
                throw new AssertionError("the page's " + name + " has no " + method);
            }
            System.out.println("page: " + call + (answer == null ? "" : " -> " + answer));
            // Settles before returning, so work the call queued has run when the caller reads the
            // answer.
            settle();
            return answer;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private DeviceMediaStore media;

    /** The player takes a screenshot: the device adds it to its media store, which tells its observers. */
    public Host screenshot() {
        if (media == null) {
            // Registered once per Host under the media authority and reused for later screenshots.
            media = Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        }
        // The path is only recorded in the store; no file is written.
        String path = "/sdcard/Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png";
        System.out.println("screenshot: " + path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Observers learn of the new image only through this notifyChange, since the provider's
        // insert does not notify.
        activity.getContentResolver().notifyChange(uri, null);
        // Half a second passes: the share banner slides in and stays up (for its 3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Prints without calling settle, so program time stops after the half second and the
        // banner is still up for the test to tap.
        printScreens();
        return this;
    }

    /** Taps the item of a shown list or grid whose texts include text. */
    private static boolean tapItem(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // An item matches when its described text contains text anywhere, so part of a
                // longer text also matches.
                if (describe(list.getChildAt(i)).contains(text)) {
                    System.out.println("tap: " + text);
                    // Children are the visible items only, so the adapter position is the first
                    // visible position plus the child index.
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The innermost clickable view holding a plain text that reads text (a row or item of a dialog). */
    private static View clickableAround(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        // Children are searched first, so the innermost clickable group wins over its clickable
        // parents.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableAround(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // text must be one whole entry of the description; a bracketed entry such as "[OK]" does
        // not match "OK".
        return view.isClickable() && java.util.Arrays.asList(describe(view).split(" \\| ")).contains(text) ? view : null;
    }

    /** The system's running task: the activity shown is on top (what ActivityManager.getRunningTasks reads). */
    private static void topTask(Activity top) {
        // Replaces the whole task list with one task whose top is the given activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Taps the innermost clickable item (a chip, a list row) holding a text that reads text, if any. */
    private static boolean tapRow(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return false;
        }
        // Matches a description holding text as one whole entry, bracketed or not: "A | [OK] | B"
        // matches OK, "OK now" does not.
        String pattern = "(.* \\| )?\\[?" + java.util.regex.Pattern.quote(text) + "\\]?( \\| .*)?";
        // A group whose description lacks the entry is skipped with all its children, which prunes
        // the search.
        if (!describe(view).matches(pattern)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tapRow(group.getChildAt(i), text)) {
                return true;
            }
            // In a list or grid, a matching child with nothing clickable inside is tapped as an
            // item at its adapter position.
            if (group instanceof android.widget.AdapterView && describe(group.getChildAt(i)).matches(pattern)) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) group;
                int position = list.getFirstVisiblePosition() + i;
                return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        // The group clicks itself only when no child took the tap, so the innermost clickable
        // holder wins.
        return view.isClickable() && view.performClick();
    }

    /**
     * The shown web page's part where it forwards (pay pages): the host fetches the page the web
     * view loaded, as a browser would, and the web view follows the server's redirect.
     */
    public Host webRedirect() throws java.io.IOException {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            AlWebView page = findView(root, AlWebView.class);
            if (page != null) {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                        new java.net.URL(shadowOf(page.webView).getLastLoadedUrl()).openConnection();
                // Redirects are not followed, so the Location header of the first answer is read;
                // getHeaderField sends the request.
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                System.out.println("web: page forwards to " + location);
                // The target goes to the SDK's client as a navigation, so it sees the URL the page
                // forwards to.
                page.webViewClient.shouldOverrideUrlLoading(page.webView, location);
                return settle();
            }
        }
        throw new AssertionError("no web page shown");
    }

    /** The input in front whose hint, or else whose resource id name, is hint (dialogs first). */
    private EditText input(String hint) {
        // getIdentifier gives 0 when no id has that name, which turns the id fallback off.
        int resId = activity.getResources().getIdentifier(hint, "id", activity.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            EditText found = input(root, hint);
            // In each root the hint is searched first and the id second, before the next root is
            // tried.
            if (found == null && resId != 0 && root.findViewById(resId) instanceof EditText) {
                found = root.findViewById(resId);
            }
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no input shown hints " + hint);
    }

    private static EditText input(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The hint's text must match exactly; inputs without a hint are skipped.
        if (view instanceof EditText && ((EditText) view).getHint() != null
                && hint.equals(((EditText) view).getHint().toString())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player clears the input whose hint is hint and types text into it (the input's filters apply). */
    public Host type(String hint, String text) {
        System.out.println("type: " + hint + " <- " + text);
        EditText field = input(hint);
        // Cleared, then appended to the Editable, so the input's filters and watchers see the text
        // as typed.
        field.setText("");
        field.getText().append(text);
        return settle();
    }

    /** The player taps the date input whose hint is hint and picks the date (yyyy-MM-dd) in the picker it opens. */
    public Host date(String hint, String date) {
        System.out.println("date: " + hint + " <- " + date);
        input(hint).performClick();
        settle();
        // Expects the date picker to be the front dialog after the tap.
        DatePickerDialog picker = (DatePickerDialog) dialogs().get(0);
        String[] ymd = date.split("-");
        // Picker months are zero-based: a month of 03 becomes 2.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        // Confirming through the positive button delivers the date to the input's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settle();
    }

    /** Taps the link (a clickable span) that reads text inside a shown text. */
    private static boolean tapLink(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned shown = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
                // Compares the exact text the span covers, so a link is tapped only by its whole
                // text.
                if (text.equals(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString())) {
                    System.out.println("tap: " + text);
                    // onClick is called directly on the TextView holding the span, with no touch
                    // event.
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;    }
}
