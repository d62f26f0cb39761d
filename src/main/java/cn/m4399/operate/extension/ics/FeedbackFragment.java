/*
 * Full-screen web page for sending a complaint, opened by CustomerServiceJs with the fetched title
 * and URL. A ComplaintsJSHandler is exposed to the page as "CommitComplaintsSuccess", and its
 * success callback dismisses this fragment. The navigation bar gets a return button, a service
 * icon that dismisses the page, and a to-game button that broadcasts close and finishes the
 * activity.
 */
package cn.m4399.operate.extension.ics;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.DialogUtils;
import cn.m4399.operate.support.app.DialogBuilder;

public class FeedbackFragment extends HtmlFullScreenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ComplaintsJSHandler handler = new ComplaintsJSHandler();
        // Registered after super.onViewCreated so that webView already exists.
        webView.addJsInterface(handler, "CommitComplaintsSuccess");
        handler.setListener(new ComplaintsJSHandler.CommitListener() {
            @Override
            public void onSuccess() {
                dismiss();
            }
        });

        new DialogBuilder(findView(ResUtils.id("m4399_navigation_bar")))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The return button calls goBack, while the service icon below calls
                        // dismiss.
                        goBack();
                    }
                })
                .setTitle(getTitle())
                .inflateToolWithClicks(ResUtils.layout("m4399_ope_extension_nav_tools_iv_text"),
                        new DialogBuilder.ViewClick(ResUtils.id("m4399_ope_id_iv_service"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        }),
                        new DialogBuilder.ViewClick(ResUtils.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentActivity activity = getActivity();
                                // Without a valid activity the to-game button does nothing,
                                // neither broadcasting nor finishing.
                                if (ActivityUtils.isValid(activity)) {
                                    DialogUtils.sendCloseBroadcast(activity);
                                    activity.finish();
                                }
                            }
                        }));
    }
}
