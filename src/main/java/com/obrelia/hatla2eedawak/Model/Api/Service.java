/*
 * Declares the app's HTTP API as a Retrofit interface. Each abstract method maps to one endpoint
 * path relative to BASE_URL, and calling it yields a Call that the caller must execute or enqueue.
 * Request and response bodies pass through Gson, with a Date adapter, into the request and
 * response model classes. Almost every endpoint takes the Authorization header as an argument, so
 * callers hold the token and pass it on every call; only login, token refresh, registration and
 * the password-recovery calls go without it. The nested Fetcher and ImageFetcher each lazily build
 * one implementation, cache it in a static field and hand it out on every later call.
 */
package com.obrelia.hatla2eedawak.Model.Api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchPagingResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiActiveOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiChatListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiChatMessagesResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultsResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralNumResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiReleatedDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiRequestReplyResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiSignUpResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserModelListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserModelResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserRequestsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorResponse;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.AppVersionModel;
import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.Utilities.DateDeserializer;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation at runtime from these annotations. The paths have no
 * leading slash, so each is appended to the path of BASE_URL rather than replacing it, and
 * Retrofit rejects a base URL that does not end in a slash.
 */
public interface Service {
    /**
     * Interface fields are implicitly public static final, so this copies Utilities.BASE_URL once,
     * when the interface is initialized; both fetchers pass it to Retrofit's baseUrl.
     */
    String BASE_URL = Utilities.BASE_URL;

    //Start Excel file download

    @GET("medicine/template/xlsx")
    @Headers({"Content-Type: application/vnd.ms-excel"})
    Call<ResponseBody> downloadFile(@Header("Authorization") String Authorization);

    @GET
    @Headers({"Content-Type: application/vnd.ms-excel"})
    Call<ResponseBody> downloadFileFromChat(@Header("Authorization") String Authorization, @Url String file);

    //End Excel file download


    @POST("oauth2/authorize")
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    Call<ApiLoginResponse> login(@Field("username") String username, @Field("password") String password);


    /**
     * Form-encoded like login, this sends the token as its single field, carries no Authorization
     * header and decodes into the same ApiLoginResponse shape.
     */
    @POST("oauth2/refresh")
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    Call<ApiLoginResponse> refreshToken(@Field("token") String token);


    /**
     * Registration sends the whole UserModel as a JSON body and carries no Authorization header.
     */
    @POST("user/registration")
    @Headers({"Content-Type: application/json"})
    Call<ApiSignUpResponse> signUp(@Body UserModel userModel);

    @GET("government/list")
    @Headers({"Accept: application/json"})
    Call<List<GovernmentModel>> getGovernments(@Header("Authorization") String Authorization);

    /**
     * The id is appended as ?GovernmentId=..., and a null Integer makes Retrofit omit the
     * parameter entirely.
     */
    @GET("governmentCenter/listByGovernment")
    @Headers({"Accept: application/json"})
    Call<List<GovernmentCentersModel>> getGovernmentCenters(@Header("Authorization") String Authorization, @Query("GovernmentId") Integer governmentId);

    @GET("appVersion/get/current")
    Call<AppVersionModel> getCurrentAppVersion(@Header("Authorization") String Authorization);


    /**
     * activePhone, resendCode, resetPass and CompeletData all reuse ApiLoginResponse as their
     * reply type, so any change to that model affects all of them.
     */
    @POST("user/activephone")
    @Headers({"Accept: application/json"})
    Call<ApiLoginResponse> activePhone(@Header("Authorization") String Authorization, @Body UserModel userModel);

    @POST("user/resendphonecode")
    @Headers({"Accept: application/json"})
    Call<ApiLoginResponse> resendCode(@Header("Authorization") String Authorization);

    @POST("user/resetpassword")
    @Headers({"Content-Type: application/json"})
    Call<ApiLoginResponse> resetPass(@Header("Authorization") String Authorization, @Body UserModel userModel);

    @POST("user/forgotpassword")
    @Headers({"Content-Type: application/json"})
    Call<ApiLoginResponse> forgotpassword(@Body UserModel userModel);

    @PUT("user/completedata")
    @Headers({"Accept: application/json"})
    Call<ApiLoginResponse> CompeletData(@Header("Authorization") String Authorization, @Body UserModel userModel);

    @GET("user/getCurrentUser")
    @Headers({"Accept: application/json"})
    Call<UserModel> getCurrentUser(@Header("Authorization") String Authorization);


    @POST("medicineRequest/save")
    Call<ApiMedicineResponseModel> addMedicineRequest(@Header("Authorization") String Authorization, @Body MedicineRequestModel requestModel);

    @GET("medicineRequest/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiMedicineListModel> getMedicineRequests(@Header("Authorization") String Authorization);

    /**
     * The int is substituted into {id}, so an id of 42 requests medicineRequest/get/42.
     */
    @GET("medicineRequest/get/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiMedicineResponseModel> getMedicineDetails(@Header("Authorization") String Authorization, @Path("id") int id);


    @POST("medicalConsult/save")
    Call<ApiConsultResponseModel> addConsultRequest(@Header("Authorization") String Authorization, @Body ConsultRequestModel requestModel);

    @GET("medicalConsult/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiConsultsResponseModel> getConsultRequests(@Header("Authorization") String Authorization);

    @GET("medicalConsult/get/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiConsultResponseModel> getConsultDetails(@Header("Authorization") String Authorization, @Path("id") int id);


    /**
     * Replies are posted with the same MedicineRequestModel type that is used to create requests,
     * and they decode into ApiMedicineResponseModel just like addMedicineRequest.
     */
    @POST("medicineRequest/respone/save")
    @Headers({"Content-Type: application/json"})
    Call<ApiMedicineResponseModel> addMedicineResponse(@Header("Authorization") String Authorization, @Body MedicineRequestModel requestModel);


    @Multipart
    @POST("user/updateProfile")
    Call<ApiUserModelResponse> updateProfile(@Header("Authorization") String Authorization, @Part MultipartBody.Part file, @Part MultipartBody.Part data);


    @POST("medicalConsult/respone/save")
    @Headers({"Content-Type: application/json"})
    Call<ApiConsultResponseModel> addConsultResponse(@Header("Authorization") String Authorization, @Body ConsultRequestModel requestModel);

    @GET("user/requests/countUnRead")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralNumResponse> getMessagesCount(@Header("Authorization") String Authorization);

    @GET("userRequest/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiUserRequestsResponse> getUserRequests(@Header("Authorization") String Authorization);

    /**
     * The file part carries its own name. vendorId is named here, and Retrofit runs its Integer
     * value through the converter to produce a separate part body.
     */
    @Headers({"Accept: application/json"})
    @Multipart
    @POST("medicine/upload")
    Call<APiUploadResponse> uploadFile(@Header("Authorization") String authorization, @Part MultipartBody.Part file, @Part("vendorId") Integer vendorId);

    @POST("user/changePassword")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    Call<ApiGeneralResponse> changePass(@Header("Authorization") String Authorization, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    /**
     * The reply logs for medicine requests and for medical consults share ApiRequestReplyResponse
     * and differ only in the path prefix.
     */
    @GET("medicineRequest/medicineRequestLog/list/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiRequestReplyResponse> getUserRequestReplies(@Header("Authorization") String Authorization, @Path("id") int requestId);

    @GET("medicalConsult/medicalConsultLog/list/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiRequestReplyResponse> getUserConsultsReplies(@Header("Authorization") String Authorization, @Path("id") int requestId);

    @GET("contact/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiChatListResponse> getChats(@Header("Authorization") String Authorization);


    /**
     * A null name makes Retrofit drop the query parameter, while an empty string still sends name=
     * with no value.
     */
    @GET("contact/myUsers")
    @Headers({"Content-Type: application/json"})
    Call<ApiUserModelListResponse> getContacts(@Header("Authorization") String Authorization, @Query("name") String name);

    @GET("user/checkUsername")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> checkUsername(@Header("Authorization") String Authorization, @Query("username") String username);

    /**
     * This calls contact/checkContact with the vendor id and decodes an
     * ApiVendorChatMessageResponse, not a plain vendor model.
     */
    @GET("contact/checkContact/{id}")
    @Headers({"Accept: application/json"})
    Call<ApiVendorChatMessageResponse> getVendorById(@Header("Authorization") String Authorization, @Path("id") Integer vendorId);

    /**
     * This and getVendorChatMessages decode the same ApiChatMessagesResponse and differ only by
     * the vendor/ path segment, so the id passed must match the method called.
     */
    @GET("contact/message/list/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiChatMessagesResponse> getChatMessages(@Header("Authorization") String Authorization, @Path("id") Integer id);

    @GET("contact/message/list/vendor/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiChatMessagesResponse> getVendorChatMessages(@Header("Authorization") String Authorization, @Path("id") Integer vendorId);

    /**
     * This recovery step, ConfirmCodeForgetPassword and changePassword all send only form fields
     * and no Authorization header; the later two repeat the username alongside the code.
     */
    @POST("user/forgetPassword/request")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    Call<ApiGeneralResponse> requestForgetPassword(@Field("username") String username);

    /**
     * getSimilarMedicinesPaging further down posts to this same path with the same body and reply
     * types, so the two methods send identical requests.
     */
    @POST("medicineSimilar/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiDrugListModel> getSimilarMedicines(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    @POST("medicine/list/public")
    @Headers({"Content-Type: application/json"})
    Call<APiMedicineSearchResponse> getPublicMedicines(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    @POST("medicine/list/private")
    @Headers({"Content-Type: application/json"})
    Call<APiMedicineSearchResponse> getPrivateMedicines(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    /**
     * The v2 paths return APiMedicineSearchPagingResponse instead of APiMedicineSearchResponse,
     * while the SearchBodyModel body type stays the same for both versions.
     */
    @POST("medicine/list/private/v2")
    @Headers({"Content-Type: application/json"})
    Call<APiMedicineSearchPagingResponse> getPrivateMedicinesPaging(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    @POST("medicine/list/public/v2")
    @Headers({"Content-Type: application/json"})
    Call<APiMedicineSearchPagingResponse> getPublicMedicinesPaging(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    @POST("medicineSimilar/get/{id}/related")
    @Headers({"Content-Type: application/json"})
    Call<ApiReleatedDrugListModel> getRelatedDrugs(@Header("Authorization") String Authorization, @Path("id") int medicineId);

    @POST("medicineSimilar/list")
    @Headers({"Content-Type: application/json"})
    Call<ApiDrugListModel> getSimilarMedicinesPaging(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);


    /**
     * All three filters are Strings, and any left null are omitted from the query. With name "abc"
     * and both ids null, the request becomes vendor/list/private?name=abc.
     */
    @GET("vendor/list/private")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorListResponse> getPrivateVendors(
            @Header("Authorization") String Authorization,
            @Query("name") String name,
            @Query("governmentCenterId") String governmentCenterId,
            @Query("governmentId") String governmentId
    );

    @GET("vendor/list/public")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorListResponse> getPublicVendors(
            @Header("Authorization") String Authorization,
            @Query("name") String name,
            @Query("governmentCenterId") String governmentCenterId,
            @Query("governmentId") String governmentId
    );

    @POST("vendor/save/private")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorResponse> saveVendor(
            @Header("Authorization") String Authorization,
            @Body VendorModel vendorModel
    );

    @GET("vendor/get/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorResponse> getVendor(
            @Header("Authorization") String Authorization,
            @Path("id") int id
    );

    @GET("contact/message/countUnRead")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralNumResponse> getChatMessagesCount(@Header("Authorization") String Authorization);


    /**
     * Reading the current cart is a POST that carries a SearchBodyModel, not a GET.
     */
    @POST("cart/get/current")
    @Headers({"Content-Type: application/json"})
    Call<ApiActiveOrderCardsResponse> getActiveOrder(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);

    @POST("cart/list/finished")
    @Headers({"Content-Type: application/json"})
    Call<ApiOrderCardsResponse> getFinishOrder(@Header("Authorization") String Authorization, @Body SearchBodyModel SearchBodyModel);


    /**
     * Cart edits use three endpoints: this one posts an AddCardModel, updateCart posts a
     * CartDetailModel, and deleteCart removes a detail by id through a GET path.
     */
    @POST("cart/addCartDetail")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> addCardToServer(@Header("Authorization") String Authorization, @Body AddCardModel addCardModel);

    @POST("cart/updateCartDetail")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> updateCart(@Header("Authorization") String Authorization, @Body CartDetailModel cartDetailModel);


    @POST("cart/finish")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> finishCard(@Header("Authorization") String Authorization);

    /**
     * Deletion goes through GET with the detail id in the path, so an id of 7 yields
     * cart/deleteCartDetail/7.
     */
    @GET("cart/deleteCartDetail/{id}")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> deleteCart(@Header("Authorization") String Authorization, @Path("id") int cartDetailId);

    @GET("cart/haveCurrent")
    @Headers({"Content-Type: application/json"})
    Call<ApiGeneralResponse> haveCarts(@Header("Authorization") String Authorization);

    @GET("vendor/list/cart/current")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorListResponse> getCurrentCartsVendors(@Header("Authorization") String Authorization);

    @GET("vendor/list/cart/finished")
    @Headers({"Content-Type: application/json"})
    Call<ApiVendorListResponse> getFinishedCartsVendors(@Header("Authorization") String Authorization);

    /**
     * This takes the same username and code fields that ConfirmCodeForgetPassword takes, plus the
     * new password.
     */
    @POST("user/forgetPassword/changePassword")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    Call<ApiGeneralResponse> changePassword(@Field("username") String username, @Field("code") String code, @Field("newPassword") String newPassword);


    /**
     * This checks the username and code pair on its own, with no Authorization header.
     */
    @POST("user/forgetPassword/confirmCode")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    Call<ApiGeneralResponse> ConfirmCodeForgetPassword(@Field("username") String username, @Field("code") String code);

    /**
     * Nested classes in an interface are implicitly public and static, so callers reach this as
     * Service.Fetcher.getInstance().
     */
    class Fetcher {
        /**
         * The cached implementation stays null until the first getInstance call, and every later
         * call returns it unchanged.
         */
        private static Service service;

        /**
         * The Retrofit service is built on first use and cached afterwards. Nothing here resets
         * the field, so the settings chosen below apply to every request made through Fetcher.
         */
        public static Service getInstance() {
            if (service == null) {
                Interceptor interceptor = chain -> {
                    Request newRequest = chain.request().newBuilder().build();
                    return chain.proceed(newRequest);
                };
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Dispatcher dispatcher = new Dispatcher();
                dispatcher.setMaxRequests(1);
                builder.interceptors().add(interceptor);
                builder.dispatcher(dispatcher)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .cache(null);

                // This is the client handed to Retrofit below. It comes from a fresh builder with
                // 60-second connect, write and read timeouts and OkHttp's other defaults, so
                // OkHttp's default dispatcher applies rather than the one-request limit set above.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
                // A lenient Gson accepts malformed JSON such as unquoted names; see the converter
                // order below for when it takes effect.
                Gson gson = new GsonBuilder().setLenient().create();
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Retrofit asks converter factories in the order they were added, and a
                // GsonConverterFactory accepts every type. The first factory, whose Gson parses
                // Date fields with DateDeserializer, therefore handles all request and response
                // bodies, and putting the lenient one first would drop the Date adapter.
                service = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()))
                        .baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).client(okHttpClient).build().create(Service.class);
            }
            return service;
        }
    }

    /**
     * This is the same lazy singleton as Fetcher, with its own cached instance and the same base
     * URL and converters, but its client is built from the configured builder.
     */
    class ImageFetcher {
        private static Service service;

        public static Service getInstance() {
            if (service == null) {
                // This interceptor passes requests through: it rebuilds each request without
                // changes and forwards it, so nothing is altered in flight.
                Interceptor interceptor = chain -> {
                    Request newRequest = chain.request().newBuilder().build();
                    return chain.proceed(newRequest);
                };
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Dispatcher dispatcher = new Dispatcher();
                // Only one enqueued request runs at a time on this client. Further enqueued calls
                // wait in the dispatcher queue until the running one finishes, so a slow transfer
                // delays every other enqueued ImageFetcher call.
                dispatcher.setMaxRequests(1);
                builder.interceptors().add(interceptor);
                // cache(null) leaves the client without an HTTP response cache, and all three
                // timeouts are 60 seconds.
                builder.dispatcher(dispatcher)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .cache(null);
                // Unlike Fetcher, this client comes from the builder configured above, so the
                // interceptor, the single-request dispatcher and the timeouts all take effect.
                OkHttpClient okHttpClient = builder.build();
                Gson gson = new GsonBuilder().setLenient().create();
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Converter order matters here as it does in Fetcher: the Date-aware Gson factory
                // is added first, so it handles every body.
                service = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create()))
                        .baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).client(okHttpClient).build().create(Service.class);
            }
            // Every call after the first returns this same instance.
            return service;
        }
    }

}
