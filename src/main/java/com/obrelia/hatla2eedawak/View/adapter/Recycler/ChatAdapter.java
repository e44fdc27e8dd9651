/*
 * Binds a list of chat conversations to card_chat rows inside StartingChatActivity. Each row shows
 * whichever participant is not the activity's currentUser, with their name and a Picasso
 * thumbnail, plus the last message text, its time and an unread count. Tapping a row copies the
 * chat id onto that other participant and passes them to the activity's goChat. setChatsList swaps
 * in a whole new list, and getItemCount caps the rows shown at 100. Binding reads currentUser and
 * a color from the activity field, so the lists that get bound need that field set.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.ChatContactModel;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before any list arrives; the constructor taking a
     * list and setChatsList keep the caller's list reference instead.
     */
    List<ChatContactModel> chatModels = new ArrayList<>();
    /**
     * Supplies currentUser for choosing which participant to show, the context for
     * ContextCompat.getColor, and goChat for row taps.
     */
    @SuppressLint("StaticFieldLeak")
    StartingChatActivity startingChatActivity;

    public ChatAdapter(StartingChatActivity startingChatActivity) {
        this.startingChatActivity = startingChatActivity;
    }


    /**
     * Holds the views of one card_chat row, found once when the row is created and reused on every
     * rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, messageTv, timeTV, unReadMsgTV;
        CircleImageView profileImg;
        LinearLayout dataLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.chat_user_name_tv);
            unReadMsgTV = itemView.findViewById(R.id.unread_msg_tv);
            messageTv = itemView.findViewById(R.id.chat_user_msg_tv);
           timeTV = itemView.findViewById(R.id.chat_user_time_tv);
           nameTv = itemView.findViewById(R.id.chat_user_name_tv);
            profileImg = itemView.findViewById(R.id.chat_user_img);
            dataLayout = itemView.findViewById(R.id.data_layout);
        }
    }

    /**
     * Leaves startingChatActivity unset, while both onBindViewHolder and the row click read it.
     */
    public ChatAdapter(List<ChatContactModel> chatModels) {
        this.chatModels = chatModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of the root resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_chat, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // Show the other participant of the chat
        if (Objects.equals(startingChatActivity.currentUser.getId(), chatModels.get(position).getReciverUser().getId())) {
            viewHolder.nameTv.setText(chatModels.get(position).getInitiatorUser().getName());
            // Appends thumb=true&width=100 to the stored image URL. ic_user shows while loading,
            // and RoundedCornersTransform is applied to the loaded bitmap.
            Picasso.get().load(chatModels.get(position).getInitiatorUser().getImageUrl()+"?thumb=true&width=100")
                    .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform())
                    .into(viewHolder.profileImg);
        } else {
            // Reached whenever the current user is not the receiver, so the receiver is the
            // participant shown.
            viewHolder.nameTv.setText(chatModels.get(position).getReciverUser().getName());
            Picasso.get().load(chatModels.get(position).getReciverUser().getImageUrl()+"?thumb=true&width=100")
                    .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform())
                    .into(viewHolder.profileImg);
        }
        // Reset before the null check so a recycled row does not keep the previous chat's message,
        // time, unread badge and highlight when this chat has no last message.
        viewHolder.messageTv.setText(" - ");
        viewHolder.timeTV.setText(" - ");
        viewHolder.dataLayout.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.unReadMsgTV.setVisibility(View.INVISIBLE);
        if (chatModels.get(position).getLastContactMessage() != null) {
            // unescapeJava turns escape sequences stored in the text back into characters, so a
            // stored backslash followed by n becomes a line break.
            viewHolder.messageTv.setText(StringEscapeUtils.unescapeJava(chatModels.get(position).getLastContactMessage().getText()));
            // The time column takes the last message's creation date, formatted by
            // Utilities.getTimeWithNewFormat.
            viewHolder.timeTV.setText(Utilities.getTimeWithNewFormat(chatModels.get(position).getLastContactMessage().getCreationDate()));

            // The unread count is a nullable Integer, so null and 0 both take the plain branch.
            // For example, 3 gives a light_khaki background and a visible badge reading "3".
            if (chatModels.get(position).getUnReadMessages() != null && chatModels.get(position).getUnReadMessages() > 0) {
                viewHolder.dataLayout.setBackgroundColor(ContextCompat.getColor(startingChatActivity, R.color.light_khaki));
                viewHolder.unReadMsgTV.setVisibility(View.VISIBLE);
                viewHolder.unReadMsgTV.setText(String.valueOf(chatModels.get(position).getUnReadMessages()));
            } else {
                viewHolder.dataLayout.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.unReadMsgTV.setVisibility(View.INVISIBLE);
            }
        }
        // The lambda keeps the position from this bind. notifyDataSetChanged rebinds every visible
        // row, so the listener is replaced whenever the list changes.
        viewHolder.dataLayout.setOnClickListener(v -> {
            if (Objects.equals(chatModels.get(position).getInitiatorUser().getId(), startingChatActivity.currentUser.getId())) {
                chatModels.get(position).getReciverUser().setChatId(chatModels.get(position).getId());
                startingChatActivity.goChat(chatModels.get(position).getReciverUser());
            } else {
                chatModels.get(position).getInitiatorUser().setChatId(chatModels.get(position).getId());
                startingChatActivity.goChat(chatModels.get(position).getInitiatorUser());
            }
        });
    }

    /**
     * Stores the given list reference and signals a full data change, so every visible row is
     * rebound.
     */
    public void setChatsList(List<ChatContactModel> chatModels) {
        this.chatModels = chatModels;
        notifyDataSetChanged();
    }


    // Shows at most 100 chats
    @Override
    public int getItemCount() {
        // A null list shows nothing. A list of 150 chats shows only its first 100.
        if (chatModels == null) return 0;
        else if (chatModels.size() > 100) return 100;
        return chatModels.size();
    }


}
