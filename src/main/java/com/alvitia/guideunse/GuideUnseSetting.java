/*
 * Runs the settings screen, where the user switches in-app push and the daily fortune alarm on or
 * off, picks the alarm time, and opens profile, guide, feedback, event and point pages. onCreate
 * reads the stored alarm time into mHour and mMinute; the alarm toggle, the time dialog and
 * updateDb all reuse those two fields. Each switch is saved through AppConfig with a briefly
 * opened SQL_DBHandler. Two background tasks call the server: one reports the push choice, and the
 * other fetches points and event flags for the menu markers. Child screens are started with
 * GO_HOME, and an OK result from any of them finishes this screen as well.
 */
package com.alvitia.guideunse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GuideUnseSetting extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    WebView mWeb;
	WebView wv1;
	private final String TAG = "GuideUnseSetting";
	/**
	 * Request code for every child activity started here; onActivityResult uses it to pass an OK
	 * result back up the chain.
	 */
	private final int GO_HOME = 2;
	ImageView trSetting10New, trSetting11New;
	boolean webFlag = true;
	final Handler handler = new Handler();
	//slide
	private int panelWidth;
	/**
	 * Static, so the open or closed state of each side menu is shared by all instances of this
	 * screen; onStop closes only the left one.
	 */
	private static boolean isLeftExpanded;
	public static boolean isRightExpanded;
	/** The view of the left menu panel */
	private LinearLayout leftMenuPanel;
	/** The layout parameters of the sliding panel */
	private FrameLayout.LayoutParams slidingPanelParameters;
	/** The layout parameters of the left menu panel */
	private FrameLayout.LayoutParams leftMenuPanelParameters;
	/** The sliding panel */
	private LinearLayout slidingPanel;
	LeftMenuSetting lms;
	/** Device metrics used to figure out bounds */
	private DisplayMetrics metrics;
	//spinner
	Spinner spinner_hour, spinner_minute;
	AlertDialog.Builder builder;
	/**
	 * The code treats the stored hour and minute as spinner positions and the spinner positions as
	 * the values, so hour 7 selects position 7 and position 7 is read back as hour 7.
	 */
	int mHour = 0;   //앱시작시 일진알람 시간
	int mMinute = 0; //앱시작시 일진알람 분
	AppConfig aconfig;
	EscapeUnescape eu;
	GuideUnseUserDataSet guuds;
	String[] userCheckValue;
	//ui-settting
	TextView tvSetting1, tvSetting1_1, tvSetting1_2;
	TableRow trSetting1, trSetting1_1, trSetting1_2, trSetting2, trSetting3, trSetting4, trSetting5;
	TableRow trSetting6, trSetting7, trSetting8, trSetting9, trSetting10, trSetting11;
    View ic_leftslidemenu, vSetting1_2;
	SQL_DBHandler dbHandler;
    Intent intent;
	/**
	 * Escaped, encrypted device id that is sent as user_key to the web pages and to the point
	 * check; it stays empty if encryption throws in onCreate.
	 */
	String android_key = "";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_unse_setting);
		aconfig = AppConfig.getInstance();
		
		BottomMenuBar bbar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
		bbar.cmdSetAcitivityFinish(true);
		bbar.cmdSetButtonOn(4);

		
		tvSetting1_2 = (TextView) findViewById(R.id.tv_setting1_2);
		dbHandler = SQL_DBHandler.open(this);
		try {
			// The stored time is unpadded "H:M", as written by updateDb; for example "7:30" splits
			// into mHour=7 and mMinute=30. If no row exists, both stay 0.
			Cursor cursor = dbHandler.selectData(aconfig.getSql(null, 0)); //일진알림시간설정 
			if(cursor.moveToNext()){
				String unseTime = cursor.getString(cursor.getColumnIndex("today_push_time"));
				mHour = Integer.parseInt(unseTime.split(":")[0]);
				mMinute = Integer.parseInt(unseTime.split(":")[1]);
				tvSetting1_2.setText(aconfig.pad(mHour) + ":" + aconfig.pad(mMinute) + "      >");
			}
			cursor.close();
		} catch (Exception e) {
			Log.d(TAG, "1database error");
		}
		
		// The device id must be filled in before the encryption below, because android_key is
		// built from it.
		if("".equals(aconfig.getUserInfoDeviceId())) aconfig.setUserInfoDeviceId(dbHandler);
		dbHandler.close();
		
		eu = new EscapeUnescape();
		try {
			StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
			android_key = eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		guuds = new GuideUnseUserDataSet(this); 

		vSetting1_2		= findViewById(R.id.v_setting1_2);
		trSetting1		= (TableRow) findViewById(R.id.tr_setting1);
		trSetting1_1	= (TableRow) findViewById(R.id.tr_setting1_1);
		trSetting1_2	= (TableRow) findViewById(R.id.tr_setting1_2);
		trSetting2		= (TableRow) findViewById(R.id.tr_setting2);
		trSetting3		= (TableRow) findViewById(R.id.tr_setting3);
		trSetting4		= (TableRow) findViewById(R.id.tr_setting4);
		trSetting5		= (TableRow) findViewById(R.id.tr_setting5);
		trSetting6		= (TableRow) findViewById(R.id.tr_setting6);
		trSetting7		= (TableRow) findViewById(R.id.tr_setting7);
		trSetting8		= (TableRow) findViewById(R.id.tr_setting8);
		trSetting9		= (TableRow) findViewById(R.id.tr_setting9);
		trSetting10		= (TableRow) findViewById(R.id.tr_setting10);
		trSetting11		= (TableRow) findViewById(R.id.tr_setting11);
		trSetting10New = (ImageView)findViewById(R.id.tr_setting10_new);
		trSetting11New = (ImageView)findViewById(R.id.tr_setting11_new);
		trSetting1.setOnClickListener(this);
		trSetting1_1.setOnClickListener(this);
		trSetting1_2.setOnClickListener(this);
		trSetting2.setOnClickListener(this);
		trSetting3.setOnClickListener(this);
		trSetting4.setOnClickListener(this);	//이용안내
		trSetting5.setOnClickListener(this);	//의견함
		trSetting6.setOnClickListener(this);	//이용자시뮬레이션 수정
		trSetting7.setOnClickListener(this);	//프로젝트 현황
		trSetting8.setOnClickListener(this);	//친구프로젝트
		trSetting9.setOnClickListener(this);	//버전
		trSetting10.setOnClickListener(this); //이벤트
		trSetting11.setOnClickListener(this); //포인트
		
		tvSetting1 = (TextView) findViewById(R.id.tv_setting1); 
		tvSetting1_1 = (TextView) findViewById(R.id.tv_setting1_1);
		
		// Only a value of 0 counts as off; any other value shows the "on" label.
		if(aconfig.getAppPushChk() == 0){  //인앱알림 설정
			tvSetting1.setText(R.string.setting_text12);
		} else {
			tvSetting1.setText(R.string.setting_text10);
		}
		// With the alarm off, the time row and its divider are hidden, so the time can be changed
		// only while the alarm is on.
		if(aconfig.getAppAlarmChk() == 0){ 	//일진알림 설정
			tvSetting1_1.setText(R.string.setting_text12);
			cmdAlarmTimeSetting(View.GONE);
		} 
		
		DisplayMetrics dm = new DisplayMetrics();	//화면의 크기를 구한다.
		getWindowManager().getDefaultDisplay().getMetrics(dm); //패널크기 설정, 패널의 넓이 설정
		// The left menu takes three quarters of the screen width; for example, 1080 px gives a
		// panelWidth of 810, matching the 0.75 shift used by the slide animations.
		panelWidth = (int) (dm.widthPixels * 0.75);		


		( new RetriveTweetTask2() ).execute( null,null,null );
		
		
	    /* occur event */
		((ImageView) findViewById(R.id.bt_left)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				switch(view.getId()){
					case R.id.bt_left:
						menuLeftSlideAnimationToggle();
						break;
					case R.id.bt_right:
						menuRightSlideAnimationToggle();
						break;
					default:
						break;
				}
			}
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		// The sliding content panel is kept at full screen width, so that the animations move it
		// sideways rather than shrinking it.
		slidingPanelParameters.width = dm.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);

		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		leftMenuPanelParameters = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		leftMenuPanelParameters.width = panelWidth;
		leftMenuPanel.setLayoutParams(leftMenuPanelParameters);
    }
	
	
	/**
	 * Code 1 starts the push report task, which reads the push flag from AppConfig and so must run
	 * after that flag is set. Code 2 writes mHour and mMinute to the table and refreshes the
	 * label. The handler is opened for both cases but is used only by case 2.
	 */
	private void updateDb(int code) {
		dbHandler = SQL_DBHandler.open(this);
		switch (code) {
			case 1: //인앱알림
				new RetriveTweetTask().execute( null,null,null ); //설정 앱푸쉬처리를 하기 위해 회원사 서버 데이터 처리
				break;
			case 2: //일진일림 시간설정
				try {
					// Writes the time without padding (7 and 5 become "7:5"), which is the form
					// that the split in onCreate parses back.
					dbHandler.cmdExecDB("update "+ aconfig.getTableNames(1) +" set today_push_time='"+mHour+":"+mMinute+"' ");
					tvSetting1_2.setText(aconfig.pad(mHour) + ":" + aconfig.pad(mMinute) + "      >");
				} catch (Exception e) {
					Log.d(TAG, "update "+ aconfig.getTableNames(1) +" set today_push_time='"+mHour+":"+mMinute+"' ");
				}
				break;
		}
		dbHandler.close();
	}
	
	/**
	 * Shows or hides the alarm time row together with its divider view, taking View.VISIBLE or
	 * View.GONE.
	 */
	public void cmdAlarmTimeSetting(int code){
		trSetting1_2.setVisibility(code);
		vSetting1_2.setVisibility(code);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			// The flag is flipped and saved first, because updateDb(1) starts a task that sends
			// the current flag value to the server.
			case R.id.tr_setting1:  //인앱알림
				dbHandler = SQL_DBHandler.open(this);
				if(aconfig.getAppPushChk() == 0){
					tvSetting1.setText(R.string.setting_text10);
					aconfig.setAppPushChk(1, dbHandler);
				}else {
					tvSetting1.setText(R.string.setting_text12);
					aconfig.setAppPushChk(0, dbHandler);
				}
				dbHandler.close();
				updateDb(1);
				break;
			
			// Turning the alarm on schedules a repeating alarm at the current mHour:mMinute;
			// turning it off cancels it with the same time.
			case R.id.tr_setting1_1: //일진알림
				dbHandler = SQL_DBHandler.open(this);
				if(aconfig.getAppAlarmChk() == 0){  //앱시작시 설정값을 처리
					tvSetting1_1.setText(R.string.setting_text10);
					aconfig.setAppAlarmChk(1, dbHandler);
					cmdAlarmTimeSetting(View.VISIBLE);
					
					aconfig.setTodayUnseAlarm("repeat", mHour, mMinute, this);		//일진알람 등록
				}else {
					tvSetting1_1.setText(R.string.setting_text12);
					aconfig.setAppAlarmChk(0, dbHandler);
					cmdAlarmTimeSetting(View.GONE);
					
					aconfig.setTodayUnseAlarm("cancel", mHour, mMinute, this);		//일진알림 캔슬
				}
				dbHandler.close();
				break;
			// Builds a dialog with hour and minute spinners that start at the current values.
			// Because onItemSelected updates mHour and mMinute as soon as the user picks a value,
			// the fields change even if the dialog is then closed with the negative button.
			case R.id.tr_setting1_2:	//Spinner 시간
				LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.spin_time, null);
				spinner_hour = (Spinner) layout.findViewById(R.id.spinner_hour); //'시'스피너 설정
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spin, aconfig.getDateHour());
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //드랍다운시 화면 지정
				spinner_hour.setAdapter(adapter);
				spinner_hour.setSelection(mHour); //초기값 지정
				spinner_hour.setOnItemSelectedListener(this);

				spinner_minute = (Spinner) layout.findViewById(R.id.spinner_minute);
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spin, aconfig.getDateMinute());
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //드랍다운시 화면 지정
				spinner_minute.setAdapter(adapter1);
				spinner_minute.setSelection(mMinute); //초기값 지정
				spinner_minute.setOnItemSelectedListener(this);

				builder = new AlertDialog.Builder(this);
				builder.setView(layout);

				builder.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The old alarm is cancelled before the new repeating one is set, and only
						// then is the time saved and shown.
						aconfig.setTodayUnseAlarm("cancel", mHour, mMinute, GuideUnseSetting.this);
						aconfig.setTodayUnseAlarm("repeat", mHour, mMinute, GuideUnseSetting.this);
						updateDb(2);
					}
				});
				builder.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.setCancelable(true);
				builder.setTitle(R.string.title18);
				builder.show();
				
				break;
			// Sends the user's stored birth data to the profile page. Fields 3 and 4 hold the
			// solar and lunar dates as "YYYY-MM-DD" (for example "2013-08-20" gives 2013, 08, 20),
			// field 5 holds the birth time "H:M", and field 6 selects the date type.
			case R.id.tr_setting2:		//프로필 수정
				if(aconfig.getUserId() == 0) {
					dbHandler = SQL_DBHandler.open(this);
					aconfig.setUserId(0, dbHandler);
					dbHandler.close();
				}
				userCheckValue = guuds.setUserSajuData(aconfig.getUserId());
				String name = userCheckValue[2], mtype, gubun = "1";
				String unseBirthday_sol = userCheckValue[3];
				String unseBirthday_lun = userCheckValue[4];
				String[] splitBirthTime = userCheckValue[5].split(":");   //시간 구분자
				String birthMType = userCheckValue[6];
				String birthTType = userCheckValue[7];
				String[] splitBirthday = null;   //생년월일 2013-08-20 : 년, 월, 일
				// A type of "1" uses the solar date with gubun "1". Otherwise the lunar date is
				// used, and field 7 gives gubun "-1" when it is "1" and "0" otherwise, as
				// described in the Korean note below.
				if(birthMType.equals("1")){
					splitBirthday = unseBirthday_sol.split("-");  //양력
				} else {
					splitBirthday = unseBirthday_lun.split("-");  //음력
					//"-1로 속시 -1=음력(평달); 0=음력(윤달); 1=양력(평달)
					gubun = birthTType.equals("1") ? "-1" : "0";
				}
				
				String birthMarry = userCheckValue[8];
				String birthSex = userCheckValue[9];
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "13&userName="+ eu.escape(name) +"&userSex="+ birthSex +"&userBirthY="+ splitBirthday[0] +"&userBirthM="+ splitBirthday[1] +"&userBirthD="+ splitBirthday[2] +"&userBirthHour="+ splitBirthTime[0] +"&userBirthMin="+ splitBirthTime[1] +"&userBirthMType="+ gubun +"&userMarry="+ birthMarry);
				startActivityForResult(intent, GO_HOME);
				break;
			// Here field 6 picks the date the other way round ("0" takes the lunar date, anything
			// else the solar one), and it is passed through unchanged as mtype instead of being
			// mapped to gubun.
			case R.id.tr_setting3:   // F10년운세
				if(aconfig.getUserId() == 0) {
					dbHandler = SQL_DBHandler.open(this);
					aconfig.setUserId(0, dbHandler);
					dbHandler.close();
				}
				userCheckValue = guuds.setUserSajuData(aconfig.getUserId());
				mtype = userCheckValue[6];
				String[] splitBirthday2 = null;
				if(mtype.equals("0"))  //음력
					splitBirthday2 = userCheckValue[4].split("-");
				else   //양력
					splitBirthday2 = userCheckValue[3].split("-");
				
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "18&year="+ splitBirthday2[0] +"&month="+ splitBirthday2[1] +"&day="+ splitBirthday2[2] +"&mtype="+ mtype);
				startActivityForResult(intent, GO_HOME);
				break;
				
			case R.id.tr_setting4: 	//설명및안내
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "66");
				startActivityForResult(intent, GO_HOME);
		        break;
			case R.id.tr_setting5: 	//의견함
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "32"); 
				startActivityForResult(intent, GO_HOME);
		        break;
			// Pages that need to identify the user receive android_key as user_key inside the mode
			// string.
			case R.id.tr_setting6:	// 이용자시뮬레이션 수정
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "37&user_key="+ android_key);
				startActivityForResult(intent, GO_HOME);
				break;
			case R.id.tr_setting7:	// 프로젝트 현황
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "31&user_key="+ android_key);
				startActivityForResult(intent, GO_HOME);
				break;
			case R.id.tr_setting8:	// 친구프로젝트
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "39&user_key="+ android_key);
				startActivityForResult(intent, GO_HOME);
		        break;
			case R.id.tr_setting9:	// 버전정보
				intent = new Intent(this, GuideUnseVersionCheck.class);
				startActivityForResult(intent, GO_HOME);
		        break;
			// The event and point pages also receive the project number from AppConfig.
			case R.id.tr_setting10:	// 이벤트
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "97&user_key="+ android_key +"&faq_project_num="+ aconfig.getProjectNum());
				startActivityForResult(intent, GO_HOME);
		        break;
			case R.id.tr_setting11:	// 포인트
				intent = new Intent(this, GuideUnseSub.class);
				intent.putExtra("mode", "96&user_key="+ android_key +"&faq_project_num="+ aconfig.getProjectNum());
				startActivityForResult(intent, GO_HOME);
		        break;

		}
	}
	
	/**
	 * Recursively enables or disables every descendant except bt_left. A skipped bt_left also
	 * keeps its own children untouched, so the menu button still works while the content is
	 * disabled.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) { //레이아웃의 속성 및 자식들
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view.getId() != R.id.bt_left) {
				view.setEnabled(enabled);
				if (view instanceof ViewGroup) {
					enableDisableViewGroup((ViewGroup) view, enabled);
				}
			}
		}
	}
	/**
	 * Opening shifts the sliding panel right by 0.75 of its width, disables the content, and shows
	 * the ll_empty overlay; touching the overlay calls this method again, which closes the menu
	 * and re-enables the content.
	 */
	void menuLeftSlideAnimationToggle() {
		if (!isLeftExpanded) {
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			new ExpandAnimation(slidingPanel, panelWidth, "left", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			enableDisableViewGroup((FrameLayout) GuideUnseSetting.this.findViewById(R.id.ll_fragment).getParent(),false);
			((LinearLayout) GuideUnseSetting.this.findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setEnabled(true);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;}
			});
		}else {
			isLeftExpanded = false;
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			enableDisableViewGroup((FrameLayout) GuideUnseSetting.this.findViewById(R.id.ll_fragment).getParent(),true);
			((LinearLayout) GuideUnseSetting.this.findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setEnabled(false);
		}
	}
	/**
	 * Works like the left toggle but shifts the panel left by 0.75 and hides the left menu panel,
	 * so that it does not show through.
	 */
	public void menuRightSlideAnimationToggle() {
		if(!isRightExpanded) {
			isRightExpanded = true;
			leftMenuPanel.setVisibility(View.GONE);
			new ExpandAnimation(slidingPanel, panelWidth, "right", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			enableDisableViewGroup((FrameLayout) GuideUnseSetting.this.findViewById(R.id.ll_fragment).getParent(),false);
			((LinearLayout) GuideUnseSetting.this.findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setEnabled(true);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					menuRightSlideAnimationToggle();
					return true;}
			});
		}else {
			isRightExpanded = false;
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			enableDisableViewGroup((FrameLayout) GuideUnseSetting.this.findViewById(R.id.ll_fragment).getParent(),true);
			((LinearLayout) GuideUnseSetting.this.findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			GuideUnseSetting.this.findViewById(R.id.ll_empty).setEnabled(false);
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.guide_unse_main, menu);
        return true;
    }
    
	/**
	 * Waits getDelaySecond() milliseconds on a worker thread, then posts to handler, which was
	 * created on the UI thread with the activity, to hide the web view and the loading dialog
	 * there. While webFlag is true it also shows a toast.
	 */
	public void delayStopThread() {   
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(aconfig.getDelaySecond()); //딜레이설정
				} catch (InterruptedException e){
					e.printStackTrace();
				}
				handler.post(new Runnable(){
					public void run(){
						try {
							if(webFlag){
								mWeb.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.message35), Toast.LENGTH_SHORT).show();
							}
							CDialog.hideLoading();
						} catch (Exception e){
							e.printStackTrace();
						} 
					}
				});
			}
	    });
	    // 쓰레드 시작
	    mThread.start();
	}
	
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // See which child activity is calling us back.
 	if (requestCode == GO_HOME && resultCode == RESULT_OK) {
        setResult(RESULT_OK);
        finish();
     }
			
 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_settings1:
				aconfig.companyInfoView(this);
				return true;
			case R.id.action_settings2:
				// Opens a new settings screen and finishes this one with OK.
				startActivityForResult(new Intent(this, com.alvitia.guideunse.GuideUnseSetting.class), GO_HOME);
				setResult(RESULT_OK);
				finish();
				return true;
			case R.id.action_settings3:
				aconfig.finishApp(this);
				return true;
		}

		// Items with a submenu are not handled here; any other unknown item just shows its title.
		if (item.hasSubMenu()) {
			return false;
		}else {
			Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			return true;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
			// The chosen position is stored as the value, so the positive button of the dialog
			// uses whatever was picked last.
			switch (parent.getId()) {
				case R.id.spinner_hour:
					mHour = spinner_hour.getSelectedItemPosition();
					break;
				case R.id.spinner_minute:
					mMinute = spinner_minute.getSelectedItemPosition();
					break;
			}
		}
	@Override
     protected void onResume() {
        super.onResume();
		
		// lms is rebuilt on every resume, and the handler passed to it is closed right after
		// construction.
		dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		dbHandler.close();
		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);
      }
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
    protected void onStop() {
        // Closes the left panel before stopping, so that the static flag and the layout agree when
        // the screen is shown again.
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
        super.onStop();
    }
	
	/**
	 * Reports the current push setting to the server along with the encrypted device id. Response
	 * lines are joined without separators, and any failure makes the result "error".
	 */
	private class RetriveTweetTask extends AsyncTask<Void, Void, String> {
		String str = "";
		
			@Override
			protected String doInBackground(Void... arg0) {

				try{
					StringEncrypter se = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					// The user key is encrypted again here instead of reusing android_key, so the
					// key is built at the time of the call.
					String uri = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) +"?mode=78&push_chk="+ aconfig.getAppPushChk() +"&user_key="+ eu.escape(se.encrypt(aconfig.getUserInfoDeviceId()));
					URL url = new URL(uri);
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();				   
					try{
					    BufferedInputStream bufin = new BufferedInputStream(urlCon.getInputStream());
					    BufferedReader bufReader = new BufferedReader(new InputStreamReader(bufin, "EUC-KR"));
					    String str2 ="";
					    while((str2 = bufReader.readLine()) != null) {
					    	
					    	str = str+str2;
					    }
					} catch (IOException e) { str = "error"; e.printStackTrace(); }
					catch (Exception e) { str = "error"; e.printStackTrace(); }
					finally { urlCon.disconnect(); }
				} catch(Exception e) {
					e.printStackTrace();
					str = "error";
				}
			
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					"error".equals(result);
				}catch(IllegalStateException e){ e.printStackTrace();
				} catch (Exception e) { e.printStackTrace(); 
				} 	
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}
	
	/**
	 * Fetches "<>"-separated fields: field 0 is the point total, and fields 2 and 3 are flags that
	 * show the event and point markers when not "0". A network failure returns what was read so
	 * far, possibly an empty string.
	 */
	private class RetriveTweetTask2 extends AsyncTask<Void, Void, String> {
		String str = "";
		
			@Override
			protected String doInBackground(Void... arg0) {
				String uri = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) +"android/get_point_coupon_event_chk.asp?user_key="+ android_key;
				try{
					URL url = new URL(uri);
					HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();				   
					try{
					    BufferedInputStream bufin = new BufferedInputStream(urlCon.getInputStream());
					    BufferedReader bufReader = new BufferedReader(new InputStreamReader(bufin, "EUC-KR"));
					    String str2 ="";
					    while((str2 = bufReader.readLine()) != null) {
					    	
					    	str = str+str2;
					    }
					} catch (IOException e) { e.printStackTrace(); }
					catch (Exception e) { e.printStackTrace(); }
					finally { urlCon.disconnect(); }
				} catch(Exception e) {
					e.printStackTrace();
				}
			
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// For example, "120<>a<>1<>0" shows the event marker, hides nothing new for
					// points, and stores 120. Short or non-numeric replies throw, and the catch
					// below absorbs the error.
					if(!"-1".equals(result)){
						String array[] = result.split("<>");
						// The markers are set before the point is parsed, so a bad point value
						// still leaves any marker that was already shown.
						if(!array[2].equals("0")) trSetting10New.setVisibility(View.VISIBLE);
						if(!array[3].equals("0")) trSetting11New.setVisibility(View.VISIBLE);
						aconfig.setUserPoint(Integer.parseInt(array[0]));
						lms.setPoint(array[0]);
						
						dbHandler = SQL_DBHandler.open(GuideUnseSetting.this);
						// Only index 3 carries data, the point total, for the update statement
						// built by getSql with code 7.
						String[] userCheckInfo = {"", "", "", array[0]};
						dbHandler.cmdExecDB(aconfig.getSql(userCheckInfo, 7));
						dbHandler.close();
						
					}
				}catch(IllegalStateException e){ e.printStackTrace();
				} catch (Exception e) { e.printStackTrace();
				} 
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}
}
