/*
 * Builds, without showing it, a floating banner for an announcement. The announcement content goes
 * into an aligned text view whose label clicks go to the given callback, followed by the final
 * text and its timing, a width, an offset and auto-dismiss.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.FloatBanner;
import cn.m4399.operate.component.NavigationBarUtils;
import cn.m4399.operate.Announcement;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Link;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.ResUtils;

public class AntiBubbleBuilder {
    public static FloatBanner createAntiBubble(Announcement anti, PayCallback<String> callback) {
        FloatBanner banner = FloatBanner.create();

        Activity activity = AppContext.getInstance().getActivity();
        View contentView = SdkContext.inflate(
                ResUtils.layoutId("m4399_ope_banner_anti_bubble"));
        banner.setView(contentView);

        AlignTextView textView = contentView.findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));
        textView.setOnALabelClick(callback);
        Link link = anti.link;

        // If either the link URL or the link text is empty, only the content is shown. Otherwise a
        // coloured anchor using the customonclick: scheme is appended after two spaces, so tapping
        // it reaches the callback registered on the text view above.
        String text = !EmptyChecker.allNotEmpty(new CharSequence[]{link.url, link.text})
                ? anti.content
                : (anti.content + "  <a href='customonclick:" + link.url + "' style='color:#ffa92d'>" + link.text + "</a>");
        textView.setContent(text, ResUtils.color("m4399_ope_color_ffffff"), 2.5f, 13);

        // finalTime is read as seconds and turned into milliseconds; for example 5 becomes 5000.
        // The long literal keeps the product from overflowing int.
        long duration = anti.finalTime * 1000L;
        banner.setFinalText(anti.finalText, duration);

        banner.setWidth(activity.getResources().getDimensionPixelOffset(
                ResUtils.dimenId("m4399_ope_banner_width")))
                .setOffset((!OperateCenter.getInstance().getConfig().isPortrait()
                        || OrientationUtils.getOrientation() != 0)
                        ? NavigationBarUtils.getHeight(false, activity)
                        : 0)
                .setAutoDismiss(true);
        return banner;
    }
}
