/*
 * Lists drugs inside a SimilarDrugsFragment as card_similar_item rows showing name, effected
 * material text and a price in LE. Every bind starts the row with its action panel hidden. Tapping
 * the row toggles that panel with slide animations, and the panel's controls call back into the
 * fragment: one asks for related drugs and one asks for details of the row's drug. Data comes from
 * the list constructor or setDrugsList, and getItemCount shows at most 100 rows.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.Search.SimilarDrugsFragment;

import java.util.ArrayList;
import java.util.List;

public class SimilarDrugsAdapter extends RecyclerView.Adapter<SimilarDrugsAdapter.ViewHolder> {
    /**
     * onBindViewHolder reads this list by position. A null list counts as empty.
     */
    List<DrugModel> drugModelArrayList = new ArrayList<>();

    SimilarDrugsFragment similarDrugsFragment;

    /**
     * Opening the panel plays slide_down. Closing it plays the resource loaded into
     * slideUpAnimation, which is slide_left_in.
     */
    private Animation slideDownAnimation, slideUpAnimation;

    /**
     * Both constructors need the fragment because the animations use its context. This one starts
     * with an empty list.
     */
    public SimilarDrugsAdapter(SimilarDrugsFragment similarDrugsFragment) {
        this.similarDrugsFragment = similarDrugsFragment;
        slideDownAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_left_in);
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public SimilarDrugsAdapter(List<DrugModel> drugModelArrayList, SimilarDrugsFragment similarDrugsFragment) {
        this.drugModelArrayList = drugModelArrayList;
        this.similarDrugsFragment = similarDrugsFragment;
        slideDownAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(similarDrugsFragment.getContext(), R.anim.slide_left_in);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_similar_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resetting visibility first keeps a recycled row from showing the previous drug's open
        // panel.
        holder.vendorLayout.setVisibility(View.VISIBLE);
        holder.actionsLayout.setVisibility(View.GONE);

        if (drugModelArrayList.get(position).getName() != null)
            holder.nameTv.setText(drugModelArrayList.get(position).getName());
        else
            holder.nameTv.setText(" - ");

        if (drugModelArrayList.get(position).getEffectedMaterial() != null)
            holder.effectDrugsTV.setText(drugModelArrayList.get(position).getEffectedMaterial());
        else
            holder.effectDrugsTV.setText(" - ");

        // Price is shown as a double followed by LE, so 25 shows as 25.0 LE. A missing price shows
        // 0.0 LE.
        if (drugModelArrayList.get(position).getPrice() != null)
            holder.priceTv.setText(String.valueOf(drugModelArrayList.get(position).getPrice().doubleValue()) + " LE ");
        else
            holder.priceTv.setText("0.0 LE ");

        // The panel state is read from the view itself, so each tap flips it, and the matching
        // animation starts before the change.
        holder.dataLayout.setOnClickListener(v -> {
            if (holder.actionsLayout.getVisibility() == View.VISIBLE) {
                holder.actionsLayout.startAnimation(slideUpAnimation);
                holder.actionsLayout.setVisibility(View.GONE);
            } else {
                holder.actionsLayout.startAnimation(slideDownAnimation);
                holder.actionsLayout.setVisibility(View.VISIBLE);
            }
        });

        // Sends the drug at the bound position to the fragment's getRelatedDrugs.
        holder.similarCardTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                similarDrugsFragment.getRelatedDrugs(drugModelArrayList.get(position));
            }
        });

        // Passes the same drug to the fragment's getShowDetails.
        holder.moreInfoImg.setOnClickListener(v -> similarDrugsFragment.getShowDetails(drugModelArrayList.get(position)));
    }


    @Override
    public int getItemCount() {
        // A null list yields no rows, and more than 100 drugs are cut to 100.
        if (drugModelArrayList == null)
            return 0;
        else {
            if (drugModelArrayList.size() > 100)
                return 100;
            else
                return drugModelArrayList.size();
        }
    }

    /**
     * Replaces the list and redraws every row. A null list then gives zero rows.
     */
    public void setDrugsList(List<DrugModel> drugModelArrayList) {
        this.drugModelArrayList = drugModelArrayList;
        notifyDataSetChanged();
    }


    /**
     * Looks up the card_similar_item views by id once per inflation, so binding only sets their
     * content and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, priceTv, effectDrugsTV, similarCardTV;
        ImageView moreInfoImg;
        LinearLayout vendorLayout;
        LinearLayout actionsLayout, dataLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            effectDrugsTV = itemView.findViewById(R.id.effected_material_tv);
            similarCardTV = itemView.findViewById(R.id.similar_tv);
            moreInfoImg = itemView.findViewById(R.id.more_info_img);
            vendorLayout = itemView.findViewById(R.id.vendor_layout);
            actionsLayout = itemView.findViewById(R.id.action_layout);
            dataLayout = itemView.findViewById(R.id.data_layout);

        }
    }
}
