package com.galtarel.shamir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Test side: a user's steps between screens, waiting as Waiting does for the work on other threads
 * (Retrofit's calls to the backend stand-in).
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

    /** The message of the error dialog that the screen shows. */
    public static String errorShown(FragmentActivity activity) {
        DialogFragment error = await("the error dialog", () -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Diag"));
        return ((TextView) error.getDialog().findViewById(R.id.tv_base_dialog_message)).getText().toString();
    }

    /** A tap on the words of a link in a text view. */
    public static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(linkText);
        text.getSpans(at, at + linkText.length(), ClickableSpan.class)[0].onClick(view);
    }
}
