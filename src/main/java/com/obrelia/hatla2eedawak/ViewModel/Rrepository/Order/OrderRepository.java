/*
 * Wraps each order, cart, vendor and message request of the remote Service in a LiveData that the
 * caller observes. Every public method makes a new MutableLiveData, takes the Service from
 * Service.Fetcher.getInstance(), enqueues a Retrofit call and returns the LiveData before any
 * result exists. The callback then sets one value: on a 2xx status the parsed body with the HTTP
 * status written into it; on any other status a new empty response holding only that status; on a
 * transport failure a new response whose code comes from Utilities.getErrorCode. The class keeps
 * no fields, so calls share no state and may run in any order.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiActiveOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralNumResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callers learn the outcome only from the code field of the value they observe. An HTTP status
 * such as 200 or 404 lands in the same field as a code for a failed connection. The other fields
 * are filled only when the server's body was parsed.
 */
public class OrderRepository {
    //fetch server
    public MutableLiveData<ApiGeneralResponse> addCardToServer(String token, AddCardModel model) {
        // A new LiveData per call, so two calls never deliver into the same holder. It stays empty
        // until the callback fires, so observers see nothing until then.
        final MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralResponse> call = service.addCardToServer(token, model);

        // enqueue returns at once and runs the request in the background, so the code below does
        // not wait for the server. The callback later calls setValue, which LiveData only accepts
        // on the main thread.
        call.enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                // isSuccessful is true only for statuses 200 to 299; every other status goes to
                // the else branch.
                if (response.isSuccessful()) {
                    // Writing the status into the body lets observers read success and error codes
                    // from the same field, e.g. 200 here or 401 in the else branch.
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    // Retrofit does not parse the body of a non-2xx reply, so a fresh object
                    // carries only the status, e.g. 500, with every other field at its default.
                    ApiGeneralResponse errorResponse = new ApiGeneralResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                // No HTTP status exists when the request never completes, so
                // Utilities.getErrorCode derives a code from the Throwable instead.
                ApiGeneralResponse response = new ApiGeneralResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        // Returned before the request finishes; the caller must observe it to get the result.
        return data;
    }

    /**
     * Sends only the token, so the server must find the card to finish from the token alone.
     * Results follow the same three-way pattern as addCardToServer.
     */
    public MutableLiveData<ApiGeneralResponse> finishOrderCard(String token) {
        final MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralResponse> call = service.finishCard(token);
        call.enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiGeneralResponse errorResponse = new ApiGeneralResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse response = new ApiGeneralResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        return data;
    }

    /**
     * The SearchBodyModel goes to the service unchanged as a whole object. The vendor searches
     * below instead unpack their body into separate strings.
     */
    public MutableLiveData<ApiActiveOrderCardsResponse> getActiveOrder(String token, SearchBodyModel body) {

        final MutableLiveData<ApiActiveOrderCardsResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiActiveOrderCardsResponse> call = service.getActiveOrder(token, body);
        // A non-2xx status yields an ApiActiveOrderCardsResponse with only its code set, so list
        // fields keep their defaults, which observers must handle.
        call.enqueue(new Callback<ApiActiveOrderCardsResponse>() {
            @Override
            public void onResponse(Call<ApiActiveOrderCardsResponse> call, Response<ApiActiveOrderCardsResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiActiveOrderCardsResponse errorResponse = new ApiActiveOrderCardsResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiActiveOrderCardsResponse> call, Throwable t) {
                ApiActiveOrderCardsResponse response = new ApiActiveOrderCardsResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * Uses the getFinishOrder endpoint and ApiOrderCardsResponse, a different type from the one
     * active orders use, so the two lists are read by different code.
     */
    public MutableLiveData<ApiOrderCardsResponse> getFinishedOrders(String token, SearchBodyModel body) {

        final MutableLiveData<ApiOrderCardsResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiOrderCardsResponse> call = service.getFinishOrder(token, body);
        call.enqueue(new Callback<ApiOrderCardsResponse>() {
            @Override
            public void onResponse(Call<ApiOrderCardsResponse> call, Response<ApiOrderCardsResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiOrderCardsResponse errorResponse = new ApiOrderCardsResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiOrderCardsResponse> call, Throwable t) {
                ApiOrderCardsResponse response = new ApiOrderCardsResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * cartDetailId is sent as given, and nothing is checked locally.
     */
    public MutableLiveData<ApiGeneralResponse> deleteCart(String token, int cartDetailId) {
        final MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralResponse> call = service.deleteCart(token, cartDetailId);

        // Like the other general calls, a failed delete does not read the error body, so the
        // observer gets only the status code.
        call.enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiGeneralResponse errorResponse = new ApiGeneralResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse response = new ApiGeneralResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        return data;
    }

    /**
     * Only the token is sent; whatever the server answers arrives inside ApiGeneralResponse with
     * its status code added.
     */
    public MutableLiveData<ApiGeneralResponse> haveCarts(String token) {
        final MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralResponse> call = service.haveCarts(token);
        call.enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiGeneralResponse errorResponse = new ApiGeneralResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse response = new ApiGeneralResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        return data;
    }

    /**
     * Returns the read-only LiveData type, so a caller cannot push its own values into the holder.
     */
    public LiveData<ApiVendorListResponse> getPrivateVendors(String token, SearchBodyModel body) {
        final MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        // Empty strings are the defaults, so the service gets a non-null string for each filter.
        // For example, a body with only name "abc" sends ("abc", "", "").
        String search = "", government = "", governmentCenter = "";
        // body itself must not be null, since its getters are called without a check.
        if (body.getName() != null)
            search = body.getName();
        if (body.getGovernmentID() != null)
            government = body.getGovernmentID();
        if (body.getGovernmentCenterID() != null)
            governmentCenter = body.getGovernmentCenterID();
        // The order is search, governmentCenter, then government, which differs from the order the
        // locals are declared in. Swapping the last two would send each ID as the other filter.
        Call<ApiVendorListResponse> call = service.getPrivateVendors(token, search, governmentCenter, government);

        call.enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse errorResponse = new ApiVendorListResponse();
                    errorResponse.setCode(response.code());
                    // Unlike the general calls, vendor errors keep the server's raw error text in
                    // message. If reading it throws IOException, message stays unset, but the code
                    // is still delivered.
                    try {
                        errorResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }
                    // Set after the try block, so the error result is delivered whether or not
                    // reading the error body worked.
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse response = new ApiVendorListResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * Token-only request for vendors linked to finished carts. It uses the same success,
     * error-text and failure handling as getPrivateVendors.
     */
    public LiveData<ApiVendorListResponse> getFinishedCartsVendors(String token) {
        final MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiVendorListResponse> call = service.getFinishedCartsVendors(token);

        call.enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse errorResponse = new ApiVendorListResponse();
                    errorResponse.setCode(response.code());
                    try {
                        errorResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse response = new ApiVendorListResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * Same as getFinishedCartsVendors but calls the current-carts endpoint. Both fill the same
     * response type, so one observer type can render either list.
     */
    public LiveData<ApiVendorListResponse> getCurrentCartsVendors(String token) {
        final MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiVendorListResponse> call = service.getCurrentCartsVendors(token);

        call.enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse errorResponse = new ApiVendorListResponse();
                    errorResponse.setCode(response.code());
                    try {
                        errorResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse response = new ApiVendorListResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        return data;
    }

    /**
     * Builds its filters exactly as getPrivateVendors does, with nulls turned into empty strings
     * and the same argument order. Only the service endpoint differs.
     */
    public LiveData<ApiVendorListResponse> getPublicVendors(String token, SearchBodyModel body) {
        final MutableLiveData<ApiVendorListResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        String search = "", government = "", governmentCenter = "";
        if (body.getName() != null)
            search = body.getName();
        if (body.getGovernmentID() != null)
            government = body.getGovernmentID();
        if (body.getGovernmentCenterID() != null)
            governmentCenter = body.getGovernmentCenterID();
        // governmentCenter again comes before government, matching the private-vendor call.
        Call<ApiVendorListResponse> call = service.getPublicVendors(token, search, governmentCenter, government);

        call.enqueue(new Callback<ApiVendorListResponse>() {
            @Override
            public void onResponse(Call<ApiVendorListResponse> call, Response<ApiVendorListResponse> response) {
                if (response.isSuccessful()) {

                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiVendorListResponse errorResponse = new ApiVendorListResponse();
                    errorResponse.setCode(response.code());
                    try {
                        // The whole error body is read into message as text; no JSON parsing is
                        // done here.
                        errorResponse.setMessage(response.errorBody().string());
                    } catch (IOException e) {
                    }
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorListResponse> call, Throwable t) {
                ApiVendorListResponse response = new ApiVendorListResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * The whole CartDetailModel is sent as the request body. An error result carries only the
     * status, without the server's error text that the vendor calls keep.
     */
    public MutableLiveData<ApiGeneralResponse> updateCart(String token, CartDetailModel body) {
        final MutableLiveData<ApiGeneralResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralResponse> call = service.updateCart(token, body);

        call.enqueue(new Callback<ApiGeneralResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralResponse> call, Response<ApiGeneralResponse> response) {
                if (response.isSuccessful()) {
                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    ApiGeneralResponse errorResponse = new ApiGeneralResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralResponse> call, Throwable t) {
                ApiGeneralResponse response = new ApiGeneralResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

    /**
     * id is an Integer passed straight to getVendorById. The reply type
     * ApiVendorChatMessageResponse is the one the chat screens use for vendor data.
     */
    public LiveData<ApiVendorChatMessageResponse> getVendrorById(String token, Integer id) {
        final MutableLiveData<ApiVendorChatMessageResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiVendorChatMessageResponse> call = service.getVendorById(token, id);
        call.enqueue(new Callback<ApiVendorChatMessageResponse>() {
            @Override
            public void onResponse(Call<ApiVendorChatMessageResponse> call, Response<ApiVendorChatMessageResponse> response) {
                if (response.isSuccessful()) {

                    // The body is held in a local before its code is set. The result is the same
                    // as the inline form used by the other methods.
                    ApiVendorChatMessageResponse vendorItemResponse = response.body();
                    vendorItemResponse.setCode(response.code());
                    data.setValue(vendorItemResponse);
                } else {
                    // A non-2xx status gives an empty vendor response with only the code, so
                    // vendor fields keep their defaults.
                    ApiVendorChatMessageResponse errorResponse = new ApiVendorChatMessageResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiVendorChatMessageResponse> call, Throwable t) {
                ApiVendorChatMessageResponse response = new ApiVendorChatMessageResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });

        return data;
    }

    /**
     * The count comes back in ApiGeneralNumResponse. On an error status or failure, only the code
     * is set and the numeric field keeps its default.
     */
    public LiveData<ApiGeneralNumResponse> getMessagesCount(String token) {
        final MutableLiveData<ApiGeneralNumResponse> data = new MutableLiveData<>();
        Service service = Service.Fetcher.getInstance();
        Call<ApiGeneralNumResponse> call = service.getMessagesCount(token);
        call.enqueue(new Callback<ApiGeneralNumResponse>() {
            @Override
            public void onResponse(Call<ApiGeneralNumResponse> call, Response<ApiGeneralNumResponse> response) {
                if (response.isSuccessful()) {

                    response.body().setCode(response.code());
                    data.setValue(response.body());
                } else {
                    // No error text is read here, so a message-count failure shows up only as a
                    // status code.
                    ApiGeneralNumResponse errorResponse = new ApiGeneralNumResponse();
                    errorResponse.setCode(response.code());
                    data.setValue(errorResponse);
                }
            }

            @Override
            public void onFailure(Call<ApiGeneralNumResponse> call, Throwable t) {
                ApiGeneralNumResponse response = new ApiGeneralNumResponse();
                response.setCode(Utilities.getErrorCode(t));
                data.setValue(response);
            }
        });
        return data;
    }

}
