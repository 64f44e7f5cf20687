/*
 * Shows stored messages in a paged list. onCreate sets the layout and then calls
 * initializes_Ccomponent. That method reads the first page, calls setStatus0, binds the rows to a
 * QuickAdapter, and adds a scroll listener that appends the next page. hasMore is shared between
 * the first load and the scroll listener, and it stops further reads once a short page has come
 * back.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.dbutil.MessageEntity;
import com.elnolor.ecosphere.dbutil.MessageService;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;

import java.util.List;

/**
 * Message centre: the push notifications JpushReceiver stored, newest first, 20 at a time.
 * Opening it marks them all read, so the badge on the main page clears.
 */
public class MessageActivity extends CommonActivity {

    /**
     * A page shorter than this means the end has been reached.
     */
    private static final int PAGE_SIZE = 20;

    private Context mContext;
    private MessageService mService;
    private QuickAdapter<MessageEntity> mAdapter;
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mService = new MessageService(mContext);
        // Reads from offset 0, so the list starts with the first 20 rows getScrollData returns.
        List<MessageEntity> messages = mService.getScrollData(0, PAGE_SIZE);
        // Only a full page can mean more rows exist. With exactly 20 messages, one later read
        // returns 0 rows and sets hasMore to false.
        hasMore = messages.size() == PAGE_SIZE;
        mService.setStatus0();
        mAdapter = new QuickAdapter<MessageEntity>(mContext, R.layout.item_message, messages) {
            @Override
            protected void convert(BaseAdapterHelper helper, MessageEntity item) {
                helper.setText(R.id.item_title, item.getTitle());
                helper.setText(R.id.item_content, item.getContent());
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView_mess_center);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires on scroll-state changes, not on every scrolled frame.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is read once the last row is on screen.
                if (hasMore && view.getLastVisiblePosition() == mAdapter.getCount() - 1) {
                    // The offset is the number of rows already shown. With 45 messages the reads
                    // return 20, 20 and 5, and the short page of 5 stops paging.
                    List<MessageEntity> page = mService.getScrollData(mAdapter.getCount(), PAGE_SIZE);
                    hasMore = page.size() == PAGE_SIZE;
                    mAdapter.addAll(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void back(View v) {
        finish();
        // Passing 0 gives the next screen no enter animation, while this screen slides out to the
        // right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
