/*
 * Hosts one picker fragment, chosen from the launching intent's selection ordinal, and passes the
 * intent's extras to it as arguments. When the user backs out, it broadcasts the picker's result.
 * onCreate finishes at once if the selection extra is missing. Otherwise it wires the toolbar and
 * calls setupFragment, which calls initPicker to fill the picker field before attaching and
 * titling it. The options menu hides search for the Date, Time and Name selections. For other
 * selections, query text changes go to the picker, which must then be a SearchablePicker.
 * Permission results are forwarded to the same picker.
 */
package com.lorvivel.dashboard.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.DevicePickerFragment;
import com.lorvivel.api.PickerFragment;
import com.lorvivel.api.PlacesPicker;
import com.lorvivel.api.SearchablePicker;

public class PickersActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, Toolbar.OnMenuItemClickListener {

    private SearchView searchView;
    /**
     * initPicker assigns this only for the Places and Services selections. Back handling, search
     * and permission forwarding all read this one field.
     */
    protected PickerFragment picker;
    /**
     * Last text passed to search. It starts empty, so an initial empty query change is dropped
     * rather than searched.
     */
    CharSequence lastQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorvivel_sdk_pickers_activity);

        Intent intent = getIntent();
        // The selection extra is required. Without it the error is logged and the activity closes
        // before any toolbar or fragment setup.
        if (intent == null || !intent.hasExtra("com.lorvivel.android.PICKERS_SELECTION")) {
            Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.EXCEPTION, "PickersActivity", "onCreate()", "Malformed Intent");
            finish();
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setOnMenuItemClickListener(this);
            setupFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackScreen(this, "Pickers and Missing Data Flow");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the key is absent, the selection falls back to None's ordinal. None matches none of
        // the hidden cases, so search stays visible.
        int selection = getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());

        getMenuInflater().inflate(R.menu.lorvivel_sdk_picker_menu, menu);
        
        MenuItem item = menu.findItem(R.id.action_search);

        // For these three selections the search item is hidden rather than removed, so no query
        // listener is attached.
        if (selection == Consts.PickersSelection.Date.ordinal() || selection == Consts.PickersSelection.Time.ordinal() || selection == Consts.PickersSelection.Name.ordinal()) {
            item.setVisible(false);
        } else {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (item != null) {
                searchView = (SearchView) item.getActionView();
            }

            if (searchView != null) {
                // Binding the searchable info to this activity's component name lets the system
                // search configuration for this activity apply to the view.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.setOnQueryTextListener(this);

            ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            searchCloseButton.setImageResource(R.drawable.lorvivel_sdk_ic_clear_white_24px);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        String workAround = "WORKAROUND_FOR_BUG_19917_KEY";
        // The entry is put before the superclass call so it is part of the bundle that gets saved.
        savedInstanceState.putString(workAround, "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.lorvivel_sdk_fade_in, R.anim.lorvivel_sdk_slide_down);
        // The result goes out as a broadcast rather than through setResult. setPackage limits
        // delivery to receivers in this app's package.
        Intent intent = new Intent("com.lorvivel.android.ACTION_PICKERS");
        intent.setPackage(getPackageName());
        intent.putExtra("com.lorvivel.android.SDK_PICKER_RESULT", picker.getResult());
        sendBroadcast(intent);
        PickersActivity.this.finish();
    }

    /**
     * Factory hook that subclasses can override to supply a different fragment for the Places
     * selection.
     */
    protected PickerFragment createPlacesPicker() {
        return new PlacesPicker();
    }

    protected PickerFragment createServicesPicker() {
        return new DevicePickerFragment();
    }

    public void initPicker() {
        // Uses the same selection lookup and None default as onCreateOptionsMenu.
        int selection = getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_SELECTION", Consts.PickersSelection.None.ordinal());
        if (selection == Consts.PickersSelection.Places.ordinal()) {
            picker = createPlacesPicker();
        } else if (selection == Consts.PickersSelection.Services.ordinal()) {
            picker = createServicesPicker();
        }
    }

    private void setupFragment() {
        initPicker();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The mode defaults to 2 both when there are no extras and when the key is absent.
        int mode = 2;
        if (getIntent() != null && getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getInt("com.lorvivel.android.EXTRA_MODE", 2);
        }

        Bundle args = new Bundle();
        args.putInt("com.lorvivel.android.EXTRA_MODE", mode);

        // Each extra is copied under the same key. Absent strings stay null, the cookie defaults
        // to None's ordinal, and show-edit defaults to true.
        args.putString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEFAULT_LABEL_VALUE"));
        args.putInt("com.lorvivel.android.PICKERS_COOKIE", getIntent().getExtras().getInt("com.lorvivel.android.PICKERS_COOKIE", Consts.PickersCookie.None.ordinal()));
        args.putBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", getIntent().getExtras().getBoolean("com.lorvivel.android.PICKERS_SHOW_EDIT", true));
        args.putString("com.lorvivel.android.EXTRA_APP_ID", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID", null));
        args.putString("com.lorvivel.android.EXTRA_EVENT_NAME", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_EVENT_NAME", null));
        args.putString("com.lorvivel.android.EXTRA_DEVICE_NAME", getIntent().getExtras().getString("com.lorvivel.android.EXTRA_DEVICE_NAME", null));
        args.putStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES", getIntent().getExtras().getStringArrayList("com.lorvivel.android.EXTRA_CAPABILITIES"));

        picker.setArguments(args);

        transaction.replace(R.id.content_frame, picker);
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        // executePendingTransactions runs it at once, so the picker is attached before its title
        // is read.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        getSupportActionBar().setTitle(picker.getPickerTitle());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            onSearchRequested();
            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (lastQuery.toString().equals(newText == null ? "" : newText)) {
            return false;
        }

        ((SearchablePicker) picker).search(TextUtils.isEmpty(newText) ? "" : newText);
        lastQuery = newText;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour. Searching
        // happens only as the text changes.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the picker, which is where any request would be handled.
        picker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
