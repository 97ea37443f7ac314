/*
 * Collects one person's name, birth date, birth time, calendar type, sex and marital status
 * through touch-opened picker dialogs, then inserts a new row or updates an existing one in the
 * local database and reports the values to a server. onCreate wires the five form buttons and the
 * save image to UserAddTouchListener, loads an existing row through setUserInfo when a nonzero
 * "userKey" extra arrives, and hands off to AgreementUserAdd when the "memberCount" extra is 0.
 * The user* fields start at sentinel values that validation and a repeated completeness check
 * compare against; once every field is set, each later change launches BirthDayCheck through
 * cmdBirthDayChk. Saving requires AppConfig's birth-check flag to be true and both of its birth
 * dates to be nonempty, then runs cmdSendKeyUrl so RetriveTweetTask sends the values off the main
 * thread. A left sliding menu opens by animating the content panel sideways and disabling the
 * views beneath it.
 */
package com.alvitia.guideunse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class GuideUnseUserAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
	
	private final String TAG = "GuideUnseUserList";

	/**
	 * GO_HOME is both the request code used when opening the settings screen and the value passed
	 * to bottomMenuBar.cmdSetButtonOn; ADD_USER is the request code for the agreement screen.
	 */
	private final int GO_HOME = 2;
	private final int ADD_USER = 3;
	
	SQL_DBHandler dbHandler;
	AppConfig aconfig;
	
	/**
	 * Row key taken from the "userKey" extra: 0 means a new person and an insert on save, any
	 * other value means edit mode and an update WHERE _id matches.
	 */
	int _id;

	/**
	 * Working picker values: seeded from the current date and time in onCreate, overwritten by
	 * onItemSelected as spinners move, and copied into the user* fields only when a dialog's
	 * positive button calls updateDisplay_2. mMonth is zero-based like Calendar.MONTH.
	 */
	int mYear;
	int mMonth;
	int mDay;
	int mHour;
	int mMinute;

	Spinner spinner_year;
	Spinner spinner_month;
	Spinner spinner_day;
	Spinner spinner_hour;
	Spinner spinner_minute;

	/**
	 * Rebuilt on every save, one entry per field returned by aconfig.getTableField(7), in the same
	 * order.
	 */
	String[] inputValue;
	String userKey = "";
	
	/**
	 * Confirmed form values. The sentinels 0 (year, month, day), -1 (hour, minute, sex, married)
	 * and -2 (solarLunarInt) mean "not chosen yet"; the completeness check used throughout tests
	 * against exactly these values.
	 */
	String userName;
	int userYear;
	int userMonth;
	int userDay;
	int userHour;
	int userMinute;
	int solarLunarInt;
	int userSexInt;
	int userMarriedInt;
	String userUsingChk;

	ListView userListView;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	EditText editText;

	BottomMenuBar bottomMenuBar;
	
	InputMethodManager inputMethodManager; 
	
    /**
     * From the "memberCount" extra. A value of 0 sends the user to the agreement screen in
     * onCreate, and a value below 1 makes a successful save clear AppConfig's member-zero flag and
     * return RESULT_OK.
     */
    int memberCount = 0;

    ArrayList<GuideUnseUser> userList;
	
	ScrollView svUserAdd;
	RelativeLayout.LayoutParams svParam;

    /**
     * Width the content slides by when a menu opens: 75% of the screen width, so a 1080 px screen
     * gives 810.
     */
    private int panelWidth;
    /**
     * Both flags are static, so the open or closed state is shared by every instance of this
     * activity; each toggle method flips its own flag before animating.
     */
    public static boolean isRightExpanded = false;
    private static boolean isLeftExpanded = false;
    LinearLayout slidingPanel, leftMenuPanel;
    View ic_leftslidemenu;
    LeftMenuSetting lms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_unse_user_add);

		aconfig = AppConfig.getInstance();

		bottomMenuBar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
		bottomMenuBar.cmdSetAcitivityFinish(true);
		bottomMenuBar.cmdSetActivityResult(true, this);
		bottomMenuBar.cmdSetButtonOn(GO_HOME);

		svUserAdd = (ScrollView) findViewById(R.id.sv_user_add);

		editText = (EditText) findViewById(R.id.txtName);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		button1 = (Button) findViewById(R.id.btnBirthDay);
		button2 = (Button) findViewById(R.id.btnBirthTime);
		button3 = (Button) findViewById(R.id.btnSolunar);
		button4 = (Button) findViewById(R.id.btnSex);
		button5 = (Button) findViewById(R.id.btnMarried);
		button1.setOnTouchListener(new UserAddTouchListener(this));
		button2.setOnTouchListener(new UserAddTouchListener(this));
		button3.setOnTouchListener(new UserAddTouchListener(this));
		button4.setOnTouchListener(new UserAddTouchListener(this));
		button5.setOnTouchListener(new UserAddTouchListener(this));

		// Picker defaults come from the current clock; the birth-date picker later shifts the year
		// back by 20 when nothing is set yet.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Sentinel starting values; validation on save and the completeness check rely on them to
		// tell an unset field from a chosen one.
		userYear = 0;
		userMonth = 0;
		userDay = 0;
		userHour = -1;
		userMinute = -1;
		solarLunarInt = -2;
		userSexInt = -1;
		userMarriedInt = -1;
		userName = "";
		userUsingChk = "0";

		((ImageView) findViewById(R.id.imageViewSave)).setOnTouchListener(new UserAddTouchListener(this));

		// A missing extra yields 0 for both values, which means a new person and, for memberCount,
		// the agreement hand-off below.
		Intent i = getIntent();
		_id = i.getIntExtra("userKey", 0);
		memberCount = i.getIntExtra("memberCount", 0);
		
		
		// With no members yet, the agreement screen gets a mode string of "99&faq_project_num="
		// plus the project number and the escaped, encrypted device id. An empty device id is
		// loaded from the database first, and if encryption throws, mode is sent without user_key.
		// finish() does not leave onCreate, so the setup below still runs.
		if(memberCount == 0) {
			String mode;
			
			Intent SD = new Intent(this, AgreementUserAdd.class);
			mode = "99&faq_project_num="+aconfig.getProjectNum();
			
			if("".equals(aconfig.getUserInfoDeviceId())) {
				SQL_DBHandler handler = SQL_DBHandler.open(this);
				aconfig.setUserInfoDeviceId(handler);
				handler.close();
			}
			
			try {
				EscapeUnescape eu = new EscapeUnescape();
				StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
				mode += "&user_key="+eu.escape(encrypter.encrypt(aconfig.getUserInfoDeviceId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("#@#", mode);
			SD.putExtra("mode", mode);
			startActivityForResult(SD, ADD_USER);
			finish();
		}
		
		// Edit mode fills the form from the stored row and marks the birth check as passed, so the
		// stored dates can be saved without rerunning BirthDayCheck.
		if(_id != 0) {
			setUserInfo(_id);
			aconfig.setBirthChk(true);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        panelWidth = (int) ((metrics.widthPixels)*0.75);


        userListView = (ListView) findViewById(R.id.userListView);


		//left menu button
        ((ImageView) findViewById(R.id.bt_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only bt_left gets this listener here, so a click opens or closes the left menu.
                int id = v.getId();
                switch (id) {
                    case R.id.bt_left:
                        menuLeftSlideAnimationToggle();
                        break;
                    case R.id.bt_right:
                        menuRightSlideAnimationToggle();
                        break;
                }
            }
        });

        //below elements for setting left menu width
        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        // The sliding panel is given the full screen width so that moving it sideways by
        // panelWidth shows the menu beside it instead of squeezing the content.
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
        FrameLayout.LayoutParams slidingParams = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        slidingParams.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingParams);

        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
        leftParams.width = panelWidth;
        leftMenuPanel.setLayoutParams(leftParams);

	}


	
	/**
	 * Reads the row for _id with aconfig query 5 into dbHandler's cursor and copies columns into
	 * the buttons and user* fields, mostly by position: 2 name, 3 solar date, 4 lunar date, 5
	 * time, 6 calendar code, 7 leap flag, 8 marital code, 9 sex code. With no row, the fields keep
	 * their sentinels, and the cursor and handler are closed either way.
	 */
	public void setUserInfo(int _id) {
		
		dbHandler = SQL_DBHandler.open(this);
		
		String[] sqlspa = new String[1];
		sqlspa[0] = _id+"";

		Cursor cursor = dbHandler.selectData(aconfig.getSql(sqlspa, 5));
		
		if (cursor.moveToNext()) {

			editText.setText(cursor.getString(2));

			String solar_lunar = cursor.getString(6);
			String userSolarBirthDate = cursor.getString(cursor.getColumnIndex("user_solar_birthdate"));
			String userLunarBirthDate = cursor.getString(cursor.getColumnIndex("user_lunar_birthdate"));
			userUsingChk = cursor.getString(cursor.getColumnIndex("user_using_chk"));
			int user_daejungsu = cursor.getInt(cursor.getColumnIndex("user_daejungsu"));
			aconfig.setDaejungsu(user_daejungsu);

			String birthDate;
			// A calendar code equal to getSolarLunarArr2()[0] selects the solar date and index 0;
			// any other code selects the lunar date, and a leap flag of "1" picks index 2 instead
			// of 1.
			if(solar_lunar.equals(aconfig.getSolarLunarArr2()[0])) {	//양력일경우
				birthDate = cursor.getString(3);					//양력생년월일 세팅
				// The date must be "year-month-day" with exactly three parts: "1985-03-07" gives
				// 1985, 3 and 7. A fourth part would run past the three-slot array, and fewer than
				// three leaves a null that parseInt rejects.
				StringTokenizer st = new StringTokenizer(birthDate, "-");
				String tempBirthDate[] = new String[3];
				int x = 0;
				while (st.hasMoreTokens()) {
					tempBirthDate[x] = st.nextToken();
					x++;
				}
				userYear = Integer.parseInt(tempBirthDate[0]);
				userMonth = Integer.parseInt(tempBirthDate[1]);
				userDay = Integer.parseInt(tempBirthDate[2]);
				button3.setText(aconfig.getSolarLunarArr()[0]);
				solarLunarInt = 0;
			} else {													//음력일경우
				birthDate = cursor.getString(4);					//음력생년월일 세팅
				StringTokenizer st = new StringTokenizer(birthDate, "-");
				String tempBirthDate[] = new String[3];
				int x = 0;
				while (st.hasMoreTokens()) {
					tempBirthDate[x] = st.nextToken();
					x++;
				}
				userYear = Integer.parseInt(tempBirthDate[0]);
				userMonth = Integer.parseInt(tempBirthDate[1]);
				userDay = Integer.parseInt(tempBirthDate[2]);
				String uSL = cursor.getString(7);
				if(uSL.equals("1")) {		//윤달일경우
					button3.setText(aconfig.getSolarLunarArr()[2]);
					solarLunarInt = 2;
				} else {
					button3.setText(aconfig.getSolarLunarArr()[1]);
					solarLunarInt = 1;
				}
			}
			// Both stored dates go back into AppConfig, so saving an unchanged date writes the
			// same solar and lunar values.
			aconfig.setBirthDate(userSolarBirthDate,userLunarBirthDate);
			button1.setText(birthDate);
			String birthTime = cursor.getString(5);
			// The time is read as two-digit fields around a separator, matching the
			// pad(hour)+":"+pad(minute) format written on save: "09:30" gives 9 and 30.
			userHour = Integer.parseInt(birthTime.substring(0, 2));
			userMinute = Integer.parseInt(birthTime.substring(3, 5));
			button2.setText(birthTime);
			String b1 = cursor.getString(9);
			String[] b2 = aconfig.getUserSexArr2();
			// Only an exact match with the first sex code gives index 0; any other stored value
			// becomes index 1.
			if(b1.equals(b2[0])) {
				button4.setText(aconfig.getUserSexArr()[0]);
				userSexInt = 0;
			} else {
				button4.setText(aconfig.getUserSexArr()[1]);
				userSexInt = 1;
			}
			b1 = cursor.getString(8);
			b2 = aconfig.getUserMarriedArr2();
			// Marital codes 1 and 2 map to their own indices; any other stored value falls back to
			// index 0.
			if(b1.equals(b2[1])) {
				button5.setText(aconfig.getUserMarriedArr()[1]);
				userMarriedInt = 1;
			} else if(b1.equals(b2[2])) {
				button5.setText(aconfig.getUserMarriedArr()[2]);
				userMarriedInt = 2;
			} else {
				button5.setText(aconfig.getUserMarriedArr()[0]);
				userMarriedInt = 0;
			}
		}
		cursor.close();
		dbHandler.close();
	}

	
	/**
	 * Copies the working picker values into the confirmed fields: what=1 for the date (mMonth + 1
	 * turns the zero-based month into 1 to 12), what=2 for the time. If the form is then complete,
	 * the birth check starts at once.
	 */
	private void updateDisplay_2(int what) {

		switch(what) {
		case 1:		//생년월일 입력
			userYear = mYear;
			userMonth = mMonth + 1;
			userDay = mDay;
			button1.setText(new StringBuilder().append(mYear).append("-")
					.append(aconfig.pad(mMonth + 1)).append("-").append(aconfig.pad(mDay)).append(" "));
			if (userYear > 0 && userMonth > 0 && userDay > 0 && solarLunarInt > -2
					&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
				cmdBirthDayChk();
			}
			break;
		case 2:		//태어난시간 입력
			userHour = mHour;
			userMinute = mMinute;
			button2.setText(new StringBuilder().append(aconfig.pad(mHour))
					.append(":").append(aconfig.pad(mMinute)).append(" "));
			if (userYear > 0 && userMonth > 0 && userDay > 0 && solarLunarInt > -2
					&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
				cmdBirthDayChk();
			}
			break;
		}
	}
	
	/**
	 * Starts BirthDayCheck with the form as comma-joined strings: birthDate is year,month,day plus
	 * the calendar code at solarLunarInt (for example "1990,4,12,<code>"), birthTime is unpadded
	 * hour,minute such as "7,5", sex is the code string and married is the index as text. Callers
	 * run it only after the completeness check.
	 */
	public void cmdBirthDayChk() {
		Intent it = new Intent(this, BirthDayCheck.class);
		String Date = userYear + "," + userMonth + "," + userDay + "," + aconfig.getSolarLunarArr2()[solarLunarInt];
		String Time = userHour + "," + userMinute;
		String S = aconfig.getUserSexArr2()[userSexInt];
		
		try {
			new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		it.putExtra("userSex", S);
		it.putExtra("userName", editText.getText().toString());
		it.putExtra("birthDate", Date);
		it.putExtra("birthTime", Time);
		it.putExtra("userMarriedInt", userMarriedInt+"");
		
		startActivity(it);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedItemView,
			int position, long id) {
		// Dispatches on the spinner's id and parses its selected text; the month is stored minus 1
		// so mMonth stays zero-based like Calendar.MONTH.
		switch(parent.getId()) {
		case R.id.spinner_year:
			mYear = Integer.parseInt(spinner_year.getSelectedItem().toString());
			break;
		case R.id.spinner_month:
			mMonth = Integer.parseInt(spinner_month.getSelectedItem().toString())-1;
			break;
		case R.id.spinner_day:
			mDay = Integer.parseInt(spinner_day.getSelectedItem().toString());
			break;
		case R.id.spinner_hour:
			mHour = Integer.parseInt(spinner_hour.getSelectedItem().toString());
			break;
		case R.id.spinner_minute:
			mMinute = Integer.parseInt(spinner_minute.getSelectedItem().toString());
			break;
		}
	}

	/**
	 * A separate instance is attached to each button and to the save image, so every instance
	 * keeps its own inflated spinView and temp* preselection values.
	 */
	protected class UserAddTouchListener extends View implements
	View.OnTouchListener {
		
		LayoutInflater layoutInflater;
		View spinView;
		int tempYear;
		int tempMonth;
		int tempDay;
		int tempHour;
		int tempMiniute;

		public UserAddTouchListener(Context context) {
			super(context);
		}

		@Override
		/* Handles only the DOWN touch event; other events are not consumed */
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			// ACTION_DOWN always returns true, so each action runs when the finger goes down, not
			// on release.
			case MotionEvent.ACTION_DOWN: {
				switch(view.getId()) {
				case R.id.imageViewSave:
					// Fields are checked in a fixed order, and the first missing one decides the
					// message. A failed birth check yields message12, which reruns BirthDayCheck
					// instead of showing a dialog, and saving also needs both AppConfig birth
					// dates to be nonempty.
					boolean chkUserData = false;
					String chkMessage = "";
					if(editText.getText().toString().equals("")) {
						chkUserData = false;
						chkMessage = "성함을 입력해주세요.";
					} else if(userYear < 1) {
						chkUserData = false;
						chkMessage = "생년월일을 입력해주세요.";
					}else if(userHour < 0) {
						chkUserData = false;
						chkMessage = "태어난시를 입력해주세요.";
					}else if(solarLunarInt < -1) {
						chkUserData = false;
						chkMessage = "양력/음력 을 선택해주세요.";
					}else if(userSexInt < 0) {
						chkUserData = false;
						chkMessage = "성별을 선택해주세요.";
					}else if(userMarriedInt < 0) {
						chkUserData = false;
						chkMessage = "결혼여부를 선택해주세요.";
					}else if(!aconfig.getBirthChk()) {
						chkMessage = getResources().getString(R.string.message12);
					} else {
						String S1 = aconfig.getBirthDate(1);				//양력생년월일 설정
						String S2 = aconfig.getBirthDate(0);				//음력생년월일 설정
						if(S1.equals("")||S2.equals("")) {
							chkUserData = false;
							chkMessage = "생년월일이 올바르지 않습니다. \n\n다시 입력해주세요.";
						} else {
							chkUserData = true;
							chkMessage = "입력이 완료되었습니다.";
						}
					}

					if(chkUserData) {
						String tableName = aconfig.getTableNames(0);
						String[] fields = aconfig.getTableField(7);
						inputValue = new String[fields.length];
						String[] listSolarLunar= aconfig.getSolarLunarArr2();
						String[] listUserSex= aconfig.getUserSexArr2();
						String[] listUserMarried= aconfig.getUserMarriedArr2();

						// These locals shadow the picker fields, so stamping the save time leaves
						// the working picker values unchanged. The stamp reads year-month-day
						// hour:minute:second.
						final Calendar c = Calendar.getInstance();

						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);
						int mHour = c.get(Calendar.HOUR_OF_DAY);
						int mMinute = c.get(Calendar.MINUTE);
						int mSecond = c.get(Calendar.SECOND);
						
						String currentDateTime = ""+mYear+"-"+ aconfig.pad(mMonth + 1) + "-" + aconfig.pad(mDay)+" "
								+ aconfig.pad(mHour)+":"+ aconfig.pad(mMinute)+":"+ aconfig.pad(mSecond);

						String solar_flag;
						String lunar_flag;
						if(listSolarLunar[solarLunarInt]== "1") {
							solar_flag = "1";
							lunar_flag = "0";
						} else {
							if(listSolarLunar[solarLunarInt]== "-1") {
								lunar_flag = "1";
								solar_flag = "0";
							} else {
								lunar_flag = "0";
								solar_flag = "0";
							}
						}

						dbHandler = SQL_DBHandler.open(GuideUnseUserAdd.this);
						
						// Query 8 runs with a user_using_chk='1' clause before the row is written,
						// and the written row itself stores "1" as its last value.
						String[] cmdList = new String[2];
						cmdList[0] = "0";
						cmdList[1] = " user_using_chk='1'";
						dbHandler.cmdExecDB(aconfig.getSql(cmdList, 8));
						
						if(aconfig.getUserInfoDeviceId() =="null"||aconfig.getUserInfoDeviceId() =="") {
							aconfig.setUserInfoDeviceId(dbHandler);
						}
						userKey = aconfig.getUserInfoDeviceId();
						
						// Twelve values are written by index, so getTableField(7) must return at
						// least twelve fields in this column order.
						inputValue[0] = userKey;
						inputValue[1] = editText.getText().toString();
						userName = inputValue[1];
						inputValue[2] = aconfig.getBirthDate(1);			//양력생년월일
						inputValue[3] = aconfig.getBirthDate(0);			//음력생년월일
						inputValue[4] = aconfig.pad(userHour)+":"+aconfig.pad(userMinute);
						inputValue[5] = solar_flag;
						inputValue[6] = lunar_flag;
						inputValue[7] = listUserMarried[userMarriedInt];
						inputValue[8] = listUserSex[userSexInt];
						inputValue[9] = currentDateTime;
						inputValue[10]= aconfig.getDaejungsu()+"";
						inputValue[11] = "1";

						// Edit mode updates the row matched by _id, and new entries are inserted;
						// each path shows its own toast.
						if(_id != 0) {
							dbHandler.update(fields, inputValue, tableName, " _id='"+_id+"'");

							Toast.makeText(GuideUnseUserAdd.this, R.string.message42, Toast.LENGTH_LONG).show();

						} else {
							dbHandler.insert(fields, inputValue, tableName);
							Toast.makeText(GuideUnseUserAdd.this, R.string.message41, Toast.LENGTH_LONG).show();
						}
						
						// On the first member, the member-zero flag is cleared, the device id is
						// reloaded through the still-open handler, and RESULT_OK tells the caller
						// a user now exists.
						if(memberCount<1) {
							aconfig.setMemberZero(false);
							aconfig.setUserInfoDeviceId(dbHandler);
							setResult(RESULT_OK);
						}

						// The request starts before the handler closes and the activity finishes;
						// the task reads this activity's fields on a background thread.
						cmdSendKeyUrl();
						
						dbHandler.close();
						finish();
					} else if(chkMessage.equals(getResources().getString(R.string.message12))) {
						if (userYear > 0 && userMonth > 0
								&& userDay > 0 && solarLunarInt > -2
								&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
							cmdBirthDayChk();
						}
					} else {
						// Any other failure shows the message with a single button that only
						// dismisses the dialog.
						AlertDialog.Builder ad1 = new AlertDialog.Builder(GuideUnseUserAdd.this);
						ad1.setTitle(R.string.title1);
						ad1.setMessage(chkMessage);
						ad1.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						ad1.show();

					}
					break;
				case R.id.btnBirthDay:
					// Changing the date clears the birth-check flag, so saving is refused until
					// the check passes again.
					aconfig.setBirthChk(false);
					// Preselects the stored date when editing or already chosen; otherwise it uses
					// the working date with the year minus 20, so a working year of 2024 opens at
					// 2004.
					if(_id > 0 || userYear > 0) {
						tempYear = userYear;
						tempMonth = userMonth;
						tempDay = userDay;
					} else {
						tempYear = mYear-20;
						tempMonth = mMonth+1;
						tempDay = mDay;
					}
					layoutInflater = (LayoutInflater) GuideUnseUserAdd.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					spinView = layoutInflater.inflate(R.layout.spin_date,null);

					spinner_year = (Spinner) spinView.findViewById(R.id.spinner_year);	
					ArrayAdapter<String> YearArray = new ArrayAdapter<String>(GuideUnseUserAdd.this, R.layout.spin, aconfig.getDateYear());     
					YearArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					spinner_year.setAdapter(YearArray);
					// Year entries are matched as plain text, and month and day as padded text, so
					// the lists must hold those exact strings.
					spinner_year.setSelection(YearArray.getPosition(tempYear+""));
					spinner_year.setOnItemSelectedListener(GuideUnseUserAdd.this);

					spinner_month = (Spinner) spinView.findViewById(R.id.spinner_month);	
					ArrayAdapter<String> MonthArray = new ArrayAdapter<String>(GuideUnseUserAdd.this, R.layout.spin, aconfig.getDateMonth());     
					MonthArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					spinner_month.setAdapter(MonthArray);
					spinner_month.setSelection(MonthArray.getPosition(aconfig.pad(tempMonth)+""));
					spinner_month.setOnItemSelectedListener(GuideUnseUserAdd.this);

					spinner_day = (Spinner) spinView.findViewById(R.id.spinner_day);	
					ArrayAdapter<String> DayArray = new ArrayAdapter<String>(GuideUnseUserAdd.this, R.layout.spin, aconfig.getDateDay());     
					DayArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					spinner_day.setAdapter(DayArray);
					spinner_day.setSelection(DayArray.getPosition(aconfig.pad(tempDay)+""));
					spinner_day.setOnItemSelectedListener(GuideUnseUserAdd.this);

					AlertDialog.Builder ad = new AlertDialog.Builder(GuideUnseUserAdd.this);
					ad.setView(spinView);
					// OK copies the working values into the form. Cancel leaves the form as it
					// was, but the working values keep whatever the spinners were moved to.
					ad.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateDisplay_2(1);
						}
					});
					ad.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					ad.setCancelable(true);
					ad.setTitle(R.string.title17);
					ad.show();


					break;
				case R.id.btnBirthTime:

					// Unlike the date and calendar type, changing the time does not clear the
					// birth-check flag.
					if(_id > 0 || userHour > -1) {
						tempHour = userHour;
						tempMiniute = userMinute;
					} else {
						tempHour = mHour;
						tempMiniute = mMinute;
					}
					
					layoutInflater = (LayoutInflater) GuideUnseUserAdd.this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
					spinView = layoutInflater.inflate(R.layout.spin_time,null);

					spinner_hour = (Spinner) spinView.findViewById(R.id.spinner_hour);	
					ArrayAdapter<String> HourArray = new ArrayAdapter<String>(GuideUnseUserAdd.this, R.layout.spin, aconfig.getDateHour());     
					HourArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					spinner_hour.setAdapter(HourArray);
					// Hour and minute are preselected by position, so list index n must hold value
					// n, for example 0 to 23 for hours.
					spinner_hour.setSelection(tempHour);
					spinner_hour.setOnItemSelectedListener(GuideUnseUserAdd.this);

					spinner_minute = (Spinner) spinView.findViewById(R.id.spinner_minute);	
					ArrayAdapter<String> MinuteArray = new ArrayAdapter<String>(GuideUnseUserAdd.this, R.layout.spin, aconfig.getDateMinute());     
					MinuteArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					spinner_minute.setAdapter(MinuteArray);
					spinner_minute.setSelection(tempMiniute);
					spinner_minute.setOnItemSelectedListener(GuideUnseUserAdd.this);

					AlertDialog.Builder ad2 = new AlertDialog.Builder(GuideUnseUserAdd.this);
					ad2.setView(spinView);
					ad2.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							updateDisplay_2(2);
						}
					});
					ad2.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					ad2.setCancelable(true);
					ad2.setTitle(R.string.title18);
					ad2.show();
					break;
				case R.id.btnSolunar:
					// The chosen position indexes both the display array and getSolarLunarArr2, so
					// the two arrays must line up; picking one clears the birth-check flag.
					aconfig.setBirthChk(false);
					final String[] solarLunar = aconfig.getSolarLunarArr();
					AlertDialog.Builder ad3 = new AlertDialog.Builder(GuideUnseUserAdd.this);
					ad3.setTitle(R.string.title3);
					ad3.setItems(solarLunar, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							solarLunarInt = which;
							button3.setText(solarLunar[which]);
							if (userYear > 0 && userMonth > 0
									&& userDay > 0 && solarLunarInt > -2
									&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
								cmdBirthDayChk();
							}
						}
					});
					ad3.show();
					break;
				// The chosen index selects the code from getUserSexArr2 both on save and in
				// cmdBirthDayChk.
				case R.id.btnSex:
					final String[] sex = aconfig.getUserSexArr();
					AlertDialog.Builder ad4 = new AlertDialog.Builder(GuideUnseUserAdd.this);
					ad4.setTitle(R.string.title4);
					ad4.setItems(sex, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userSexInt = which;
							button4.setText(sex[which]);
							if (userYear > 0 && userMonth > 0
									&& userDay > 0 && solarLunarInt > -2
									&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
								cmdBirthDayChk();
							}
						}
					});
					ad4.show();
					break;
				// The chosen index selects the code from getUserMarriedArr2 on save and is sent as
				// a number to BirthDayCheck and the server.
				case R.id.btnMarried:
					final String[] married = aconfig.getUserMarriedArr();
					AlertDialog.Builder ad5 = new AlertDialog.Builder(GuideUnseUserAdd.this);
					ad5.setTitle(R.string.title5);
					ad5.setItems(married, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userMarriedInt = which;
							button5.setText(married[which]);
							if (userYear > 0 && userMonth > 0
									&& userDay > 0 && solarLunarInt > -2
									&& userHour > -1 && userSexInt > -1 && userMarriedInt > -1) {
								cmdBirthDayChk();
							}
						}
					});
					ad5.show();
					break;
				}
				return true;
			}
			}

			return false;
		}
	}
	

				
	/**
	 * RESULT_OK from either the settings screen (GO_HOME) or the agreement screen (ADD_USER) is
	 * passed up to this activity's caller, and this activity finishes; any other result is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case GO_HOME:
			switch(resultCode){

			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		case ADD_USER:
			switch(resultCode){

			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * The three null arguments are not read; the task builds its request from this activity's
	 * fields.
	 */
	public void cmdSendKeyUrl() {
		new RetriveTweetTask().execute(new String[]{null, null, null});
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	
    /**
     * Sends the saved values as one GET request and ignores the response; doInBackground always
     * returns an empty string.
     */
    private class RetriveTweetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String urlStr = "";
			HttpURLConnection con = null;

			urlStr = "https://";
			urlStr += aconfig.getServerUrl(0);
			urlStr += aconfig.getServerUrl(5);

			try {

				EscapeUnescape eu = new EscapeUnescape();
				StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
				urlStr += "?userMarriedInt="+userMarriedInt;
				urlStr += "&user_key="+eu.escape(encrypter.encrypt(aconfig.getUserInfoDeviceId()));
				urlStr += "&regid="+aconfig.getRegId();
				urlStr += "&user_name="+eu.escape(encrypter.encrypt(userName));
				urlStr += "&user_sex="+userSexInt;
				// ("0"+n) keeps its last two characters to zero-pad: 7 becomes "07", and 12
				// becomes "012" and then "12". The time uses "-" between hour and minute.
				urlStr += "&userBirth="+userYear+"-"+("0"+userMonth).substring(("0"+userMonth).length()-2)+"-"+("0"+userDay).substring(("0"+userDay).length()-2);
				urlStr += "&userBirthTime="+("0"+userHour).substring(("0"+userHour).length()-2)+"-"+("0"+userMinute).substring(("0"+userMinute).length()-2);
				urlStr += "&user_solar_lunar="+solarLunarInt;
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			final URL url; // URL
			// URLの作成
			try {

				// getInputStream sends the request, and disconnect runs in finally whether or not
				// the read fails; any failure is only printed.
				url = new URL(urlStr);

				// 接続オブジェクト
				con = (HttpURLConnection) url.openConnection();

				try {
					new BufferedInputStream(con.getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 切断
					con.disconnect();
				}
			} catch (Exception e) {

				e.printStackTrace();

			}
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
		}
	}
	


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.guide_unse_main, menu);
        return true;
    }

    /**
     * Handles the three menu actions, each ending with true; other items fall through to the
     * submenu and toast handling below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings1:	//회사정보
                aconfig.companyInfoView(this);
                return true;
            case R.id.action_settings2:	//설정
                // With no members, a fresh copy of this activity opens with memberCount 0, which
                // forwards to the agreement screen; otherwise settings opens. Either way this
                // activity sets RESULT_OK and finishes.
                if(aconfig.getMemberZero()) {
                    Intent SD = new Intent(this, GuideUnseUserAdd.class);
                    SD.putExtra("memberCount", 0);
                    startActivity(SD);

                    Toast.makeText(this, R.string.message1, Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(this, GuideUnseSetting.class);
                    startActivityForResult(i, GO_HOME);
                }

                setResult(RESULT_OK);
                finish();
                return true;
            case R.id.action_settings3:	//앱종료
                aconfig.finishApp(this);
                return true;

        }
        // Items with a submenu return false so the system opens it; any other item just shows its
        // title.
        if (item.hasSubMenu()) {
            // invoke the sub menu.
            return false;
        }

        Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new LeftMenuSetting is built on each resume, using a handler that is closed as soon as
        // the constructor returns.
        dbHandler = SQL_DBHandler.open(this);
        lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);

        dbHandler.close();

        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, this);
    }
    
    
    @Override
    protected void onStop() {
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
        super.onStop();
    }


    /**
     * Sliding menu 를 클릭했을때 애니메이션 여부를 결정한다.
     */
    void menuLeftSlideAnimationToggle() {
        // Opening shows the menu panel, slides the content right by 75% of its width, disables the
        // content's views and shows the ll_empty overlay, whose touch closes the menu again.
        // Closing reverses each step.
        if (!isLeftExpanded) {
            isLeftExpanded = true;

            leftMenuPanel.setVisibility(View.VISIBLE);

            new ExpandAnimation(slidingPanel, panelWidth,"left",Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

            View ll = findViewById(R.id.ll_fragment);

            // ll_empty is shown and enabled after the group is disabled, so the overlay stays
            // touchable even if it sits inside that group.
            enableDisableViewGroup((FrameLayout) ll.getParent(),false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    menuLeftSlideAnimationToggle();
                    return true;
                }
            });
        } else {
            isLeftExpanded = false;
            new CloseAnimation(slidingPanel, panelWidth,Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            View ll = findViewById(R.id.ll_fragment);
            enableDisableViewGroup((FrameLayout) ll.getParent(),true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    /**
     * Sliding menu 를 클릭했을때 애니메이션 여부를 결정한다.
     */
    public void menuRightSlideAnimationToggle() {
        // Same sequence as the left toggle, but it hides the left panel and slides the content the
        // opposite way, by -0.75 of its width.
        if (!isRightExpanded) {
            isRightExpanded = true;

            leftMenuPanel.setVisibility(View.GONE);

            new ExpandAnimation(slidingPanel, panelWidth,"right",Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

            View ll = findViewById(R.id.ll_fragment);

            enableDisableViewGroup((FrameLayout) ll.getParent(),false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    menuRightSlideAnimationToggle();
                    return true;
                }
            });
        } else {
            isRightExpanded = false;
            new CloseAnimation(slidingPanel, panelWidth,Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            View ll = findViewById(R.id.ll_fragment);
            enableDisableViewGroup((FrameLayout) ll.getParent(),true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);


        }
    }

    /**
     * Walks the view tree depth-first and sets every descendant's enabled state. bt_left and its
     * subtree are skipped so the menu button still works while the content is disabled.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if(view.getId() == R.id.bt_left) {
                continue;
            }else {
                view.setEnabled(enabled);
                if (view instanceof ViewGroup) {
                    enableDisableViewGroup((ViewGroup) view, enabled);
                }
            }
        }
    }
}
