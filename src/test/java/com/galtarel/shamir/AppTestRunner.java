package com.galtarel.shamir;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Robolectric as the app's host, doing one step of a device's that Robolectric leaves off by
 * default: the manifest's content providers are created before Application.onCreate (the Facebook
 * SDK initialises itself from its provider, and ShamirApplication.onCreate relies on that). Each test
 * also starts as a new process does, without the support library's cache of JobIntentService
 * enqueuers, which would otherwise keep the job scheduler of an earlier test's application.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final Executor FACEBOOK_EXECUTOR = Executors.newCachedThreadPool();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Field enqueuers = sandbox.getRobolectricClassLoader().loadClass("android.support.v4.app.JobIntentService").getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Facebook's install ping waits on Play services' advertising-id service, which nothing
        // answers here, so each start leaves a thread waiting for good: on an executor of its own
        // they don't use up AsyncTask's pool, which the app's background work shares.
        Class<?> facebook = sandbox.getRobolectricClassLoader().loadClass("com.facebook.FacebookSdk");
        facebook.getMethod("setExecutor", Executor.class).invoke(null, FACEBOOK_EXECUTOR);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
