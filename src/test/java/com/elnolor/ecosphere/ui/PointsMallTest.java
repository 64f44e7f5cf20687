/*
 * Robolectric tests of the points mall: the paged product list with pull-to-refresh, product
 * detail, the order form with its count limits, placing orders, the order history, and the
 * shipping address list, form and picker. Most tests first make a fresh account with signIn, which
 * sets its points both in the store's member record and in GlobalInfo's signed-in user. They add
 * addresses directly through Mall.saveAddress before any screen opens. Screens are chained by
 * building each activity from the intent the previous one started. handBack carries a finished
 * screen's result code and intent back to the screen that started it. Loads that finish later are
 * awaited with AppRun.idleUntil. A test that changes a shared goods entry puts the old value back
 * in a finally block.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.AppRun;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.ChoiceAddress;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.elnolor.ecosphere.xianbot.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Mall;
import standin.Member;
import standin.StandIns;
import standin.Store;

/** The points mall, orders and shipping addresses against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

    /**
     * The store's Mall. It is read again in every setUp, and the tests change goods, addresses and
     * orders through it.
     */
    private Mall mall;

    @Before
    public void setUp() {
        AppRun.startStandIns();
        // a new app process has not loaded the region table yet
        GlobalInfo.getInstance().setAddressList(new AddressList());
        // Read after startStandIns, so it is the mall of the store this test uses.
        mall = StandIns.store().mall;
    }

    @After
    public void settle() {
        AppRun.settle();
    }

    /** A new account with these points, signed in as login and the personal center leave it. */
    private static Store.Account signIn(int points) {
        // Each call makes a new account, so tests and repeated sign-ins never share addresses or
        // orders.
        Store.Account account = StandIns.store().newAccount();
        Member member = new Member();
        member.point = points;
        // The points set here are what order placement later checks and lowers, as points(account)
        // shows.
        StandIns.store().members.put(account.userId, member);
        // GlobalInfo takes both the user ID and the user info, so it holds the same account and
        // points as the store.
        GlobalInfo.getInstance().setUserId(account.userId);
        // Getuserinfo is an inner class, so it needs an enclosing CommonReply instance to be
        // created.
        CommonReply.Getuserinfo info = new CommonReply<CommonReply.Getuserinfo>().new Getuserinfo();
        info.userId = account.userId;
        info.point = String.valueOf(points);
        User user = new User();
        user.setUserInfo(info);
        GlobalInfo.getInstance().setUser(user);
        return account;
    }

    private static int points(Store.Account account) {
        return StandIns.store().members.get(account.userId).point;
    }

    private Mall.Address address(Store.Account account, String name, String area, String detail, String isDefault)
            throws Exception {
        Mall.Address values = new Mall.Address();
        values.userId = account.userId;
        // The saved record is returned, and callers read its addrId from that result rather than
        // from the "0" passed in.
        values.addrId = "0";
        values.acceptName = name;
        values.mobile = "13900000002";
        // Province and city codes come from the area code. For "310115" the province is "310000"
        // and the city "310100". The area string needs at least four characters or substring
        // throws.
        values.province = area.substring(0, 2) + "0000";
        values.city = area.substring(0, 4) + "00";
        values.area = area;
        values.address = detail;
        values.isDefault = isDefault;
        return mall.saveAddress(values);
    }

    private static int rows(ListView list) {
        // The list has a header and a footer, so its adapter is a HeaderViewListAdapter; only the
        // wrapped adapter's count gives the data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view of data row index (the refresh header comes first). */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static View footer(ListView list) {
        // The last position of the outer adapter, which counts the header and footer too, is the
        // footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static void waitRows(final ListView list, final int count) {
        AppRun.idleUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly; a list that passes the target without stopping on
                // it never meets the condition.
                return rows(list) == count;
            }
        });
    }

    private static void waitText(final Activity activity, final int id, final String text) {
        AppRun.idleUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up from the window's decor view, so any view in the activity
                // can be matched.
                return text.equals(text(activity.getWindow().getDecorView(), id));
            }
        });
    }

    private static void waitTip(final String text) {
        AppRun.idleUntil("the tip " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(AppRun.tipText());
            }
        });
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        // The touch goes down near the top and moves in steps of 100, from y 10 to 1410, across
        // fifteen moves. It is released at 1500, which drags the list far enough down to start a
        // refresh. All events share one timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1500; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown yet, rather than throwing.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private static void confirm() {
        // Acts on the newest dialog only, so it must be called right after the action that opens
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps "exchange" on the mall list row of these goods, and opens the order form. */
    private static OrderFillInActivity openOrder(int index) {
        // A new mall list is opened each time, and its first page of 20 rows must load before a
        // row's button can be tapped.
        IntegralConsumablesForActivity list = Robolectric.buildActivity(IntegralConsumablesForActivity.class)
                .setup().get();
        ListView products = (ListView) list.findViewById(R.id.listView_product);
        waitRows(products, 20);
        // index is a data row index; row() skips the header.
        row(products, index).findViewById(R.id.Changebutton).performClick();
        Intent intent = AppRun.nextStarted(list, OrderFillInActivity.class);
        return Robolectric.buildActivity(OrderFillInActivity.class, intent).setup().get();
    }

    /** Fills the address form and saves it; returns the form. */
    private static EditAddressActivity fillAddress(Intent intent, String name, String mobile, int areaId,
                                                   String detail) {
        // The intent decides whether the form adds a new address or edits one; an empty intent
        // adds one.
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.username)).setText(name);
        ((EditText) form.findViewById(R.id.phonenum)).setText(mobile);
        ((EditText) form.findViewById(R.id.detail_address)).setText(detail);
        // An areaId of 0 skips the region picker. That keeps an edited address's region, or leaves
        // a new form without one.
        if (areaId != 0) {
            form.findViewById(R.id.area).performClick();
            Intent picker = AppRun.nextStarted(form, AddressChoiceProvincesActivity.class);
            // the picker loads the region table; the user's pick comes back as its result
            Robolectric.buildActivity(AddressChoiceProvincesActivity.class, picker).setup();
            // setUp cleared the region table, so the names can only be looked up once the opened
            // picker has loaded it again.
            AppRun.idleUntil("the region table", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return GlobalInfo.getInstance().getAddressList().getDs() != null;
                }
            });
            ChoiceAddress choice = new ChoiceAddress();
            // Province and city IDs come from the area ID by integer division. For 320102 they are
            // 320000 and 320100.
            choice.setProviceId(areaId / 10000 * 10000);
            choice.setCityId(areaId / 100 * 100);
            choice.setAreaId(areaId);
            // Each region whose ID matches one of the three gives its name to that level; regions
            // that match none are skipped.
            for (AddressList.AddressInfo region : GlobalInfo.getInstance().getAddressList().getDs()) {
                if (region.area_id == choice.getProviceId()) {
                    choice.setProviceName(region.area_name);
                } else if (region.area_id == choice.getCityId()) {
                    choice.setCityName(region.area_name);
                } else if (region.area_id == areaId) {
                    choice.setAreaName(region.area_name);
                }
            }
            // This acts as if the picker had finished with RESULT_OK and the ChoiceAddress in its
            // "data" extra.
            shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", choice));
        }
        // The right-hand button saves. A field that fails a check shows a toast instead, and the
        // form stays open.
        form.findViewById(R.id.right).performClick();
        return form;
    }

    /** Hands the result of a finished activity back to the one that started it. */
    private static void handBack(Activity from, Intent started, final Activity finished) {
        // Saving finishes the screen only after its request returns, so the result is read only
        // after it finishes.
        AppRun.idleUntil("the screen to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.isFinishing();
            }
        });
        // The shadow's result code and result intent are passed on exactly as the finished screen
        // set them.
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void mallListPagesRefreshesAndOpensTheProductDetail() {
        IntegralConsumablesForActivity activity = Robolectric.buildActivity(IntegralConsumablesForActivity.class)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_product);
        waitRows(list, 20);
        // Tapping the footer loads the next page, which takes the list from 20 to 22 rows.
        footer(list).performClick();
        waitRows(list, 22);
        assertEquals("Storage bag", text(row(list, 21), R.id.productname));
        // Once the last page is in, the footer shows the "load full" text.
        assertEquals(activity.getString(R.string.load_full), text(footer(list), R.id.listview_foot_more));
        pull(list);
        // A pull-to-refresh reloads from the first page, so the list is back to 20 rows.
        waitRows(list, 20);

        row(list, 1).findViewById(R.id.integral_item).performClick();
        Intent intent = AppRun.nextStarted(activity, ProductDetailActivity.class);
        Mall.Goods goods = mall.goods.get("e02");
        // Stock is raised after the list has loaded. The order must then carry the raised count,
        // which the detail screen read for itself.
        goods.store += 5;
        try {
            ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent)
                    .setup().get();
            waitText(detail, R.id.tv_product_detail, goods.content);
            // The test expects two views in the detail's checkedLL layout.
            assertEquals(2, ((LinearLayout) detail.findViewById(R.id.checkedLL)).getChildCount());
            detail.findViewById(R.id.to_redeem).performClick();
            Intent order = AppRun.nextStarted(detail, OrderFillInActivity.class);
            CommonListReply.MallConsumableProducts product =
                    (CommonListReply.MallConsumableProducts) order.getSerializableExtra("data");
            assertEquals(String.valueOf(goods.store), product.store);
        } finally {
            // The stock goes back to its old value even when an assertion fails.
            goods.store -= 5;
        }
    }

    @Test
    public void orderTakesTheDefaultAddressAndSpendsPointsAndStock() throws Exception {
        Store.Account account = signIn(1000);
        address(account, "Li Lei", "110101", "1 Chang'an Ave", "0");
        // The default address is saved second, yet the order form must pick it over the one saved
        // first.
        Mall.Address home = address(account, "Han Meimei", "310115", "2 Century Ave", "1");
        Mall.Goods goods = mall.goods.get("e01");
        int stock = goods.store;

        OrderFillInActivity order = openOrder(0);
        waitText(order, R.id.shipping_address,
                order.getString(R.string.Shipping_address_point, "上海 上海市 浦东新区 2 Century Ave"));
        assertEquals("Han Meimei", text(order.findViewById(R.id.order_item_left), R.id.The_consignee));
        // 1000 points buy three of 300
        for (int i = 0; i < 3; i++) {
            // The count starts at 1. The first two taps raise it to 3. The third is refused,
            // because 4 × 300 = 1200 is more than 1000, and it shows count_no_add.
            order.findViewById(R.id.add).performClick();
        }
        assertEquals("3", text(order.getWindow().getDecorView(), R.id.count));
        assertEquals(order.getString(R.string.count_no_add), toastText());

        order.findViewById(R.id.change).performClick();
        Intent finished = AppRun.nextStarted(order, OrderFinishActivity.class);
        // The order costs 3 × 300 = 900, which takes the account from 1000 points to 100.
        assertEquals(100, points(account));
        List<Member.Record> records = StandIns.store().members.get(account.userId).records;
        // The newest points record logs the spend as a negative value.
        assertEquals("-900", records.get(records.size() - 1).point_value);
        assertEquals(stock - 3, goods.store);
        Mall.Order placed = mall.orders(account.userId, 1, 5).get(0);
        assertEquals(home.addrId, placed.addrId);
        assertEquals("3", placed.goodsList.get(0).count);
        assertEquals("900", placed.point);

        OrderFinishActivity done = Robolectric.buildActivity(OrderFinishActivity.class, finished).setup().get();
        // Waits until the shown points match the 100 left in the store.
        ProfileTest.waitForPoints("100");
        // "my orders" goes back to the mall list, which forwards to the orders
        done.findViewById(R.id.my_order).performClick();
        Intent back = AppRun.nextStarted(done, IntegralConsumablesForActivity.class);
        // The mall list built from that intent goes straight on to MyOrderActivity.
        AppRun.nextStarted(Robolectric.buildActivity(IntegralConsumablesForActivity.class, back).setup().get(),
                MyOrderActivity.class);
    }

    @Test
    public void orderWithoutAddressOpensTheFormAndShortPointsOrStockAreRefused() throws Exception {
        Store.Account account = signIn(100);
        OrderFillInActivity order = openOrder(0);
        // With no saved address, the order form opens the address form right away.
        Intent form = AppRun.nextStarted(order, EditAddressActivity.class);
        handBack(order, form, fillAddress(form, "Li Lei", "13900000002", 110101, "1 Chang'an Ave"));
        assertEquals(order.getString(R.string.Shipping_address_point, "北京 北京市 东城区 1 Chang'an Ave"),
                text(order.getWindow().getDecorView(), R.id.shipping_address));
        // This first address is saved as the default, though the form never set that.
        assertEquals("1", mall.addresses(account.userId).get(0).isDefault);

        // 100 points do not buy one of 300: the form cannot add, the cloud refuses
        order.findViewById(R.id.add).performClick();
        // The count stays at 1, because even two items cost more than the 100 points.
        assertEquals(order.getString(R.string.count_no_add), toastText());
        order.findViewById(R.id.change).performClick();
        // The form still sends the order; the refusal comes back as a tip, and nothing is charged
        // or stored.
        waitTip("Not enough points");
        assertEquals(100, points(account));
        assertTrue(mall.orders(account.userId, 1, 5).isEmpty());

        // out of stock: the form still offers one, the cloud refuses
        Store.Account rich = signIn(5000);
        address(rich, "Li Lei", "110101", "1 Chang'an Ave", "1");
        Mall.Goods goods = mall.goods.get("e02");
        int stock = goods.store;
        // Stock set to 0 does not stop the form offering one item; only placing the order is
        // refused.
        goods.store = 0;
        try {
            order = openOrder(1);
            waitText(order, R.id.The_consignee, "Li Lei");
            order.findViewById(R.id.change).performClick();
            waitTip("Main brush is out of stock");
        } finally {
            goods.store = stock;
        }
        // The refused order leaves the account's points unchanged.
        assertEquals(5000, points(rich));
    }

    @Test
    public void goodsThatCostNoPointsAreLimitedByTheirStockAlone() {
        signIn(0);
        Mall.Goods goods = mall.goods.get("e04");
        int point = goods.point;
        // With a price of 0 and no points, the count can only be limited by stock.
        goods.point = 0;
        try {
            OrderFillInActivity order = openOrder(3);
            order.findViewById(R.id.add).performClick();
            // The add is accepted, taking the count from 1 to 2.
            assertEquals("2", text(order.getWindow().getDecorView(), R.id.count));
        } finally {
            goods.point = point;
        }
    }

    @Test
    public void myOrdersPageNewestFirstOrShowNoOrders() throws Exception {
        Store.Account account = signIn(100000);
        Mall.Address home = address(account, "Li Lei", "110101", "1 Chang'an Ave", "1");
        for (int i = 1; i <= 6; i++) {
            Mall.Line line = new Mall.Line();
            line.exchangeId = "e0" + i;
            line.count = "1";
            List<Mall.Line> lines = new ArrayList<Mall.Line>();
            lines.add(line);
            // Each of the six orders is for one unit of a different goods item, e01 to e06. Each
            // is paid right after it is added.
            mall.payOrder(mall.addOrder(account, home.addrId, lines, "1", "1").orderId);
        }
        // The first entry of a one-item first page is the newest order, which is the e06 one.
        Mall.Order newest = mall.orders(account.userId, 1, 1).get(0);
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_order);
        // The first page holds five orders, newest first; the footer loads the sixth.
        waitRows(list, 5);
        assertEquals(activity.getString(R.string.order_num, String.valueOf(newest.orderId)),
                text(row(list, 0), R.id.orderId));
        assertEquals(mall.goods.get("e06").goodsName, text(row(list, 0), R.id.productname));
        footer(list).performClick();
        waitRows(list, 6);
        assertEquals(activity.getString(R.string.load_full), text(footer(list), R.id.listview_foot_more));

        // A new account with no orders must get the empty view instead of the list.
        signIn(0);
        final MyOrderActivity none = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        AppRun.idleUntil("the no-orders view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.findViewById(R.id.none_order).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, none.findViewById(R.id.order).getVisibility());
    }

    @Test
    public void shippingAddressesListAddEditAndDelete() throws Exception {
        Store.Account account = signIn(0);
        Mall.Address home = address(account, "Li Lei", "110101", "1 Chang'an Ave", "1");
        address(account, "Han Meimei", "310115", "2 Century Ave", "0");
        ShippingAddressActivity activity = Robolectric.buildActivity(ShippingAddressActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_address);
        waitRows(list, 2);
        // A row shows the region names and then the detail address.
        assertEquals("北京 北京市 东城区 1 Chang'an Ave", text(row(list, 0), R.id.address));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.default_address_flag).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.default_address_flag).getVisibility());

        // add: a default exists, so the new one is not offered as default
        footer(list).findViewById(R.id.addAddress).performClick();
        Intent add = AppRun.nextStarted(activity, EditAddressActivity.class);
        // Region 320102 goes through the picker here, and the new row is added at the end.
        handBack(activity, add, fillAddress(add, "Wang Wu", "13900000003", 320102, "3 Zhongshan Rd"));
        assertEquals(3, rows(list));
        assertEquals("江苏省 南京市 玄武区 3 Zhongshan Rd", text(row(list, 2), R.id.address));
        // Another address is already the default, so the new one is stored as non-default.
        assertEquals("0", mall.addresses(account.userId).get(2).isDefault);

        // edit the first row
        list.performItemClick(row(list, 0), 1, 0);
        Intent edit = AppRun.nextStarted(activity, EditAddressActivity.class);
        // An areaId of 0 keeps the row's region, and only the detail changes.
        handBack(activity, edit, fillAddress(edit, "Li Lei", "13900000002", 0, "9 Chang'an Ave"));
        assertEquals("北京 北京市 东城区 9 Chang'an Ave", text(row(list, 0), R.id.address));
        // The saved edit shows up in the store's record as well as in the row.
        assertEquals("9 Chang'an Ave", home.address);

        // delete the second by a long press, the first on its form
        shadowOf(activity.getMainLooper()).idle();
        // Child 0 is the header, so child 2 is the second address.
        list.getChildAt(2).performLongClick();
        confirm();
        // Deleting is confirmed in the dialog, and the list reloads to two rows.
        waitRows(list, 2);
        assertEquals("Wang Wu", text(row(list, 1), R.id.username));
        list.performItemClick(row(list, 0), 1, 0);
        edit = AppRun.nextStarted(activity, EditAddressActivity.class);
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
        // The form's delete also asks for confirmation, then finishes the form so the list can
        // reload.
        form.findViewById(R.id.delete).performClick();
        confirm();
        handBack(activity, edit, form);
        assertEquals(1, rows(list));
        assertEquals("Wang Wu", text(row(list, 0), R.id.username));

        // a long press on the add row offers no delete
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        footer(list).findViewById(R.id.addAddress).performLongClick();
        // No new dialog appears, so the latest dialog is still the old one.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addressFormChecksItsFieldsBeforeSaving() {
        Store.Account account = signIn(0);
        // An empty intent makes each form a new address. Each call builds a fresh form, so only
        // one field is wrong at a time.
        Intent intent = new Intent();
        // A name made only of spaces counts as empty.
        fillAddress(intent, "  ", "13900000002", 110101, "1 Chang'an Ave");
        assertEquals("Please enter the consignee name", toastText());
        fillAddress(intent, "Li Lei", "2390000000", 110101, "1 Chang'an Ave");
        assertEquals("The phone number format is not correct", toastText());
        fillAddress(intent, "Li Lei", "13900000002", 0, "1 Chang'an Ave");
        assertEquals("Please choose the region", toastText());
        fillAddress(intent, "Li Lei", "13900000002", 110101, " ");
        assertEquals("Please enter the detailed address", toastText());
        // Idling lets any save that was started run before the store is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(mall.addresses(account.userId).isEmpty());
    }

    @Test
    public void orderAddressPicksAnAddressAndItsFooterOpensTheList() throws Exception {
        Store.Account account = signIn(1000);
        Mall.Address home = address(account, "Li Lei", "110101", "1 Chang'an Ave", "1");
        Mall.Address office = address(account, "Han Meimei", "310115", "2 Century Ave", "0");
        OrderFillInActivity order = openOrder(0);
        waitText(order, R.id.The_consignee, "Li Lei");
        order.findViewById(R.id.order_address).performClick();
        Intent intent = AppRun.nextStarted(order, OrderAddressActivity.class);
        // The picker is told which address is in use now, so it can mark that row.
        assertEquals(home.addrId, intent.getStringExtra("data"));
        OrderAddressActivity picker = Robolectric.buildActivity(OrderAddressActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView_address);
        waitRows(list, 2);
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.arrow)).getDrawable());
        // Only the address in use gets the arrow image.
        assertNull(((ImageView) row(list, 1).findViewById(R.id.arrow)).getDrawable());

        footer(list).findViewById(R.id.addAddress).performClick();
        AppRun.nextStarted(picker, ShippingAddressActivity.class);

        // Picking the second row finishes the picker, and its result sets the order's address.
        row(list, 1).performClick();
        handBack(order, intent, picker);
        assertEquals("Han Meimei", text(order.getWindow().getDecorView(), R.id.The_consignee));
        assertEquals(order.getString(R.string.Shipping_address_point, "上海 上海市 浦东新区 2 Century Ave"),
                text(order.getWindow().getDecorView(), R.id.shipping_address));
        order.findViewById(R.id.change).performClick();
        AppRun.nextStarted(order, OrderFinishActivity.class);
        // The placed order uses the address picked last, not the default.
        assertEquals(office.addrId, mall.orders(account.userId, 1, 5).get(0).addrId);
    }
}
