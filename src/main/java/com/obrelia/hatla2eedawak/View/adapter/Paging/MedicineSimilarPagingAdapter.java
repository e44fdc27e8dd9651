/*
 * Shows paged similar drugs as expandable cards and forwards the card actions to the
 * SimilarDrugsFragment that owns the adapter. The PagedListAdapter base diffs incoming pages with
 * DIF_CALLBACK. Each bind fills the name, effective material and price, using placeholders for
 * missing values. Tapping a card's data area slides an actions panel open or shut. From that panel
 * the user can ask the fragment for drugs related to this one or for its details. The animations
 * are loaded once and shared by all cards.
 */
package com.obrelia.hatla2eedawak.View.adapter.Paging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Search.SimilarDrugsFragment;

import java.util.Objects;

public class MedicineSimilarPagingAdapter extends PagedListAdapter<DrugModel, MedicineSimilarPagingAdapter.ViewHolder> {
    /**
     * Ids decide whether two rows are the same drug, and equals decides whether a bound row needs
     * redrawing.
     */
    private static DiffUtil.ItemCallback<DrugModel> DIF_CALLBACK = new DiffUtil.ItemCallback<DrugModel>() {
        @Override
        public boolean areItemsTheSame(DrugModel oldItem, DrugModel newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(DrugModel oldItem, DrugModel newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Unlike in the search adapter, this is not null-checked: listeners are always wired and call
     * it directly.
     */
    SimilarDrugsFragment similarDrugsFragment;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    /**
     * The animations come from the fragment's context. Their durations, 800 ms down and 500 ms up,
     * replace those declared in the resources.
     */
    public MedicineSimilarPagingAdapter(SimilarDrugsFragment similarDrugsFragment) {
        super(DIF_CALLBACK);
        this.similarDrugsFragment = similarDrugsFragment;
        slideDownAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_down);
        slideDownAnimation.setDuration(800);
        slideUpAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_up);
        slideUpAnimation.setDuration(500);
    }

    @NonNull
    @Override
    public MedicineSimilarPagingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_similar_item, parent, false);
        return new MedicineSimilarPagingAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MedicineSimilarPagingAdapter.ViewHolder holder, int position) {
        DrugModel drugModel = getItem(position);
        // Restores the recycled holder's defaults, with the vendor row shown and the panel
        // collapsed, before this drug is shown.
        holder.vendorLayout.setVisibility(View.VISIBLE);
        holder.actionsLayout.setVisibility(View.GONE);
        holder.vendorLayout.setVisibility(View.VISIBLE);
        holder.actionsLayout.setVisibility(View.GONE);
        if (drugModel.getName() != null)
            holder.nameTv.setText(drugModel.getName());
        else
            holder.nameTv.setText(" - ");

        if (drugModel.getEffectedMaterial() != null)
            holder.effectDrugsTV.setText(drugModel.getEffectedMaterial());
        else
            holder.effectDrugsTV.setText(" - ");
        // The price gets an " LE " suffix, so 30.0 shows "30.0 LE ". A missing price shows "0.0 LE
        // ".
        if (drugModel.getPrice() != null)
            holder.priceTv.setText(String.valueOf(drugModel.getPrice().doubleValue()) + " LE ");
        else
            holder.priceTv.setText("0.0 LE ");


        // The panel's visibility picks the direction, and the animation starts before the
        // visibility changes.
        holder.dataLayout.setOnClickListener(view -> {
            if (holder.actionsLayout.getVisibility() == View.VISIBLE) {
                holder.actionsLayout.startAnimation(slideUpAnimation);
                holder.actionsLayout.setVisibility(View.GONE);
            } else {
                holder.actionsLayout.startAnimation(slideDownAnimation);
                holder.actionsLayout.setVisibility(View.VISIBLE);
            }
        });
        // Both actions pass the drug bound to this card at bind time: the similar text asks for
        // related drugs and the info icon asks for details.
        holder.similarCardTV.setOnClickListener(view -> {
            similarDrugsFragment.getRelatedDrugs(drugModel);
        });
        holder.moreInfoImg.setOnClickListener(view -> {
            similarDrugsFragment.getShowDetails(drugModel);
        });

    }

    /**
     * Caches the card's child views once, when the card is inflated. This file only ever makes
     * vendorLayout visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, priceTv, effectDrugsTV, similarCardTV;
        ImageView moreInfoImg;
        LinearLayout vendorLayout, actionsLayout, dataLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            moreInfoImg = itemView.findViewById(R.id.more_info_img);
            priceTv = itemView.findViewById(R.id.price_tv);
            effectDrugsTV = itemView.findViewById(R.id.effected_material_tv);
            similarCardTV = itemView.findViewById(R.id.similar_tv);
            vendorLayout = itemView.findViewById(R.id.vendor_layout);
            actionsLayout = itemView.findViewById(R.id.action_layout);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }
}
