/*
 * Serializable holder of app identity, channel, version, signature and login token strings, with
 * BaseModel's selection flag and name.
 */
package cn.m4399.operate;

import java.io.Serializable;

public class AppInfo2 extends BaseModel implements Serializable{
    //APPID渠道
    public String channel;
    //渠道版本
    public String version;
    //附加参数
    public String extra;
    //签名
    public String signature;
    //APPID
    public String appId;
    //APPKEY
    public String appKey;

    //登录token
    public String token;
}
