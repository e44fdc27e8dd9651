package com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages a list call: page after page (SearchBodyModel's pageNumber from 1, pageSize PAGE_SIZE) until
 * a page comes back short or the server's totalPages is reached. The first page's reply also says
 * whether the search found nothing; it arrives on the main thread after the (still empty) list
 * was handed to the observers.
 */
public abstract class SearchPagingSource<R, T> extends PageKeyedDataSource<Integer, T> {
    public static final int PAGE_SIZE = 5;
    private final SearchBodyModel body;

    protected SearchPagingSource(SearchBodyModel body) {
        this.body = body;
    }

    /** A new LiveData whose list pages over a new source from the supplier. */
    public static <T> LiveData<PagedList<T>> pagedList(Supplier<DataSource<Integer, T>> source) {
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(PAGE_SIZE).setEnablePlaceholders(false).build();
        return new LivePagedListBuilder<>(new DataSource.Factory<Integer, T>() {
            @NonNull
            @Override
            public DataSource<Integer, T> create() {
                return source.get();
            }
        }, config).build();
    }

    protected abstract Call<R> call(SearchBodyModel body);

    protected abstract List<T> items(R response);

    protected abstract Integer totalPages(R response);

    protected abstract void firstPageLoaded(boolean empty);

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, T> callback) {
        load(1, (items, next) -> {
            callback.onResult(items, null, next);
            firstPageLoaded(items.isEmpty());
        });
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, T> callback) {
        load(params.key, callback::onResult);
    }

    private void load(int page, BiConsumer<List<T>, Integer> done) {
        body.setPageNumber(page);
        body.setPageSize(PAGE_SIZE);
        call(body).enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                List<T> items = response.isSuccessful() && response.body() != null ? items(response.body()) : null;
                if (items == null) items = new ArrayList<>();
                Integer pages = items.isEmpty() ? null : totalPages(response.body());
                boolean more = items.size() >= PAGE_SIZE && (pages == null || page < pages);
                done.accept(items, more ? page + 1 : null);
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                done.accept(new ArrayList<>(), null);
            }
        });
    }
}
