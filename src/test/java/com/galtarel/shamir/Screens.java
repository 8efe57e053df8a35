package com.galtarel.shamir;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.utils.SecurePreferences;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.app.AppBackend;

/**
 * Test side: what a user sees of a screen's dialogs, and the messages the user sent.
 */
public final class Screens {

    private Screens() {
    }

    /** The content of the shown dialog fragment of that type. */
    public static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The messages (setMessage) that the signed-in user sent to the backend stand-in, oldest first. */
    public static List<JsonObject> messagesSent(AppBackend backend) {
        List<JsonObject> sent = new ArrayList<>();
        for (JsonObject message : backend.received("endUsers/setMessage")) {
            if (SecurePreferences.getInstance().getUserId().equals(message.get("externalUserID").getAsString())) {
                sent.add(message);
            }
        }
        return sent;
    }

    /** The text of the view with that id inside root. */
    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
