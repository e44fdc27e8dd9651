/*
 * A dialog around the progress layout only. It keeps no state and never dismisses itself, so the
 * code that shows it has to close it.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.obrelia.hatla2eedawak.R;

/** Progress shown while a sheet is downloaded or uploaded. */
public class UploadFileProcessFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_file_process, container, false);
    }
}
