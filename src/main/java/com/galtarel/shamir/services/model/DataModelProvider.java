package com.galtarel.shamir.services.model;

import com.galtarel.shamir.services.model.objects.BarData;

import java.util.List;

/**
 * Read side of the user's bar data.
 */
public interface DataModelProvider {

    List<BarData> getDataByType(int dataType);

    List<BarData> removeEmptyData(List<BarData> activities);
}
