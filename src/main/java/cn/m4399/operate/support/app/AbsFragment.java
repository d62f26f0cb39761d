/*
 * Base for fragments hosted by AbsActivity. onCreateView first checks isStateValid, then inflates
 * getLayoutRes into rootView and calls initViews. Every view helper searches rootView and skips
 * ids it cannot find. The title comes from the arguments under KEY_FRAGMENT_TITLE, as either a
 * string resource or plain text, and falls back to defaultTitle. Navigation goes back to the host
 * activity: goBack runs its back handling and showFragment calls its replaceFragment.
 */
package cn.m4399.operate.support.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.Instances;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;

public abstract class AbsFragment extends DialogFragment {
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    public static AbsFragment newInstance(
            Class<? extends AbsFragment> fragmentClass, Bundle arguments) {
        AbsFragment instance = Instances.newInstance(fragmentClass);
        if (instance != null) {
            instance.setArguments(arguments);
        }
        return instance;
    }

    public View rootView;

    /**
     * Works only after onCreateView has inflated rootView. Before that, or when isStateValid
     * returned false, rootView is null.
     */
    public final <T extends View> T findView(int res) {
        return rootView.findViewById(res);
    }

    /**
     * The naming is the reverse of AbsDialog: here setViewShown uses GONE and setViewVisible uses
     * INVISIBLE.
     */
    public final void setViewShown(int id, boolean shown) {
        View obj = findView(id);
        if (obj != null) {
            obj.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public final void setViewVisible(int id, boolean shown) {
        View obj = findView(id);
        if (obj != null) {
            obj.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setText(int id, CharSequence value) {
        TextView tv = (TextView) rootView.findViewById(id);
        if (tv != null) {
            tv.setText(value);
        }
    }

    public final void setTextRes(int id, int text) {
        TextView tv = (TextView) rootView.findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Also makes the view clickable and focusable, so plain views such as text or layouts respond
     * to taps.
     */
    public final void setOnClick(int id, View.OnClickListener listener) {
        View button = rootView.findViewById(id);
        if (button != null) {
            button.setClickable(true);
            button.setFocusable(true);
            button.setOnClickListener(listener);
        }
    }

    /**
     * Called before {@link #initViews()}; returning false finishes the activity.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean isStateValid() {
        return true;
    }

    public final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public abstract void initViews();

    public abstract int getLayoutRes();

    public String defaultTitle() {
        return "";
    }

    /**
     * The same key may hold a string resource id or a plain string. For a string value getInt
     * returns the default 0, so the plain-text branch is taken; a nonzero int is resolved through
     * getString.
     */
    public final String getTitle() {
        Bundle args = getArguments();
        if (args != null) {
            // Gets title by res if set.
            int titleRes = args.getInt(KEY_FRAGMENT_TITLE, 0);
            if (titleRes != 0) {
                return getString(titleRes);
            }

            // Otherwise, uses the plain text title.
            String title = args.getString(KEY_FRAGMENT_TITLE, "");
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }

        return defaultTitle();
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Called by AbsActivity.finish on the one fragment it selects, just before the activity
     * finishes.
     */
    public void onReady() {
        // Implemented by child classes.
    }

    /**
     * Checked by AbsActivity.onBackPressed while the fragment is visible; returning true consumes
     * the back press.
     */
    public boolean interceptBack() {
        // Child classes may be not able to intercept.
        // For those who can intercept, they should overwrite this method.
        return false;
    }

    /**
     * rootView must contain the navigation bar views that DialogBuilder binds. The return button
     * calls goBack, which runs the activity's back handling, including interceptBack.
     */
    public final void setupNavigationBar() {
        // get title
        new DialogBuilder(rootView).setTitle(getTitle()).setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    public final void showFragment(Fragment fragment, boolean addToStack) {
        // The host must be an AbsActivity, or this cast throws ClassCastException.
        AbsActivity activity = (AbsActivity) getActivity();
        if (activity != null && fragment != null) {
            activity.replaceFragment(fragment, addToStack);
        } else {
            Logger.warn("WARNING: Activity or fragment is null? ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isStateValid()) {
            Toast.makeText(getActivity(), ResUtils.getString(ResUtils.stringId("m4399_error_broken_state")), Toast.LENGTH_SHORT).show();
            finishActivity();

            // Returns the base implementation's view without inflating, so initViews never runs
            // and rootView stays unset.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Inflated without a parent, so the layout root's own layout params are not applied
        // against the container. A clickable root consumes taps, which keeps them from reaching a
        // fragment underneath it added through addFragment.
        rootView = inflater.inflate(getLayoutRes(), null, false);
        rootView.setClickable(true);

        initViews();

        return rootView;
    }
}
