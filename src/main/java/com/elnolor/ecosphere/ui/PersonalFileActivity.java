/*
 * Lets a signed-in user view and edit four household answers (family area, pets, children, usual
 * online time) and send them back to the server. getFamilyInfo() loads the record once on create,
 * fills the four labels and keeps a second copy as the unchanged baseline. Each row opens a popup
 * list; picking an item writes the choice into familyInfo and its label, and setBtnClick() enables
 * the save button only while the record differs from the baseline. title_right() rebuilds the
 * request from the labels, stops at the first empty field, and on success finishes with a result
 * flag if the record had been incomplete when loaded.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.PopupShow;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息完善页
 */
public class PersonalFileActivity extends CommonActivity implements View.OnClickListener {
    private TextView family_area_tv, is_there_a_pet_tv, is_there_a_kid_tv, time_Internet_tv, tv_right;

    /**
     * familyInfo is the copy the user edits and familyInfoclone the baseline taken right after
     * loading; both stay null until the load succeeds, and the save, button-state and item-pick
     * code do nothing until then.
     */
    private CommonReply.FamilyInfo familyInfo, familyInfoclone;
    private Context mContext;
    private RequestQueue mQueue;
    // 信息首次完善后返回的结果值, 表示积分有变化
    private String INTEGRAL_CHANGED = "0x01";
    // "0"  表示信息是否 第一次完善
    private String FIRST_COMPLETE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before getFamilyInfo() runs, because its success callback writes
        // into the text views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_file);
        initializes_Ccomponent();
        getFamilyInfo();
    }

    public void back(View view) {
        // Asks for confirmation only when both copies exist and differ by equals; otherwise,
        // including before the load finishes, the page closes at once.
        if (familyInfoclone != null && familyInfo != null) {
            if (!familyInfoclone.equals(familyInfo)) {
                new DialogHelper(mContext).show_Dialog_choice(getString(R.string.Personal_file), getString(R.string.drop_this_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mContext is this activity (set in initializes_Ccomponent), so confirming
                        // the dialog closes this page with the same slide-out animation as the
                        // direct path below.
                        if (mContext instanceof Activity) {
                            ((Activity) mContext).finish();
                            overridePendingTransition(0, android.R.anim.slide_out_right);
                        }

                    }
                });
                // Returns so the page stays open until the user confirms in the dialog.
                return;
            }
        }
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void title_right(View view) {
        // Does nothing before the record has loaded, so a request is never built from the
        // placeholder labels alone.
        if (familyInfo != null && familyInfoclone != null) {
            Map<String, String> basicReqMap = getMap();
            for (Map.Entry<String, String> entry : basicReqMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Stops at the first empty field, which shows its own tip; since the map is a
                // HashMap, which empty field is reported first is not fixed.
                if (!isFullFill(key, value)) {
                    return;
                }
            }
            changeFamilyInfo(basicReqMap);
        }
    }

    /**
     * Returns false and shows a field-specific tip when one of the four known keys has an empty
     * value; any other key, such as userId, always passes.
     */
    private boolean isFullFill(String key, String value) {
        if ("familyArea".equals(key)) {
            if (StringUtils.isEmpty(value)) {
                InteractivePrompt.tip(mContext, mContext.getString(R.string.family_area_null));
                return false;
            }
        } else if ("hasPet".equals(key)) {
            if (StringUtils.isEmpty(value)) {
                InteractivePrompt.tip(mContext, mContext.getString(R.string.pet_null));
                return false;
            }
        } else if ("hasChild".equals(key)) {
            if (StringUtils.isEmpty(value)) {
                InteractivePrompt.tip(mContext, mContext.getString(R.string.child_null));
                return false;
            }
        } else if ("webTime".equals(key)) {
            if (StringUtils.isEmpty(value)) {
                InteractivePrompt.tip(mContext, mContext.getString(R.string.network_null));
                return false;
            }

        }
        return true;
    }

    private void setBtnClick() {
        // Called on every pick, so it must tolerate the window before the load has set both
        // copies.
        if (familyInfo == null || familyInfoclone == null) {
            return;
        }
        // The record is compared with its baseline, not just marked dirty, so picking a value and
        // then picking the original again disables the button once more.
        if (familyInfo.equals(familyInfoclone)) {
            tv_right.setEnabled(false);
            tv_right.setTextColor(getResources().getColor(R.color.gray));
        } else {
            tv_right.setEnabled(true);
            tv_right.setTextColor(getResources().getColor(R.color.black_233745));
        }
    }

    /**
     * Converts between label text and field value: with trueValue, a null/empty string or the
     * "choose" placeholder becomes ""; without it, a null/empty value becomes the placeholder. For
     * example, an unset hasPet shows the placeholder on load, and getMap() turns that label back
     * into "" so isFullFill() rejects it.
     */
    private String getContent(String content, boolean trueValue) {
        if (trueValue) {
            if (StringUtils.isEmpty(content)) {
                content = "";
            } else if (mContext.getString(R.string.choice_fill_in).equals(content)) {
                content = "";
            }
        } else {
            if (StringUtils.isEmpty(content)) {
                content = mContext.getString(R.string.choice_fill_in);
            }
        }
        return content;
    }

    /**
     * Posts the edited fields; on success the page closes, and the "0x01" result is set first only
     * when the load found an incomplete record. On failure a tip is shown and the page stays open
     * for another try.
     */
    private void changeFamilyInfo(Map<String, String> familyReqMap) {
        NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://cloud-app.example:8082/ESTCloud/ESTCloud_IT_updatememberother", familyReqMap, true, new NetworkThread.ReqCallBack() {
            @Override
            public void success(String data) {
                if (mContext instanceof Activity) {
                    // FIRST_COMPLETE is set only in getFamilyInfo(), so if the load failed or
                    // every field was already filled, the page finishes without setting a result.
                    if ("0".equals(FIRST_COMPLETE)) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("data", INTEGRAL_CHANGED);
                        ((Activity) (mContext)).setResult(Activity.RESULT_OK, mIntent);
                    }
                    ((Activity) (mContext)).finish();
                }
            }

            @Override
            public void fail(String data) {
                InteractivePrompt.tip(mContext, getString(R.string.GetFail));
            }
        });
    }

    /**
     * Runs only when user info is present; with no user, nothing is requested and both copies stay
     * null, which leaves editing and saving inert.
     */
    private void getFamilyInfo() {
        if (!GlobalInfo.getInstance().isEmptyUserInfo()) {
            Map<String, String> familyReqMap = new HashMap<String, String>() {
                {
                    put("userId", GlobalInfo.getInstance().getUserId());
                }
            };

            NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://cloud-app.example:8082/ESTCloud/ESTCloud_IT_getmemberother", familyReqMap, true,
                    new NetworkThread.ReqCallBack() {
                        @Override
                        public void success(String data) {
                            try {
                                CommonReply commonReply = CommonReply.fromJson(data, CommonReply.FamilyInfo.class);
                                familyInfo = (CommonReply.FamilyInfo) commonReply.getData();
                                // The copy is taken before any edit, so it reflects the server
                                // state that later comparisons and the unsaved-changes check use.
                                familyInfoclone = familyInfo.clone();

                                family_area_tv.setText(getContent(familyInfo.familyArea, false));
                                is_there_a_pet_tv.setText(getContent(familyInfo.hasPet, false));
                                is_there_a_kid_tv.setText(getContent(familyInfo.hasChild, false));
                                time_Internet_tv.setText(getContent(familyInfo.webTime, false));

                                // Marks the record as not yet completed when any of the four
                                // fields is empty or holds the placeholder text.
                                if ("".equals(getContent(familyInfo.familyArea, true)) ||
                                        "".equals(getContent(familyInfo.hasPet, true)) ||
                                        "".equals(getContent(familyInfo.hasChild, true)) ||
                                        "".equals(getContent(familyInfo.webTime, true))
                                        ) {
                                    FIRST_COMPLETE = "0";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                InteractivePrompt.tip(mContext, getString(R.string.GetFail));
                            }

                        }

                        // A failed load is silent; the labels keep their layout text and the
                        // buttons stay inert because the copies are null.
                        @Override
                        public void fail(String data) {
                        }
                    });
        }

    }

    private PopupShow popupShow;

    @Override
    public void onClick(View v) {
        ListView list;
        View mView;

        // The four row cases differ only in the string array shown and the row id passed on, which
        // later picks the field to update.
        switch (v.getId()) {
            case R.id.family_area:// 家庭面积
                mView = View.inflate(PersonalFileActivity.this, R.layout.pop_choice, null);
                // The popup's cancel button is routed back to this same onClick, which is handled
                // by the R.id.cancel case.
                mView.findViewById(R.id.cancel).setOnClickListener(this);
                list = (ListView) mView.findViewById(R.id.list);
                // 在pop中设置adapter
                setList(list, R.array.family_area, v.getId());
                // pop提示框
                popupShow = new PopupShow(mContext);
                popupShow.setView(v, mView);

                break;

            case R.id.Is_there_a_pet:// 养宠物

                mView = View.inflate(PersonalFileActivity.this, R.layout.pop_choice, null);
                mView.findViewById(R.id.cancel).setOnClickListener(this);
                list = (ListView) mView.findViewById(R.id.list);
                // 在pop中设置adapter
                setList(list, R.array.Is_there_a_pet, v.getId());
                // pop提示框
                popupShow = new PopupShow(mContext);
                popupShow.setView(v, mView);

                break;

            case R.id.Is_there_a_kid:// 有无小孩
                mView = View.inflate(PersonalFileActivity.this, R.layout.pop_choice, null);
                mView.findViewById(R.id.cancel).setOnClickListener(this);
                list = (ListView) mView.findViewById(R.id.list);
                // 在pop中设置adapter
                setList(list, R.array.Is_there_a_kid, v.getId());
                // pop提示框
                popupShow = new PopupShow(mContext);
                popupShow.setView(v, mView);

                break;

            case R.id.Often_Internet:// 常规上网时间

                mView = View.inflate(PersonalFileActivity.this, R.layout.pop_choice, null);
                mView.findViewById(R.id.cancel).setOnClickListener(this);
                list = (ListView) mView.findViewById(R.id.list);
                // 在pop中设置adapter
                setList(list, R.array.Often_Internet, v.getId());
                // pop提示框
                popupShow = new PopupShow(mContext);
                popupShow.setView(v, mView);

                break;
            case R.id.cancel:

                if (popupShow != null) {
                    popupShow.getMpopupWindow().dismiss();
                }
                break;

            default:
                break;
        }

    }

    /**
     * textid is the row id that was clicked, not a text view id; the item listener uses it to
     * choose which field and label to update.
     */
    private void setList(ListView listView, int arrayid, int textid) {
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item_impl, getResources()
                .getStringArray(arrayid));
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listView.setAdapter(adapterType);
        listView.setOnItemClickListener(new onItemClickListener(textid));
    }

    /**
     * Uses the position to read the picked string again from the same array resource that fed the
     * list, so the array order and the adapter order must match.
     */
    class onItemClickListener implements AdapterView.OnItemClickListener {
        int which;

        public onItemClickListener(int which) {
            this.which = which;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long i) {
            // The popup is closed before the null check, so a pick made before the load finishes
            // still dismisses the list.
            if (popupShow != null) {
                popupShow.getMpopupWindow().dismiss();
            }
            if (familyInfo == null) {
                return;
            }
            switch (which) {
                case R.id.family_area:
                    familyInfo.familyArea = getResources().getStringArray(R.array.family_area)[position];
                    // The button state is refreshed right after the field changes, before the
                    // label is updated.
                    setBtnClick();
                    family_area_tv.setText(familyInfo.familyArea);
                    break;

                case R.id.Is_there_a_pet:
                    familyInfo.hasPet = getResources().getStringArray(R.array.Is_there_a_pet)[position];
                    setBtnClick();
                    is_there_a_pet_tv.setText(familyInfo.hasPet);
                    break;

                case R.id.Is_there_a_kid:
                    familyInfo.hasChild = getResources().getStringArray(R.array.Is_there_a_kid)[position];
                    setBtnClick();
                    is_there_a_kid_tv.setText(familyInfo.hasChild);
                    break;

                case R.id.Often_Internet:
                    familyInfo.webTime = getResources().getStringArray(R.array.Often_Internet)[position];
                    setBtnClick();
                    time_Internet_tv.setText(familyInfo.webTime);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Builds the save request from the visible labels rather than from familyInfo, so the labels
     * and the record must be kept in sync; unset rows turn into "" through getContent.
     */
    private Map<String, String> getMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", GlobalInfo.getInstance().getUserId());
        map.put("familyArea", getContent(family_area_tv.getText().toString(), true));
        map.put("hasPet", getContent(is_there_a_pet_tv.getText().toString(), true));
        map.put("hasChild", getContent(is_there_a_kid_tv.getText().toString(), true));
        map.put("webTime", getContent(time_Internet_tv.getText().toString(), true));
        return map;
    }

    @Override
    public void initializes_Ccomponent() {
        // mContext and mQueue must be set before any request or dialog, since every later method
        // uses them.
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();

        family_area_tv = (TextView) findViewById(R.id.family_area_tv);
        is_there_a_pet_tv = (TextView) findViewById(R.id.is_there_a_pet_tv);
        is_there_a_kid_tv = (TextView) findViewById(R.id.is_there_a_kid_tv);
        time_Internet_tv = (TextView) findViewById(R.id.time_Internet_tv);
        tv_right = (TextView) findViewById(R.id.right);
        // The save button starts disabled and gray until a pick makes the record differ from its
        // baseline.
        tv_right.setEnabled(false);
        tv_right.setTextColor(getResources().getColor(R.color.gray));
        findViewById(R.id.family_area).setOnClickListener(this);
        findViewById(R.id.Is_there_a_pet).setOnClickListener(this);
        findViewById(R.id.Is_there_a_kid).setOnClickListener(this);
        findViewById(R.id.Often_Internet).setOnClickListener(this);


    }

}
