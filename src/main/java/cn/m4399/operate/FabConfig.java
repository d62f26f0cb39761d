/*
 * Holds the configuration types for a floating button and its bubble. createViewBuilder starts a
 * FabOptions for an activity, and its setters for gravity, size and offset return the same object
 * so calls can be chained. DialogBuilder collects a title, a message and two flags through chained
 * setters, and build() copies them into a BallModel whose final fields keep those values. The
 * remaining BallModel fields are filled in later. FabListener and ClickListener are the callbacks
 * used with these options.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.Gravity;

public class FabConfig {

    /**
     * Create an instance of FabOptions.
     */
    public static FabOptions createViewBuilder(Activity activity) {
        return new FabOptions(activity);
    }

    public interface FabListener {
        void onResult(boolean enabled);
    }

    public static class FabOptions {
        public final Activity activity;
        /**
         * NO_GRAVITY and a zero offset are the defaults, and width and height stay 0 until setSize
         * is called.
         */
        public int gravity = Gravity.NO_GRAVITY;
        public int width;
        public int height;
        public int offset = 0;

        public FabOptions setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public FabOptions setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public FabOptions(Activity activity) {
            this.activity = activity;
        }

        public FabOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    public interface ClickListener {
        void onAction();
    }

    public static class BallModel {
        // UI configurations.
        public final String title;
        public final String message;
        public final boolean cancelable;
        public final boolean outsideCancelable;
        /**
         * The constructor does not set these, so buttons starts as null and the three sizes start
         * at 0 until a caller assigns them.
         */
        public String[] buttons;
        public float cornerRadius;
        public float lineSpacing;
        public float textSize;
        // Bubble content: the title is the body text, the message the hint line above it.
        public final String text;
        public final String hint;
        public final boolean showLook;
        public final boolean queued;
        // Filled in by FloatingBallView.measureLines/computeOffset.
        public String[] lines;
        public int lineHeight;
        public int textHeight;
        public int hintOffset;

        /**
         * Each builder value is stored under two names: title also becomes text, message becomes
         * hint, cancelable becomes showLook and outsideCancelable becomes queued, so both sets of
         * fields always match. Later changes to the builder do not reach a model that already
         * exists.
         */
        public BallModel(DialogBuilder builder) {
            this.message = builder.message;
            this.title = builder.title;
            this.cancelable = builder.cancelable;
            this.outsideCancelable = builder.outsideCancelable;
            this.text = builder.title;
            this.hint = builder.message;
            this.showLook = builder.cancelable;
            this.queued = builder.outsideCancelable;
        }
    }

    public static class DialogBuilder {
        /**
         * With these defaults, a model built without calling any setter has empty title and
         * message strings and both flags false.
         */
        public String message = "";
        public String title = "";
        public boolean cancelable = false;
        public boolean outsideCancelable = false;

        /**
         * Set title of the dialog.
         *
         * @param title The title.
         * @return Return itself.
         */
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the message to be shown in the dialog.
         *
         * @param message The message to be shown.
         * @return Return itself.
         */
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set whether the dialog is cancelable.
         *
         * @param cancelable Set true for being cancelable. The default value is false.
         * @return Return itself.
         */
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set whether the dialog is cancelable by touching outside.
         *
         * @param outsideCancelable Set true for being cancelable. The default value is false.
         * @return Return itself.
         */
        public DialogBuilder setOutsideCancelable(boolean outsideCancelable) {
            this.outsideCancelable = outsideCancelable;
            return this;
        }

        /**
         * Build a {@code BallModel} from the current configurations.
         *
         * @return A new {@code BallModel} object.
         */
        public BallModel build() {
            // Each call makes a new model, so one builder can produce several models with
            // different settings between calls.
            return new BallModel(this);
        }

    }
}
