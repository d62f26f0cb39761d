package cn.m4399.operate.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.DirUtils;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.File;

import org.json.JSONObject;

public class UpgradeModel extends UpgradeInfo implements ResponseParser {

    @Override
    public void parse(JSONObject jsonData) {
        id = jsonData.optString("id");
        versionName = jsonData.optString("version");
        versionCode = jsonData.optInt("versioncode");
        // The server sends seconds; the model keeps milliseconds for java.util.Date.
        dateline = jsonData.optLong("dateline") * 1000L;

        // A missing is_compel field defaults to "1", so the upgrade counts as compelled unless the
        // server says otherwise.
        isCompel = "1".equals(jsonData.optString("is_compel", "1"));

        upgradeMsg = jsonData.optString("applog");
        // Only the last path segment of "packag" is kept. It becomes the base name of the apk,
        // patch and meta files in downloadDir.
        apkPackage = new File(jsonData.optString("packag")).getName();

        apkMd5 = jsonData.optString("md5_file");
        apkSize = jsonData.optString("size");
        apkSizeByte = jsonData.optLong("size_byte"); // Byte
        apkUrl = jsonData.optString("downurl");

        patchUrl = jsonData.optString("patch");
        patchSize = jsonData.optString("patchSize");
        patchSizeByte = jsonData.optLong("patchSizeByte"); // Byte
        patchMd5 = jsonData.optString("patchMd5");
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject jsonData) {
        // The response must carry code 200 and a result field, or it is not parsed as an upgrade.
        return new JsonValidator()
                .addEquals(200, "code")
                .addExists("result")
                .validate(jsonData);
    }

    /**
     * Whether settled a upgrade apk file in local directory, that may be match
     * to this upgrading task. So if true, we do not need downloading from the
     * network to us.
     */
    public boolean isLocalApkValid(String apkPath) {
        // The checks run cheapest first: existence, then the archive's versionCode, then the
        // full-file MD5. An archive that cannot be parsed counts as invalid.
        File f = new File(apkPath);
        if (f.exists()) {
            PackageManager pm = SdkContext.getAppContext().getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
            if (pkgInfo != null && pkgInfo.versionCode == versionCode) {
                return Md5Utils.verifyFileMd5(f.getAbsolutePath(), apkMd5);
            }
        }
        return false;
    }

    public UpgradeModel setMessage(String msg) {
        message = msg;
        return this;
    }

    public UpgradeModel setSourceDir(String dir) {
        sourceDir = dir;
        return this;
    }

    public UpgradeModel setSourceMd5(String md5Sum) {
        sourceMd5 = md5Sum;
        return this;
    }

    /**
     * Marks the apk as local even while it is still downloading and points tempFilePath at the
     * final apk name.
     */
    public void prepareApkFile() {
        // Now, the file was downloaded or downloading, mark it here.
        haveLocalApk = true;
        tempFilePath = downloadDir + File.separator + apkPackage + ".apk";
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public boolean isPatchUpgrade() {
        // upgradeType is set by prepareDownloadDir, so this is only meaningful after that call;
        // before it the field keeps its initial value.
        return upgradeType == 1;
    }

    @Override
    public String toString() {
        return "UpgradeModel{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", id='" + id + '\'' +
                ", dateline=" + dateline +
                ", upgradeMsg='" + upgradeMsg + '\'' +
                ", isCompel=" + isCompel +
                ", apkPackage='" + apkPackage + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkMd5='" + apkMd5 + '\'' +
                ", apkSize=" + apkSize +
                ", apkSizeByte=" + apkSizeByte +
                ", apkUrl='" + apkUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchSize=" + patchSize +
                ", sourceDir='" + sourceDir + '\'' +
                ", sourceMd5='" + sourceMd5 + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", haveLocalApk=" + haveLocalApk +
                ", haveLocalPatch=" + haveLocalPatch +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", upgradeType=" + upgradeType +
                '}';
    }

    /**
     * Settles the download directory and decides which local file, the apk or
     * the patch, is to be downloaded or used.
     */
    public void prepareDownloadDir(String appDownloadPath) {
        // This must run before getMetaFilePath, which builds its path from downloadDir. It may
        // delete files on disk, keeping at most one of the apk and the patch.
        downloadDir = appDownloadPath;
        final String apkFile = downloadDir + File.separator + apkPackage + ".apk";
        final String apkPatchFile = downloadDir + File.separator + apkPackage + ".apk.patch";
        haveLocalApk = isLocalApkValid(apkFile);
        if (haveLocalApk) {
            // If there's a ready-to-use apk file, we needn't to verify other
            // things.
            upgradeType = 0;
            tempFilePath = apkFile;
        } else {
            // Check if any patch/apk match the final target file has been
            // downloaded before. If not match, delete it and then will download
            // the current one.
            String metaMd5 = DirUtils.readText(getMetaFilePath());
            // A non-empty patch URL always selects the patch path, even if no local patch exists
            // yet.
            if (!TextUtils.isEmpty(patchUrl)) {
                upgradeType = 1;
                // Valid patch or not
                haveLocalPatch = Md5Utils.verifyFileMd5(apkPatchFile, patchMd5);
                // Make sure there is only one file in saving.
                DirUtils.delete(apkFile);
                tempFilePath = apkPatchFile;

                if (!patchMd5.equals(metaMd5)) {
                    // It's new patch
                    DirUtils.delete(apkPatchFile);
                    DirUtils.writeText(getMetaFilePath(), patchMd5);
                }

            } else {
                upgradeType = 0;
                // Make sure there is only one file in saving.
                DirUtils.delete(apkPatchFile);
                tempFilePath = apkFile;

                if (!apkMd5.equals(metaMd5)) {
                    // It's new apk file
                    DirUtils.delete(apkFile);
                    DirUtils.writeText(getMetaFilePath(), apkMd5);
                }
            }
        }
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean hasLocalApk() {
        return haveLocalApk;
    }

    public void markLocalFileReady() {
        // Sets the flag that matches the file being downloaded, as chosen in prepareDownloadDir.
        if (upgradeType == 1) {
            haveLocalPatch = true;

        } else {
            haveLocalApk = true;
        }
    }

    public UpgradeModel setCode(int resultCode) {
        code = resultCode;
        return this;
    }

    public boolean hasLocalPatch() {
        return haveLocalPatch;
    }

    /**
     * For example, downloadDir "/d" and apkPackage "app" give "/d/app.meta".
     */
    public String getMetaFilePath() {
        return downloadDir + File.separator + apkPackage + ".meta";
    }
}
