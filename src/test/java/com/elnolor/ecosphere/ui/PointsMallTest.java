package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Mall;
import standin.StandIns;
import standin.Store;

/** The points mall, orders and shipping addresses against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

    private Mall mall;

    @Before
    public void setUp() {
        AppRun.startStandIns();
        mall = StandIns.store().mall;
    }

    /** A new account with these points, signed in as login and the personal center leave it. */
    private static Store.Account signIn(int points) {
        Store.Account account = StandIns.store().newAccount();
        account.points = points;
        GlobalInfo.getInstance().setUserId(account.userId);
        CommonReply.Getuserinfo info = new CommonReply<CommonReply.Getuserinfo>().new Getuserinfo();
        info.userId = account.userId;
        info.point = String.valueOf(points);
        User user = new User();
        user.setUserInfo(info);
        GlobalInfo.getInstance().setUser(user);
        return account;
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view of data row index (the refresh header comes first). */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static void waitRows(final ListView list, final int count) {
        AppRun.idleUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1500; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mallListPagesRefreshesAndOpensTheProductDetail() {
        IntegralConsumablesForActivity activity = Robolectric.buildActivity(IntegralConsumablesForActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_product);
        waitRows(list, 20);
        footer(list).performClick();
        waitRows(list, 22);
        assertEquals("Storage bag", text(row(list, 21), R.id.productname));
        assertEquals(activity.getString(R.string.load_full), text(footer(list), R.id.listview_foot_more));
        pull(list);
        waitRows(list, 20);

        row(list, 1).findViewById(R.id.integral_item).performClick();
        Intent intent = AppRun.nextStarted(activity, ProductDetailActivity.class);
        Mall.Goods goods = mall.goods.get("e02");
        goods.store += 5;
        try {
            final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent)
                    .setup().get();
            AppRun.idleUntil("the description", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text(detail.getWindow().getDecorView(), R.id.tv_product_detail).length() > 0;
                }
            });
            assertEquals(goods.content, text(detail.getWindow().getDecorView(), R.id.tv_product_detail));
            assertEquals(2, ((LinearLayout) detail.findViewById(R.id.checkedLL)).getChildCount());
            detail.findViewById(R.id.to_redeem).performClick();
            Intent order = AppRun.nextStarted(detail, OrderFillInActivity.class);
            CommonListReply.MallConsumableProducts product =
                    (CommonListReply.MallConsumableProducts) order.getSerializableExtra("data");
            assertEquals(String.valueOf(goods.store), product.store);
        } finally {
            goods.store -= 5;
        }
    }
}
