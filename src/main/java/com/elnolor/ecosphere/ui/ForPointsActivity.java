/*
 * Shows a fixed, read-only table of point-earning rules. initializes_Ccomponent fills an in-memory
 * list of ForPointsItem title and value pairs, then binds it through a QuickAdapter to the list
 * view in the for_points layout. Nothing is loaded from the network, and the list is not changed
 * after it is built.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ForPointsActivity extends CommonActivity {

    private Context mContext;
    private QuickAdapter<ForPointsItem> mAdapter;
    private List<ForPointsItem> forPointsItemList = new ArrayList<ForPointsItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.for_points);
        // Must run after setContentView, because it looks up listView_for_points in the inflated
        // layout.
        initializes_Ccomponent();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;

        // Five one-time tasks worth +100 each. The values are display strings, not numbers, so no
        // total is ever computed.
        forPointsItemList.add(new ForPointsItem("注册", "+100"));
        forPointsItemList.add(new ForPointsItem("第三方登录", "+100"));
        forPointsItemList.add(new ForPointsItem("补全基本资料", "+100"));
        forPointsItemList.add(new ForPointsItem("补全个人档案", "+100"));
        forPointsItemList.add(new ForPointsItem("首次配置网络绑定设备", "+100"));

        // Daily sign-in rewards grow by 5 for each consecutive day, from +5 on the first day up to
        // +25 from the fifth day on.
        forPointsItemList.add(new ForPointsItem("签到第一天（不连续签到）", "+5"));
        forPointsItemList.add(new ForPointsItem("连续签到第二天", "+10"));
        forPointsItemList.add(new ForPointsItem("连续签到第三天", "+15"));
        forPointsItemList.add(new ForPointsItem("连续签到第四天", "+20"));
        forPointsItemList.add(new ForPointsItem("连续签到第五天及以后", "+25"));

        // convert copies each item's title and value text into one item_for_points row.
        mAdapter = new QuickAdapter<ForPointsItem>(mContext, R.layout.item_for_points, forPointsItemList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, ForPointsItem item) {
                helper.setText(R.id.point_item_title, item.getTitle());
                helper.setText(R.id.point_item_value, item.getPointValue());
            }
        };
        ListView listViewPoint = (ListView) findViewById(R.id.listView_for_points);
        listViewPoint.setAdapter(mAdapter);
    }

    public void back(View v) {
        finish();
        // An enter animation of 0 means the screen underneath appears without animation, while
        // this one slides out to the right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Plain holder for one row; both strings are shown exactly as stored.
     */
    class ForPointsItem {

        private String title;
        private String pointValue;

        public ForPointsItem() {
        }

        public ForPointsItem(String title, String pointValue) {
            this.title = title;
            this.pointValue = pointValue;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPointValue() {
            return pointValue;
        }

        public void setPointValue(String pointValue) {
            this.pointValue = pointValue;
        }
    }
}
