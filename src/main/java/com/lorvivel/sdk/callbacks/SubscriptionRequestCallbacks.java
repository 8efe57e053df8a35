package com.lorvivel.sdk.callbacks;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a subscription request (see ILorvivelServiceBinder): the result of one
 * subscribe or unsubscribe.
 */
public interface SubscriptionRequestCallbacks extends IInterface {

    void onSuccess(String eventName, Bundle subscriptionDetails, String subscriptionName) throws RemoteException;

    void onFailure(String eventName, Bundle errorDetails, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements SubscriptionRequestCallbacks {

        private static final String DESCRIPTOR = "com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks";

        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the local object; across processes a Proxy.
         */
        public static SubscriptionRequestCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof SubscriptionRequestCallbacks) {
                return (SubscriptionRequestCallbacks) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventName = data.readString();
                    Bundle details = data.readBundle(getClass().getClassLoader());
                    onSuccess(eventName, details, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventName = data.readString();
                    Bundle details = data.readBundle(getClass().getClassLoader());
                    onFailure(eventName, details, data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SubscriptionRequestCallbacks {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(String eventName, Bundle subscriptionDetails, String subscriptionName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeBundle(subscriptionDetails);
                    data.writeString(subscriptionName);
                    mRemote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(String eventName, Bundle errorDetails, int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventName);
                    data.writeBundle(errorDetails);
                    data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
