/*
 * Callback that passes the brand item of the clicked row to the listener.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;

public interface IBrandSelectionCallback {

    void onRowClick(GetEcpByCountryBrandItemResponse item);
}
