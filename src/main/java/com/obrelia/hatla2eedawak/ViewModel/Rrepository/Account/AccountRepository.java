/*
 * Turns calls on the Retrofit service from Service.Fetcher.getInstance() into LiveData holders for
 * sign-in, sign-up, region lists, chats, requests and password changes. Each method creates a
 * fresh MutableLiveData, enqueues the call and returns the holder at once, so observers get a
 * value only when Retrofit later runs the callback. Most methods turn every outcome into a
 * response object carrying a status or code: the HTTP code when the server answered, or
 * Utilities.getErrorCode(t) when the call failed. getCurrentAppVersion, reset and sendCode instead
 * emit the body or null. No state is kept between calls.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiChatListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiChatMessagesResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultsResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDownloadFileResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralNumResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentCentersResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiSignUpResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserModelListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserModelResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserRequestsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.AppVersionModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class has no fields, so separate instances behave identically and calls do not affect each
 * other.
 */
public class AccountRepository {

    /**
     * Emits the parsed body only when the HTTP status is 2xx, and null otherwise. Observers cannot
     * tell an HTTP error from a network failure, and a 2xx answer with no body also emits null, so
     * every observer must handle null.
     */
    public MutableLiveData<AppVersionModel> getCurrentAppVersion(String token) {
        MutableLiveData<AppVersionModel> data = new MutableLiveData<>();
        // setValue in the callbacks assumes they run on the main thread, which is Retrofit's
        // default on Android; a background callback executor would need postValue instead.
        Service.Fetcher.getInstance().getCurrentAppVersion(token).enqueue(new Callback<AppVersionModel>() {
            // Retrofit calls onResponse for every HTTP answer, including 4xx and 5xx, so
            // isSuccessful (status 200 to 299) is what separates usable bodies from error answers.
            @Override
            public void onResponse(Call<AppVersionModel> call, Response<AppVersionModel> response) {
                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<AppVersionModel> call, Throwable t) {
                data.setValue(null);
            }
        });
        // Returned before the request completes, so the holder starts empty and gets exactly one
        // value, from whichever callback Retrofit invokes.
        return data;
    }

    /**
     * Only the username and password are taken from userModel. The emitted ApiLoginResponse always
     * has its status set: the HTTP code on any answer, or the code derived from the throwable on
     * failure.
     */
    public MutableLiveData<ApiLoginResponse> login(UserModel userModel) {
        MutableLiveData<ApiLoginResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().login(userModel.getUsername(), userModel.getPassword())
                .enqueue(new Callback<ApiLoginResponse>() {
                    @Override
                    public void onResponse(Call<ApiLoginResponse> call, Response<ApiLoginResponse> response) {
                        if (response.isSuccessful()) {
                            // The HTTP code is written into the server's own body, so a successful
                            // login reaches observers with status 200 next to the parsed fields.
                            response.body().setStatus(response.code());
                            data.setValue(response.body());
                        } else {
                            // A non-2xx answer yields an empty response whose only set field is
                            // the status, for example 401 for rejected credentials.
                            ApiLoginResponse apiLoginResponse = new ApiLoginResponse();
                            apiLoginResponse.setStatus(response.code());
                            data.setValue(apiLoginResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiLoginResponse> call, Throwable t) {
                        ApiLoginResponse apiLoginResponse = new ApiLoginResponse();
                        // On a transport failure the status is whatever Utilities.getErrorCode
                        // returns for the throwable.
                        apiLoginResponse.setStatus(Utilities.getErrorCode(t));
                        // The token field carries the exception message here, not a token, so
                        // observers must check status before treating the token as real.
                        apiLoginResponse.setToken(t.getMessage());
                        data.setValue(apiLoginResponse);
                    }
                });
        return data;
    }

    /**
     * Sends only the username from userModel together with the token. The result carries the HTTP
     * status or the failure code.
     */
    public MutableLiveData<ApiGeneralResponse> checkUserName(String token,UserModel userModel){
        MutableLiveData<ApiGeneralResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().checkUsername(token,userModel.getUsername()).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()){
                    // This response type uses setCode rather than setStatus, so observers of this
                    // method read the code field.
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    // Non-2xx answers produce an empty response with only the HTTP code, for
                    // example 409, so observers decide on the code alone.
                    ApiGeneralResponse apiGeneralResponse=new ApiGeneralResponse();
                    apiGeneralResponse.setCode(response.code());
                    data.setValue(apiGeneralResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse apiGeneralResponse=new ApiGeneralResponse();
                apiGeneralResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralResponse);
            }
        });
        return data;
    }

    /**
     * Same result shape as login: status is the HTTP code or the failure code. Unlike login, the
     * failure path leaves the token unset instead of filling it with the exception message.
     */
    public MutableLiveData<ApiLoginResponse> refreshToken(String token) {
        MutableLiveData<ApiLoginResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().refreshToken(token).enqueue(new Callback<ApiLoginResponse>() {
            @Override
            public void onResponse(Call<ApiLoginResponse> call, Response<ApiLoginResponse> response) {
                if (response.isSuccessful()) {
                    // The HTTP code is written into the body that carries the new token.
                    response.body().setStatus(response.code());
                    data.setValue(response.body());
                }else{
                    ApiLoginResponse apiLoginResponse=new ApiLoginResponse();
                    apiLoginResponse.setStatus(response.code());
                    data.setValue(apiLoginResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiLoginResponse> call, Throwable t) {
                ApiLoginResponse apiLoginResponse=new ApiLoginResponse();
                apiLoginResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(apiLoginResponse);
            }
        });
        return data;
    }

    /**
     * The service returns a bare list of GovernmentModel, and this method wraps it in an
     * ApiGovernmentsResponse so the list and the status travel together.
     */
    public MutableLiveData<ApiGovernmentsResponse> getGovernments(String token) {
        MutableLiveData<ApiGovernmentsResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getGovernments(token).enqueue(new Callback<List<GovernmentModel>>() {
            @Override
            public void onResponse(Call<List<GovernmentModel>> call, Response<List<GovernmentModel>> response) {
                // One wrapper is built before branching so the status is set on both paths; a
                // non-2xx answer leaves the list unset and carries only the code.
                ApiGovernmentsResponse apiGovernmentsResponse = new ApiGovernmentsResponse();
                if (response.isSuccessful()) {
                    apiGovernmentsResponse.setGovernmentModels(response.body());
                }
                apiGovernmentsResponse.setStatus(response.code());
                data.setValue(apiGovernmentsResponse);
            }

            @Override
            public void onFailure(Call<List<GovernmentModel>> call, Throwable t) {
                ApiGovernmentsResponse apiGovernmentsResponse=new ApiGovernmentsResponse();
                apiGovernmentsResponse.setStatus(Utilities.getErrorCode(t));
                // A failed call produces a wrapper with the failure code and no list.
                data.setValue(apiGovernmentsResponse);
            }
        });
        return data;
    }

    /**
     * Only governmentModel.getId() is sent; the model must be non-null, since getId is called on
     * it before the request is enqueued.
     */
    public MutableLiveData<ApiGovernmentCentersResponse> getGovernmentCenters(String token, GovernmentModel governmentModel) {
        MutableLiveData<ApiGovernmentCentersResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getGovernmentCenters(token, governmentModel.getId()).enqueue(new Callback<List<GovernmentCentersModel>>() {
            @Override
            public void onResponse(Call<List<GovernmentCentersModel>> call, Response<List<GovernmentCentersModel>> response) {
                if (response.isSuccessful()) {
                    // On a 2xx answer the wrapper gets both the center list and the HTTP code, so
                    // observers can check the status before reading the list.
                    ApiGovernmentCentersResponse apiGovernmentCentersResponse = new ApiGovernmentCentersResponse();
                    apiGovernmentCentersResponse.setGovernmentCentersModels(response.body());
                    apiGovernmentCentersResponse.setStatus(response.code());
                    data.setValue(apiGovernmentCentersResponse);
                } else {
                    // Non-2xx answers give a wrapper with only the status, for example 404 with no
                    // center list.
                    ApiGovernmentCentersResponse apiGovernmentCentersResponse = new ApiGovernmentCentersResponse();
                    apiGovernmentCentersResponse.setStatus(response.code());
                    data.setValue(apiGovernmentCentersResponse);
                }
            }

            @Override
            public void onFailure(Call<List<GovernmentCentersModel>> call, Throwable t) {
                ApiGovernmentCentersResponse apiGovernmentCentersResponse=new ApiGovernmentCentersResponse();
                apiGovernmentCentersResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(apiGovernmentCentersResponse);
            }
        });
        return data;
    }

    /**
     * Sends the whole userModel with the token. The declared return type is read-only LiveData,
     * even though the holder is mutable inside.
     */
    public LiveData<ApiLoginResponse> reset(String token, UserModel userModel) {
        MutableLiveData<ApiLoginResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().resetPass(token,userModel).enqueue(new Callback<ApiLoginResponse>() {
            @Override
            public void onResponse(Call<ApiLoginResponse> call, Response<ApiLoginResponse> response) {
                // Tests for a body instead of isSuccessful. Retrofit leaves body() null for
                // non-2xx answers, so in effect a body is emitted only for a 2xx answer with
                // content, and the HTTP code is never passed on.
                if (response.body()!=null){
                    data.setValue(response.body());
                }else{
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ApiLoginResponse> call, Throwable t) {
                // A failure also emits null, so null covers every kind of error for this call.
                data.setValue(null);

            }
        });
        return data;
    }


    /**
     * The whole userModel is sent and no token is needed. The status is set on every path, as in
     * login.
     */
    public LiveData<ApiSignUpResponse> singUp(UserModel userModel) {
        MutableLiveData<ApiSignUpResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().signUp(userModel).enqueue(new Callback<ApiSignUpResponse>() {
            @Override
            public void onResponse(Call<ApiSignUpResponse> call, Response<ApiSignUpResponse> response) {
                if (response.isSuccessful()) {
                    // The HTTP code, for example 201 or 200, is written into the server's body
                    // before it is emitted.
                    response.body().setStatus(response.code());
                    data.setValue(response.body());
                } else {
                    // An error answer such as 400 becomes an empty ApiSignUpResponse holding only
                    // the status.
                    ApiSignUpResponse apiSignUpResponse = new ApiSignUpResponse();
                    apiSignUpResponse.setStatus(response.code());
                    data.setValue(apiSignUpResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiSignUpResponse> call, Throwable t) {
                // A failed call becomes an empty ApiSignUpResponse holding only the code derived
                // from the throwable.
                ApiSignUpResponse apiSignUpResponse = new ApiSignUpResponse();
                apiSignUpResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(apiSignUpResponse);
            }
        });
        return data;
    }

    /**
     * Only the token is sent to resendCode. As in reset, a body is emitted only for a 2xx answer
     * with content, and null is emitted otherwise.
     */
    public LiveData<ApiLoginResponse> sendCode(String token, UserModel userModel) {
        MutableLiveData<ApiLoginResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().resendCode(token).enqueue(new Callback<ApiLoginResponse>() {
            @Override
            public void onResponse(Call<ApiLoginResponse> call, Response<ApiLoginResponse> response) {
                if (response.body() != null) {
                    data.setValue(response.body());
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<ApiLoginResponse> call, Throwable t) {
                data.setValue(null);
            }
        });
        return data;
    }

    /**
     * The service answers with a bare UserModel, which is wrapped here together with the code.
     */
    public LiveData<ApiUserModelResponse> getCurrentUser(String token) {
        MutableLiveData<ApiUserModelResponse> data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getCurrentUser(token).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                ApiUserModelResponse apiUserModelResponse=new ApiUserModelResponse();
                // The code is set before the success check, so every answer carries it; for
                // example a 401 gives code 401 and no user.
                apiUserModelResponse.setCode(response.code());
                if (response.isSuccessful()){
                    apiUserModelResponse.setUser(response.body());
                }
                data.setValue(apiUserModelResponse);
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                // A failed call gives a wrapper with the failure code and no user.
                ApiUserModelResponse apiUserModelResponse=new ApiUserModelResponse();
                apiUserModelResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiUserModelResponse);
            }
        });
        return data;
    }

    /**
     * The vendor is looked up by vendorId; the emitted object always has its code set.
     */
    public LiveData<ApiVendorChatMessageResponse> getVendrorById(String token, Integer vendorId) {
        MutableLiveData<ApiVendorChatMessageResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getVendorById(token,vendorId).enqueue(new Callback<ApiVendorChatMessageResponse>() {
            @Override
            public void onResponse(Call<ApiVendorChatMessageResponse> call, Response<ApiVendorChatMessageResponse> response) {
                // A fresh object is the default, and a successful answer replaces it with the
                // parsed body. The code is then set on whichever object remains, so non-2xx
                // answers reach observers as an otherwise empty object.
                ApiVendorChatMessageResponse apiVendorChatMessageResponse=new ApiVendorChatMessageResponse();
                if (response.isSuccessful()){
                    apiVendorChatMessageResponse=response.body();
                }
                apiVendorChatMessageResponse.setCode(response.code());
                data.setValue(apiVendorChatMessageResponse);
            }

            @Override
            public void onFailure(Call<ApiVendorChatMessageResponse> call, Throwable t) {
                ApiVendorChatMessageResponse apiVendorChatMessageResponse=new ApiVendorChatMessageResponse();
                apiVendorChatMessageResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiVendorChatMessageResponse);
            }
        });
        return data;
    }

    /**
     * The url is handed to the service as given. On success the raw OkHttp ResponseBody is passed
     * on, and reading and closing it is left to the observer.
     */
    public LiveData<ApiDownloadFileResponse> downloadFileFromChat(String token, String url) {
        MutableLiveData<ApiDownloadFileResponse>data=new MutableLiveData<>();
        // The wrapper is created outside the callbacks and captured by both. This is sound because
        // Retrofit invokes only one of onResponse or onFailure per call, so the object is filled
        // once.
        ApiDownloadFileResponse apiDownloadFileResponse=new ApiDownloadFileResponse();
        Service.Fetcher.getInstance().downloadFileFromChat(token,url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    // Any 2xx answer is reported as 200, not its actual code, so a 206 reaches
                    // observers as 200.
                    apiDownloadFileResponse.setCode(200);
                    apiDownloadFileResponse.setResponseBody(response.body());
                }else{
                    // Non-2xx answers carry their real HTTP code and no body.
                    apiDownloadFileResponse.setCode(response.code());
                }
                data.setValue(apiDownloadFileResponse);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiDownloadFileResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiDownloadFileResponse);
            }
        });
        return data;
    }

    /**
     * Sends name with the token, so the server can filter contacts by it.
     */
    public LiveData<ApiUserModelListResponse> getContacts(String token,String name) {
        MutableLiveData<ApiUserModelListResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getContacts(token,name).enqueue(new Callback<ApiUserModelListResponse>() {
            @Override
            public void onResponse(Call<ApiUserModelListResponse> call, Response<ApiUserModelListResponse> response) {
                ApiUserModelListResponse apiUserModelListResponse=new ApiUserModelListResponse();
                // Only the user list is copied from the server body into a fresh wrapper, so any
                // other fields the server sent are dropped.
                if (response.isSuccessful()){
                    apiUserModelListResponse.setCode(response.code());
                    apiUserModelListResponse.setUser(response.body().getUser());
                    data.setValue(apiUserModelListResponse);
                }else{
                    // Non-2xx answers give an empty wrapper with only the HTTP code.
                    apiUserModelListResponse.setCode(response.code());
                    data.setValue(apiUserModelListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiUserModelListResponse> call, Throwable t) {
                ApiUserModelListResponse apiUserModelListResponse=new ApiUserModelListResponse();
                apiUserModelListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiUserModelListResponse);
            }
        });
        return data;
    }

    /**
     * Follows the usual pattern: a 2xx body gets the HTTP code written into it, otherwise an empty
     * response carries the HTTP code or the failure code.
     */
    public LiveData<ApiChatListResponse> getChats(String token) {
        MutableLiveData<ApiChatListResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getChats(token).enqueue(new Callback<ApiChatListResponse>() {
            @Override
            public void onResponse(Call<ApiChatListResponse> call, Response<ApiChatListResponse> response) {
                if (response.isSuccessful()){
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    ApiChatListResponse apiChatListResponse=new ApiChatListResponse();
                    apiChatListResponse.setCode(response.code());
                    data.setValue(apiChatListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiChatListResponse> call, Throwable t) {
                ApiChatListResponse apiChatListResponse=new ApiChatListResponse();
                apiChatListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiChatListResponse);
            }
        });
        return data;
    }

    /**
     * Same pattern as getChats, on the chat message count endpoint. Observers must check the code
     * before trusting the number.
     */
    public LiveData<ApiGeneralNumResponse> getChatMessagesCount(String token) {
        MutableLiveData<ApiGeneralNumResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getChatMessagesCount(token).enqueue(new Callback<ApiGeneralNumResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralNumResponse> call, Response<ApiGeneralNumResponse> response) {
                if (response.isSuccessful()){
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    // On a non-2xx answer the number is left unset, so only the code is
                    // meaningful.
                    ApiGeneralNumResponse apiGeneralNumResponse=new ApiGeneralNumResponse();
                    apiGeneralNumResponse.setCode(response.code());
                    data.setValue(apiGeneralNumResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralNumResponse> call, Throwable t) {
                ApiGeneralNumResponse apiGeneralNumResponse=new ApiGeneralNumResponse();
                apiGeneralNumResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralNumResponse);
            }
        });
        return data;
    }

    /**
     * Identical in shape to getChatMessagesCount but calls the getMessagesCount endpoint; the two
     * results come from separate requests and are not combined here.
     */
    public LiveData<ApiGeneralNumResponse> getMessagesCount(String token) {
        MutableLiveData<ApiGeneralNumResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getMessagesCount(token).enqueue(new Callback<ApiGeneralNumResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralNumResponse> call, Response<ApiGeneralNumResponse> response) {
                if (response.isSuccessful()){
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    ApiGeneralNumResponse apiGeneralNumResponse=new ApiGeneralNumResponse();
                    apiGeneralNumResponse.setCode(response.code());
                    data.setValue(apiGeneralNumResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralNumResponse> call, Throwable t) {
                ApiGeneralNumResponse apiGeneralNumResponse=new ApiGeneralNumResponse();
                apiGeneralNumResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralNumResponse);
            }
        });
        return data;
    }

    /**
     * Loads the messages exchanged with receiverId and puts the HTTP code or failure code in the
     * response.
     */
    public LiveData<ApiChatMessagesResponse> getChatMessages(String token, Integer receiverId) {
        MutableLiveData<ApiChatMessagesResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getChatMessages(token,receiverId).enqueue(new Callback<ApiChatMessagesResponse>() {
            @Override
            public void onResponse(Call<ApiChatMessagesResponse> call, Response<ApiChatMessagesResponse> response) {
                if (response.isSuccessful()){
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    ApiChatMessagesResponse apiChatMessagesResponse=new ApiChatMessagesResponse();
                    apiChatMessagesResponse.setCode(response.code());
                    data.setValue(apiChatMessagesResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiChatMessagesResponse> call, Throwable t) {
                ApiChatMessagesResponse apiChatMessagesResponse=new ApiChatMessagesResponse();
                apiChatMessagesResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiChatMessagesResponse);
            }
        });
        return data;
    }

    /**
     * Same handling as getChatMessages, but it calls the vendor chat endpoint with receiverId, and
     * the result uses the same ApiChatMessagesResponse type.
     */
    public LiveData<ApiChatMessagesResponse> getVendorChatMessages(String token, Integer receiverId) {
        MutableLiveData<ApiChatMessagesResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getVendorChatMessages(token,receiverId).enqueue(new Callback<ApiChatMessagesResponse>() {
            @Override
            public void onResponse(Call<ApiChatMessagesResponse> call, Response<ApiChatMessagesResponse> response) {
                if (response.isSuccessful()){
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                }else{
                    ApiChatMessagesResponse apiChatMessagesResponse=new ApiChatMessagesResponse();
                    apiChatMessagesResponse.setCode(response.code());
                    data.setValue(apiChatMessagesResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiChatMessagesResponse> call, Throwable t) {
                ApiChatMessagesResponse apiChatMessagesResponse=new ApiChatMessagesResponse();
                apiChatMessagesResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiChatMessagesResponse);
            }

        });
        return data;
    }

    /**
     * Calls the getMedicineRequests endpoint and emits its list wrapper with the code always set.
     */
    public LiveData<ApiMedicineListModel> getMedicineList(String token) {
        MutableLiveData<ApiMedicineListModel>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getMedicineRequests(token).enqueue(new Callback<ApiMedicineListModel>() {
            @Override
            public void onResponse(Call<ApiMedicineListModel> call, Response<ApiMedicineListModel> response) {
                // Uses the body whenever one exists instead of checking isSuccessful. Retrofit
                // gives no body for non-2xx answers, so those become an empty model carrying only
                // the code.
                ApiMedicineListModel apiMedicineListModel=response.body();
                if (apiMedicineListModel==null){
                    apiMedicineListModel=new ApiMedicineListModel();
                }
                apiMedicineListModel.setCode(response.code());
                data.setValue(apiMedicineListModel);
            }

            @Override
            public void onFailure(Call<ApiMedicineListModel> call, Throwable t) {
                ApiMedicineListModel apiMedicineListModel=new ApiMedicineListModel();
                apiMedicineListModel.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineListModel);
            }
        });
        return data;
    }

    /**
     * Calls the getConsultRequests endpoint; observers get the parsed body on 2xx and an empty
     * model otherwise, with the code set on both.
     */
    public LiveData<ApiConsultsResponseModel> getConsultList(String token) {
        MutableLiveData<ApiConsultsResponseModel>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getConsultRequests(token).enqueue(new Callback<ApiConsultsResponseModel>() {
            @Override
            public void onResponse(Call<ApiConsultsResponseModel> call, Response<ApiConsultsResponseModel> response) {
                ApiConsultsResponseModel apiConsultsResponseModel=new ApiConsultsResponseModel();
                if (response.isSuccessful()){
                    // The fresh object is discarded on success and replaced by the server body,
                    // which then receives the HTTP code.
                    apiConsultsResponseModel=response.body();
                    apiConsultsResponseModel.setCode(response.code());
                }else{
                    apiConsultsResponseModel.setCode(response.code());
                }
                data.setValue(apiConsultsResponseModel);
            }

            @Override
            public void onFailure(Call<ApiConsultsResponseModel> call, Throwable t) {
                ApiConsultsResponseModel apiConsultsResponseModel=new ApiConsultsResponseModel();
                apiConsultsResponseModel.setCode(Utilities.getErrorCode(t));
                data.setValue(apiConsultsResponseModel);
            }
        });
        return data;
    }

    /**
     * Sends a profile update as a multipart request made of the given file part and a JSON text
     * part.
     */
    public LiveData<ApiUserModelResponse> updateProfile(String token, MultipartBody.Part file, String json) {
        MutableLiveData<ApiUserModelResponse>data=new MutableLiveData<>();
        // The JSON string goes as a plain form field named userJson, so the server must read the
        // profile fields from that part name.
        MultipartBody.Part body=MultipartBody.Part.createFormData("userJson",json);
        Service.Fetcher.getInstance().updateProfile(token,file,body).enqueue(new Callback<ApiUserModelResponse>() {
            @Override
            public void onResponse(Call<ApiUserModelResponse> call, Response<ApiUserModelResponse> response) {
                ApiUserModelResponse apiUserModelResponse=new ApiUserModelResponse();
                if (response.isSuccessful()){
                    // A 2xx answer uses the server's user model; otherwise the empty default is
                    // kept, and either one then gets the HTTP code.
                    apiUserModelResponse=response.body();
                }
                apiUserModelResponse.setCode(response.code());
                data.setValue(apiUserModelResponse);
            }

            @Override
            public void onFailure(Call<ApiUserModelResponse> call, Throwable t) {
                ApiUserModelResponse apiUserModelResponse=new ApiUserModelResponse();
                apiUserModelResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiUserModelResponse);
            }
        });
        return data;
    }

    /**
     * Same result contract as the password methods below: use the body if present, else an empty
     * object, then set the HTTP code.
     */
    public LiveData<ApiUserRequestsResponse> getUserRequests(String token) {
        MutableLiveData<ApiUserRequestsResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().getUserRequests(token).enqueue(new Callback<ApiUserRequestsResponse>() {
            @Override
            public void onResponse(Call<ApiUserRequestsResponse> call, Response<ApiUserRequestsResponse> response) {
                // Retrofit returns no body for non-2xx answers, so those become an empty
                // ApiUserRequestsResponse holding just the code.
                ApiUserRequestsResponse apiUserRequestsResponse=response.body();
                if (response==null||apiUserRequestsResponse==null){
                    apiUserRequestsResponse=new ApiUserRequestsResponse();
                }
                apiUserRequestsResponse.setCode(response.code());
                data.setValue(apiUserRequestsResponse);
            }

            @Override
            public void onFailure(Call<ApiUserRequestsResponse> call, Throwable t) {
                ApiUserRequestsResponse apiUserRequestsResponse=new ApiUserRequestsResponse();
                apiUserRequestsResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiUserRequestsResponse);
            }
        });
        return data;
    }

    /**
     * No token is sent, since this call starts password recovery for a user identified only by
     * username.
     */
    public LiveData<ApiGeneralResponse> requestForgetPassword(String username) {
        MutableLiveData<ApiGeneralResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().requestForgetPassword(username).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                // A body is present only on a 2xx answer with content; every other answer becomes
                // an empty ApiGeneralResponse, and the HTTP code is set either way.
                ApiGeneralResponse apiGeneralResponse=response.body();
                if (response==null||apiGeneralResponse==null){
                    apiGeneralResponse=new ApiGeneralResponse();
                }
                apiGeneralResponse.setCode(response.code());
                data.setValue(apiGeneralResponse);
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                // A failed call gives an empty response holding only the code from
                // Utilities.getErrorCode.
                ApiGeneralResponse apiGeneralResponse=new ApiGeneralResponse();
                apiGeneralResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralResponse);
            }
        });
        return data;
    }

    /**
     * The confirmation code is passed through with the username. The result contract is the
     * same as requestForgetPassword.
     */
    public LiveData<ApiGeneralResponse> confirmForgetPassword(String username, String code) {
        MutableLiveData<ApiGeneralResponse>data=new MutableLiveData<>();
        // The service method name starts with an upper-case letter; it is called exactly as
        // declared on the service.
        Service.Fetcher.getInstance().ConfirmCodeForgetPassword(username,code).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                // An answer without a body, such as a rejected code with status 400, becomes an
                // empty response carrying that 400.
                ApiGeneralResponse apiGeneralResponse=response.body();
                if (response==null||apiGeneralResponse==null){
                    apiGeneralResponse=new ApiGeneralResponse();
                }
                apiGeneralResponse.setCode(response.code());
                data.setValue(apiGeneralResponse);
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse apiGeneralResponse=new ApiGeneralResponse();
                apiGeneralResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralResponse);
            }
        });
        return data;
    }

    /**
     * The username, the reset code and the new password are passed to the service as given, with
     * no checks here. The result contract is the same as requestForgetPassword.
     */
    public LiveData<ApiGeneralResponse> changePassword(String username, String code, String newPassword) {
        MutableLiveData<ApiGeneralResponse>data=new MutableLiveData<>();
        Service.Fetcher.getInstance().changePassword(username,code,newPassword).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                // As in the other password methods, the code on the emitted object tells observers
                // whether the reset succeeded.
                ApiGeneralResponse apiGeneralResponse=response.body();
                if (response==null||apiGeneralResponse==null){
                    apiGeneralResponse=new ApiGeneralResponse();
                }
                apiGeneralResponse.setCode(response.code());
                data.setValue(apiGeneralResponse);
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse apiGeneralResponse=new ApiGeneralResponse();
                apiGeneralResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralResponse);
            }
        });
        return data;
    }

    /** The signed-in user's password change (POST user/changePassword); same result contract. */
    public LiveData<ApiGeneralResponse> changePass(String token, String oldPassword, String newPassword) {
        // Unlike the recovery methods above, this call needs the token and checks the old password
        // on the server side.
        MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().changePass(token, oldPassword, newPassword).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                // Gives the same result as the explicit null check in the methods above: the body
                // when present, else a fresh object.
                ApiGeneralResponse apiGeneralResponse = response.body() == null ? new ApiGeneralResponse() : response.body();
                apiGeneralResponse.setCode(response.code());
                data.setValue(apiGeneralResponse);
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                // A failed call gives a fresh response holding only the failure code, so observers
                // still get exactly one value.
                ApiGeneralResponse apiGeneralResponse = new ApiGeneralResponse();
                apiGeneralResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiGeneralResponse);
            }
        });
        return data;
    }
}
