/*
 * Declares the Retrofit endpoints of the end-user service. Each method POSTs one request object as
 * the JSON body and returns a Call whose payload is wrapped in BaseResponse. Nothing is sent until
 * the caller runs execute or enqueue, and a Call can be run only once, so a retry needs clone. The
 * request classes carry Gson names, so the keys in each body come from their SerializedName
 * annotations.
 */
package com.galtarel.shamir.services.network.interfaces;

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
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryResponse;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryResultsResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShamirServiceRequests {
    /**
     * Every path starts with a slash, so Retrofit resolves it from the root of the base URL's host
     * and drops any path the base URL itself holds.
     */
    @POST("/endUsers/userLogin")
    Call<BaseResponse<TokenResponse>> login(@Body LoginRequest userLoginRequest);

    @POST("/endUsers/logout")
    Call<BaseResponse<LogoutResponse>> logout(@Body LogoutRequest logoutRequest);

    /**
     * Takes the refresh token, not the auth token, and answers with the same TokenResponse type as
     * login and signUp.
     */
    @POST("/endUsers/refreshUserToken")
    Call<BaseResponse<TokenResponse>> refreshToken(@Body RefreshRequest refreshRequest);

    @POST("/endUsers/userSignup")
    Call<BaseResponse<TokenResponse>> signUp(@Body SignUpRequest getUserCodeRequest);

    /**
     * Void payload: the result type carries no data beyond what BaseResponse itself holds.
     */
    @POST("/endUsers/updateDeviceDetails")
    Call<BaseResponse<Void>> updateDeviceDetails(@Body UpdateDeviceDetails updateDeviceDetails);

    @POST("/endUsers/getUserCode")
    Call<BaseResponse<GetUserCodeResponse>> getUserCode(@Body GetUserCodeRequest getUserCodeRequest);

    /**
     * The method name and the endpoint differ: the home and office percentages of
     * SendAnswersRequest go to setBlueLightData.
     */
    @POST("/endUsers/setBlueLightData")
    Call<BaseResponse<SendAnswersResponse>> sendAnswers(@Body SendAnswersRequest emitActivitiesRequest);

    @POST("/endUsers/setMessage")
    Call<BaseResponse<SetMessageResponse>> setMessage(@Body SetMessageRequest setMessageRequest);

    @POST("/endUsers/updateUserDetails")
    Call<BaseResponse<Void>> updateEndUserDetails(@Body UpdateUserDetails updateUserDetails);

    /**
     * getEndUserDetails and getTrackingInformation send the same GetUserDetails body, an auth
     * token only, and differ in endpoint and result type.
     */
    @POST("/endUsers/getUserDetails")
    Call<BaseResponse<UserDetails>> getEndUserDetails(@Body GetUserDetails userDetails);

    /**
     * Only this path carries a v2 segment.
     */
    @POST("/endUsers/v2/getTrackingInformation")
    Call<BaseResponse<UserInfo>> getTrackingInformation(@Body GetUserDetails userDetails);

    @POST("/endUsers/isLive")
    Call<BaseResponse<IsLiveResponse>> isLive(@Body IsLiveRequest isLiveRequest);

    @POST("/endUsers/getBrandById")
    Call<BaseResponse<GetBrandByIdMainResponse>> getBrandByID(@Body GetBrandByIdRequest getBrandByIdRequest);

    /**
     * The IP lookup answers with GetEcpByCountryResponse while the country-code lookup answers
     * with GetEcpByCountryResultsResponse, so the two results are not interchangeable.
     */
    @POST("/endUsers/getEcpByIpAddress")
    Call<BaseResponse<GetEcpByCountryResponse>> getEcpByIpAddress(@Body GetEcpByIpRequest getEcpByIpRequest);

    @POST("/endUsers/getEcpByCountryCode")
    Call<BaseResponse<GetEcpByCountryResultsResponse>> getEcpByCountryCode(@Body GetEcpByCountryRequest getEcpByCountryRequest);

    @POST("/endUsers/getStores")
    Call<BaseResponse<GetStoresResponse>> getStores(@Body GetStoresRequest getEcpByCountryRequest);

    /**
     * This path segment starts with an upper-case letter, unlike the others, and the result is
     * parsed as GetUserCodeResponse, the same type as getUserCode.
     */
    @POST("/endUsers/SetLorvivelUserDetails")
    Call<BaseResponse<GetUserCodeResponse>> setLorvivelUserDetails(@Body SetLorvivelUserDetails setLorvivelUserDetails);
}
