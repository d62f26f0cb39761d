/*
 * Describes an available app upgrade. A Builder collects the title, version, size, publish time,
 * notes, flags, checksum, download link and icon, and build() wraps that Builder. The getters read
 * straight from the kept Builder, so later setter calls on it show through the built object.
 * JYSDK.appUpgrade passes the result to UnionSdk.upgrade.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 类描述：应用升级信息（文件大小以 KB 计）
 */
public class UpgradeInfo {
    /**
     * Public and read by every getter; replacing it swaps all values at once, and setting it to
     * null makes every getter throw NullPointerException.
     */
    public Builder builder;

    private UpgradeInfo(Builder builder) {
        this.builder = builder;
    }

    public String getTitle() {
        return builder.title;
    }

    public String getVersionName() {
        return builder.versionName;
    }

    /**
     * In KB, as the class comment says: a file of about 2 MB is roughly 2048; 0 when never set.
     */
    public float getFileSize() {
        return builder.fileSize;
    }

    public long getPublishTime() {
        return builder.publishTime;
    }

    public String getUpgradeContent() {
        return builder.upgradeContent;
    }

    public boolean isForcedUpgrade() {
        return builder.forcedUpgrade;
    }

    /**
     * An empty string when unset; nothing here checks its length or format.
     */
    public String getApkFileMD5() {
        return builder.apkFileMD5;
    }

    public String getDownloadURL() {
        return builder.downloadURL;
    }

    public boolean isAutoInstallApk() {
        return builder.autoInstallApk;
    }

    public int getIconId() {
        return builder.iconId;
    }

    public boolean isShowNotification() {
        return builder.showNotification;
    }

    public static final class Builder {
        /**
         * Strings default to "", numbers to 0 and flags to false. An unset forcedUpgrade therefore
         * means the upgrade is not forced, and an unset iconId is 0.
         */
        public String title = "";
        public String versionName = "";
        public float fileSize;
        public long publishTime;
        public String upgradeContent = "";
        public boolean forcedUpgrade;
        public String apkFileMD5 = "";
        public String downloadURL = "";
        public boolean autoInstallApk;
        public int iconId;
        public boolean showNotification;

        /**
         * Each setter returns this so calls chain, for example
         * Builder.create().setTitle(t).setForcedUpgrade(true).build().
         */
        public static Builder create() {
            return new Builder();
        }

        public UpgradeInfo build() {
            return new UpgradeInfo(this);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setFileSize(float fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setPublishTime(long publishTime) {
            this.publishTime = publishTime;
            return this;
        }

        public Builder setUpgradeContent(String upgradeContent) {
            this.upgradeContent = upgradeContent;
            return this;
        }

        public Builder setForcedUpgrade(boolean forcedUpgrade) {
            this.forcedUpgrade = forcedUpgrade;
            return this;
        }

        public Builder setApkFileMD5(String apkFileMD5) {
            this.apkFileMD5 = apkFileMD5;
            return this;
        }

        public Builder setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
            return this;
        }

        public Builder setAutoInstallApk(boolean autoInstallApk) {
            this.autoInstallApk = autoInstallApk;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }
    }
}
