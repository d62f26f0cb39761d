/*
 * Turns an order's delivery result into a system notification shown through the current activity.
 * notifyDelivery gets the activity from the app context, builds the notification with
 * buildNotification, and posts it using the notification's number as its id. Below Android O,
 * buildNotification uses the compat builder. From O on, it first registers a low-importance
 * channel named after the package and then uses the platform builder. The title, ticker and body
 * all come from success or failure string resources. The static notifyCount is shared across
 * calls, so each notification gets a new number and therefore a new id.
 */
package cn.m4399.operate.recharge.order.history;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;

/**
 * Posts notifications about the delivery result of an order.
 */
public class DeliveryNotifier {
    /**
     * Incremented before each build, so the first notification gets number 1 and the second gets
     * 2. Because notifyDelivery uses this number as the id, an earlier notification is not
     * replaced by a later one.
     */
    public static int notifyCount = 0;

    /**
     * Post a notification for delivery notifying.
     *
     * @param model The order whose delivery result is shown.
     */
    public static void notifyDelivery(OrderDbModel model) {
        Activity activity = AppContext.getInstance().getActivity();
        // Without a valid activity there is no context to build or post with, so the call only
        // logs a warning and returns.
        if (!ActivityUtils.isValid(activity)) {
            Logger.w("Notify delivering goods failed: Activity not valid");
            return;
        }

        Notification notification = new DeliveryNotifier().buildNotification(activity, model);
        if (null == notification) {
            return;
        }

        // Any exception from the system service is printed and swallowed, so a failure to post
        // never reaches the caller.
        try {
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                // The id is the number set by setNumber, which is the freshly incremented
                // notifyCount, so each delivery gets its own entry.
                notificationManager.notify(notification.number, notification);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the success or failure ticker string with the game name. On O and above the same text
     * is also used as the channel name.
     */
    private String buildTicker(boolean success) {
        String app = AppContext.getInstance().getGameInfo().gameName;
        int res;
        if (success) {
            res = ResUtils.getStringId("m4399_pay_ntf_ticker_text_success");
        } else {
            res = ResUtils.getStringId("m4399_pay_ntf_ticker_text_failed");
        }

        return ResUtils.formatString(res, app);
    }

    public Notification buildNotification(Context context, OrderDbModel model) {
        // Only a deliverState of 0 counts as success; any other value, such as 1 or -1, selects
        // the failure texts.
        boolean success = model.deliverState == 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, context.getPackageName())
                    .setTicker(buildTicker(success))
                    .setSmallIcon(ResUtils.getDrawableId("m4399_pay_small_ftnn_logo"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getAppIcon(context)))
                    .setContentTitle(buildTitle(success))
                    .setContentText(buildContent(model.commodity, success))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setNumber(++notifyCount)
                    .build();
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is the package name, which is the same id passed to the builder
            // below. Repeating this on every call updates the existing channel with that id rather
            // than failing.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), buildTicker(success), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            return new Notification.Builder(context, context.getPackageName())
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(ResUtils.getDrawableId("m4399_pay_small_ftnn_logo"))
                    .setContentTitle(buildTitle(success))
                    .setContentText(buildContent(model.commodity, success))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(++notifyCount)
                    .build();
        }
    }

    /**
     * Looks up the host app's icon resource for use as the large icon. Returns 0 when the package
     * can't be found.
     */
    private int getAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String buildTitle(boolean paid) {
        int res;
        if (paid) {
            res = ResUtils.getStringId("m4399_pay_ntf_content_title_success");
        } else {
            res = ResUtils.getStringId("m4399_pay_ntf_content_title_failed");
        }

        return ResUtils.getString(res);
    }

    /**
     * Picks the success or failure template and fills it with the commodity text.
     */
    private String buildContent(String goods, boolean success) {
        int res;
        if (success) {
            res = ResUtils.getStringId("m4399_pay_ntf_content_success_text");
        } else {
            res = ResUtils.getStringId("m4399_pay_ntf_content_failed_text");
        }

        // Some commodity description maybe contains '+' separators.
        int andRes = ResUtils.getStringId("m4399_pay_ntf_content_and");
        // Each '+' in the commodity text is replaced by the localized joining word; for example,
        // "A+B" becomes "A and B" if that resource reads " and ".
        goods = goods.replace("+", ResUtils.getString(andRes));

        return ResUtils.formatString(res, goods);
    }
}
