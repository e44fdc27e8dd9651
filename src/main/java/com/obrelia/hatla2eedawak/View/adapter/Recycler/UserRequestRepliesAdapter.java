/*
 * Binds a list of RequestReplyModel to card_reply rows, each showing the replier's name or " - ",
 * the unescaped text and the formatted creation time. setRepliesList swaps in the caller's list
 * and redraws every row. The optional UserRequestsDetailsFragment decides whether a tap does
 * anything.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.RequestReplyModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.fragment.User.UserRequestsDetailsFragment;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/** Replies to one request: replier, text and time. On the end user's screen a tap opens the replier's card. */
public class UserRequestRepliesAdapter extends RecyclerView.Adapter<UserRequestRepliesAdapter.ViewHolder> {
    /**
     * Starts as an empty list, so the adapter shows zero rows before the first setRepliesList.
     */
    List<RequestReplyModel> replies = new ArrayList<>();
    /**
     * Stays null when the no-argument constructor is used.
     */
    UserRequestsDetailsFragment userRequestsDetailsFragment;

    /** Without a host (the pharmacy's details screen) a tap does nothing. */
    public UserRequestRepliesAdapter() {
    }

    public UserRequestRepliesAdapter(UserRequestsDetailsFragment userRequestsDetailsFragment) {
        this.userRequestsDetailsFragment = userRequestsDetailsFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RequestReplyModel reply = replies.get(position);
        holder.nameTV.setText(reply.getUser() == null ? " - " : reply.getUser().getName());
        holder.textTV.setText(StringEscapeUtils.unescapeJava(reply.getText()));
        holder.timeTV.setText(Utilities.getTimeWithNewFormat(reply.getCreationDate()));
        // Both the host and the reply's user are checked when the tap happens, and BottomSheet is
        // called only when both are non-null.
        holder.dataLayout.setOnClickListener(v -> {
            if (userRequestsDetailsFragment != null && reply.getUser() != null)
                userRequestsDetailsFragment.BottomSheet(reply.getUser());
        });
    }

    /**
     * Keeps the given list itself, then notifyDataSetChanged rebinds all rows.
     */
    public void setRepliesList(List<RequestReplyModel> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, as setRepliesList can store, yields zero rows instead of an exception.
        return replies == null ? 0 : replies.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV, textTV, timeTV;
        LinearLayout dataLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.reply_user_name_tv);
            textTV = itemView.findViewById(R.id.reply_text_tv);
            timeTV = itemView.findViewById(R.id.reply_time_tv);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }
}
