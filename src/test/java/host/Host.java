package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.account.LoginWebFragment;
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
    public Activity activity;
    /** The intents the program started that the host does not run (installers, settings, ...). */
    public final List<Intent> started = new ArrayList<>();
    private final Set<Object> printed = new LinkedHashSet<>();
    /** The activities shown, in order (their simple names). */
    public final List<String> screens = new ArrayList<>();
    /** The activities under the one shown, with their controllers, the nearest first. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private ActivityController<? extends Activity> shown;

    /** Starts the stand-in server and the launcher, and lets the program run until it is idle. */
    public Host start() {
        StandinServer.start();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return settle();
    }

    private void show(Activity shown) {
        activity = shown;
        screens.add(shown.getClass().getSimpleName());
        topTask(shown);
        System.out.println("screen: " + shown.getClass().getSimpleName());
    }

    /**
     * Lets the program run: queued work, delayed work due within 10 s (at most 20 s of program time in
     * all, so that repeating work ends), and replies from servers.
     */
    public Host settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long until = android.os.SystemClock.uptimeMillis() + 20_000;
        while (System.currentTimeMillis() - quietSince < 400) {
            boolean worked = !looper.isIdle();
            looper.idle();
            worked |= printScreens();
            worked |= startNextActivity();
            Duration next = looper.getNextScheduledTaskTime();
            long delay = next.toMillis() - android.os.SystemClock.uptimeMillis();
            // Program time moves on only once nothing has happened for a while, so that replies
            // from servers arrive before the program's timers fire, as they would on a device.
            if (!worked && System.currentTimeMillis() - quietSince > 150
                    && next.toMillis() > 0 && delay <= 10_000 && next.toMillis() <= until) {
                looper.idleFor(Duration.ofMillis(Math.max(delay, 0)));
                worked = true;
            }
            if (worked) {
                quietSince = System.currentTimeMillis();
            } else {
                sleep(20);
            }
        }
        return this;
    }

    private boolean startNextActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && activity != null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            return false;
        }
        if (next.getComponent() != null && AppActivity.class.getName().equals(next.getComponent().getClassName())) {
            ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, next);
            shown = controller;
            show(controller.get());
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
            System.out.println("started: " + next);
            started.add(next);
        }
        return true;
    }

    private boolean printScreens() {
        boolean changed = false;
        if (activity != null && activity.isFinishing() && !below.isEmpty()) {
            shown.pause().stop().destroy();
            shown = below.pop();
            show(shown.get());
            changed = true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printed.add(dialog)) {
                System.out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
                changed = true;
            }
        }
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && printed.add(request)) {
                System.out.println("permission request: " + String.join(", ", request.requestedPermissions));
                changed = true;
            }
        }
        return changed;
    }

    /** The texts of a screen, buttons in brackets. */
    public static String describe(View root) {
        List<String> parts = new ArrayList<>();
        collect(root, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View view, List<String> parts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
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
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** Taps the shown button (or other clickable text) whose text is text, dialogs in front first. */
    public Host tap(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                System.out.println("tap: " + text);
                view.performClick();
                return settle();
            }
        }
        for (View root : roots) {
            if (tapItem(root, text)) {
                System.out.println("tap: " + text);
                return settle();
            }
        }
        throw new AssertionError("nothing shown reads " + text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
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
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permissions " + (grant ? "allowed" : "denied"));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** A message from the game script, as the script sends it. */
    public Host script(String json) {
        System.out.println("script -> " + json);
        MajApplication.onRecvJavaScript(json);
        return settle();
    }

    /**
     * The web login page's part (the page does not run here): the user signs in as user on the shown
     * login page, and the page loads the oauth callback with its ticket and the account name, which
     * the web view client hands to the SDK's interceptor.
     */
    public Host webLogin(String user) {
        AlWebView page = findView(activity.getWindow().getDecorView(), AlWebView.class);
        if (page == null) {
            throw new AssertionError("no web page shown");
        }
        Uri shownUrl = Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
        String callback = Uri.parse(LoginWebFragment.OAUTH_CALLBACK_URL).buildUpon()
                .appendQueryParameter("ticket", shownUrl.getQueryParameter("ticket"))
                .appendQueryParameter("username", user).build().toString();
        System.out.println("web: signed in as " + user + ", page loads " + callback);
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
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The system's running task: the activity shown is on top (what ActivityManager.getRunningTasks reads). */
    private static void topTask(Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Taps the innermost clickable item (a chip, a list row) holding a text that reads text, if any. */
    private static boolean tapItem(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return false;
        }
        String pattern = "(.* \\| )?\\[?" + java.util.regex.Pattern.quote(text) + "\\]?( \\| .*)?";
        if (!describe(view).matches(pattern)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (tapItem(group.getChildAt(i), text)) {
                return true;
            }
            if (group instanceof android.widget.AdapterView && describe(group.getChildAt(i)).matches(pattern)) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) group;
                int position = list.getFirstVisiblePosition() + i;
                return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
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
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                System.out.println("web: page forwards to " + location);
                page.webViewClient.shouldOverrideUrlLoading(page.webView, location);
                return settle();
            }
        }
        throw new AssertionError("no web page shown");
    }

    /** Types text into the shown input whose id is the resource name id, dialogs in front first. */
    public Host type(String id, String text) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View input = root.findViewById(resId);
            if (input instanceof TextView) {
                System.out.println("type: " + id + " = " + text);
                ((TextView) input).setText(text);
                return settle();
            }
        }
        throw new AssertionError("no input " + id);
    }
}
