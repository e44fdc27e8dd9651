/*
 * A spinner adapter that shows VendorModel names. The item list handed to the superclass stays
 * empty. getCount and the two view methods read the vendor list from the constructor instead. The
 * closed view adds a vendor title above the selected name, and the drop-down shows just the names.
 */
package com.obrelia.hatla2eedawak.View.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.R;

import java.util.List;

public class VendorAdapter extends ArrayAdapter<Integer> {
    Context mContext;
    LayoutInflater inflater;
    /**
     * The same list object the caller supplied, read on each count and view request.
     */
    List<VendorModel> vendorModels;

    public VendorAdapter(Context ctx, int resourceId,
                         List<VendorModel> data) {
        super(ctx, resourceId);
        this.mContext = ctx;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vendorModels = data;
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows instead of a NullPointerException.
        if (vendorModels != null) return vendorModels.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the first vendor has id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew per call with no parent, ignoring convertView.
        View rowview = inflater.inflate(R.layout.sppiner_header, null);
        TextView txt = rowview.findViewById(R.id.spinner_header);
        TextView title = rowview.findViewById(R.id.title_tv);
        title.setText(mContext.getString(R.string.vendor));
        // Reads the vendor at this position; positions outside the list range throw.
        txt.setText(vendorModels.get(position).getName());
        return rowview;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row shows only the vendor name, with no title.
        View rowview = inflater.inflate(R.layout.sppiner_items, null);
        TextView txt = rowview.findViewById(R.id.txt_sppiner_text);
        txt.setText(vendorModels.get(position).getName());
        return rowview;
    }
}
