/*
 * Shows one mall product passed in the "data" extra: its name, points and crossed-out price right
 * away, then asks the server for its stock, description and pictures. The reply fills a picture
 * pager and, when there is more than one picture, a row of radio-button dots that the page
 * listener keeps in step with the current page. The redeem button hands the product object, with
 * its stock updated from the reply, to the order page.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ProductDetailActivity.class.getName();
    private Context mContext;
    private RequestQueue mQueue;
    private ViewPager mPager;
    private List<View> listViews;
    private LinearLayout checkedLL;
    private TextView productname;
    private TextView integralvalue;
    private TextView pricevalue;
    private TextView tv_product_detail;
    private CommonListReply.MallConsumableProducts mallConsumableProducts;
    /**
     * Ordered list of picture URLs; the default picture is kept at index 0, and the pager pages
     * and indicator dots follow this order.
     */
    private List<String> picUrl = new ArrayList<>();
    private Scroller scroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);

        initializes_Ccomponent();
    }

    void initializes_Ccomponent() {
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        scroller = new Scroller(mContext);
        productname = (TextView) findViewById(R.id.productname);
        integralvalue = (TextView) findViewById(R.id.integralvalue);
        pricevalue = (TextView) findViewById(R.id.pricevalue);
        // Sets the strike-through flag so the price reads as crossed out next to the points value.
        pricevalue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_product_detail = (TextView) findViewById(R.id.tv_product_detail);

        // With no extras, getExtras() returns null and the NPE is caught, leaving
        // mallConsumableProducts null so getProductDetail() sends nothing.
        try {
            mallConsumableProducts = (CommonListReply.MallConsumableProducts) getIntent().getExtras().get("data");
            if (mallConsumableProducts != null) {
                productname.setText(mallConsumableProducts.goodsName);
                integralvalue.setText(mallConsumableProducts.point);
                pricevalue.setText(mallConsumableProducts.sellPrice);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        checkedLL = (LinearLayout) findViewById(R.id.checkedLL);
        findViewById(R.id.to_redeem).setOnClickListener(this);

        getProductDetail();

    }


    /**
     * The request is keyed by the product's exchangeId; failures, both from the network and from
     * parsing, are silent and leave the page with only the passed-in fields.
     */
    private void getProductDetail() {
        if (mallConsumableProducts != null) {
            Map<String, String> goodsDetailReqMap = new HashMap<String, String>() {
                {
                    put("exchangeId", mallConsumableProducts.exchangeId);
                }
            };

            NetworkThread.getInstance().commit(mContext, mQueue, Method.POST
                    , "https://cloud-app.example:8082/ESTCloud/ESTCloud_IT_getgoods", goodsDetailReqMap, true, new NetworkThread.ReqCallBack() {
                        @Override
                        public void success(String data) {
                            try {
                                CommonReply commonReply = CommonReply.fromJson(data, CommonReply.ProductDetail.class);
                                CommonReply.ProductDetail mProductDetail = (CommonReply.ProductDetail) commonReply.getData();
                                // The stock value from the detail reply is written into the
                                // passed-in product, so the order page started by the redeem
                                // button receives it.
                                mallConsumableProducts.store = mProductDetail.store;
                                List<CommonReply.ProductDetail.ImgList> mImgList = mProductDetail.imgList;
                                // The description arrives Base64-encoded; the decoded bytes become
                                // text through the platform default charset.
                                String content = new String(Base64.decode(mProductDetail.content, Base64.DEFAULT));
                                tv_product_detail.setText(content);

                                // Skips empty URLs, puts default pictures at the front, and drops
                                // a URL only when it equals the current first one. For example, x
                                // (is_default 1), y, x gives [x], then [x, y], and the last x is
                                // skipped, leaving [x, y].
                                for (int i = 0; i < mImgList.size(); i++) {
                                    String url = mImgList.get(i).img;
                                    if(!StringUtils.isEmpty(url)){
                                        if (mImgList.get(i).is_default == 1) {
                                            picUrl.add(0, url);
                                        } else {
                                            if (picUrl.size() == 0||!url.equals(picUrl.get(0))) {
                                                picUrl.add(url);
                                            }
                                        }
                                    }
                                }
                                int childCount = picUrl.size();
                                // Dots are only added when there are at least two pictures; a
                                // single picture gets no indicator.
                                if (childCount > 1) {
                                    for (int i = 0; i < childCount; i++) {
                                        View mView = View.inflate(mContext, R.layout.check_cicle, null);
                                        RadioButton check_cicle = (RadioButton) mView.findViewById(R.id.check_cicle);

                                        // Only the first dot starts checked, matching the pager's
                                        // initial page 0.
                                        if (i == 0) {
                                            check_cicle.setChecked(true);
                                        }
                                        check_cicle.setVisibility(View.VISIBLE);
                                        int padding = (int) getResources().getDimension(R.dimen.padding_small);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padding, padding);
                                        layoutParams.setMargins(padding, padding, padding, padding);
                                        check_cicle.setLayoutParams(layoutParams);
                                        // Each dot is added at index i so that child i lines up
                                        // with page i, which onPageSelected depends on.
                                        checkedLL.addView(check_cicle, i);
                                    }
                                }
                                // The pager is built only after picUrl is complete, because
                                // getImage() makes one page for each URL present at that moment.
                                fillPic();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String data) {
                        }
                    });

        }
    }

    private void fillPic() {
        listViews = new ArrayList<>();
        listViews = getImage();
        // The pager starts at page 0 and gets the listener that moves the checked dot.
        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private List<View> getImage() {

        List<View> listView = new ArrayList<>();

        // Picasso loads each URL into its own page, showing the loading image both while loading
        // and on error.
        for (int i = 0; i < picUrl.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Picasso.with(mContext) // 上下文
                    .load(picUrl.get(i))
                    .placeholder(R.drawable.pic_loading) // 占位图
                    .error(R.drawable.pic_loading) // 错误图
                    .into(imageView);//  视图上加载图片

            listView.add(imageView);
        }
        return listView;

    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_redeem:
                // The product object goes to the order page under the same "data" key this page
                // reads it from.
                Intent intent = new Intent(mContext, OrderFillInActivity.class);
                intent.putExtra("data", mallConsumableProducts);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 翻页时更新圆点指示
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checks the dot whose index equals the page and clears the others; with a single
            // picture the row is empty and nothing changes.
            for (int i = 0; i < checkedLL.getChildCount(); i++) {
                if (checkedLL.getChildAt(i) instanceof RadioButton) {
                    ((RadioButton) checkedLL.getChildAt(i)).setChecked(position == i);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
