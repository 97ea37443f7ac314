/*
 * Wires up a slide-out side menu inside an existing view: the constructor reads the first user's
 * name, birth date, point balance and member count from the local database into the menu header,
 * then registers this one object as the click listener for the menu rows, icons and header
 * buttons. onClick maps the tapped view id to an Intent, mostly to GuideUnseSub with a "mode"
 * string, some of which carry an encrypted device id. After a tap that reaches the switch it can
 * set an activity result, finish the host activity and close the menu, depending on flags the host
 * sets beforehand through cmdSetActivityResult, cmdSetAcitivityFinish and setGum.
 */
package com.alvitia.guideunse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

public class LeftMenuSetting implements View.OnClickListener {
	Context context;
	View view;
	AlertDialog.Builder builder;
	ImageView iv_home_button, iv_setting_button;
	TextView tv_name1,tv_birth, tv_point1, tv_name_edit, tv_chare_point
    ,tv_sidemenu01
    ,tv_sidemenu02
    ,tv_sidemenu03
    ,tv_sidemenu04
    ,tv_sidemenu05
    ,tv_sidemenu06;
	ImageView iv_sidemenu01
            ,iv_sidemenu02
            ,iv_sidemenu03
            ,iv_sidemenu04
            ,iv_sidemenu05
            ,iv_sidemenu06
    	;
	RelativeLayout rl_main2, rl_main3
		, rl_main4
		, rl_main5
		, rl_main6
		, rl_main7
		, rl_main8
		, rl_main9
		, rl_main10_1
		, rl_main11
		, rl_main12
		, rl_main13	//-현재버전_체크
		, rl_main15
		, rl_main17
		, rl_main19
		, rl_main20
		, rl_main10;
	/**
	 * Reused for the three constructor queries and set to null afterwards; no other method reads
	 * it.
	 */
	Cursor cursor;
	AppConfig aconfig;
	GuideUnseMain gum;
	AppCompatActivity activity;
	Intent intent;
	
	private final int SHUT_DOWN = 4;
	/**
	 * Both start false, so a tap only starts the target screen unless the host opts in through the
	 * two cmd methods.
	 */
	Boolean setResult = false, activityFinish = false;
	ImageView iv_icon_new;
	/**
	 * _id and memberCount stay 0 when their queries return no row or fail; both are later sent as
	 * extras by the name-edit button.
	 */
	int _id = 0, memberCount = 0;
	/**
	 * Turned on only by setGum, which also supplies the GuideUnseMain whose menu toggle runs after
	 * each tap.
	 */
	boolean autoClose = false;

	/**
	 * Expects view to contain every id looked up below; findViewById returns null for a missing
	 * id, and the following setText or setOnClickListener call would then throw.
	 */
	public LeftMenuSetting(View view, SQL_DBHandler mDbHandler, Context context) {
		this.view = view;
		this.context = context;
		this.aconfig = AppConfig.getInstance();

		iv_home_button = (ImageView) view.findViewById(R.id.iv_home_button);
		iv_setting_button = (ImageView) view.findViewById(R.id.iv_setting_button);
		tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
		tv_birth = (TextView) view.findViewById(R.id.tv_birth);
		tv_point1 = (TextView) view.findViewById(R.id.tv_point1);
		
		try {
			String[] userDataArgs = { "1" };
			cursor = mDbHandler.selectData(aconfig.getSql(userDataArgs, 1));
			// Only the first row is read; with no row the header keeps its layout text and _id
			// stays 0.
			if (cursor.moveToNext()) {
				_id = cursor.getInt(0);
				tv_name1.setText(cursor.getString(cursor.getColumnIndex("user_name")));
				// A user_solunar value of 1 selects the solar birth date, any other value the
				// lunar one; either is shown wrapped in parentheses.
				if (cursor.getInt(cursor.getColumnIndex("user_solunar")) == 1 ) {
					tv_birth.setText("("+cursor.getString(cursor.getColumnIndex("user_solar_birthdate"))+")");
				} else {
					tv_birth.setText("("+cursor.getString(cursor.getColumnIndex("user_lunar_birthdate"))+")");
				}
			}
			cursor.close();
		} catch (Exception e) {
			// A failing query is only logged, so construction continues and the menu still builds
			// with default values.
			Log.d("#@#", "1 database error");
			e.printStackTrace();
		}

		try {
			cursor = mDbHandler.selectData(aconfig.getSql(null, 0));
			if (cursor.moveToNext()) {
				// The integer balance is stored in AppConfig as is; for display it is rounded and
				// grouped with the default locale, e.g. 1234567 becomes "1,234,567 P".
				int pointValue = cursor.getInt(cursor.getColumnIndex("pstate_point"));
				String point = String.format("%,d", Math.round(Double.parseDouble("" + pointValue)));
				aconfig.setUserPoint(pointValue);
				tv_point1.setText(point + " P");
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("#@#", "2 database error");
			e.printStackTrace();
		}
		
		try {
			cursor = mDbHandler.selectData(aconfig.getSql(null, 15));
			if (cursor.moveToNext()) {
				// Column 0 of the count query; forwarded to GuideUnseUserAdd by the name-edit
				// button and returned by getMemberCount.
				memberCount = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("#@#", "2 database error");
			e.printStackTrace();
		}
		
		cursor = null;
		
		tv_sidemenu01	=	(TextView) view.findViewById(R.id.tv_sidemenu01);
		tv_sidemenu02	=	(TextView) view.findViewById(R.id.tv_sidemenu02);
		tv_sidemenu03	=	(TextView) view.findViewById(R.id.tv_sidemenu03);
		tv_sidemenu04	=	(TextView) view.findViewById(R.id.tv_sidemenu04);
		tv_sidemenu05	=	(TextView) view.findViewById(R.id.tv_sidemenu05);
		tv_sidemenu06	=	(TextView) view.findViewById(R.id.tv_sidemenu06);
		
		
		iv_sidemenu01	=	(ImageView) view.findViewById(R.id.iv_sidemenu01);
		iv_sidemenu02	=	(ImageView) view.findViewById(R.id.iv_sidemenu02);
		iv_sidemenu03	=	(ImageView) view.findViewById(R.id.iv_sidemenu03);
		iv_sidemenu04	=	(ImageView) view.findViewById(R.id.iv_sidemenu04);
		iv_sidemenu05	=	(ImageView) view.findViewById(R.id.iv_sidemenu05);
		iv_sidemenu06	=	(ImageView) view.findViewById(R.id.iv_sidemenu06);
		
		iv_icon_new = (ImageView)view.findViewById(R.id.iv_icon_new);

		// A positive coupon count shows the new-badge icon; INVISIBLE rather than GONE keeps its
		// space in the layout.
		if(aconfig.getCouponCount() > 0){
			iv_icon_new.setVisibility(View.VISIBLE);
		}else{
			iv_icon_new.setVisibility(View.INVISIBLE);
		}

		// Each menu entry is clickable through both its label and its icon, and onClick maps each
		// label/icon pair to the same case.
		tv_sidemenu01.setOnClickListener(this);
		tv_sidemenu02.setOnClickListener(this);
		tv_sidemenu03.setOnClickListener(this);
		tv_sidemenu04.setOnClickListener(this);
		tv_sidemenu05.setOnClickListener(this);
		tv_sidemenu06.setOnClickListener(this);
		
		iv_sidemenu01.setOnClickListener(this);
		iv_sidemenu02.setOnClickListener(this);
		iv_sidemenu03.setOnClickListener(this);
		iv_sidemenu04.setOnClickListener(this);
		iv_sidemenu05.setOnClickListener(this);
		iv_sidemenu06.setOnClickListener(this);

		// The home button has no case in onClick, so tapping it only runs the result, finish and
		// close steps after the switch.
		iv_home_button.setOnClickListener(this);
		iv_setting_button.setOnClickListener(this);

		tv_name_edit = (TextView) view.findViewById(R.id.tv_name_edit);
		tv_chare_point = (TextView) view.findViewById(R.id.tv_chare_point);

		rl_main4	=	(RelativeLayout)view.findViewById(R.id.rl_main4);
		rl_main5	=	(RelativeLayout)view.findViewById(R.id.rl_main5);
		rl_main6	=	(RelativeLayout)view.findViewById(R.id.rl_main6);
		rl_main7	=	(RelativeLayout)view.findViewById(R.id.rl_main7);
		rl_main8	=	(RelativeLayout)view.findViewById(R.id.rl_main8);
		rl_main9	=	(RelativeLayout)view.findViewById(R.id.rl_main9);
		rl_main10_1	=	(RelativeLayout)view.findViewById(R.id.rl_main10_1);
		rl_main11	=	(RelativeLayout)view.findViewById(R.id.rl_main11);
		rl_main12	=	(RelativeLayout)view.findViewById(R.id.rl_main12);
		rl_main13	=	(RelativeLayout)view.findViewById(R.id.rl_main13);
		rl_main15	=	(RelativeLayout)view.findViewById(R.id.rl_main15);
		rl_main17	=	(RelativeLayout)view.findViewById(R.id.rl_main17);
		rl_main19	=	(RelativeLayout)view.findViewById(R.id.rl_main19);
		rl_main20	=	(RelativeLayout)view.findViewById(R.id.rl_main20);
		
		tv_name_edit.setOnClickListener(this);
		tv_chare_point.setOnClickListener(this);
		rl_main4.setOnClickListener(this);
		rl_main5.setOnClickListener(this);
		rl_main6.setOnClickListener(this);
		rl_main7.setOnClickListener(this);
		rl_main8.setOnClickListener(this);
		rl_main9.setOnClickListener(this);
		rl_main10_1.setOnClickListener(this);
		rl_main11.setOnClickListener(this);
		rl_main12.setOnClickListener(this);
		rl_main13.setOnClickListener(this);
		rl_main15.setOnClickListener(this);
		rl_main17.setOnClickListener(this);
		// rl_main17 gets a listener but is then hidden with GONE, so taps do not reach its onClick
		// case while it stays hidden.
		rl_main17.setVisibility(View.GONE);
		rl_main19.setOnClickListener(this);
		rl_main20.setOnClickListener(this);
			
	}
	
	/**
	 * Call this when the menu lives in GuideUnseMain, so each tap also toggles the slide animation
	 * to close the menu.
	 */
	public void setGum(GuideUnseMain gum) {
		this.autoClose = true;
		this.gum = gum;
	}
	
	/**
	 * Accepts a decimal string, e.g. "2500.6" rounds to 2501 and shows "2,501 P"; a non-numeric
	 * string makes Double.parseDouble throw NumberFormatException. Unlike the constructor, it does
	 * not update AppConfig's stored point.
	 */
	public void setPoint(String point) {
		String pointStr = String.format("%,d", Math.round(Double.parseDouble(point)));
		tv_point1.setText(pointStr + " P");
	}
	
	/**
	 * When true, every handled tap finishes the host, so context must then be an AppCompatActivity
	 * because onClick casts it.
	 */
	public void cmdSetAcitivityFinish(Boolean setFinish) {
		this.activityFinish = setFinish;
	}
	
	/**
	 * activity must be non-null whenever setActivityResult is true, since onClick calls setResult
	 * on it.
	 */
	public void cmdSetActivityResult(Boolean setActivityResult, AppCompatActivity activity) {
		this.setResult = setActivityResult;
		this.activity = activity;
	}
	
	public int getMemberCount() {
		return memberCount;
	}

	@Override
	public void onClick(View v) {
		// While getMemberZero is true, any tap opens the user registration screen with memberCount
		// 0 and a toast, and the result, finish and close steps are skipped.
		if (aconfig.getMemberZero()) {
			Intent intentTmp = new Intent(context, GuideUnseUserAdd.class);	// 회원전환페이지로 이동
			intentTmp.putExtra("memberCount", 0);
			context.startActivity(intentTmp);
			Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
		} else {
			switch(v.getId()) {

				case R.id.iv_setting_button :
					intent = new Intent(context, GuideUnseSetting.class);
					context.startActivity(intent);
					break;

				case R.id.tv_name_edit:
					intent = new Intent(context, GuideUnseUserAdd.class);
					// userKey is the _id read from the first user row, or 0 when that query found
					// no row.
					intent.putExtra("userKey", _id);
					intent.putExtra("memberCount", memberCount);
					context.startActivity(intent);
					break;

				case R.id.tv_chare_point:
					intent = new Intent(context, GuideUnsePointCharge.class);
					context.startActivity(intent);
					break;


				case R.id.rl_main4:
					intent = new Intent(context, GuideUnseSub.class);
					// GuideUnseSub receives a single "mode" string extra, which in other cases
					// carries further key=value pairs joined with ampersands.
					intent.putExtra("mode", "49");
					context.startActivity(intent);
					break;

				case R.id.rl_main5:
					intent = new Intent(context, GuideUnseNoleter.class);
					context.startActivity(intent);
					break;

				case R.id.rl_main6:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "69&acode=LF034");
					context.startActivity(intent);
					break;

				case R.id.iv_sidemenu01:
				case R.id.tv_sidemenu01:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "3&code2=5");
					context.startActivity(intent);
					break;
				
				case R.id.iv_sidemenu02:
				case R.id.tv_sidemenu02:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "3&code2=4");
					context.startActivity(intent);
					break;
				
				case R.id.iv_sidemenu03:
				case R.id.tv_sidemenu03:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "62");
					context.startActivity(intent);
					break;
				
				case R.id.iv_sidemenu04:
				case R.id.tv_sidemenu04:
					intent = new Intent(context, GuideUnseSub.class);
					String getEscapeEncodeKey1 = "52";
					// When AppConfig still holds an empty device id, it is loaded from the
					// database on demand; the handler is opened only for this and closed right
					// after.
					if ("".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler mDbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(mDbHandler);
						mDbHandler.close();
					}
					try {
						// the encrypted, escaped device id is passed as user_key
						getEscapeEncodeKey1 = "52&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If encryption or escaping threw, the mode stays plain "52" with no user_key.
					intent.putExtra("mode", getEscapeEncodeKey1);
					context.startActivity(intent);
					break;

				case R.id.iv_sidemenu05:
				case R.id.tv_sidemenu05:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "80");
					context.startActivity(intent);
					break;

				case R.id.iv_sidemenu06:
				case R.id.tv_sidemenu06:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "33");
					context.startActivity(intent);
					break;
					
				case R.id.rl_main7:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "7");
					context.startActivity(intent);
					break;

				case R.id.rl_main8:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "3&code1=6&code2=0");
					context.startActivity(intent);
					break;
	    	
				case R.id.rl_main9:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "3&code2=2");
					context.startActivity(intent);
					break;

				case R.id.rl_main10_1:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "102");
					context.startActivity(intent);
					break;

				case R.id.rl_main11:
					// Same steps as the sidemenu04 case: base mode "31", extended with the
					// encrypted, escaped device id, or left bare if that step throws.
					String getEscapeEncodeKey2 = "31";
					if ("".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler mDbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(mDbHandler);
						mDbHandler.close();
					}
					try {
						getEscapeEncodeKey2 = "31&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", getEscapeEncodeKey2);
					context.startActivity(intent);
					break;

				case R.id.rl_main12:
					// Same device-id pattern with base mode "39".
					String getEscapeEncodeKey3 = "39";
					if ("".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler mDbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(mDbHandler);
						mDbHandler.close();
					}
					try {
						getEscapeEncodeKey3 = "39&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", getEscapeEncodeKey3);
					context.startActivity(intent);
					break;

				case R.id.rl_main13:// 최신버전 체크
					intent = new Intent(context, GuideUnseVersionCheck.class);
					context.startActivity(intent);
					break;
				
				case R.id.rl_main15:
					// Same device-id pattern with base mode "37".
					String getEscapeEncodetmpKey5 = "37";
					if ("".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler mDbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(mDbHandler);
						mDbHandler.close();
					}
					try {
						getEscapeEncodetmpKey5 = "37&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", getEscapeEncodetmpKey5);
					context.startActivity(intent);
					break;

				case R.id.rl_main17:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "3&code2=6");
					context.startActivity(intent);
					break;

				case R.id.rl_main19:
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", "91");
					context.startActivity(intent);
					break;

				case R.id.rl_main20:
					// Same device-id pattern with base mode "97".
					String getEscapeEncodetmpKey8 = "97";
					if ("".equals(aconfig.getUserInfoDeviceId())) {
						SQL_DBHandler mDbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(mDbHandler);
						mDbHandler.close();
					}
					try {
						getEscapeEncodetmpKey8 = "97&user_key=" + new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent = new Intent(context, GuideUnseSub.class);
					intent.putExtra("mode", getEscapeEncodetmpKey8);
					context.startActivity(intent);
					break;
			}

			// Set before finish below, because an activity's result has to be set before finish
			// for its caller to receive it.
			if (setResult) {
				activity.setResult(Activity.RESULT_OK);
			}
			// Runs after any tap that reached the switch, including ids with no case, such as the
			// home button.
			if (activityFinish) {
				((AppCompatActivity)context).finish();
			}
			
			// Closes the slide menu through GuideUnseMain; active only after setGum.
			if (autoClose) {
				gum.menuLeftSlideAnimationToggle();
			}
		}
	}	
}
