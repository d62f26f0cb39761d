/*
 * Hosts one SDK screen made of fragments. A caller builds the launch intent with ActivityStarter,
 * which carries the layout, the theme, the entry fragment's class name and an argument bundle.
 * onCreate reads those extras, creates the named fragment by reflection, gives it the bundle and
 * places it in the m4399_fragment_container view. If the app context is missing, the name is empty
 * or no instance can be made, a broken-state toast is shown and the activity closes. Back presses
 * and finish go to the visible AbsFragment first. replaceFragment and addFragment change the same
 * container using animations from the SDK options.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Instances;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkContext.SdkOptions;
import cn.m4399.operate.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Each fragment in the activity must be a valid sub class of
 * {@link AbsFragment}.
 */
public abstract class AbsActivity extends FragmentActivity {

    /**
     * Intent extra keys.
     */
    public static final String KEY_ACTIVITY_THEME = "AbsActivity.KEY_ACTIVITY_THEME";
    public static final String KEY_ACTIVITY_LAYOUT = "AbsActivity.KEY_ACTIVITY_LAYOUT";
    /**
     * Stores a fully qualified class name, written by setEntryFragment and turned back into an
     * instance by reflection in onCreate.
     */
    public static final String KEY_ENTRY_FRAGMENT = "AbsActivity.KEY_ENTRY_FRAGMENT";
    /**
     * Holds the Bundle collected by ActivityStarter. getBundleExtra yields null when the extra is
     * absent, and that null is still passed on as the fragment's arguments.
     */
    public static final String KEY_PASSTHROUGH_ARGS = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    /**
     * The entry fragment when creating.
     */
    public String entryFragment;
    /**
     * Arguments that passed from the starter.
     */
    public Bundle passthroughArgs;

    /**
     * Theme of this activity.
     */
    public int themeRes;
    /**
     * Layout of this activity.
     */
    public int layoutRes;

    public static ActivityStarter createStarter(Activity starter, Class<? extends AbsActivity> activity) {
        return new ActivityStarter(starter, activity);
    }

    /**
     * Shows the toast only when the SDK app context is set, then calls super.finish directly. That
     * skips this class's finish, so no fragment gets onReady and no pop transition is applied.
     */
    public void finishWithBrokenState() {
        if (SdkContext.getAppContext() != null) {
            ToastUtils.show(ResUtils.stringId("m4399_error_broken_state"));
        }
        super.finish();
    }

    @Override
    public void finish() {
        // Notify the visible fragment before finishing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Notifies at most one fragment: the first visible AbsFragment, or an AbsFragment that is
        // the only fragment in the manager even if it is not visible.
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment) {
                if (fragment.isVisible() || fragments.size() == 1) {
                    ((AbsFragment) fragment).onReady();
                    break;
                }
            }
        }

        super.finish();
        // overridePendingTransition has to follow finish to change the closing animation. When no
        // options are set, the system default is used.
        SdkOptions options = SdkContext.getOptions();
        if (options != null) {
            overridePendingTransition(options.popEnterAnim, options.popExitAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible AbsFragment that returns true from interceptBack consumes the press. Fragments
        // that are hidden or return false are skipped, and if none consumes it the default back
        // handling pops the back stack or finishes.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Intercept back to let fragment handle events like back move.
            if (fragment instanceof AbsFragment && fragment.isVisible()) {
                 if (((AbsFragment) fragment).interceptBack()) { return; }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle case of torn the process down.
        if (!readIntentExtras()) {
            // Reached when the app context is absent or the entry fragment extra is missing or
            // empty.
            finishWithBrokenState();
            return;
        }

        Logger.logf("%s, %s", entryFragment, String.valueOf(passthroughArgs));

        // Try to check whether it can reflect still.
        final Fragment fragment = Instances.forName(entryFragment, Fragment.class);
        // A null result is treated the same as a missing name: toast and close.
        if (fragment == null) {
            finishWithBrokenState();
            return;
        }

        // Load arguments
        fragment.setArguments(passthroughArgs);

        // Apply custom theme
        if (themeRes != 0) {
            // setTheme must come before setContentView so the layout is inflated with this theme.
            setTheme(themeRes);
        }

        if (SdkContext.getOptions().compatNotch) {
            DisplayCutoutHelper.applyCutoutForActivity(this);
        }

        // Load layout & begin transaction.
        setContentView(layoutRes);
        // replace leaves only the entry fragment in the container. commitAllowingStateLoss avoids
        // an exception if state was already saved, at the cost that this change may not be
        // restored.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(ResUtils.id("m4399_fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Read extras from intent.
     */
    private boolean readIntentExtras() {
        if (SdkContext.getAppContext() == null) {
            // Host must setup with the app context. Otherwise, activity will be destroyed later.
            return false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the SDK support activity layout. Any layout used here must contain
            // m4399_fragment_container, because every transaction in this class targets that id.
            layoutRes = intent.getIntExtra(
                    KEY_ACTIVITY_LAYOUT, ResUtils.layoutId("m4399_ope_support_activity"));
            // Missing theme extra falls back to SdkContext.getActivityTheme(); a result of 0 leaves the
            // manifest theme unchanged.
            themeRes = intent.getIntExtra(KEY_ACTIVITY_THEME, SdkContext.getActivityTheme());
            entryFragment = intent.getStringExtra(KEY_ENTRY_FRAGMENT);
            passthroughArgs = intent.getBundleExtra(KEY_PASSTHROUGH_ARGS);

            // Success needs only a non-empty entry fragment name, since layout, theme and
            // arguments all have fallbacks or may be null.
            return !TextUtils.isEmpty(entryFragment);
        } else {
            return false;
        }
    }

    /**
     * Swaps the container's content using the SDK animations. With addToBackwardStack true, the
     * entry is named after the fragment's class so back returns to the previous fragment;
     * otherwise the replaced fragment is discarded.
     */
    public final void replaceFragment(Fragment fragment, boolean addToBackwardStack) {
        SdkOptions options = SdkContext.getOptions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(options.enterAnim, options.exitAnim,
                        options.popEnterAnim, options.popExitAnim);

        if (addToBackwardStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.replace(ResUtils.id("m4399_fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFragment, this keeps the current fragment and stacks the new one on top of it.
     * It always records a back stack entry, so back removes the new fragment and shows the one
     * underneath.
     */
    public final void addFragment(Fragment fragment) {
        SdkOptions options = SdkContext.getOptions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(options.enterAnim, options.exitAnim,
                        options.popEnterAnim, options.popExitAnim);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.add(ResUtils.id("m4399_fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Fluent builder. Window-level settings go straight into the intent as extras, while fragment
     * arguments collect in args and are attached only in start.
     */
    public static final class ActivityStarter {

        public final Activity activity;

        public final Intent intent;

        /**
         * Not final so that setArgs can swap in a caller's bundle.
         */
        public Bundle args;


        public ActivityStarter(Activity starter, Class<? extends AbsActivity> activity) {
            this.activity = starter;
            this.args = new Bundle();
            this.intent = new Intent(starter, activity);
        }

        public ActivityStarter setLayoutRes(int layoutRes) {
            this.intent.putExtra(KEY_ACTIVITY_LAYOUT, layoutRes);
            return this;
        }

        public ActivityStarter setThemeRes(int themeRes) {
            this.intent.putExtra(KEY_ACTIVITY_THEME, themeRes);
            return this;
        }

        public ActivityStarter setEntryFragment(Class<? extends AbsFragment> fragment) {
            this.intent.putExtra(KEY_ENTRY_FRAGMENT, fragment.getName());
            return this;
        }

        public ActivityStarter putString(String key, String value) {
            this.args.putString(key, value);
            return this;
        }

        /**
         * The Integer is unboxed, so a null value throws NullPointerException; putBoolean behaves
         * the same way.
         */
        public ActivityStarter putInt(String key, Integer value) {
            this.args.putInt(key, value);
            return this;
        }

        public ActivityStarter putBoolean(String key, Boolean value) {
            this.args.putBoolean(key, value);
            return this;
        }

        public ActivityStarter putSerializable(String key, Serializable value) {
            this.args.putSerializable(key, value);
            return this;
        }

        /**
         * Replaces the bundle outright. Values put earlier are dropped, and later put calls write
         * into the supplied bundle itself.
         */
        public ActivityStarter setArgs(Bundle args) {
            this.args = args;
            return this;
        }

        /**
         * Does nothing when ActivityUtils reports the starting activity invalid. args is attached
         * at call time, so put calls made after start do not affect that launch.
         */
        public void start() {
            if (ActivityUtils.isValid(activity)) {
                intent.putExtra(KEY_PASSTHROUGH_ARGS, args);
                ToastUtils.startActivity(activity, intent);
            }
        }
    }
}
