/*
 * Turns asynchronous Retrofit calls into LiveData that callers observe, covering medicine search,
 * vendors, governments and their centers, similar and related drugs, card registration and token
 * refresh. Each method builds a fresh MutableLiveData, enqueues one request through the shared
 * Service.Fetcher instance, and returns the holder at once, still empty. When the request
 * finishes, the callback publishes a single result object whose code or status field carries the
 * outcome. On any server reply that field holds the HTTP status; when no reply was obtained it
 * holds a value from Utilities.getErrorCode. The methods keep no state between calls, so they can
 * be invoked in any order.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchPagingResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentCentersResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiReleatedDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no fields, and every request gets its own LiveData. Two calls with the same arguments
 * therefore send two requests and never share a result.
 */
public class SearchRepository {



    /**
     * Searches through the private medicines endpoint, and observers must check the code before
     * reading data. A 2xx reply delivers the parsed body with the status stamped in. An error
     * reply such as 404 delivers a new APiMedicineSearchResponse whose code is 404 and whose other
     * fields are left as its constructor sets them.
     */
    public LiveData<APiMedicineSearchResponse> getPrivateData(String token, SearchBodyModel searchBodyModel) {

        // Created before enqueue so the anonymous callback can capture it, which works because the
        // local is effectively final.
        MutableLiveData<APiMedicineSearchResponse> data = new MutableLiveData<>();
        // enqueue returns immediately and runs the request in the background. Exactly one of
        // onResponse or onFailure is later invoked for this call.
        Service.Fetcher.getInstance().getPrivateMedicines(token, searchBodyModel).enqueue(new Callback<APiMedicineSearchResponse>() {
            @Override
            public void onResponse(Call<APiMedicineSearchResponse> call, Response<APiMedicineSearchResponse> response) {
                // isSuccessful is true only for status codes 200 to 299. Any other reply, such as
                // 401 or 500, takes the else branch.
                if (response.isSuccessful()) {
                    // Stamps the HTTP status onto the parsed body so observers read success and
                    // failure from the same field.
                    response.body().setCode(response.code());
                    // LiveData allows setValue only on the main thread, so this relies on the
                    // callback being delivered there.
                    data.setValue(response.body());
                } else {
                    // A fresh object is built rather than parsing the error body, so on this path
                    // only the code is meaningful.
                    APiMedicineSearchResponse apiMedicineSearchResponse = new APiMedicineSearchResponse();
                    apiMedicineSearchResponse.setCode(response.code());
                    data.setValue(apiMedicineSearchResponse);
                }
            }

            // onFailure covers cases where no HTTP reply was obtained, such as a network error or
            // a body that could not be converted. With no status to copy, the code is derived from
            // the throwable instead.
            @Override
            public void onFailure(Call<APiMedicineSearchResponse> call, Throwable t) {
                APiMedicineSearchResponse apiMedicineSearchResponse = new APiMedicineSearchResponse();
                apiMedicineSearchResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineSearchResponse);
            }
        });
        // Returned before the request completes. An observer attached right away first sees no
        // value and then the single result.
        return data;
    }

    /**
     * Same flow as getPrivateData but against the public medicines endpoint. The return type is
     * MutableLiveData, so callers can also set their own values on the holder.
     */
    public MutableLiveData<APiMedicineSearchResponse> getPublicData(String token, SearchBodyModel searchBodyModel) {

        MutableLiveData<APiMedicineSearchResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getPublicMedicines(token, searchBodyModel).enqueue(new Callback<APiMedicineSearchResponse>() {
            @Override
            public void onResponse(Call<APiMedicineSearchResponse> call, Response<APiMedicineSearchResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    APiMedicineSearchResponse apiMedicineSearchResponse = new APiMedicineSearchResponse();
                    apiMedicineSearchResponse.setCode(response.code());
                    data.setValue(apiMedicineSearchResponse);
                }
            }

            @Override
            public void onFailure(Call<APiMedicineSearchResponse> call, Throwable t) {
                APiMedicineSearchResponse apiMedicineSearchResponse = new APiMedicineSearchResponse();
                apiMedicineSearchResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineSearchResponse);
            }
        });
        return data;
    }

    /**
     * Same success, error and failure mapping as getPrivateData, but parsed into
     * APiMedicineSearchPagingResponse. The SearchBodyModel is passed through unchanged.
     */
    public LiveData<APiMedicineSearchPagingResponse> getPrivateDataPaging(String token, SearchBodyModel searchBodyModel) {

        MutableLiveData<APiMedicineSearchPagingResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getPrivateMedicinesPaging(token, searchBodyModel).enqueue(new Callback<APiMedicineSearchPagingResponse>() {
            @Override
            public void onResponse(Call<APiMedicineSearchPagingResponse> call, Response<APiMedicineSearchPagingResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    APiMedicineSearchPagingResponse apiMedicineSearchPagingResponse = new APiMedicineSearchPagingResponse();
                    apiMedicineSearchPagingResponse.setCode(response.code());
                    data.setValue(apiMedicineSearchPagingResponse);
                }
            }

            @Override
            public void onFailure(Call<APiMedicineSearchPagingResponse> call, Throwable t) {
                APiMedicineSearchPagingResponse apiMedicineSearchPagingResponse = new APiMedicineSearchPagingResponse();
                apiMedicineSearchPagingResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineSearchPagingResponse);
            }
        });
        return data;
    }

    /**
     * Public counterpart of getPrivateDataPaging, likewise returned as MutableLiveData.
     */
    public MutableLiveData<APiMedicineSearchPagingResponse> getPublicDataPaging(String token, SearchBodyModel searchBodyModel) {

        MutableLiveData<APiMedicineSearchPagingResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getPublicMedicinesPaging(token, searchBodyModel).enqueue(new Callback<APiMedicineSearchPagingResponse>() {
            @Override
            public void onResponse(Call<APiMedicineSearchPagingResponse> call, Response<APiMedicineSearchPagingResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    APiMedicineSearchPagingResponse apiMedicineSearchPagingResponse = new APiMedicineSearchPagingResponse();
                    apiMedicineSearchPagingResponse.setCode(response.code());
                    data.setValue(apiMedicineSearchPagingResponse);
                }
            }

            @Override
            public void onFailure(Call<APiMedicineSearchPagingResponse> call, Throwable t) {
                APiMedicineSearchPagingResponse apiMedicineSearchPagingResponse = new APiMedicineSearchPagingResponse();
                apiMedicineSearchPagingResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineSearchPagingResponse);
            }
        });
        return data;
    }


    /**
     * Sends the current token to the refresh endpoint. ApiLoginResponse records the outcome
     * through setStatus rather than setCode, so observers of this method read the status field.
     * For example, a 401 reply yields an otherwise empty ApiLoginResponse with status 401.
     */
    public MutableLiveData<ApiLoginResponse> refreshToken(String token) {

        MutableLiveData<ApiLoginResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().refreshToken(token).enqueue(new Callback<ApiLoginResponse>() {
            @Override
            public void onResponse(Call<ApiLoginResponse> call, Response<ApiLoginResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setStatus(response.code());
                    data.setValue(response.body());
                } else {
                    ApiLoginResponse loginResponse = new ApiLoginResponse();
                    loginResponse.setStatus(response.code());
                    data.setValue(loginResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiLoginResponse> call, Throwable t) {
                // With no server reply, the status comes from Utilities.getErrorCode rather than
                // from a response.
                ApiLoginResponse loginResponse = new ApiLoginResponse();
                loginResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(loginResponse);
            }
        });
        return data;
    }

    /**
     * Posts the AddCardModel with the token. On success only the outcome code is added to whatever
     * ApiGeneralResponse the server returned.
     */
    public MutableLiveData<ApiGeneralResponse> addCardToServer(String token, AddCardModel model) {

        MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().addCardToServer(token, model).enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiGeneralResponse generalResponse = new ApiGeneralResponse();
                    generalResponse.setCode(response.code());
                    data.setValue(generalResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse generalResponse = new ApiGeneralResponse();
                generalResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(generalResponse);
            }
        });
        return data;
    }

    /**
     * The endpoint returns a bare list rather than a response object. The callback wraps it in an
     * ApiGovernmentsResponse so observers get one object holding both the list and a status.
     */
    public MutableLiveData<ApiGovernmentsResponse> getGovernments(String token) {

        MutableLiveData<ApiGovernmentsResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getGovernments(token).enqueue(new Callback<List<GovernmentModel>>() {
            @Override
            public void onResponse(Call<List<GovernmentModel>> call, Response<List<GovernmentModel>> response) {
                if (response.isSuccessful()) {

                    // A new wrapper is built on success too, because a List has no field to hold
                    // the status. On the error and failure paths the list is never set, so
                    // observers must test the status before reading it.
                    ApiGovernmentsResponse governmentsResponse = new ApiGovernmentsResponse();
                    governmentsResponse.setGovernmentModels(response.body());
                    governmentsResponse.setStatus(response.code());
                    data.setValue(governmentsResponse);
                } else {
                    ApiGovernmentsResponse governmentsResponse = new ApiGovernmentsResponse();
                    governmentsResponse.setStatus(response.code());
                    data.setValue(governmentsResponse);
                }
            }

            @Override
            public void onFailure(Call<List<GovernmentModel>> call, Throwable t) {
                ApiGovernmentsResponse governmentsResponse = new ApiGovernmentsResponse();
                governmentsResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(governmentsResponse);
            }
        });
        return data;
    }

    /**
     * Same wrapping as getGovernments, for the centers of one government. Only model.getId() is
     * sent, and model must be non-null because getId is called on it before the request is made.
     */
    public MutableLiveData<ApiGovernmentCentersResponse> getGovernmentCenters(String token, GovernmentModel model) {

        MutableLiveData<ApiGovernmentCentersResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getGovernmentCenters(token, model.getId()).enqueue(new Callback<List<GovernmentCentersModel>>() {
            @Override
            public void onResponse(Call<List<GovernmentCentersModel>> call, Response<List<GovernmentCentersModel>> response) {
                if (response.isSuccessful()) {

                    ApiGovernmentCentersResponse governmentCentersResponse = new ApiGovernmentCentersResponse();
                    governmentCentersResponse.setGovernmentCentersModels(response.body());
                    governmentCentersResponse.setStatus(response.code());
                    data.setValue(governmentCentersResponse);
                } else {
                    ApiGovernmentCentersResponse governmentCentersResponse = new ApiGovernmentCentersResponse();
                    governmentCentersResponse.setStatus(response.code());
                    data.setValue(governmentCentersResponse);
                }
            }

            @Override
            public void onFailure(Call<List<GovernmentCentersModel>> call, Throwable t) {
                ApiGovernmentCentersResponse governmentCentersResponse = new ApiGovernmentCentersResponse();
                governmentCentersResponse.setStatus(Utilities.getErrorCode(t));
                data.setValue(governmentCentersResponse);
            }
        });
        return data;
    }

    /**
     * Vendor lookup with filters taken from the SearchBodyModel, which must be non-null. Unlike
     * the medicine searches, error replies here also keep the raw error body text as the message.
     */
    public LiveData<ApiVendorListResponse> getPrivateVendors(String token, SearchBodyModel searchBodyModel) {
        // Each null filter is replaced with an empty string, so no null reaches the service call.
        String name = searchBodyModel.getName() != null ? searchBodyModel.getName() : "";
        String govId = searchBodyModel.getGovernmentID() != null ? searchBodyModel.getGovernmentID() : "";
        String govCenterId = searchBodyModel.getGovernmentCenterID() != null ? searchBodyModel.getGovernmentCenterID() : "";
        MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        // Argument order is name, center id, government id, which is not the order the values are
        // read above. For example, name null, government "3" and center null give the call "", "",
        // "3" after the token.
        Service.Fetcher.getInstance().getPrivateVendors(token, name, govCenterId, govId).enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse vendorListResponse = new ApiVendorListResponse();
                    vendorListResponse.setCode(response.code());
                    // errorBody().string() reads the whole error body as text. If that read throws
                    // IOException, the message stays unset.
                    try {
                        vendorListResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }

                    // Published whether or not the message could be read, so the status code
                    // always reaches observers.
                    data.setValue(vendorListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse vendorListResponse = new ApiVendorListResponse();
                vendorListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(vendorListResponse);
            }
        });
        return data;
    }

    /**
     * Public counterpart of getPrivateVendors, with the same null-to-empty filter handling and the
     * same argument order.
     */
    public LiveData<ApiVendorListResponse> getPublicVendors(String token, SearchBodyModel searchBodyModel) {
        String name = searchBodyModel.getName() != null ? searchBodyModel.getName() : "";
        String govId = searchBodyModel.getGovernmentID() != null ? searchBodyModel.getGovernmentID() : "";
        String govCenterId = searchBodyModel.getGovernmentCenterID() != null ? searchBodyModel.getGovernmentCenterID() : "";

        MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getPublicVendors(token, name, govCenterId, govId).enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse vendorListResponse = new ApiVendorListResponse();
                    vendorListResponse.setCode(response.code());
                    try {
                        // Same error-body read as in getPrivateVendors; an IOException leaves the
                        // message unset.
                        vendorListResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }

                    data.setValue(vendorListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse vendorListResponse = new ApiVendorListResponse();
                vendorListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(vendorListResponse);
            }
        });
        return data;
    }

    /**
     * Fetches one vendor by a primitive int id. On an error reply the raw error body text is kept
     * as the message alongside the status code.
     */
    public LiveData<ApiVendorResponse> getVendor(String token, int vendorId) {

        MutableLiveData<ApiVendorResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getVendor(token, vendorId).enqueue(new Callback<ApiVendorResponse>() {
            @Override
            public void onResponse(Call<ApiVendorResponse> call, Response<ApiVendorResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorResponse vendorResponse = new ApiVendorResponse();
                    vendorResponse.setCode(response.code());
                    try {
                        vendorResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }

                    data.setValue(vendorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorResponse> call, Throwable t) {
                ApiVendorResponse vendorResponse = new ApiVendorResponse();
                vendorResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(vendorResponse);
            }
        });
        return data;
    }

    /**
     * Takes a boxed Integer id and parses the reply into ApiVendorChatMessageResponse. Unlike
     * getVendor, an error reply here keeps only the code, not the error body.
     */
    public LiveData<ApiVendorChatMessageResponse> getVendorById(String token, Integer vendorId) {

        MutableLiveData<ApiVendorChatMessageResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getVendorById(token, vendorId).enqueue(new Callback<ApiVendorChatMessageResponse>() {
            @Override
            public void onResponse(Call<ApiVendorChatMessageResponse> call, Response<ApiVendorChatMessageResponse> response) {
                if (response.isSuccessful()) {
                    // Holding the body in a local has the same effect as the inline calls in the
                    // other methods: the same object is stamped and then published.
                    ApiVendorChatMessageResponse vendorChatMessageResponse = response.body();
                    vendorChatMessageResponse.setCode(response.code());
                    data.setValue(vendorChatMessageResponse);
                } else {
                    ApiVendorChatMessageResponse vendorChatMessageResponse = new ApiVendorChatMessageResponse();
                    vendorChatMessageResponse.setCode(response.code());
                    data.setValue(vendorChatMessageResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorChatMessageResponse> call, Throwable t) {
                ApiVendorChatMessageResponse vendorChatMessageResponse = new ApiVendorChatMessageResponse();
                vendorChatMessageResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(vendorChatMessageResponse);
            }
        });
        return data;
    }

    /**
     * Sends the whole SearchBodyModel to the similar-medicines endpoint. Error replies carry both
     * the status code and the error body text.
     */
    public LiveData<ApiDrugListModel> getSimilarDrugs(String token, SearchBodyModel searchBodyModel) {

        MutableLiveData<ApiDrugListModel> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getSimilarMedicines(token, searchBodyModel).enqueue(new Callback<ApiDrugListModel>() {
            @Override
            public void onResponse(Call<ApiDrugListModel> call, Response<ApiDrugListModel> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiDrugListModel drugListResponse = new ApiDrugListModel();
                    drugListResponse.setCode(response.code());
                    // Same read as in the vendor methods: an IOException leaves the message unset,
                    // and the code is still published.
                    try {
                        drugListResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }

                    data.setValue(drugListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiDrugListModel> call, Throwable t) {
                ApiDrugListModel drugListResponse = new ApiDrugListModel();
                drugListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(drugListResponse);
            }
        });
        return data;
    }

    /**
     * Looks up drugs related to one medicine id, with the same code and error-message mapping as
     * getSimilarDrugs.
     */
    public LiveData<ApiReleatedDrugListModel> getRelatedDrugs(String token, Integer medicineId) {

        MutableLiveData<ApiReleatedDrugListModel> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().getRelatedDrugs(token, medicineId).enqueue(new Callback<ApiReleatedDrugListModel>() {
            @Override
            public void onResponse(Call<ApiReleatedDrugListModel> call, Response<ApiReleatedDrugListModel> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiReleatedDrugListModel relatedDrugListResponse = new ApiReleatedDrugListModel();
                    relatedDrugListResponse.setCode(response.code());
                    try {
                        relatedDrugListResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }

                    data.setValue(relatedDrugListResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiReleatedDrugListModel> call, Throwable t) {
                ApiReleatedDrugListModel relatedDrugListResponse = new ApiReleatedDrugListModel();
                relatedDrugListResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(relatedDrugListResponse);
            }
        });
        // Like every method here, returns before the request completes. Each call issues a new
        // request, even for a repeated medicineId.
        return data;
    }


}
