/*
 * Builds the card-recharge panel. After the common panel setup, it fills a grid with the id of
 * each configured channel whose rank equals the current channel's rank, and labels each one with
 * an operator name from a fixed id-to-string table. Tapping a card checks it and writes its id
 * into the session order as the channel. On first show, the card whose id matches the order's
 * channel id is the one looked for to check.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.BaseViewHolder;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.Filter;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.Registry;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.channel.ChannelListener;
import cn.m4399.operate.support.app.AbsActivity;

import java.util.ArrayList;
import java.util.List;

public class CardRechargePanel extends RechargePanel {
    /**
     * Maps channel ids to string resource ids for operator names. It is read through
     * getOperatorNames, which returns the raw type, so callers cast the looked-up value.
     */
    public static final Registry<String, Integer> OPERATOR_NAMES = new Registry<String, Integer>()
            .put("161", ResUtils.stringId("m4399_pay_card_YiDong"))
            .put("162", ResUtils.stringId("m4399_pay_card_LianTong"))
            .put("163", ResUtils.stringId("m4399_pay_card_DianXin"));

    public static Registry getOperatorNames() {
        return OPERATOR_NAMES;
    }

    /**
     * Prepare the card-brand/amount container.
     *
     * @param root The root view of card recharge panel.
     */
    @Override
    public void inflate(AbsActivity act, View root, ChannelListener listener) {
        super.inflate(act, root, listener);

        /*
         * load the card brand data according to the card type.
         */
        initCardGrid(root);
    }


    private void initCardGrid(View root) {
        GridView grid = root.findViewById(ResUtils.viewId("m4399_pay_card_grid"));
        final List<String> cards = loadCards();
        final CheckableListAdapter<String> adapter = new CheckableListAdapter<>(grid, cards,
                CardItemHolder.class, ResUtils.layoutId("m4399_pay_card_item"));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.checkItem(position);
                // Storing the tapped id in the session order is how the choice reaches the order.
                // cards.get(position) relies on grid positions following the list order.
                getRecharge().setChannelId(cards.get(position));
            }
        });
        // Identify the default card brand
        adapter.checkFirstMatching(new Filter<String>() {
            @Override
            public boolean accept(String channelId) {
                return TextUtils.equals(
                        channelId,
                        getRecharge().getChannelId());
            }
        });
    }

    /**
     * Ids keep the order of the config's channel list. If no channel shares the current rank, the
     * list is empty.
     */
    private List<String> loadCards() {
        // Collect the ids of the channels whose rank equals the current channel's type
        int channelType = getRecharge().getChannel().rank;
        List<String> cards = new ArrayList<>();

        for (PayChannel channel : getChannels().getChannelList()) {
            if (channel.rank == channelType) {
                cards.add(channel.id);
            }
        }

        return cards;
    }

    public static class CardItemHolder extends BaseViewHolder<String> {
        public TextView nameView;

        @Override
        public void bindViews(View root) {
            nameView = root.findViewById(ResUtils.viewId("m4399_pay_card_name"));
        }

        @Override
        public void bind(int position, String cardId) {
            // Any id other than 161, 162 or 163 falls back to the DianXin operator string; for
            // example, an id of 170 still shows that label.
            int code = (Integer) getOperatorNames().get(cardId, ResUtils.stringId("m4399_pay_card_DianXin"));
            nameView.setText(code);
        }
    }
}
