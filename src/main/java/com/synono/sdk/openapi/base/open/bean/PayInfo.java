/*
 * Carries one payment request built through a fluent Builder: a caller chains Builder.create(),
 * the setters and build(), and the resulting PayInfo reads every value back through the builder it
 * was given. The builder's setPrice rounds the price to two decimals before storing it, and the
 * four int constants name pay channels for payType.
 */
package com.synono.sdk.openapi.base.open.bean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类描述：支付信息
 */
public class PayInfo {
    /**
     * 应用微信支付
     */
    public static final int PAYTYPE_OF_WX = 1;
    /**
     * 应用支付宝支付
     */
    public static final int PAYTYPE_OF_ALIPAY = 2;
    /**
     * 跳转浏览器支付
     */
    public static final int PAYTYPE_OF_WEB = 3;
    /**
     * 微信小程序支付
     */
    public static final int PAYTYPE_OF_MINIPROGRAM = 4;

    public String getExtra() {
        return this.builder.extra;
    }

    public String getNotify_url() {
        return this.builder.notify_url;
    }

    public String getOrderId() {
        return this.builder.orderId;
    }

    public int getPayType() {
        return this.builder.payType;
    }

    public double getPrice() {
        return this.builder.price;
    }

    public String getProductId() {
        return this.builder.productId;
    }

    public String getProductName() {
        return this.builder.productName;
    }

    /**
     * price goes through %s, so it prints as Double.toString gives it: a price of 6 shows as 6.0,
     * not 6.00.
     */
    @Override
    public String toString() {
        return String.format("[payType：%s | orderId：%s | price：%s | productId：%s | productName：%s | extra：%s | notify_url：%s]",
                getPayType(), getOrderId(), getPrice(), getProductId(), getProductName(), getExtra(), getNotify_url());
    }

    /**
     * The PayInfo holds this builder itself, not a copy, so setter calls made on the builder after
     * build() still change what the getters return.
     */
    public Builder builder;

    private PayInfo(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        public int payType;
        /**
         * Strings default to empty rather than null; payType defaults to 0, which matches none of
         * the PAYTYPE constants, and price defaults to 0.0.
         */
        public String orderId = "";
        public double price;
        public String productId = "";
        public String productName = "";
        public String extra = "";
        public String notify_url = "";

        public static Builder create() {
            return new Builder();
        }

        public PayInfo build() {
            return new PayInfo(this);
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setNotify_url(String notify_url) {
            this.notify_url = notify_url;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setPayType(int payType) {
            this.payType = payType;
            return this;
        }

        public Builder setPrice(double price) {
            // Rounds by formatting to two decimals and parsing the text back, with DecimalFormat's
            // default half-even rounding: 1.236 becomes "1.24" and then 1.24.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            try {
                // Formatted with US symbols, so the text parses back in any locale.
                this.price = Double.parseDouble(df.format(price));
            } catch (Exception e) {
                // If anything throws, only the stack trace is printed and price keeps its earlier
                // value, which is 0.0 on a fresh builder.
                e.printStackTrace();
            }
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }
    }


}
