/*
 * Shows a searchable list of suggested devices and adds the one the user taps, or adds a device
 * named in the arguments at once without searching. Search results arrive in onNodesLoaded, which
 * filters them by requested capabilities and by nodes already stored, and puts a null entry at the
 * head of the list. A tap or the preset name runs CreateNodeTask behind a progress dialog.
 * onNodeUpdated then closes that dialog, starts authentication when the node needs it, and leaves
 * the screen on success or for location-based nodes.
 */
package com.lorvivel.api;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.database.CapabilitiesTableHandler;
import com.lorvivel.android.database.DeviceTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.LocationRecord;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DevicePickerFragment extends SearchablePicker implements DeviceCallback {

    /**
     * Both tasks are kept so cancelTasks can stop them before a device is added.
     */
    private NodeSearchTask loadTask;
    private CreateNodeTask addTask;
    /**
     * Backing list for the adapter; index 0 holds null whenever results exist.
     */
    protected ArrayList<Node2> suggestions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is -1 when no arguments were passed.
        mode = getArguments() != null? getArguments().getInt("com.lorvivel.android.EXTRA_MODE"): -1;
        searchParams = new NodeSearchParams(getActivity(), this, "", mode, null);
        // With a preset device name this already starts adding that device, and the Wi-Fi scan
        // below is skipped.
        loadDeviceFromArguments();
        if(TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME")))
            WifiScanManager.getInstance().start(getActivity());

        if(!TextUtils.isEmpty(getDeviceName()))
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "SA SDK Missing Data Flow", "Suggested Devices", "Dev Presented Device Picker");

    }

    @Override
    protected void createAdapter() {
        adapter = new NodeListAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, suggestions);
    }

    @Override
    public String getPickerTitle() {
        return getString(R.string.lorvivel_sdk_picker_service_title);
    }

    @Override
    public void updatePrivacyText(String appInstanceId) {
        if(TextUtils.isEmpty(appInstanceId)) return;
        AuthorizedAppData appData = AuthorizedAppsTableHandler.getInstance().getByAppId(getActivity(), appInstanceId);
        String appName = appData != null? appData.getAppName(): "";
        ArrayList<String> capabilities = getArguments().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES");
        if(capabilities != null)
            capabilities = CapabilitiesTableHandler.getInstance().getDisplayNames(getContext(), capabilities);
        boolean capabilitiesSupplied = capabilities != null;
        // With capabilities, the text is the capabilities1 string with the app name, then the bold
        // comma-joined names, then the capabilities2 string. Without them, the device string is
        // followed directly by capabilities2.
        String text = String.format(getString(capabilitiesSupplied? R.string.lorvivel_sdk_privacy_text_device_capabilities1: R.string.lorvivel_sdk_privacy_text_device), appName);
        String capabilitiesString = capabilitiesSupplied? TextUtils.join(", ", capabilities): "";
        String text2 = getString(R.string.lorvivel_sdk_privacy_text_device_capabilities2);
        privacyText.setText(text + capabilitiesString + text2, TextView.BufferType.SPANNABLE);
        Spannable spanText = (Spannable) privacyText.getText();
        // The span covers only the joined names: if text is 20 characters and "Lights, Locks" is
        // 13, characters 20 to 33 are bold. With no capabilities the span is empty.
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), text.length(),
                text.length() + capabilitiesString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void search(String string) {
        // A preset device name means there is no list to search.
        if(!TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME"))) return;
        super.search(string);
        // A search still running is cancelled before the new one starts.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        try {
            loadTask = new NodeSearchTask();
            loadTask.execute((NodeSearchParams) searchParams);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is disabled first so a second tap cannot add another device meanwhile; it is
        // enabled again on a null item here and in the authentication onFailure.
        listView.setEnabled(false);
        Node2 addedDevice = (Node2) listView.getItemAtPosition(position);
        // Covers a null item, such as the placeholder onNodesLoaded puts at index 0.
        if(addedDevice == null) {
            listView.setEnabled(true);
            return;
        }

        cancelTasks();
        LocationPlace place = LocationHelper.loadCurrentPlace(getActivity());
        // Location-based devices get the current saved place attached; with no place they are
        // added without one.
        if(addedDevice.isLocationBased() && place != null)
            addedDevice.location = LocationRecord.fromLocation(place.toLocation());
        addDevice(addedDevice);
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Node Cards", "Tap on Submit button", "Complete a New Service Node");
    }

    private void addDevice(Node2 device) {
        // Dismissed in onNodeUpdated.
        progressDialog = ProgressDialog.show(getContext(), "Adding device", "Please wait...");
        addTask = new CreateNodeTask();
        ActionContext context = new ActionContext(getActivity(), this, device, null);
        addTask.execute(context);
    }

    protected void cancelTasks() {
        if(loadTask != null)
            loadTask.cancel(true);
        if(addTask != null)
            addTask.cancel(true);
    }

    @Override
    public void onNodesLoaded(ArrayList<Node2> list) {
        loadingView.setVisibility(View.GONE);
        suggestions.clear();
        // A null or empty result leaves the list empty.
        if(list != null && !list.isEmpty()) {
            suggestions.add(null);
            // filterSuggestions removes entries from list in place, and if none are left the
            // picker closes; for example, three results none of which has a requested capability.
            // Otherwise suggestions becomes [null, kept nodes...].
            filterSuggestions(list);
            if(list.isEmpty()) {
                getActivity().onBackPressed();
                return;
            }
            suggestions.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResultsReceived(ArrayList<Object> list) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onNodeUpdated(Node2 node, boolean firstTime) {
        try{
            // Failures while dismissing are logged and ignored, so the node handling below still
            // runs.
            progressDialog.dismiss();
        }catch(Exception e) { e.printStackTrace(); }
        // Nothing below runs once the fragment is detached.
        if(getActivity() == null) return;
        if(!TextUtils.isEmpty(getDeviceName()))
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "SA SDK Missing Data Flow", "Suggested Devices", "User picked a device from picker");
        if(node.authenticationRequired) {
            // The intent only carries the id and name as extras for AuthenticationHelper; it is
            // not started here.
            Intent intent = new Intent("com.lorvivel.android.ACTION_NODE_AUTHENTICATION_REQUIRED");
            intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", node.getLorvivelId());
            intent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", node.getName());

            AuthenticationHelper.authenticate(getActivity(), new AuthenticationHelper.AuthenticationListener() {
                @Override
                public void onSuccess() {
                    closing = true;
                    getActivity().onBackPressed();
                }
                @Override
                public void onStarted() {
                    closing = true;
                }
                @Override
                public void onFailure() {
                    // On failure the list becomes usable again; with a preset device name there is
                    // no list, so the picker is left instead.
                    listView.setEnabled(true);
                    closing = false;
                    if(!TextUtils.isEmpty(getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME")))
                        getActivity().onBackPressed();
                }
            }, intent.getExtras(), node);
        }
        // A location-based node also closes the picker, whether or not authentication was started
        // above.
        if(node.isLocationBased())
            getActivity().onBackPressed();
    }

    @Override
    public void onDeviceFound(Device device) {
        // Do nothing
    }

    protected void loadDeviceFromArguments() {
        String deviceName = getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME");
        if(!TextUtils.isEmpty(deviceName)) {
            Device device = DeviceTableHandler.getInstance().getDeviceByName(getContext(), deviceName);
            // An unknown name is logged and ends the whole activity rather than falling back to
            // the search list.
            if(device == null) {
                Log.e("DeviceSdk", "Device " + deviceName + " can't be found - please check that you've provided the proper device name.");
                getActivity().finish();
            }else
                addDevice(device.toNode());
        }
    }

    protected void filterSuggestions(ArrayList<Node2> nodes) {
        // Keep only nodes that have one of the requested capabilities and are not added yet
        ArrayList<String> capabilities = getArguments().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES");
        if(capabilities == null) return;
        // Matching is case-insensitive and by substring of this joined string. For example,
        // requested [Light, Lock] gives "light, lock", so a node with capability "Lock" stays and
        // one with only "Camera" is removed.
        String capabilitiesSupplied = TextUtils.join(", ", capabilities).toLowerCase();
        // Stored nodes of type "device" count as already added, compared by name.
        ArrayList<Node2> addedNodes = NodeTable.getInstance(getContext()).getNodesByType(getContext(), "device");

        Iterator<Node2> iterator = nodes.iterator();
        while(iterator.hasNext()) {
            Node2 node = iterator.next();
            ArrayList<Capability> nodeCapabilities = node.capabilities;
            // A node with no capabilities can never match, so it is removed at once.
            if(nodeCapabilities.isEmpty()) {
                iterator.remove();
                continue;
            }
            boolean shouldRemove = true;
            for(int i=0; i<nodeCapabilities.size(); i++)
                if(capabilitiesSupplied.contains(nodeCapabilities.get(i).getName().toLowerCase())) {
                    shouldRemove = false;
                    break;
                }
            if(shouldRemove) {
                iterator.remove();
                continue;
            }
            for(int i=0; i<addedNodes.size(); i++) {
                if(node.getName().equals(addedNodes.get(i).getName())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
