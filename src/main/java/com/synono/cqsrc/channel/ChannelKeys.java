/*
 * Maps the build's channel code to the Bugly app id that BuglyHelper passes to Bugly.init.
 */
package com.synono.cqsrc.channel;

public class ChannelKeys {
    /**
     * Changing this after BuglyHelper.init has run has no effect on Bugly, because init reads the
     * key only on its first call.
     */
    public static String channelCode = "TULONGYINGXIONGTAN";

    public static String getChannelKey() {
        // BUGLY 的 key
        switch (ChannelKeys.channelCode) {
            case "TULONGYINGXIONGTAN":
                return "BUGLY_APP_ID_TULONGYINGXIONGTAN" ;
            case "CHIYANXUETU":
                return "BUGLY_APP_ID_CHIYANXUETU" ;
            case "BINGXUEYIDAO":
                return "BUGLY_APP_ID_BINGXUEYIDAO" ;
            case "WENZICHUANQI":
                return "BUGLY_APP_ID_WENZICHUANQI" ;
            case "CHIYANMUD":
                return "BUGLY_APP_ID_CHIYANMUD" ;
            case "NUZHANMOLONG":
                return "BUGLY_APP_ID_NUZHANMOLONG" ;
            case "LIEHUOHUANGCHENG":
                return "BUGLY_APP_ID_LIEHUOHUANGCHENG" ;
            case "TUCHENGZHENGBA":
                return "BUGLY_APP_ID_TUCHENGZHENGBA" ;
        }
        // Any channel code not listed above returns an empty string.
        return "" ;
    }
}
