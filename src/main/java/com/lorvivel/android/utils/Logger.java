/*
 * Writes log entries to a database table on one background thread. log and logException build a
 * LogEntryBuilder, which stamps the time, process and thread and formats all fields into one
 * colon-separated line. It queues the line only when its level passes the SdkPreferences threshold
 * and the force flag is set. writeEntry then runs on the executor, prefixes a readable timestamp
 * and hands the line to LogTable. The deprecated logMessage and logApiRequest skip that filter and
 * queue directly, and tasks beyond the 500-slot queue are dropped by the empty rejection handler.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.database.LogTable;
import com.lorvivel.api.SdkPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Logger {
    private static Logger instance;

    /**
     * Order matters: a lower ordinal is more severe, and an entry passes when its ordinal is at
     * most the configured one. With WARNING (2) configured, ERROR (1) passes and INFO (3) is
     * dropped.
     */
    public enum Level {
        ASSERT,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }

    public enum Category {
        DEFAULT,
        SERVICE,
        JOB_SERVICE,
        COMMAND,
        RECEIVER,
        AUTHENTICATION,
        DATABASE,
        DATA,
        SUBSCRIPTION,
        RATATOUILLE_NATIVE,
        GEOFENCE,
        UTILS,
        EXECUTOR,
        NETWORK,
        ENGAGEMENT,
        SYNC_MANAGER,
        SYSTEM,
        EXTERNALS,
    }

    public enum Type {
        DEFAULT,
        CALLBACK,
        RAT,
        LOCATION,
        EXCEPTION,
        SCAN,
        SYNC,
        PENDING_COMMAND,
        WAKEUP,
        AR,
        STORAGE,
        SENSOR,
        STATE,
        LORVIVEL,
        NETWORK,
        MONITORING
    }

    /**
     * Holds the application context, so the long-lived singleton keeps no activity alive.
     */
    private Context context;

    private SharedPreferences preferences;

    private ThreadPoolExecutor executor;

    private String logDirectory;

    private Logger(Context context) {
        this.context = context.getApplicationContext();
        // Only exposed through getLogDirectory; nothing in this class writes files there.
        logDirectory = context.getFilesDir().getAbsolutePath() + "/logs/";
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A single worker thread runs queued writes one at a time in submission order.
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(500), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

            }
        });
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    /**
     * The first caller's context fixes the instance, and contexts passed later are ignored.
     */
    public static Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger(context);
        }
        return instance;
    }

    @Deprecated
    public void logMessage(final String tag, final String message) {
        writeEntry(tag, message, null);
    }

    /**
     * The readable timestamp is taken when the task runs, not when it is queued, so it can lag
     * behind a backlog; a null category is stored as DEFAULT.
     */
    private void writeEntry(final String tag, final String message, final Category category) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String timestamp = currentTimestamp();
                String logEntry = timestamp + ", " + message;
                LogTable.getInstance().logEvent(context, category == null ? Category.DEFAULT : category, tag, logEntry);
            }
        });
    }

    @Deprecated
    public void logApiRequest(final String path, final int method, final boolean success) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String methodName = "";
                // Method codes 0 to 3 map to HTTP verbs, and any other code leaves the name empty:
                // method 5, path "/x" and success give "/x()----Success".
                switch (method) {
                    case 0:
                        methodName = "GET";
                        break;
                    case 1:
                        methodName = "POST";
                        break;
                    case 2:
                        methodName = "PUT";
                        break;
                    case 3:
                        methodName = "DELETE";
                        break;
                }

                String description = path + "(" + methodName + ")----" + (success ? "Success" : "Failure");
                // Each entry carries both the formatted local time and epoch seconds.
                long timestamp = System.currentTimeMillis() / 1000;
                String logEntry = "ApiRequest, " + currentTimestamp() + ", " + String.valueOf(timestamp) + ", " + description;
                LogTable.getInstance().logEvent(context, Category.DEFAULT, "API", logEntry);
            }
        });
    }

    private String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = simpleDateFormat.format(calendar.getTime());
        return timestamp;
    }

    /**
     * Uses the stored application context; the static overload below converts the caller's context
     * instead.
     */
    public synchronized void log(final Level level, final Category category, final Type type, final String tag, final String message, final String more) {
        new LogEntryBuilder().setLevel(level).setCategory(category).setType(type).setTag(tag).setMessage(message).setDetails(more).send(context);
    }

    public static synchronized void log(final Context context, final Level level, final Category category, final Type type, final String tag, final String message, final String more) {
        new LogEntryBuilder().setLevel(level).setCategory(category).setType(type).setTag(tag).setMessage(message).setDetails(more).send(context.getApplicationContext());
    }

    public void logException(final Level level, final Category category, final String tag, final String message, final Throwable e) {
        logException(context, level, category, tag, message, e);
    }

    /**
     * Builds the details as throwable.toString() followed by "\tat " and each stack frame, with no
     * line breaks, so the whole trace is one entry of type EXCEPTION. A null throwable throws
     * NullPointerException.
     */
    public static synchronized void logException(final Context context, final Level level, final Category category, final String tag, final String message, final Throwable throwable) {
        StringBuilder builder = new StringBuilder(throwable.toString());
        for (StackTraceElement traceElement : throwable.getStackTrace()) {
            builder.append("\tat ");
            builder.append(traceElement);
        }
        log(context, level, category, Type.EXCEPTION, tag, message, builder.toString());
    }

    /**
     * Defaults are VERBOSE, DEFAULT and DEFAULT, so an unset level is the least severe and the
     * most likely to be filtered out.
     */
    private static class LogEntryBuilder {
        private Level level = Level.VERBOSE;
        private Category category = Category.DEFAULT;
        private Type type = Type.DEFAULT;
        private String tag;
        private String message;
        private String details;
        private final Object lock = new Object();
        private long timestamp;
        private int processId;
        private long threadId;

        /**
         * Timestamp in seconds, process id and thread id are captured on the caller's thread,
         * before the entry is queued.
         */
        public LogEntryBuilder() {
            timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
            processId = android.os.Process.myPid();
            threadId = Thread.currentThread().getId();
        }

        public LogEntryBuilder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public LogEntryBuilder setCategory(Category category) {
            this.category = category;
            return this;
        }

        public LogEntryBuilder setType(Type type) {
            this.type = type;
            return this;
        }

        public LogEntryBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogEntryBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LogEntryBuilder setDetails(String details) {
            this.details = details;
            return this;
        }

        @Override
        public String toString() {
            // Produces "time : pid-tid : LEVEL : CATEGORY : TYPE : tag : message : details". An
            // empty tag, message or details is left out together with its separator, so a line
            // without details ends in " : " after the message.
            StringBuilder builder = new StringBuilder(String.valueOf(timestamp));

            builder.append(" : ");
            builder.append(String.valueOf(processId));
            builder.append("-");
            builder.append(String.valueOf(threadId));
            builder.append(" : ");
            builder.append(level);
            builder.append(" : ");
            builder.append(category);
            builder.append(" : ");
            builder.append(type);
            builder.append(" : ");

            if (!TextUtils.isEmpty(tag)) {
                builder.append(tag);
                builder.append(" : ");
            }

            if (!TextUtils.isEmpty(message)) {
                builder.append(message);
                builder.append(" : ");
            }

            if (!TextUtils.isEmpty(details)) {
                builder.append(details);
            }

            return builder.toString();
        }

        /**
         * Reads the threshold and the force flag from SdkPreferences on every send, and both must
         * pass. The level name becomes the tag given to writeEntry, and any exception is printed
         * and swallowed, so logging never throws back into the caller.
         */
        public void send(Context context) {
            try {
                synchronized (lock) {
                    String categoryName = category.name();
                    Logger logger = Logger.getInstance(context);
                    Level logLevel = SdkPreferences.getInstance(context).getLogLevel();
                    boolean isLoggingEnabled = SdkPreferences.getInstance(context).shouldSendBackgroundLogForce();
                    if (level.ordinal() <= logLevel.ordinal() && isLoggingEnabled) {
                        logger.writeEntry(level.name(), this.toString(), category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
