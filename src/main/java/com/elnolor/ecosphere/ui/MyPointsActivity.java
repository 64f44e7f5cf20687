/*
 * Shows the signed-in user's points screen. On each resume it reads the global user, fills in the
 * available points, level and growth value, builds the grid of level privileges and sends a POST
 * for the level group list. When that request succeeds, needPointToUpgrade finds the user's level
 * in the returned list to work out the growth still needed and the next level's name.
 * setMy_points_tips then shows that as colored HTML. If no global user is set the views stay
 * unfilled, and clicks open the earning, redemption and record screens.
 */
package com.elnolor.ecosphere.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.R;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.globaldata.GlobalInfo;
import com.elnolor.ecosphere.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.util.IntegralRules;
import com.elnolor.ecosphere.xianbot.entity.CommonListReply;
import com.elnolor.ecosphere.xianbot.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class MyPointsActivity extends CommonActivity implements View.OnClickListener{
	
	private GridView levelGrid;
	private TextView my_points_tips;
	private Context mContext;
	private User user;
	private TextView available_integral;
	private String available_integralStr = "0";
	private TextView membership_grade;
	private String membership_gradeStr = "注册会员";
	private TextView growth_value;
	private String growth_valueStr = "0";
	/**
	 * Growth still needed to reach the next level, set by needPointToUpgrade; it is set to 0 when
	 * the user is on the last listed level or the level is not in the group list.
	 */
	private int pointsToNextLevel = 0;
	private String nextLevelName = "注册会员";
	/**
	 * Level name copied in needPointToUpgrade; setMy_points_tips checks it to choose the top-level
	 * message instead of the upgrade hint.
	 */
	private String my_points_tipsStrCurr = "";
	private QuickAdapter<LevelPermission> myAdapter;

	/**
	 * Replaced on each successful group-list reply; the order matters, because the entry after the
	 * user's level is taken as the next level.
	 */
	private List<CommonListReply.GroupList> groupList = new ArrayList<CommonListReply.GroupList>();
	RequestQueue mQueue ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_points);
	}
	
	@Override
	public void initializes_Ccomponent() {
		mContext = this;
		mQueue  = ((GlobalApplication)getApplication()).getmQueue();
	}
	
	/**
	 * Views shown or hidden in onResume by comparing their index with the benefit count for the
	 * current level.
	 */
	private List<View> memberBenefitsList = new ArrayList<View>();
	
	@Override
	protected void onResume() {
		super.onResume();
		user = GlobalInfo.getInstance().getUser();
		// Sets mContext and mQueue before getGroupList and the adapter below use them; it runs
		// again on every resume.
		initializes_Ccomponent();
		if(user != null){
			//可用积分
			available_integral = (TextView)findViewById(R.id.available_integral);
			available_integralStr = user.getUserInfo().point;
			available_integral.setText(available_integralStr);
			//会员等级
			membership_grade = (TextView)findViewById(R.id.membership_grade);
			membership_gradeStr = user.getUserInfo().level;
			membership_grade.setText(membership_gradeStr);
			//成长值
			growth_value = (TextView)findViewById(R.id.growth_value);
			growth_valueStr = user.getUserInfo().exp;
			// When exp is missing, growth falls back to the point value, so both texts show the
			// same number.
			growth_valueStr = growth_valueStr == null ? user.getUserInfo().point:growth_valueStr;
			growth_value.setText(String.format(getString(R.string.Growth_value), growth_valueStr));
            //need_Growth_value
            my_points_tips = (TextView)findViewById(R.id.my_points_tips);
			findViewById(R.id.to_redeem).setOnClickListener(this);
			findViewById(R.id.for_points).setOnClickListener(this);
			// The request is asynchronous, so the tip text is set only after a successful reply;
			// on failure the tip view is left as it was.
			getGroupList();
			//会员特权
			levelGrid = (GridView)findViewById(R.id.levelGrid);
			int count = IntegralRules.getMemberBenefits(membership_gradeStr);
			for(int i=0; i<memberBenefitsList.size(); i++){
				// Index i is shown while i <= count, so a count of 2 makes views 0, 1 and 2
				// visible, one more than the count.
				if(count >= i){
					memberBenefitsList.get(i).setVisibility(View.VISIBLE);
				}else{
					memberBenefitsList.get(i).setVisibility(View.INVISIBLE);
				}
			}
			List<LevelPermission> levelPermissions = getPermission(membership_gradeStr);
			myAdapter = new QuickAdapter<MyPointsActivity.LevelPermission>(mContext, R.layout.item_mypoint_level,levelPermissions) {
				@Override
				protected void convert(BaseAdapterHelper helper,LevelPermission item) {
					TextView tv = helper.getView(R.id.permission_tv);
					helper.setText(R.id.permission_tv, item.text);
					Drawable pic = MyPointsActivity.this.getResources().getDrawable(item.picRes);
					// Bounds must be set before setCompoundDrawables, because that call uses the
					// drawable's current bounds and an unbounded icon would have zero size.
					pic.setBounds(0,0,pic.getMinimumWidth(),pic.getMinimumHeight());
					tv.setCompoundDrawables(null, pic, null, null);
				}
			};
			levelGrid.setAdapter(myAdapter);
		}
	}

	/**
	 * One privilege cell in the grid: the drawable id used as the top icon and the label text.
	 */
	public class LevelPermission{
		private int picRes;
		private String text;
		public LevelPermission(int picRes,String text){
			this.picRes = picRes;
			this.text = text;
		}
	}

	/**
	 * Builds the twelve privileges in a fixed order and returns a subList view of them chosen by
	 * level name. For example, 银牌会员 gets subList(1,6), indices 1 to 5, which is five items
	 * starting at 评价奖励. 注册会员 gets the first three, and a null or unknown level gets the same
	 * eleven items as 皇冠会员.
	 */
	public List<LevelPermission> getPermission(String level){

		LevelPermission reward_new_gift_bag = new LevelPermission(R.drawable.reward_new_gift_bag,"新人礼包");
		LevelPermission reward_evaluation = new LevelPermission(R.drawable.evaluation_reward,"评价奖励");
		LevelPermission reward_share = new LevelPermission(R.drawable.reward_share,"分享奖励");
		LevelPermission reward_package_mail_motion = new LevelPermission(R.drawable.reward_package_mail_motion,"顺丰包邮");
		LevelPermission reward_points = new LevelPermission(R.drawable.reward_points,"积分兑换");
		LevelPermission reward_fix = new LevelPermission(R.drawable.reward_fix,"维修预约");
		LevelPermission reward_exclusive_machine_price = new LevelPermission(R.drawable.reward_exclusive_machine_price,"机器专享价");
		LevelPermission reward_accessories_privileged_price = new LevelPermission(R.drawable.reward_accessories_privileged_price,"配件专享价");
		LevelPermission reward_exclusive_activities = new LevelPermission(R.drawable.reward_exclusive_activities,"专享活动");
		LevelPermission reward_after_shipping = new LevelPermission(R.drawable.reward_after_shipping,"售后运费");
		LevelPermission reward_birthday_gift_bag = new LevelPermission(R.drawable.reward_birthday_gift_bag,"生日礼包");
		LevelPermission reward_shopping_double_integral = new LevelPermission(R.drawable.reward_shopping_double_integral,"购物双倍积分");

		List<LevelPermission> levelPermissions = new ArrayList<LevelPermission>();
		levelPermissions.add(reward_new_gift_bag);
		levelPermissions.add(reward_evaluation);
		levelPermissions.add(reward_share);
        levelPermissions.add(reward_package_mail_motion);

        levelPermissions.add(reward_points);
		levelPermissions.add(reward_fix);
		levelPermissions.add(reward_exclusive_machine_price);
		levelPermissions.add(reward_accessories_privileged_price);
		levelPermissions.add(reward_exclusive_activities);
		levelPermissions.add(reward_after_shipping);
		levelPermissions.add(reward_birthday_gift_bag);
		levelPermissions.add(reward_shopping_double_integral);

		if("注册会员".equals(level)){
			return levelPermissions.subList(0,3);
		}else if("银牌会员".equals(level)){
            return levelPermissions.subList(1,6);
        }else if("金牌会员".equals(level)){
            return levelPermissions.subList(1,9);
        }else if("钻石会员".equals(level)){
            return levelPermissions.subList(1,10);
        }else if("皇冠会员".equals(level)){
            return levelPermissions.subList(1,12);
        }
        else{
			return levelPermissions.subList(1,12);
		}

	}

	private void setMy_points_tips(){
		// At 皇冠会员 only the max-level message is shown; otherwise four font-tagged pieces are
		// joined: the still-need text, the needed growth in the highlight color, the upgrade-to
		// text and the next level name.
		if("皇冠会员".equals(my_points_tipsStrCurr)){
			StringBuffer my_points_tipsStr = new StringBuffer();
			String color_red = "#F2A92E";
			my_points_tipsStr.append("<font color='" + color_red + "'>"+ getString(R.string.need_Growth_max_value)+"</font>");
			my_points_tips.setText(Html.fromHtml(my_points_tipsStr.toString()));
		}else{
			StringBuffer my_points_tipsStr = new StringBuffer();
			String color_red = "#F2A92E";
			String color_black = "#233745";
			my_points_tipsStr.append("<font color='" + color_black + "'>"+ getString(R.string.Still_need)+"</font>");
			my_points_tipsStr.append("<font color='" + color_red + "'>"+ String.format(getString(R.string.need_Growth_value), String.valueOf(pointsToNextLevel))+"</font>");
			my_points_tipsStr.append("<font color='" + color_black + "'>"+ getString(R.string.Upgrade_to)+"</font>");
			my_points_tipsStr.append("<font color='" + color_black + "'>"+ nextLevelName +"</font>");
			my_points_tips.setText(Html.fromHtml(my_points_tipsStr.toString()));
		}
	}

	public void title_right(View v){
		startActivity(new Intent(mContext, IntegralRecordActivity.class));
	}
	
	public void back(View v){
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.for_points:
			startActivity(new Intent(mContext, ForPointsActivity.class));
			break;
		case R.id.to_redeem:
			startActivity(new Intent(mContext, IntegralConsumablesForActivity.class));
			break;

		default:
			break;
		}
	}
	
	private void getGroupList() {
		// The POST sends no parameters. needPointToUpgrade must run before setMy_points_tips,
		// because the tip reads the fields it sets.
		NetworkThread.getInstance().commit(mContext, mQueue, Method.POST, "https://app-server.example:8082/ESTCloud/ESTCloud_IT_getgrouplist", null, false, new NetworkThread.ReqCallBack() {

			@Override
			public void success(String data) {
				CommonListReply commonReply = CommonListReply.fromJson(data, CommonListReply.GroupList.class);
				groupList = commonReply.getData_list();
				needPointToUpgrade();
				setMy_points_tips();
			}

			@Override
			public void fail(String data) {
			}
		});
	}

	/**
	 * Does a linear search of groupList by groupName. For example, if the match has maxExp 499 and
	 * growth is "120", then 499 + 1 - 120 = 380 still needed, and the next name comes from entry
	 * i+1. With a null groupList the previous values are kept, and the growth string must parse as
	 * an integer.
	 */
	private void needPointToUpgrade(){
		String currGroupLevel = user.getUserInfo().level;
		String currExp = growth_valueStr;
		Log.i("Need Point To UpGrade","1000px------------>>"+currGroupLevel+"------------->"+currExp);
		my_points_tipsStrCurr = currGroupLevel;
		if(groupList!=null){
			for(int i = 0; i < groupList.size(); i++){
				if(groupList.get(i).groupName.equals(currGroupLevel)){
					if((i +1)< groupList.size()) {
						pointsToNextLevel = groupList.get(i).maxExp + 1 - Integer.valueOf(currExp);
						nextLevelName = groupList.get(i + 1).groupName;
						return;
					}else{
						// The matched level is the last entry, so there is no next level and the
						// tip shows the user's own level.
						pointsToNextLevel = 0;
						nextLevelName = currGroupLevel ;
						return;
					}
				}
			}
			// Reached only when no group name matched the user's level.
			pointsToNextLevel = 0;
			nextLevelName = currGroupLevel ;

		}
	}
}
