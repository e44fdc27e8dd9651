/*
 * Binds paged medicine search results into expandable cards whose actions report back to the
 * ResultsFragment that owns the adapter. Pages arrive through the PagedListAdapter base, which
 * uses DIF_CALLBACK to decide which rows moved or changed. onBindViewHolder fills each card's
 * text, falling back to placeholders for missing fields, and wires its click handlers. Tapping a
 * card's data area slides a hidden actions panel open or shut. In that panel a quantity counter is
 * stepped locally and, once positive, passed to the fragment together with the item. The two slide
 * animations are shared by every card.
 */
package com.obrelia.hatla2eedawak.View.adapter.Paging;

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

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Search.ResultsFragment;

import java.util.Objects;

public class MedicineSearchPagingAdapter extends PagedListAdapter<MedicineModel, MedicineSearchPagingAdapter.ViewHolder> {
    /**
     * Rows with equal ids count as the same item, even if they moved. equals then decides whether
     * that item must be rebound, so the model's equals must cover every field shown on the card.
     */
    private static DiffUtil.ItemCallback<MedicineModel> DIF_CALLBACK = new DiffUtil.ItemCallback<MedicineModel>() {
        @Override
        public boolean areItemsTheSame(MedicineModel oldItem, MedicineModel newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(MedicineModel oldItem, MedicineModel newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Supplies the selected vendor and receives the vendor and cart actions. When it is null,
     * onBindViewHolder only sets text and wires no listeners.
     */
    ResultsFragment resultsFragment;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    /**
     * Both animations are loaded once from the fragment's context and reused by every card. The
     * durations set here, 800 ms down and 500 ms up, replace whatever the animation resources
     * declare.
     */
    public MedicineSearchPagingAdapter(ResultsFragment resultsFragment) {
        super(DIF_CALLBACK);
        this.resultsFragment = resultsFragment;
        slideDownAnimation = AnimationUtils.loadAnimation(resultsFragment.getContext(), R.anim.slide_down);
        slideDownAnimation.setDuration(800);
        slideUpAnimation = AnimationUtils.loadAnimation(resultsFragment.getContext(), R.anim.slide_up);
        slideUpAnimation.setDuration(500);
    }

    @NonNull
    @Override
    public MedicineSearchPagingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_search_item, parent, false);
        return new MedicineSearchPagingAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MedicineSearchPagingAdapter.ViewHolder holder, int position) {
        MedicineModel medicineModel = getItem(position);
        // Holders are recycled, so each bind first restores the default state, with the vendor row
        // shown and the actions panel collapsed. Without this, a card could keep the state of the
        // row it showed before.
        holder.vendorLayout.setVisibility(View.VISIBLE);
        holder.actionsLayout.setVisibility(View.GONE);
        if (medicineModel.getName() != null)
            holder.nameTv.setText(medicineModel.getName());
        else
            holder.nameTv.setText(" - ");

        // A price is shown as its double value, so 12.5 shows "12.5". A missing price shows "0.0",
        // and the discount below follows the same rule.
        if (medicineModel.getPrice() != null)
            holder.priceTv.setText(String.valueOf(medicineModel.getPrice().doubleValue()));
        else
            holder.priceTv.setText("0.0");
        if (medicineModel.getVendor() != null) {
            if (medicineModel.getVendor().getName() != null)
                holder.vendorTv.setText(medicineModel.getVendor().getName());
            else
                holder.vendorTv.setText(" - ");
        } else
            holder.vendorTv.setText(" - ");

        if (medicineModel.getDiscount() == null)
            holder.discountTV.setText("0.0");
        else
            holder.discountTV.setText(String.valueOf(medicineModel.getDiscount().doubleValue()));

        if (resultsFragment != null) {
            // The vendor row is hidden only when the fragment holds a selected vendor whose id is
            // set. A vendor with a null id counts as no selection.
            if (resultsFragment.selectedVendorModel != null && resultsFragment.selectedVendorModel.getId() != null)
                holder.vendorLayout.setVisibility(View.GONE);

            // The card's vendor is passed as is, so it may be null when the vendor text shows " -
            // ".
            holder.vendorTv.setOnClickListener(view -> {
                resultsFragment.getMedicineForVendor(medicineModel.getVendor());
            });
            // The panel's current visibility picks the direction. The matching animation is
            // started before the visibility flips.
            holder.dataLayout.setOnClickListener(view -> {
                if (holder.actionsLayout.getVisibility() == View.VISIBLE) {
                    holder.actionsLayout.startAnimation(slideUpAnimation);
                    holder.actionsLayout.setVisibility(View.GONE);
                } else {
                    holder.actionsLayout.startAnimation(slideDownAnimation);
                    holder.actionsLayout.setVisibility(View.VISIBLE);
                }
            });
            holder.decreaseImg.setOnClickListener(view -> {
                int counter;
                // Decrementing stops at zero: "0" or a cleared field gives 0 and "3" becomes 2.
                if (holder.countET.getText().toString().equals("0") || holder.countET.getText().toString().isEmpty())
                    counter = 0;
                else
                    counter = Integer.parseInt(holder.countET.getText().toString()) - 1;
                holder.countET.setText(String.valueOf(counter));
            });
            holder.addImg.setOnClickListener(view -> {
                // A cleared field counts as 0, so it becomes 1.
                int counter = (holder.countET.getText().toString().isEmpty() ? 0 : Integer.parseInt(holder.countET.getText().toString())) + 1;
                holder.countET.setText(String.valueOf(counter));
            });
            // An empty count or a count of zero or less only shows a toast. A count of "3" calls
            // setSelectedMedicine with this card's item and 3.
            holder.addToCardTV.setOnClickListener(view -> {
                if (holder.countET.getText().toString().isEmpty())
                    Toast.makeText(resultsFragment.getContext(), "يجب ان يكون عدد الكمية المطلوبة اكبر من صفر", Toast.LENGTH_SHORT).show();
                else
                if (Integer.parseInt(holder.countET.getText().toString()) <= 0) {
                    Toast.makeText(resultsFragment.getContext(), "يجب ان يكون عدد الكمية المطلوبة اكبر من صفر", Toast.LENGTH_SHORT).show();
                } else {
                    resultsFragment.setSelectedMedicine(medicineModel, Integer.parseInt(holder.countET.getText().toString()));
                }
            });
        }
    }

    /**
     * Looks up each card's child views once, when the card is inflated, so that binding a recycled
     * card needs no further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, priceTv, vendorTv, discountTV, addToCardTV;
        LinearLayout vendorLayout, actionsLayout, dataLayout;
        ImageView addImg, decreaseImg;
        EditText countET;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            vendorTv = itemView.findViewById(R.id.vendor_name_tv);
            discountTV = itemView.findViewById(R.id.discount_tv);
            addToCardTV = itemView.findViewById(R.id.add_to_card_tv);
            vendorLayout = itemView.findViewById(R.id.vendor_layout);
            addImg = itemView.findViewById(R.id.add_img);
            decreaseImg = itemView.findViewById(R.id.remove_img);
            countET = itemView.findViewById(R.id.count_et);
            actionsLayout = itemView.findViewById(R.id.action_layout);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }
}
