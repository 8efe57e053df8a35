// Stand-in for Google Play services' awareness AwarenessFence: a fence condition; nothing here registers it with a service.
package com.google.android.gms.awareness.fence;

public class AwarenessFence {

    AwarenessFence() {
    }
}
