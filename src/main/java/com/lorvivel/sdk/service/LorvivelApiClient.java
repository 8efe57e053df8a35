/*
 * Binds to a service in a named package, turns the returned binder into an ILorvivelServiceBinder
 * and reports success or failure through ConnectionCallbacks. connect starts the bind and posts a
 * timeout on a main-looper Handler. The ServiceConnection then calls serviceConnected or
 * serviceDisconnected, which store or clear the binder and cancel the timeout. The flags
 * mConnecting, mAborted and mBound track the attempt, so a connection that arrives after a timeout
 * is not reported and disconnect only unbinds a bind it made.
 */
package com.lorvivel.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.sdk.util.Builder;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.api.LorvivelManager2;

public class LorvivelApiClient {

    /**
     * Milliseconds connect waits for the service before reporting failure; both constructors set
     * 60000.
     */
    private final long mTimeout;

    protected Context mContext;

    protected ILorvivelServiceBinder mLorvivelServiceBinder = null;

    protected ConnectionCallbacks mConnectionCallbacks;

    protected boolean mConnecting;

    protected boolean mAborted;

    private Handler mHandler;

    private boolean mBound = false;

    private String mAppUid = null;

    private String mAppSecret = null;

    /**
     * Leaves the context and callbacks null; connect dereferences mContext, so a subclass must set
     * it first.
     */
    protected LorvivelApiClient() {
        mTimeout = 60000;
    }

    @Deprecated
    public LorvivelApiClient(Builder builder) {
        mContext = builder.getContext();
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mTimeout = 60000;
        mConnecting = false;
        mAborted = false;
    }

    @Deprecated
    protected ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceConnected(service);
        }
    };

    @Deprecated
    private void serviceDisconnected() {
        mLorvivelServiceBinder = null;
        mConnecting = false;
        removeAllDelayedRunnables();
    }

    @Deprecated
    protected void serviceConnected(IBinder service) {
        mLorvivelServiceBinder = ILorvivelServiceBinder.Stub.asInterface(service);
        mConnecting = false;

        removeAllDelayedRunnables();

        // If the timeout already fired, the binder is still stored and isConnected becomes true,
        // but onConnected is not called for this attempt.
        if (!mAborted && mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected();
        }
    }

    @Deprecated
    public void connect() {
        connect("com.lorvivel.weave");
    }

    @Deprecated
    public void connect(String specifyLorvivelPackageName) {

        // Clears the abort left by an earlier timed-out attempt so that this attempt can report
        // onConnected.
        mAborted = false;

        if (mServiceConnection == null) {
            throw new IllegalStateException("you are not allowed to call connect() without specifying connection callbacks!");
        }

        // Created once on the main looper and reused, so the timeout runs on the main thread.
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }

        if (mContext != null && LorvivelUtils.isRegistered(mContext)) {
            LorvivelManager2.getInstance().startBackgroundServices(mContext.getApplicationContext());
        }


        mConnecting = true;
        // Cancels a timeout from an earlier attempt so that only one is pending.
        removeAllDelayedRunnables();
        // Give up if the service has not connected within the timeout
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires only if still connecting, so a connect that already failed or succeeded
                // stays silent. The attempt is marked aborted before error code 4 is reported.
                if (!isConnected() && mConnecting) {
                    final int internalError = 4;
                    mAborted = true;
                    mConnecting = false;

                    if (mConnectionCallbacks != null) {
                        mConnectionCallbacks.onFailedToConnect(internalError);
                    }
                }
            }
        }, mTimeout);


        Intent i = new Intent();
        i.setComponent(new ComponentName(specifyLorvivelPackageName, "com.lorvivel.android.service.LorvivelService"));
        // On this early return and in the catch below, the posted timeout stays queued, but
        // mConnecting is false, so it does nothing when it runs.
        if (!Utils.isPackageInstalled(specifyLorvivelPackageName, mContext)) {
            if (mConnectionCallbacks != null) {
                mConnectionCallbacks.onFailedToConnect(4);
            }
            mConnecting = false;
            return;
        }

        try {
            // BIND_AUTO_CREATE starts the service if needed; mBound lets disconnect unbind even
            // before onServiceConnected arrives.
            mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBound = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mConnectionCallbacks != null) {
                mConnectionCallbacks.onFailedToConnect(4);
            }
            mConnecting = false;
        }

    }

    @Deprecated
    protected void removeAllDelayedRunnables() {
        if (mHandler != null) {
            // A null token removes every callback posted to this handler, which here means the
            // pending timeout.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Deprecated
    public void disconnect() {
        try {
            // Any exception from unbindService is printed and ignored, and the local state below
            // is cleared either way.
            if (mBound || isConnected()) {
                mBound = false;
                mContext.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeAllDelayedRunnables();
        mLorvivelServiceBinder = null;
        mConnecting = false;
    }

    @Deprecated
    public ILorvivelServiceBinder getLorvivelServiceBinder() {
        return mLorvivelServiceBinder;
    }

    @Deprecated
    public boolean isConnected() {

        // True only while a binder is stored, that is after onServiceConnected and before
        // disconnect or onServiceDisconnected.
        if (mServiceConnection == null || mLorvivelServiceBinder == null) {
            return false;
        }

        return true;
    }

    @Deprecated
    public boolean isConnecting() {
        return mConnecting;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAppUid(String appUid) {
        mAppUid = appUid;
    }

    @Deprecated
    public String getAppUid() {
        return mAppUid;
    }

    public void setAppSecret(String appSecret) {
        this.mAppSecret = appSecret;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    @Deprecated
    public interface ConnectionCallbacks {

        /**
         * Callback invoked when the service was connected successfully
         */
        void onConnected();

        /**
         * Callback invoked when we get connection error.
         *
         * @param errorCode reason for failure
         */
        void onFailedToConnect(int errorCode);

    }

}
