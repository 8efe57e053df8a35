package com.galtarel.shamir;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What a device has and Robolectric doesn't: the Play services app and the Play Store, installed in
 * Robolectric's package manager under their package names, signed with the first certificate that the served
 * play-services-basement itself accepts (read from the library at run time), in a version it takes.
 */
public final class Device {

    private Device() {
    }

    public static void installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Object first = ((Object[]) certificates.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(first));
        install("com.android.vending", google);
        install("com.google.android.gms", google);
    }

    private static void install(String packageName, Signature signature) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        app.signatures = new Signature[]{signature};
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /**
     * Play services' location service, bound as the location API binds it: its broker hands the
     * service over, which answers the fused provider's last location with the one given.
     */
    public static void setLastLocation(final Location last) {
        final String descriptor = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
        final Binder locations = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // 21: getLastLocation(packageName), answered as a nullable parcelable.
                if (code != 21) {
                    return false;
                }
                data.enforceInterface(descriptor);
                reply.writeNoException();
                reply.writeInt(1);
                last.writeToParcel(reply, 0);
                return true;
            }
        };
        // The client checks the service's descriptor; with no local owner it calls it by transactions.
        locations.attachInterface(null, descriptor);
        IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
                callbacks.onPostInitComplete(0, locations, null);
            }
        };
        Intent bind = new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "com.google.android.location.internal.GoogleLocationManagerService"), broker);
    }

    /**
     * Signs the app's own package, as every installed app is (Robolectric leaves it unsigned).
     */
    public static void signApp() throws Exception {
        PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        app.signatures = new Signature[]{new Signature("3082")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
