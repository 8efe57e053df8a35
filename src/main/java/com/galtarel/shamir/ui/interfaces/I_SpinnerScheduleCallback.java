/*
 * Reports a store picked from a spinner in one call, passing the store item, its general-data
 * object and a selection id together.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;

public interface I_SpinnerScheduleCallback {
    void onItemSelected(GetStoresItemResponse storesItemObject, GetStoresItemResponseStoreGeneralData generalStoreObj, int selectedId);
}
