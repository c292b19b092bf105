/*
 * Shows the cached push messages in a list and lets the user remove them one at a time by swiping
 * a row sideways, or all at once from the menu. init loads the stored list, adds its entries to
 * the adapter's own list, and switches between the list and the empty-state text by item count.
 * The activity keeps its own messageList alongside the adapter's sorted list; a swipe deletes from
 * both and writes the activity's list back through MessageCache. The pull-to-refresh gesture loads
 * nothing and only stops its spinner.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.bears.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class MessageCenterActivity extends YinzMenuActivity {
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.no_message) TextView       mNoMessageView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;

    private MessageCenterAdapter mMessageCenterAdapter;
    private List<Message> messageList;
    private HashSet<String> lavaMessageIdSet = new LinkedHashSet<>();
    private boolean updateList = false;
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Fills the @BindView fields; init reads mRecyclerView and mNoMessageView, so binding must
        // come before it.
        ButterKnife.bind(this);

        init();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    protected void init() {
        messageList = MessageCache.retrieveMessageList(this);
        mMessageCenterAdapter = new MessageCenterAdapter();
        // The adapter appends these into its own list and sorts newest first, so adapter positions
        // need not match indices in messageList.
        mMessageCenterAdapter.addMessages(messageList);

        postHideSpinner();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mMessageCenterAdapter);

        if (mMessageCenterAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoMessageView.setVisibility(View.GONE);
        }

        // Swipes are wired here, after the adapter is set, and each one ends in
        // deleteNotification.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(helperCallBack());
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.clear_all) {
            return super.onOptionsItemSelected(item);
        }

        MessageCache.clearMessageList(this);
        mMessageCenterAdapter.clearMessages();

        mRecyclerView.setVisibility(View.GONE);
        mNoMessageView.setVisibility(View.VISIBLE);

        return true;
    }

    @Override
    public String getAnalyticsMajorString() {
        return "MESSAGE_CENTER";
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, MessageCenterActivity.class);
    }

    public ItemTouchHelper.Callback helperCallBack() {
        // Drag flags are 0, so rows cannot be dragged and onMove never has to reorder; left and
        // right swipes both delete.
        return new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                deleteNotification(viewHolder.getAdapterPosition());
            }
        };
    }

    private void deleteNotification(int deleteIndex) {
        // The message must be read before the adapter drops it, since after deleteMessage the same
        // index names the next row.
        deleteMessageFromCache(mMessageCenterAdapter.getItemAt(deleteIndex));
        mMessageCenterAdapter.deleteMessage(deleteIndex);
        // Swipes can only shrink the list, never refill it, so only the switch to the empty-state
        // text is needed here.
        if (mMessageCenterAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void deleteMessageFromCache(Message message) {
        // List.remove matches by Message.equals, so the first entry with the same receive time is
        // removed; the remaining list is then sorted and saved.
        if (messageList.remove(message)) {
            MessageCache.sortAndStoreMessageList(this, messageList);
        } else {
            // With no match, storage is left as it was, while the adapter still drops the row.
            Log.e("Message Center", "Failed deleting message");
        }
    }
}
