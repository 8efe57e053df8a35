/*
 * Passes a service id for either a row click or an activate click.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_ExposuresActivityCallback {

    void onRowClick(String serviceId);

    void onActivateClick(String serviceId);
}
