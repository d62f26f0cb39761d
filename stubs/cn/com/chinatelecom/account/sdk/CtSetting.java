package cn.com.chinatelecom.account.sdk;

/** Stand-in for the CtAuth SDK's request settings (null means its defaults). */
public class CtSetting {
}
