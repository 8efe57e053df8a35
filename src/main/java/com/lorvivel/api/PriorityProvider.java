package com.lorvivel.api;

import com.lorvivel.android.database.BaseTableHandler;

/**
 * A fixed source of table priority; every call gives the same value.
 */
public class PriorityProvider {



    /**
     * Returns the HIGH table priority.
     * @return BaseTableHandler.Priority.HIGH
     */
    public static final BaseTableHandler.Priority getPriority(){
        return BaseTableHandler.Priority.HIGH;
    }


}
