/*
 * Shows the remaining life of a robot's consumables on one circular progress bar: side brush, HEPA
 * filter, and for DG711 devices a roller, with a tile for each part. initXmppControl gets a
 * DeebotManager bound to absListener and requests the side brush life. Taps in onClick switch
 * currentConsumableType, redraw the bar from the cached value and request values not yet known,
 * while the listener fills the caches as replies arrive. The reset dialog also acts on
 * currentConsumableType, so the selected tile decides which part is reset.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.ui.IntegralConsumablesForActivity;
import com.elnolor.ecosphere.view.ConsumablesProgressBar;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

public class ConsumablesActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = ConsumablesActivity.class.getName();

    /**
     * Local ids for the selected tile; the listener maps DeebotManager.SpanType values onto them.
     */
    interface ConsumableName {
        int SIDE_BRUSH = 0;
        int HEPA = 1;
        int ROLLER = 2;
    }

    private final static int FULLVALUE = 100;
    private int currentConsumableType = ConsumableName.SIDE_BRUSH;
    private ConsumablesProgressBar consumablesProgressBar;
    private FrameLayout side_brush_consumables;
    private FrameLayout hepa_consumables;
    private FrameLayout roller_consumables;
    /**
     * Tile currently shown as checked; it starts as the side brush tile to match the default type.
     */
    private FrameLayout lastclicked;
    private Context mContext;
    private RequestQueue mQueue;
    private DeebotManager deebotManager;
    /**
     * Cached life values reported by the robot; a value of 0 is also what triggers a new request
     * when the tile is tapped.
     */
    private int side_brush_Value = 0;
    private int hepaValue = 0;
    private int rollerValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and the side brush drawn before super.onCreate and before
        // initXmppControl, which relies on the mContext set here.
        setContentView(R.layout.consumables);
        initializes_Ccomponent();
        super.onCreate(savedInstanceState);
        initXmppControl();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        currentConsumableType = ConsumableName.SIDE_BRUSH;
        side_brush_consumables = (FrameLayout) findViewById(R.id.side_brush_consumables);
        lastclicked = side_brush_consumables;
        hepa_consumables = (FrameLayout) findViewById(R.id.hepa_consumables);
        roller_consumables = (FrameLayout) findViewById(R.id.roller);
        side_brush_consumables.setOnClickListener(this);
        hepa_consumables.setOnClickListener(this);
        findViewById(R.id.reset_consumables).setOnClickListener(this);
        findViewById(R.id.buy_consumables).setOnClickListener(this);
        // Only DG711 shows the roller tile and gets its click listener; on other types the tile is
        // gone, so the roller case in onClick is not reached.
        if (MyDeebotManager.getInstance().getDeviceType() == MyDeebotManager.DeviceType.DG711) {
            roller_consumables.setVisibility(View.VISIBLE);
            roller_consumables.setOnClickListener(this);
        } else {
            roller_consumables.setVisibility(View.GONE);
        }
        consumablesProgressBar = (ConsumablesProgressBar) findViewById(R.id.consumables);
        // Draws the side brush value, which is 0 at this point, until the first reply arrives.
        setprogress(side_brush_Value, R.color.roundProgressColor_Side_brush);
    }

    private void setprogress(int progress, int defaultColor) {
        int color = getResources().getColor(defaultColor);
        // Values below 10 switch to the low colour whatever the part: 9 shows the low colour, 10
        // shows the part's own colour.
        if (progress < 10) {
            color = getResources().getColor(R.color.roundProgressColor_Side_brush_low);
        }
        consumablesProgressBar.setCircleProgressColor(color);
        consumablesProgressBar.setProgress(progress);
    }

    private void displayChecked(FrameLayout clicked) {
        // Each tile must hold a CheckBox at index 0 and a marker at index 1; any other shape
        // leaves the selection unchanged.
        if (clicked != null && clicked.getChildCount() == 2 && lastclicked != null && lastclicked.getChildCount() == 2) {
            CheckBox clickedBox = (CheckBox) clicked.getChildAt(0);
            // Tapping the tile that is already checked toggles nothing, but lastclicked is still
            // reassigned.
            if (!clickedBox.isChecked()) {
                clickedBox.setChecked(true);
                clicked.getChildAt(1).setVisibility(View.VISIBLE);
                ((CheckBox) lastclicked.getChildAt(0)).setChecked(false);
                lastclicked.getChildAt(1).setVisibility(View.GONE);
            }
            lastclicked = clicked;
        }
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The side brush is not requested again on tap; its value comes from the request in
            // initXmppControl and later replies.
            case R.id.side_brush_consumables:
                currentConsumableType = ConsumableName.SIDE_BRUSH;
                setprogress(side_brush_Value, R.color.roundProgressColor_Side_brush);
                displayChecked(side_brush_consumables);
                break;
            case R.id.roller:
                // A cached 0 means no reply yet, or a reply of 0. The life is then requested with
                // a progress dialog, which the listener dismisses; meanwhile the bar shows the
                // cached value.
                if (rollerValue == 0) {
                    AnimationDialog.getInstance().showProgress(mContext);
                    deebotManager.getRollerLife();
                }
                currentConsumableType = ConsumableName.ROLLER;
                setprogress(rollerValue, R.color.roundProgressColor_roller);
                displayChecked(roller_consumables);
                break;
            case R.id.hepa_consumables:
                if (hepaValue == 0) {
                    AnimationDialog.getInstance().showProgress(mContext);
                    deebotManager.getHepaLife();
                }
                currentConsumableType = ConsumableName.HEPA;
                setprogress(hepaValue, R.color.roundProgressColor_hepa);
                displayChecked(hepa_consumables);
                break;
            case R.id.reset_consumables:
                // After confirmation, the part reset is whichever tile is selected when the dialog
                // is answered; each reset shows the progress dialog.
                new DialogHelper(mContext).show_Dialog_choice(getString(R.string.Reset_consumables),
                        getString(R.string.sure_Reset_consumables),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (currentConsumableType == ConsumableName.SIDE_BRUSH) {
                                    AnimationDialog.getInstance().showProgress(mContext);
                                    deebotManager.resetSideBrushLife();
                                } else if (currentConsumableType == ConsumableName.HEPA) {
                                    AnimationDialog.getInstance().showProgress(mContext);
                                    deebotManager.resetHepaLife();
                                } else if (currentConsumableType == ConsumableName.ROLLER) {
                                    AnimationDialog.getInstance().showProgress(mContext);
                                    deebotManager.resetRollerLife();
                                }
                            }
                        });
                break;
            case R.id.buy_consumables:
                // Opens the consumables purchase screen without passing any data.
                Intent intent = new Intent(mContext, IntegralConsumablesForActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Whatever span arrives updates its cache; the bar is redrawn only for the selected tile.
     */
    AbstractDeebotListener absListener = new AbstractDeebotListener() {
        @Override
        public void onGetSpanLife(DeebotManager.SpanType spanType, int spanLife, int totalDays) {
            // Any span reply dismisses the progress dialog, including one for a tile that is no
            // longer selected.
            AnimationDialog.getInstance().cancle(mContext);
            Log.i(TAG, "------onGetSpanLife------" + "spanLife=" + spanLife + ",totalDays=" + totalDays);
            if (spanType == DeebotManager.SpanType.SIDE_BRUSH) {
                side_brush_Value = spanLife;
                if (currentConsumableType == ConsumableName.SIDE_BRUSH) {
                    setprogress(spanLife, R.color.roundProgressColor_Side_brush);
                }
            } else if (spanType == DeebotManager.SpanType.DUST_CASE_HEPA) {
                hepaValue = spanLife;
                if (currentConsumableType == ConsumableName.HEPA) {
                    setprogress(spanLife, R.color.roundProgressColor_hepa);
                }
            } else if (spanType == DeebotManager.SpanType.ROLLER_BRUSH) {
                rollerValue = spanLife;
                if (currentConsumableType == ConsumableName.ROLLER) {
                    setprogress(spanLife, R.color.roundProgressColor_roller);
                }
            }

        }
    };

    public void initXmppControl() {
        // Binding absListener here is how replies reach the cached values.
        deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
        // null when the robot is not known (neither its device info nor its jid is set)
        if (deebotManager != null) {
            AnimationDialog.getInstance().showProgress(mContext);
            // Only the side brush is fetched up front, because it is the tile selected at start.
            deebotManager.getSideBrushLife();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared manager instance when the screen is destroyed.
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
    }
}
