/*
 * The Stub attaches itself under DESCRIPTOR, so a local lookup returns the same object.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the game-center app's AIDL callback (another app, not installed here): the
 * interface and its Stub, called members only.
 */
public interface ISdkTaskCallback extends IInterface {
    String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ISdkTaskCallback";

    void onGetUdId(String udId) throws RemoteException;

    abstract class Stub extends Binder implements ISdkTaskCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
