package com.galtarel.shamir;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the app's host, doing one step of a device's that Robolectric leaves off by
 * default: the manifest's content providers are created before Application.onCreate (the Facebook
 * SDK initialises itself from its provider, and ShamirApplication.onCreate relies on that). Each
 * test starts as a new process does, with no job work left (JobWork).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // A new process: no job work, nor the job schedulers of earlier tests' applications.
        sandbox.bootstrappedClass(JobWork.class).getMethod("reset").invoke(null);
    }
}
