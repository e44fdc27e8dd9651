package com.obrelia.hatla2eedawak.ViewModel.ViewModel.Order;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralNumResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Order.OrderRepository;

/** Each call returns the repository's new LiveData for that one request. */
public class OrderViewModel extends ViewModel {
    private final OrderRepository orderRepository = new OrderRepository();

    public LiveData<ApiGeneralNumResponse> getMessagesCount(String token) {
        return orderRepository.getMessagesCount(token);
    }

    public LiveData<ApiGeneralResponse> haveCarts(String token) {
        return orderRepository.haveCarts(token);
    }
}
