package com.galtarel.shamir;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Test side: a user's steps between screens, with the main looper run while the work on other
 * threads (Retrofit's calls to the backend stand-in) comes to its end.
 */
public final class Screens {

    private Screens() {
    }

    /** The next screen that the activity starts, waited for up to ten seconds. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), next);
        return next;
    }

    /** A tap on the link of a text view whose text starts with the given words. */
    public static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(linkText);
        text.getSpans(at, at + linkText.length(), ClickableSpan.class)[0].onClick(view);
    }
}
