/*
 * Stores and reads the app's local Realm records: one saved location, personal code, schedule and
 * selected brand; appended log and activity rows; per-type partial activity records; and the bar
 * rows behind the lifestyle and exposure views. Most single-value writers first delete every
 * object of their class and then create one, which is why the matching readers use findFirst.
 * saveBarDataModelResults turns the BarData list from DataModelProviderImpl into display-ready
 * rows inside an async transaction, using the private range helpers to build stage and value
 * texts. The bar queries then filter and sort those rows by their flags and ranking.
 */
package com.galtarel.shamir.utils.helpers;

import android.content.Context;
import android.location.Location;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.db.models.RealmCurrentLocationModel;
import com.galtarel.shamir.services.db.models.RealmLogModel;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;
import com.galtarel.shamir.services.db.models.RealmPersonalCodeModel;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.db.models.RealmSelectedBrandModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.model.objects.BarData;
import com.galtarel.shamir.services.model.objects.UserActivity;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every method that takes a realm treats a null or closed one as nothing to do: writers skip
 * silently and readers return null. Callers keep ownership of the realm they pass. Only
 * setPartialActivityDataModelAsync, saveSelectedBrandModel, saveBarDataModelResults and the
 * two save...Async methods open the default instance themselves.
 */
public class RealmHelper {

    /**
     * Lazily created shared instance. The class holds no other state, so every caller works on the
     * same stateless helper.
     */
    private static RealmHelper realmHelper ;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RealmHelper getInstance() {
        if (realmHelper == null) {
            realmHelper = new RealmHelper();
        }

        return realmHelper;
    }


    /**
     * Removes all objects of the given class in its own transaction. Realm throws if
     * beginTransaction is called while a transaction is already open on this realm, so callers
     * must not be inside a transaction when they call this.
     */
    public void deleteWholeRealmObject(Realm realm,final Class<? extends RealmObject> realmObject) {
        if (realm != null && !realm.isClosed()) {
            realm.beginTransaction();
            realm.delete(realmObject);
            realm.commitTransaction();
        }
    }

    /**
     * Rebuilds an android Location from the first stored location row. Only latitude and longitude
     * are restored, so time, accuracy and the other fields keep their defaults. The provider label
     * is just a tag for the new object.
     */
    public Location getRealmLocation(Realm realm) {
        if (realm != null && !realm.isClosed()) {

            RealmCurrentLocationModel realmCurrentLocationModel = realm.where(RealmCurrentLocationModel.class).
                    findFirst();

            if (realmCurrentLocationModel != null) {
                // The provider string only names where this Location came from; nothing here reads
                // it back.
                Location location = new Location("realmLocation");
                location.setLatitude(realmCurrentLocationModel.getLatitude());
                location.setLongitude(realmCurrentLocationModel.getLongitude());

                return location;
            }

        }

        return null;
    }
    /**
     * Keeps exactly one location row by clearing the class before creating the new one. The
     * location must be non-null, because its getters are called without a check.
     */
    public void saveLocationToRealm(Realm realm, Location location) {

        if (realm != null && !realm.isClosed()) {
            // The delete runs and commits in its own transaction, so it has to finish before
            // beginTransaction below opens the next one.
            deleteWholeRealmObject(realm, RealmCurrentLocationModel.class);

            realm.beginTransaction();
            RealmCurrentLocationModel realmCurrentLocationModel = realm.createObject(RealmCurrentLocationModel.class);

            realmCurrentLocationModel.setLatitude(location.getLatitude());
            realmCurrentLocationModel.setLongitude(location.getLongitude());

            realm.commitTransaction();
        }
    }

    /**
     * Replaces any stored code with the one from the response. A null response leaves the existing
     * code in place.
     */
    public void savePersonalCode(Realm realm, GetUserCodeResponse getUserCodeResponse) {
        if (realm != null && !realm.isClosed() && getUserCodeResponse != null) {
            deleteWholeRealmObject(realm, RealmPersonalCodeModel.class);

            realm.beginTransaction();
            RealmPersonalCodeModel realmPersonalCodeModel = realm.createObject(RealmPersonalCodeModel.class);

            realmPersonalCodeModel.setPersonalCode(getUserCodeResponse.getUserCode());

            realm.commitTransaction();
        }
    }

    /**
     * Returns the code from the first stored row, or null if none was saved or the realm is
     * unusable.
     */
    public String getPersonalCode(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            RealmPersonalCodeModel realmPersonalCodeModel = realm.where(RealmPersonalCodeModel.class).findFirst();

            if (realmPersonalCodeModel != null) {
                return realmPersonalCodeModel.getPersonalCode();
            }
        }

        return null;
    }

    /**
     * Returns every log row, unsorted, as a live RealmResults that belongs to the caller's realm.
     */
    public RealmResults<RealmLogModel> getRealmLog(Realm realm) {
        if (realm != null && !realm.isClosed()) {

          return realm.where(RealmLogModel.class).findAll();

        }
        return null;

    }

    /**
     * Opens the default realm, appends the log synchronously on the calling thread, then closes
     * it.
     */
    public void saveRealmLogAsync(String logMsg) {
        Realm realm = Realm.getDefaultInstance();
        saveRealmLog(realm, logMsg);
        realm.close();
    }
    /**
     * Appends a new row and never deletes old ones, so the log grows with each call. The time is
     * the current moment, formatted as a string by DateHelper.
     */
    public void saveRealmLog(Realm realm,final String logMsg) {
        if (realm != null && !realm.isClosed()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    final RealmLogModel realmLogModel = realm.createObject(RealmLogModel.class);
                    realmLogModel.setLog(logMsg);
                    realmLogModel.setTime(DateHelper.convertRawDateToDateAndTimeString(new Date()));
                }
            });

        }

    }

    /**
     * Pulls the name and id out of the store response. A null store writes nothing and leaves any
     * earlier schedule in place.
     */
    public void setRealmScheduleModel(Realm realm, GetStoresItemResponseStoreGeneralData store, String storeCity, String time, long epochMeetingDate) {
        if (store != null) {
            setRealmScheduleModel(realm, store.getName(), store.getStoreId(), storeCity, time, epochMeetingDate);
        }
    }

    /**
     * Replaces the single schedule row. Phone fields are not set here, and
     * addPhoneNumberToScheduleModel fills them in afterwards.
     */
    public void setRealmScheduleModel(Realm realm, String name, int storeId, String storeCity, String time, long epochMeetingDate) {
        if (realm != null && !realm.isClosed()) {
            deleteWholeRealmObject(realm, RealmScheduleModel.class);

            realm.beginTransaction();
            RealmScheduleModel realmScheduleModel = realm.createObject(RealmScheduleModel.class);
            realmScheduleModel.setStoreCity(storeCity);
            realmScheduleModel.setStoreName(name);
            realmScheduleModel.setStoreId(storeId);
            realmScheduleModel.setTimeRange(time);
            realmScheduleModel.setEpochMeetingDate(epochMeetingDate);

            realm.commitTransaction();
        }
    }

    /**
     * Updates the phone fields of the existing schedule. If no schedule was saved first, or the
     * realm is null or closed, the lookup returns null and nothing is written, so
     * setRealmScheduleModel must run before this.
     */
    public void addPhoneNumberToScheduleModel(Realm realm, String prefix, String number) {
        RealmScheduleModel realmScheduleModel = getRealmScheduleModel(realm);

        if (realmScheduleModel != null) {
            realm.beginTransaction();
            realmScheduleModel.setPhonePrefix(prefix);
            realmScheduleModel.setPhoneNumber(number);
            realm.commitTransaction();
        }
    }

    /**
     * Returns the first schedule row. Since setRealmScheduleModel clears the class before each
     * write, that row is the latest saved schedule.
     */
    public RealmScheduleModel getRealmScheduleModel(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            return realm.where(RealmScheduleModel.class).findFirst();
        }

        return null;
    }

    /**
     * Despite its name, this opens the default realm, writes synchronously on the calling thread
     * and closes the realm before returning.
     */
    public void saveActivityAsync(UserActivity activity) {
        Realm realm = Realm.getDefaultInstance();
        saveActivity(realm, activity);
        realm.close();
    }

    /**
     * Appends one activity row copied from the given activity, which must be non-null. createdAt
     * records when the row was written, as a DateHelper string.
     */
    public void saveActivity( Realm realm, final UserActivity activity) {
        if (realm != null && !realm.isClosed()) {
            realm.beginTransaction();
            final RealmActivity realmActivity = realm.createObject(RealmActivity.class);
            realmActivity.setType(activity.getType());
            realmActivity.setStartTime(activity.getStartTime());
            realmActivity.setEndTime(activity.getEndTime());
            realmActivity.setLocationStart(activity.getUserLocationStart());
            realmActivity.setLocationEnd(activity.getUserLocationEnd());
            realmActivity.setCreatedAt(DateHelper.convertRawDateToDateAndTimeString(new Date()));
            realm.commitTransaction();
        }
    }

    /**
     * Returns all activity rows sorted by the createdAt field. That field is a string, so the
     * order is the string order of DateHelper's format.
     */
    public RealmResults<RealmActivity> getRealmActivities( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmActivity.class).findAll().sort("createdAt");

        }

        return null;
    }

    /**
     * Returns every partial activity row, unsorted.
     */
    public RealmResults<RealmPartialActivityDataModel> getAllPartialActivityDataModelResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmPartialActivityDataModel.class).findAll();

        }

        return null;
    }

    /**
     * Despite its name, this runs a synchronous query and returns the first partial row whose type
     * equals the given one, or null.
     */
    public RealmPartialActivityDataModel getPartialActivityDataModelAsync( Realm realm, final String type) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmPartialActivityDataModel.class).equalTo("type", type).findFirst();

        }

        return null;
    }

    /**
     * Inserts a partial activity row for the type only if none exists yet. An existing row for
     * that type is left unchanged, so its start time and state stay those of the first call.
     */
    public void setPartialActivityDataModelAsync(final String type, final long startTime, final boolean typeState,
                                                 final double latitude, final double longitude) {

        Realm realm = Realm.getDefaultInstance();
        if (realm != null && !realm.isClosed()) {
            try {
                // The transaction runs on a background Realm thread with its own realm instance,
                // passed in as the parameter. The lookup and the create therefore happen inside
                // one transaction.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmPartialActivityDataModel realmActivity = realm.where(RealmPartialActivityDataModel.class)
                            .equalTo("type", type).findFirst();

                        if (realmActivity == null) {
                            realmActivity = realm.createObject(RealmPartialActivityDataModel.class);
                            realmActivity.setType(type);
                            realmActivity.setStartTime(startTime);
                            realmActivity.setTypeState(typeState);
                            realmActivity.setLatitude(latitude);
                            realmActivity.setLongitude(longitude);
                        }

                    }
                });
            } finally {
                // Closes only the caller-side instance opened above. The background transaction
                // uses its own instance.
                realm.close();
            }

        }

    }

    /**
     * Returns the first bar row whose type string matches, or null.
     */
    public RealmBarDataModel getBarDataModelByType( Realm realm, String type) {
         if (realm != null && !realm.isClosed()) {

             return realm.where(RealmBarDataModel.class).equalTo("type", type).findFirst();

         }

         return null;
    }
    /**
     * Returns all bar rows, including any row whose fields were never filled in.
     */
    public RealmResults<RealmBarDataModel> getBarDataModelResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).findAll();

        }

        return null;
    }

    /**
     * Lifestyle rows, highest ranking first. Ranking holds the bar stage set in
     * saveBarDataModelResults, so a stage-4 row comes before a stage-2 row.
     */
    public RealmResults<RealmBarDataModel> getLifeStyleBarDataModelResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isLifeStyleType", true).findAll().sort("ranking", Sort.DESCENDING);

        }

        return null;
    }

    /**
     * Returns any lifestyle row with a positive amount. findFirst on an unsorted query gives no
     * particular order, so callers only learn whether such a row exists.
     */
    public RealmBarDataModel getLifeStyleBarDataModelWithData( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isLifeStyleType", true).greaterThan("amount", 0.0).findFirst();

        }

        return null;
    }

    /**
     * Exposure rows, highest ranking first, using the same stage-based ranking as the lifestyle
     * list.
     */
    public RealmResults<RealmBarDataModel> getExposureBarDataModelResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isExposureType", true).findAll().sort("ranking", Sort.DESCENDING);

        }

        return null;
    }

    /**
     * Returns an exposure row with a positive amount, or null if every exposure amount is zero or
     * below.
     */
    public RealmBarDataModel getExposureBarDataModelWithData( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isExposureType", true).greaterThan("amount", 0.0).findFirst();

        }

        return null;
    }

    /**
     * Rows flagged isGoodToCheck with ranking above zero, highest first. Stage 0 rows are left out
     * by the ranking filter even when flagged.
     */
    public RealmResults<RealmBarDataModel> getGoodToCheckBarDataResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isGoodToCheck", true).greaterThan("ranking", 0).findAll().sort("ranking", Sort.DESCENDING);

         }

        return null;
    }

    /**
     * The complement of the list above among ranked rows: isGoodToCheck false and ranking above
     * zero, highest first.
     */
    public RealmResults<RealmBarDataModel> getImportantToCheckBarDataResults( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmBarDataModel.class).equalTo("isGoodToCheck", false).greaterThan("ranking", 0).findAll().sort("ranking", Sort.DESCENDING);

        }

        return null;
    }

    /**
     * Returns the single stored brand, or null when none is saved.
     */
    public RealmSelectedBrandModel getRealmSelectedBrand( Realm realm) {
        if (realm != null && !realm.isClosed()) {

            return realm.where(RealmSelectedBrandModel.class).findFirst();

        }

        return null;
    }

    /**
     * Clears the stored brand first and writes a new one only when the response is non-null and
     * its name passes GeneralMethods.isValidString. A rejected response therefore leaves no brand
     * stored at all.
     */
    public void saveSelectedBrandModel(GetEcpByCountryBrandItemResponse brandItemResponse) {

        Realm realm = Realm.getDefaultInstance();
        // The delete commits its own transaction before beginTransaction below, because the two
        // cannot be nested.
        deleteWholeRealmObject(realm, RealmSelectedBrandModel.class);

        if (realm != null && !realm.isClosed() && brandItemResponse != null && GeneralMethods.isValidString(brandItemResponse.getName())) {
            realm.beginTransaction();
            RealmSelectedBrandModel realmSelectedBrandModel = realm.createObject(RealmSelectedBrandModel.class);

           realmSelectedBrandModel.setBrandId(brandItemResponse.getBrandId());
           realmSelectedBrandModel.setCountryCode(brandItemResponse.getCountryCode());
           realmSelectedBrandModel.setLang(brandItemResponse.getLang());
           realmSelectedBrandModel.setName(brandItemResponse.getName());
           realmSelectedBrandModel.setNumOfStores(brandItemResponse.getNumOfStores());
           realmSelectedBrandModel.setLogoUrl(brandItemResponse.getLogoUrl());

            realm.commitTransaction();
        }

        // Closes the instance this method opened, whether or not a brand was written.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

    }

    /**
     * Replaces all bar rows with rows built from DataModelProviderImpl's current BarData list. The
     * callback reports success or failure once the async transaction ends.
     */
    public void saveBarDataModelResults(final Context context, final I_RealmListenerCallback listenerCallback) {

        // The realm is final because the OnSuccess and OnError callbacks close it. Realm delivers
        // those callbacks on this thread, so the realm must stay open until one of them runs.
        final Realm realm = Realm.getDefaultInstance();
        // The old rows are deleted synchronously here, before the async insert starts, so readers
        // can briefly see no bar rows at all.
        deleteWholeRealmObject(realm, RealmBarDataModel.class);

        if (realm != null && !realm.isClosed()) {

            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // The list is read on the background transaction thread when the transaction
                    // runs, not when this method is called.
                    final ArrayList<BarData> barDataArrayList = DataModelProviderImpl.getInstance().getBarDataArrayList();

                    if ( barDataArrayList != null) {
                        for (int i = 0 ; i < barDataArrayList.size(); i++) {

                            // A row is created for each list entry before the entry's type is
                            // checked. Its fields are only filled when the type matches a known
                            // case.
                            RealmBarDataModel realmBarDataModel = realm.createObject(RealmBarDataModel.class);

                            BarData barData = barDataArrayList.get(i);

                            if (barData != null && barData.getType() != null) {

                                // Stage drives both the bar value text and the ranking stored
                                // below. For example, stage 3 with ranges {2,4,6,8} gives "4 - 6"
                                // and ranking 3.
                                int barStage = barData.getBarStage();

                                int mid = barData.getMid();

                                // Per-type display settings. A case that doesn't set a value
                                // leaves the default shown here, such as null exposuresInfo for
                                // the lifestyle types.
                                boolean isLifeStyleType = false;
                                boolean isExposureType = false;
                                String exposuresInfo = null;
                                String detailsText = null;
                                String title = null;
                                int smallIconResID = 0;
                                int detailsBackground = 0;
                                boolean isValidBar = true;
                                String unitOfMeasureText = null;
                                final String strMid = String.valueOf(mid);
                                // The type string picks the texts, drawables and category flag.
                                // Exposure types set isExposureType, lifestyle types set
                                // isLifeStyleType, and any other value clears isValidBar.
                                switch (barData.getType()) {
                                    case "SUNGLARE":
                                        detailsText = context.getString(R.string.sun_glare_details_text);
                                        detailsBackground = R.drawable.sun_glare_background;
                                        title = context.getString(R.string.sunglare);
                                        exposuresInfo = context.getString(R.string.exposures_info_sun_glare);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());
                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());

                                        isExposureType = true;
                                        smallIconResID = R.drawable.sun_glare_icon;
                                        break;

                                    case "UV":
                                        detailsText = context.getString(R.string.uv_details_text);
                                        title = context.getString(R.string.uv);
                                        exposuresInfo = context.getString(R.string.exposures_info_uv);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());
                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());

                                        detailsBackground = R.drawable.uv_background;
                                        smallIconResID = R.drawable.uv_icon;
                                        isExposureType = true;
                                        break;

                                    // FOG sets no stage texts and no bar value text, so those
                                    // fields keep whatever Realm defaults they have.
                                    case "FOG":
                                        detailsText = context.getString(R.string.fog_details_text);
                                        title = context.getString(R.string.fog);
                                        exposuresInfo = context.getString(R.string.exposures_info_fog);

                                        detailsBackground = R.drawable.fog_environment_background;
                                        smallIconResID = R.drawable.fog;
                                        isExposureType = true;
                                        break;

                                    case "BLUELIGHT":
                                        detailsText = context.getString(R.string.blue_light_details_text);
                                        detailsBackground = R.drawable.blue_light_background;
                                        title = context.getString(R.string.blue_light);
                                        exposuresInfo = context.getString(R.string.exposures_info_blue_light);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());
                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());

                                        smallIconResID = R.drawable.blue_light_icon;
                                        isExposureType = true;
                                        break;

                                    case "INDOOR":

                                        detailsText = context.getString(R.string.home_and_indoor_detail_text);
                                        detailsBackground = R.drawable.home_indoor_background;
                                        smallIconResID = R.drawable.ic_indoor;
                                        title = context.getString(R.string.home_and_indoor);

                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());
                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "OUTDOOR":
                                        detailsText = context.getString(R.string.outdoor_details_text);
                                        detailsBackground = R.drawable.outdoor_background;
                                        smallIconResID = R.drawable.outdoor_icon;
                                        title = context.getString(R.string.outdoor);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "HOME":
                                        detailsText = context.getString(R.string.home_and_indoor_detail_text);
                                        detailsBackground = R.drawable.home_indoor_background;
                                        smallIconResID = R.drawable.home;
                                        title = context.getString(R.string.home);

                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "COMPUTER":
                                        detailsText = context.getString(R.string.computer_details_text);
                                        detailsBackground = R.drawable.computer_background;
                                        smallIconResID = R.drawable.laptop;
                                        title = context.getString(R.string.computer);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "WALKING":
                                        detailsText = context.getString(R.string.walking_details_text);
                                        detailsBackground = R.drawable.walking_background;
                                        smallIconResID = R.drawable.walk;
                                        title = context.getString(R.string.walking);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "RUNNING":
                                        detailsText = context.getString(R.string.running_details_text);
                                        detailsBackground = R.drawable.running_background;
                                        smallIconResID = R.drawable.run;
                                        title = context.getString(R.string.running);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "IN_VEHICLE":
                                        detailsText = context.getString(R.string.drive_details_text);
                                        detailsBackground = R.drawable.vehicle_background;
                                        smallIconResID = R.drawable.car;
                                        title = context.getString(R.string.in_vehicle);
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges());

                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());
                                        isLifeStyleType = true;
                                        break;

                                    case "LIGHTCHANGE":
                                        detailsText = context.getString(R.string.light_change_details_text);
                                        title = context.getString(R.string.light_change);
                                        exposuresInfo = context.getString(R.string.exposures_info_light_change);
                                        // Passes an empty suffix, so ranges {2,4,6,8} give "0-2"
                                        // to "8+" instead of the default "0-2H" to "8+H".
                                        setProgressStagesText(realmBarDataModel, barData.getBarRanges(), "");
                                        setBarValueTextAndRanking(realmBarDataModel, barStage, barData.getBarRanges());

                                        isExposureType = true;
                                        detailsBackground = R.drawable.light_change_background;
                                        smallIconResID = R.drawable.light_change_icon;
                                        break;

                                    // Unknown types mark the bar invalid, so none of its fields
                                    // are set below.
                                    default:
                                        isValidBar = false;
                                        break;
                                }

                                // A null unit leaves the text null. Any value other than the three
                                // named units falls back to the hours-per-day string.
                                if (barData.getUnitOfMeasure() != null) {

                                    switch (barData.getUnitOfMeasure()) {
                                        case "TIMES_DAY":
                                            unitOfMeasureText = context.getString(R.string.times_day);
                                            break;

                                        case "HOURS_DAY":
                                            unitOfMeasureText = context.getString(R.string.hours_day);
                                            break;

                                        case "HOURS_WEEK":
                                            unitOfMeasureText = context.getString(R.string.hours_week);
                                            break;

                                        default:
                                            unitOfMeasureText = context.getString(R.string.hours_day);
                                            break;
                                    }
                                }

                                // Copies the values into the row only for known types. The
                                // category flags and ranking set here are what the bar queries
                                // filter and sort on.
                                if (isValidBar) {
                                    realmBarDataModel.setType(barData.getType());
                                    realmBarDataModel.setAmount(barData.getAmount());
                                    realmBarDataModel.setMid(barData.getMid());
                                    realmBarDataModel.setPercentage(barData.getPercentage());
                                    realmBarDataModel.setUnitOfMeasure(barData.getUnitOfMeasure());
                                    realmBarDataModel.setDetailsText(detailsText);
                                    realmBarDataModel.setSmallIcon(smallIconResID);
                                    realmBarDataModel.setDetailsImage(detailsBackground);
                                    realmBarDataModel.setTypeName(title);
                                    realmBarDataModel.setExposuresInfo(exposuresInfo);
                                    realmBarDataModel.setIsNeedBetaImage(false);
                                    realmBarDataModel.setUnitOfMeasureText(unitOfMeasureText);
                                    realmBarDataModel.setIsLifeStyleType(isLifeStyleType);
                                    realmBarDataModel.setIsExposureType(isExposureType);
                                    // Rows are written with activation off, and the activation
                                    // step updateRealmActivatedFields also sets the flag to false.
                                    realmBarDataModel.setIsNeedActivation(false); // change in realm updateRealmActivatedFields
                                    // Ranking is the raw bar stage, which is why the ranked
                                    // queries drop stage 0 and sort stage 5 above stage 1.
                                    realmBarDataModel.setRanking(barData.getBarStage());
                                }

                            }

                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {

                    // The realm is closed before the listener runs, so the listener must not use
                    // this instance.
                    realm.close();
                    if (listenerCallback != null) {
                        listenerCallback.onSuccess();
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    // On failure the realm is also closed before the error is reported. By then,
                    // the synchronous delete above has already removed the old rows.
                    realm.close();
                    if (listenerCallback != null) {
                        listenerCallback.onError();
                    }
                }
            });
        }
    }

    /**
     * Builds the bar value text for the given stage and marks whether the bar is good to check.
     *
     * @param realmBarDataModel
     * @param barRanges range limits of the bar stages
     */
    private void setBarValueTextAndRanking(RealmBarDataModel realmBarDataModel, int barStage, int[] barRanges) {
        // The first four range entries go into these slots. Missing entries stay 0, and entries
        // past the fourth are ignored.
        int first = 0;
        int second = 0;
        int third = 0;
        int fourth = 0;

        if (barRanges != null) {

            for (int i = 0; i < barRanges.length; i++) {

                switch (i) {
                    case 0:
                        first = barRanges[i];
                        break;
                    case 1:
                        second = barRanges[i];
                        break;
                    case 2:
                        third = barRanges[i];
                        break;
                    case 3:
                        fourth = barRanges[i];
                        break;
                }
            }
        }

        // For example, ranges {3,6} with stage 4 give third and fourth both 0, so the text becomes
        // "0 - 0".
        continueSetBarValueTextAndRanking(realmBarDataModel, barStage, first, second, third, fourth);

    }

    /**
     * Maps a stage to the span that ends at its limit. With limits {2,4,6,8}, stages 0 and 1 give
     * "0 - 2", stage 2 gives "2 - 4", stage 4 gives "6 - 8", and stage 5 or any other value gives
     * "8+".
     */
    private void continueSetBarValueTextAndRanking(RealmBarDataModel realmBarDataModel, int barStage, int first, int second, int third, int fourth) {
        String barValueText = "";
        switch (barStage) {
            case 0:
                barValueText = "0" + " - " + String.valueOf(first);
                break;

            case 1:
                barValueText = "0" + " - " + String.valueOf(first);
                break;

            case 2:
                barValueText = String.valueOf(first) + " - " + String.valueOf(second);
                break;

            case 3:
                barValueText = String.valueOf(second) + " - " + String.valueOf(third);
                break;

            case 4:
                barValueText = String.valueOf(third) + " - " + String.valueOf(fourth);
                break;

            case 5:
                barValueText = String.valueOf(fourth) + "+";
                break;

            default:
                barValueText = String.valueOf(fourth) + "+";
                break;
        }

        realmBarDataModel.setBarValueText(barValueText);
        // Stages 0 to 2 are flagged good to check, and stage 3 and above are not. For example,
        // stage 2 gives true and stage 3 gives false.
        realmBarDataModel.setIsGodToCheck(barStage <= 2);

    }

    /**
     * Uses the default "H" suffix for all five stage labels.
     */
    private void setProgressStagesText(RealmBarDataModel realmBarDataModel, int[] barRanges) {

        setProgressStagesText(realmBarDataModel, barRanges, null);
    }

        /**
         * Builds five consecutive labels from the four limits. With {2,4,6,8} and no suffix, the
         * labels are "0-2H", "2-4H", "4-6H", "6-8H" and "8+H". A null model writes nothing.
         */
        private void setProgressStagesText(RealmBarDataModel realmBarDataModel, int[] barRanges, String hourText) {

        if (realmBarDataModel != null) {

                int first = 0;
                int second = 0;
                int third = 0;
                int fourth = 0;

                // A null or short array leaves the rest at 0. For example, {5} gives "0-5H",
                // "5-0H", "0-0H", "0-0H" and "0+H".
                if (barRanges != null) {

                    for (int i = 0; i < barRanges.length; i++) {

                        switch (i) {
                            case 0:
                                first = barRanges[i];
                                break;
                            case 1:
                                second = barRanges[i];
                                break;
                            case 2:
                                third = barRanges[i];
                                break;
                            case 3:
                                fourth = barRanges[i];
                                break;

                        }
                    }
                }

                // A null suffix means "H". Any non-null value, including the empty string,
                // replaces it.
                String c = "H";
                if (hourText != null) {
                    c = hourText;
                }

                realmBarDataModel.setFirstStageText("0-" + first + c);
                realmBarDataModel.setSecondStageText(first + "-" + second + c);
                realmBarDataModel.setThirdStageText(second + "-" + third + c);
                realmBarDataModel.setFourthStageText(third + "-" + fourth + c);
                realmBarDataModel.setFifthStageText(fourth + "+" + c);

        }

    }

    /**
     * Divides the user's value by the last range limit and truncates toward zero. For example,
     * ranges {2,4,8} with 6.0 give (int)(0.75) = 0, and with 16.0 give 2. Arrays shorter than two
     * entries return 0.
     */
    private int getRankByRangeArray(int[] rangeArray, float userRange) {

        if (rangeArray != null && rangeArray.length > 1) {
            return (int) (userRange / rangeArray[(rangeArray.length -1 )]);
        }

        return 0;
    }


    /**
     * Clears isNeedActivation on every bar row that has it set, in one synchronous transaction,
     * then reports success. A null or closed realm writes nothing and skips the callback.
     */
    public void updateRealmActivatedFields(final Realm realm, final I_RealmListenerCallback listenerCallback) {

        if (realm != null && !realm.isClosed()) {

                // The query runs before beginTransaction, and changing the flag inside the loop
                // does not change which rows the loop visits, so every flagged row is cleared.
                RealmResults<RealmBarDataModel> realmBarDataModels = realm.where(RealmBarDataModel.class)
                        .equalTo("isNeedActivation", true)
                        .findAll();

                realm.beginTransaction();
                for (RealmBarDataModel models : realmBarDataModels) {
                    models.setIsNeedActivation(false);
                }
                realm.commitTransaction();
                // The callback runs on the caller's thread right after the commit. It is never
                // told about an error, because a failed commit throws here instead.
                if (listenerCallback != null) {
                    listenerCallback.onSuccess();
                }
            }
        }

}
