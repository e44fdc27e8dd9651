/*
 * Pages through medicine stock for ResultsFragment, choosing the public or the private list
 * endpoint once at construction. After the first page it reports to the fragment whether the
 * search came back empty.
 */
package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search;

import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchPagingResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.View.fragment.Search.ResultsFragment;

import java.util.List;

import retrofit2.Call;

/** Public (medicine/list/public/v2) or private (medicine/list/private/v2) stock, paged. */
public class MedicinePagingSource extends SearchPagingSource<APiMedicineSearchPagingResponse, MedicineModel> {
    private final String token;
    private final boolean publicStock;
    private final ResultsFragment fragment;

    public MedicinePagingSource(String token, SearchBodyModel body, boolean publicStock, ResultsFragment fragment) {
        super(body);
        this.token = token;
        this.publicStock = publicStock;
        this.fragment = fragment;
    }

    @Override
    protected Call<APiMedicineSearchPagingResponse> call(SearchBodyModel body) {
        // The flag is fixed per source, so switching stock needs a new source from the factory.
        return publicStock ? Service.Fetcher.getInstance().getPublicMedicinesPaging(token, body)
                : Service.Fetcher.getInstance().getPrivateMedicinesPaging(token, body);
    }

    @Override
    protected List<MedicineModel> items(APiMedicineSearchPagingResponse response) {
        // A null list here counts as an empty, final page in SearchPagingSource.
        return response.getMedicineModelList();
    }

    @Override
    protected Integer totalPages(APiMedicineSearchPagingResponse response) {
        return response.getTotalPages();
    }

    @Override
    protected void firstPageLoaded(boolean empty) {
        // The reply can arrive after the fragment's view is gone, and in that case the null check
        // skips the no-data update.
        if (fragment.getView() != null) fragment.ShowNoDataLayout(empty);
    }
}
