/*
 * Fills a RecyclerView with past orders, one card_last_orders card per CardModel, showing each
 * order's date, total quantity and net profit. The owning OrdersFragment supplies the list through
 * a constructor or setCardList, which swaps the list and asks the view to redraw. getItemCount
 * then limits the rows to the first 100. onCreateViewHolder inflates a card and ViewHolder looks
 * up its views once; after that, onBindViewHolder writes the text for a position and sends taps on
 * the card back to the fragment's showOrderDetails.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.CardModel;
import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Order.OrdersFragment;

import java.util.ArrayList;
import java.util.List;

public class FinishedOrderAdapter extends RecyclerView.Adapter<FinishedOrderAdapter.ViewHolder> {
    /**
     * Rows come from this list in order. setCardList can replace it wholesale, and a null list
     * counts as empty.
     */
    List<CardModel> cardModels = new ArrayList<>();
    OrdersFragment ordersFragment;

    private Animation slideDownAnimation,slideUpAnimation;

    public FinishedOrderAdapter(OrdersFragment ordersFragment) {
        this.ordersFragment = ordersFragment;
    }

    /**
     * Loads the slide-down and slide-up animations with the fragment's activity as context and
     * sets each to 300 ms. The one-argument constructor leaves both unset.
     */
    public FinishedOrderAdapter(OrdersFragment ordersFragment, List<CardModel> cardModels) {
        this.ordersFragment = ordersFragment;
        this.cardModels = cardModels;
        slideDownAnimation = AnimationUtils.loadAnimation(this.ordersFragment.getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(300);

        slideUpAnimation = AnimationUtils.loadAnimation(this.ordersFragment.getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(300);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_last_orders, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The placeholder is written first because holders are recycled, so a row must not keep
        // the date of the order it showed before.
        holder.OrderDatTv.setText(" - ");

        // The date is shown when the order has one. Otherwise the row keeps " - ".
        if (cardModels.get(position).getCreationDate() != null)
            holder. OrderDatTv.setText(Utilities.getDateWithNewFormat(cardModels.get(position).getCreationDate()));

        // The quantity is cut to a whole number with intValue, so 3.7 shows as 3. A missing
        // quantity shows the text 0.0.
        if (cardModels.get(position).getTotalQuantity() != null)
            holder.productsQuantityTv.setText(String.valueOf(cardModels.get(position).getTotalQuantity().intValue()));
        else
            holder.productsQuantityTv.setText("0.0");

        // Net profit goes through Utilities.round with 2 as its second argument before display. A
        // missing value shows 0.0.
        if (cardModels.get(position).getNetprofit() == null)
            holder.totalPriceTV.setText("0.0");
        else
            holder.totalPriceTV.setText(String.valueOf(Utilities.round(cardModels.get(position).getNetprofit().doubleValue(), 2)));

        // The lambda reads the list at the position captured during this bind and hands that order
        // to the fragment's showOrderDetails.
        holder.cardView.setOnClickListener(v -> ordersFragment.showOrderDetails(cardModels.get(position)));
    }

    public void setCardList(List<CardModel> cardModels) {
        this.cardModels = cardModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, and at most 100 rows are reported. A list of 150 orders
        // reports 100, so items past index 99 are never bound.
        if (cardModels == null)
            return 0;
        else {
            if(cardModels.size() > 100)
                return 100;
            else
                return cardModels.size();
        }
    }

    /**
     * Looks up the card's views by id once per inflated layout, so binding only has to set their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView OrderDatTv,totalPriceTV ,productsQuantityTv;
        CardView cardView;
        ImageView orderStatusImg;
        public ViewHolder(View itemView) {
            super(itemView);
            OrderDatTv =  itemView.findViewById(R.id.order_date_tv);
            totalPriceTV =  itemView.findViewById(R.id.total_price_tv);
            productsQuantityTv =  itemView.findViewById(R.id.products_num_tv);
            cardView = itemView.findViewById(R.id.card);
            orderStatusImg = itemView.findViewById(R.id.order_status_img);
        }
    }
}
