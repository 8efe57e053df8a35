/*
 * Passes the listener the report id whose arrow was clicked.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IReportAdapterCallback {

    void onArrowClick(String reportId);
}
