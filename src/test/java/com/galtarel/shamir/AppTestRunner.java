package com.galtarel.shamir;

import com.google.android.gms.common.internal.GmsClientSupervisor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Robolectric as the app's host, doing one step of a device's that Robolectric leaves off by
 * default: the manifest's content providers are created before Application.onCreate (the Facebook
 * SDK initialises itself from its provider, and ShamirApplication.onCreate relies on that). Each
 * test starts as a new process does, with no job work left (JobWork).
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final Executor FACEBOOK_EXECUTOR = Executors.newCachedThreadPool();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test class runs as its own process: in a sandbox of its own, where no other class's tests
     * have left static state (the SDK's singletons and the device services that they hold).
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(getTestClass().getName() + "$Process").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Facebook's install ping waits on Play services' advertising-id service, which nothing
        // answers here, so each start leaves a thread waiting for good: on an executor of its own
        // they don't use up AsyncTask's pool, which the app's background work shares.
        Class<?> facebook = sandbox.getRobolectricClassLoader().loadClass("com.facebook.FacebookSdk");
        facebook.getMethod("setExecutor", Executor.class).invoke(null, FACEBOOK_EXECUTOR);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // A new process: no job work, nor the job schedulers of earlier tests' applications, nor
        // the Play services binding supervisor that keeps the first one's context and bindings.
        sandbox.bootstrappedClass(JobWork.class).getMethod("reset").invoke(null);
        Field supervisor = sandbox.bootstrappedClass(GmsClientSupervisor.class).getDeclaredField("zzdq");
        supervisor.setAccessible(true);
        supervisor.set(null, null);
    }
}
