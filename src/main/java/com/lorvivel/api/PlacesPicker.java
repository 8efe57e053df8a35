package com.lorvivel.api;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvivel.android.object.Node2;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Lists the user's places, the current place and the places found for the text searched; the stored
 * place tapped is the picker's result.
 */
public class PlacesPicker extends SearchablePicker {

    private PlacesLoadTask loadTask;
    private ArrayList<Object> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments() != null ? getArguments().getInt("com.lorvivel.android.EXTRA_MODE") : -1;
        searchParams = new PlacesSearchParams(getActivity(), this, "", mode);
    }

    @Override
    protected void createAdapter() {
        adapter = new PlaceAdapter(getActivity(), R.layout.lorvivel_sdk_picker_list_item, items);
    }

    @Override
    public String getPickerTitle() {
        return "Places";
    }

    @Override
    public void updatePrivacyText(String appInstanceId) {
    }

    @Override
    public void search(String query) {
        super.search(query);
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new PlacesLoadTask();
        loadTask.execute(searchParams);
    }

    @Override
    public void onResultsReceived(ArrayList<Object> list) {
        loadingView.setVisibility(View.GONE);
        // Row 0 is the adapter's header.
        items.clear();
        items.add(null);
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = items.get(position);
        if (!(item instanceof Node2)) return;
        result.putString("com.lorvivel.android.EXTRA_LORVIVEL_ID", ((Node2) item).lorvivelId);
        getActivity().onBackPressed();
    }
}
