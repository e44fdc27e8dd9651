/*
 * Lets the user pick one of three account types shown as cards, recording the choice in a
 * UserModel: a VendorModel for the first card, a PharmacyModel for the second, and neither for the
 * third. Each card click goes through setSelectedCard, which resets all cards' look, highlights
 * the chosen one and activates Next. A Next click while activated sends the user in a new bundle
 * to the registration screen; without a choice it only shows a toast. On creation it takes any
 * user left in Utilities.MTempUpUser by the registration screen, restores that user's card and
 * clears the static.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.PharmacyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class UserTypeFragment extends Fragment  implements OnBackPressedListener {
    Button nextBTN;
    ImageView backImg;
    CardView vendorCard,pharmacyCard,petientCard;
    TextView vendorTitleTV,vendorDetailsTV,petientDetailsTV,petientTitleTV,pharmacyDetailsTV,pharmacyTitleTV;
    ImageView petientImg,vendorImg,pharmacyImg;
    Utilities utilities;
    Bundle b ;
    /**
     * The user being built; its vendor and pharmacy fields carry the chosen type.
     */
    UserModel mUser;

    public UserTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_user_type, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must be created before init, because fillData leads to setSelectedCard and resetDesign,
        // which use utilities for colors.
        utilities = new Utilities(getContext());
        init(view);
        actions();
        return  view;
    }

    private void init(View view) {
        initializeComponents(view);
        // Set by RegistrationFragment when it receives a user, so going back keeps the earlier
        // role and entered data.
        mUser= Utilities.MTempUpUser;
        if(mUser!=null) {
            fillData(mUser);
        }
        else {
            mUser=new UserModel();
        }

        // Cleared so that a later visit without that handoff starts from a new user.
        Utilities.MTempUpUser = null;



    }

    private void fillData(UserModel mUser) {
        // A user with neither a vendor nor a pharmacy is shown as the third card, so a restored
        // user always has a card selected.
        if (mUser.getVendor()!=null)
            setSelectedCard(1);
        else if (mUser.getPharmacy()!=null)
            setSelectedCard(2);
        else
            setSelectedCard(3);

    }

    private void initializeComponents(View view) {
        nextBTN=view.findViewById(R.id.next_btn);
        backImg=view.findViewById(R.id.back_arrow);
        vendorTitleTV=view.findViewById(R.id.vendor_title);
        vendorDetailsTV=view.findViewById(R.id.vendor_details);
        petientDetailsTV=view.findViewById(R.id.pientient_details);
        petientTitleTV=view.findViewById(R.id.patient_title);
        pharmacyDetailsTV =view.findViewById(R.id.pharmacy_details);
        pharmacyTitleTV=view.findViewById(R.id.pharmacy_title);
        vendorCard=view.findViewById(R.id.phones_card);
        pharmacyCard=view.findViewById(R.id.pharmacy_card);
        petientCard=view.findViewById(R.id.patient_card);
        petientImg=view.findViewById(R.id.patient_selected);
        vendorImg=view.findViewById(R.id.vendor_selected);
        pharmacyImg=view.findViewById(R.id.pharmacy_selected);
    }




    private void actions() {
        RxView.clicks(nextBTN)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    // Next is activated only after setSelectedCard has run, so an unselected
                    // screen never navigates.
                    if (nextBTN.isActivated()){
                        Bundle bundle =new Bundle();
                        // RegistrationFragment reads this user from its arguments and refills its
                        // form when the user has a password.
                        bundle.putSerializable(AppParameters.mUser,this.mUser);
                        Navigation.findNavController(
                                getActivity(), R.id.account_nav_host_fragment)
                                .navigate(R.id.action_UserTypeDestination_to_RegistrationDestination,bundle);

                    }else {
                        Toast.makeText(getContext(), getContext().getString(R.string.select_user_type), Toast.LENGTH_SHORT).show();
                    }

                });



        // The card numbers passed here must match the cases in setSelectedCard: 1 vendor, 2
        // pharmacy, 3 patient.
        RxView.clicks(vendorCard)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    setSelectedCard(1);
                });

        RxView.clicks(pharmacyCard)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    setSelectedCard(2);
                });

        RxView.clicks(petientCard)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    setSelectedCard(3);
                });


        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    onBackPressed();

                });

    }

    /**
     * Resets every card, then marks the chosen one and sets the user's role fields; a value
     * outside 1 to 3 only resets the cards and still activates Next.
     */
    private void setSelectedCard(int cardType) {
        resetDesign();
        nextBTN.setActivated(true);
        switch (cardType){
            case 1:
                vendorCard.setActivated(true);
                vendorImg.setVisibility(View.VISIBLE);
                vendorTitleTV.setTextColor(utilities.getColor(getContext(),R.color.white));
                vendorDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.greenish_grey));
                mUser.setPharmacy(null);
                // Picking the first card again replaces any existing vendor object with a new
                // empty VendorModel.
                mUser.setVendor(new VendorModel());
                break;
            case 2:
                pharmacyCard.setActivated(true);
                pharmacyImg.setVisibility(View.VISIBLE);
                pharmacyDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.greenish_grey));
                pharmacyTitleTV.setTextColor(utilities.getColor(getContext(),R.color.white));
                mUser.setPharmacy(new PharmacyModel());
                mUser.setVendor(null);
                break;
            case 3:
                petientCard.setActivated(true);
                petientImg.setVisibility(View.VISIBLE);
                petientDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.greenish_grey));
                petientTitleTV.setTextColor(utilities.getColor(getContext(),R.color.white));
                mUser.setPharmacy(null);
                // The third card clears both role objects, which is how that type is told apart.
                mUser.setVendor(null);
                break;
        }
    }

    /**
     * Returns all three cards to the unselected look: not activated, check image hidden, default
     * title and detail colors.
     */
    private void resetDesign() {
        vendorCard.setActivated(false);
        petientCard.setActivated(false);
        pharmacyCard.setActivated(false);
        vendorImg.setVisibility(View.INVISIBLE);
        petientImg.setVisibility(View.INVISIBLE);
        pharmacyImg.setVisibility(View.INVISIBLE);
        vendorTitleTV.setTextColor(utilities.getColor(getContext(),R.color.text_header));
        vendorDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
        petientDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
        petientTitleTV.setTextColor(utilities.getColor(getContext(),R.color.text_header));
        pharmacyDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
        pharmacyTitleTV.setTextColor(utilities.getColor(getContext(),R.color.text_header));


    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onBackPressed() {

        // Back is handed to the activity, which pops this destination.
        getActivity().onBackPressed();

    }


}
