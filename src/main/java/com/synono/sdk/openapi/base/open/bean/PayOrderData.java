/*
 * Mutable order-creation parameters with public fields and plain getters and setters; only
 * setPrice changes its input, rounding it to two decimals the same way PayInfo.Builder does.
 */
package com.synono.sdk.openapi.base.open.bean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类描述：创单参数bean
 */
public class PayOrderData {
    /**
     * No defaults: unset strings stay null, unlike PayInfo.Builder's empty strings, and direct
     * writes to the public price field skip the rounding.
     */
    public String orderId;
    public double price;
    public String productId;
    public String productName;
    public String extra;
    public String notify_url;

    public PayOrderData() {
    }

    public String getExtra() {
        return extra;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        try {
            this.price = Double.parseDouble(df.format(price));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        // %.2f always shows two decimals (6 prints as 6.00) and, with no Locale given, uses the
        // default locale's decimal mark; null strings print as "null".
        return String.format("[orderId: %s | price: %.2f | productId: %s | productName: %s | extra: %s | notify_url: %s]",
                orderId, price, productId, productName, extra, notify_url);
    }
}
