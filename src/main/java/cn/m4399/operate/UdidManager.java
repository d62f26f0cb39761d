/*
 * Provides a device udid. It is read from PrefsStore under UDID_KEY when cached; otherwise a
 * game-center service is bound and asked through an AIDL callback. The reply goes through
 * assignUdid, which keeps only non-empty values not starting with "1000", saves them, and unbinds
 * the service. cacheUdid lets a value from elsewhere fill the udid only when none is held, and
 * getUdid turns null into the empty string.
 */
package cn.m4399.operate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.m4399.gamecenter.service.aidl.ISdkTaskCallback;
import com.m4399.gamecenter.service.aidl.ITaskBinder;

public class UdidManager {

    public UdidServiceConnection connection;
    public String udid;

    public static final String UDID_KEY = "UdidProvider.KEY_LOCAL_UDID";

    public static final String SERVICE_ACTION = "com.m4399.gamecenter.aidl.channel.service";

    public static final String EMPTY_UDID = "";

    public static final String INVALID_UDID_PREFIX = "1000";

    private void bindUdidService() {
        connection = new UdidServiceConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        // The intent is limited to the game-center package, so only that app's service can answer
        // the action.
        intent.setPackage("com.m4399.gamecenter");
        try {
            boolean result = SdkContext.getAppContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);

            // If binding fails, no callback will come, so the udid is set to empty at once.
            if (!result) {
                Logger.warn("Setup udid service failed: %s", "bind service failed");
                this.udid = EMPTY_UDID;
            }
        } catch (Exception e) {
            Logger.warn("Setup udid service failed: %s", e.getMessage());
            this.udid = EMPTY_UDID;
        }
    }

    // 获取本地缓存UDID
    public String getUdid() {
        return udid == null ? EMPTY_UDID : udid;
    }

    // 本地或者远端获取udid
    public void loadUdid() {
        // A missing cached value reads as empty and triggers the service lookup.
        String udid = PrefsStore.getString(UDID_KEY, EMPTY_UDID);
        if (TextUtils.isEmpty(udid)) {
            bindUdidService();
        } else {
            this.udid = udid;
        }
    }

    // 缓存远端udid
    public void cacheUdid(String remoteUdid) {
        // Empty values and values starting with "1000" are ignored; for example "1000abc" is never
        // cached.
        if (!TextUtils.isEmpty(remoteUdid) && !remoteUdid.startsWith(INVALID_UDID_PREFIX)) {
            // A udid already held, from cache or service, is never replaced here.
            if (!TextUtils.isEmpty(udid)) {
                return;
            }
            udid = remoteUdid;
            PrefsStore.putString(UDID_KEY, remoteUdid);
        }
    }

    // 保存远端返回的udid并解绑服务
    private void assignUdid(String udid) {
        // Empty or "1000"-prefixed replies leave the udid empty and are not saved, so the next
        // loadUdid binds the service again.
        if (TextUtils.isEmpty(udid)) {
            this.udid = EMPTY_UDID;
        } else {
            if (udid.startsWith(INVALID_UDID_PREFIX)) {
                this.udid = EMPTY_UDID;
            } else {
                this.udid = udid;
                PrefsStore.putString(UDID_KEY, udid);
            }
        }

        // The connection is unbound after any reply and cleared, so a later call does not unbind
        // twice.
        try {
            if (connection != null) {
                SdkContext.getAppContext().unbindService(connection);
                connection = null;
            }
        } catch (Exception e) {
            Logger.error("Unbind udid service failed: %s", e.getMessage());
        }
    }

    public class UdidServiceConnection implements ServiceConnection {

        public ITaskBinder taskBinder;

        /**
         * Receives the udid from the service, stores it through assignUdid, then unregisters
         * itself.
         */
        public final ISdkTaskCallback callback = new ISdkTaskCallback.Stub() {

            @Override
            public void onGetUdId(String udId) throws RemoteException {
                assignUdid(udId);

                taskBinder.unregisterCallback(callback);
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The callback is registered before the udid is requested so the reply is not
                // missed.
                taskBinder = ITaskBinder.Stub.asInterface(service);
                taskBinder.registerCallback(callback);
                taskBinder.getGameBoxUdId();
            } catch (Exception e) {
                Logger.warn("Read remote udid failed: %s", e.getMessage());
                // Any failure in the handshake counts as an empty reply, which also unbinds the
                // service.
                assignUdid(EMPTY_UDID);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
