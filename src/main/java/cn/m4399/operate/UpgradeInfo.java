package cn.m4399.operate;

/**
 * A game upgrade as the game sees it (OperateCenterFacade.checkUpgrade hands it out); the
 * check-upgrade answer fills it (UpgradeModel).
 */
public abstract class UpgradeInfo {
    protected int code;
    protected String message;
    protected String id;
    protected String versionName;
    protected int versionCode;
    /** Release time, in milliseconds. */
    protected long dateline;
    protected boolean isCompel;
    protected String upgradeMsg;
    protected String apkPackage;
    protected String apkMd5;
    protected String apkSize;
    protected long apkSizeByte;
    protected String apkUrl;
    protected String patchUrl;
    protected String patchSize;
    protected long patchSizeByte;
    protected String patchMd5;
    protected String sourceDir;
    protected String sourceMd5;
    protected String downloadDir;
    protected boolean haveLocalApk;
    protected boolean haveLocalPatch;
    protected String tempFilePath;
    /** 0 a whole apk, 1 a patch. */
    protected int upgradeType;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCompel() {
        return isCompel;
    }

    public String apkVersionName() {
        return versionName;
    }

    public long dateline() {
        return dateline;
    }

    public String upgradeMsg() {
        return upgradeMsg;
    }

    public long apkSizeByte() {
        return apkSizeByte;
    }

    public long patchSizeByte() {
        return patchSizeByte;
    }

    /** What is downloaded: the patch's size for a patch upgrade, else the apk's. */
    public long upgradeSize() {
        return upgradeType == 1 ? patchSizeByte : apkSizeByte;
    }

    /** Whether the apk or patch is already on the device. */
    public boolean havePreparedFile() {
        return haveLocalApk || haveLocalPatch;
    }
}
