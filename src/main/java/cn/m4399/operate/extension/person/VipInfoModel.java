/*
 * Holds the four VIP personal info fields as strings that default to empty. It is filled from the
 * info reply, compared with isSameInfo to detect edits, checked with validate before submitting,
 * and duplicated with copy for editing. The birthday is stored as year-month-day text. setBirthday
 * and getBirthdayParts convert between that text and the zero-based month used by Calendar and
 * DatePickerDialog.
 */
package cn.m4399.operate.extension.person;

import android.text.TextUtils;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entity of VipInfo
 */
public class VipInfoModel implements ResponseParser, Cloneable {
    public String realName = "";
    public String birthday = "";    // yyyy-MM-dd
    public String qqAccount = "";
    public String phoneNo = "";

    /**
     * Two nulls count as equal and a single null as unequal; otherwise all four fields are
     * compared with TextUtils.equals.
     */
    public static boolean isSameInfo(VipInfoModel a, VipInfoModel b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.realName, b.realName)
                && TextUtils.equals(a.birthday, b.birthday)
                && TextUtils.equals(a.qqAccount, b.qqAccount)
                && TextUtils.equals(a.phoneNo, b.phoneNo);
    }

    /**
     * Object.clone makes a field-by-field copy; since the fields are Strings, later assignments on
     * either object do not affect the other.
     */
    public VipInfoModel copy() {
        VipInfoModel o = null;
        try {
            o = (VipInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * True only when all four fields are null or empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(realName)
                && TextUtils.isEmpty(birthday)
                && TextUtils.isEmpty(qqAccount)
                && TextUtils.isEmpty(phoneNo);
    }

    /**
     * @return array of parsing {@link #birthday}, the array contains 0: year, 1: month, 2: day
     */
    public int[] getBirthdayParts() {
        final int[] ymd;
        // With no birthday set, it falls back to today's Calendar date, whose month is already
        // zero-based.
        if (TextUtils.isEmpty(birthday)) {
            Calendar calendar = Calendar.getInstance();
            ymd =
                    new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
        } else {
            // Expects three numeric parts separated by '-'. For example, "1990-07-15" gives {1990,
            // 6, 15}.
            String[] tmp = birthday.split("-");
            ymd =
                    new int[]{Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]) - 1, Integer.parseInt(tmp[2])};
        }

        return ymd;
    }

    @Override
    public String toString() {
        return "VipInfoModel{"
                + "realName='"
                + realName
                + '\''
                + ", birthday='"
                + birthday
                + '\''
                + ", qqAccount='"
                + qqAccount
                + '\''
                + ", phoneNo='"
                + phoneNo
                + '\''
                + '}';
    }

    @Override
    public void parse(JSONObject json) {
        // Missing keys default to an empty string, so the fields stay non-null.
        realName = json.optString("personal_realname", "");
        birthday = json.optString("personal_birthday", "");
        qqAccount = json.optString("personal_qq", "");
        phoneNo = json.optString("personal_phone", "");
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // Any HTTP 200 reply counts as success; the body is not checked.
        return statusCode == 200;
    }

    public void setBirthday(int year, int month, int day) {
        // A fixed locale keeps the format independent of the device default, and the month is
        // shifted back to one-based. For example, 1990, 6, 5 gives "1990-07-05".
        this.birthday = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day);
    }

    /**
     * @return resource id of tips
     */
    public int validate() {
        // The first failure wins, and 0 means valid. Birthday and QQ must be non-empty and the
        // phone must be exactly 11 characters; the real name is not checked. For example, a set
        // birthday, QQ "123" and an empty phone fail on the phone length, since 0 is not 11.
        int errorTipsRes = 0;

        if (TextUtils.isEmpty(birthday)) {
            errorTipsRes =
                    ResUtils.getStringId("m4399_ope_vip_info_birthday_length_wrong");
        } else if (TextUtils.isEmpty(qqAccount)) {
            errorTipsRes = ResUtils.getStringId("m4399_ope_vip_info_qq_length_wrong");
        } else if (phoneNo != null && phoneNo.length() != 11) {
            errorTipsRes =
                    ResUtils.getStringId("m4399_ope_vip_info_phone_length_wrong");
        }

        return errorTipsRes;
    }
}
