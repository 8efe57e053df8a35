package com.lorvivel.api;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks one after another on a thread of its own, each under its name.
 */
public class TaskRunner {

    private static TaskRunner instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void execute(final Context context, final String name, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(name);
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, name, "execute()", e);
                }
            }
        });
    }
}
