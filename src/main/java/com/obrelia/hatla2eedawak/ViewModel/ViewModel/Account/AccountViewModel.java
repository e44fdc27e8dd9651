/*
 * Gives the account, profile, location, medicine, consult and chat screens one entry point. Every
 * public method hands its arguments unchanged to the single AccountRepository held in a field and
 * returns that repository's LiveData as is, adding no state, caching or checks of its own. Callers
 * observe the returned LiveData for the reply. The sign-in, sign-up and password-reset methods
 * take no token, while all the others expect the caller to pass one first.
 */
package com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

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
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Account.AccountRepository;

import okhttp3.MultipartBody;

/** Each call returns the repository's new LiveData for that one request. */
public class AccountViewModel extends ViewModel {
    /**
     * One repository per ViewModel instance, created with the object. Since an Android ViewModel
     * outlives configuration changes of its screen, calls made after a rotation go through this
     * same repository.
     */
    private final AccountRepository accountRepository = new AccountRepository();

    public LiveData<ApiLoginResponse> login(UserModel userModel) {
        return accountRepository.login(userModel);
    }

    public LiveData<ApiLoginResponse> refreshToken(String token) {
        return accountRepository.refreshToken(token);
    }

    public LiveData<ApiUserModelResponse> getCurrentUser(String token) {
        return accountRepository.getCurrentUser(token);
    }

    /**
     * Unlike login and singUp, the user-name check needs a token as well as the model.
     */
    public LiveData<ApiGeneralResponse> checkUserName(String token, UserModel userModel) {
        return accountRepository.checkUserName(token, userModel);
    }

    public LiveData<ApiGovernmentsResponse> getGovernments(String token) {
        return accountRepository.getGovernments(token);
    }

    /**
     * Takes a whole GovernmentModel rather than an id; which of its fields the request uses is up
     * to the repository.
     */
    public LiveData<ApiGovernmentCentersResponse> getGovernmentCenters(String token, GovernmentModel governmentModel) {
        return accountRepository.getGovernmentCenters(token, governmentModel);
    }

    /**
     * This method, confirmForgetPassword and changePassword identify the account by user name
     * (plus a code where given) instead of a token.
     */
    public LiveData<ApiGeneralResponse> requestForgetPassword(String username) {
        return accountRepository.requestForgetPassword(username);
    }

    public LiveData<ApiGeneralResponse> changePassword(String username, String code, String newPassword) {
        return accountRepository.changePassword(username, code, newPassword);
    }

    public LiveData<ApiSignUpResponse> singUp(UserModel userModel) {
        return accountRepository.singUp(userModel);
    }

    public LiveData<ApiGeneralResponse> confirmForgetPassword(String username, String code) {
        return accountRepository.confirmForgetPassword(username, code);
    }

    /**
     * The signed-in counterpart of changePassword: it authenticates with the token and the old
     * password rather than a user name and code.
     */
    public LiveData<ApiGeneralResponse> changePass(String token, String oldPassword, String newPassword) {
        return accountRepository.changePass(token, oldPassword, newPassword);
    }

    /**
     * The image travels as a multipart part and the user as a JSON string, so the caller must
     * serialise the user before calling.
     */
    public LiveData<ApiUserModelResponse> updateProfile(String token, MultipartBody.Part image, String userJson) {
        return accountRepository.updateProfile(token, image, userJson);
    }

    public LiveData<ApiMedicineListModel> getMedicineList(String token) {
        return accountRepository.getMedicineList(token);
    }

    public LiveData<ApiConsultsResponseModel> getConsultList(String token) {
        return accountRepository.getConsultList(token);
    }

    public LiveData<ApiUserModelListResponse> getContacts(String token, String name) {
        return accountRepository.getContacts(token, name);
    }

    public LiveData<ApiChatListResponse> getChats(String token) {
        return accountRepository.getChats(token);
    }

    public LiveData<ApiGeneralNumResponse> getChatMessagesCount(String token) {
        return accountRepository.getChatMessagesCount(token);
    }

    public LiveData<ApiGeneralNumResponse> getMessagesCount(String token) {
        return accountRepository.getMessagesCount(token);
    }

    /**
     * receiverId is a boxed Integer and is forwarded as is, null included.
     */
    public LiveData<ApiChatMessagesResponse> getChatMessages(String token, Integer receiverId) {
        return accountRepository.getChatMessages(token, receiverId);
    }

    /**
     * Takes the file's URL as given by the chat, together with the token.
     */
    public LiveData<ApiDownloadFileResponse> downloadFileFromChat(String token, String url) {
        return accountRepository.downloadFileFromChat(token, url);
    }
}
