package com.galtarel.shamir.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.app.AppBackend;
import backend.sdk.SdkBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;

/**
 * The start command (README): boots the app as a device does, under Robolectric, with the two
 * backend stand-ins running on 127.0.0.1 and the settings pointing the app and the SDK at them.
 * Robolectric creates the Application that the manifest names; this class does the device's part:
 * it opens the launcher activity by its MAIN/LAUNCHER intent, lets the main looper run, follows the
 * screens that start, prints each one's visible texts and saves a picture of the last under target/.
 * Not a test: surefire's default patterns leave it out; README's start command runs main.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        for (String name : new String[]{"com.galtarel.shamir.ShamirApplication", "com.galtarel.shamir.ui.activities.SplashActivity"}) {
            try {
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " does not compile yet, so the app can't start");
                System.exit(1);
            }
        }
        try {
            System.out.println("START: app backend stand-in at " + AppBackend.startOnce().url());
            SdkBackend sdkBackend = SdkBackend.start();
            System.setProperty("lorvivel.backend.url", sdkBackend.url());
            System.out.println("START: SDK backend stand-in at " + sdkBackend.url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println("START failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Device.installPlayServices();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            System.out.println("START: the manifest names no launcher activity");
            return;
        }
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        launcher.setClassName(pkg, name);
        Activity shown = Robolectric.buildActivity(cls, launcher).setup().get();
        for (int screen = 0; screen < 4; screen++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            print(shown);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(nextCls, next).setup().get();
        }
        View root = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: picture saved to " + png.getAbsolutePath());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("START: showing " + activity.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  text: ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
