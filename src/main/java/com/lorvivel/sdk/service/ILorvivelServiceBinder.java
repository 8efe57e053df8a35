/*
 * Defines the binder interface through which a client calls a service in another process.
 * Stub.asInterface turns a raw IBinder into this interface: a Proxy packs arguments into a Parcel
 * in a fixed order and sends them with a transaction code, and the service's Stub.onTransact reads
 * them back in the same order and calls its own implementation. Three of the four calls return
 * nothing directly and hand their results back later through a callback binder sent with the
 * arguments.
 */
package com.lorvivel.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.SubscriptionRequest;

public interface ILorvivelServiceBinder extends IInterface {

    void executeSubscriptionRequest(SubscriptionRequest subscriptionRequest, SubscriptionRequestCallbacks callbacks) throws RemoteException;

    void getSubscriptions(String accessToken, GetSubscriptionsRequestCallbacks getSubscriptionsRequestCallbacks) throws RemoteException;

    boolean isApplicationAuthorizedInLorvivel(String appUid) throws RemoteException;

    void getPermissions(String appUid, GetPermissionsRequestCallbacks getPermissionsRequestCallbacks) throws RemoteException;

    abstract class Stub extends Binder implements ILorvivelServiceBinder {

        /**
         * Interface token written first by every Proxy call and checked by enforceInterface on the
         * Stub side, so a parcel meant for another interface is rejected; asInterface also uses it
         * as the key to find a local implementation.
         */
        private static final String DESCRIPTOR = "com.lorvivel.sdk.service.ILorvivelServiceBinder";

        /**
         * Transaction codes shared by Proxy and Stub: each Proxy method sends one and onTransact
         * dispatches on it, so a code changed on one side only would route calls to the wrong
         * method or to super.onTransact.
         */
        static final int TRANSACTION_executeSubscriptionRequest = 1;
        static final int TRANSACTION_getSubscriptions = 2;
        static final int TRANSACTION_isApplicationAuthorizedInLorvivel = 3;
        static final int TRANSACTION_getPermissions = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on this binder in the
            // same process returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILorvivelServiceBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the service's own process the binder is the Stub itself, which is returned
            // directly so calls skip parceling; otherwise a Proxy wraps the remote binder.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILorvivelServiceBinder) {
                return (ILorvivelServiceBinder) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            SubscriptionRequest subscriptionRequest;

            SubscriptionRequestCallbacks cbk;

            switch (code) {

                // Framework query for the interface name, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_executeSubscriptionRequest:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence marker the Proxy writes: 0 means a null request was sent,
                    // and nonzero means a SubscriptionRequest parcel follows.
                    if (0 != data.readInt()) {
                        subscriptionRequest = SubscriptionRequest.CREATOR.createFromParcel(data);
                    } else {
                        subscriptionRequest = null;
                    }
                    // The callback arrives as a binder and is wrapped back into the callbacks
                    // interface so the implementation can reply later.
                    cbk = SubscriptionRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    executeSubscriptionRequest(subscriptionRequest, cbk);
                    // Marks the reply as successful; Proxy.readException on the caller's side
                    // reads this header before anything else.
                    reply.writeNoException();
                    return true;


                case TRANSACTION_getSubscriptions:
                    data.enforceInterface(DESCRIPTOR);
                    String accessToken = data.readString();
                    GetSubscriptionsRequestCallbacks getSubscriptionsCallbacks = GetSubscriptionsRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    getSubscriptions(accessToken, getSubscriptionsCallbacks);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isApplicationAuthorizedInLorvivel:
                    data.enforceInterface(DESCRIPTOR);
                    final boolean result = isApplicationAuthorizedInLorvivel(data.readString());
                    reply.writeNoException();
                    // The boolean goes after the no-exception header as 1 or 0, in the order the
                    // Proxy reads it.
                    reply.writeInt(result ? 1 : 0);
                    return true;

                case TRANSACTION_getPermissions:
                    data.enforceInterface(DESCRIPTOR);
                    String appUid = data.readString();
                    GetPermissionsRequestCallbacks getPermissionsCallbacks = GetPermissionsRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    getPermissions(appUid, getPermissionsCallbacks);
                    reply.writeNoException();
                    return true;

            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILorvivelServiceBinder {

            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeSubscriptionRequest(SubscriptionRequest subscriptionRequest, SubscriptionRequestCallbacks callbacks) throws RemoteException {

                // Parcels come from the shared pool and are recycled in finally, so they return to
                // the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Writes the presence marker onTransact reads: 1 followed by the request's own
                    // parcel layout, or 0 alone for null.
                    if (subscriptionRequest != null) {
                        data.writeInt(1);
                        subscriptionRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A null callbacks is sent as a null binder.
                    data.writeStrongBinder(callbacks != null ? callbacks.asBinder() : null);
                    // Flag 0 makes this a two-way call that waits for onTransact on the other side
                    // to finish; the subscription result itself comes back later through
                    // callbacks.
                    mRemote.transact(TRANSACTION_executeSubscriptionRequest, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply in place of the
                    // no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getSubscriptions(String accessToken, GetSubscriptionsRequestCallbacks getSubscriptionsCallbacks) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(accessToken);

                    data.writeStrongBinder(getSubscriptionsCallbacks != null ? getSubscriptionsCallbacks.asBinder() : null);
                    mRemote.transact(TRANSACTION_getSubscriptions, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isApplicationAuthorizedInLorvivel(String appUid) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(appUid);

                    mRemote.transact(TRANSACTION_isApplicationAuthorizedInLorvivel, data, reply, 0);
                    reply.readException();

                    // Any nonzero int counts as true; the Stub writes 1 or 0.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getPermissions(String appUid, GetPermissionsRequestCallbacks callbacks) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(appUid);

                    data.writeStrongBinder(callbacks != null ? callbacks.asBinder() : null);
                    mRemote.transact(TRANSACTION_getPermissions, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

}
