/*
 * Builds a bottom-sheet filter dialog from the fabulousfilter library: it inflates the sheet's
 * layout, makes the back image close the sheet, and hands the animation timing, peek height, host
 * callbacks and content view to the base class before the base class sets up the dialog.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.app.Dialog;
import android.view.View;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.obrelia.hatla2eedawak.R;

public class OrderCountFragment extends AAH_FabulousFragment {
    public static OrderCountFragment newInstance() {
        return new OrderCountFragment();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.ordercount_fragment, null);

        View cancelImg = contentView.findViewById(R.id.back_img);

        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFilter("closed");
            }
        });

        setAnimationDuration(600);
        setPeekHeight(300);

        // The host activity must implement the library's Callbacks and AnimationListener, or these
        // casts throw ClassCastException.
        setCallbacks((Callbacks) getActivity());

        setAnimationListener((AnimationListener) getActivity());

        setMainContentView(contentView);

        super.setupDialog(dialog, style);
    }
}
