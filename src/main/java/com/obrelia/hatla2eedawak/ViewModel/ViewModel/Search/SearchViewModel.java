/*
 * Serves the search screens in two ways. The three paged methods build a PagedList LiveData
 * through SearchPagingSource.pagedList from a factory that makes a new paging source each time it
 * is called; the rest forward to a single SearchRepository and return its LiveData unchanged. The
 * paged sources receive the requesting fragment as well as the token and search body, while the
 * repository methods receive only data. Nothing is kept beyond the repository field.
 */
package com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentCentersResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGovernmentsResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiReleatedDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorChatMessageResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiVendorResponse;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.View.fragment.Search.ResultsFragment;
import com.obrelia.hatla2eedawak.View.fragment.Search.SimilarDrugsFragment;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.MedicinePagingSource;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SearchPagingSource;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SearchRepository;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SimilarDrugsPagingSource;

/** Each call returns a new LiveData for that one request (or paged search). */
public class SearchViewModel extends ViewModel {
    /**
     * The paged methods do not use it; their sources get their arguments straight from the
     * factory.
     */
    private final SearchRepository searchRepository = new SearchRepository();

    public LiveData<PagedList<MedicineModel>> getPublicMedicine(String token, SearchBodyModel body, ResultsFragment fragment) {
        // The lambda captures token, body and fragment, so every source the factory builds shares
        // them. body is the caller's object, not a copy, so changes made to it after this call are
        // seen by sources built later.
        return SearchPagingSource.pagedList(() -> new MedicinePagingSource(token, body, true, fragment));
    }

    public LiveData<PagedList<MedicineModel>> getPrivateMedicineLis(String token, SearchBodyModel body, ResultsFragment fragment) {
        // Identical to getPublicMedicine except for false as MedicinePagingSource's third
        // argument.
        return SearchPagingSource.pagedList(() -> new MedicinePagingSource(token, body, false, fragment));
    }

    public LiveData<PagedList<DrugModel>> getSimilarMedicineLis(String token, SearchBodyModel body, SimilarDrugsFragment fragment) {
        // Same pattern with SimilarDrugsPagingSource, which takes no boolean and yields DrugModel
        // pages.
        return SearchPagingSource.pagedList(() -> new SimilarDrugsPagingSource(token, body, fragment));
    }

    public LiveData<APiMedicineSearchResponse> getPublicData(String token, SearchBodyModel body) {
        return searchRepository.getPublicData(token, body);
    }

    public LiveData<APiMedicineSearchResponse> getPrivateData(String token, SearchBodyModel body) {
        return searchRepository.getPrivateData(token, body);
    }

    /**
     * getpublicVendors forwards to getPublicVendors, and getVendrorById below forwards to
     * getVendorById.
     */
    public LiveData<ApiVendorListResponse> getpublicVendors(String token, SearchBodyModel body) {
        return searchRepository.getPublicVendors(token, body);
    }

    public LiveData<ApiVendorListResponse> getPrivateVendors(String token, SearchBodyModel body) {
        return searchRepository.getPrivateVendors(token, body);
    }

    public LiveData<ApiGeneralResponse> addCardToServer(String token, AddCardModel model) {
        return searchRepository.addCardToServer(token, model);
    }

    public LiveData<ApiGovernmentsResponse> getGovernments(String token) {
        return searchRepository.getGovernments(token);
    }

    public LiveData<ApiGovernmentCentersResponse> getGovernmentCenters(String token, GovernmentModel model) {
        return searchRepository.getGovernmentCenters(token, model);
    }

    public LiveData<ApiDrugListModel> getSimilarDrugs(String token, SearchBodyModel body) {
        return searchRepository.getSimilarDrugs(token, body);
    }

    public LiveData<ApiReleatedDrugListModel> getRelatedDrugs(String token, Integer id) {
        return searchRepository.getRelatedDrugs(token, id);
    }

    public LiveData<ApiVendorChatMessageResponse> getVendrorById(String token, Integer id) {
        return searchRepository.getVendorById(token, id);
    }

    /**
     * getVendor and getVendrorById both take an id but return different response types.
     */
    public LiveData<ApiVendorResponse> getVendor(String token, Integer id) {
        return searchRepository.getVendor(token, id);
    }
}
