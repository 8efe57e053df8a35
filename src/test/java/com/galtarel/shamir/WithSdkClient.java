package com.galtarel.shamir;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import backend.sdk.SdkBackend;

/**
 * A test that starts with the app's SDK client signed in against a new SDK backend stand-in, as
 * the app's first start leaves it (Host.signedInClient). The test takes JobWork among its shadows.
 */
public abstract class WithSdkClient extends WithSdkBackend {

    protected LorvivelApiClient client;

    @Override
    protected SdkBackend signedIn() throws Exception {
        SdkBackend backend = Host.signedInClient(context);
        client = LorvivelManager.getInstance().getClient();
        return backend;
    }
}
