/*
 * Shows medicine search results as card_search_item rows with name, price, vendor and discount.
 * When a ResultsFragment hosts it, the user can also open an action panel on each row, choose a
 * quantity and add the medicine through that fragment. Each bind first resets the row to vendor
 * shown and actions hidden, then fills in the text, using placeholders for missing values. All
 * host-dependent behaviour sits inside the resultsFragment check: tapping the vendor asks the
 * fragment for that vendor's medicines, tapping the row slides the panel open or shut, and the
 * plus, minus and add controls work on the quantity field. setMedicineList swaps the data, and
 * getItemCount caps it at 100 rows.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Search.ResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class MedicineSearchAdapter extends RecyclerView.Adapter<MedicineSearchAdapter.ViewHolder> {
    /**
     * The results in display order. setMedicineList replaces this list, and a null list counts as
     * empty.
     */
    List<MedicineModel> medicineModelList = new ArrayList<>();

    /**
     * Null only after the list-only constructor. In that case onBindViewHolder attaches no click
     * handlers and never hides the vendor row.
     */
    ResultsFragment resultsFragment;

    /**
     * Played on a row's action panel: slide down when it opens, slide up when it closes.
     */
    private Animation slideDownAnimation,slideUpAnimation;

    public MedicineSearchAdapter(ResultsFragment resultsFragment) {
        this(resultsFragment, new ArrayList<>());
    }

    /**
     * This constructor, which the fragment-only one goes through with an empty list, loads the
     * slide animations, from the fragment's activity, at 200 ms each.
     */
    public MedicineSearchAdapter(ResultsFragment resultsFragment,List<MedicineModel> medicineModelList) {
        this.resultsFragment = resultsFragment;
        this.medicineModelList = medicineModelList;

        slideDownAnimation = AnimationUtils.loadAnimation(this.resultsFragment.getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(200);

        slideUpAnimation = AnimationUtils.loadAnimation(this.resultsFragment.getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(200);
    }

    /**
     * Loads no animations. onBindViewHolder only plays them inside the resultsFragment branch, and
     * this constructor leaves that field null.
     */
    public MedicineSearchAdapter(List<MedicineModel> medicineModelList) {
        this.medicineModelList = medicineModelList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_search_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Visibility is reset first because holders are recycled. A row that was expanded, or had
        // its vendor hidden, must start collapsed with the vendor shown.
        holder.vendorLayout.setVisibility(View.VISIBLE);
        holder.actionsLayout.setVisibility(View.GONE);

        if(medicineModelList.get(position).getName() != null)
            holder.nameTv.setText(medicineModelList.get(position).getName());
        else
            holder.nameTv.setText(" - ");

        // Price and discount are shown as plain double strings, so 12.5 shows as 12.5 and 10 as
        // 10.0. Missing values show 0.0.
        if(medicineModelList.get(position).getPrice() != null)
            holder.priceTv.setText(String.valueOf(medicineModelList.get(position).getPrice().doubleValue()));
        else
            holder.priceTv.setText("0.0");

        // A missing vendor and a vendor without a name both fall back to the dash.
        if(medicineModelList.get(position).getVendor() != null) {
            if(medicineModelList.get(position).getVendor().getName() != null)
                holder.vendorTv.setText(medicineModelList.get(position).getVendor().getName());
            else
                holder.vendorTv.setText(" - ");
        }
        else
            holder.vendorTv.setText(" - ");

        if(medicineModelList.get(position).getDiscount() == null)
            holder.discountTV.setText("0.0");
        else
            holder.discountTV.setText(String.valueOf(medicineModelList.get(position).getDiscount().doubleValue()));

        // All click handling and the vendor-row hiding below need a host fragment.
        if(resultsFragment != null) {
            // Results already filtered by a single vendor: hide the vendor row
            if(resultsFragment.selectedVendorModel != null && resultsFragment.selectedVendorModel.getId() != null)

                holder.vendorLayout.setVisibility(View.GONE);

            // Passes the row's vendor to the fragment so it can load that vendor's medicines. The
            // vendor may be null, as the check above allows.
            holder.vendorTv.setOnClickListener(v -> resultsFragment.getMedicineForVendor(
                    medicineModelList.get(position).getVendor()));

            // Toggles the action panel based on its current visibility and starts the slide before
            // changing it. The open state lives only in the view, so the next bind closes the
            // panel again.
            holder.dataLayout.setOnClickListener(v -> {
                if(holder.actionsLayout.getVisibility() == View.VISIBLE) {
                    holder.actionsLayout.startAnimation(slideUpAnimation);
                    holder.actionsLayout.setVisibility(View.GONE);
                }
                else {
                    holder.actionsLayout.startAnimation(slideDownAnimation);
                    holder.actionsLayout.setVisibility(View.VISIBLE);
                }
            });

            holder.decreaseImg.setOnClickListener(v -> {
                // Decrementing stops at zero: "0" or a cleared field gives 0 and "3" becomes 2.
                int count = holder.countET.getText().toString().equals("0") || holder.countET.getText().toString().isEmpty() ? 0 :
                        Integer.parseInt(holder.countET.getText().toString()) - 1;

                // The new count replaces the field's text, and the add-to-cart handler reads it
                // back from there.
                holder.countET.setText(String.valueOf(count));
            });

            holder.addImg.setOnClickListener(v -> {
                // Each tap adds one, so "2" becomes "3" and a cleared field, counted as 0, becomes "1".
                int count = (holder.countET.getText().toString().isEmpty() ? 0 : Integer.parseInt(holder.countET.getText().toString())) + 1;
                holder.countET.setText(String.valueOf(count));
            });

            // A quantity is sent only when the field holds a number above zero. For example, 2
            // calls setSelectedMedicine with the row's medicine and 2, while an empty field or 0
            // shows a short toast saying the requested quantity must be greater than zero.
            holder.addToCardTV.setOnClickListener(v -> {
                if(!holder.countET.getText().toString().isEmpty()) {
                    if (Integer.parseInt(holder.countET.getText().toString()) > 0) {
                        resultsFragment.setSelectedMedicine(medicineModelList.get(position),
                                Integer.parseInt(holder.countET.getText().toString()));
                    } else {
                        Toast.makeText(resultsFragment.getContext(),
                                "يجب ان يكون عدد الكمية المطلوبة اكبر من صفر", Toast.LENGTH_SHORT).show();

                    }
                }
                else
                    Toast.makeText(resultsFragment.getContext(),
                            "يجب ان يكون عدد الكمية المطلوبة اكبر من صفر", Toast.LENGTH_SHORT).show();
            });
        }

    }

    /**
     * Swaps in the new list and redraws every row. A null list yields no rows.
     */
    public void setMedicineList(List<MedicineModel> medicineModelList) {
        this.medicineModelList = medicineModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the row count at 100, so 250 results display as 100 rows, and a null list gives 0.
        if (medicineModelList == null)
            return 0;
        else {
            if(medicineModelList.size() > 100)
                return 100;
            else
                return medicineModelList.size();
        }
    }

    /**
     * Looks up the card_search_item views by id once per inflation, so each bind only updates
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv,priceTv,vendorTv,discountTV,addToCardTV;
        LinearLayout vendorLayout;
        ImageView addImg,decreaseImg;
        EditText countET;
        LinearLayout actionsLayout,dataLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTv =  itemView.findViewById(R.id.name_tv);
            priceTv =  itemView.findViewById(R.id.price_tv);
            vendorTv =  itemView.findViewById(R.id.vendor_name_tv);
            discountTV =  itemView.findViewById(R.id.discount_tv);
            addToCardTV =  itemView.findViewById(R.id.add_to_card_tv);
            vendorLayout =  itemView.findViewById(R.id.vendor_layout);
            addImg =  itemView.findViewById(R.id.add_img);
            decreaseImg =  itemView.findViewById(R.id.remove_img);
            countET =  itemView.findViewById(R.id.count_et);
            actionsLayout =  itemView.findViewById(R.id.action_layout);
            dataLayout =  itemView.findViewById(R.id.data_layout);

        }
    }
}
