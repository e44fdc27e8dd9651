/*
 * Pages through similar drugs for SimilarDrugsFragment and tells it after the first page whether
 * any were found. The list and the page count sit inside the reply's MedicineSimilarsModel.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiDrugListModel;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.View.fragment.Search.SimilarDrugsFragment;

import java.util.List;

import retrofit2.Call;

/** Similar drugs (medicineSimilar/list), paged. */
public class SimilarDrugsPagingSource extends SearchPagingSource<ApiDrugListModel, DrugModel> {
    private final String token;
    private final SimilarDrugsFragment fragment;

    public SimilarDrugsPagingSource(String token, SearchBodyModel body, SimilarDrugsFragment fragment) {
        super(body);
        this.token = token;
        this.fragment = fragment;
    }

    @Override
    protected Call<ApiDrugListModel> call(SearchBodyModel body) {
        return Service.Fetcher.getInstance().getSimilarMedicinesPaging(token, body);
    }

    @Override
    protected List<DrugModel> items(ApiDrugListModel response) {
        // A missing wrapper yields null, which the base class treats as an empty, final page.
        return response.getMedicineSimilarsModel() == null ? null : response.getMedicineSimilarsModel().getDrugModels();
    }

    @Override
    protected Integer totalPages(ApiDrugListModel response) {
        // This is only called after items returned a non-empty list, so the wrapper is non-null
        // here.
        return response.getMedicineSimilarsModel().getTotalPages();
    }

    @Override
    protected void firstPageLoaded(boolean empty) {
        // Skips the update when the reply comes after the fragment's view was destroyed.
        if (fragment.getView() != null) fragment.ShowNoDataLayout(empty);
    }
}
