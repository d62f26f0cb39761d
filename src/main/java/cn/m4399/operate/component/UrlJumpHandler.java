/*
 * Routes a URL coming from web content or a banner by its prefix. It can copy text, open feedback,
 * customer service or a plain web page in OperateActivity, go through ActionRouter to community
 * and game-box pages, or start ID-card binding. Prefixes are checked in order with startsWith, and
 * the first match wins. Any URL that matches none opens as an ordinary web page.
 * handleWithCallback takes "customonclick:" URLs before handing the rest to handle.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.DeviceInfo3;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * URL Handler
 */
public class UrlJumpHandler {
    public static void handle(final Activity activity, final Object target, String url) {
        if (url.startsWith("copy:")) {
            // Every "copy:" in the string is removed, not only the prefix. The remaining text is
            // copied, and a success toast is shown.
            EmptyChecker.copy(url.replace("copy:", ""));
            ToastUtils.show(ResUtils.getString("m4399_ope_auth_copy_success"));
        } else if (url.startsWith("jump-to-feedback")) {
            // The complaint page's title and URL come back asynchronously. sdk_version is appended
            // to the URL as a query before the feedback fragment opens.
            ComplaintHelper.fetchUrl(activity, ComplaintHelper.complaintAddType, new PayCallback<ComplaintHelper.ComplaintInfo>() {
                @Override
                public void onResult(Result<ComplaintHelper.ComplaintInfo> result) {
                    ComplaintHelper.ComplaintInfo info = result.getData();
                    HtmlFragment.newBuilder().setFragmentClass(FeedbackFragment.class).
                            setTitle(info.title).setEntryUrl(UrlUtils.appendQuery(info.url,
                            "sdk_version=" + AppContext.getVersion())).
                            startInContainer(activity, OperateActivity.class);
                }
            });
        } else if (url.startsWith("jump-to-server:") || url.startsWith("jump-to-54-server:")) {
            // "jump-to-server:" always opens CustomerServiceFragment. "jump-to-54-server:" opens
            // CustomerServiceFragment54 from API 23 up, and CustomerServiceFragment below that.
            boolean isSDKTransition = url.startsWith("jump-to-server:");
            String title = ResUtils.getText(ResUtils.getString("m4399_ope_index_customer_service_web_title"));
            url = url.replace(isSDKTransition ? "jump-to-server:" : "jump-to-54-server:", "");
            if (url.contains("&title=")) {
                // The title runs from "&title=" up to the next '&'. For example,
                // "x?a=1&title=Help&b=2" gives "Help". A "jump-to-server:" URL then loses
                // "&title=Help" and becomes "x?a=1&b=2", while a 54 URL keeps it. The title is not
                // URL-decoded.
                title = url.substring(url.indexOf("&title="));
                title = title.replace("&title=", "");
                if (title.indexOf("&") > 0)
                    title = title.substring(0, title.indexOf("&"));
                if (isSDKTransition)
                    url = url.replace("&title=" + title, "");
            }
            HtmlFullScreenFragment54.newLauncher().setFragmentClass((isSDKTransition || DeviceInfo3.sdkVersion < 23) ? CustomerServiceFragment.class : CustomerServiceFragment54.class)
                    .setTitle(title)
                    .setEntryUrl(url)
                    .startInContainer(activity, OperateActivity.class);
        } else if (url.startsWith("jump-to-circle")) {
            new ActionRouter().circle().go(activity);
        } else if (url.startsWith("jump-to-strategy")) {
            new ActionRouter().strategy().go(activity);
        } else if (url.startsWith("jump-to-dynamic")) {
            new ActionRouter().dynamic().go(activity);
        } else if (url.startsWith("jump-to-gift")) {
            new ActionRouter().gift(AppContext.getInstance().getConfig().giftId).go(activity);
        } else if (url.startsWith("jump-to-website")) {
            new ActionRouter().website().go(activity);
        } else if (url.startsWith("jump-to-post-detail:")) {
            String postId = url.replace("jump-to-post-detail:", "");
            int communityId = AppContext.getInstance().getPopwindowConfig().gameForumsId;
            // The post id must parse as an int; a non-numeric id throws here, as nothing in this
            // branch catches it.
            new ActionRouter().navigate(Integer.parseInt(postId), communityId, "extra_a_label_click").go(activity);
        } else if (url.startsWith("jump-to-post-coupon:")) {
            new ActionRouter().coupon(url.replace("jump-to-post-coupon:", "")).go(activity);
        } else if (url.startsWith("jump-to-game-box-activies:")) {
            String link = url.replace("jump-to-game-box-activies:", "");
            Uri uri = Uri.parse(link);
            String lastSegment = uri.getLastPathSegment();
            // The activity id is the last path segment without ".html"; for example,
            // ".../act/123.html" gives 123.
            new ActionRouter().gameBoxActivity(Integer.parseInt(lastSegment.replace(".html", "")), link).go(activity);
        } else if (url.startsWith("jump-to-game-box-tool:")) {
            try {
                String toolStr = url.replace("jump-to-game-box-tool:", "");
                String title = null;
                String id;
                String tabId;
                // For example,
                // "jump-to-game-box-tool:7&game-box-tool-id=3&game-box-tool-title=Map" gives id
                // "7", tab "3" and title "Map". The parts must come in that order. Without a tool
                // id, the tab is -1, and the title, if any, is split off the id. Any parse error
                // is only logged.
                if (url.contains("&game-box-tool-id=")) {
                    id = toolStr.substring(0, toolStr.indexOf("&game-box-tool-id="));
                    toolStr = toolStr.substring(toolStr.indexOf("&game-box-tool-id=") + "&game-box-tool-id=".length());
                    if (url.contains("&game-box-tool-title=")) {
                        tabId = toolStr.substring(0, toolStr.indexOf("&game-box-tool-title="));
                        title = toolStr.substring(toolStr.indexOf("&game-box-tool-title=") + "&game-box-tool-title=".length());
                    } else {
                        tabId = toolStr.substring(0);
                    }
                } else {
                    id = toolStr;
                    tabId = "-1";
                    if (url.contains("&game-box-tool-title=")) {
                        id = toolStr.substring(0, toolStr.indexOf("&game-box-tool-title="));
                        title = toolStr.substring(toolStr.indexOf("&game-box-tool-title=") + "&game-box-tool-title=".length());
                    }
                }
                new ActionRouter().title(title).tool(id).gameBoxTool(Integer.parseInt(tabId), title, id).go(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("jump-to-auth-H5")) {
            BindIdCardFragment.startBindIdCard(activity, true, new PayCallback<Void>() {
                @Override
                public void onResult(Result<Void> result) {
                    // After binding finishes, whatever its result, a Dialog or FloatBanner caller
                    // is closed; other targets are left open.
                    if (target instanceof Dialog) {
                        ((Dialog) target).dismiss();
                    } else if (target instanceof FloatBanner) {
                        ((FloatBanner) target).dismiss();
                    }
                }
            });
        } else {
            // Everything after "&android-custom-title=" is taken as the title and removed from the
            // URL. For example, "p?a=1&android-custom-title=News" opens "p?a=1" titled "News" with
            // outside navigation. With no title, the URL opens as given with inside navigation.
            String title = null;
            if (url.contains("&android-custom-title=")) {
                title = url.substring(url.indexOf("&android-custom-title="));
                title = title.replace("&android-custom-title=", "");
            }

            HtmlFragment.newBuilder().setFragmentClass(HtmlFragment.class).
                    setNavigation(title == null ? DialogBuilder.MODE_INSIDE : DialogBuilder.MODE_OUTSIDE).
                    setTitle(title).
                    setEntryUrl(title == null ? url : url.replace("&android-custom-title=" + title, "")).
                    startInContainer(activity, OperateActivity.class);
        }
    }

    public static void handleWithCallback(final Activity activity, final FloatBanner banner,
                                          String url, final PayCallback<Void> callback) {
        // A "customonclick:" URL only reports success to the callback. Any other URL goes to
        // handle with the banner as target, and the callback is never called.
        if (url.startsWith("customonclick:")) {
            callback.onResult(new Result<Void>(Result.SUCCESS));
        } else {
            handle(activity, banner, url);
        }
    }
}
