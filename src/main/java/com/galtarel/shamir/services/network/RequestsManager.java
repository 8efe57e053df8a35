/*
 * Holds the one Retrofit service the app uses and wraps each backend call it needs in a method
 * that takes a response listener. The constructor builds an OkHttp client with 30-second timeouts
 * and RefreshTokenInterceptor, so a call answered with the invalid-token code is resent once with
 * a refreshed token before any callback runs. Most authenticated methods follow one pattern: read
 * the stored token, stop through verifyToken if it is null, build a request object and enqueue it
 * with SimpleHttpCallback, which reports to the listener. signUp and login instead use inline
 * HttpCallback subclasses that store the returned tokens through onNewToken, the same method the
 * interceptor uses after a refresh.
 */
package com.galtarel.shamir.services.network;

import android.app.Activity;
import android.location.Location;

import com.lorvivel.resources.authentication.AuthenticateData;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DeviceDetails;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.interfaces.ShamirServiceRequests;
import com.galtarel.shamir.services.network.requests.GetBrandByIdRequest;
import com.galtarel.shamir.services.network.requests.GetEcpByCountryRequest;
import com.galtarel.shamir.services.network.requests.GetEcpByIpRequest;
import com.galtarel.shamir.services.network.requests.GetStoresRequest;
import com.galtarel.shamir.services.network.requests.GetUserCodeRequest;
import com.galtarel.shamir.services.network.requests.GetUserDetails;
import com.galtarel.shamir.services.network.requests.IsLiveRequest;
import com.galtarel.shamir.services.network.requests.LoginRequest;
import com.galtarel.shamir.services.network.requests.LogoutRequest;
import com.galtarel.shamir.services.network.requests.RefreshRequest;
import com.galtarel.shamir.services.network.requests.SendAnswersRequest;
import com.galtarel.shamir.services.network.requests.SetMessageRequest;
import com.galtarel.shamir.services.network.requests.SetLorvivelUserDetails;
import com.galtarel.shamir.services.network.requests.SignUpRequest;
import com.galtarel.shamir.services.network.requests.UpdateDeviceDetails;
import com.galtarel.shamir.services.network.requests.UpdateUserDetails;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.services.network.responses.GetBrandByIdMainResponse;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.IsLiveResponse;
import com.galtarel.shamir.services.network.responses.LogoutResponse;
import com.galtarel.shamir.services.network.responses.PersonalInfoRequest;
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryResponse;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryResultsResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A lazily created singleton; the first getInstance call builds the whole HTTP stack and reads
 * ShamirApplication.getInstance(), so it must run after the application instance exists.
 */
public class RequestsManager {
    private static final int TIMEOUT = 30;
    private static RequestsManager msInstance;
    /**
     * The Retrofit-generated implementation of ShamirServiceRequests; every request method,
     * including the synchronous refresh, goes through it and so through the interceptor.
     */
    private ShamirServiceRequests mShamirServiceRequests;

    public static RequestsManager getInstance() {
        if (msInstance == null) {
            msInstance = new RequestsManager();
        }
        return msInstance;
    }

    private RequestsManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new RefreshTokenInterceptor())
                .build();
        // isQaVersion only matters when the shamir.backend.url system property is unset; that
        // property, if present, replaces the built-in QA and production base URLs.
        boolean qaVersion = ShamirApplication.getInstance().isQaVersion();
        // Retrofit rejects a base URL that does not end in a slash, so an override given through
        // the property must end with one too.
        String url = System.getProperty("shamir.backend.url", qaVersion ? "http://qa-api.example:9000/" : "https://api.example:443/");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        mShamirServiceRequests = retrofit.create(ShamirServiceRequests.class);
    }

    /**
     * Blocks the calling thread until the reply arrives; RefreshTokenInterceptor calls it from
     * inside the OkHttp chain and reads body() itself, since the Response is returned without any
     * check.
     */
    Response<BaseResponse<TokenResponse>> refreshTokenSync(String refreshToken) throws IOException {
        RefreshRequest request = new RefreshRequest(refreshToken);
        Call<BaseResponse<TokenResponse>> compositionRequestBaseResponseCall = mShamirServiceRequests.refreshToken(request);
        Response<BaseResponse<TokenResponse>> response = compositionRequestBaseResponseCall.execute();
        return response;
    }

    /**
     * Stores the auth token, refresh token and user id from one TokenResponse, overwriting earlier
     * values; signUp, login and RefreshTokenInterceptor all call it, so a refresh replaces the
     * same three values that a login sets.
     */
    static void onNewToken(TokenResponse tokenResponse) {
        SecurePreferences.getInstance().setToken(tokenResponse.getAuthToken());
        SecurePreferences.getInstance().setRefreshToken(tokenResponse.getRefreshToken());
        SecurePreferences.getInstance().setUserId(tokenResponse.getUserId());
    }

    public void signUp(Activity activity, String fullName, String email, String password, long birthDate, String phone, final OnRequestManagerResponseListener<TokenResponse> callBack) {
        // The email is stored before the request is sent, so it stays saved even if sign-up fails;
        // setMessagePhone, the meeting methods and setMessage later read it back from preferences.
        SecurePreferences.getInstance().setEmail(email);
        DeviceDetails deviceDetails = new DeviceDetails(activity);
        // The brand id from GeneralMethods is sent with the sign-up and is also used by the store,
        // message and brand lookups below.
        int brandId = GeneralMethods.getBrandId();
        SignUpRequest signUpRequest = new SignUpRequest(deviceDetails, fullName, email, password, birthDate, brandId, phone);
        String deviceId = deviceDetails.getDeviceId();
        // Only the device id is logged; DeviceDetails itself goes into the request body.
        Logger.Log(deviceId);
        mShamirServiceRequests
                .signUp(signUpRequest)
                .enqueue(new HttpCallback<TokenResponse>() {
                    @Override
                    void internalOnResponse(TokenResponse body) {
                        // Tokens are stored before the listener runs, so a listener that starts an
                        // authenticated request right away finds the new token.
                        onNewToken(body);
                        if (callBack != null) callBack.onRequestSucceed(body);
                    }

                    // Left empty, so if the server answers with code 708 here, HttpCallback clears
                    // the stored token and the listener receives neither callback.
                    @Override
                    void onInvalidToken() {
                    }

                    @Override
                    void internalOnError(String errorMessage) {
                        if (callBack != null) callBack.onRequestFailed(errorMessage);
                    }
                });
    }

    public void login(Activity activity, String password, String email, final OnRequestManagerResponseListener<TokenResponse> callBack) {
        // Login follows the same steps as signUp: the email is saved first, tokens are stored
        // before the listener runs, and a 708 reply reaches no listener callback.
        SecurePreferences.getInstance().setEmail(email);
        DeviceDetails deviceDetails = new DeviceDetails(activity);
        LoginRequest loginRequest = new LoginRequest(deviceDetails, password, email);
        String deviceId = deviceDetails.getDeviceId();
        Logger.Log(deviceId);
        mShamirServiceRequests
                .login(loginRequest)
                .enqueue(new HttpCallback<TokenResponse>() {
                    @Override
                    void internalOnResponse(TokenResponse body) {
                        onNewToken(body);
                        if (callBack != null) callBack.onRequestSucceed(body);
                    }

                    @Override
                    void onInvalidToken() {
                    }

                    @Override
                    void internalOnError(String errorMessage) {
                        if (callBack != null) callBack.onRequestFailed(errorMessage);
                    }
                });
    }

    public void getUserInfo(final OnRequestManagerResponseListener<UserInfo> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        // A null token ends the call here; verifyToken has already sent the token_error message to
        // the listener.
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        GetUserDetails getUserDetails = new GetUserDetails(authToken);
        // Sends the same GetUserDetails request shape as getUserDetails, but to a different
        // service method that yields UserInfo.
        mShamirServiceRequests
                .getTrackingInformation(getUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void logout(final OnRequestManagerResponseListener<LogoutResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        LogoutRequest logoutRequest = new LogoutRequest(authToken);
        mShamirServiceRequests
                .logout(logoutRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void sendAnswers(int scanId, int progress, final OnRequestManagerResponseListener<SendAnswersResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // The scan id and progress value are passed through unchanged next to the token.
        SendAnswersRequest sendAnswersRequest = new SendAnswersRequest(authToken, scanId, progress);
        mShamirServiceRequests
                .sendAnswers(sendAnswersRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    /**
     * Only null counts as a missing token, so an empty string passes. Returns false after sending
     * token_error through onRequestFailed, or true otherwise; with a null listener the failure is
     * silent.
     */
    private boolean verifyToken(OnRequestManagerResponseListener<?> callBack, String authToken) {
        boolean ret;
        if (authToken == null) {
            if (callBack != null) {
                callBack.onRequestFailed(ShamirApplication.getContext().getString(R.string.token_error));
            }
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }


    public void getUserDetails(final OnRequestManagerResponseListener<UserDetails> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // The token is read from preferences when the call is made, so a token refreshed by the
        // interceptor or a new login is picked up by later calls.
        GetUserDetails getUserDetails = new GetUserDetails(authToken);
        mShamirServiceRequests
                .getEndUserDetails(getUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void updateUserDetails(PersonalInfoRequest userInfo, final OnRequestManagerResponseListener<Void> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // The request body wraps the PersonalInfoRequest with the token; the listener is typed
        // Void, so success carries no result.
        UpdateUserDetails updateUserDetails = new UpdateUserDetails(authToken, userInfo);
        mShamirServiceRequests
                .updateEndUserDetails(updateUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void updateDeviceDetails(DeviceDetails deviceDetails, final OnRequestManagerResponseListener<Void> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // Takes a DeviceDetails built by the caller, unlike signUp and login, which build one from
        // an Activity.
        UpdateDeviceDetails getUserDetails = new UpdateDeviceDetails(authToken, deviceDetails);
        mShamirServiceRequests
                .updateDeviceDetails(getUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void getStoresByLocation(Location location, final OnRequestManagerResponseListener<GetStoresResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        GetStoresRequest request = new GetStoresRequest();
        // Without a location the request still goes out, with latitude and longitude both set to
        // 0.
        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());

        } else {
            request.setLatitude(0);
            request.setLongitude(0);

        }

        // The token and brand id are set after the coordinates; the order of these setters has no
        // effect on the request.
        request.setAuthToken(authToken);
        request.setBrandId(GeneralMethods.getBrandId());

        mShamirServiceRequests
                .getStores(request)
                .enqueue(new SimpleHttpCallback<>(callBack));

    }

    /**
     * The message type comes from the caller, while the location is taken from the application's
     * current location rather than from a parameter.
     */
    public void setMessagePhone(String phoneNumberPrefix, String phone_number, String messageType, final OnRequestManagerResponseListener<SetMessageResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        SetMessageRequest request = new SetMessageRequest();
        // As in getStoresByLocation, a missing location is sent as 0, 0.
        Location currentLocation = ShamirApplication.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            request.setLatitude(currentLocation.getLatitude());
            request.setLongitude(currentLocation.getLongitude());

        } else {
            request.setLatitude(0);
            request.setLongitude(0);

        }

        request.setAuthToken(authToken);
        // The user id stored by onNewToken is sent as the external user id, so this requires a
        // prior login, sign-up or refresh.
        request.setExternalUserID(SecurePreferences.getInstance().getUserId());
        request.setBrandId(GeneralMethods.getBrandId());
        request.setMessageType(messageType);

        request.setPhone(phone_number);
        request.setCountryCode(phoneNumberPrefix);
        // The email comes from preferences, as saved by signUp or login.
        request.setEmail(SecurePreferences.getInstance().getEmail());

        mShamirServiceRequests
                .setMessage(request)
                .enqueue(new SimpleHttpCallback<>(callBack));

    }

    public void sendScheduleInfoToServer(String phoneNumberPrefix, String phone_number, int storeId, String time_range, String meetingDateTime, long meetingDate, final OnRequestManagerResponseListener<SetMessageResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        SetMessageRequest request = new SetMessageRequest();
        Location currentLocation = ShamirApplication.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            request.setLatitude(currentLocation.getLatitude());
            request.setLongitude(currentLocation.getLongitude());

        } else {
            request.setLatitude(0);
            request.setLongitude(0);

        }

        request.setAuthToken(authToken);
        request.setExternalUserID(SecurePreferences.getInstance().getUserId());
        request.setBrandId(GeneralMethods.getBrandId());
        // sendCancelScheduleToServer sends the same SET_A_MEETING type; the two differ in the time
        // range value and in whether phone and location are sent.
        request.setMessageType("SET_A_MEETING");
        request.setEmail(SecurePreferences.getInstance().getEmail());


        // A prefix or phone that GeneralMethods.isValidString rejects is replaced by the value
        // stored in preferences, so callers may pass null to reuse the saved number.
        if (!GeneralMethods.isValidString(phoneNumberPrefix)) {
            phoneNumberPrefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
        }
        if (!GeneralMethods.isValidString(phone_number)) {
            phone_number = SecurePreferences.getInstance().getUserPhoneNumber();
        }
        request.setCountryCode(phoneNumberPrefix);
        request.setPhone(phone_number);
        request.setStoreId(storeId);
        // The meetingDateTime string is what fills the meeting time range field, while meetingDate
        // carries the epoch value.
        request.setMeetingTimeRange(meetingDateTime);
        request.setMeetingDate(meetingDate);

        mShamirServiceRequests
                .setMessage(request)
                .enqueue(new SimpleHttpCallback<>(callBack));

    }

    /**
     * The cancel request sends no location and no phone, only identity, store and meeting date.
     */
    public void sendCancelScheduleToServer(RealmScheduleModel currentSchedule, final OnRequestManagerResponseListener<SetMessageResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        SetMessageRequest request = new SetMessageRequest();

        request.setAuthToken(authToken);
        request.setExternalUserID(SecurePreferences.getInstance().getUserId());
        request.setBrandId(GeneralMethods.getBrandId());
        request.setMessageType("SET_A_MEETING");
        // MEETING_DELETED in the time range field is what tells this SET_A_MEETING message apart
        // from the one sent by sendScheduleInfoToServer.
        request.setMeetingTimeRange("MEETING_DELETED");
        request.setEmail(SecurePreferences.getInstance().getEmail());

        // With a schedule, its store id and epoch meeting date are sent; without one, store id -1
        // and the current time, e.g. the value of new Date().getTime() at the moment of the call.
        if (currentSchedule != null) {
            request.setStoreId(currentSchedule.getStoreId());
            request.setMeetingDate(currentSchedule.getEpochMeetingDate());
        } else {
            request.setStoreId(-1);
            Date meetingDate = new Date();
            request.setMeetingDate(meetingDate.getTime());
        }

        mShamirServiceRequests
                .setMessage(request)
                .enqueue(new SimpleHttpCallback<>(callBack));

    }

    public void setMessage(String title, String storeEmail, final OnRequestManagerResponseListener<SetMessageResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        SetMessageRequest request = new SetMessageRequest();
        Location currentLocation = ShamirApplication.getInstance().getCurrentLocation();
        // A missing location is again sent as 0, 0.
        if (currentLocation != null) {
            request.setLatitude(currentLocation.getLatitude());
            request.setLongitude(currentLocation.getLongitude());

        } else {
            request.setLatitude(0);
            request.setLongitude(0);

        }

        request.setAuthToken(authToken);
        request.setExternalUserID(SecurePreferences.getInstance().getUserId());
        request.setBrandId(GeneralMethods.getBrandId());

        // A non-null store email makes this a STORES_UPDATE sent with that address and a null
        // phone; otherwise it is CONTACT_US, with title placed in the phone field and the user's
        // stored email.
        if (storeEmail != null) {
            request.setMessageType("STORES_UPDATE");
            request.setPhone(null);
            request.setEmail(storeEmail);

        } else {
            request.setMessageType("CONTACT_US");
            request.setPhone(title);
            request.setEmail(SecurePreferences.getInstance().getEmail());

        }


        mShamirServiceRequests
                .setMessage(request)
                .enqueue(new SimpleHttpCallback<>(callBack));

    }

    public void getUserCode(final OnRequestManagerResponseListener<GetUserCodeResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // This request object takes the token through a setter rather than a constructor, but
        // carries nothing else.
        GetUserCodeRequest getUserCodeRequest = new GetUserCodeRequest();
        getUserCodeRequest.setAuthToken(authToken);
        mShamirServiceRequests
                .getUserCode(getUserCodeRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void isLive(final OnRequestManagerResponseListener<IsLiveResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // Sends only the auth token; the listener receives the IsLiveResponse from
        // SimpleHttpCallback.
        IsLiveRequest isLiveRequest = new IsLiveRequest();
        isLiveRequest.setAuthToken(authToken);
        mShamirServiceRequests
                .isLive(isLiveRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void setLorvivelUserDetails(String phoneNumber, AuthenticateData authenticateData, final OnRequestManagerResponseListener<GetUserCodeResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // A null authenticateData or phoneNumber returns without calling the listener, unlike a
        // missing token, which reports token_error.
        if (authenticateData == null || phoneNumber == null) {
            return;
        }
        // The access token and user id are taken from the supplied AuthenticateData, not from
        // preferences as in setLorvivelAnonymousUserDetails.
        String lorvivelAccessToken = authenticateData.getAccessToken();
        String lorvivelUserId = authenticateData.getLorvivelUserId();


        SetLorvivelUserDetails setLorvivelUserDetails = new SetLorvivelUserDetails();
        setLorvivelUserDetails.setAuthToken(authToken);
        setLorvivelUserDetails.setLorvivelAccessToken(lorvivelAccessToken);
        setLorvivelUserDetails.setLorvivelUserId(lorvivelUserId);
        setLorvivelUserDetails.setPhoneNumber(phoneNumber);
        mShamirServiceRequests
                .setLorvivelUserDetails(setLorvivelUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }


    /**
     * Needs a stored auth token like the other authenticated calls, but reads the remaining
     * identity fields from preferences.
     */
    public void setLorvivelAnonymousUserDetails(final OnRequestManagerResponseListener<GetUserCodeResponse> callBack) {
        String authToken = SecurePreferences.getInstance().getToken();
        if (!verifyToken(callBack, authToken)) {
            return;
        }

        // The anonymous variant takes the Lorvivel credentials from preferences and always sends a
        // null phone number.
        String lorvivelAccessToken = SecurePreferences.getInstance().getLorvivelUserAccessToken();
        String lorvivelUserId = SecurePreferences.getInstance().getLorvivelUserId();

        SetLorvivelUserDetails setLorvivelUserDetails = new SetLorvivelUserDetails();
        setLorvivelUserDetails.setAuthToken(authToken);
        setLorvivelUserDetails.setLorvivelAccessToken(lorvivelAccessToken);
        setLorvivelUserDetails.setLorvivelUserId(lorvivelUserId);
        setLorvivelUserDetails.setPhoneNumber(null);

        mShamirServiceRequests
                .setLorvivelUserDetails(setLorvivelUserDetails)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    /**
     * No token check here: the two ECP lookups and getBrandByID are sent without an auth token and
     * work before login.
     */
    public void getEcpByIpAddress(String ipAddress, final OnRequestManagerResponseListener<GetEcpByCountryResponse> callBack) {
        GetEcpByIpRequest getEcpByIpRequest = new GetEcpByIpRequest();
        getEcpByIpRequest.setIpAddress(ipAddress);
        mShamirServiceRequests
                .getEcpByIpAddress(getEcpByIpRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    /**
     * Same pattern as getEcpByIpAddress but keyed by country code, and its listener receives
     * GetEcpByCountryResultsResponse instead of GetEcpByCountryResponse.
     */
    public void getEcpByCountryCode(String countryIsoCode, final OnRequestManagerResponseListener<GetEcpByCountryResultsResponse> callBack) {
        GetEcpByCountryRequest getEcpByCountryRequest = new GetEcpByCountryRequest();
        getEcpByCountryRequest.setCountryCode(countryIsoCode);
        mShamirServiceRequests
                .getEcpByCountryCode(getEcpByCountryRequest)
                .enqueue(new SimpleHttpCallback<>(callBack));
    }

    public void getBrandByID(final OnRequestManagerResponseListener<GetBrandByIdMainResponse> callBack) {
        int brandId = GeneralMethods.getBrandId();
        // A negative brand id sends nothing, and the listener is never called.
        if (brandId >= 0) {
            GetBrandByIdRequest getBrandByIdRequest = new GetBrandByIdRequest();
            getBrandByIdRequest.setBrandId(brandId);
            mShamirServiceRequests
                    .getBrandByID(getBrandByIdRequest)
                    .enqueue(new SimpleHttpCallback<>(callBack));

        }
    }
}
