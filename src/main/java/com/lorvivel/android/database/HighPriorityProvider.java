/*
 * Supplies the HIGH table priority, which MonitoringHandler.getPriority returns.
 */
package com.lorvivel.android.database;

public class HighPriorityProvider {
    public static final BaseTableHandler.Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }
}
