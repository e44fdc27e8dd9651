/*
 * Turns four Retrofit calls into LiveData. Two of them fetch the replies to a medicine request or
 * a consult by id and share the replies helper. The other two post a new reply and repeat the same
 * callback pattern for their own types. Observers tell success from failure by the code alone,
 * because an empty object stands in whenever the server sends no body.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.User;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiRequestReplyResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Replies to medicine requests and consults. Each method returns a new LiveData set once with a
 * non-null object whose code is the HTTP status or Utilities.getErrorCode of the failed call.
 */
public class UserRepository {

    public LiveData<ApiRequestReplyResponse> getUserRequestReplies(String token, int id) {
        return replies(Service.Fetcher.getInstance().getUserRequestReplies(token, id));
    }

    public LiveData<ApiRequestReplyResponse> getUserConsultsReplies(String token, int id) {
        return replies(Service.Fetcher.getInstance().getUserConsultsReplies(token, id));
    }

    /**
     * Enqueues the call and returns at once. The value arrives later through Retrofit's Android
     * callback executor on the main thread, which is why setValue works here instead of postValue.
     */
    private LiveData<ApiRequestReplyResponse> replies(Call<ApiRequestReplyResponse> call) {
        MutableLiveData<ApiRequestReplyResponse> data = new MutableLiveData<>();
        call.enqueue(new Callback<ApiRequestReplyResponse>() {
            @Override
            public void onResponse(Call<ApiRequestReplyResponse> call, Response<ApiRequestReplyResponse> response) {
                ApiRequestReplyResponse apiRequestReplyResponse = response.body();
                // A missing body, such as on an error reply or an empty 204, becomes an empty
                // object so that the code can still be set. All its other fields stay unset.
                if (apiRequestReplyResponse == null)
                    apiRequestReplyResponse = new ApiRequestReplyResponse();
                // Every response gets its HTTP code, successful or not. For example, a 401 reaches
                // the observer as code 401 on an empty object.
                apiRequestReplyResponse.setCode(response.code());
                data.setValue(apiRequestReplyResponse);
            }

            @Override
            public void onFailure(Call<ApiRequestReplyResponse> call, Throwable t) {
                ApiRequestReplyResponse apiRequestReplyResponse = new ApiRequestReplyResponse();
                // Network or parse failures carry no HTTP code, so the code is derived from the
                // throwable by Utilities.getErrorCode.
                apiRequestReplyResponse.setCode(Utilities.getErrorCode(t));
                data.setValue(apiRequestReplyResponse);
            }
        });
        return data;
    }

    /**
     * Posts a reply to a medicine request. It follows the same contract as replies: one value,
     * either the body or an empty object, with the code taken from the response or the failure.
     */
    public LiveData<ApiMedicineResponseModel> addMedicineResponse(String token, MedicineRequestModel requestModel) {
        MutableLiveData<ApiMedicineResponseModel> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().addMedicineResponse(token, requestModel).enqueue(new Callback<ApiMedicineResponseModel>() {
            @Override
            public void onResponse(Call<ApiMedicineResponseModel> call, Response<ApiMedicineResponseModel> response) {
                ApiMedicineResponseModel apiMedicineResponseModel = response.body();
                if (apiMedicineResponseModel == null)
                    apiMedicineResponseModel = new ApiMedicineResponseModel();
                apiMedicineResponseModel.setCode(response.code());
                data.setValue(apiMedicineResponseModel);
            }

            @Override
            public void onFailure(Call<ApiMedicineResponseModel> call, Throwable t) {
                ApiMedicineResponseModel apiMedicineResponseModel = new ApiMedicineResponseModel();
                apiMedicineResponseModel.setCode(Utilities.getErrorCode(t));
                data.setValue(apiMedicineResponseModel);
            }
        });
        return data;
    }

    /**
     * Same flow as addMedicineResponse, using the consult request and response types.
     */
    public LiveData<ApiConsultResponseModel> addConsultResponse(String token, ConsultRequestModel requestModel) {
        MutableLiveData<ApiConsultResponseModel> data = new MutableLiveData<>();
        Service.Fetcher.getInstance().addConsultResponse(token, requestModel).enqueue(new Callback<ApiConsultResponseModel>() {
            @Override
            public void onResponse(Call<ApiConsultResponseModel> call, Response<ApiConsultResponseModel> response) {
                ApiConsultResponseModel apiConsultResponseModel = response.body();
                if (apiConsultResponseModel == null)
                    apiConsultResponseModel = new ApiConsultResponseModel();
                apiConsultResponseModel.setCode(response.code());
                data.setValue(apiConsultResponseModel);
            }

            @Override
            public void onFailure(Call<ApiConsultResponseModel> call, Throwable t) {
                ApiConsultResponseModel apiConsultResponseModel = new ApiConsultResponseModel();
                apiConsultResponseModel.setCode(Utilities.getErrorCode(t));
                data.setValue(apiConsultResponseModel);
            }
        });
        return data;
    }
}
