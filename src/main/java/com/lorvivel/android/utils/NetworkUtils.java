package com.lorvivel.android.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorvivel.android.object.Node2;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.BluetoothScanner;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.Task;
import com.lorvivel.api.WifiScanner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {

		boolean isNetworkAvailable = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return false;
			}

			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			isNetworkAvailable = (activeNetworkInfo != null) && (activeNetworkInfo.isConnected());

			if (!isNetworkAvailable) {
				if (!isWifiEnabled(context)) {
					SensorsManager.getInstance().broadcastSensorState(context.getApplicationContext(), SensorType.wifi, false);
				}

				if (!isMobileDataEnabled(context)) {
					SensorsManager.getInstance().broadcastSensorState(context.getApplicationContext(), SensorType.network, false);
				}
			}
		} catch (Exception e) {
			if (context != null) {
				Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils",
						"isNetworkAvailable()", e);
			}
		}

		return isNetworkAvailable;
	}

	public static boolean isConnectedToRouter(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				return networkInfo.isConnected();
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.getInstance(context.getApplicationContext()).logException(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils",
					"isConnectedToRouter()", e);
		}
		return false;
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context) && isMobileDataEnabled(context);
	}

	/**
	 * Gives the RSSI (Received Signal Strength Indicator)
	 *
	 * @param c The Context
	 * @return RSSI
	 */
	public static int getWifiRssi(Context c) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm != null && wm.getConnectionInfo() != null) {
			return wm.getConnectionInfo().getRssi();
		}
		return -127; // default value
	}

	/**
	 * Check if WIFI is turned on
	 *
	 * @param c The Context
	 * @return true if WIFI is turned on, false otherwise
	 */
	public static boolean isWifiEnabled(Context c) {
		boolean isWifiOn = false;
		if (Build.VERSION.SDK_INT < 17) {
			WifiManager wfManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			isWifiOn = wfManager != null && wfManager.isWifiEnabled();
		} else {

			try {
				isWifiOn = Settings.Global.getInt(c.getContentResolver(), Settings.Global.WIFI_ON) != 0;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isWifiOn;
	}

	/**
	 * Checking to see if Bluetooth is turned on in this device.
	 *
	 * @return true if Bluetooth is enabled
	 */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			return false;
		} else if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Checking to see if Bluetooth LE is supported in this device.
	 *
	 * @param context The context of your app
	 * @return true if Bluetooth LE is supported
	 */
	public static boolean isBluetoothLeSupported(Context context) {
		if (Build.VERSION.SDK_INT < 18) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}

		BluetoothManager bm = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		if (bm != null) {
			return (bm.getAdapter() != null);
		}
		return false;
	}

	public static String getGatewayIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			DhcpInfo d = wifiManager.getDhcpInfo();
			try {
				InetAddress stringAddress = InetAddress.getByAddress(intToBytes(d.gateway));
				String[] temp = stringAddress.getHostAddress().split("\\.");
				String gatewayIp = "";
				for (int i = temp.length - 1; i >= 0; i--) {
					gatewayIp += temp[i];
					if (i != 0) {
						gatewayIp += '.';
					}
				}
				return gatewayIp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Converts int to byte array
	 */
	public static byte[] intToBytes(int i) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(i);
		dos.flush();
		return bos.toByteArray();
	}

	/**
	 * Enables Bluetooth LE programmatically. This method is using a deprecated API.
	 * You may want  to encourage users to enable it manually. This method requires the BLUETOOTH_ADMIN
	 * permission to be included in the AndroidManifest.xml in order to work.
	 *
	 * @param context The context of your app.
	 */
	public static void enableBluetoothLe(Context context) {
		if (context == null) {
			return;
		}
		try {
			PackageManager pm = context.getPackageManager();
			if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				return;
			}
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				bluetoothAdapter.enable();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Check if mobile data is enabled
	 *
	 * @param c The Context
	 * @return true if mobile data is enabled, false otherwise
	 */
	public static boolean isMobileDataEnabled(Context c) {
		boolean isMobileDataEnabled = true;

		final ConnectivityManager conman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass;
		Method method;
		try {
			conmanClass = Class.forName(conman.getClass().getName());
			method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			isMobileDataEnabled = (Boolean) method.invoke(conman);
		} catch (Exception e) {
			// hidden API not available; assume enabled
		}
		return isMobileDataEnabled;
	}

	public static String getWifiBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo w = wifiManager.getConnectionInfo();
			if (w == null) {
				return null;
			} else if (!NetworkUtils.isConnectedToRouter(context)) {
				return null;
			}
			return removeQuotes(w.getBSSID());
		}
		return null;
	}

	public static String removeQuotes(String originalString) {
		return (originalString != null ? originalString.replace("&quot;", "").replace("\"", "") : originalString);
	}

	public static String getWifiMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo w = wifiManager.getConnectionInfo();
			if (w == null) {
				return null;
			}
			return w.getMacAddress();
		}
		return null;
	}

	public static String join(String[] a, String d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			sb.append(a[i]);
			if (i < a.length - 1) {
				sb.append(d);
			}
		}
		return sb.toString();
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "UnknownVersion";
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static Node2 createDeviceEntity(Context context) {
		Node2 deviceEntity = new Node2();
		deviceEntity.deviceId = getWifiMacAddress(context);
		deviceEntity.nodeType = context.getString(R.string.lorvivel_sdk_node_type_android);
		deviceEntity.name = "device";
		deviceEntity.vendor = context.getString(R.string.lorvivel_sdk_vendor_phone);
		deviceEntity.typeCode = 5;
		deviceEntity.categoryCode = 2;
		deviceEntity.model = Build.MODEL;
		deviceEntity.macAddress = getWifiMacAddress(context);
		deviceEntity.ipAddress = getLocalIpAddress();
		return deviceEntity;
	}

	public static String getLocalIpAddress() {
		try {
			for (Iterator<NetworkInterface> en = Collections.list(NetworkInterface
							.getNetworkInterfaces()).iterator(); en.hasNext(); ) {
				NetworkInterface ni = en.next();
				for (Iterator<InetAddress> ab = Collections.list(ni.getInetAddresses()).iterator(); ab.hasNext(); ) {
					InetAddress inetAddress = ab.next();
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddress = inetAddress.getHostAddress().toUpperCase();
						if (inetAddress instanceof Inet4Address) {
							return ipAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static Object getNodeTypeName(Node2 node) {
		if (node.isDevice()) {
			return "device";
		} else if (node.isPerson()) {
			return "person";
		} else if (node.isLocation()) {
			return "location";
		}
		return null;
	}

	public static boolean hasStepDetector(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PackageManager packageManager = context.getPackageManager();
			return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
		} else {
			return false;
		}  	}

	public static float getBatteryLevel(Context context) {
		return SdkPreferences.getInstance(context).getPreferences().getFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", 0);
	}

	public static void saveBatteryLevel(Context context) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int rawlevel = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
			if (rawlevel >= 0 && scale > 0) {
				float level = (float) rawlevel / scale;
				SdkPreferences.getInstance(context).getEditor().putFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", level).commit();
			}
		}
	}


	public static boolean hasPermission(Context context, String permission) {
		int result = ContextCompat.checkSelfPermission(context, permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isWeaveInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(
					ServerConfig.isStaging ? "com.lorvivel.weave.staging" : "com.lorvivel.weave",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isWeaveReady(Context context) {
		return isWeaveInstalled(context) && SdkPreferences.getInstance(context).isWeaveLoggedIn();
	}

	public static void loadImageUrl(CircleImageView imageView, String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			imageView.setImageUrl(imageUrl);
		}
	}

	public static boolean isPluggedIn(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        if (intent != null) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                return true;
            }
        }

	    return false;
	}

    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        } else {
            char c = s.charAt(0);
            return Character.toUpperCase(c) + s.substring(1, s.length());
        }
    }

    public static String decapitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        } else {
            char c = s.charAt(0);
            return Character.toLowerCase(c) + s.substring(1, s.length());
        }
    }

	public static SyncSource getSyncSource(Intent intent) {
		if (intent == null) {
			return SyncSource.ErrorCantExtractSource;
		}
		try {

			int syncSourceValue = intent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE",
					(SyncSource.ErrorCantExtractSource).ordinal());
			return SyncSource.values()[syncSourceValue];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return SyncSource.ErrorCantExtractSource;
	}

	public static boolean isWeaveApp(Context context) {
		return "com.lorvivel.weave".equals(context.getPackageName()) ||
				"com.lorvivel.weave.staging".equals(context.getPackageName());
	}

    public static boolean isOreoAndTargetsApi26(Context context) {
        boolean appTargetsApi26 = false;

        try {
	        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
	        appTargetsApi26 = appInfo != null && appInfo.targetSdkVersion >= Build.VERSION_CODES.O;
        } catch (Exception e) {
	        Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS,
			        "Utils", "isOreoAndSDKTarget26", e);
        }

        return (appTargetsApi26  && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O));
    }

    public static ComponentName getHostStateReceiver(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent lorvivelStateAlertIntent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT");
            List<ResolveInfo> broadcastReceivers = pm.queryBroadcastReceivers(lorvivelStateAlertIntent,
                    0);
            if (broadcastReceivers == null || broadcastReceivers.isEmpty())
                return null;
            return new ComponentName(context, broadcastReceivers.get(0).activityInfo.name);
        } catch (Exception e) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.UTILS,
                    "Utils", "getHostLorvivelStateReceiver()", e);
        }

        return null;
    }

	public static void triggerSync(@NonNull final Context context, final SyncSource source) {
		GoogleApiClientWrapper.getInstance(context).setSyncSource(source);
		WifiScanner.getInstance().scan(context, true, new Task() {
			@Override
			public void run() {
				SyncManager.getInstance().sync(context, true, source, SyncType.SILENT_PUSH_A_POINTS);
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			BluetoothScanner.getInstance().startScan(context, true, new Task() {
				@Override
				public void run() {
					SyncManager.getInstance().sync(context, true, source, SyncType.BLE);
				}
			});
		}
		SyncManager.getInstance().sync(context, true, source, SyncType.USER_ATTRS);
	}

    /**
     * True when the host app ships the SDK's status bar icon (lorvivel_sdk_notification_status_icon);
     * otherwise notifications use a system icon.
     */
    public static boolean useSdkNotificationIcon(Context context) {
        return context.getResources().getIdentifier("lorvivel_sdk_notification_status_icon", "drawable", context.getPackageName()) != 0;
    }

    /**
     * The approval code that engagements carry. This build is given none, so it is empty.
     */
    public static String getApprovalCode() {
        return "";
    }

    public static String getSdkVersion() {
        //Do not edit this!
        return "5.1.0";
    }
}
