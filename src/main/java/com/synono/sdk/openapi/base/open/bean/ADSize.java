/*
 * Holds an ad's width and height in dp as two mutable public fields, with no checks on their
 * values.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 类描述：广告尺寸（dp）
 */
public class ADSize {
    public int width;
    public int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
