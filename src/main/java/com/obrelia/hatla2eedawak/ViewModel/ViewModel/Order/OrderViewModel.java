/*
 * Forwards the order and cart screens' calls to one OrderRepository and returns the LiveData it
 * yields, with no checks, caching or state of its own. Every method takes the caller's token
 * first.
 */
package com.obrelia.hatla2eedawak.ViewModel.ViewModel.Order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiActiveOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralNumResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiOrderCardsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Order.OrderRepository;

/** Each call returns the repository's new LiveData for that one request. */
public class OrderViewModel extends ViewModel {
    /**
     * Created with the ViewModel, so all calls from one screen's ViewModel share one repository.
     */
    private final OrderRepository orderRepository = new OrderRepository();

    public LiveData<ApiGeneralNumResponse> getMessagesCount(String token) {
        return orderRepository.getMessagesCount(token);
    }

    public LiveData<ApiGeneralResponse> haveCarts(String token) {
        return orderRepository.haveCarts(token);
    }

    /**
     * Active and finished orders both take a SearchBodyModel as filter, but they come back as
     * different response types.
     */
    public LiveData<ApiActiveOrderCardsResponse> getActiveOrder(String token, SearchBodyModel body) {
        return orderRepository.getActiveOrder(token, body);
    }

    public LiveData<ApiOrderCardsResponse> getFinishedOrders(String token, SearchBodyModel body) {
        return orderRepository.getFinishedOrders(token, body);
    }

    public LiveData<ApiVendorListResponse> getCurrentCartsVendors(String token) {
        return orderRepository.getCurrentCartsVendors(token);
    }

    public LiveData<ApiVendorListResponse> getFinishedCartsVendors(String token) {
        return orderRepository.getFinishedCartsVendors(token);
    }

    /**
     * getpublicVendors forwards to the repository's getPublicVendors.
     */
    public LiveData<ApiVendorListResponse> getpublicVendors(String token, SearchBodyModel body) {
        return orderRepository.getPublicVendors(token, body);
    }

    public LiveData<ApiVendorChatMessageResponse> getVendrorById(String token, Integer id) {
        return orderRepository.getVendrorById(token, id);
    }

    /**
     * Takes only the token, so it carries no cart or order id.
     */
    public LiveData<ApiGeneralResponse> finishOrderCard(String token) {
        return orderRepository.finishOrderCard(token);
    }

    /**
     * The cart detail is given as a primitive int id here, while updateCart takes the whole
     * CartDetailModel.
     */
    public LiveData<ApiGeneralResponse> deleteCart(String token, int cartDetailId) {
        return orderRepository.deleteCart(token, cartDetailId);
    }

    public LiveData<ApiGeneralResponse> updateCart(String token, CartDetailModel cart) {
        return orderRepository.updateCart(token, cart);
    }
}
