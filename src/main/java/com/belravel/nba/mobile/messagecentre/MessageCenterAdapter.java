/*
 * Backs the message centre list with its own list of Message objects, kept sorted newest first
 * after each add or delete. Rows show the alert text and receive time, shaded grey once seen.
 * Tapping a row marks it seen in memory and in MessageCache, redraws, announces on RxBus when no
 * unseen message remains, and opens the URL stored under the payload's action key through
 * YCUrlResolver. Deleting a row runs the same all-read check.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.bus.events.MessageAllRead;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.bears.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MessageViewHolder> {
    private List<Message> mMessageList;
    private Context mContext;

    public MessageCenterAdapter() {
        mMessageList = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Clicks pass this context to MessageCache and YCUrlResolver, so it is only set once the
        // adapter is attached to a RecyclerView.
        mContext = recyclerView.getContext();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View messageView = inflater.inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(messageView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = mMessageList.get(position);
        if(message.isSeen())
            holder.itemView.setBackgroundColor(Color.parseColor("#F1F1F1"));
        // bind sets the background for both states, which matters because a recycled row can still
        // carry a previous message's grey.
        holder.bind(message);
    }

    @Override
    public int getItemCount() {
        return mMessageList == null ? 0 : mMessageList.size();
    }

    void addMessages(List<Message> messages) {
        // Entries are appended, not replaced, so calling this twice with the same list shows each
        // message twice.
        mMessageList.addAll(messages);
        Collections.sort(this.mMessageList);
        notifyDataSetChanged();
    }

    void clearMessages() {
        this.mMessageList.clear();
        notifyDataSetChanged();
    }

    Message getItemAt(int index) {
        // Only the upper bound is checked; an index at or past the count yields null.
        if (index < getItemCount()) {
            return this.mMessageList.get(index);
        }
        return null;
    }

    /**
     * Returns the list reference itself, so changes made by the caller show up in this adapter.
     */
    List<Message> getAllItems() {
        return this.mMessageList;
    }

    void deleteMessage(int index) {
        if(index < getItemCount()){
            this.mMessageList.remove(index);
            Collections.sort(this.mMessageList);
            // notifyDataSetChanged redraws every row, so the swiped row is not animated out.
            notifyDataSetChanged();

            boolean allRead = true;
            for (Message message: this.mMessageList) {
                if(!message.isSeen()){
                    allRead = false;
                }
            }
            // On an empty list the loop never runs and allRead stays true, so deleting the last
            // message also posts MessageAllRead.
            if(allRead){
                RxBus.getInstance().post(new MessageAllRead("MessageCenterAdapter"));
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mAlertTextView;
        private TextView mTimeTextView;
        private TextView mDescriptionTextView;

        MessageViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            mAlertTextView = view.findViewById(R.id.alert);
            mTimeTextView = view.findViewById(R.id.time);
            mDescriptionTextView = view.findViewById(R.id.description);
        }

        @Override
        public void onClick(View view) {
            Message message = mMessageList.get(getAdapterPosition());
            message.setSeen(true);
            MessageCache.markAsRead(mContext, message);
            notifyDataSetChanged();
            boolean allRead = true;
            for (Message listedMessage: mMessageList) {
                if(!listedMessage.isSeen()){
                    allRead = false;
                }
            }
            if(allRead){
                RxBus.getInstance().post(new MessageAllRead("MessageCenterAdapter"));
            }
            try {
                if(message.getPayload() != null){
                    JSONObject jsonObject = new JSONObject(message.getPayload());
                    // getString throws JSONException when action is absent or null, as for a
                    // compat message built with a null payload; the trace is printed and no screen
                    // opens.
                    String contentURL = jsonObject.getString("action");
                    YCUrlResolver.get().resolveUrl(contentURL, mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        void bind(Message message) {
            if(message.isSeen())
                itemView.setBackgroundColor(Color.parseColor("#F1F1F1"));
            else
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));

            mAlertTextView.setText(message.getAlert());
            // Date.toString renders the receive time in the device's default time zone, in its
            // fixed English format.
            mTimeTextView.setText(new Date(message.getReceiveTime()).toString());
            // The description view is always hidden; only the alert and time are shown.
            mDescriptionTextView.setVisibility(View.GONE);
        }
    }
}
