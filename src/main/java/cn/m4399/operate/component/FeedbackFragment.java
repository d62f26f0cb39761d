/*
 * Shows a full-screen web page for sending a complaint, and closes it when the page reports a
 * successful submission through a JavaScript bridge. After the base class builds the view, the
 * navigation bar gets a return button, the fragment title and two tool buttons. One tool opens
 * customer service in a new full-screen container, and the other closes this fragment to go back
 * to the game.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.support.app.DialogBuilder;

public class FeedbackFragment extends HtmlFullScreenFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ComplaintsJSHandler handler = new ComplaintsJSHandler();
        // The page calls this object under the name "CommitComplaintsSuccess". The handler passes
        // the call on to the listener set just below, which closes the fragment.
        webView.addJsInterface(handler, "CommitComplaintsSuccess");
        handler.setListener(new ComplaintsJSHandler.CommitListener() {
            @Override
            public void onSuccess() {
                onComplaintSubmitted(FeedbackFragment.this);
            }
        });

        // The bar is found by the id m4399_navigation_bar in this fragment's layout. The tool
        // buttons come from a separate layout and are wired to clicks by their own ids.
        new DialogBuilder(findView(ResUtils.getId("m4399_navigation_bar")))
                .setReturnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                })
                .setTitle(getTitle())
                .inflateToolWithClicks(ResUtils.getLayout("m4399_ope_extension_nav_tools_iv_text"),
                        new DialogBuilder.ViewClick(ResUtils.getId("m4399_ope_id_iv_service"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = AppContext.getInstance().getConfig().customerServiceUrl;
                                // The configured customer-service URL picks the fragment class: a
                                // URL containing the fixed API prefix opens in
                                // CustomerServiceFragment, and any other URL opens in
                                // CustomerServiceFragment54. Both start inside OperateActivity
                                // through HtmlFullScreenFragment54's launcher, which may rewrite a
                                // URL marked "sdk_54kf".
                                HtmlFullScreenFragment54.newLauncher().setFragmentClass(url.contains("https://m.openapi.example/openapiv2/") ? CustomerServiceFragment.class : CustomerServiceFragment54.class)
                                        .setTitleRes(ResUtils.getString("m4399_ope_index_customer_service_web_title"))
                                        .setEntryUrl(url)
                                        .startInContainer(getActivity(), OperateActivity.class);
                            }
                        }),
                        new DialogBuilder.ViewClick(ResUtils.getId("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackToGame(FeedbackFragment.this);
                            }
                        }));
    }

    /**
     * A successful submission ends the page in the same way as the back-to-game button.
     */
    private static void onComplaintSubmitted(FeedbackFragment fragment) {
        fragment.closeFragment();
    }

    private static void onBackToGame(FeedbackFragment fragment) {
        fragment.closeFragment();
    }
}
