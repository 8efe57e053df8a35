/*
 * Lists every stored event definition, sorted by name, and lets a tap report that event as if it
 * had just happened. The list is loaded once in onCreate and sorted in place, and each click reads
 * the tapped definition from that list.
 */
package com.lorvivel.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.utils.EventSimulationAdapter;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.LogRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventSimulationActivity extends Activity {

    protected ListView listView;
    protected EventSimulationAdapter adapter;
    protected ArrayList<EventDefinition> events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_activity_event_simulation);

        listView = (ListView) findViewById(R.id.events_list);

        events = EventDefinitionTableHandler.getInstance().getAllDefinitions(this);

        adapter = new EventSimulationAdapter(this, events);

        Collections.sort(events, eventComparator);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped position in the events list as it stands after sorting.
                EventDefinition eventDefinition = events.get(position);

                LogRecord record = new LogRecord();
                record.setEventCode(eventDefinition.mCode);
                record.setName(eventDefinition.mName);

                // Whole seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
                record.setTimestamp(System.currentTimeMillis() / 1000); // num of sec from 1970

                Log.i(getClass().getSimpleName(), "Simulation event : " + eventDefinition.mDisplayName);
                Tracker.getInstance(EventSimulationActivity.this).reportEvent(record, true);
            }
        });
    }

    /**
     * Null entries and empty names go to the end; named entries use String.compareTo, which is
     * case-sensitive, so uppercase names come before lowercase ones.
     */
    private Comparator<EventDefinition> eventComparator = new Comparator<EventDefinition>() {

        @Override
        public int compare(EventDefinition lhs, EventDefinition rhs) {
            if (lhs == null || TextUtils.isEmpty(lhs.mName)) {
                return 1;
            } else if (rhs == null || TextUtils.isEmpty(rhs.mName)) {
                return -1;
            }
            return lhs.mName.compareTo(rhs.mName);
        }
    };
}
