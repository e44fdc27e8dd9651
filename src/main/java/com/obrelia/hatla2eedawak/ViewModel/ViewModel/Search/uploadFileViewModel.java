/*
 * Calls the service directly for the download, vendor-save and upload requests, and forwards the
 * vendor and location lookups to a SearchRepository. Each direct call enqueues its Retrofit
 * request and returns a MutableLiveData at once. The callback later fills a response object, takes
 * its code from the HTTP reply or, when no reply came, from Utilities.getErrorCode, and sets it on
 * the LiveData. The three direct methods differ in what they keep from an unsuccessful reply.
 */
package com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.obrelia.hatla2eedawak.Model.Api.APiUploadResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDownloadFileResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentCentersResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SearchRepository;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The upload screens' calls; each returns a new LiveData that gets exactly one value, with its code set. */
public class uploadFileViewModel extends ViewModel {
    /**
     * Only the three lookup methods use it.
     */
    private final SearchRepository searchRepository = new SearchRepository();

    public LiveData<ApiDownloadFileResponse> downloadFile(String token) {
        MutableLiveData<ApiDownloadFileResponse> data = new MutableLiveData<>();
        // Created before the request and filled by whichever callback runs; Retrofit calls only
        // one of them per request.
        ApiDownloadFileResponse result = new ApiDownloadFileResponse();
        Service.Fetcher.getInstance().downloadFile(token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any 2xx reply is recorded as 200, so a 204 still gives 200; otherwise the HTTP
                // status is kept, e.g. 404.
                result.setCode(response.isSuccessful() ? 200 : response.code());
                // The body is kept only on success and handed over unread, so reading it falls to
                // the observer. An error reply leaves it unset.
                if (response.isSuccessful()) result.setResponseBody(response.body());
                // Retrofit on Android delivers callbacks on the main thread, where setValue must
                // be called.
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                result.setCode(Utilities.getErrorCode(t));
                data.setValue(result);
            }
        });
        return data;
    }

    public LiveData<ApiVendorListResponse> getPrivateVendors(String token, SearchBodyModel searchBodyModel) {
        return searchRepository.getPrivateVendors(token, searchBodyModel);
    }

    public LiveData<ApiGovernmentsResponse> getGovernments(String token) {
        return searchRepository.getGovernments(token);
    }

    public LiveData<ApiGovernmentCentersResponse> getGovernmentCenters(String token, GovernmentModel governmentModel) {
        return searchRepository.getGovernmentCenters(token, governmentModel);
    }

    public LiveData<ApiVendorResponse> saveVendor(String token, VendorModel vendorModel) {
        MutableLiveData<ApiVendorResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().saveVendor(token, vendorModel).enqueue(new Callback<ApiVendorResponse>() {
            @Override
            public void onResponse(Call<ApiVendorResponse> call, Response<ApiVendorResponse> response) {
                // The server's body becomes the result. A fresh empty response replaces it when
                // the reply failed or had no body.
                ApiVendorResponse result = response.isSuccessful() && response.body() != null ? response.body() : new ApiVendorResponse();
                // The raw status is kept: a 201 stays 201, and a 500 gives an empty response with
                // code 500.
                result.setCode(response.code());
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<ApiVendorResponse> call, Throwable t) {
                ApiVendorResponse result = new ApiVendorResponse();
                result.setCode(Utilities.getErrorCode(t));
                data.setValue(result);
            }
        });
        return data;
    }

    /** An error reply keeps the server's message, which the screen shows. */
    public LiveData<APiUploadResponse> uploadFile(String token, MultipartBody.Part file, Integer vendorId) {
        MutableLiveData<APiUploadResponse> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().uploadFile(token, file, vendorId).enqueue(new Callback<APiUploadResponse>() {
            @Override
            public void onResponse(Call<APiUploadResponse> call, Response<APiUploadResponse> response) {
                APiUploadResponse result = response.body();
                if (!response.isSuccessful()) {
                    try {
                        // The error body is read as a string and parsed as JSON into the same
                        // type. Any exception while reading or parsing ends in the catch.
                        result = new Gson().fromJson(response.errorBody().string(), APiUploadResponse.class);
                    } catch (Exception e) {
                        result = null;
                    }
                }
                // Gson yields null for an empty error body, so that case, a failed parse and a
                // null success body all end up as an empty response.
                if (result == null) result = new APiUploadResponse();
                // The HTTP status is stored even on success, so a 201 stays 201 rather than
                // becoming 200 as in downloadFile.
                result.setCode(response.code());
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<APiUploadResponse> call, Throwable t) {
                APiUploadResponse result = new APiUploadResponse();
                result.setCode(Utilities.getErrorCode(t));
                data.setValue(result);
            }
        });
        return data;
    }
}
