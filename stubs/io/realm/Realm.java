// Stand-in for Realm's io.realm.Realm: an in-memory object store, one per configuration file, with write transactions.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /**
     * The objects kept under one configuration. Every Realm instance of that configuration shares
     * it, and the write lock lets one transaction at a time change it.
     */
    static final class Store {

        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> rows = new HashMap<>();

        synchronized List<RealmObject> rows(Class<?> type) {
            List<RealmObject> list = rows.get(type);
            return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
        }

        synchronized void add(RealmObject object) {
            List<RealmObject> list = rows.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                rows.put(object.getClass(), list);
            }
            list.add(object);
        }

        synchronized boolean remove(RealmObject object) {
            List<RealmObject> list = rows.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        return true;
                    }
                }
            }
            return false;
        }

        synchronized boolean contains(RealmObject object) {
            List<RealmObject> list = rows.get(object.getClass());
            if (list != null) {
                for (RealmObject row : list) {
                    if (row == object) {
                        return true;
                    }
                }
            }
            return false;
        }

        synchronized void removeAll(Class<?> type) {
            rows.remove(type);
        }

        synchronized Map<Class<?>, List<RealmObject>> copy() {
            Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : rows.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }

        synchronized void replace(Map<Class<?>, List<RealmObject>> saved) {
            rows.clear();
            rows.putAll(saved);
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private final RealmConfiguration configuration;
    private boolean closed;
    // What a cancelled transaction puts back: the rows and every row's field values at its start.
    private Map<Class<?>, List<RealmObject>> savedRows;
    private Map<RealmObject, Object[]> savedValues;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store found = STORES.get(configuration.path);
            if (found == null) {
                found = new Store();
                STORES.put(configuration.path, found);
            }
            store = found;
        }
    }

    /**
     * Realms live in the app's files folder, so each install (and each Robolectric test, which
     * gets its own folder) starts empty. The default configuration becomes "default.realm" there.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File directory() {
        return directory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A transaction still open on this instance is cancelled.
     */
    public void close() {
        if (savedRows != null) {
            cancel();
        }
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (savedRows == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (savedRows != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        savedRows = store.copy();
        savedValues = new IdentityHashMap<>();
        for (List<RealmObject> rows : savedRows.values()) {
            for (RealmObject row : rows) {
                savedValues.put(row, row.values());
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    private void cancel() {
        store.replace(savedRows);
        for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
            entry.getKey().restore(entry.getValue());
        }
        endTransaction();
    }

    private void endTransaction() {
        savedRows = null;
        savedValues = null;
        store.writeLock.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
        object.store = store;
        store.add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.removeAll(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Commits when the body returns and cancels everything it changed when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (savedRows != null) {
                cancel();
            }
            throw e;
        }
        if (savedRows != null) {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * The write runs later on this thread's looper (at once where the thread has none) with its
     * own instance, so closing this one does not stop it; then onSuccess or onError is called.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final RealmConfiguration target = configuration;
        Runnable write = new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm(target);
                Throwable failure = null;
                try {
                    realm.executeTransaction(transaction);
                } catch (RuntimeException | Error e) {
                    failure = e;
                } finally {
                    realm.close();
                }
                if (failure == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(failure);
                } else {
                    throw new RuntimeException("Async transaction failed", failure);
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(write);
        } else {
            write.run();
        }
    }
}
