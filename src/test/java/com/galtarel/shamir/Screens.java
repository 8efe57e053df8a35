package com.galtarel.shamir;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.utils.SecurePreferences;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import backend.app.AppBackend;

/**
 * Test side: a user's steps between screens, waiting as Waiting does for the work on other threads
 * (Retrofit's calls to the backend stand-in); what the screens' dialogs show, and the messages the
 * user sent.
 */
public final class Screens {

    private Screens() {
    }

    /** What the supplier finds (not null), waited for as Waiting does. */
    public static <T> T await(String what, Supplier<T> finder) {
        AtomicReference<T> found = new AtomicReference<>();
        Waiting.until(what, () -> found.updateAndGet(before -> finder.get()) != null);
        return found.get();
    }

    /** The next screen that the activity starts. */
    public static Intent next(Activity activity) {
        return await(activity.getClass().getSimpleName(), () -> shadowOf(activity).getNextStartedActivity());
    }

    /** The screen's dialog (the base dialog that its screens show), waited for. */
    public static DialogFragment dialogShown(FragmentActivity activity) {
        return await("the dialog", () -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Diag"));
    }

    /** The message of the error dialog that the screen shows. */
    public static String errorShown(FragmentActivity activity) {
        DialogFragment error = dialogShown(activity);
        return ((TextView) error.getDialog().findViewById(R.id.tv_base_dialog_message)).getText().toString();
    }

    /** The progress dialog that BaseActivity.blockUI shows, its text in R.id.error_text. */
    public static Dialog progressDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog && shown.findViewById(R.id.error_text) != null).findFirst().get();
    }

    /** A tap on the words of a link in a text view. */
    public static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(linkText);
        text.getSpans(at, at + linkText.length(), ClickableSpan.class)[0].onClick(view);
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

    /** The text of the view with that id inside root. */
    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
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
}
