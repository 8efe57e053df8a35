package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.Screens.dialog;
import static com.galtarel.shamir.Screens.messagesSent;
import static com.galtarel.shamir.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


import backend.app.AppBackend;

/**
 * The store finder and the user's code, for a user signed up at the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class StoreAndCodeTest {
    private AppBackend mBackend;
    private Activity mHost;

    @Before
    public void signIn() throws Exception {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mBackend = Host.signUp(mHost);
    }

    @Test
    public void findAStore() {
        FindStoreActivity finder = Robolectric.buildActivity(FindStoreActivity.class, FindStoreActivity.getIntent(mHost, "From menu")).setup().get();
        RecyclerView list = finder.findViewById(R.id.recycleView);
        Waiting.until("the stores", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View lyon = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Vista Optique Lyon".equals(text(list.getChildAt(i), R.id.tvStoreName))) {
                lyon = list.getChildAt(i);
            }
        }
        assertEquals("12 rue de la Paix, Lyon, France", text(lyon, R.id.tvStoreAddress));

        lyon.findViewById(R.id.imgCall).performClick();
        Intent call = shadowOf(finder).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33 4 00 00 00 01", call.getDataString());
        lyon.findViewById(R.id.tvStoreAddress).performClick();
        Intent map = shadowOf(finder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().contains("45.764,4.8357 (Vista Optique Lyon)"));

        finder.findViewById(R.id.tvDidNotFoundStore).performClick();
        Waiting.until("the answer", () -> !messagesSent(mBackend).isEmpty());
        View thanks = dialog(finder, ThankYouDialogFragment.class);
        assertEquals(finder.getString(R.string.we_ll_contact_you_when_more_stores_will_be_available), text(thanks, R.id.tv_base_dialog_message));
        JsonObject sent = messagesSent(mBackend).get(0);
        assertEquals("STORES_UPDATE", sent.get("messageType").getAsString());
        assertEquals(SecurePreferences.getInstance().getEmail(), sent.get("email").getAsString());
    }

    @Test
    public void myCodeIsShown() {
        MyCodeActivity myCode = Robolectric.buildActivity(MyCodeActivity.class, MyCodeActivity.getIntent(mHost)).setup().get();
        Waiting.until("the code", () -> !text(myCode.getWindow().getDecorView(), R.id.tvCode).isEmpty());
        assertTrue(text(myCode.getWindow().getDecorView(), R.id.tvCode).matches("\\d{6}"));

        myCode.findViewById(R.id.tvFindStore).performClick();
        Intent next = shadowOf(myCode).getNextStartedActivity();
        assertEquals(FindStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from my code", next.getStringExtra("whereFrom"));
    }

}
