/*
 * Lists medicine requests as card_medicine cards, showing the requester's name, the request text,
 * its time, and an icon that depends on whether replies exist. It can be hosted by a
 * StartingChatActivity or by a UserStartFragment. The constructor used sets that host, and a tap
 * on a row is sent to the host's goMedicineRequestDetails. Data arrives through the list
 * constructor or setMedicineRequestsList, which swaps the list and refreshes the view, and
 * getItemCount caps the rows at 100.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.fragment.User.UserStartFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class MedicineRequestsAdapter extends RecyclerView.Adapter<MedicineRequestsAdapter.ViewHolder> {

    /**
     * onBindViewHolder reads this list by position. A null list counts as empty in getItemCount.
     */
    List<MedicineRequestModel> medicineRequestModels = new ArrayList<>();
    /**
     * At most one of the two hosts is set per instance. With the list-only constructor both stay
     * null, and taps on rows then do nothing.
     */
    StartingChatActivity startingChatActivity = null;
    UserStartFragment userStartFragment = null;

    /**
     * The host constructors start with an empty list until setMedicineRequestsList supplies data.
     */
    public MedicineRequestsAdapter(StartingChatActivity startingChatActivity) {
        this.startingChatActivity = startingChatActivity;
    }

    public MedicineRequestsAdapter(UserStartFragment userStartFragment) {
        this.userStartFragment = userStartFragment;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list appear on the
     * next redraw.
     */
    public MedicineRequestsAdapter(List<MedicineRequestModel> medicineRequestModels) {
        this.medicineRequestModels = medicineRequestModels;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_medicine, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The request's user is read without a null check, so every request bound here needs a
        // user.
        holder.headerTV.setText(medicineRequestModels.get(position).getUser().getName());

        // A non-empty reply list picks ic_unread_order, and a null or empty one picks
        // ic_read_order. Both branches set the image, so a recycled row never keeps the old icon.
        if(medicineRequestModels.get(position).getReplies() != null && medicineRequestModels.get(position).getReplies().size() > 0)
            holder.profileImg.setImageDrawable(ContextCompat.getDrawable(holder.profileImg.getContext(), R.drawable.ic_unread_order));
        else
            holder.profileImg.setImageDrawable(ContextCompat.getDrawable(holder.profileImg.getContext(), R.drawable.ic_read_order));

        // unescapeJava turns escape sequences stored in the text back into characters before
        // display; for example, a backslash followed by n becomes a line break.
        holder.detailsTV.setText(StringEscapeUtils.unescapeJava(medicineRequestModels.get(position).getText()));

        // The creation time is formatted with Utilities.getTimeWithNewFormat, whereas the order
        // list uses getDateWithNewFormat.
        holder.dateTv.setText(Utilities.getTimeWithNewFormat(medicineRequestModels.get(position).getCreationDate()));

        holder.dataLayout.setOnClickListener(v -> {
            // The activity host is checked first, so it takes precedence if it is set.
            if(startingChatActivity != null)
                startingChatActivity.goMedicineRequestDetails(medicineRequestModels.get(position));
            else if (userStartFragment != null)
                userStartFragment.goMedicineRequestDetails(medicineRequestModels.get(position));

        });

    }

    public void setMedicineRequestsList(List<MedicineRequestModel> medicineRequestModels) {
        this.medicineRequestModels = medicineRequestModels;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, and anything over 100 is cut to 100, so the 101st request
        // onward never appears.
        if (medicineRequestModels == null)
            return 0;
        else {
            if(medicineRequestModels.size() > 100)
                return 100;
            else
                return medicineRequestModels.size();
        }
    }

    /**
     * Looks up the card_medicine views by id once per inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerTV,detailsTV,countTv,dateTv;
        ImageView profileImg;
        LinearLayout dataLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            headerTV =  itemView.findViewById(R.id.vendor_name_tv);
            detailsTV =  itemView.findViewById(R.id.reqest_details_tv);
            countTv =  itemView.findViewById(R.id.count_tv);
            dateTv =  itemView.findViewById(R.id.request_time_tv);
            profileImg =  itemView.findViewById(R.id.request_img);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }
}
