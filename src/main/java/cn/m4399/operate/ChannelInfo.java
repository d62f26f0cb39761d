/*
 * Holds the channel string that init() copies from the SDK options. It is empty before init and
 * whenever the options or their channel are missing.
 */
package cn.m4399.operate;

/**
 * The distribution channel the SDK was set up with (SdkContext's options).
 */
public class ChannelInfo {
    public String channel = "";

    public void init() {
        SdkContext.SdkOptions options = SdkContext.getOptions();
        channel = options == null || options.channel == null ? "" : options.channel;
    }

    public String getChannel() {
        return channel;
    }
}
