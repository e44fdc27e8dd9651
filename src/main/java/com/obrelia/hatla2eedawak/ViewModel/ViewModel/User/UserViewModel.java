/*
 * Forwards the user screens' reply-listing and response-adding calls to one UserRepository,
 * returning its LiveData unchanged and keeping no state of its own.
 */
package com.obrelia.hatla2eedawak.ViewModel.ViewModel.User;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiRequestReplyResponse;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.User.UserRepository;

/** Each call returns the repository's new LiveData for that one request. */
public class UserViewModel extends ViewModel {
    private final UserRepository userRepository = new UserRepository();

    public LiveData<ApiRequestReplyResponse> getUserRequestReplies(String token, int id) {
        return userRepository.getUserRequestReplies(token, id);
    }

    /**
     * getUserCondultReplies forwards to getUserConsultsReplies. Both reply methods take a
     * primitive int id, so null cannot be passed.
     */
    public LiveData<ApiRequestReplyResponse> getUserCondultReplies(String token, int id) {
        return userRepository.getUserConsultsReplies(token, id);
    }

    public LiveData<ApiMedicineResponseModel> addMedicineResponse(String token, MedicineRequestModel requestModel) {
        return userRepository.addMedicineResponse(token, requestModel);
    }

    public LiveData<ApiConsultResponseModel> addConsultResponse(String token, ConsultRequestModel requestModel) {
        return userRepository.addConsultResponse(token, requestModel);
    }
}
