/*
 * Fills HtmlFragment's arguments in the constructor: the entry url from the recharge config, the
 * outside navigation mode and the history title resource.
 */
package cn.m4399.operate.recharge.order.history;

import android.os.Bundle;

import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The player's recharge history: the config's history page in a web view, with the outside
 * navigation bar.
 */
public class HistoryFragment extends HtmlFragment {

    public HistoryFragment() {
        Bundle args = new Bundle();
        RechargeConfig config = RechargeManager.getInstance().getConfig();
        // If the recharge config is not loaded, the entry url is an empty string rather than null.
        args.putString(ENTRY_URL_KEY, config == null ? "" : config.historyUrl);
        args.putInt(NAVIGATION_KEY, DialogBuilder.MODE_OUTSIDE);
        args.putInt(KEY_FRAGMENT_TITLE, ResUtils.stringId("m4399_pay_history_title"));
        // Set in the public no-arg constructor, which also runs when the framework recreates the
        // fragment.
        setArguments(args);
    }
}
