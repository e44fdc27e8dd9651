/*
 * Shows consult requests as card_medicine rows for either StartingChatActivity or
 * UserStartFragment, depending on which constructor was used. Each row shows the requester's name,
 * the unescaped pain description, the formatted creation date and an icon chosen by whether the
 * request has replies. Tapping a row passes the request to goConsultDetails on whichever owner is
 * set. setConsultList swaps in a whole list, and getItemCount caps the rows shown at 100.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.fragment.User.UserStartFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ConsultsAdapter extends RecyclerView.Adapter<ConsultsAdapter.ViewHolder> {
    /**
     * Starts empty so the count is 0 until a list is set.
     */
    List<ConsultRequestModel> consultRequestModels = new ArrayList<>();
    /**
     * The activity constructor sets only this field and the fragment constructor sets only the
     * other. The list constructor sets neither.
     */
    @SuppressLint("StaticFieldLeak")
    StartingChatActivity startingChatActivity = null;
    /**
     * When set, this field decides where icon resources come from, taking precedence over the
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    UserStartFragment userStartFragment = null;

    public ConsultsAdapter(StartingChatActivity startingChatActivity) {
        this.startingChatActivity = startingChatActivity;
    }

    public ConsultsAdapter(UserStartFragment userStartFragment) {
        this.userStartFragment = userStartFragment;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerTV, detailsTV, countTv, dateTv;
        ImageView profileImg;
        LinearLayout dataLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            headerTV = itemView.findViewById(R.id.vendor_name_tv);
            detailsTV = itemView.findViewById(R.id.reqest_details_tv);
            countTv = itemView.findViewById(R.id.count_tv);
            dateTv = itemView.findViewById(R.id.request_time_tv);
            profileImg = itemView.findViewById(R.id.request_img);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }

    public ConsultsAdapter(List<ConsultRequestModel> consultRequestModels) {
        this.consultRequestModels = consultRequestModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_medicine, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"StringFormatMatches", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The header shows the requesting user's name.
        viewHolder.headerTV.setText(consultRequestModels.get(position).getUser().getName());

        // Consults with replies get the "unread" icon
        if (userStartFragment != null) {
            // Resources come from the fragment here and from the activity in the else branch. For
            // example, two replies give ic_unread_order, while a null or empty reply list gives
            // ic_read_order.
            if (consultRequestModels.get(position).getReplies() != null && consultRequestModels.get(position).getReplies().size() > 0) {
                viewHolder.profileImg.setImageDrawable(userStartFragment.getResources().getDrawable(R.drawable.ic_unread_order));

            } else {
                viewHolder.profileImg.setImageDrawable(userStartFragment.getResources().getDrawable(R.drawable.ic_read_order));
            }
        } else {
            // Reached whenever no fragment is set, so the activity must be set for the icon lookup
            // to work.
            if (consultRequestModels.get(position).getReplies() != null && consultRequestModels.get(position).getReplies().size() > 0) {
                viewHolder.profileImg.setImageDrawable(startingChatActivity.getResources().getDrawable(R.drawable.ic_unread_order));

            } else {
                viewHolder.profileImg.setImageDrawable(startingChatActivity.getResources().getDrawable(R.drawable.ic_read_order));
            }
        }


        // unescapeJava turns escape sequences stored in the description back into characters, such
        // as a backslash followed by n becoming a line break.
        viewHolder.detailsTV.setText(StringEscapeUtils.unescapeJava(consultRequestModels.get(position).getPain()));
        // The date column uses the same formatter as the chat list.
        viewHolder.dateTv.setText(Utilities.getTimeWithNewFormat(consultRequestModels.get(position).getCreationDate()));
        viewHolder.dataLayout.setOnClickListener(v -> {
            // The two checks are independent: the owner that is set receives the request, and with
            // neither set the tap does nothing.
            if (startingChatActivity != null)
                startingChatActivity.goConsultDetails(consultRequestModels.get(position));

            if (userStartFragment != null)
                userStartFragment.goConsultDetails(consultRequestModels.get(position));
        });

    }

    /**
     * Stores the caller's list reference and rebinds every visible row.
     */
    public void setConsultList(List<ConsultRequestModel> consultRequestModels) {
        this.consultRequestModels = consultRequestModels;
        notifyDataSetChanged();
    }


    // Shows at most 100 consults
    @Override
    public int getItemCount() {
        // A null list shows nothing. A list of 120 requests shows only its first 100.
        if (consultRequestModels == null) return 0;
        else if (consultRequestModels.size() > 100) return 100;
        return consultRequestModels.size();
    }


}
