/*
 * Drives a cleaning robot from a remote-control screen drawn in one of two skins, chosen in
 * onResume from a saved preference. Arrow taps go through operDirection and
 * controllerOrder(Command) to DeebotManager move calls; bottom radio buttons go through
 * controllerOrder(RadioButton) to clean, border, spot or return-to-charge calls; the pause image
 * starts automatic cleaning or calls stop(). Robot reports arrive in absListener, which rewrites
 * the status text and uses currentOrderStatue, resetMidController, resetBottomButton and
 * setStartStatue to bring the controls in line. Views carry their state in string tags, "1" for
 * active and "0" for idle, and lastCmd records the last command so later taps and reports know
 * what to stop. onResume builds the screen, clears the report flags and starts a 3-second poll;
 * onPause stops it and closes the manager.
 */
package com.elnolor.ecosphere.marvelbot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.SharedPreHelper;
import com.elnolor.ecosphere.dbdao.OperationLog;
import com.elnolor.ecosphere.dbdao.OperationLogDao;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.DeebotManager.CleanSpeed;
import com.elnolor.ecosphere.manager.device.DeebotManager.CleanType;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo.ChargerStatus;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.network.NetworkThread.ReqCallBack;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LocationUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.ecosphere.xianbot.entity.OperationLogList;
import com.elnolor.ecosphere.xianbot.ui.AppointmentActivity;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 漫威控制机器人界面
 */
public class MarvelControllerActivity extends Activity implements OnClickListener {

    /**
     * 方向
     */
    private enum Direction {
        /**
         * Only RIGHT, FORWARD and LEFT are passed to doKawayiAnim and doingSwing; the backward
         * arrow runs doKawayiSwingAnim instead, and doKawayiAnim leaves its view null for any
         * other value.
         */
        RIGHT,
        FORWARD,
        LEFT,
        BACKWARD,
    }

    /**
     * 指令
     */
    private enum Command {
        /**
         * LEFT to BACKWARD are manual moves that stop() ends with moveStopStraight; PAUSE marks
         * that nothing is running, and stop() sends nothing for it; AUTO, BORDER, FIXED and CHARGE
         * are the runs that currentOrderStatue maps to bottom buttons 0 to 3.
         */
        LEFT,
        RIGHT,
        FORWARD,
        BACKWARD,
        PAUSE, // 暂停
        // -----以上为直接移动指令----
        AUTO, // 自动清洁
        BORDER, // 沿边清洁
        FIXED, // 单点清扫
        CHARGE, // 返回充电
    }

    // 常用参数
    private static final String TAG = MarvelControllerActivity.class.getName();

    /**
     * Fetched again in each onResume and used there for the sound and skin preferences.
     */
    private SharedPreHelper preHelper;
    /**
     * Loaded in onResume from the isSoundOpen preference, default true, and checked by
     * playButtonSound before each click sound.
     */
    Boolean isSoundOpen;

    // 控制机器人用到的变量
    private DeebotManager dbManager;
    /**
     * Both the task and the Timer are recreated by startGetStatue and nulled by stopGet; a
     * cancelled Timer or TimerTask cannot be scheduled again, so each poll run needs fresh
     * objects.
     */
    private TimerTask getInfoTask;
    private Timer timer;

    /**
     * Set by controllerOrder(Command) before the robot is told anything and by currentOrderStatue
     * from reports; stop() resets it to PAUSE after sending the matching stop call.
     */
    private Command lastCmd = Command.PAUSE; // 最近的一个指令

    /**
     * Empty after onResume until a charger or clean report, or a direction tap, fills it; the
     * listener treats empty as no known state and then falls back to IDLE.
     */
    private String currentStatueStr; // 当前工作状态
    /**
     * Counts MyTimeTask runs since onResume; the poll gives up once it reaches 3.
     */
    private int count_getStatue = 0;
    /**
     * Limits the permission dialog for error 5 to one showing per activity instance; onResume does
     * not reset it.
     */
    private boolean permissionTiped = false;

    /**
     * Set to this activity in onResume before initXmppControl, the listener dialogs and setOperLog
     * use it.
     */
    private Context mContext;
    /**
     * Each becomes true when the listener gets that kind of report (battery, schedules, charger
     * status, clean report); MyTimeTask asks again only for the first one still false, and
     * onResume clears all four.
     */
    private boolean batteryed, cleanScheduleInfosed, chargerStatused, onGetCleanReported;

    // 皮肤变量定义
    private int skinFlag;
    /**
     * Values of skinFlag; any value other than KAWAYI is drawn with the Ironman layout and
     * handlers.
     */
    private static final int KAWAYI = 0;
    private static final int IRONMAN = 1;

    // 皮肤控件变量定义
    // Kawayi
    private ImageView rightImage, forwardImage, leftImage, backwardImage, pauseImage;

    // Ironman
    private FrameLayout rightLayout, downLayout, leftLayout, upLayout;
    /**
     * highImages holds these in the order right, down, left, up, so startIronmanAnim indices 0 to
     * 3 match the click handlers for RIGHT, BACKWARD, LEFT and FORWARD.
     */
    private ImageView rightHighImage, downHighImage, leftHighImage, upHighImage;
    private ImageView[] highImages;

    // 底部按钮(皮肤通用)
    private RadioButton autoButton, borderButton, fixedButton, chargeButton;
    /**
     * Order is auto, border, fixed, charge; the index doubles as finalI in currentOrderStatue and
     * curFlag in resetBottomButton, so reordering the array changes which button a report checks.
     */
    private RadioButton[] bottomButtons;

    // 标题栏状态显示(皮肤通用)
    private TextView battery_tv, current_statue_tv;
    /**
     * Shown or hidden by onGetErrMessage with the warning text for the reported code.
     */
    private TextView warm_tip;

    /**
     * Visible only when an enabled cleaning schedule exists; tapping it opens AppointmentActivity
     * through onClick.
     */
    private ImageView alarm_tip;

    // 网络
    private ConnectionChangeReceiver myReceiver_net;
    // 数据库
    private OperationLogDao operationDao;
    /**
     * Latest row built by setOperLog; only read inside that method.
     */
    private OperationLog operationLog;

    /**
     * Only the DAO and the location lookup are set up here; the layout is chosen and inflated in
     * onResume, so no view exists before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.operationDao = ((GlobalApplication) getApplication()).getDaoSession().getOperationLogDao();
        // The result is ignored here; setOperLog later reads province, city and area from the same
        // LocationUtil singleton.
        LocationUtil.getInstance().getCity(getApplicationContext());
    }

    /**
     * 判断是否为测试账号
     * 是就返回true
     */
    private boolean islocalAccount() {
        // Returns true only when an account is logged in and both its user name and password equal
        // the fixed test pair; setOperLog then writes no log. A null account gives false.
        boolean isLocal = false;
        AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
        if (accountInfo != null) {
            if ("test".equals(accountInfo.getUserName()) && "123456".equals(accountInfo.getPassword())) {
                isLocal = true;
            }
        }
        return isLocal;
    }

    /**
     * Called from onResume and paired with unregisterNetReceiver in onPause, so the receiver only
     * lives while the screen is in front.
     */
    private void registerNetReceiver() {
        // 注册 Receiver
        IntentFilter filter_net = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver_net = new ConnectionChangeReceiver();
        this.registerReceiver(myReceiver_net, filter_net);
    }

    /**
     * The null check and reset make a second call do nothing, where unregisterReceiver alone
     * throws for a receiver that is not registered.
     */
    private void unregisterNetReceiver() {
        // 注销
        if (myReceiver_net != null) {
            this.unregisterReceiver(myReceiver_net);
            myReceiver_net = null;
        }
    }

    /*--------------------------公用父类方法--------------------------*/
    public static void initSystemBar(Activity activity, int color) {
        // Public and static so any Activity can use it; on API 19 and up the status bar is made
        // translucent first, then SystemBarTintManager paints the given colour resource behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving the other window flags; on=false clears
     * it with flags &= ~bits. Marked for KITKAT because that flag exists from that level.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /*--------------------------Kawayi--------------------------*/
    private void initKawayi() {
        // Each arrow handler below calls getTag().equals(...), so these images need a string tag
        // before their first tap.
        rightImage = (ImageView) findViewById(R.id.rightImage);
        forwardImage = (ImageView) findViewById(R.id.forwardImage);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        backwardImage = (ImageView) findViewById(R.id.backwardImage);
        pauseImage = (ImageView) findViewById(R.id.pauseImage);

        // Each arrow handler ignores taps on an arrow already tagged "1"; otherwise it clears
        // every arrow and bottom button, marks this arrow, starts its animation and sends the
        // move. The tag is set before the animation so that the end listener in doKawayiAnim sees
        // "1" and starts the swing.
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rightImage.getTag().equals("1")) {
                    resetKawayiController();
                    resetBottomButton(-1);
                    playButtonSound();
                    rightImage.setTag("1");

                    // 布局动画
                    doKawayiAnim(new TranslateAnimation(-150, -50, 150, 50), Direction.RIGHT);
                    // The entry moves the arrow from (-150,150) to (-50,50) while scaling in;
                    // doingSwing for RIGHT then continues from that (-50,50) end point.
                    operDirection(Command.RIGHT);
                }

            }
        });
        forwardImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!forwardImage.getTag().equals("1")) {
                    resetKawayiController();
                    resetBottomButton(-1);
                    playButtonSound();
                    forwardImage.setTag("1");

                    // 布局动画
                    doKawayiAnim(new TranslateAnimation(150, 50, 150, 50), Direction.FORWARD);
                    // Forward enters from (150,150) to (50,50), the start point of its doingSwing
                    // legs.
                    operDirection(Command.FORWARD);
                }
            }
        });
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leftImage.getTag().equals("1")) {
                    resetKawayiController();
                    resetBottomButton(-1);
                    playButtonSound();
                    leftImage.setTag("1");

                    // 布局动画
                    doKawayiAnim(new TranslateAnimation(150, 50, -150, -50), Direction.LEFT);
                    // Left enters from (150,-150) to (50,-50), the start point of its doingSwing
                    // legs.
                    operDirection(Command.LEFT);
                }
            }
        });
        backwardImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!backwardImage.getTag().equals("1")) {
                    resetKawayiController();
                    resetBottomButton(-1);
                    playButtonSound();
                    backwardImage.setTag("1");
                    // 布局动画
                    doKawayiSwingAnim();
                    // Backward uses one pre-built animation set instead of the doingSwing loop;
                    // resetKawayiController above already left the pause image tagged "1", so no
                    // setStartStatue call comes before the move.
                    operDirection(Command.BACKWARD);
                }
            }
        });
        pauseImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tag "0" means the play icon is showing, so a tap starts automatic cleaning;
                // otherwise it stops whatever lastCmd says is running.
                playButtonSound();

                if (pauseImage.getTag().equals("0")) {
                    controllerOrder(Command.AUTO);
                } else {
                    stop();
                }

            }
        });

        // Bound after the arrows because resetBottomButton, called from every arrow handler, reads
        // bottomButtons.
        initBottomComponent();
    }

    /**
     * All four arrows share one drawable and differ only in rotation: right 0, forward 270, left
     * 180, backward 90 degrees. Clearing each tag to "0" also ends any doingSwing loop at its next
     * animation end, and the pause image is left in its pause state, tagged "1".
     */
    private void resetKawayiController() {
        rightImage.setTag("0");
        rightImage.clearAnimation();
        rightImage.setImageResource(R.drawable.direction_kawayi);
        rightImage.setRotation(0);

        forwardImage.setTag("0");
        forwardImage.clearAnimation();
        forwardImage.setImageResource(R.drawable.direction_kawayi);
        forwardImage.setRotation(270);

        leftImage.setTag("0");
        leftImage.clearAnimation();
        leftImage.setImageResource(R.drawable.direction_kawayi);
        leftImage.setRotation(180);

        backwardImage.setTag("0");
        backwardImage.clearAnimation();
        backwardImage.setImageResource(R.drawable.direction_kawayi);
        backwardImage.setRotation(90);

        pauseImage.setImageResource(R.drawable.pause_selector_kawayi);
        pauseImage.setTag("1");
    }

    private void doKawayiSwingAnim() {
        // The set shares one interpolator and keeps its final frame, so the image stays where the
        // last rotation left it.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(true);

        // 进入动画
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        animSet.addAnimation(scaleAnim);

        // Runs from (-150,-150) to (-50,-50), the backward counterpart of the other arrows' entry
        // moves.
        TranslateAnimation tranAnim = new TranslateAnimation(-150, -50, -150, -50);
        tranAnim.setDuration(500);
        animSet.addAnimation(tranAnim);

        // 摇摆动画
        RotateAnimation rotateFirstAnim = new RotateAnimation(0, 15, Animation.RESTART, 0f, Animation.RESTART, 0f);
        // The first tilt from 0 to 15 degrees starts after the 500 ms entry and lasts 300 ms, so
        // the swing loop begins at 800 ms.
        rotateFirstAnim.setDuration(300);
        rotateFirstAnim.setStartOffset(500);
        animSet.addAnimation(rotateFirstAnim);

        // Builds 1000 alternating swings of 600 ms each, even i from 15 to -15 degrees and odd i
        // back; i=0 starts at 800 ms, i=1 at 1400 ms, and the last ends at 800 + 1000*600 = 600800
        // ms, about ten minutes. The swing ends through clearAnimation in resetKawayiController,
        // not through a tag check.
        long turnTime = 500 + 300;
        for (int i = 0; i < 1000; i++) {
            float startDegree = i % 2 == 0 ? 15 : -15;
            float endDegree = i % 2 == 0 ? -15 : 15;
            RotateAnimation rotateAnim = new RotateAnimation(startDegree, endDegree, Animation.RESTART, 0f,
                    Animation.RESTART, 0f);
            rotateAnim.setDuration(600);
            rotateAnim.setStartOffset(turnTime);
            animSet.addAnimation(rotateAnim);
            turnTime += 600;
        }

        // Rotated -45 degrees, the same pose doKawayiAnim gives the other arrows.
        backwardImage.setImageResource(R.drawable.down_anim_kawayi);
        backwardImage.setRotation(-45);
        backwardImage.startAnimation(animSet);
    }

    /**
     * Plays the 500 ms scale-and-move entry for RIGHT, FORWARD or LEFT and hands over to
     * doingSwing when it ends; any other direction leaves imageView null. It also switches the
     * pause image to its stop state through setStartStatue(true).
     */
    private void doKawayiAnim(TranslateAnimation tranAnim, final Direction direction) {
        ImageView imageView = null;
        if (direction == Direction.RIGHT) {
            imageView = rightImage;
            imageView.setImageResource(R.drawable.right_anim_kawayi);
        } else if (direction == Direction.FORWARD) {
            imageView = forwardImage;
            imageView.setImageResource(R.drawable.up_anim_kawayi);
        } else if (direction == Direction.LEFT) {
            imageView = leftImage;
            imageView.setImageResource(R.drawable.left_anim_kawayi);
        }
        imageView.setRotation(-45);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(true);

        // 进入动画
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        animSet.addAnimation(scaleAnim);

        tranAnim.setDuration(500);
        animSet.addAnimation(tranAnim);
        final ImageView finalImageView = imageView;

        imageView.startAnimation(animSet);
        animSet.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) { // 点击后进入动画完成
                // The tag is read again at the end because the user may tap another arrow during
                // the 500 ms entry; resetKawayiController then sets it to "0" and the swing must
                // not start.
                if (finalImageView.getTag().equals("1")) {
                    doingSwing(true, direction, finalImageView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        setStartStatue(true);
    }

    /**
     * Moves the arrow back and forth between its entry end point and a point 15 pixels closer to
     * the centre on each axis, 500 ms each way, by starting the opposite leg from each leg's end
     * listener. For RIGHT, isGo moves from (-50,50) to (-35,35) and the return leg goes back. The
     * loop runs until the image's tag is no longer "1".
     */
    private void doingSwing(final Boolean isGo, final Direction direction, final ImageView imageView) {
        TranslateAnimation tranAnim = null;

        if (direction == Direction.RIGHT) {
            if (isGo) {
                tranAnim = new TranslateAnimation(-50, -35, 50, 35);
            } else {
                tranAnim = new TranslateAnimation(-35, -50, 35, 50);
            }
        } else if (direction == Direction.FORWARD) {
            if (isGo) {
                tranAnim = new TranslateAnimation(50, 35, 50, 35);
            } else {
                tranAnim = new TranslateAnimation(35, 50, 35, 50);
            }
        } else if (direction == Direction.LEFT) {
            if (isGo) {
                tranAnim = new TranslateAnimation(50, 35, -50, -35);
            } else {
                tranAnim = new TranslateAnimation(35, 50, -35, -50);
            }
        }

        tranAnim.setDuration(500);
        // Linear motion keeps the speed even across the repeated legs, and fill after holds each
        // end point so the next leg starts where this one stopped.
        tranAnim.setInterpolator(new LinearInterpolator());
        tranAnim.setFillAfter(true);
        imageView.startAnimation(tranAnim);
        tranAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) { // 摆动动画完成
                if (imageView.getTag().equals("1")) {
                    doingSwing(!isGo, direction, imageView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /*--------------------------Ironman--------------------------*/
    private void initIronman() {
        // 右,下,左,上
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);
        downLayout = (FrameLayout) findViewById(R.id.downLayout);
        leftLayout = (FrameLayout) findViewById(R.id.leftLayout);
        upLayout = (FrameLayout) findViewById(R.id.upLayout);

        rightHighImage = (ImageView) findViewById(R.id.rightHighImage);
        // Highlights start hidden; startIronmanAnim shows one and tags it "1", and these tags are
        // what the layout click handlers test.
        rightHighImage.setVisibility(View.GONE);
        downHighImage = (ImageView) findViewById(R.id.downHighImage);
        downHighImage.setVisibility(View.GONE);
        leftHighImage = (ImageView) findViewById(R.id.leftHighImage);
        leftHighImage.setVisibility(View.GONE);
        upHighImage = (ImageView) findViewById(R.id.upHighImage);
        upHighImage.setVisibility(View.GONE);

        // Looked up again because the Ironman layout is a different view tree from the Kawayi one.
        pauseImage = (ImageView) findViewById(R.id.pauseImage);
        highImages = new ImageView[] { rightHighImage, downHighImage, leftHighImage, upHighImage };

        // Taps are taken on the whole layout but the active state is read from the matching
        // highlight image's tag; down sends BACKWARD and up sends FORWARD.
        rightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!rightHighImage.getTag().equals("1")) {
                    resetIronmanController();
                    resetBottomButton(-1);
                    playButtonSound();
                    startIronmanAnim(0);
                    operDirection(Command.RIGHT);
                }
            }
        });
        downLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!downHighImage.getTag().equals("1")) {
                    resetIronmanController();
                    resetBottomButton(-1);
                    playButtonSound();
                    startIronmanAnim(1);
                    operDirection(Command.BACKWARD);
                }
            }
        });
        leftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!leftHighImage.getTag().equals("1")) {
                    resetIronmanController();
                    resetBottomButton(-1);
                    playButtonSound();
                    startIronmanAnim(2);
                    operDirection(Command.LEFT);
                }
            }
        });
        upLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!upHighImage.getTag().equals("1")) {
                    resetIronmanController();
                    resetBottomButton(-1);
                    playButtonSound();
                    startIronmanAnim(3);
                    operDirection(Command.FORWARD);
                }
            }
        });
        pauseImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                playButtonSound();

                if (pauseImage.getTag().equals("0")) {
                    controllerOrder(Command.AUTO);
                } else {
                    // This skin records the stop with log type "06" before stopping; the Kawayi
                    // pause handler stops without writing a log.
                    setOperLog("06");
                    stop();
                }

            }
        });

        initBottomComponent();
    }

    /*--------------------------时时监听（外协类监听）--------------------------*/

    AbstractDeebotListener absListener = new AbstractDeebotListener() {

        // 获取是否小睿在充电
        @Override
        public void onGetChargerStatus(ChargerStatus chargerStatus) {
            // Compares ordinals, which gives the same result as comparing the enum constants.
            // UNKOWN changes nothing here but still sets chargerStatused below.
            if (chargerStatus.ordinal() == ChargerStatus.UNKOWN.ordinal()) {

            }

            // IDLE is only acted on after an earlier charger report and once some status text is
            // known. While a cleaning run is recorded in lastCmd nothing changes, during a manual
            // move only the status text is refreshed, and otherwise the screen goes to idle.
            if (chargerStatus.ordinal() == ChargerStatus.IDLE.ordinal()) { // 小睿闲置状态/未监测到充电座（此时为充电座和小睿分离状态）
                if (!StringUtils.isEmpty(currentStatueStr) && chargerStatused) {
                    if (lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED) {// 如果是自动沿边单点，则等本体发送正常待机状态

                    } else if (lastCmd == Command.LEFT || lastCmd == Command.RIGHT || lastCmd == Command.FORWARD
                            || lastCmd == Command.BACKWARD) {
                        if (lastCmd == Command.FORWARD) {
                            current_statue_tv.setText(R.string.MANUAL_CLEAN);
                        } else {
                            current_statue_tv.setText(R.string.IDLE);
                        }
                    } else {
                        current_statue_tv.setText(R.string.IDLE);
                        resetBottomButton(-1);
                        resetMidController();
                        setStartStatue(false);
                    }
                }
            }

            // CHARGING clears every control and sets lastCmd to PAUSE, so a later pause tap or
            // stop() sends no stop command to the docked robot.
            if (chargerStatus.ordinal() == ChargerStatus.CHARGING.ordinal()) { // 小睿在充电状态
                currentStatueStr = getString(R.string.CHARGING);
                current_statue_tv.setText(R.string.CHARGING);
                resetBottomButton(-1);
                resetMidController();
                setStartStatue(false);

                lastCmd = Command.PAUSE;
            }

            if (chargerStatus.ordinal() == ChargerStatus.GO_CHARGING.ordinal()) { // 小睿回充电座状态
                currentStatueStr = getString(R.string.GO_CHARGING);
                current_statue_tv.setText(R.string.GO_CHARGING);
                // Checks the charge button as the running command and sets lastCmd to CHARGE.
                currentOrderStatue(Command.CHARGE);
            }
            // Set after the branches above, so the IDLE branch ignores the first charger report
            // after each onResume.
            chargerStatused = true;

            // Mirrors the end of onGetCleanReport: once both reports have arrived and neither set
            // a status text, the controls fall back to idle.
            if (onGetCleanReported && chargerStatused && StringUtils.isEmpty(currentStatueStr)) {
                resetMidController();
                resetBottomButton(-1);
                setStartStatue(false);
            }
        }

        // 小睿接收到的错误信息
        @Override
        public void onGetErrMessage(String errNo, String errMsg) {
            // Code 100 hides the warning, 101 to 111 each show their own warning string, 5 opens
            // the permission dialog once, and any other code leaves the warning as it is. An empty
            // code hides it.
            if (!StringUtils.isEmpty(errNo)) {
                if ("100".equals(errNo)) {
                    warm_tip.setVisibility(View.INVISIBLE);
                } else if ("101".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_batterylow));

                } else if ("102".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_hostHang));
                } else if ("103".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_wheelAbnormal));
                } else if ("104".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_downSensorAbnormal));
                } else if ("105".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_stuck));
                } else if ("106".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.warning_sideBrushExhausted));
                } else if ("107".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.DustCaseHeapExhausted));

                } else if ("108".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.WARN_SIDEABNORMAL));
                } else if ("109".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.WARN_ROLLABNORMAL));
                } else if ("110".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.WARN_NODUSTBOX));
                } else if ("111".equals(errNo)) {
                    warm_tip.setVisibility(View.VISIBLE);
                    warm_tip.setText(getString(R.string.WARN_BUMP_ABNORMAL));
                } else if ("5".equals(errNo) && !permissionTiped) {
                    permissionTiped = true;
                    // The dialog names the model string chosen from the device type in
                    // MyDeebotManager; other types leave the name empty. Confirming the dialog
                    // finishes the activity.
                    String machineName = "";
                    if (MyDeebotManager.DeviceType.TUOJI == MyDeebotManager.getInstance().getDeviceType()) {
                        machineName = getString(R.string.DW700);
                    } else if (MyDeebotManager.DeviceType.XIANBOT == MyDeebotManager.getInstance().getDeviceType()) {
                        machineName = getString(R.string.DG710);
                    } else if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
                            || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
                        machineName = getString(R.string.DA611);
                    }
                    AnimationDialog.getInstance().errTip(getString(R.string.SMARTCONFIG_POP_HINT01),
                            String.format(getString(R.string.tips_permission), machineName), getString(R.string.I_KONW),
                            mContext, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mContext instanceof Activity) {
                                        ((Activity) mContext).finish();
                                    }
                                }
                            });
                }
            } else {
                warm_tip.setVisibility(View.INVISIBLE);
            }
        }

        // 定时任务列表，有开启的定时任务时显示闹钟图标
        @Override
        public void onGetSchdules(ArrayList<CleanScheduleInfo> cleanScheduleInfos) {
            // Marked as received even for an empty list, so MyTimeTask stops asking for schedules.
            cleanScheduleInfosed = true;
            if (ListUtils.isEmpty(cleanScheduleInfos)) {
                alarm_tip.setVisibility(View.INVISIBLE);
            } else {
                // The alarm icon shows only when at least one entry is kept by the isOn=true
                // filter; an empty list is caught first by ListUtils.isEmpty and hides it.
                List<CleanScheduleInfo> pointList = ListUtils.getPointList("isOn", true, cleanScheduleInfos);
                if (ListUtils.isEmpty(pointList)) {
                    alarm_tip.setVisibility(View.INVISIBLE);
                } else {
                    alarm_tip.setVisibility(View.VISIBLE);
                }
            }
        }

        // 用户无使用权限
        @Override
        public void onNoUsePermission() {
            InteractivePrompt.tip(mContext, getString(R.string.NoUsePermission));
        }

        @Override
        public void onFailBackCharegeForBorderClean() {
            InteractivePrompt.tip(mContext, getString(R.string.FailBackCharegeForBorderClean));
        }

        @Override
        public void onFailToFindChargeSlot() {
            InteractivePrompt.tip(mContext, getString(R.string.Looking_for_charging_failure));
        }

        // 小睿电量
        @Override
        public void onGetBattery(int battery) {
            // Shown as a plain percentage, so 80 becomes "80%"; no range check is applied.
            batteryed = true;
            battery_tv.setText(battery + "%");
        }

        // 清扫状态回报
        @Override
        public void onGetCleanReport(CleanType cleanType, CleanSpeed cleanSpeed) {

            // Running types set currentStatueStr, the status text and the matching bottom button.
            // STOP and PAUSE are ignored on the first report after onResume, so a robot that is
            // merely standing still does not clear the screen. LEFT, BUILDING and UNKNOWN leave
            // lastCmd and the buttons as they are.
            if (cleanType == CleanType.AUTO) {
                currentStatueStr = getString(R.string.AUTO_CLEAN);
                current_statue_tv.setText(R.string.AUTO_CLEAN);
                currentOrderStatue(Command.AUTO);
            } else if (cleanType == CleanType.BORDER) {
                currentStatueStr = getString(R.string.BORDER);
                current_statue_tv.setText(R.string.BORDER);
                currentOrderStatue(Command.BORDER);
            } else if (cleanType == CleanType.LEFT) {

            } else if (cleanType == CleanType.SPOT || cleanType == CleanType.SOPT_AREA) { // 定点清洁
                currentStatueStr = getString(R.string.SPOT_CLEAN);
                current_statue_tv.setText(R.string.SPOT_CLEAN);
                currentOrderStatue(Command.FIXED);
            } else if (cleanType == CleanType.STOP) {
                // During a manual move a STOP report keeps the arrow animation and lastCmd, and
                // FORWARD keeps showing manual cleaning. The early return skips the idle fallback
                // below; onGetCleanReported is already true on this path.
                if (onGetCleanReported) // 如果在清扫过程中小睿暂停让我们改为PAUSE状态
                {
                    current_statue_tv.setText(R.string.STOP);
                    if (lastCmd == Command.LEFT || lastCmd == Command.RIGHT || lastCmd == Command.FORWARD
                            || lastCmd == Command.BACKWARD) { // 如果是上下左右做特殊处理
                        if (lastCmd == Command.FORWARD) {
                            current_statue_tv.setText(R.string.MANUAL_CLEAN);
                        }
                        return;
                    } else {
                        currentOrderStatue(Command.PAUSE);
                    }
                }
            } else if (cleanType == CleanType.PAUSE) {
                // Same handling as STOP, except the PAUSE text stays on screen during a manual
                // move.
                if (onGetCleanReported) {
                    current_statue_tv.setText(R.string.PAUSE);
                    if (lastCmd == Command.LEFT || lastCmd == Command.RIGHT || lastCmd == Command.FORWARD
                            || lastCmd == Command.BACKWARD) {
                        return;
                    } else {
                        currentOrderStatue(Command.PAUSE);
                    }
                }
            } else if (cleanType == CleanType.BUILDING) {
                current_statue_tv.setText(R.string.BUILDING);
            } else if (cleanType == CleanType.UNKNOWN) {

            }
            // Set after the branches, so STOP and PAUSE are acted on only from the second report
            // on. If no status text exists yet and a charger report has also come in, IDLE is
            // shown and stored.
            onGetCleanReported = true;
            if (onGetCleanReported && chargerStatused && StringUtils.isEmpty(currentStatueStr)) {
                currentStatueStr = getString(R.string.IDLE);
                current_statue_tv.setText(R.string.IDLE);
                resetMidController();
                resetBottomButton(-1);
                setStartStatue(false);
            }
        }
    };

    /*--------------------------父类方法--------------------------*/
    private void initValue() {
        // Placeholder until reports arrive; the null checks cover a call before onResume has found
        // the views.
        if (battery_tv != null) {
            battery_tv.setText(getString(R.string.Did_not_get_to_the_value));
        }
        if (current_statue_tv != null) {
            current_statue_tv.setText(getString(R.string.Did_not_get_to_the_value));
        }
    }

    /**
     * Rebuilds the whole screen on every resume, so a skin changed in MarvelSettingActivity takes
     * effect on return. MANWEI1 devices default to the Ironman skin and the others to Kawayi, but
     * a saved skinFlag wins.
     */
    @Override
    protected void onResume() {
        super.onResume();
        preHelper = SharedPreHelper.getInstance(getApplicationContext());
        isSoundOpen = preHelper.getValue("isSoundOpen", true);
        // 漫威皮肤选择
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()) {
            skinFlag = preHelper.getValue("skinFlag", IRONMAN);
        } else { // 其他机型默认KAWAYI皮肤
            skinFlag = preHelper.getValue("skinFlag", KAWAYI);
        }

        if (skinFlag == KAWAYI) {
            setContentView(R.layout.marvel_controller_kawayi);
            initSystemBar(this, R.color.themeColorKawayi);
            initKawayi();

        } else {
            setContentView(R.layout.marvel_controller_ironman);
            initSystemBar(this, R.color.themeColorIronman);
            // The Ironman layout hides its title line; the shared code below then also makes it
            // transparent in both skins.
            findViewById(R.id.titleLineView).setVisibility(View.GONE);
            initIronman();
        }

        // Looked up after setContentView whichever skin was chosen, since the code expects both
        // layouts to provide these ids.
        battery_tv = (TextView) findViewById(R.id.battery);
        current_statue_tv = (TextView) findViewById(R.id.current_statue);
        warm_tip = (TextView) findViewById(R.id.warningText);
        alarm_tip = (ImageView) findViewById(R.id.alarm_tip);
        alarm_tip.setOnClickListener(this);
        findViewById(R.id.titleLineView).setBackgroundColor(0); // 隐藏顶部灰线

        // mContext must be set before initXmppControl passes it to the manager. The flags reset
        // here make the poll and the listener treat the robot state as unknown again.
        mContext = this;
        count_getStatue = 0;
        currentStatueStr = "";
        batteryed = false;
        cleanScheduleInfosed = false;
        chargerStatused = false;
        onGetCleanReported = false;

        initValue();

        // Connects and starts polling before the network receiver is registered.
        initXmppControl();
        registerNetReceiver();
    }

    @Override
    protected void onPause() {
        // Polling is stopped first so no new MyTimeTask run is scheduled after close; then the
        // controls go back to idle, the manager is closed and the receiver unregistered.
        super.onPause();
        stopGet();
        resetMidController();
        resetBottomButton(-1);
        setStartStatue(false);
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
        unregisterNetReceiver();
    }

    /*--------------------------公用方法--------------------------*/

    // 初始化xmpp控制的类
    private void initXmppControl() {
        // A null manager means nothing is requested and no poll starts. Otherwise charger status,
        // clean status, battery and schedules are asked for once, syncTime is called, and the poll
        // then repeats the requests whose answers have not arrived.
        dbManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
        if (dbManager != null) {
            dbManager.getChargeStatus();
            dbManager.getCleanStatus();
            dbManager.getBattery();
            dbManager.getCleanSchdule();
            dbManager.syncTime();
            startGetStatue();
        }
    }

    // 开始按钮显示和停止按钮显示
    private void setStartStatue(boolean start) {
        // Tag "0" with the play icon means the next pause tap starts AUTO; tag "1" with the pause
        // icon means the next tap stops. Each skin has its own drawables.
        if (!start) {
            if (skinFlag == KAWAYI) {
                pauseImage.setTag("0");
                pauseImage.setImageResource(R.drawable.play_selector_kawayi);
            } else { // IRONMAN
                pauseImage.setTag("0");
                pauseImage.setImageResource(R.drawable.play_selector_ironman);
            }
        } else {
            if (skinFlag == KAWAYI) {
                pauseImage.setTag("1");
                pauseImage.setImageResource(R.drawable.pause_selector_kawayi);
            } else { // IRONMAN
                pauseImage.setTag("1");
                pauseImage.setImageResource(R.drawable.pause_selector_ironman);
            }
        }
    }

    // 设定当前指令状态
    private void currentOrderStatue(Command command) {
        // Applies a mode reported by the robot to the controls; a null command changes nothing.
        if (command == null) {
            return;
        }
        // A manual move in progress has its straight-move timer stopped first, since a reported
        // mode replaces it.
        if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                || lastCmd == Command.RIGHT) {
            if (dbManager != null) {
                dbManager.moveStopStraightTimer();
            }

        }

        // AUTO, BORDER, FIXED and CHARGE map to bottom indices 0 to 3 and become lastCmd. For
        // CHARGE, index 3 leaves the charge button checked and tagged "1" and unchecks the other
        // three.
        int finalI = -1;
        if (command == Command.AUTO) {
            finalI = 0;
            lastCmd = command;
        } else if (command == Command.BORDER) {
            finalI = 1;
            lastCmd = command;
        } else if (command == Command.FIXED) {
            finalI = 2;
            lastCmd = command;
        } else if (command == Command.CHARGE) {
            finalI = 3;
            lastCmd = command;
        } else if (command == Command.PAUSE) {
            // PAUSE clears every control and returns before any button index is used, leaving
            // lastCmd unchanged.
            resetBottomButton(-1);
            resetMidController();
            setStartStatue(false);
            return;
        } else {
            // Direction commands reach here with finalI still -1 and return, so bottomButtons is
            // never indexed with -1.
            if (finalI == -1) {
                return;
            }
        }
        // Skips finalI so the reported button is not unchecked before it is checked below.
        resetBottomButton(finalI);
        resetMidController();

        bottomButtons[finalI].setChecked(true);
        bottomButtons[finalI].setTag("1");
    }

    // 主动获取小睿信息开始
    private void startGetStatue() {
        // stopGet nulls both fields first, so a new task and a new Timer are made on every call;
        // the first run fires after 3 seconds and then every 3 seconds.
        stopGet();
        if (getInfoTask == null) {
            getInfoTask = new MyTimeTask();
        } else {
            getInfoTask.cancel();
        }
        if (timer != null) {
            timer.schedule(getInfoTask, 3000, 3000);
        } else {
            timer = new Timer();
            timer.schedule(getInfoTask, 3000, 3000);
        }
    }

    // 停止主动获取小睿信息
    private void stopGet() {
        // Timer.cancel stops future runs; the task is cancelled too and both are nulled so
        // startGetStatue creates fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getInfoTask != null) {
            getInfoTask.cancel();
            getInfoTask = null;
        }
    }

    /**
     * Shows the highlight at flag (0 right, 1 down, 2 left, 3 up) and fades it from opaque to
     * clear and back every second without end; the "1" tag marks that direction as active so a
     * second tap is ignored. A flag outside 0 to 3 throws.
     */
    private void startIronmanAnim(int flag) {
        highImages[flag].setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        highImages[flag].startAnimation(animation);
        highImages[flag].setTag("1");

        setStartStatue(true);
    }

    /**
     * Hides every highlight and tags it "0", which lets the next tap on any direction through, and
     * puts the pause image in its stop state tagged "1".
     */
    private void resetIronmanController() {
        for (int i = 0; i < highImages.length; i++) {
            highImages[i].clearAnimation();
            highImages[i].setTag("0");
            highImages[i].setVisibility(View.GONE);
        }
        pauseImage.setImageResource(R.drawable.pause_selector_ironman);
        pauseImage.setTag("1");
    }

    // 初始化底部按钮
    private void initBottomComponent() {
        // Shared by both skins; each layout is expected to hold these four ids.
        autoButton = (RadioButton) findViewById(R.id.auto);
        borderButton = (RadioButton) findViewById(R.id.border);
        fixedButton = (RadioButton) findViewById(R.id.fixed);
        chargeButton = (RadioButton) findViewById(R.id.charge);
        bottomButtons = new RadioButton[] { autoButton, borderButton, fixedButton, chargeButton };

        for (int i = 0; i < bottomButtons.length; i++) {
            final int finalI = i;
            bottomButtons[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The charge button refuses to act while the status text equals the CHARGING
                    // string, and unchecks itself. Other taps go to controllerOrder(RadioButton),
                    // which decides between starting and stopping.
                    if (finalI == 3 && (getResources().getString(R.string.CHARGING)).equals(current_statue_tv
                            .getText().toString())) {
                        bottomButtons[finalI].setChecked(false);
                        InteractivePrompt.tip(mContext, getString(R.string.ERR_NO_GO_CHARGING));
                        return;
                    } else {
                        controllerOrder(bottomButtons[finalI]);
                        playButtonSound();
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a network connection or for the test account. The row is stored locally
     * first; then the table is uploaded and emptied when it holds 30 or more rows or any row is
     * dated before StringUtils.getLastDay of now. With 29 stored rows, this insert makes 30 and
     * triggers an upload.
     */
    private void setOperLog(String OperationType) {
        if (IfNetworkConnection.ifNetworkConnection(mContext)) {
            if (islocalAccount())
                return;
            String versionName = "";
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves the version name empty and the row is still written.
                e.printStackTrace(System.err);
            }
            int robotType = MyDeebotManager.getInstance().getRobotType();
            String robotTypeStr = "";
            // A robot type of 0 leaves the type empty; any other value is read as a string
            // resource id.
            if (robotType != 0) {
                robotTypeStr = getString(robotType);
            }
            this.operationLog = new OperationLog(GlobalInfo.getInstance().getUserId(), robotTypeStr,
                    MyDeebotManager.getInstance().getJid(), OperationType, LocationUtil.getInstance().getProvince(),
                    LocationUtil.getInstance().getCity(), LocationUtil.getInstance().getAREA(), "1", versionName,
                    StringUtils.toDate(new Date()), "");
            if (operationDao != null) {
                operationDao.insert(operationLog);
                // Selects rows older than the cut-off; only whether the result is empty is used.
                QueryBuilder<OperationLog> qb = operationDao.queryBuilder();
                qb.where(OperationLogDao.Properties.OperationDate
                        .lt(StringUtils.getLastDay(new Date())));
                List<OperationLog> opers = qb.list();

                // The shared buffer is refilled from every stored row, including the one just
                // inserted.
                OperationLogList_toHandle.clear();
                OperationLogList_toHandle.addAll(operationDao.loadAll());
                if (OperationLogList_toHandle.size() >= 30 || !ListUtils.isEmpty(opers)) {
                    // The table is cleared before the request completes, so rows logged during the
                    // upload are not in this batch and are kept.
                    operationDao.deleteAll();
                    // a copy: the field is refilled on the next tap, and a failed upload puts these rows back
                    final OperationLogList operationLogList = new OperationLogList(new ArrayList<OperationLog>(OperationLogList_toHandle));
                    NetworkThread.getInstance().commitjsonObject(mContext,
                            ((GlobalApplication) this.getApplication()).getmQueue(), Method.POST,
                            "https://app-server.example:8082/ESTCloud/Cloud_OperationLog",
                            new Gson().toJson(operationLogList), false, new ReqCallBack() {

                                @Override
                                public void success(String data) {

                                }

                                @Override
                                public void fail(String data) {
                                    // Writes the batch back in one transaction, replacing rows
                                    // with the same key; a successful upload leaves them deleted.
                                    operationDao.insertOrReplaceInTx(operationLogList.getOperationLog());
                                }
                            });
                }
            }
        }
    }

    /**
     * Sends the stop call matching lastCmd: a manual move gets moveStopStraight and the screen
     * goes idle at once, charging gets doStopReturnCharge, a cleaning run gets doStopClean, and
     * PAUSE sends nothing. lastCmd then becomes PAUSE; outside the move case the screen waits for
     * the robot's reports.
     */
    private void stop() {
        if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                || lastCmd == Command.RIGHT) {
            dbManager.moveStopStraight();
            resetMidController();
            setStartStatue(false);
            if (current_statue_tv != null) {
                current_statue_tv.setText(R.string.IDLE);
            }
        } else if (lastCmd == Command.CHARGE) {
            dbManager.doStopReturnCharge();
        } else if (lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED) {
            dbManager.doStopClean();
        }
        lastCmd = Command.PAUSE;
    }

    /**
     * Returns the status text that the command behind a view id would show while running;
     * controllerOrder(RadioButton) compares it with the current text to tell whether that command
     * is already active. Unknown ids give IDLE.
     */
    private String getCommandStr(int ViewId) {
        String statue = "";
        switch (ViewId) {
        case R.id.to_right:
            statue = getString(R.string.IDLE);
            break;
        case R.id.bottom:
            statue = getString(R.string.IDLE);
            break;
        case R.id.left:
            statue = getString(R.string.IDLE);
            break;
        case R.id.top:
            statue = getString(R.string.MANUAL_CLEAN);
            break;
        case R.id.auto:
            statue = getString(R.string.AUTO_CLEAN);
            break;
        case R.id.singleroom:
            statue = getString(R.string.SINGLE_ROOM);
            break;
        case R.id.border:
            statue = getString(R.string.BORDER);
            break;
        case R.id.fixed:
            statue = getString(R.string.SPOT_CLEAN);
            break;
        case R.id.charge:
            statue = getString(R.string.GO_CHARGING);
            break;
        default:
            statue = getString(R.string.IDLE);
            break;
        }

        return statue;
    }

    /**
     * If the status text differs from the button's running text, the button is unchecked (a later
     * report checks it through currentOrderStatue), any manual move is stopped, and the matching
     * command is sent. If it matches, that command is running and the tap stops it. With the
     * border text showing, tapping border calls stop() and tapping auto sends AUTO.
     */
    private void controllerOrder(RadioButton rdView) {
        String statue = current_statue_tv.getText().toString();
        if (!statue.equals(getCommandStr(rdView.getId()))) {
            rdView.setChecked(false);
            if (lastCmd == Command.BACKWARD || lastCmd == Command.FORWARD || lastCmd == Command.LEFT
                    || lastCmd == Command.RIGHT) {
                dbManager.moveStopStraight();
                resetMidController();
                setStartStatue(false);
            }
            switch (rdView.getId()) {
            case R.id.auto: // 自动清洁
                controllerOrder(Command.AUTO);
                break;
            case R.id.border: // 沿边清洁
                controllerOrder(Command.BORDER);
                break;
            case R.id.fixed: // 定点清洁
                controllerOrder(Command.FIXED);
                break;
            case R.id.charge: // 回充电座
                controllerOrder(Command.CHARGE);
                break;
            default:
                break;
            }
        } else {
            if (statue.equals(getString(R.string.IDLE)) || statue.equals(getString(R.string.Did_not_get_to_the_value))
                    || !statue.equals(getCommandStr(rdView.getId()))) {
                // Unchecks the tapped radio button when the stop is for a state shown as idle or
                // not yet known.
                if (rdView.isChecked()) {
                    rdView.setChecked(false);
                }

            }
            stop();
        }
    }

    // 移动操作时的指令见效与执行
    private void operDirection(Command command) {
        // A charging or cleaning run is stopped before the move is sent. The status text is set
        // locally at once, manual cleaning for FORWARD and idle for the rest, matching what
        // getCommandStr gives for the top and other direction ids.
        if (lastCmd == Command.CHARGE) {
            if (dbManager != null) {
                dbManager.doStopReturnCharge();
            }

        } else if (lastCmd == Command.AUTO || lastCmd == Command.BORDER || lastCmd == Command.FIXED) {
            if (dbManager != null) {
                dbManager.doStopClean();
            }
        }

        if (current_statue_tv != null) {
            if (command == Command.FORWARD) {
                currentStatueStr = getString(R.string.MANUAL_CLEAN);
                current_statue_tv.setText(R.string.MANUAL_CLEAN);
            } else {
                currentStatueStr = getString(R.string.IDLE);
                current_statue_tv.setText(R.string.IDLE);
            }
        }
        controllerOrder(command);
    }

    // 移动指令
    private void controllerOrder(Command command) {
        // lastCmd is updated before the log and the send, so reports arriving afterwards compare
        // against the new command. Each command writes its own log type and calls the matching
        // manager method; PAUSE only changes lastCmd.
        lastCmd = command;
        if (command == Command.LEFT) { // LEFT
            setOperLog("04");
            dbManager.moveLeftStraight();
        } else if (command == Command.RIGHT) { // RIGHT
            setOperLog("05");
            dbManager.moveRightStraight();
        } else if (command == Command.FORWARD) { // FORWARD
            setOperLog("01");
            dbManager.moveUpStraight();
        } else if (command == Command.BACKWARD) { // BACKWARD
            setOperLog("03");
            dbManager.moveDownStraight();
        } else if (command == Command.AUTO) { // 自动清扫
            setOperLog("08");
            dbManager.doClean();
        } else if (command == Command.BORDER) { // 沿边清扫
            setOperLog("14");
            dbManager.doBorderClean();
        } else if (command == Command.FIXED) { // 定点清扫
            setOperLog("10");
            dbManager.doSpotClean();
        } else if (command == Command.CHARGE) { // 返回充电座
            setOperLog("07");
            dbManager.doReturnCharge();
        }
    }

    /**
     * Picks the reset for the skin that onResume inflated; calling the other one would touch views
     * from the layout that is not shown.
     */
    private void resetMidController() {
        if (skinFlag == KAWAYI) {
            resetKawayiController();
        } else {
            resetIronmanController();
        }
    }

    /**
     * Unchecks and untags every bottom button except index curFlag; -1 matches none, so all are
     * cleared. The pause image gets its pause icon but keeps its tag, so callers wanting the play
     * state follow with setStartStatue(false).
     */
    private void resetBottomButton(int curFlag) {
        for (int j = 0; j < bottomButtons.length; j++) {
            if (j != curFlag) {
                bottomButtons[j].setTag("0");
                bottomButtons[j].setChecked(false);

            }
        }
        if (skinFlag == KAWAYI) {
            pauseImage.setImageResource(R.drawable.pause_selector_kawayi);
        } else {
            pauseImage.setImageResource(R.drawable.pause_selector_ironman);

        }
    }

    /**
     * A new MediaPlayer per tap, released from its completion listener, so overlapping taps each
     * play their own sound.
     */
    private void playButtonSound() {
        if (isSoundOpen) {
            final MediaPlayer player = MediaPlayer.create(this, R.raw.press_button);
            player.setLooping(false);
            player.start();
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    /*--------------------------点击事件--------------------------*/
    public void back(View v) {
        // Finishes first, then applies the right-side exit transition to this activity.
        finish();
        ActivityTrans.rightOutAnimation(this);
    }

    /**
     * Opens the settings screen; on return onResume rebuilds the layout with the saved skin.
     */
    public void title_right(View v) {
        startActivity(new Intent(this, MarvelSettingActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Only alarm_tip registers this activity as its click listener.
        if (v.getId() == R.id.alarm_tip) {
            startActivity(new Intent(MarvelControllerActivity.this, AppointmentActivity.class));
        }
    }

    /**
     * Runs on the Timer thread every 3 seconds. Each run asks for at most one missing report, in
     * the order battery, charger status, schedules, clean status, and counts itself; the poll
     * stops once all four have arrived or after 3 counted runs. If only the battery report is
     * back, the first run asks for charger status.
     */
    class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            if ((batteryed && cleanScheduleInfosed && chargerStatused && onGetCleanReported)
                    || count_getStatue >= 3) {
                stopGet();
            } else {
                if (!batteryed) {
                    dbManager.getBattery();
                } else if (!chargerStatused) {
                    dbManager.getChargeStatus();
                } else if (!cleanScheduleInfosed) {
                    dbManager.getCleanSchdule();
                } else if (!onGetCleanReported) {
                    dbManager.getCleanStatus();
                }
                count_getStatue++;
            }
        }
    }

    /**
     * Shows a tip whenever a connectivity change leaves no connection; reconnecting shows nothing.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mContext != null && !IfNetworkConnection.ifNetworkConnection(mContext)) {
                InteractivePrompt.tip(mContext, getString(R.string.net_not_conned));
            }
        }
    }

    /**
     * Buffer reused by setOperLog on each call; the upload sends a copy of it.
     */
    private List<OperationLog> OperationLogList_toHandle = new ArrayList<OperationLog>();
}
