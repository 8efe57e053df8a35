// Stand-in for Firebase's com.google.firebase.FirebaseOptions: the app's Firebase settings, of which no server here needs any.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private FirebaseOptions() {
    }

    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
