/*
 * Picks a text color from a view's tag or its default text color, and picks a label from text or
 * from a string resource.
 */
package cn.m4399.operate;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

public class ViewUtils {

    public static int resolveTextColor(TextView view) {
        // The tag is read as a color string such as "#FF0000"; one that cannot be parsed is
        // logged, and the view's default color is used instead.
        String tag = (String)view.getTag();
        if (tag != null) {
            try {
                return Color.parseColor(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view.getTextColors().getDefaultColor();
    }

    public static String resolveLabel(LabelSource source) {
        String text = source.getText();
        // Empty or null text falls back to the resource string, looked up through the SDK's app
        // context.
        return TextUtils.isEmpty(text) ?
                SdkContext.getAppContext().getResources().getString(source.getTextRes()) : text;
    }

    /** A label given as text, or as a string resource when the text is empty. */
    public interface LabelSource {
        String getText();

        int getTextRes();
    }
}
