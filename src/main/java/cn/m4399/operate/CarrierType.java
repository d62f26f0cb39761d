/*
 * Reads the SIM operator and maps it to a carrier. That carrier then supplies the matching one-tap
 * login implementation and logo, and Other stands for any carrier without one.
 */
package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.account.onekey.wo.WoLoginService;

/**
 * The carrier of the phone's SIM, which picks the one-tap login; Other has none.
 */
public enum CarrierType {
    Unicom, Telecom, Other;

    /** From the SIM operator code (MCC+MNC); no SIM or an unknown operator gives Other. */
    public static CarrierType detect() {
        String op = "";
        try {
            TelephonyManager tm = (TelephonyManager) SdkContext.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            op = tm == null ? "" : tm.getSimOperator();
        } catch (Exception e) {
            Logger.warn("Read sim operator failed: %s", e.getMessage());
        }
        if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
            return Unicom;
        } else if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
            return Telecom;
        }
        return Other;
    }

    public static CarrierType current() {
        // Reads the SIM again on every call; nothing is cached.
        return detect();
    }

    public LoginImpl createLoginImpl() {
        switch (this) {
            case Unicom:
                return new WoLoginService();
            case Telecom:
                return new CtLoginHandler();
            default:
                // Other gives null here, so callers have to check before using the result.
                return null;
        }
    }

    public int getDefaultLogoRes() {
        // Other has no logo and gives 0.
        return this == Unicom ? ResUtils.drawable("m4399_login_logo_unicom")
                : this == Telecom ? ResUtils.drawable("m4399_login_logo_telecom") : 0;
    }
}
