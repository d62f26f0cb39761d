/*
 * Abstract holder of one upgrade check's answer. Its public fields describe the full apk and the
 * optional patch (urls, sizes, checksums) and any file already downloaded. Getters expose part of
 * this to the game. upgradeSize picks between the apk and patch sizes by upgradeType.
 * havePreparedFile combines the two local-file flags.
 */
package cn.m4399.operate;

/**
 * A game upgrade as the game sees it (OperateCenterFacade.checkUpgrade hands it out); the
 * check-upgrade answer fills it (UpgradeModel).
 */
public abstract class UpgradeInfo {
    public int code;
    public String message;
    public String id;
    public String versionName;
    public int versionCode;
    /** Release time, in milliseconds. */
    public long dateline;
    public boolean isCompel;
    public String upgradeMsg;
    public String apkPackage;
    public String apkMd5;
    public String apkSize;
    public long apkSizeByte;
    public String apkUrl;
    public String patchUrl;
    public String patchSize;
    public long patchSizeByte;
    public String patchMd5;
    public String sourceDir;
    public String sourceMd5;
    public String downloadDir;
    public boolean haveLocalApk;
    public boolean haveLocalPatch;
    public String tempFilePath;
    /** 0 a whole apk, 1 a patch. */
    public int upgradeType;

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
        // Any upgradeType other than 1 counts as a whole apk: type 1 with patchSizeByte 2048 gives
        // 2048, and type 0 gives apkSizeByte.
        return upgradeType == 1 ? patchSizeByte : apkSizeByte;
    }

    /** Whether the apk or patch is already on the device. */
    public boolean havePreparedFile() {
        // True if either local flag is set, regardless of upgradeType, so a local apk counts even
        // for a patch upgrade.
        return haveLocalApk || haveLocalPatch;
    }
}
