/*
 * Wraps a native engine so that every native call runs as a task on a single-worker thread pool,
 * in submission order. The constructor queues the callback, config and persistence setup in that
 * order. Asynchronous calls go through executeOnThreadPoolAsync, which logs task exceptions.
 * Synchronous calls wait at most one second and return null on timeout or error. All public entry
 * points lock on Ratatouille.class, so every instance shares that lock. shutdown runs
 * shutdownCore, stops the pool and clears it, and any later call builds a new pool.
 */
package com.lorvivel.ratatouille;

import android.util.Log;

import com.lorvivel.ratatouille.channels.IRatatouilleChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Ratatouille {
    /**
     * Cached version string, filled lazily by getVersion and reloaded after each setConfig with
     * non-null JSON.
     */
    private String mVersion;
    /**
     * One core and one maximum thread over a 50-slot queue: a 51st pending task is rejected, and
     * executeOnThreadPoolAsync prints and drops it.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Loads the 'ratatouille' native library.
     */
    static {
        // A load failure is only printed; class initialization still completes.
        try {
            System.loadLibrary("ratatouille");
        }catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private RatatouilleClientCallback ratatouilleClientCallback;
    private RatatouilleConfig ratatouilleConfig;

    public Ratatouille(RatatouilleClientCallback ratatouilleClientCallback,
                       RatatouilleConfig ratatouilleConfig, RatatouillePersistence ratatouillePersistence) {
        // The pool is built first because every later step enqueues on it; FIFO order means
        // setClientCallbackCore runs before setConfigCore and initCore.
        synchronized (Ratatouille.class) {
            initThreadPool();
            setClientCallback(ratatouilleClientCallback);
            setConfig(ratatouilleConfig);
            init(ratatouillePersistence);
            if (this.ratatouilleClientCallback!=null) {
                // Returns the version cached by setConfig, or loads it synchronously when the
                // config was null or had no JSON.
                this.ratatouilleClientCallback.logMessage("Ratatouille created [version: "+getVersion()+"]");
            }
        }
    }

    private void initThreadPool() {
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(50);
        threadPoolExecutor = new ThreadPoolExecutor(1, 1, 3, TimeUnit.MINUTES, workQueue);
    }

    private void setClientCallback(final RatatouilleClientCallback ratatouilleClientCallback) {
        synchronized (Ratatouille.class) {
            // The field is set at once so logException can use the callback before the queued
            // native call has run.
            this.ratatouilleClientCallback = ratatouilleClientCallback;
            executeOnThreadPoolAsync(new Runnable() {
                @Override
                public void run() {
                    setClientCallbackCore(ratatouilleClientCallback);
                }
            });
        }
    }

    public void setConfig(final RatatouilleConfig ratatouilleConfig) {
        synchronized (Ratatouille.class) {
            this.ratatouilleConfig = ratatouilleConfig;
            // A null config or null JSON still replaces the field but skips the native update and
            // the version reload.
            if (this.ratatouilleConfig != null && this.ratatouilleConfig.toJson()!=null) {
                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        setConfigCore(ratatouilleConfig.toJson().toString());
                    }
                });
                // The forced reload is queued behind setConfigCore, so it runs on the worker after
                // the new config has been passed in.
                mVersion = getVersion(true);
            }
        }
    }

    private void init(final RatatouillePersistence ratatouillePersistence) {
        synchronized (Ratatouille.class) {
            // Persistence that is null or has null JSON skips initCore entirely.
            if (ratatouillePersistence!=null && ratatouillePersistence.toJson()!=null) {
                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("jdoe", "persistence : "+ratatouillePersistence.toJson().toString());
                        initCore(ratatouillePersistence.toJson().toString());
                    }
                });
            }
        }
    }

    public void updateChannelData(final RatatouilleChannelName channelName, final IRatatouilleChannelData channelData, final OnRatatouilleFinishedListener onRatatouilleFinishedListener) {
        synchronized (Ratatouille.class) {
            try {
                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        // The channel is identified by the enum constant's name; if either call
                        // throws, the wrapper logs it and the listener is not called.
                        updateChannelDataCore(channelName.name(),channelData.toJson().toString());
                        // The listener gets null because this path produces no RatatouilleResult.
                        if (onRatatouilleFinishedListener!=null) onRatatouilleFinishedListener.onFinish(null);
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread without the class-wide lock: a caller that holds it may be waiting
     * for work queued behind this call.
     */
    private RatatouilleResult execute() {
        return executeCore();
    }

    public String getVersion() {
        return getVersion(false);
    }

    private String getVersion(boolean forceReload) {
        // Only a null cache triggers a load, so if the synchronous call times out and returns
        // null, the next getVersion call tries again.
        if (mVersion==null || forceReload) {
            try {
                mVersion = executeOnThreadPoolSync(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return getVersionCore();
                    }
                });
            } catch (Exception e) {
                logException(e);
            }
        }
        return mVersion;
    }

    private void logException(Exception e) {
        if (ratatouilleClientCallback!=null) {
            // The stack trace goes to the client callback when one is set, and to standard error
            // otherwise.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            ratatouilleClientCallback.logMessage("ERROR: "+errors.toString());
        }
        else {
            e.printStackTrace();
        }
    }

    public void shutdown() {
        synchronized (Ratatouille.class) {
            try {
                // shutdownCore is queued behind any pending tasks; a timeout is logged inside
                // executeOnThreadPoolSync, so the pool is still shut down afterwards.
                executeOnThreadPoolSync(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        shutdownCore();
                        return null;
                    }
                });
                // shutdown lets already queued tasks finish; setting the field to null makes the
                // next call build a fresh pool.
                threadPoolExecutor.shutdown();
                threadPoolExecutor = null;
            }catch (Exception e) {
                logException(e);
            }
        }
    }

    private void executeOnThreadPoolAsync(final Runnable runnable) {
        synchronized (Ratatouille.class) {
            // Lazily rebuilds the pool after shutdown.
            if (threadPoolExecutor==null) {
                initThreadPool();
            }
            try {
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only Exception is caught here, so a failing task is logged and the
                        // worker moves on to the next task.
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                });
            } catch (Exception e) {
                // A rejection from a full queue lands here and the task is dropped.
                e.printStackTrace();
            }
        }
    }

    private <T> T executeOnThreadPoolSync(Callable<T> callable) {
        synchronized (Ratatouille.class) {
            if (threadPoolExecutor==null) {
                initThreadPool();
            }
            try {
                Future<T> future = threadPoolExecutor.submit(callable);
                // The one-second wait holds the class lock, so every other caller blocks too. On
                // timeout, null is returned while the task stays queued and may still run later.
                // For example, if queued work takes two seconds, getVersion returns null.
                T data = future.get(1, TimeUnit.SECONDS);
                return data;
            } catch (Exception e) {
                logException(e);
                return null;
            }
        }
    }

    public void executeAsync(final OnRatatouilleFinishedListener onRatatouilleFinishedListener) {
        synchronized (Ratatouille.class) {
            executeOnThreadPoolAsync(new Runnable() {
                @Override
                public void run() {
                    RatatouilleResult result = execute();
                    // The listener may be null, in which case the native result is discarded.
                    if (onRatatouilleFinishedListener!=null) onRatatouilleFinishedListener.onFinish(result);
                }
            });
        }
    }

    //************************************************* native methods ************************************************
    /**
     * Native methods implemented by the 'ratatouille' native library.
     */
    private native RatatouilleResult executeCore();
    private native String getVersionCore();
    private native void setConfigCore(String config);
    private native void setClientCallbackCore(RatatouilleClientCallback ratatouilleClientCallback);
    private native void initCore(String initParams);
    private native void updateChannelDataCore(String channelName, String json);
    private native void shutdownCore();
}
