/*
 * Binds a list of VendorModel to card_vendor_item rows with the vendor's name and location text. A
 * tap on a row goes to VendorsFragment.showDetails with that row's vendor.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Search.VendorsFragment;

import java.util.List;

/** Vendor rows (name and location); a tap opens the vendor's profile. Type 1 = public, 2 = private. */
public class VendorsAdapter extends RecyclerView.Adapter<VendorsAdapter.ViewHolder> {
    VendorsFragment vendorsFragment;
    int type;
    /**
     * Held as passed in. A null list gives zero rows through getItemCount.
     */
    List<VendorModel> vendorModels;

    public VendorsAdapter(VendorsFragment vendorsFragment, int type, List<VendorModel> vendorModels) {
        this.vendorsFragment = vendorsFragment;
        this.type = type;
        this.vendorModels = vendorModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_vendor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VendorModel vendor = vendorModels.get(position);
        // A vendor with a null name shows " - ".
        holder.nameTv.setText(vendor.getName() != null ? vendor.getName() : " - ");
        String location = " - ";
        // Builds the location text. A government named A with a center named B gives "A - B". A
        // center with no government gives only B. A missing location or center leaves " - ".
        if (vendor.getLocation() != null && vendor.getLocation().getGovernmentCenter() != null) {
            GovernmentCentersModel center = vendor.getLocation().getGovernmentCenter();
            location = center.getGovernment() != null ? center.getGovernment().getName() + " - " + center.getName() : center.getName();
        }
        holder.locationTv.setText(location);
        // The listener is set on every bind, so a recycled row always opens the vendor now shown
        // in it.
        holder.itemView.setOnClickListener(v -> vendorsFragment.showDetails(vendor));
    }

    @Override
    public int getItemCount() {
        return vendorModels != null ? vendorModels.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, locationTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            locationTv = itemView.findViewById(R.id.location_tv);
        }
    }
}
