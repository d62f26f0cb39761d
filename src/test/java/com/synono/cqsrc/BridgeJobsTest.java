/*
 * Sends the game script's bridge messages after start, privacy consent and permissions, and checks
 * what each does: clipboard copy, agreement URLs and channel, role reports, analytics events, a
 * reward video, a zero-money pay, and the upgrade download through Beta.upgradeListener. Replies
 * come back as cc.jsbcb.onBridgeRecv calls that Host records, and lastReply reads the newest. The
 * upgrade helper builds an UpgradeInfo, accepts it and polls until an installer starts or a
 * failure notice shows.
 */
package com.synono.cqsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import host.Host;
import standin.PartnerRoutes;
import standin.StandinServer;

/** The game script's bridge messages, each from the program's start, after init. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // GameReportHelper keeps events in a static list, so it is emptied before each start.
        GameReportHelper.events.clear();
        host = new Host().start().tap("同意").permissions(true);
        // Start-up replies are cleared so lastReply and the empty checks see only each test's own
        // messages.
        host.replies().clear();
    }

    private String lastReply() {
        // With no reply recorded the index is -1 and get throws, which fails the test.
        return host.replies().get(host.replies().size() - 1);
    }

    @Test
    public void copyToClipboard() {
        host.script("{\"key\":1501,\"value\":\"{\\\"value\\\":\\\"invite-42\\\"}\"}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void agreementUrlsAndChannel() {
        host.script("{\"key\":1502}");
        // Each reply wraps the key and value JSON in a single-quoted onBridgeRecv call; 1502 and
        // 1503 answer the two agreement URLs, 1504 the channel.
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1502,\"value\":\"https://docs.partner.example/10086/privacy.html\"}')", lastReply());
        host.script("{\"key\":1503}");
        assertTrue(lastReply().contains("\"key\":1503,\"value\":\"https://docs.partner.example/10086/agreement.html\""));
        host.script("{\"key\":1504}");
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1504,\"value\":\"7003\"}')", lastReply());
    }

    @Test
    public void roleReportsKeepTheRoleForOrders() {
        // 1401 takes userId, roleId, roleName and roleLv; 1411 takes lower-case account, roleid
        // and rolename.
        host.script("{\"key\":1401,\"value\":\"{\\\"userId\\\":\\\"u1\\\",\\\"roleId\\\":\\\"r9\\\",\\\"roleName\\\":\\\"Hero\\\",\\\"roleLv\\\":3,\\\"serverId\\\":\\\"s1\\\"}\"}");
        assertEquals("Hero", GameInfoHelper.getInstance().getGameInfo().getRole_name());
        assertEquals(3, GameInfoHelper.getInstance().getGameInfo().getRole_level());

        host.script("{\"key\":1411,\"value\":\"{\\\"account\\\":\\\"u1\\\",\\\"roleid\\\":\\\"r10\\\",\\\"rolename\\\":\\\"Mage\\\"}\"}");
        assertEquals("r10", GameInfoHelper.getInstance().getGameInfo().getRole_id());
        // 1411 carries no level, and the role level then reads 1.
        assertEquals(1, GameInfoHelper.getInstance().getGameInfo().getRole_level());
    }

    @Test
    public void registerAndPaySuccessReachAnalytics() {
        host.script("{\"key\":1408,\"value\":\"{\\\"channel\\\":\\\"phone\\\"}\"}");
        host.script("{\"key\":1410,\"value\":\"{\\\"orderId\\\":\\\"o-1\\\"}\"}");
        // 1408 and 1410 each append one event line in order: the register with method and success,
        // then the purchase.
        assertEquals("register method=phone success=true", GameReportHelper.events.get(0));
        assertTrue(GameReportHelper.events.get(1).startsWith("purchase type=未知"));
    }

    @Test
    public void rewardVideoRepliesSuccessAfterWatchingToTheEnd() {
        // The reward video replies success once the ad is closed.
        host.script("{\"key\":1101}").tap("关闭广告");
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1101,\"value\":\"success\"}')", lastReply());
    }

    @Test
    public void payWithZeroMoneyIsOnlyLogged() {
        // A payMoney of 0 only logs an error under MajApplication and sends no reply.
        host.script("{\"key\":1203,\"value\":\"{\\\"orderId\\\":\\\"o-2\\\",\\\"payMoney\\\":0}\"}");
        assertTrue(ShadowLog.getLogsForTag("MajApplication").stream().anyMatch(l -> l.msg.contains("当前传输金额错误")));
        assertTrue(host.replies().isEmpty());
    }

    private void upgrade(String md5) throws Exception {
        UpgradeInfo info = new UpgradeInfo(null);
        info.title = "新版本";
        info.versionName = "2.0";
        info.newFeature = "修复问题";
        // 5 << 20 is 5 MiB, 5,242,880 bytes.
        info.fileSize = 5 << 20;
        info.upgradeType = 1;
        info.apkUrl = "https://dl.partner.example/upgrade/dlhj-2.0.apk";
        info.apkMd5 = md5;
        // Calls the listener as an upgrade check would, then taps update in the dialog it shows.
        Beta.upgradeListener.onUpgrade(0, info, false, false);
        host.settle().tap("立即更新");
        // The download runs off the test thread: this polls up to 40 times, 50 ms apart, about two
        // seconds, until an intent starts or the failure notice appears.
        for (int i = 0; i < 40 && host.started.isEmpty() && !notified("下载失败，请稍后重试"); i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    private static boolean notified(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches a notification whose EXTRA_TEXT equals the text; String.valueOf turns a missing
        // text into 'null' rather than throwing.
        return shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void buglyUpgradeDownloadsCheckedPackageAndStartsInstaller() throws Exception {
        // The expected md5 comes from MD5Utils over the APK bytes PartnerRoutes serves, decoded as
        // UTF-8.
        upgrade(MD5Utils.getMD5Str(new String(PartnerRoutes.apkBytes("/upgrade/dlhj-2.0.apk"), StandardCharsets.UTF_8)));

        Intent install = host.started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("-2.0.apk"));
    }

    @Test
    public void upgradePackageWithWrongMd5IsNotInstalled() throws Exception {
        // An md5 the package does not match ends in the failure notice, with no installer started.
        upgrade("00000000000000000000000000000000");
        assertTrue(notified("下载失败，请稍后重试"));
        assertTrue(host.started.isEmpty());
    }
}
