/*
 * Main user-center dialog. Its web page calls UserCenterJsInterface to read user, device and game
 * data and to open coupons, gifts, customer service, circle threads, tools, settings or further
 * web dialogs. While shown, the dialog observes the session ping monitor and pushes a formatted
 * latency label into the page. After each page load it checks the red-dot message and tells the
 * page to show the dot if that message is unread. Dismissing stops the ping observation and sets
 * the toggle flags enabled before the base class unregisters the close receiver.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.RedDotRequest;
import cn.m4399.operate.RedDotStore;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UpdateDialogs;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.PersonalSettingsLauncher;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.AlWebViewClient;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterDialog extends BaseHtmlCloseDialog implements Observer {

    public UserCenterDialog(Activity activity, String url) {
        super(activity, false, url, DialogBuilder.MODE_NONE, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_uc_general_html")));
    }

    @Override
    public void dismiss() {
        // The observer is removed first, so update no longer gets ping values for a dialog that is
        // going away.
        AppContext.getInstance().getSessionManager().getPingMonitor().deleteObserver(this);
        AppContext.getInstance().getToggleFlags().setEnabled(true);
        super.dismiss();
    }

    @Override
    public void setupContent() {
        super.setupContent();

        webView.addJsInterface(new UserCenterJsInterface(),
                "personalCenter");

        // Observation starts here and ends only in dismiss, so every setupContent must be paired
        // with a dismiss.
        AppContext.getInstance().getSessionManager().getPingMonitor().addObserver(this);
        webView.setWebViewClient(new AlWebViewClient(getOwnerActivity(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page load, so each navigation inside the page
                // triggers a new red-dot request.
                fetchRedDot();
            }
        });

        DialogUtils.applyPadding(container, false);
    }

    /**
     * The latency arrives as an Integer; the cast fails for anything else. Zero or negative means
     * no value, below pingThresholdLow means fluent, below pingThresholdHigh means normal, and
     * anything higher means un-smooth. With thresholds of 100 and 300, a latency of 150 picks the
     * normal string. The formatted text is passed as a quoted argument to window.pingObservable,
     * which is called only if the page defines it.
     */
    @Override
    public void update(Observable observable, Object o) {
        String latencyShown;
        int latency = (int) o;
        if (latency <= 0) {
            latencyShown = ResUtils.format(ResUtils.string("m4399_ope_index_ping_no_value"), new Object[]{latency});
        } else if (latency < AppContext.getInstance().getOperateConfig().pingThresholdLow) {
            latencyShown = ResUtils.format(ResUtils.string("m4399_ope_index_ping_fluent"), new Object[]{latency});
        } else if (latency < AppContext.getInstance().getOperateConfig().pingThresholdHigh) {
            latencyShown = ResUtils.format(ResUtils.string("m4399_ope_index_ping_normal"), new Object[]{latency});
        } else {
            latencyShown = ResUtils.format(ResUtils.string("m4399_ope_index_ping_un_smooth"), new Object[]{latency});
        }
        webView.loadUrl("javascript: if(window.pingObservable) window.pingObservable('" + latencyShown + "');");
    }

    private void fetchRedDot() {
        new RedDotRequest().fetch(new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                // A failed request leaves the dot unchanged.
                if (!result.isSuccess()) {
                    return;
                }

                // optString gives an empty id when the field is missing, and that empty id is
                // still checked against RedDotStore.
                String messageId = result.getData().getJson().optString("id");

                if (!new RedDotStore().isRead(messageId)) {
                    webView.loadUrl("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    /**
     * The dialog is created on the UI thread because JavaScript-interface calls arrive on a
     * WebView background thread. Violation pages open ReportViolationDialog with the SDK version
     * appended as a query parameter and no extra params. All other pages open
     * UserCenterHtmlDialog.
     */
    private void openPage(final String name, final String url, final boolean violation) {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(violation) {
                    new ReportViolationDialog(getOwnerActivity(), null, name,
                            UrlUtils.appendQuery(url, "sdk_version=" + AppContext.getVersion()))
                            .show();
                } else {
                    new UserCenterHtmlDialog(getOwnerActivity(), name, url).show();
                }
            }
        });
    }

    /**
     * Exposed to the page as personalCenter. Its methods are called on the WebView's JavaScript
     * thread, which is why the ones that build dialogs or dismiss post their work to the UI
     * thread.
     */
    public class UserCenterJsInterface {

        @JavascriptInterface
        public String gameUnion() {
            return AppContext.getInstance().getOperateConfig().gameUnion;
        }

        @JavascriptInterface
        public void itemClick(String dataStr) {
            try {
                JSONObject data = new JSONObject(dataStr);
                String source = data.optString("source");
                data.optString("action");

                // source is empty when missing, and an unknown or empty source does nothing.
                switch (source) {
                    case "coupon":
                        // Posted to the UI thread because the coupon dialog must be built there.
                        getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new CouponListDialog(getOwnerActivity(),
                                        AppContext.getInstance().getUserInfo().uid).show();
                            }
                        });
                        break;
                    case "strategy":
                        new ActionRouter().strategy().navigate(getOwnerActivity());
                        break;
                    case "service":
                        serviceClick();
                        break;
                    case "circle":
                        new ActionRouter().circle().navigate(getOwnerActivity());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void serviceClick() {
            String url = AppContext.getInstance().getConfig().customerServiceUrl;

            HtmlFullScreenFragment54.newLauncher()
                    .setFragmentClass(url.contains("https://api.operate.example/openapiv2/") ?
                            CustomerServiceFragment.class : CustomerServiceFragment54.class)
                    .setTitleRes(ResUtils.string("m4399_ope_index_customer_service_web_title"))
                    .setEntryUrl(url)
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        }

        @JavascriptInterface
        public void dynamicClick() {
            new ActionRouter().dynamic().navigate(getOwnerActivity());
        }

        @JavascriptInterface
        public void websiteClick() {
            new ActionRouter().website().navigate(getOwnerActivity());
        }

        @JavascriptInterface
        public void qaClick() {
            new ActionRouter().qa().navigate(getOwnerActivity());
        }

        @JavascriptInterface
        public void giftClick(String dataStr) {
            try {
                JSONObject data = new JSONObject(dataStr);

                String action = data.optString("action");
                new ActionRouter().gift(action).navigate(getOwnerActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void recommendItemClick(String dataStr) {
            try {
                JSONObject itemData = new JSONObject(dataStr);

                String name = itemData.optString("name");
                String url = itemData.optString("url");
                int id = itemData.optInt("id");

                // When the router action is available, the game opens by its id, which is 0 if
                // missing. Otherwise the item's URL opens in a UserCenterHtmlDialog titled with
                // the item's name.
                if (ActionRouter.isSupported("com.m4399.gamecenter.action.ROUTER")) {
                    new ActionRouter().gameDetail(id).navigate(getOwnerActivity());
                } else {
                    openPage(name, url, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void circleItemClick(String dataStr) {
            try {
                JSONObject data = new JSONObject(dataStr);
                // getInt throws when tid is missing or not numeric, so that click is only logged
                // and ignored.
                int tid = data.getInt("tid");

                new ActionRouter().circleThread(tid, AppContext.getInstance().getGameInfo().circleId, "extra_user_center_dialog")
                        .navigate(getOwnerActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void alHtmlClick(String dataStr) {
            try {
                JSONObject itemData = new JSONObject(dataStr);

                String name = itemData.optString("name");
                String url = itemData.optString("url");
                // Defaults to false, so an item without the flag opens a plain
                // UserCenterHtmlDialog.
                boolean violation = itemData.optBoolean("isReportViolationType", false);

                openPage(name, url, violation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public boolean isNewCouponState() {
            // Read-and-clear: the first call after the manager marks coupons as new returns true.
            // Later calls return false until coupons are marked new again.
            boolean show = AppContext.getInstance().getCouponDelayManager().isNew();
            AppContext.getInstance().getCouponDelayManager().setNew(false);
            return show;
        }

        @JavascriptInterface
        public String user() {
            // If a put throws, the fields added before it are still returned.
            UserInfo2 userInfo = AppContext.getInstance().getUserInfo();

            JSONObject userJo = new JSONObject();
            try {
                userJo.put("uid", userInfo.uid);
                userJo.put("accessToken", userInfo.accessToken);
                userJo.put("state", userInfo.state);
                userJo.put("avatar", userInfo.avatar);
                userJo.put("nick", userInfo.nick);
                userJo.put("name", userInfo.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userJo.toString();
        }

        @JavascriptInterface
        public String gameKey() {
            return OperateCenter.getInstance().getConfig().getGameKey();
        }

        @JavascriptInterface
        public String device() {
            return AppContext.getInstance().getDevice();
        }

        @JavascriptInterface
        public String udId() {
            return AppContext.getInstance().getDeviceId();
        }

        @JavascriptInterface
        public void backPressed() {
            // Dismisses on the UI thread, and only while the owning activity is alive.
            if (ActivityUtils.isAlive(getOwnerActivity())) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }

        @JavascriptInterface
        public void switchAccount() {
            // Switching requires the switch-user action; without it only a tip is shown. After a
            // successful authorization, the page is told to refresh its user and the global init
            // listener receives the new user. A failed result changes nothing.
            if (ActionRouter.isSupported("com.m4399.gamecenter.action.SWITCH_USER")) {
                AccountManager.authWithAgreement(getOwnerActivity(),
                        22, new PayCallback<UserInfo2>() {
                    @Override
                    public void onResult(Result<UserInfo2> result) {
                        if (!result.isSuccess()) {
                            return;
                        }
                        webView.loadUrl("javascript:window.userRefresh();");
                        OperateCenter.getInstance().getOnInitGloabListener()
                                .onSwitchUserAccountFinished(true, result.getData().toUser());
                    }
                });
            } else {
                UpdateDialogs.showTipRes(getOwnerActivity(),
                        ResUtils.string("m4399_ope_index_switch_account_msg"));
            }
        }

        @JavascriptInterface
        public void toolItemClick(final String dataStr) {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Missing fields default to 0 or empty strings, and the id is passed to the
                    // router as text.
                    try {
                        JSONObject data = new JSONObject(dataStr);

                        int itemId = data.optInt("id");
                        String itemName = data.optString("title");
                        String url = data.optString("url");

                        new ActionRouter()
                                .url(url)
                                .tool(String.valueOf(itemId))
                                .title(itemName)
                                .navigate(getOwnerActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void personalSettingClick() {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog loading = ProgressDialog.showProgress(getOwnerActivity(),
                            ResUtils.string("m4399_ope_loading"));
                    // The result is ignored: the loading dialog closes and personal settings open
                    // whether the fetch succeeded or not.
                    AppContext.getInstance().fetchUserInfo(false, new PayCallback<UserInfo2>() {
                        @Override
                        public void onResult(Result<UserInfo2> result) {
                            loading.dismiss();
                            PersonalSettingsLauncher.show(getOwnerActivity());
                        }
                    });
                }
            });
        }
    }
}
