/*
 * Lists cart detail rows for the OrdersFragment and hands each row's delete, quantity edit and
 * vendor actions to that fragment. Rows come from the two-argument constructor or from
 * setCardsList, which swaps in a new list and redraws everything. getItemCount treats a null list
 * as empty and shows at most 100 rows. Each bind fills the text with placeholders for missing
 * values and hides the vendor row while the fragment has a selected vendor. It also shows or hides
 * the delete and edit icons according to actionsEnable. Quantity edits happen in an inline panel:
 * its counter is stepped locally and reaches the fragment only when the user saves.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Order.OrdersFragment;

import java.util.ArrayList;
import java.util.List;

public class ActiveOrdersAdapter extends RecyclerView.Adapter<ActiveOrdersAdapter.ViewHolder> {

    OrdersFragment ordersFragment;
    /**
     * Starts as an empty list, so an adapter built without data reports zero rows instead of
     * failing.
     */
    List<CartDetailModel> cartDetailModels = new ArrayList<>();
    /**
     * Public and read again on every bind, so a change reaches rows already on screen only once
     * they are rebound.
     */
    public boolean actionsEnable = true;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    /**
     * Leaves the list empty; rows arrive later through setCardsList.
     */
    public ActiveOrdersAdapter(OrdersFragment ordersFragment) {
        this.ordersFragment = ordersFragment;
    }

    public ActiveOrdersAdapter(OrdersFragment ordersFragment, List<CartDetailModel> cartDetailModels) {
        this.ordersFragment = ordersFragment;
        // The caller's list is kept by reference, not copied.
        this.cartDetailModels = cartDetailModels;
        slideDownAnimation = AnimationUtils.loadAnimation(ordersFragment.getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(300);
        slideUpAnimation = AnimationUtils.loadAnimation(ordersFragment.getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(300);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_active_order, parent, false);

        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveOrdersAdapter.ViewHolder holder, int position) {
        if (cartDetailModels.get(position) != null)
            holder.nameTv.setText(cartDetailModels.get(position).getName());
        else
            holder.nameTv.setText(" - ");
        // One quantity fills both the editable counter and the total count. When it is missing,
        // the counter starts at "0" while the total shows " - ".
        if (cartDetailModels.get(position).getQuantity()!=null) {
            holder.orderCounterET.setText(String.valueOf(cartDetailModels.get(position).getQuantity()));
            holder.totalCountTV.setText(String.valueOf(cartDetailModels.get(position).getQuantity()));
        }
        else{
            holder.totalCountTV.setText(" - ");
            holder.orderCounterET.setText("0");
        }
        // The net profit is shown after Utilities.round with a precision argument of 2. When it is
        // missing, " - " is shown.
        if (cartDetailModels.get(position).getNetprofit()!=null)
            holder.totalPriceTV.setText(String.valueOf(Utilities.round(cartDetailModels.get(position).getNetprofit(),2)));
        else
            holder.totalPriceTV.setText(" - ");

        if (cartDetailModels.get(position).getDiscount() != null)
            holder.discountTV.setText(String.valueOf(cartDetailModels.get(position).getDiscount().doubleValue()));
        else
            holder.discountTV.setText("0.0");
        if (cartDetailModels.get(position).getPrice() != null)
            holder.priceTv.setText(String.valueOf(cartDetailModels.get(position).getPrice().doubleValue()));
        else
            holder.priceTv.setText("0.0");



        if (cartDetailModels.get(position).getVendor() != null) {
            if (cartDetailModels.get(position).getVendor().getName() != null)
                holder.vendorTv.setText(cartDetailModels.get(position).getVendor().getName());
            else
                holder.vendorTv.setText(" - ");
        } else
            holder.vendorTv.setText(" - ");

        // The vendor row is hidden whenever the fragment holds a selected vendor with an id. It is
        // shown first, as a recycled row may have hidden it for an earlier selection.
        holder.vendorLayout.setVisibility(View.VISIBLE);
        if (ordersFragment != null) {
            if (ordersFragment.selectedVendorModel != null && ordersFragment.selectedVendorModel.getId() != null)
                holder.vendorLayout.setVisibility(View.GONE);
        }
        // Only the delete and edit icons follow the flag. The edit panel and its save button are
        // not changed here.
        if (actionsEnable) {
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.editCountImg.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImg.setVisibility(View.GONE);
            holder.editCountImg.setVisibility(View.GONE);
        }
        // Toggles the panel with no animation. It is not reset on bind, unlike the vendor row.
        holder.editCountImg.setOnClickListener(view -> {
            if (holder.actionLayout.getVisibility() == View.VISIBLE)
                holder.actionLayout.setVisibility(View.GONE);
            else
                holder.actionLayout.setVisibility(View.VISIBLE);
        });
        // Passes the model at the position captured when this row was bound.
        holder.deleteImg.setOnClickListener(view -> {
            ordersFragment.deleteCart(cartDetailModels.get(position));
        });

        holder.vendorTv.setOnClickListener(view -> {
            ordersFragment.showVendorProfile(cartDetailModels.get(position).getVendor());
        });
        // Decrementing stops at zero: "0" or a cleared counter gives 0 and "4" becomes 3.
        holder.removeCountImg.setOnClickListener(view -> {
            int counter;
            if (holder.orderCounterET.getText().toString().equals("0") || holder.orderCounterET.getText().toString().isEmpty())
                counter = 0;
            else
                counter = Integer.parseInt(holder.orderCounterET.getText().toString()) - 1;
            holder.orderCounterET.setText(String.valueOf(counter));
        });


        // A cleared counter counts as 0, so it becomes 1.
        holder.addCountImg.setOnClickListener(view -> {
            int counter = (holder.orderCounterET.getText().toString().isEmpty() ? 0 : Integer.parseInt(holder.orderCounterET.getText().toString())) + 1;
            holder.orderCounterET.setText(String.valueOf(counter));
        });

        // Sends the counter's raw text, so editCart receives the value exactly as typed, including
        // an empty string.
        holder.saveEditTV.setOnClickListener(view -> {
            ordersFragment.editCart(cartDetailModels.get(position), holder.orderCounterET.getText().toString());
        });
    }

    /**
     * Replaces the list reference and redraws every row. A null list is accepted, because
     * getItemCount then returns 0.
     */
    public void setCardsList(List<CartDetailModel> cart) {
        cartDetailModels = cart;
        notifyDataSetChanged();
    }

    /**
     * With 150 items only the first 100 are shown, at positions 0 to 99. With 40 items, all 40 are
     * shown.
     */
    @Override
    public int getItemCount() {
        if (cartDetailModels == null)
            return 0;
        else if (cartDetailModels.size() > 100)
            return 100;
        else
            return cartDetailModels.size();
    }

    /**
     * Caches the card's child views once, when the card is inflated, for reuse on every later
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, priceTv, vendorTv, discountTV, totalPriceTV, totalCountTV, saveEditTV;
        LinearLayout vendorLayout, actionLayout;
        ImageView editCountImg, deleteImg, removeCountImg, addCountImg;
        EditText orderCounterET;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            vendorTv = itemView.findViewById(R.id.vendor_name_tv);
            discountTV = itemView.findViewById(R.id.discount_tv);
            totalPriceTV = itemView.findViewById(R.id.order_total_price);
            totalCountTV = itemView.findViewById(R.id.order_counter_tv);
            editCountImg = itemView.findViewById(R.id.order_card_img);
            deleteImg = itemView.findViewById(R.id.delete_order_img);
            actionLayout = itemView.findViewById(R.id.action_layout);
            vendorLayout = itemView.findViewById(R.id.vendor_layout);
            removeCountImg = itemView.findViewById(R.id.remove_img);
            addCountImg = itemView.findViewById(R.id.add_img);
            saveEditTV = itemView.findViewById(R.id.add_to_card_tv);
            orderCounterET = itemView.findViewById(R.id.count_et);
        }
    }
}
