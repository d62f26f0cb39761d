/*
 * Base for SDK dialogs configured by a DialogParams object. The constructor picks the theme and
 * turns the width dimension into pixels. onCreate applies the layout and the cancelable flag, then
 * calls the subclass hooks setupButtons and setupContent in that order. The stored width is
 * written to the window on every focus change. show picks the window animation before displaying.
 * The small helpers find views by id and quietly skip any the layout lacks.
 */
package cn.m4399.operate.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;

public abstract class AbsDialog extends Dialog {
    public DialogParams params;

    /**
     * The theme is read from params before the validity check. params is stored, and the width
     * resolved, only when the context is valid. With a widthRes of 0 or less, dialogWidth stays 0.
     */
    public AbsDialog(Context context, DialogParams params) {
        super(context, params.themeRes);

        if (ActivityUtils.isValid(context)) {
            this.params = params;

            if (this.params.widthRes > 0) {
                dialogWidth = getContext().getResources()
                        .getDimensionPixelOffset(this.params.widthRes);
            }
        } else {
            Logger.log("Activity used to create dialog is invalid");
        }
    }

    public final void setText(int id, CharSequence text) {
        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public final void setTextRes(int id, int text) {
        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Uses INVISIBLE, which keeps the view's space; setViewDisplayed uses GONE, which frees it.
     */
    public final void setViewShown(int id, boolean show) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A ViewStub inflates only once and then leaves the view hierarchy, so call this once per
     * stub.
     */
    public final void inflateStub(int stub) {
        ViewStub vs = (ViewStub) findViewById(stub);
        if (vs != null) {
            vs.inflate();
        }
    }

    /**
     * Pixel width from params.widthRes, set in the constructor. It is 0 when no positive width
     * resource was given.
     */
    public int dialogWidth;

    public final void applyWidth() {
        // Only positive resource ids resize the window. For example, a widthRes of MATCH_PARENT
        // (-1) leaves the theme's width in place.
        if (params.widthRes > 0) {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
                attributes.width = dialogWidth;
                dialogWindow.setAttributes(attributes);
            }
        }
    }

    public abstract void setupContent();

    public abstract void setupButtons();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SdkContext.getOptions().compatNotch) {
            DisplayCutoutHelper.applyCutoutForDialog(this);
        }

        // Must be done before calling the following methods, which take effect directly.
        setContentView(params.layoutRes);
        setCancelable(params.cancelable);

        // Buttons are set up before content, so the button and title work is already done when
        // setupContent runs.
        setupButtons();
        setupContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on each focus gain or loss, on top of any call made by a subclass.
        applyWidth();
    }

    @Override
    public final void setTitle(int titleId) {
        // Both setTitle overloads only write into the view with id m4399_id_tv_dialog_title.
        // Layouts without that view show no title.
        setTextRes(ResUtils.id("m4399_id_tv_dialog_title"), titleId);
    }


    @Override
    public void show() {
        try {
            Window window = getWindow();
            if (window != null) {
                // An explicit animRes takes priority. Otherwise only a MATCH_PARENT width gets the
                // SDK windowAnimations, and other dialogs keep the theme's animation.
                if (params.animRes != 0) {
                    window.setWindowAnimations(params.animRes);
                } else if (params.widthRes == WindowManager.LayoutParams.MATCH_PARENT) {
                    window.setWindowAnimations(SdkContext.getOptions().windowAnimations);
                }
            }
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setTitle(CharSequence text) {
        setText(ResUtils.id("m4399_id_tv_dialog_title"), text);
    }

    public void setOnClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public final void setViewDisplayed(int id, boolean show) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Settings holder with chained setters. Button text and resource ids are separate fields, and
     * ActionDialog uses the text over the resource when both are set.
     */
    public static class DialogParams {
        public int animRes;
        public boolean cancelable = false;
        public int layoutRes;
        public DialogInterface.OnClickListener negativeListener;
        public int negativeTextRes;
        public int positiveTextRes;
        public int themeRes;
        public int titleRes;
        /**
         * Same DialogInterface.OnClickListener type as negativeListener, reached through the
         * interface Dialog inherits.
         */
        public OnClickListener positiveListener;
        public int widthRes;
        public CharSequence negativeText;
        public CharSequence positiveText;
        public CharSequence title;

        /**
         * Defaults are the SDK base dialog theme and the normal width. layoutRes and animRes stay
         * 0 until set, and cancelable starts false.
         */
        public DialogParams() {
            themeRes = ResUtils.styleId("m4399.Theme.Dialog.Base");
            widthRes = ResUtils.dimenId("m4399_dialog_width_normal");
        }

        public DialogParams setAnimRes(int animRes) {
            this.animRes = animRes;
            return this;
        }

        public DialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogParams setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public DialogParams setNegativeButton(int negativeTextRes,
                                              OnClickListener negativeListener) {
            this.negativeTextRes = negativeTextRes;
            this.negativeListener = negativeListener;
            return this;
        }

        public DialogParams setNegativeButton(CharSequence negativeText,
                                              OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public DialogParams setPositiveButton(int positiveTextRes,
                                              OnClickListener positiveListener) {
            this.positiveTextRes = positiveTextRes;
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogParams setPositiveButton(CharSequence positiveText,
                                              OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogParams setTheme(int themeRes) {
            this.themeRes = themeRes;
            return this;
        }

        public DialogParams setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogParams setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public DialogParams setWidthRes(int widthRes) {
            this.widthRes = widthRes;
            return this;
        }
    }
}
