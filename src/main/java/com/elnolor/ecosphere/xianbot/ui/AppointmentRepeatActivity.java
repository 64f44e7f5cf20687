/*
 * Lets the user pick a repeat pattern for an appointment as a seven-character string of '0'/'1'
 * flags, one flag per row in the weeks layout. initializes_Ccomponent decodes the incoming "data"
 * extra onto each row's marker, and onClick moves the visible marker when a row is tapped.
 * getChecked turns the rows back into a string when finishSelf returns it as the activity result.
 * The childll list filled during setup is shared by both directions, so the flag at position k
 * always belongs to the k-th two-child row.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.ui.CommonActivity;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRepeatActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = AppointmentRepeatActivity.class.getName();


    /**
     * Only direct LinearLayout children of the weeks container with exactly this many children
     * count as selectable rows: a label, plus a marker at index 1.
     */
    private static final int CHILDCOUNT = 2;
    private List<LinearLayout> childll = new ArrayList<LinearLayout>();
    /**
     * Default pattern, kept when the launching intent carries no extras at all.
     */
    private String checkedStr = "0000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_repeat);
        initializes_Ccomponent();
        differentTypeUI();
    }

    @Override
    public void initializes_Ccomponent() {
        try {
            // If the "data" extra is missing, checkedStr becomes null, length() throws and setup
            // goes on with null. If the extras bundle itself is missing, the throw comes before
            // the assignment and "0000000" is kept.
            checkedStr = (String) getIntent().getExtras().get("data");
            Log.i(TAG, "----checkedStr=" + checkedStr);
            // Any other length returns before rows are collected, so no row gets a listener and
            // getChecked later returns an empty string.
            if (checkedStr.length() != 7) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LinearLayout parent = (LinearLayout) findViewById(R.id.weeks);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof LinearLayout) {
                if (((LinearLayout) v).getChildCount() == CHILDCOUNT) {
                    childll.add((LinearLayout) v);
                }
            }
        }
        for (int j = 0; j < childll.size(); j++) {
            childll.get(j).setOnClickListener(this);
            // Each pass hides marker j and then re-applies every flag, so after all passes row k
            // is visible exactly when character k is '1'. For example, "1010000" leaves rows 0 and
            // 2 visible.
            childll.get(j).getChildAt(1).setVisibility(View.GONE);
            if (checkedStr != null) {
                for (int k = 0; k < checkedStr.length(); k++) {
                    try {
                        boolean display = (checkedStr.charAt(k) == '1') ? true : false;
                        if (display) {
                            childll.get(k).getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * For the MANWEI1 and MANWEI2 device types, restyles the title bar: white background,
     * alternate back arrow, dark title text and a visible spacer line.
     */
    private void differentTypeUI(){
                if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
                 ||	MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()
                 ){
                    findViewById(R.id.title).setBackgroundResource(android.R.color.white );
                    TextView tv_back = (TextView) findViewById(R.id.title_back);
                    Drawable drawable_left = getResources().getDrawable(R.drawable.marvelbot_back_selector);
                    // setCompoundDrawables draws using the drawable's bounds, so they are set to
                    // its minimum size first.
                    drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
                    tv_back.setCompoundDrawables(drawable_left, null, null, null);   
                    TextView titleContent = (TextView) findViewById(R.id.titleContent);
                    titleContent.setTextColor(getResources().getColor(R.color.black_233745));

                    findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);

                }
    }

    private String getChecked() {
        StringBuilder checkedStr = new StringBuilder();
        for (int j = 0; j < childll.size(); j++) {
            // Example: with markers visible on the second and fourth of seven rows, the result is
            // "0101000".
            if (childll.get(j).getChildAt(1).getVisibility() == View.VISIBLE) {
                checkedStr.append(1);
            } else {
                checkedStr.append(0);
            }
        }
        return checkedStr.toString();
    }

    private void finishSelf() {
        Intent intent = new Intent();
        // Uses the same "data" key as the input extra, so the caller reads back the format it
        // sent.
        intent.putExtra("data", getChecked());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void back(View v) {
        finishSelf();
    }

    /**
     * The hardware back key also returns the current selection rather than cancelling.
     */
    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    public void onClick(View v) {
        // Every marker is hidden first, so at most one row stays selected after a tap, even if the
        // incoming pattern had several.
        for (int j = 0; j < childll.size(); j++) {
            childll.get(j).getChildAt(1).setVisibility(View.GONE);
        }
        ((LinearLayout) v).getChildAt(1).setVisibility(View.VISIBLE);
    }
}
