/*
 * Shows a list of nearby stores fetched for the device's current location, plus a contact link for
 * users who find none. Setup blocks the UI, registers a local broadcast receiver and requests
 * stores, and every path that builds the list adapter unblocks it again. With GPS off the list is
 * built with null, and the adapter's no-GPS callback leads either to a location permission request
 * or to the system location settings. After the user returns from settings with GPS on, the
 * location service is started, and its broadcast triggers a new store fetch.
 */
package com.galtarel.shamir.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.FirebaseAnalyticsManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.ui.adapters.FindStoreAdapter;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.ui.interfaces.I_FindStoreCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.ArrayList;

public class FindStoreFragment extends BaseFragment
{
	private RecyclerView mRecyclerView;
	private FindStoreAdapter mFindStoreAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private TextView mTvBottomText;
	/**
	 * Set just before opening location settings and cleared on every resume, so only the first
	 * resume after leaving for settings restarts location updates.
	 */
	private boolean isYesButtonClickFromGpsDialog = false;
	private String mWhereFrom = null;

	/**
	 * Receives local broadcasts on the filter registered in beforeInit; only intents carrying the
	 * locationUpdate extra trigger a new store fetch, and other intents on the same filter are
	 * ignored.
	 */
	private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.hasExtra("locationUpdate"))
			{
				getStoresByLocationData();
			}
		}
	};

	@Override
	protected void beforeInit()
	{
		// The UI stays blocked until setRecycleView or a failed request calls showUI.
		blockUI();
		getBundle();
		if (getActivity() != null)
		{
			// Registered here and unregistered in onDestroy, so the receiver lives for the whole
			// fragment lifetime, not just while the fragment is visible.
			LocalBroadcastManager.
					getInstance(getActivity()).
					registerReceiver(mLocationBroadcast, new IntentFilter("push_intent_filter_find_store_activity"));
		}
	}

	private void getBundle()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			mWhereFrom = bundle.getString("whereFrom", null);
		}
	}


	@Override
	protected int setLayout()
	{
		return R.layout.fragment_find_a_store;
	}

	@Override
	protected void init(View view)
	{
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		mTvBottomText = (TextView) view.findViewById(R.id.tvDidNotFoundStore);
	}


	@Override
	protected void afterInit()
	{
		getStoresByLocationData();
		setOnClickListeners();
	}

	private void setOnClickListeners()
	{
		mTvBottomText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FirebaseAnalyticsManager.getInstance().logEvent("Menu", "Feedback", "ContactUs");
				// Each of the three listener outcomes below calls showUI, so this block is always
				// lifted.
				blockUI();
				String email = SecurePreferences.getInstance().getEmail();
				// Sends a message with a null first argument and the email stored in
				// SecurePreferences.
				RequestsManager.getInstance().setMessage(null, email, new OnRequestManagerResponseListener<SetMessageResponse>()
				{
					@Override
					public void onRequestSucceed(SetMessageResponse responseObject)
					{
						showUI();
						// The response can arrive after the fragment is detached; with no fragment
						// manager the thank-you dialog is skipped.
						if (getFragmentManager() != null)
						{
							ThankYouDialogFragment
									.newInstance(getString(R.string.we_ll_contact_you_when_more_stores_will_be_available))
									.show(getFragmentManager(), "Diag");
						}
					}

					@Override
					public void onRequestFailed(String data)
					{
						showUI();
						showErrorDialog();
					}

					@Override
					public void onInvalidToken()
					{
						showUI();
					}
				});

			}
		});
	}

	private void setSpannableBottomText()
	{
		if (GeneralMethods.isAfflelouVersion())
		{
			String marker = getString(R.string.didn_t_found_a_nearby_store);
			GeneralMethods.setUnderLineSpannableText(mTvBottomText, marker, 26, marker.length() - 1);
		}
		else
		{
			String marker = getString(R.string.didn_t_found_a_nearby_store);
			GeneralMethods.setUnderLineSpannableText(mTvBottomText, marker, 14, marker.length() - 1);
		}
	}

	private void getStoresByLocationData()
	{
		// With GPS off no request is made and the adapter is built with a null list.
		if (GeneralMethods.isGPSEnable(getActivity()))
		{
			RequestsManager.getInstance().getStoresByLocation(ShamirApplication.getInstance().getCurrentLocation(), new OnRequestManagerResponseListener<GetStoresResponse>()
			{
				@Override
				public void onRequestSucceed(GetStoresResponse responseObject)
				{
					// A null response or a null store list is handled the same way as GPS being
					// off: the adapter gets null.
					if (responseObject != null && responseObject.getStoresList() != null)
					{
						setRecycleView(responseObject.getStoresList());
					}
					else
					{
						setRecycleView(null);
					}
				}

				@Override
				public void onRequestFailed(String data)
				{
					// On failure or an invalid token only the UI is unblocked; the list keeps
					// whatever adapter it had, which is none on the first load.
					showUI();
				}

				@Override
				public void onInvalidToken()
				{
					showUI();
				}
			});
		}
		else
		{
			setRecycleView(null);
		}

	}

	/**
	 * Rebuilds the divider, adapter and layout manager on every call, so each broadcast-driven
	 * refetch replaces the previous adapter instead of updating it.
	 */
	private void setRecycleView(ArrayList<GetStoresItemResponse> list)
	{
		createRecycleViewDivider(mRecyclerView, R.dimen.divider_find_a_store, R.color.transparent);
		mFindStoreAdapter = new FindStoreAdapter(getActivity(), list, new I_FindStoreCallback()
		{
			@Override
			public void onCallStoreClick(String callNumber, String storeName)
			{
				GeneralMethods.openPhoneDialer(getActivity(), callNumber);
			}

			@Override
			public void onAddressClick(String storeName, double lat, double lng)
			{
				// Builds a map query from the coordinates with the store name in parentheses as
				// its label; e.g. lat 32.1, lng 34.8 and name Center give q=loc:32.1,34.8
				// (Center).
				String uri = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + storeName + ")";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				if (getActivity() != null)
				{
					getActivity().startActivity(intent);
				}
			}

			@Override
			public void onNoGpsCallback()
			{
				doOnNoGpsCallback();
			}
		});

		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setAdapter(mFindStoreAdapter);


		showUI();
	}


	private void doOnNoGpsCallback()
	{
		// Permission is needed before sending the user to settings; without it the permission is
		// requested first, and this method runs again from onRequestPermissionsResult.
		if (GeneralMethods.didLocationPermissionGranted(getActivity()))
		{
			isYesButtonClickFromGpsDialog = true;
			Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(callGPSSettingIntent);
		}
		else
		{
			if (getActivity() != null)
			{
				// The request code 800 must match the case handled in onRequestPermissionsResult.
				requestPermissions(
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
						800);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case 800:
			{
				// Any denied entry ends handling here; an empty results array passes the loop and
				// continues as if the permission were granted.
				for (int i = 0; i < grantResults.length; i++)
				{
					if (grantResults[i] == PackageManager.PERMISSION_DENIED)
					{
						return;
					}
				}

				// Runs doOnNoGpsCallback again through GeneralMethods.customHandler with 1000;
				// this time it takes the granted branch and opens location settings.
				GeneralMethods.customHandler(new Runnable()
				{
					@Override
					public void run()
					{
						doOnNoGpsCallback();

					}
				}, 1000);
				break;

			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Needs both the flag and GPS actually switched on; if the user returns without enabling
		// GPS, nothing is restarted.
		if (isYesButtonClickFromGpsDialog && GeneralMethods.isGPSEnable(getActivity()))
		{
			blockUI();
			// The UI stays blocked until the resulting locationUpdate broadcast triggers a fetch
			// that ends in showUI.
			GeneralMethods.startServiceForCurrentLocation(getActivity());
		}
		isYesButtonClickFromGpsDialog = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregister since the activity is about to be closed.
		if (mLocationBroadcast != null && getActivity() != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationBroadcast);
		}

	}
}
