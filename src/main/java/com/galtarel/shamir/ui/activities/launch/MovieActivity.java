package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.IntentExtras;

/**
 * The app's movie. The movie file is not among the sources, so a plain placeholder stands in its
 * place. Closing marks the movie as shown; opened from the main screen's panel it goes back
 * there, otherwise on to the launch screen.
 */
public class MovieActivity extends BaseActivity {

    private boolean isFromMainActivity = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_movie;
    }

    @Override
    protected void beforeInit() {
        isFromMainActivity = getIntent().getBooleanExtra(IntentExtras.IS_FROM_MAIN_ACTIVITY, false);
    }

    @Override
    protected void init() {
        findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void afterInit() {
    }

    @Override
    public void onBackPressed() {
        SecurePreferences.getInstance().setMovieShown(true);
        if (!isFromMainActivity) {
            startActivity(new Intent(this, LaunchActivity.class));
        }
        finish();
    }
}
