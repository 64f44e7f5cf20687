/*
 * Shows a list of share entries in a swipe-to-delete list and switches between that list and the
 * usernone empty-state text. initializes_Ccomponent loads entries through getData. It then either
 * builds the adapter and swipe menu in initListView or hides the list, and differentTypeUI
 * restyles the title bar by the device type held in the MyDeebotManager singleton. The title's
 * right button and edit both open EquipmentAddShareActivity for a result. A RESULT_OK return
 * appends an entry through freshdata, and the swipe menu's delete item removes one through
 * freshdataRemove. Every add or remove is applied to both sharedata and mAdapter.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ThinnerDeebotTitleView;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuCreator;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuItem;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.ecosphere.xianbot.entity.Share;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EquipmentShareActivity extends CommonActivity {

    private ThinnerDeebotTitleView thinnerDeebotTilteView;

    private Context mContext;

    /**
     * Null means no list and no adapter exist yet; freshdata and freshdataRemove both test this
     * before touching the data.
     */
    private List<Share> sharedata;

    private SwipeMenuListView listView_share;
    /**
     * Created only in initListView, so it stays null until sharedata has first become non-null.
     */
    private QuickAdapter<Share> mAdapter;

    private TextView usernone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_sharing);
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        listView_share = (SwipeMenuListView) findViewById(R.id.listView_share);
        usernone = (TextView) findViewById(R.id.usernone);
        thinnerDeebotTilteView = (ThinnerDeebotTitleView) this.findViewById(R.id.thinnerDeebotTilteView);
        sharedata = getData();
        // A null result leaves the empty-state text visible and hides the list. With data, the
        // list is shown and the empty text hidden.
        if (sharedata != null) {
            initListView();
            usernone.setVisibility(View.GONE);
        } else {
            listView_share.setVisibility(View.GONE);
        }
        // Runs after either branch, because the title bar is styled whether or not there is data.
        differentTypeUI();
    }

    private void differentTypeUI() {
        // Only MANWEI1 and MANWEI2 get the white title bar, back and plus icons and dark title
        // text. Every other type, including the default XIANBOT, keeps the layout's own styling.
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() ||
                MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
            findViewById(R.id.title).setBackgroundResource(android.R.color.white);
            TextView tv_back = (TextView)findViewById(R.id.title_back);
            Drawable drawable_left = getResources().getDrawable(R.drawable.marvelbot_back_selector);
            // setCompoundDrawables draws nothing without bounds, so each icon is given its minimum
            // size first.
            drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
            tv_back.setCompoundDrawables(drawable_left,null,null,null);


            TextView tvRight = (TextView)findViewById(R.id.right);
            Drawable drawable_right = getResources().getDrawable(R.drawable.marvelbot_plus_selector);
            drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
            tvRight.setCompoundDrawables(drawable_right,null,null,null);

            TextView titleContent = (TextView)findViewById(R.id.titleContent);
            titleContent.setTextColor(getResources().getColor(R.color.black_233745));
            findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the list visible, binds each Share's three strings into an item_share row, and
     * attaches a single delete item to every row's swipe menu. freshdata calls it again when the
     * first entry is created, which replaces the adapter and the menu creator.
     */
    private void initListView() {
        listView_share.setVisibility(View.VISIBLE);
        mAdapter = new QuickAdapter<Share>(mContext, R.layout.item_share, sharedata) {
            @Override
            protected void convert(BaseAdapterHelper helper, Share item) {
                helper.setText(R.id.titleContent, item.getTitleContentStr());
                helper.setText(R.id.titleDescribe, item.getTitleDescribeStr());
                helper.setText(R.id.titleDescribeStatue, item.getTitleDescribeStatueStr());
            }
        };

        listView_share.setAdapter(mAdapter);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        EquipmentShareActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dp2px(getApplicationContext(),
                        90));
                // set item title
                deleteItem.setTitle(getString(R.string.delete));
                // set item title font color
                deleteItem.setTitleColor(getResources().getColor(R.color.white_common));
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView_share.setMenuCreator(creator);
        // set OnMenuItemClickListener
        listView_share.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // The creator adds exactly one item, so index 0 is the delete button. It removes
                // the swiped row, and any other index is ignored.
                switch (index) {
                    case 0:// 点击垃圾桶
                        freshdataRemove(position);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private List<Share> getData() {
        return null;
    }

    /**
     * Finishes with no enter animation (0) and the platform slide-out-right exit animation.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Both branches first hide the empty text and show the list. With an existing list, the new
     * entry goes into both sharedata and the adapter. Otherwise a new list holding just this entry
     * is created and initListView builds the adapter around it, since none exists yet.
     */
    private void freshdata() {
        usernone.setVisibility(View.GONE);
        listView_share.setVisibility(View.VISIBLE);
        if (sharedata != null) {
            Share shareObj = new Share(null, "分享至XXX", StringUtils.toDate(new Date()), "已接受");
            sharedata.add(shareObj);
            mAdapter.add(shareObj);
        } else {
            sharedata = new ArrayList<Share>();
            Share shareObj = new Share(null, "分享至XXX", StringUtils.toDate(new Date()), "已接受");
            sharedata.add(shareObj);
            initListView();
        }
    }

    /**
     * Example with one entry: position 0 gives 0 == 0 and 0 + 1 == 1, so the entry is removed and
     * the empty-state text returns. With three entries, position 2 passes 3 <= 3 and is removed
     * while the list stays visible. Position 3 fails 4 <= 3 and nothing changes. A null sharedata
     * also changes nothing.
     */
    private void freshdataRemove(int position) {
        if (sharedata != null) {
            //只有一条数据
            if (0 == position && position + 1 == sharedata.size()) {
                sharedata.remove(0);
                mAdapter.remove(position);
                usernone.setVisibility(View.VISIBLE);
                listView_share.setVisibility(View.GONE);
            }
            else if (position + 1 <= sharedata.size()) {
                sharedata.remove(position);
                mAdapter.remove(position);
            }
        }
    }

    /**
     * title_right and edit launch the same screen with request code 0.
     */
    public void title_right(View v) {
        Intent intent = new Intent(this, EquipmentAddShareActivity.class);
        startActivityForResult(intent, 0);
    }

    public void edit(View v) {
        Intent intent = new Intent(this, EquipmentAddShareActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts. Only RESULT_OK appends an entry, so a cancelled add leaves the
        // list unchanged.
        if (resultCode == RESULT_OK) {
            freshdata();
        }
    }
}
