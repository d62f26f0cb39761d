/*
 * Gathers the settings of the one-tap auth page: layout and dialog resources, logo, four
 * transition animations and a list of view-id click bindings. Plain getters expose each field, and
 * a logo or animation id left unset reads as zero.
 */
package cn.m4399.operate;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What the one-tap login's auth page looks like: its layouts, logo, transitions, and the click
 * listeners the caller binds to views of that page by id.
 */
public class LabelSource {
    public final List<LabelItem> items = new ArrayList<>();
    /**
     * Both layout ids are looked up by name each time an instance is built.
     */
    public int layoutRes = ResUtils.layout("ct_account_auth_activity");
    public int privacyDialogLayout = ResUtils.layout("ct_account_privacy_dialog");
    public int logoRes;
    public boolean keepPageOnFailure;
    public int enterAnim;
    public int exitAnim;
    public int activityEnterAnim;
    public int activityExitAnim;

    /**
     * Appends in the order given, and keeps duplicates and repeated view ids.
     */
    public LabelSource add(LabelItem... labelItems) {
        for (LabelItem item : labelItems) {
            items.add(item);
        }
        return this;
    }

    public LabelItem[] getClickItems() {
        // Returns a fresh array on each call, so changing it does not touch items.
        return items.toArray(new LabelItem[0]);
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public int getPrivacyDialogLayout() {
        return privacyDialogLayout;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public boolean keepPageOnFailure() {
        return keepPageOnFailure;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public int getActivityEnterAnim() {
        return activityEnterAnim;
    }

    public int getActivityExitAnim() {
        return activityExitAnim;
    }

    /** A click listener for the page's view with this id. */
    public static class LabelItem {
        public final int viewId;
        public final View.OnClickListener listener;

        public LabelItem(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
