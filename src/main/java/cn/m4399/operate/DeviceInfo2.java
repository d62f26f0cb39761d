/*
 * Collects device identifiers once per process and derives a short device id from them. The
 * constructor reads the IMEI, IMSI and Wi-Fi MAC through system services and brings each into a
 * fixed form. getInstance caches the first instance in a static field, and the getters replace
 * empty values with fifteen zeros. Static helpers also report the network type and the locale.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo2 {
    public static final String DEFAULT_MAC = "00:00:00:00:00:00";

    /**
     * Filled by the first getInstance call; later calls reuse it and ignore their context.
     */
    public static DeviceInfo2 instance = null;
    public String imei;
    public String imsi;
    public String mac;

    public DeviceInfo2(Context context) {
        // An exception from any service call skips the remaining reads, but the finally block
        // still fills mac.
        try {
            TelephonyManager phone = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // 获取设备标识
            setImei(phone.getDeviceId());
            // 获取SIM卡的IMSI码
            setImsi(phone.getSubscriberId());
            // 获取MAC地址
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wifi.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                mac = wifiMac;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(mac)) mac = DEFAULT_MAC;
        }
    }

    public static DeviceInfo2 getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo2(context);
        }

        return instance;
    }

    /**
     * 获取手机设备的唯一标识
     */
    public static String getDeviceIdShort(Context context) {
        // The key always starts with the 15-character IMEI, so the result is its first 8
        // characters; for example, "350120000000000" gives "35012000".
        return getInstance(context).getDeviceKey().substring(0, 8);
    }

    private String getDeviceKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(getImei()).append("|");
        String str = getImsi();
        if (TextUtils.isEmpty(str))
            str = "000000000000000";
        builder.append(str);
        return builder.toString();
    }

    private String getMac() {
        return mac;
    }

    public final String getImsi() {
        if (TextUtils.isEmpty(imsi))
            imsi = "000000000000000";
        return imsi;
    }

    public final String getImei() {
        if (TextUtils.isEmpty(imei))
            imei = "000000000000000";
        return imei;
    }

    private void setImei(String value) {
        if (value != null) {
            // Each byte outside ASCII '0'..'9' becomes '0', then the value is padded with zeros
            // and cut to 15 characters; for example, "35-12ab" becomes "350120000000000".
            byte[] bytes = value.getBytes();
            for (int i = 0; i < bytes.length; i++)
                if ((bytes[i] < 48) || (bytes[i] > 57))
                    bytes[i] = 48;
            value = (new String(bytes) + "000000000000000").substring(0, 15);
        }
        imei = value;
    }

    private void setImsi(String value) {
        if (value != null)
            value = (value + "000000000000000").substring(0, 15);
        imsi = value;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A mobile connection maps its subtype through NetworkType.fromSubtype and Wi-Fi
            // returns WIFI; no active network, any other type, or an exception gives NONE.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.fromSubtype(networkInfo.getSubtype());
            } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }
        } catch (Exception e) {
        }

        return NetworkType.NONE;
    }

    /**
     * 获取设备的 locale info，格式：语种_国家
     */
    public static String getLocale(Context context) {
        if (context == null)
            return "";

        try {
            // Locale.toString yields language_COUNTRY, for example "zh_CN"; a null context or any
            // failure gives an empty string.
            return context.getResources().getConfiguration().locale.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
