/*
 * Renders the messages of one conversation in ChatActivity. Each card_chat_message row holds both
 * a sent bubble and a received bubble, and only one of them is shown. A message counts as sent
 * when its receiver is not the activity's userModel. Text messages show their unescaped text.
 * Other messages show an image, decoded from inline Base64 fileContent when present and otherwise
 * loaded by Picasso from imageUrl, or, for files that are not images, the file name. Long-pressing
 * a file name asks the activity to download from imageUrl, and tapping an image opens imageUrl;
 * addNewMessage appends single messages and setChatsList swaps in whole lists.
 */
package com.obrelia.hatla2eedawak.View.adapter.Recycler;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.ChatMessageModel;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatMessagesAdapter extends RecyclerView.Adapter<ChatMessagesAdapter.ViewHolder> {

    /**
     * Messages in display order; position 0 is the first row.
     */
    List<ChatMessageModel> chatMessageModels;
    ChatActivity chatActivity;
    boolean SentMessage = true;
    /**
     * Built around the activity and used only for getColor to set the time text black.
     */
    Utilities utilities;

    /**
     * Starts with an empty list so addNewMessage works before setChatsList is called.
     */
    public ChatMessagesAdapter(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        chatMessageModels = new ArrayList<>();
        utilities = new Utilities(this.chatActivity);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sendMessageBodyTV, sendMessageTimeTV, receiveMessageBodyTV, receiveMessageTimeTV, senFileTV , receiveFileTV;
        ImageView sendImg , receiveImg;
        LinearLayout receiveMessageLayout, sendMessageLayout;
        /**
         * The time view's colors as inflated from the layout, saved so each bind can restore them
         * after earlier branches set black.
         */
        ColorStateList timeColors;

        public ViewHolder(View rowView) {
            super(rowView);
            sendMessageBodyTV = rowView.findViewById(R.id.send_message_body);
            sendMessageTimeTV = rowView.findViewById(R.id.send_message_time);
            senFileTV = rowView.findViewById(R.id.sent_file_tv);
            sendImg = rowView.findViewById(R.id.sent_img);
            sendMessageLayout = rowView.findViewById(R.id.message_send_layout);
            receiveMessageBodyTV = rowView.findViewById(R.id.recieve_message_body);
            receiveMessageTimeTV = rowView.findViewById(R.id.recieve_message_time);
            receiveFileTV = rowView.findViewById(R.id.recieved_file_tv);
            receiveImg = rowView.findViewById(R.id.received_img);
            receiveMessageLayout = rowView.findViewById(R.id.message_recieve_layout);
            timeColors = sendMessageTimeTV.getTextColors();
        }
    }

    /**
     * Leaves chatActivity and utilities unset, while binding reads both.
     */
    public ChatMessagesAdapter(List<ChatMessageModel> chatMessageModels) {
        this.chatMessageModels = chatMessageModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_chat_message, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // A recycled row keeps what its last message set, so what the branches below change
        // starts as card_chat_message.xml has it.
        for (View view : new View[]{viewHolder.sendMessageBodyTV, viewHolder.sendImg, viewHolder.senFileTV,
                viewHolder.receiveMessageBodyTV, viewHolder.receiveImg, viewHolder.receiveFileTV})
            view.setVisibility(View.GONE);
        // The media branches clear these backgrounds with resource id 0, so each bind puts the
        // bubble drawables back first.
        viewHolder.sendMessageLayout.setBackgroundResource(R.drawable.chat_bubble_sent);
        viewHolder.receiveMessageLayout.setBackgroundResource(R.drawable.chat_bubble_received);
        // Both time views share the sent view's saved colors, taken from the layout when the row
        // was created.
        viewHolder.sendMessageTimeTV.setTextColor(viewHolder.timeColors);
        viewHolder.receiveMessageTimeTV.setTextColor(viewHolder.timeColors);

        // Only the receiver id decides the side. Sender fields are not consulted.
        if (isSentByCurrentUser(chatMessageModels.get(position))) {
            viewHolder.sendMessageLayout.setVisibility(View.VISIBLE);
            viewHolder.receiveMessageLayout.setVisibility(View.GONE);
            viewHolder.sendMessageTimeTV.setVisibility(View.VISIBLE);
            // Text takes priority: a message with both text and a file shows only the text,
            // because the media views stay GONE from the reset above.
            if (chatMessageModels.get(position).getText() != null) {
                viewHolder.sendMessageBodyTV.setVisibility(View.VISIBLE);
                viewHolder.sendMessageBodyTV.setText(StringEscapeUtils.unescapeJava(chatMessageModels.get(position).getText()));
            } else {
                // Removes the bubble so media sits on the plain row. The time is made black to
                // stay readable without the bubble behind it.
                viewHolder.sendMessageLayout.setBackgroundResource(0);
                viewHolder.sendMessageTimeTV.setTextColor(utilities.getColor(chatActivity , R.color.black));

                // IsImage picks between showing a picture and showing the file name.
                if (chatMessageModels.get(position).IsImage()) {
                    viewHolder.sendImg.setVisibility(View.VISIBLE);
                    if (chatMessageModels.get(position).getFileContent() != null) {
                        // Base64.DEFAULT expects standard Base64 with line breaks allowed, and
                        // input that is not valid Base64 throws IllegalArgumentException.
                        // decodeByteArray returns null for bytes that are not an image, which
                        // leaves the view blank.
                        byte[] decodedByte = Base64.decode(chatMessageModels.get(position).getFileContent(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                        viewHolder.sendImg.setImageBitmap(bitmap);

                    } else {
                        // Used only when no inline content came with the message. It adds the same
                        // thumbnail query as the chat list and uses ic_user as the placeholder.
                        Picasso.get().load(chatMessageModels.get(position).getImageUrl()+"?thumb=true&width=100")
                                .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform())
                                .into(viewHolder.sendImg);
                    }
                } else {
                    // For a file that is not an image, only its name is shown; long-pressing the
                    // name triggers the download set up below.
                    viewHolder.sendImg.setVisibility(View.GONE);
                    viewHolder.senFileTV.setVisibility(View.VISIBLE);
                    viewHolder.senFileTV.setText(chatMessageModels.get(position).getFilename());
                }
            }
            // This runs after the branch above. A message without an image URL shows no file name,
            // and no image unless inline content was decoded into it.
            if (chatMessageModels.get(position).getImageUrl() == null){
                // For example, a file message with a null imageUrl gets its name set above and
                // hidden here. An image with inline content and a null URL keeps its decoded
                // bitmap.
                if (chatMessageModels.get(position).getFileContent() == null)
                    viewHolder.sendImg.setVisibility(View.GONE);
                viewHolder.senFileTV.setVisibility(View.GONE);
            }
            // Every sent row, text or media, ends with black time text, so the restored layout
            // colors never show on this side.
            viewHolder.sendMessageTimeTV.setTextColor(utilities.getColor(chatActivity , R.color.black));
            Utilities.getChatTimeWithNewFormat(chatMessageModels.get(position).getCreationDate());
            // Utilities.getChatTimeWithNewFormat formats the creation date into the chat time
            // label.
            viewHolder.sendMessageTimeTV.setText(Utilities.getChatTimeWithNewFormat(chatMessageModels.get(position).getCreationDate()));

        } else {
            // The received side mirrors the sent side.
            viewHolder.sendMessageLayout.setVisibility(View.GONE);
            viewHolder.receiveMessageLayout.setVisibility(View.VISIBLE);
            viewHolder.receiveMessageTimeTV.setVisibility(View.VISIBLE);
            if (chatMessageModels.get(position).getText() != null) {
                viewHolder.receiveMessageBodyTV.setVisibility(View.VISIBLE);
                viewHolder.receiveMessageBodyTV.setText(StringEscapeUtils.unescapeJava(chatMessageModels.get(position).getText()));
            } else {
                viewHolder.receiveMessageLayout.setBackgroundResource(0);
                viewHolder.receiveMessageTimeTV.setTextColor(utilities.getColor(chatActivity , R.color.black));
                if (chatMessageModels.get(position).IsImage()) {
                    viewHolder.receiveImg.setVisibility(View.VISIBLE);
                    if (chatMessageModels.get(position).getFileContent() != null) {
                        byte[] decodedByte = Base64.decode(chatMessageModels.get(position).getFileContent(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                        viewHolder.receiveImg.setImageBitmap(bitmap);
                    } else {
                        Picasso.get().load(chatMessageModels.get(position).getImageUrl()+"?thumb=true&width=100")
                                .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform())
                                .into(viewHolder.receiveImg);
                    }
                } else {
                    viewHolder.receiveImg.setVisibility(View.GONE);
                    viewHolder.receiveFileTV.setVisibility(View.VISIBLE);
                    viewHolder.receiveFileTV.setText(chatMessageModels.get(position).getFilename());
                }
                // Unlike the sent side, this check sits inside the branch for messages without
                // text. Text rows do not need it because their media views are already GONE.
                if (chatMessageModels.get(position).getImageUrl() == null){
                    if (chatMessageModels.get(position).getFileContent() == null)
                        viewHolder.receiveImg.setVisibility(View.GONE);
                    viewHolder.receiveFileTV.setVisibility(View.GONE);
                }
                viewHolder.receiveMessageLayout.setBackgroundResource(0);
                viewHolder.receiveMessageTimeTV.setTextColor(utilities.getColor(chatActivity , R.color.black));

            }
            // Received text rows keep the layout time colors restored at the top; only media rows
            // turn it black.
            viewHolder.receiveMessageTimeTV.setText(Utilities.getChatTimeWithNewFormat(chatMessageModels.get(position).getCreationDate()));
        }

        // Listeners are set on every bind even when the view is GONE. Returning false leaves the
        // long press unconsumed, so other long-click handling can still run.
        viewHolder.receiveFileTV.setOnLongClickListener(v -> {
            // imageUrl holds the address of non-image files as well, so it is what the download
            // uses.
            chatActivity.downloadFile(chatMessageModels.get(position).getImageUrl());
            return false;
        });
        viewHolder.senFileTV.setOnLongClickListener(v -> {
            chatActivity.downloadFile(chatMessageModels.get(position).getImageUrl());
            return false;
        });

        // Opens imageUrl even when the picture on screen came from inline fileContent.
        viewHolder.sendImg.setOnClickListener(v -> {
            Utilities.openImage(chatActivity,chatMessageModels.get(position).getImageUrl(),null);
        });
        viewHolder.receiveImg.setOnClickListener(v -> {
            Utilities.openImage(chatActivity,chatMessageModels.get(position).getImageUrl(),null);
        });

    }

    /**
     * Appends to the list currently held, which is the caller's own list after setChatsList or the
     * list constructor. Every row is rebound, and the view does not scroll by itself.
     */
    public void addNewMessage(ChatMessageModel newMessage) {
        this.chatMessageModels.add(newMessage);
        notifyDataSetChanged();
    }


    /**
     * Keeps the caller's reference, so later changes the caller makes to that list appear on the
     * next rebind.
     */
    public void setChatsList(List<ChatMessageModel> chatMessageModels) {
        this.chatMessageModels = chatMessageModels;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Unlike the other lists, messages have no row limit.
        if (chatMessageModels == null) return 0;
        return chatMessageModels.size();
    }


    // A message not addressed to the current user is one the current user sent
    private boolean isSentByCurrentUser(ChatMessageModel chatMessageModel) {
        // Objects.equals treats two null ids as equal, so a message whose receiver and current
        // user both lack an id is shown as received.
        return !Objects.equals(chatMessageModel.getReciverUser().getId(), chatActivity.userModel.getId());
    }
}
