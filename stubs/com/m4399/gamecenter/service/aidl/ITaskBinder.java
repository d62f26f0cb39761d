/*
 * When a binder's local interface is not an ITaskBinder, asInterface gives null here.
 * AIDL-generated asInterface would instead return a proxy for that remote binder.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the game-center app's AIDL task service (another app, not installed here): the
 * interface and its Stub, called members only. Without the app no service binds, so asInterface
 * only ever answers an in-process binder and the caller's fallback (empty udid) runs.
 */
public interface ITaskBinder extends IInterface {
    String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ITaskBinder";

    void registerCallback(ISdkTaskCallback callback) throws RemoteException;

    void unregisterCallback(ISdkTaskCallback callback) throws RemoteException;

    void getGameBoxUdId() throws RemoteException;

    abstract class Stub extends Binder implements ITaskBinder {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITaskBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITaskBinder ? (ITaskBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
