/*
 * Parses one payment channel from JSON into amount rules, display text and a maintenance state,
 * then answers whether an amount can be paid. The constructor reads every field once, so the
 * fields are fixed afterwards. Amount checks go to the MoneyLimit parsed from sdk_allow_money. The
 * list of suggested amounts comes from sdk_allow_money when ChannelFilter supports the id, and
 * from sdk_hand_money otherwise. Maintenance depends on stat plus an optional start and end time.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayChannel {
    public static final int DEFAULT_INQUIRY_DURATION = 6;
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_CLOSED = 1;
    public final String id;
    public final String shortName;
    public final String iconUrl;
    public final String intro;
    public final int rank;
    public final boolean inMtState;
    public final String inMtMessage;
    public final String introduction;
    public final int inquiryDuration;
    public final String sdkTelephone;
    public final String sdkUnknownError;
    public final List<Integer> handyMoney;
    public final MoneyLimit allowMoney;

    public PayChannel(String id, JSONObject object) {
        // id must be assigned first, because parseMoneyList calls isSupported, which reads
        // this.id.
        this.id = id;
        this.shortName = object.optString("sdk_name", "");
        this.iconUrl = object.optString("ico_url", "");
        this.allowMoney = MoneyLimit.parse(object.optString("sdk_allow_money", "0"));
        // Both amount keys default to "0", so a channel that gives neither key gets the suggestion
        // list [0].
        this.handyMoney = this.parseMoneyList(id, object.optString("sdk_allow_money", "0"), object
                .optString("sdk_hand_money", "0"));
        this.rank = object.optInt("sdk_rank");
        this.introduction = object.optString("introduction");
        this.inMtState = isInMtState(object);
        this.inMtMessage = object.optString("shutdown", "");
        this.inquiryDuration = object.optInt("sdk_finish_time", DEFAULT_INQUIRY_DURATION);
        this.intro = object.optString("intro", "");
        this.sdkTelephone = object.optString("sdk_telphone");
        // Both the ASCII colon and the full-width colon are replaced by a full-width comma.
        this.sdkUnknownError = object.optString("sdk_unknow_err").replaceAll("[:：]", "，");
    }

    /**
     * stat 1, or any value other than 0, means not in maintenance. With stat 0 and both times set,
     * the channel is in maintenance only strictly between them. With stat 0 and only a start time
     * set, it is in maintenance from that start on. With stat 0 and no start time, it is always in
     * maintenance. Example: stat 0, start one hour ago and end 0 gives true.
     */
    public static boolean isInMtState(JSONObject object) {
        int stat = object.optInt("stat");
        long start = parseTime(object.optString("starttime"));
        long end = parseTime(object.optString("endtime"));
        if (1 == stat) {
            return false;
        } else if (stat == 0) {
            long now = System.currentTimeMillis();
            if (start > 0L && end > 0L) {
                return now > start && now < end;
            } else if (start <= 0L || end != 0L) {
                return true;
            } else {
                return now > start;
            }
        } else {
            return false;
        }
    }

    /**
     * Expects the java.sql.Timestamp text form such as "2020-01-01 10:00:00". Empty text or text
     * that fails to parse gives 0, which isInMtState treats as not set.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        } else {
            try {
                return Timestamp.valueOf(time).getTime();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return 0L;
            }
        }
    }

    private List<Integer> parseMoneyList(String id, String allowMoney, String handMoney) {
        List list = new ArrayList();
        // "10,50,100" becomes [10, 50, 100]. A piece that is not an integer, including one with
        // spaces, throws NumberFormatException out of the constructor.
        String source = (this.isSupported()) ? allowMoney : handMoney;
        String[] parts = source.split(",");
        String[] items = parts;
        int count = parts.length;

        for (int i = 0; i < count; ++i) {
            String item = items[i];
            list.add(Integer.parseInt(item));
        }

        return list;
    }

    public List<Integer> getHandyMoney() {
        return this.handyMoney;
    }

    public boolean supportsMoney(int money) {
        return this.allowMoney.supports(money);
    }

    /**
     * With adjust set, the MoneyLimit picks the amount; otherwise the amount is kept if allowed
     * and -1 is returned if not.
     */
    public final int resolveMoney(int money, boolean adjust) {
        if (adjust) {
            return this.allowMoney.resolveMoney(money);
        } else {
            return !this.allowMoney.allows(money) ? -1 : money;
        }
    }

    public final int resolveMoneyWithFlags(int money, boolean adjust, boolean extra) {
        if (adjust) {
            return this.allowMoney.resolveMoneyWithFlags(money);
        } else {
            return !this.allowMoney.allows(money) ? -1 : money;
        }
    }

    public boolean isSupported() {
        return ChannelFilter.isSupported(this.id);
    }

    /** A channel that takes no coupon has no struck-through origin price to show. */
    public boolean isOriginMoneyHidden() {
        return !ChannelFilter.acceptsCoupon(this.id);
    }

    public boolean allowsMoney(int money) {
        return this.allowMoney.allows(money);
    }

    /**
     * Payable only when both resolve paths give an amount of at least 0.
     */
    public boolean isPayable(int money, boolean adjust, boolean extra) {
        int resolved = this.resolveMoneyWithFlags(money, adjust, extra);
        return resolved > -1 && this.resolveMoney(money, adjust) > -1;
    }

    @Override
    public String toString() {
        return "PayChannel{id='" + this.id + '\'' + ", shortName='" + this.shortName + '\'' + ", iconUrl='" + this.iconUrl + '\'' + ", handyMoney=" + this.handyMoney + ", allowMoney=" + this.allowMoney + ", intro='" + this.intro + '\'' + ", rank=" + this.rank + ", inquiryDuration=" + this.inquiryDuration + ", inMtState=" + this.inMtState + ", inMtMessage='" + this.inMtMessage + '\'' + ", sdkTelephone='" + this.sdkTelephone + '\'' + ", sdkUnknownError='" + this.sdkUnknownError + '\'' + '}';
    }
}
