package cn.m4399.operate;

import android.text.Html;
import android.text.TextUtils;

/**
 * Commodity description.
 *
 * <p>You can use one of {@link #toPlainText()} or {@link #toHtmlText()} to get the description.</p>
 */
public class Commodity {
    public final String base;
    public String suffix;
    public String extra;

    public Commodity(String base) {
        this.base = base;
    }

    /**
     * Append the post-description for special commodity.
     *
     * @param post the end description.
     * @return self
     */
    public Commodity setSuffix(String post) {
        this.suffix = post;

        return this;
    }

    /**
     * Append the extra description for the commodity.
     *
     * @param extra the extra description.
     * @return self
     */
    public Commodity setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Summary for developer.
     *
     * @return summary information.
     */
    @Override
    public String toString() {
        return "Commodity{" +
                "value='" + toPlainText() + '\'' +
                ", text='" + toHtmlText() + '\'' +
                '}';
    }

    /**
     * Get formatted commodity description to show.
     *
     * @return HTML text.
     */
    public CharSequence toHtmlText() {
        String ret = base;
        if (!TextUtils.isEmpty(extra)) {
            ret += " + " + extra;
        }
        if (!TextUtils.isEmpty(suffix)) {
            // The text is parsed as HTML, so markup inside base, extra or suffix is interpreted
            // too.
            ret = String.format("%s + <font color='#54ba3d'>%s</font>", ret, suffix);
        }
        return Html.fromHtml(ret);
    }

    /**
     * Get plain text commodity description.
     *
     * @return plain text.
     */
    public String toPlainText() {
        String ret = base;
        if (!TextUtils.isEmpty(extra)) {
            ret += "+" + extra;
        }
        if (!TextUtils.isEmpty(suffix)) {
            ret += "+" + suffix;
        }
        return ret;
    }
}
