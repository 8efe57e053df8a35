package com.lorvivel.sdk.object;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class PermissionTest {

    private static final String LOCATION = "{\"name\":\"location\",\"displayName\":\"Location\","
            + "\"displayTextVariations\":{\"secondPerson\":\"your location\"},"
            + "\"events\":[{\"name\":\"userArrivedHome\",\"code\":\"E1\",\"lorvivelId\":\"d1\","
            + "\"predefinedParams\":{\"place\":{\"label\":\"home\"}},\"params\":[{\"name\":\"place\",\"type\":\"node\"}]}]}";

    @Test
    public void permissionCarriesItsEventsAndTheirParams() throws JSONException {
        Permission permission = Permission.fromJson(new JSONObject(LOCATION));
        EventDefinition event = permission.mAssociatedEvents.get(0);
        assertEquals("your location", permission.getDisplayTextVariations().secondPerson);
        assertEquals("E1", event.mCode);
        assertEquals("d1", event.mParams.get(0).mEventDefinitionLorvivelId);
        assertEquals("home", event.mPredefinedParams.optJSONObject("place").optString("label"));
        assertNull(Permission.fromJson(new JSONObject("{}")));

        ArrayList<Permission> list = new ArrayList<>();
        list.add(permission);
        assertEquals("[\"location\"]", Permission.getPermissionArrayForAuthentication(list).toString());
    }

    @Test
    public void permissionCrossesAParcel() throws JSONException {
        Parcel parcel = Parcel.obtain();
        Permission.fromJson(new JSONObject(LOCATION)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Permission copy = Permission.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Location", copy.getDisplayName());
        assertEquals("userArrivedHome", copy.mAssociatedEvents.get(0).getName());
    }
}
