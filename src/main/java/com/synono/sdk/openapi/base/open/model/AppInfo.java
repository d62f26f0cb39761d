/*
 * Turns a flat map of string settings into an immutable-looking AppInfo and lets callers read
 * those settings back through getters. createAppInfo starts from local defaults. It overwrites
 * them from the map and parses numeric and flag values with fallbacks. It then fills in missing
 * document addresses and pushes every value through the nested Builder. build() hands the Builder
 * itself to the AppInfo. Each getter reads the Builder's public fields directly, so the AppInfo
 * and its Builder share one set of state.
 */
package com.synono.sdk.openapi.base.open.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * Description: 应用数据
 * <br>
 */
public class AppInfo {
    /**
     * Refers to the Builder that produced this object rather than a copy of its values. Every
     * getter reads straight from it, so a setter call on that Builder, or a write to its public
     * fields after build(), shows through here.
     */
    public Builder builder;

    @Override
    public String toString() {
        // Renders a one-line, pipe-separated summary. The format holds twenty-one placeholders
        // matched one for one, in order, by the twenty-one getter calls that follow. Adding a
        // field means adding a label and an argument at the same position, or labels and values
        // drift apart.
        return String.format("[app name: %s | platform: %s | related company: %s | related company name: %s | " +
                        "game status: %s | open wx login: %s | open qq login: %s | open visitor login: %s | " +
                        "real name submit rule: %s | open fcm: %s | is sdk fcm way: %s | has binding account: %s | " +
                        "official qq group number: %s | official qq group key: %s | kefu qq: %s | " +
                        "self_protect_visible: %s | self_protect_interval: %s | user_agreement_url: %s | privacy_policy_url: %s | pay_type: %s | pay_platform: %s]", getAppName(),
                getPlatform(), getRelatedCompany(), getRelatedCompanyName(), isGameStatus(), isOpenWXLogin(),
                isOpenQQLogin(), isOpenVisitorLogin(), getRealnameSubmitRule(), isOpenFcm(), isSdkFcmWay(),
                hasBindingAccount(), getOfficialQQGroupNumber(), getOfficialQQGroupKey(), getKefuQQ(),
                isSelfProtectVisible(), getSelfProtectInterval(), getUserAgreementUrl(), getPrivacyPolicyUrl()
                , getPayType(), getPayPlatform());
    }

    public String getAppName() {
        return builder.app_name;
    }

    public String getPlatform() {
        return builder.platform;
    }

    public String getRelatedCompany() {
        return builder.related_company;
    }

    public String getRelatedCompanyName() {
        return builder.related_company_name;
    }

    public boolean isGameStatus() {
        return builder.game_status;
    }

    public boolean isOpenWXLogin() {
        return builder.open_wx_login;
    }

    public boolean isOpenQQLogin() {
        return builder.open_qq_login;
    }

    public boolean isOpenVisitorLogin() {
        return builder.open_visitor_login;
    }

    /**
     * Holds the raw parsed integer, not a flag, so any number in the map passes through unchanged.
     * It is 0 when the key is missing or not numeric.
     */
    public int getRealnameSubmitRule() {
        return builder.realname_submit_rule;
    }

    public boolean isOpenFcm() {
        return builder.open_fcm;
    }

    public boolean isSdkFcmWay() {
        return builder.is_sdk_fcm_way;
    }

    /**
     * Backed by the account_binding key, which createAppInfo reads as the word true or false
     * rather than as 0 or 1.
     */
    public boolean hasBindingAccount() {
        return builder.has_binding_account;
    }

    public String getOfficialQQGroupNumber() {
        return builder.official_qq_group_number;
    }

    public String getOfficialQQGroupKey() {
        return builder.official_qq_group_key;
    }

    public String getKefuQQ() {
        return builder.kefu_qq;
    }

    public boolean isSelfProtectVisible() {
        return builder.self_protect_visible;
    }

    /**
     * Like the submit rule, this keeps the parsed number as is, so "30" gives 30. It is 0 when
     * absent or unparsable.
     */
    public int getSelfProtectInterval() {
        return builder.self_protect_interval;
    }

    /**
     * Defaults to true. It follows the 0/1 flag rule, so only a value of 1 keeps it true once the
     * key is present and numeric.
     */
    public boolean isSelfProtectDisagreeExit() {
        return builder.self_protect_disagree_exit;
    }

    public String getUserAgreementUrl() {
        return builder.user_agreement_url;
    }

    public String getPrivacyPolicyUrl() {
        return builder.privacy_policy_url;
    }

    public int getPayType() {
        return builder.pay_type;
    }

    public String getPayPlatform() {
        return builder.pay_platform;
    }

    /**
     * Returns the parsed value, or the fallback whenever Integer.parseInt throws
     * NumberFormatException. That covers a null argument, text such as "abc", a value with
     * surrounding spaces, and numbers outside the int range. For example "12" gives 12, while
     * "abc" with fallback 1 gives 1.
     */
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * create app object
     *
     * @param map params
     * @return app object
     */
    public static AppInfo createAppInfo(Map<String, String> map) {
        // These locals mirror the Builder's field defaults. A null or empty map therefore yields
        // the same values as Builder.create().build(), except for the two document addresses that
        // are filled in further down.
        String app_name = "";
        String platform = "";
        String related_company = "jingyou";
        String related_company_name = "示例科技";
        String official_qq_group_number = "";
        String official_qq_group_key = "";
        String kefu_qq = "";
        String user_agreement_url = "";
        String privacy_policy_url = "";
        boolean game_status = true;
        boolean open_wx_login = false;
        boolean open_qq_login = false;
        boolean open_visitor_login = false;
        int realname_submit_rule = 0;
        boolean open_fcm = false;
        boolean is_sdk_fcm_way = false;
        boolean account_binding = false;
        boolean self_protect_visible = true;
        int self_protect_interval = 0;
        boolean self_protect_disagree_exit = true;
        int pay_type = 0;
        String pay_platform = "";

        // When the map has entries, each string field takes map.get directly. A key that is absent
        // therefore sets that field to null rather than keeping the default above. For example, a
        // map holding only app_name leaves platform and related_company null.
        if (map != null && !map.isEmpty()) {
            app_name = map.get("app_name");
            platform = map.get("platform");
            related_company = map.get("related_company");
            related_company_name = map.get("related_company_name");
            official_qq_group_number = map.get("official_qq_group_number");
            official_qq_group_key = map.get("official_qq_group_key");
            kefu_qq = map.get("kefu_qq");
            user_agreement_url = map.get("user_agreement_url");
            privacy_policy_url = map.get("privacy_policy_url");
            pay_platform = map.get("pay_platform");

            // a value that fails to parse leaves only itself at its default
            try {
                // Flags arrive as integer strings where only 1 means true. "1" gives true, while
                // "0" or "2" gives false. A missing key or non-numeric value keeps that field's
                // default.
                int status = parseIntOr(map.get("status"), game_status ? 1 : 0);
                game_status = status == 1;

                int value = parseIntOr(map.get("open_wx_login"), open_wx_login ? 1 : 0);
                open_wx_login = (value == 1);

                value = parseIntOr(map.get("open_qq_login"), open_qq_login ? 1 : 0);
                open_qq_login = (value == 1);

                value = parseIntOr(map.get("open_visitor_login"), open_visitor_login ? 1 : 0);
                open_visitor_login = (value == 1);

                // Unlike the flags, realname_submit_rule is not compared with 1. The parsed number
                // is stored as is, so "3" gives 3.
                value = parseIntOr(map.get("realname_submit_rule"), realname_submit_rule);
                realname_submit_rule = value;

                value = parseIntOr(map.get("open_fcm"), open_fcm ? 1 : 0);
                open_fcm = (value == 1);

                value = parseIntOr(map.get("fcm_way"), is_sdk_fcm_way ? 1 : 0);
                is_sdk_fcm_way = (value == 1);

                // Only this flag is parsed with Boolean.parseBoolean, so only the text true in any
                // letter case gives true. "1", a missing key or any other text gives false, which
                // differs from the 0/1 rule used for the neighbouring flags.
                account_binding = Boolean.parseBoolean(map.get("account_binding"));

                value = parseIntOr(map.get("self_protect_visible"), self_protect_visible ? 1 : 0);
                self_protect_visible = (value == 1);

                // Stored as the parsed number, the same way as realname_submit_rule.
                value = parseIntOr(map.get("self_protect_interval"), self_protect_interval);
                self_protect_interval = value;

                value = parseIntOr(map.get("self_protect_disagree_exit"), self_protect_disagree_exit ? 1 : 0);
                self_protect_disagree_exit = (value == 1);

                // A missing or non-numeric value leaves it at 0.
                pay_type = parseIntOr(map.get("pay_type"), pay_type);
            } catch (Exception ignore) {
            }
        }

        // TextUtils.isEmpty treats null and "" alike. An agreement address that was missing, empty
        // in the map or left at its default is therefore replaced by one formed by inserting
        // related_company into a fixed template. This runs after the map is read, so it uses
        // whatever company value the map supplied.
        if (TextUtils.isEmpty(user_agreement_url)) {
            user_agreement_url = String.format("https://doc.sdk-vendor.example/agreement/%s/index.html", related_company);
        }

        // The privacy address follows the same rule with its own template, again keyed by
        // related_company.
        if (TextUtils.isEmpty(privacy_policy_url)) {
            privacy_policy_url = String.format("https://doc.sdk-vendor.example/privacy/%s/index.html", related_company);
        }

        // Every Builder field is set in this chain, so none of the Builder's own defaults survive
        // into the result. Only the locals computed above decide the values.
        return AppInfo.Builder.create()
                .setAppName(app_name)
                .setPlatform(platform)
                .setRelatedCompany(related_company)
                .setRelatedCompanyName(related_company_name)
                .setGameStatus(game_status)
                .setOpenWXLogin(open_wx_login)
                .setOpenQQLogin(open_qq_login)
                .setOpenVisitorLogin(open_visitor_login)
                .setRealnameSubmitRule(realname_submit_rule)
                .setOpenFcm(open_fcm)
                .setIsSdkFcmWay(is_sdk_fcm_way)
                .setHasBindingAccount(account_binding)
                .setOfficialQQGroupNumber(official_qq_group_number)
                .setOfficialQQGroupKey(official_qq_group_key)
                .setKefuQQ(kefu_qq)
                .setSelf_protect_visible(self_protect_visible)
                .setSelf_protect_interval(self_protect_interval)
                .setSelf_protect_disagree_exit(self_protect_disagree_exit)
                .setUser_agreement_url(user_agreement_url)
                .setPrivacy_policy_url(privacy_policy_url)
                .setPay_type(pay_type)
                .setPay_platform(pay_platform)
                .build();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Class Builder
    ///////////////////////////////////////////////////////////////////////////
    public static final class Builder {
        /**
         * Public mutable fields carrying defaults. Those defaults apply only when a Builder is
         * used directly through create(). Each setter below assigns one field and returns the same
         * Builder so calls can be chained.
         */
        public String app_name = "";
        public String platform = "";
        public String related_company = "jingyou";
        public String related_company_name = "示例科技";
        public boolean game_status = true;
        public boolean open_wx_login = false;
        public boolean open_qq_login = false;
        public boolean open_visitor_login = false;
        public int realname_submit_rule = 0;
        public boolean open_fcm = false;
        public boolean is_sdk_fcm_way = false;
        public boolean has_binding_account = false;
        public String official_qq_group_number = "";
        public String official_qq_group_key = "";
        public String kefu_qq = "";
        public boolean self_protect_visible = true;
        public int self_protect_interval = 0;
        public boolean self_protect_disagree_exit = true;
        public String user_agreement_url = "";
        public String privacy_policy_url = "";
        public int pay_type = 0;
        public String pay_platform = "";

        public static Builder create() {
            return new Builder();
        }

        /**
         * Passes this very Builder to the new AppInfo without copying. Building twice from one
         * Builder therefore gives two AppInfo objects that share state, and setters called after
         * build change what both of them return.
         */
        public AppInfo build() {
            return new AppInfo(this);
        }

        public Builder setAppName(String app_name) {
            this.app_name = app_name;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setRelatedCompany(String related_company) {
            this.related_company = related_company;
            return this;
        }

        public Builder setRelatedCompanyName(String related_company_name) {
            this.related_company_name = related_company_name;
            return this;
        }

        public Builder setGameStatus(boolean game_status) {
            this.game_status = game_status;
            return this;
        }

        public Builder setOpenWXLogin(boolean open_wx_login) {
            this.open_wx_login = open_wx_login;
            return this;
        }

        public Builder setOpenQQLogin(boolean open_qq_login) {
            this.open_qq_login = open_qq_login;
            return this;
        }

        public Builder setOpenVisitorLogin(boolean open_visitor_login) {
            this.open_visitor_login = open_visitor_login;
            return this;
        }

        public Builder setRealnameSubmitRule(int realname_submit_rule) {
            this.realname_submit_rule = realname_submit_rule;
            return this;
        }

        public Builder setOpenFcm(boolean open_fcm) {
            this.open_fcm = open_fcm;
            return this;
        }

        public Builder setIsSdkFcmWay(boolean is_sdk_fcm_way) {
            this.is_sdk_fcm_way = is_sdk_fcm_way;
            return this;
        }

        public Builder setHasBindingAccount(boolean has_binding_account) {
            this.has_binding_account = has_binding_account;
            return this;
        }

        public Builder setOfficialQQGroupNumber(String official_qq_group_number) {
            this.official_qq_group_number = official_qq_group_number;
            return this;
        }

        public Builder setOfficialQQGroupKey(String official_qq_group_key) {
            this.official_qq_group_key = official_qq_group_key;
            return this;
        }

        public Builder setKefuQQ(String kefu_qq) {
            this.kefu_qq = kefu_qq;
            return this;
        }

        public Builder setSelf_protect_visible(boolean self_protect_visible) {
            this.self_protect_visible = self_protect_visible;
            return this;
        }

        public Builder setSelf_protect_interval(int self_protect_interval) {
            this.self_protect_interval = self_protect_interval;
            return this;
        }

        public Builder setSelf_protect_disagree_exit(boolean self_protect_disagree_exit) {
            this.self_protect_disagree_exit = self_protect_disagree_exit;
            return this;
        }

        public Builder setUser_agreement_url(String user_agreement_url) {
            this.user_agreement_url = user_agreement_url;
            return this;
        }

        public Builder setPrivacy_policy_url(String privacy_policy_url) {
            this.privacy_policy_url = privacy_policy_url;
            return this;
        }

        public Builder setPay_type(int pay_type) {
            this.pay_type = pay_type;
            return this;
        }

        public Builder setPay_platform(String pay_platform) {
            this.pay_platform = pay_platform;
            return this;
        }
    }

    /**
     * Private, so an AppInfo can only be made through Builder.build, which createAppInfo also
     * uses.
     */
    private AppInfo(Builder builder) {
        this.builder = builder;
    }
}
