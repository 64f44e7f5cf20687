/*
 * Lets the user confirm a points-exchange order for one product passed in the launching Intent
 * under "data". The user can step the quantity between 1 and a cap derived from stock and point
 * balance, and can pick a shipping address. On creation it fetches the user's addresses,
 * preferring a default entry, and if there are none it opens EditAddressActivity once. Addresses
 * returned from EditAddressActivity or OrderAddressActivity replace the shown one in
 * onActivityResult. Submitting chains two requests, creating the order and then paying it by the
 * returned order id, before opening OrderFinishActivity.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.CommonAddress;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.xianbot.entity.AddressList;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFillInActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = OrderFillInActivity.class.getName();
    /**
     * Request codes for startActivityForResult: RESULT_CODE_ADD goes with EditAddressActivity and
     * RESULT_CODE_CHOICE with OrderAddressActivity, and onActivityResult branches on them.
     */
    private static final int RESULT_CODE_ADD = 0;
    private static final int RESULT_CODE_CHOICE = 1;
    /**
     * Value of resumeTag meaning an empty address list should open EditAddressActivity; it is set
     * only in onCreate, so this can happen only for the first fetch.
     */
    private static final int TO_EDIT_ADDRESS_PAGE = 2;
    private Context mContext;
    private RequestQueue mQueue;
    private TextView The_consignee;
    private TextView phonenum;
    private TextView shipping_address;
    private LinearLayout order_address;

    private TextView count;
    private TextView reduce;
    private TextView add;
    private TextView productname;
    private TextView integralvalue;
    private TextView pricevalue;
    /**
     * Address the order ships to; it stays null until the address fetch or an activity result sets
     * it, and the submit click checks it to choose between adding an address and placing the
     * order.
     */
    private CommonListReply.ShipAddress shipAddress;
    private CommonListReply.MallConsumableProducts mallConsumableProducts;
    /**
     * Quantity shown in count; the reduce and add clicks move it one step at a time, and only
     * while it stays above minimumNum or below maxnumNum.
     */
    private long curNumber = 1;
    private long minimumNum = 1;
    /**
     * Upper bound for curNumber, recomputed in initializes_Ccomponent from stock and points; it
     * stays 1 if the extras are missing or the store value does not parse.
     */
    private long maxnumNum = 1;
    private boolean isChoiceAddress = false;
    /**
     * Every outcome of getShippingAddress resets this to 0, which turns off the automatic jump to
     * EditAddressActivity.
     */
    private int resumeTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_to_fill_in);
        // Must be set before getShippingAddress runs, so an empty first result opens
        // EditAddressActivity instead of only showing the no-address placeholder.
        resumeTag = TO_EDIT_ADDRESS_PAGE;
        initializes_Ccomponent();
        getShippingAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        The_consignee = (TextView) findViewById(R.id.The_consignee);
        phonenum = (TextView) findViewById(R.id.phonenum);
        shipping_address = (TextView) findViewById(R.id.shipping_address);
        order_address = (LinearLayout) findViewById(R.id.order_address);
        count = (TextView) findViewById(R.id.count);
        // Shows the starting quantity of 1 before any product data is read.
        setCount();

        reduce = (TextView) findViewById(R.id.reduce);
        add = (TextView) findViewById(R.id.add);
        reduce.setOnClickListener(this);
        add.setOnClickListener(this);
        productname = (TextView) findViewById(R.id.productname);
        integralvalue = (TextView) findViewById(R.id.integralvalue);
        pricevalue = (TextView) findViewById(R.id.pricevalue);
        // Draws the sell price with a strike-through line.
        pricevalue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        try {
            // A missing extras bundle throws NullPointerException here, caught below, which leaves
            // the product views empty and maxnumNum at 1.
            mallConsumableProducts = (CommonListReply.MallConsumableProducts) getIntent().getExtras().get("data");
            if (mallConsumableProducts != null) {
                final String url = mallConsumableProducts.img;
                // Loads the product image resized to a dimens_48 square with rounded corners,
                // showing pic_loading while loading and on error.
                Picasso.with(mContext).load(url)
                        .transform(new BaseAdapterHelper.CircleTransform(BaseAdapterHelper.Sharp.RoundedCorner))
                        .resize((int) mContext.getResources().getDimension(R.dimen.dimens_48),
                                (int) mContext.getResources().getDimension(R.dimen.dimens_48))
                        .placeholder(R.drawable.pic_loading)
                        .error(R.drawable.pic_loading)
                        .into((ImageView) findViewById(R.id.icon));
                productname.setText(mallConsumableProducts.goodsName);
                integralvalue.setText(mallConsumableProducts.point);
                pricevalue.setText(mallConsumableProducts.sellPrice);
                // The stock limit comes first: an empty store counts as 0, and any value below the
                // current maxnumNum of 1 is raised to 1, so the cap is at least 1. A non-numeric
                // store throws into the outer catch before maxnumNum changes.
                long count = 0;
                if (!StringUtils.isEmpty(mallConsumableProducts.store)) {
                    count = Long.valueOf(mallConsumableProducts.store);
                }
                if (maxnumNum > count)
                    count = maxnumNum;
                maxnumNum = count;
                // Points then lower the cap: with 250 user points and a price of 100, canBuyCount
                // is 2, so a stock of 10 gives maxnumNum 2. A price of 0 sets no points limit, and
                // a balance below the price makes the cap 0, so add only shows the tip.
                if (!GlobalInfo.getInstance().isEmptyUserInfo()) {
                    String userPointStr = GlobalInfo.getInstance().getUser().getUserInfo().point;
                    if (!StringUtils.isEmpty(userPointStr)) {
                        try {
                            long userPoint = Long.valueOf(userPointStr);
                            long point = Long.valueOf(mallConsumableProducts.point);
                            int canBuyCount = point == 0 ? Integer.MAX_VALUE : (int) (userPoint / point);
                            maxnumNum = maxnumNum > canBuyCount ? canBuyCount : maxnumNum;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // These listeners are attached even when reading the product failed.
        findViewById(R.id.change).setOnClickListener(this);
        order_address.setOnClickListener(this);
    }

    /**
     * Fetches the user's saved addresses and shows one; it is called once from onCreate, and the
     * empty-list outcome depends on resumeTag.
     */
    private void getShippingAddress() {
        final Map<String, String> signReqMap = new HashMap<String, String>() {{
            put("userId", GlobalInfo.getInstance().getUserId());
        }};
        NetworkThread.getInstance().commit(mContext, mQueue, Request.Method.POST,
                "https://api.example:8082/ESTCloud/ESTCloud_IT_getaddrlist", signReqMap,
                true, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String data) {
                        try {
                            CommonListReply commonReply = CommonListReply.fromJson(data, CommonListReply.ShipAddress.class);
                            List<CommonListReply.ShipAddress> shipAddList = commonReply.getData_list();

                            if (shipAddList != null && !shipAddList.isEmpty()) {
                                // Prefers an entry that ListUtils matches on is_default "1", and
                                // falls back to the first address when none matches.
                                List<CommonListReply.ShipAddress> shipDefaultList = ListUtils.getPointList("is_default", "1", shipAddList);
                                if (!ListUtils.isEmpty(shipDefaultList)) {
                                    shipAddress = shipDefaultList.get(0);
                                } else {
                                    shipAddress = shipAddList.get(0);
                                }
                                The_consignee.setText(shipAddress.acceptName);
                                phonenum.setText(shipAddress.mobile);
                                // The address line is formatted here only when the region list is
                                // already cached in GlobalInfo; otherwise getAddressInfo caches it
                                // first and then sets the text.
                                if (GlobalInfo.getInstance().getAddressList().getDs() == null) {
                                    getAddressInfo();
                                } else {
                                    shipping_address.setText(String.format(OrderFillInActivity.this.getString(R.string.Shipping_address_point), CommonAddress.getAddress(shipAddress) + " " + shipAddress.address));
                                }
                                // Swaps the no-address placeholder for the address block.
                                findViewById(R.id.order_item_left_tv).setVisibility(View.GONE);
                                findViewById(R.id.order_item_left).setVisibility(View.VISIBLE);
                                resumeTag = 0;
                            } else if (resumeTag == TO_EDIT_ADDRESS_PAGE) {
                                resumeTag = 0;
                                Intent intent = new Intent(mContext, EditAddressActivity.class);
                                startActivityForResult(intent, RESULT_CODE_ADD);
                            } else {
                                resumeTag = 0;
                                findViewById(R.id.order_item_left_tv).setVisibility(View.VISIBLE);
                                findViewById(R.id.order_item_left).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String data) {
                        // A failed request also clears resumeTag, so no automatic redirect
                        // follows.
                        resumeTag = 0;
                    }
                });
    }

    /**
     * Scans the list itself for is_default "1", and the last matching entry wins. The address
     * block is shown even when no entry is default, and an empty list always opens
     * EditAddressActivity without checking resumeTag.
     */
    private void getShipAddress() {
        final Map<String, String> signReqMap = new HashMap<String, String>() {{
            put("userId", GlobalInfo.getInstance().getUserId());
        }};
        NetworkThread.getInstance().commit(mContext, mQueue, Request.Method.POST,
                "https://api.example:8082/ESTCloud/ESTCloud_IT_getaddrlist", signReqMap,
                true, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String data) {
                        try {
                            CommonListReply commonReply = CommonListReply.fromJson(data, CommonListReply.ShipAddress.class);
                            List<CommonListReply.ShipAddress> shipAddList = commonReply.getData_list();
                            if (shipAddList != null && !shipAddList.isEmpty()) {
                                for (int i = 0; i < shipAddList.size(); i++) {
                                    if ("1".equals(shipAddList.get(i).is_default)) {
                                        shipAddress = shipAddList.get(i);
                                        The_consignee.setText(shipAddress.acceptName);
                                        phonenum.setText(shipAddress.mobile);
                                        if (GlobalInfo.getInstance().getAddressList().getDs() == null) {
                                            getAddressInfo();
                                        } else {
                                            shipping_address.setText(String.format(OrderFillInActivity.this.getString(R.string.Shipping_address_point), CommonAddress.getAddress(shipAddress) + " " + shipAddress.address));
                                        }
                                    }
                                }

                                findViewById(R.id.order_item_left_tv).setVisibility(View.GONE);
                                findViewById(R.id.order_item_left).setVisibility(View.VISIBLE);
                            } else {
                                Intent intent = new Intent(mContext, EditAddressActivity.class);
                                startActivityForResult(intent, RESULT_CODE_ADD);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void fail(String data) {


                    }
                });
    }

    /**
     * Posts parent_id "0" as a JSON body to fetch the region list, caches the reply in GlobalInfo,
     * and then formats shipping_address from the current shipAddress.
     */
    private void getAddressInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("parent_id", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Request.Method.POST,
                "https://api.example:8082/ESTCloud/ESTCloud_Sel_SYS_AppRegion", object.toString(), true, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String data) {
                        // Caching the region list globally lets later address fetches format the
                        // text at once instead of calling here.
                        AddressList addressList = new Gson().fromJson(data, AddressList.class);
                        GlobalInfo.getInstance().setAddressList(addressList);
                        shipping_address.setText(String.format(OrderFillInActivity.this.getString(R.string.Shipping_address_point), CommonAddress.getAddress(shipAddress) + " " + shipAddress.address));
                    }

                    @Override
                    public void fail(String data) {

                    }
                });
    }

    /**
     * 兑换下订单
     */
    private void addOrder() {
        // Needs both shipAddress and mallConsumableProducts to be set; onClick calls it only once
        // shipAddress is non-null. It sends userId, addrId, goodsList, payType and distribution as
        // form fields.
        final Map<String, String> addOrderMap = new HashMap<String, String>() {{
            put("userId", GlobalInfo.getInstance().getUserId());
        }};
        addOrderMap.put("addrId", shipAddress.addrId);
        // goodsList is a JSON array with one entry: for exchangeId E and curNumber 3 it is
        // [{"exchangeId":"E","count":"3"}], with the count sent as a string.
        OrderInfo orderInfo = new OrderInfo(mallConsumableProducts.exchangeId, curNumber + "");
        List<OrderInfo> orderInfolist = new ArrayList<>();
        orderInfolist.add(orderInfo);
        addOrderMap.put("goodsList", new Gson().toJson(orderInfolist));
        //支付方式
        addOrderMap.put("payType", "1");
        // Like payType, distribution is sent as the fixed value "1".
        addOrderMap.put("distribution", "1");
        NetworkThread.getInstance().commit(mContext, mQueue, Request.Method.POST,
                "https://api.example:8082/ESTCloud/ESTCloud_IT_addorder", addOrderMap,
                true, new NetworkThread.ReqCallBack() {
                    @Override
                    public void success(String data) {
                        // Payment starts only after order creation returns its orderId, and the
                        // pay request carries only that id. OrderFinishActivity opens only when
                        // payment succeeds; a failure in either step is silent.
                        CommonReply commonReply = CommonReply.fromJson(data, OrderIdRtn.class);
                        OrderIdRtn orderIdRtn = (OrderIdRtn) commonReply.getData();
                        final Map<String, String> payOrderMap = new HashMap<String, String>() {{
                        }};
                        payOrderMap.put("orderId", orderIdRtn.orderId + "");
                        NetworkThread.getInstance().commit(mContext, mQueue, Request.Method.POST,
                                "https://api.example:8082/ESTCloud/ESTCloud_IT_payorder", payOrderMap,
                                true, new NetworkThread.ReqCallBack() {
                                    @Override
                                    public void success(String data) {
                                        startActivity(new Intent(mContext, OrderFinishActivity.class));
                                    }

                                    @Override
                                    public void fail(String data) {

                                    }
                                });
                    }

                    @Override
                    public void fail(String data) {
                    }
                });
    }

    /**
     * One goodsList entry; Gson serializes its two public fields.
     */
    class OrderInfo {
        public String exchangeId;
        public String count;

        public OrderInfo() {
        }

        public OrderInfo(String exchangeId, String count) {
            this.exchangeId = exchangeId;
            this.count = count;
        }
    }

    /**
     * Type the add-order reply's data is parsed into; only orderId is read from it.
     */
    public class OrderIdRtn {
        public int orderId;
    }

    private void setCount() {
        count.setText("" + curNumber);
    }

    /**
     * Finishes with no enter animation and the system slide-out-right exit animation.
     */
    public void back(View v) {
        this.finish();
        this.overridePendingTransition(0x00, android.R.anim.slide_out_right);
    }

    /**
     * Handles the address row, the two quantity steppers and the submit view with id change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_address:
                // Passes the current addrId under "data" only when an address is known.
                Intent intent = new Intent(mContext, OrderAddressActivity.class);
                if (shipAddress != null) {
                    intent.putExtra("data", shipAddress.addrId);
                }
                startActivityForResult(intent, RESULT_CODE_CHOICE);
                break;
            case R.id.reduce:
                if (curNumber > minimumNum) {
                    curNumber--;
                    setCount();
                }
                break;
            case R.id.add:
                // At the cap, a count_no_add tip is shown instead of incrementing.
                if (curNumber < maxnumNum) {
                    curNumber++;
                    setCount();
                } else {
                    InteractivePrompt.tip(mContext, getString(R.string.count_no_add));
                }
                break;
            case R.id.change:
                // Without an address, the submit view opens EditAddressActivity instead of
                // ordering.
                if (shipAddress == null) {
                    Intent intentaddr = new Intent(mContext, EditAddressActivity.class);
                    startActivityForResult(intentaddr, RESULT_CODE_ADD);
                } else {
                    addOrder();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled, and both request codes expect a ShipAddress under
     * "data". The address is shown when it has an addrId; otherwise the placeholder is shown. A
     * null result Intent throws before shipAddress is reassigned, and that NullPointerException is
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_ADD) {
                try {
                    shipAddress = (CommonListReply.ShipAddress) data.getSerializableExtra("data");
                    if (shipAddress != null && shipAddress.addrId != null) {
                        findViewById(R.id.order_item_left_tv).setVisibility(View.GONE);
                        findViewById(R.id.order_item_left).setVisibility(View.VISIBLE);

                        The_consignee.setText(shipAddress.acceptName);
                        phonenum.setText(shipAddress.mobile);
                        shipping_address.setText(String.format(OrderFillInActivity.this.getString(R.string.Shipping_address_point), CommonAddress.getAddress(shipAddress) + " " + shipAddress.address));
                    } else {
                        findViewById(R.id.order_item_left_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.order_item_left).setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == RESULT_CODE_CHOICE) {
                try {
                    shipAddress = (CommonListReply.ShipAddress) data.getSerializableExtra("data");
                    if (shipAddress != null && shipAddress.addrId != null) {
                        findViewById(R.id.order_item_left_tv).setVisibility(View.GONE);
                        findViewById(R.id.order_item_left).setVisibility(View.VISIBLE);
                        // Only the address-chooser path sets isChoiceAddress.
                        isChoiceAddress = true;
                        The_consignee.setText(shipAddress.acceptName);
                        phonenum.setText(shipAddress.mobile);
                        shipping_address.setText(String.format(OrderFillInActivity.this.getString(R.string.Shipping_address_point), CommonAddress.getAddress(shipAddress) + " " + shipAddress.address));
                    } else {
                        findViewById(R.id.order_item_left_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.order_item_left).setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
