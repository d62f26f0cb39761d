/*
 * Immutable pair of a share target's display name and icon resource id, both set once in the
 * constructor.
 */
package cn.m4399.operate;

/**
 * One place the screenshot can be shared to: its name and icon.
 */
public class ShareChannelItem {
    public final String name;
    public final int icon;

    public ShareChannelItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
