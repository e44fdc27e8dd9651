/*
 * Turns a SearchView's text into a stream. A PublishSubject receives each text change and each
 * submit, and the subject itself is returned as the Observable. It replays nothing, so a
 * subscriber sees only text typed after it subscribes, and it never completes.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

import android.widget.SearchView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The text of a SearchView as an RxJava 2 stream; it becomes the view's only query listener. */
public class RxSearch {

    public static Observable<String> fromSearchView(SearchView searchView) {
        PublishSubject<String> subject = PublishSubject.create();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                subject.onNext(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both callbacks emit. Submitting usually repeats the last changed text, so
                // subscribers may see the same string twice. Returning true marks each event
                // handled.
                subject.onNext(newText);
                return true;
            }
        });
        return subject;
    }
}
