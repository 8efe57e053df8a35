package com.galtarel.shamir;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric as the app's host, doing one step of a device's that Robolectric leaves off by
 * default: the manifest's content providers are created before Application.onCreate (the Facebook
 * SDK initialises itself from its provider, and ShamirApplication.onCreate relies on that). Each test
 * also starts as a new process does, without the support library's cache of JobIntentService
 * enqueuers, which would otherwise keep the job scheduler of an earlier test's application.
 */
public class AppTestRunner extends RobolectricTestRunner {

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
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
