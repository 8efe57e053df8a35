/*
 * Lets the user pick a brand from a list fetched by the SIM's country, then stores the choice and
 * moves on to LaunchActivity. afterInit runs after init has bound the views, so the Next button,
 * the listeners and the RecyclerView adapter all exist before the server request starts. The
 * request's callbacks fill mBrandItemsList and push it to the adapter. A row click stores the item
 * in mSelectedBrandItem, enables Next and marks only that item as selected. Next saves the brand
 * id to SecurePreferences and the item to Realm, then finishes; a popup menu option opens
 * OjoliBackDoorDialogFragment, whose button takes the same save path with a built item.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryResultsResponse;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.adapters.BrandSelectionAdapter;
import com.galtarel.shamir.ui.dialogs.OjoliBackDoorDialogFragment;
import com.galtarel.shamir.ui.interfaces.IBrandSelectionCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

public class BrandSelectionActivity extends BaseActivity {

    /**
     * Kept so showBackDoorDialog can skip opening a second dialog while this one is still showing.
     */
    private OjoliBackDoorDialogFragment mOjoliBackDoorDialogFragment = null;

    private ImageView mImgFloatMenu;
    private TextView mTvNext;
    private RecyclerView mRecyclerView;

    /**
     * Null until the country request succeeds with a non-null response. The adapter receives this
     * same list, and selection flags are set on its items in place.
     */
    private ArrayList<GetEcpByCountryBrandItemResponse> mBrandItemsList = null;
    private BrandSelectionAdapter mBrandSelectionAdapter;
    /**
     * Set by a row click or by the dialog callback; the Next click refuses to continue while it is
     * null.
     */
    private GetEcpByCountryBrandItemResponse mSelectedBrandItem = null;

    @Override
    protected void init() {
        mTvNext = (TextView) findViewById(R.id.tvNext);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        mImgFloatMenu = (ImageView) findViewById(R.id.imgFloatMenu);
    }

    @Override
    protected void afterInit() {
        setViewsBehavior();
        setClickListeners();
        initRecycleView();
        // Runs last because the response callbacks call updateAdapter, which needs the adapter
        // created in initRecycleView.
        getDataFromWs();
    }

    private void setViewsBehavior() {
        setNextButtonDisabled();
    }

    private void setNextButtonDisabled() {
        mTvNext.setBackgroundResource(R.drawable.shape_onboarding_next_disabled);
        mTvNext.setTextColor(ContextCompat.getColor(this, R.color.warm_grey_3));
    }

    private void setNextButtonEnabled() {
        mTvNext.setBackgroundResource(R.drawable.shape_onboarding_next);
        mTvNext.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void setClickListeners() {
        mImgFloatMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupMenu();
            }
        });

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only looks disabled at start and stays clickable, so this null check
                // is what blocks continuing without a choice.
                if (mSelectedBrandItem != null) {
                    FirebaseAnalyticsManager.getInstance().logEvent("ECP", "Next", null);
                    saveBrandDataAndOpenNextActivity();
                } else {
                    toast("Please select a brand");
                }
            }
        });


    }

    /**
     * The brand id goes to preferences and the full item to Realm before the next screen starts.
     * This activity is then finished, so Back does not return here.
     */
    private void saveBrandDataAndOpenNextActivity() {
        SecurePreferences.getInstance().setBrandId(mSelectedBrandItem.getBrandId());
        RealmHelper.getInstance().saveSelectedBrandModel(mSelectedBrandItem);
        openLaunchActivity();
    }

    private void openLaunchActivity() {
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }

    private void openPopupMenu() {
        PopupMenu popup = new PopupMenu(this, mImgFloatMenu, Gravity.CENTER);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_brand_selection, popup.getMenu());

        MenuItem menuBackDoor = popup.getMenu().findItem(R.id.menuPermissionOnly);
        menuBackDoor.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showBackDoorDialog();

                return true;
            }
        });

        popup.show();
    }

    private void showBackDoorDialog() {
        // Repeated menu taps while the dialog is up do nothing, so dialogs never stack.
        if (mOjoliBackDoorDialogFragment != null && mOjoliBackDoorDialogFragment.isShowing()) {
            return;
        }

        mOjoliBackDoorDialogFragment = OjoliBackDoorDialogFragment.newInstance(new I_DialogFragmentCallback() {
            @Override
            public void onDialogButtonCallback() {
                // Builds a selection that is not in the list, with brand id 10 and the app-name
                // string, then saves it the same way as a row choice.
                mSelectedBrandItem = new GetEcpByCountryBrandItemResponse();
                mSelectedBrandItem.setBrandId(10);
                mSelectedBrandItem.setName(getString(R.string.ojoli_app_name));
                saveBrandDataAndOpenNextActivity();
            }

            @Override
            public void onDismiss() {

            }

            // The callback is Parcelable so it can be handed to the fragment. These methods write
            // nothing, so it carries no state through a parcel.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        mOjoliBackDoorDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void initRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        createRecycleViewDivider(mRecyclerView, R.dimen.divider_brand_selection, R.color.transparent);

        // Created with a null list; the data arrives later through updateAdapter.
        mBrandSelectionAdapter = new BrandSelectionAdapter(this, null , new IBrandSelectionCallback() {
            @Override
            public void onRowClick(GetEcpByCountryBrandItemResponse brandItemResponse) {
                // Next is enabled even for a null item. In that case mSelectedBrandItem is null
                // too, so the Next click still shows the toast.
                setNextButtonEnabled();
                mSelectedBrandItem = brandItemResponse;
                if (brandItemResponse != null) {
                    resetAllBrandsAsNonSelectedAndUpdateAdapter(brandItemResponse);
                }
            }
        });

        mRecyclerView.setAdapter(mBrandSelectionAdapter);
    }

    /**
     * Clears every item's selected flag, then sets the flag on the clicked one, so at most one row
     * is highlighted. indexOf relies on the item's equals, so the passed object must match an
     * entry in mBrandItemsList. If it is not found (position -1), all rows end up unselected.
     */
    private void resetAllBrandsAsNonSelectedAndUpdateAdapter(GetEcpByCountryBrandItemResponse brandItemResponse) {
        if (mBrandItemsList != null) {
            for (int i = 0; i < mBrandItemsList.size(); i++) {
               GetEcpByCountryBrandItemResponse brandItem = mBrandItemsList.get(i);
                if (brandItem != null) {
                    brandItem.setSelected(false);
                }
            }

            if (brandItemResponse != null) {
                int position = mBrandItemsList.indexOf(brandItemResponse);
                if (position >= 0 && mBrandItemsList.get(position) != null) {
                    mBrandItemsList.get(position).setSelected(true);
                }
            }

            updateAdapter();
        }
    }

    private void getDataFromWs() {
        // The UI stays blocked until onRequestSucceed or onRequestFailed calls showUI;
        // onInvalidToken does not release it.
        blockUI();
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int countryCode = -1;
        String iso = null;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // getSimCountryIso gives a lowercase region code such as "us", which is upper-cased to
            // "US" for libphonenumber; that maps to calling code 1. countryCode stays -1 only when
            // the telephony service is missing.
            iso = tm.getSimCountryIso().toUpperCase(Locale.US);
            countryCode = phoneUtil.getCountryCodeForRegion(iso);
        }
        getDeviceIpAddress();
        Logger.Log("countryCode = " + countryCode);
        // The request is keyed by the ISO region string, which is null when there is no telephony
        // service; countryCode only goes to the log.
        RequestsManager.getInstance().getEcpByCountryCode(iso , new OnRequestManagerResponseListener<GetEcpByCountryResultsResponse>() {
            @Override
            public void onRequestSucceed(GetEcpByCountryResultsResponse resultsResponse) {
                showUI();
                if (resultsResponse != null) {
                    mBrandItemsList = resultsResponse.getBrandItemsList();
                }

                // Called even for a null response, so the adapter gets whatever list was already
                // held (null on the first load).
                updateAdapter();
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                showUI();
                toast("server error: get brand by country");
                // Refreshes the adapter with the current list, which is null if no earlier request
                // succeeded.
                updateAdapter();
            }

            @Override
            public void onInvalidToken() {
            }
        });
    }

    private String getIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String ip = null;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // The lowest byte of the int is printed first, so the octets come out in the same
            // order as in getWifiIp.
            ip = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
        }

        return ip;
    }


    /**
     * Returns the first non-loopback IPv4 address found, in interface enumeration order. Returns
     * null if there is none or if listing the interfaces throws a SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the current list to the adapter, even when that list is null.
     */
    private void updateAdapter() {
        if (mBrandSelectionAdapter != null) {
            mBrandSelectionAdapter.updateAdapter(mBrandItemsList);
        }
    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected int setLayout() {
        return R.layout.activity_brand_selection;
    }

    /**
     * Tries the Wi-Fi address only when Wi-Fi is connected, then the first non-loopback IPv4
     * interface address. It falls back to the loopback string, so the result is never null or
     * empty.
     */
    @NonNull
    private String getDeviceIpAddress() {
        String ip = null;
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi counts only when the connectivity service exists and reports the Wi-Fi network as
        // connected.
        final boolean isWifi = connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if (isWifi) {
            ip = getWifiIp();
        }

        if (TextUtils.isEmpty(ip)) {
            ip = getNetworkInterfaceIpAddress();
        }

        if (TextUtils.isEmpty(ip)) {
            ip = "127.0.0.1";
        }

        return ip;
    }

    @Nullable
    private String getWifiIp() {
        String address = null;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // Obtains information about the current Wi-Fi network.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            int ipAddress = wifiInfo.getIpAddress();
            //IP address is returned as a 32-bit integer
            //Conversion into xxx.xxx.xxx.xxx format
            String ip = (ipAddress & 0xff) + "."
                    + (ipAddress >> 8 & 0xff) + "."
                    + (ipAddress >> 16 & 0xff) + "."
                    + (ipAddress >> 24 & 0xff);

            address = ip;
        }

        return address;

    }

    /**
     * Runs the same scan as getLocalIpAddress, but also skips empty host strings. It catches any
     * exception and logs it, returning null.
     */
    @Nullable
    public String getNetworkInterfaceIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress();
                            if (!TextUtils.isEmpty(ipAddress)) {
                                return ipAddress;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", "getLocalIpAddress", ex);
        }

        return null;
    }


}
