/*
 * Lists the end user's medicine requests and consults in two vertical RecyclerViews, each with an
 * empty label. Both lists are requested once when the view is created, using the token stored
 * under myToken. Each reply either fills its adapter or, for a code other than 200, hands the code
 * to Utilities.doAfterServerError and clears the list. goMedicineRequestDetails and
 * goConsultDetails both go through goDetails, which passes the model to the details screen under a
 * key that names its kind.
 */
package com.obrelia.hatla2eedawak.View.fragment.User;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ConsultsAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.MedicineRequestsAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/** The end user's own medicine requests and consults; a tap opens UserRequestsDetailsDestination, similar_tv the similar drugs. */
public class UserStartFragment extends Fragment {
    AccountViewModel accountViewModel;
    MedicineRequestsAdapter medicineRequestsAdapter;
    ConsultsAdapter consultsAdapter;
    RecyclerView medicineRecyclerView, consultsRecyclerView;
    TextView medicineEmptyTV, consultsEmptyTV;
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_start, container, false);
        medicineRecyclerView = view.findViewById(R.id.medicine_recycler);
        consultsRecyclerView = view.findViewById(R.id.consults_recycler);
        medicineEmptyTV = view.findViewById(R.id.medicine_empty_tv);
        consultsEmptyTV = view.findViewById(R.id.consults_empty_tv);
        // Both adapters receive this fragment, which exposes the two public go...Details methods.
        medicineRequestsAdapter = new MedicineRequestsAdapter(this);
        consultsAdapter = new ConsultsAdapter(this);
        medicineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        consultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        medicineRecyclerView.setAdapter(medicineRequestsAdapter);
        consultsRecyclerView.setAdapter(consultsAdapter);
        // The view model is scoped to this fragment, so each new instance of the fragment gets its
        // own AccountViewModel.
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");
        // mUser 2 tells SimilarDrugsFragment that back returns to these requests.
        RxView.clicks(view.findViewById(R.id.similar_tv)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            Bundle bundle = new Bundle();
            bundle.putInt(AppParameters.mUser, 2);
            Navigation.findNavController(getActivity(), R.id.user_nav_host_fragment).navigate(R.id.action_RequestsDestination_to_SimilarDestination, bundle);
        });
        getMedicineRequests();
        getConsults();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((EndUserActivity) getActivity()).headerLayout.setVisibility(View.VISIBLE);
    }

    private void getMedicineRequests() {
        accountViewModel.getMedicineList(token).observe(getViewLifecycleOwner(), response -> {
            // Error handling and clearing go together: a non-200 reply sets a null list, which
            // shows the empty label.
            if (response.getCode() != 200)
                Utilities.doAfterServerError(response.getCode(), getContext());
            List<MedicineRequestModel> list = response.getCode() == 200 ? response.getMedicineResponseModel() : null;
            medicineRequestsAdapter.setMedicineRequestsList(list);
            // The label shows both for a failed load and for a list of 0 requests.
            medicineEmptyTV.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    private void getConsults() {
        accountViewModel.getConsultList(token).observe(getViewLifecycleOwner(), response -> {
            if (response.getCode() != 200)
                Utilities.doAfterServerError(response.getCode(), getContext());
            // Same pattern as the medicine list. The consult list is taken from the reply's
            // getMedicineResponseModel.
            List<ConsultRequestModel> list = response.getCode() == 200 ? response.getMedicineResponseModel() : null;
            consultsAdapter.setConsultList(list);
            consultsEmptyTV.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    public void goMedicineRequestDetails(MedicineRequestModel model) {
        // The key, MedicineRequest or ConsultsRequest, is the only thing that tells the two kinds
        // apart in the bundle.
        goDetails(AppParameters.MedicineRequest, model);
    }

    public void goConsultDetails(ConsultRequestModel model) {
        goDetails(AppParameters.ConsultsRequest, model);
    }

    private void goDetails(String key, Serializable model) {
        Bundle bundle = new Bundle();
        // Each navigation sets exactly one of the two keys. The model must be Serializable to go
        // into the bundle.
        bundle.putSerializable(key, model);
        Navigation.findNavController(getActivity(), R.id.user_nav_host_fragment)
                .navigate(R.id.action_RequestsDestination_to_UserRequestsDetailsDestination, bundle);
    }
}
