package com.lorvivel.api;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

/**
 * A picker whose list follows the text searched: a privacy note, a loading mark and the list of
 * what was found.
 */
public abstract class SearchablePicker extends PickerFragment implements NodeListener, AdapterView.OnItemClickListener {

    protected int mode;
    protected PlacesSearchParams searchParams;
    protected PickerAdapter adapter;
    protected ListView listView;
    protected View loadingView;
    protected TextView privacyText;
    protected ProgressDialog progressDialog;
    protected boolean closing;

    protected abstract void createAdapter();

    public abstract void updatePrivacyText(String appInstanceId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        privacyText = new TextView(getContext());
        loadingView = new ProgressBar(getContext());
        listView = new ListView(getContext());
        root.addView(privacyText);
        root.addView(loadingView);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updatePrivacyText(getArguments() != null ? getArguments().getString("com.lorvivel.android.EXTRA_APP_ID") : null);
        search("");
        return root;
    }

    /**
     * Subclasses start their search after this has kept the text.
     */
    public void search(String query) {
        searchParams.query = query;
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected String getDeviceName() {
        return getArguments() != null ? getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME") : null;
    }

    @Override
    public void onNodesLoaded(ArrayList<Node2> loadedNodes) {
    }

    @Override
    public void onNodeAdded(Node2 newNode) {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onNodeUpdated(Node2 updatedNode, boolean isFromServer) {
    }

    @Override
    public void onResultsReceived(ArrayList<Object> list) {
    }

    @Override
    public void onNodesRemoved(ArrayList<Node2> nodes) {
    }
}
