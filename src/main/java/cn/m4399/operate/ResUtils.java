/*
 * Resolves resources of the application context by name at run time and reads their values. Every
 * lookup goes through identifier, which tries the asked type, then a dotted name with underscores,
 * then every other type in TYPES order; the first nonzero id wins. Getters that take an int id
 * read from the same application Resources, and the id 0 from a failed lookup makes them throw
 * Resources.NotFoundException.
 */
package cn.m4399.operate;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Resources looked up by name ("m4399_..."). One real method an operation (identifier, text,
 * format, color, drawable, dp, screen size); the other names callers use are one-line aliases.
 * A name not found under the type asked for is looked up under the other types, so a string
 * asked for through a view-id alias still resolves.
 */
public final class ResUtils {
    /**
     * Fallback order: when a name is missing under the asked type, earlier entries here are tried
     * first. For example, a name that exists as both an id and a string resolves to the id when it
     * is looked up as a layout.
     */
    private static final String[] TYPES = {"id", "string", "layout", "drawable", "color", "dimen",
            "style", "anim", "array", "mipmap"};

    private ResUtils() {
    }

    public static Resources getResources() {
        return SdkContext.getAppContext().getResources();
    }

    /** The resource id of name under type (0 when there is none). Style names may use dots. */
    public static int identifier(String type, String name) {
        Resources res = getResources();
        String pkg = SdkContext.getAppContext().getPackageName();
        int id = res.getIdentifier(name, type, pkg);
        // Only names containing a dot get this second try; for example, "m4399.Dialog" is retried
        // as "m4399_Dialog".
        if (id == 0 && name.indexOf('.') >= 0) {
            id = res.getIdentifier(name.replace('.', '_'), type, pkg);
        }
        // Stops at the first hit. The loop uses the name as given, not the underscored form, and a
        // type outside TYPES means all ten are tried.
        for (int i = 0; id == 0 && i < TYPES.length; i++) {
            if (!TYPES[i].equals(type)) {
                id = res.getIdentifier(name, TYPES[i], pkg);
            }
        }
        return id;
    }

    /** The text of a string resource. */
    public static String getString(int id) {
        return getResources().getString(id);
    }

    /** The text of a string resource, formatted with args. */
    public static String format(int id, Object... args) {
        return getResources().getString(id, args);
    }

    /** The color value of a color resource. */
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static android.graphics.drawable.Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static int dp(float dp) {
        // Adds 0.5 before truncating, so the result is rounded to the nearest pixel: 1dp at
        // density 2.75 is 2.75, plus 0.5 gives 3.25, which truncates to 3.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int screenWidth() {
        // Pixels from the current display metrics, which follow the current configuration as the
        // screen rotates.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    // view ids
    public static int id(String name) { return identifier("id", name); }
    /**
     * All of these return the same id as identifier("id", name); through the type fallback they
     * can also return a string or layout id.
     */
    public static int getId(String name) { return identifier("id", name); }
    public static int viewId(String name) { return identifier("id", name); }
    public static int getViewId(String name) { return identifier("id", name); }
    public static int getIdRes(String name) { return identifier("id", name); }
    public static int widgetId(String name) { return identifier("id", name); }

    // string ids
    public static int getString(String name) { return identifier("string", name); }
    /**
     * Unlike getString(int), which returns text, getString(String) above returns the id; these
     * aliases all do the same.
     */
    public static int string(String name) { return identifier("string", name); }
    public static int stringId(String name) { return identifier("string", name); }
    public static int getStringId(String name) { return identifier("string", name); }
    public static int getStringRes(String name) { return identifier("string", name); }
    public static int getResId(String name) { return identifier("string", name); }
    public static int findString(String name) { return identifier("string", name); }

    // string texts
    public static String getText(int id) { return getString(id); }
    /**
     * Each returns the plain text of the id unchanged, whatever its name suggests; the format
     * variants pass args through to Resources.getString(id, args).
     */
    public static String getStringValue(int id) { return getString(id); }
    public static String normalize(int id) { return getString(id); }
    public static String localize(int id) { return getString(id); }
    public static String getDisplayString(int id) { return getString(id); }
    public static String getHtmlUrl(int id) { return getString(id); }
    public static String formatString(int id, Object... args) { return format(id, args); }
    public static String formatText(int id, Object... args) { return format(id, args); }
    public static String getFormattedString(int id, Object... args) { return format(id, args); }

    // layouts, styles, anims, arrays
    public static int layout(String name) { return identifier("layout", name); }
    /**
     * Layout, style, anim and array ids by name; a style name may use dots.
     */
    public static int layoutId(String name) { return identifier("layout", name); }
    public static int getLayout(String name) { return identifier("layout", name); }
    public static int getLayoutId(String name) { return identifier("layout", name); }
    public static int getLayoutRes(String name) { return identifier("layout", name); }
    public static int findLayout(String name) { return identifier("layout", name); }
    public static int style(String name) { return identifier("style", name); }
    public static int styleId(String name) { return identifier("style", name); }
    public static int getStyle(String name) { return identifier("style", name); }
    public static int getStyleRes(String name) { return identifier("style", name); }
    public static int anim(String name) { return identifier("anim", name); }
    public static int getAnim(String name) { return identifier("anim", name); }
    public static int getArrayId(String name) { return identifier("array", name); }

    // drawables
    public static int drawable(String name) { return identifier("drawable", name); }
    /**
     * getDrawable(String) returns an id, while getDrawable(int) returns the Drawable itself.
     */
    public static int drawableId(String name) { return identifier("drawable", name); }
    public static int getDrawableId(String name) { return identifier("drawable", name); }
    public static int getDrawableRes(String name) { return identifier("drawable", name); }
    public static int getDrawable(String name) { return identifier("drawable", name); }

    // colors: ids, and values by name
    public static int colorId(String name) { return identifier("color", name); }
    public static int getColorId(String name) { return identifier("color", name); }
    public static int getColorRes(String name) { return identifier("color", name); }
    /**
     * These two return the color value, not the id. A name found under no type gives id 0, and
     * reading the color then throws Resources.NotFoundException.
     */
    public static int color(String name) { return getColor(identifier("color", name)); }
    public static int getColor(String name) { return getColor(identifier("color", name)); }

    // dimens
    public static int dimen(String name) { return identifier("dimen", name); }
    /**
     * Dimension resource ids, not pixel sizes; pass them to Resources to read a value.
     */
    public static int dimenId(String name) { return identifier("dimen", name); }
    public static int getDimen(String name) { return identifier("dimen", name); }
    public static int getDimenId(String name) { return identifier("dimen", name); }
    public static int getDimenRes(String name) { return identifier("dimen", name); }

    // screen
    public static int getScreenWidth() { return screenWidth(); }
    public static int getScreenHeight() { return screenHeight(); }
}
