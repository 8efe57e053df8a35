package com.galtarel.shamir.utils.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * What the app keeps on the device: the meeting, brand, personal code and bars in Realm, the
 * session in the encrypted preferences, the user's data in the model provider.
 */
@RunWith(AppTestRunner.class)
public class LocalStorageTest {

    private static final Gson GSON = new Gson();

    @Test
    public void realmKeepsOneMeetingBrandAndCodeAndTheFetchedBars() {
        Realm realm = Realm.getDefaultInstance();
        RealmHelper helper = RealmHelper.getInstance();
        helper.setRealmScheduleModel(realm, "Optic One", 3, "Haifa", "10:00-12:00", 1000L);
        helper.addPhoneNumberToScheduleModel(realm, "+972", "501234567");
        assertEquals("501234567", helper.getRealmScheduleModel(realm).getPhoneNumber());
        // A new meeting replaces the stored one, with its phone.
        helper.setRealmScheduleModel(realm, "Optic Two", 4, "Haifa", "12:00-14:00", 2000L);
        assertEquals(1, realm.where(RealmScheduleModel.class).findAll().size());
        assertNull(helper.getRealmScheduleModel(realm).getPhoneNumber());

        helper.saveSelectedBrandModel(GSON.fromJson("{\"brandId\":2,\"name\":\"Optic\"}", GetEcpByCountryBrandItemResponse.class));
        assertEquals(2, helper.getRealmSelectedBrand(realm).getBrandId());
        helper.savePersonalCode(realm, GSON.fromJson("{\"userCode\":\"123456\"}", GetUserCodeResponse.class));
        assertEquals("123456", helper.getPersonalCode(realm));

        DataModelProviderImpl.getInstance().setData(GSON.fromJson("{\"trackingInformation\":{"
                + "\"activities\":[{\"type\":\"WALKING\",\"amount\":2.5,\"barStage\":3,\"barRanges\":[1,3,5,8]}],"
                + "\"exposures\":[{\"type\":\"UV\",\"amount\":1,\"barStage\":1,\"barRanges\":[1,3,5,8]}]}}", UserInfo.class));
        final boolean[] saved = new boolean[1];
        helper.saveBarDataModelResults(RuntimeEnvironment.getApplication(), new I_RealmListenerCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        Waiting.until("the bars", () -> saved[0]);
        RealmResults<RealmBarDataModel> lifestyle = helper.getLifeStyleBarDataModelResults(realm);
        assertEquals("3 - 5", lifestyle.get(0).getBarValueText());
        assertEquals("UV", helper.getGoodToCheckBarDataResults(realm).get(0).getType());
        assertEquals("WALKING", helper.getImportantToCheckBarDataResults(realm).get(0).getType());
        realm.close();
    }

    @Test
    public void securePreferencesStoreNeitherKeysNorValuesInPlainText() {
        SecurePreferences.getInstance().setToken("plain-token");
        Context context = RuntimeEnvironment.getApplication();
        Map<String, ?> stored = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            assertFalse(entry.getKey().equals("token") || String.valueOf(entry.getValue()).contains("plain-token"));
        }
        assertEquals("plain-token", SecurePreferences.getInstance().getToken());
    }

    @Test
    public void theModelProviderKeepsTheFetchedUserAndTellsWhenOffline() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host.signUp(activity);
        final String[] outcome = new String[1];
        DataModelProviderImpl.OnDataRetrievedListener listener = new DataModelProviderImpl.OnDataRetrievedListener() {
            @Override
            public void onDataRetried(UserInfo userInfo) {
                outcome[0] = "retrieved";
            }

            @Override
            public void onFailed(String message) {
                outcome[0] = message;
            }

            @Override
            public void onInvalidToken() {
                outcome[0] = "invalid token";
            }
        };
        DataModelProviderImpl.getInstance().fetchUserData(listener);
        Waiting.until("the user's data", () -> outcome[0] != null);
        assertEquals("retrieved", outcome[0]);
        assertEquals("Dana", DataModelProviderImpl.getInstance().getPersonalInfo().getName());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DataModelProviderImpl.getInstance().fetchUserData(listener);
        assertEquals(activity.getString(R.string.no_internet), outcome[0]);
    }
}
