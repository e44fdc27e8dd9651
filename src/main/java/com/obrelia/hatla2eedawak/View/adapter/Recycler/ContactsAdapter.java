/*
 * Lists users as card_contact rows, each with a name and a Picasso thumbnail. When the adapter is
 * built with StartingChatActivity, tapping a row passes that UserChatModel to goChat.
 * setContactsList swaps in a whole list, and getItemCount caps the rows shown at 100.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    /**
     * Starts empty so the count is 0 until a list is set.
     */
    List<UserChatModel> userChatModels = new ArrayList<>();
    /**
     * Null when the list constructor is used; binding checks it before attaching a click.
     */
    StartingChatActivity startingChatActivity;

    public ContactsAdapter(StartingChatActivity startingChatActivity) {
        this.startingChatActivity = startingChatActivity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        CircleImageView profileImg;
        LinearLayout dataLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.chat_user_name_tv);
            profileImg = itemView.findViewById(R.id.chat_user_img);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }

    /**
     * This constructor leaves startingChatActivity null, so its rows are display-only.
     */
    public ContactsAdapter(List<UserChatModel> userChatModels) {
        this.userChatModels = userChatModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_contact, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        viewHolder.nameTv.setText(userChatModels.get(position).getName());
        // Appends thumb=true&width=100 to the stored URL. ic_user shows while loading, and the
        // rounded transform is applied to the loaded bitmap.
        Picasso.get().load(userChatModels.get(position).getImageUrl()+"?thumb=true&width=100")
                .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform())
                .into(viewHolder.profileImg);
        // The position is fixed when the row is bound, so the click resolves against the list as
        // it was at that time. Without an activity no click is attached.
        if (startingChatActivity != null)
            viewHolder.dataLayout.setOnClickListener(v -> startingChatActivity.goChat(userChatModels.get(position)));
    }

    /**
     * Keeps the caller's list reference and rebinds every visible row.
     */
    public void setContactsList(List<UserChatModel> userChatModels) {
        this.userChatModels = userChatModels;
        notifyDataSetChanged();
    }


    // Shows at most 100 contacts
    @Override
    public int getItemCount() {
       // A null list shows nothing. A list of 250 users shows only its first 100.
       if (userChatModels == null) return 0 ;
       else if (userChatModels.size() > 100) return 100 ;
        return userChatModels.size();
    }


}
