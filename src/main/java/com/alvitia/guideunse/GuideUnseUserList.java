/*
 * Shows the saved users stored in the local database as a list, lets the user pick the active one,
 * add, edit or delete entries, and hosts a WebView that loads two server pages in place of the
 * list. onCreate wires the views, builds userKey by encrypting and escaping the device id, and
 * starts a background task that fetches the user's point balance. onResume reloads userList from
 * the database, attaches a new UserAdapter and rebuilds the left menu, so handlers that change the
 * database call onResume again to refresh the screen. Row 0 of the list is treated as the current
 * user: it gets the check mark, cannot be clicked to select, and cannot be deleted. The open state
 * of the sliding panels is kept in static flags, and each toggle call flips it and runs the
 * opposite animation.
 */
package com.alvitia.guideunse;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.CustomeWebChromeClient;
import com.alvitia.guideunse.util.CustomeWebView;
import com.alvitia.guideunse.util.CustomeWebViewClient;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GuideUnseUserList extends AppCompatActivity {
	private final String TAG = "GuideUnseUserList";
    /**
     * Serves both as the bottom bar button index and as the request code for child screens; a
     * child returning RESULT_OK under this code makes this screen finish with RESULT_OK as well.
     */
    private final int GO_HOME = 2;

    /**
     * Static, so the value is shared by every instance of this screen and outlives a single one;
     * menuLeftSlideAnimationToggle reads it to choose between expanding and closing.
     */
    private static boolean isLeftExpanded;
    /**
     * Flipped only by menuRightSlideAnimationToggle in this class, which uses it the same way as
     * the left flag.
     */
    public static boolean isRightExpanded;
    /**
     * Width of the left menu in pixels, 75% of the display width; for example a 1080-pixel-wide
     * display gives 810.
     */
    private int panelWidth;

    View ic_leftslidemenu;
    LinearLayout leftMenuPanel;
    LinearLayout slidingPanel;
    LeftMenuSetting lms;
    
    BottomMenuBar bottomMenuBar;
    
    SQL_DBHandler dbHandler;
    
    AppConfig aconfig;
    
    /**
     * Rebuilt by selectUserList on every onResume; the adapter and the item click listener both
     * index into it by list position.
     */
    ArrayList<GuideUnseUser> userList;
    
    Intent intent;

    ListView userListView;
    
    TextView tv_title;
	TextView tvUserList1;
	TextView tvUserList2;
	TextView tvUserList3;
    
    ProgressBar progressBar;
    WebView mWeb;

    AndroidBridge ab;
    EscapeUnescape eu;

	LinearLayout llUserList1;
    
    /**
     * Encrypted and URL-escaped device id sent as the user_key query parameter; it stays empty if
     * encryption throws.
     */
    String userKey;

    final Handler handler = new Handler();
	/**
	 * Row count from the last successful selectUserList, passed to the add and edit screen.
	 */
	int memberCount = 0;
    
    boolean mFlag = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_unse_user_list);
        
        aconfig = AppConfig.getInstance();
        
        bottomMenuBar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
   		bottomMenuBar.cmdSetAcitivityFinish(true);
   		bottomMenuBar.cmdSetButtonOn(GO_HOME);

        tv_title = (TextView) findViewById(R.id.tv_title);

        progressBar = (ProgressBar) findViewById(R.id.pb1);
        WebView webview = (WebView) findViewById(R.id.wv_webview1);
        webview.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
        webview.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));
        CustomeWebView webview1 = new CustomeWebView();
        webview1.setWebView(webview);
        mWeb = webview1.getWebView();
        
        // The bridge gets the WebView, the bottom bar and the title view so pages calling it under
        // the JavaScript name "AndroidBridge" can act on them.
        ab = new AndroidBridge(mWeb, this, this, null);
        ab.setBottomMenuBar(bottomMenuBar);
        ab.setTextView(tv_title);

        mWeb.addJavascriptInterface(ab, "AndroidBridge");

		eu = new EscapeUnescape();

        // 사용자 목록 컴포넌트 세팅
        userListView = (ListView)findViewById(R.id.userListView);

		llUserList1 = (LinearLayout) findViewById(R.id.ll_user_list1);
		tvUserList1 = (TextView) findViewById(R.id.tv_user_list1);

		userKey = "";
        
		// The device id has to be loaded into the config before the encryption step below reads it
		// back.
		dbHandler = SQL_DBHandler.open(this);
		aconfig.setUserInfoDeviceId(dbHandler);
       	dbHandler.close();

        try {
			StringEncrypter encrypter = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
			// Encrypts with the configured key and IV, then escapes the result so it can be placed
			// in a URL query string.
			userKey = eu.escape(encrypter.encrypt(aconfig.getUserInfoDeviceId()));
		} catch (Exception e) {
			Log.d("#@#", e.getMessage());
		}

		// The three tabs swap between the local list and the web area: the first shows the list,
		// the second and third hide it and load the same server page with mode 4 or mode 5.
		tvUserList1.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						userListView.setVisibility(View.VISIBLE);
						llUserList1.setVisibility(View.GONE);
					}
				}
		);

		tvUserList2 = (TextView) findViewById(R.id.tv_user_list2);
		tvUserList2.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						userListView.setVisibility(View.GONE);
						llUserList1.setVisibility(View.VISIBLE);
						cmdWebViewUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=4&user_key=" + userKey);
					}
				}
		);

		tvUserList3 = (TextView) findViewById(R.id.tv_user_list3);
		tvUserList3.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						userListView.setVisibility(View.GONE);
						llUserList1.setVisibility(View.VISIBLE);
						cmdWebViewUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=5&user_key=" + userKey);
					}
				}
		);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		panelWidth = (int) (metrics.widthPixels * 0.75);
		
		// 왼쪽 메뉴 토글 버튼
        ImageView iv_button = (ImageView)findViewById(R.id.bt_left);
        // The switch on the view id lets one listener serve both menu buttons; here it is attached
        // only to bt_left.
        iv_button.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_left:
                        menuLeftSlideAnimationToggle();
                        break;
                    case R.id.bt_right:
                    	menuRightSlideAnimationToggle();
                    	break;
                }
            }
		});
        
			// 사용자 포인트 조회
		// - 네트워크 관련 메소드는 메인 스레드에서 블럭됨
		//     each Activity has a main (UI) Thread in which the application runs by default
		//     if some task runs for too long in main thread, an ANR is thrown
			new RetriveTweetTask2().execute(null, null, null);
        
     // 사용자 추가 클릭 이벤트
    	ImageView iv_user_add = (ImageView)findViewById(R.id.iv_user_add);
		// Opens the add screen with the current count under GO_HOME, so a RESULT_OK from it also
		// closes this screen.
		iv_user_add.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
				Intent intent = new Intent(GuideUnseUserList.this, GuideUnseUserAdd.class);
				intent.putExtra("memberCount", memberCount);
                startActivityForResult(intent, GO_HOME);
            }
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		FrameLayout.LayoutParams slidingPanelParameters = (android.widget.FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		// The sliding panel is forced to the full screen width while the menu panel gets 75%,
		// which matches the 0.75 relative shift used by the slide animations.
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
        
        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams leftMenuPanelParameters = (android.widget.FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		leftMenuPanelParameters.width = panelWidth;
		leftMenuPanel.setLayoutParams(leftMenuPanelParameters);

    }

	public void cmdWebViewUrl(String strUrl){
		mWeb.loadUrl(strUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful return from a GO_HOME request is passed on; any other result leaves
		// this screen open.
		if ( (requestCode == GO_HOME) && (resultCode == RESULT_OK)) {
			this.setResult(RESULT_OK);
			this.finish();
        }
	}

	@Override
	protected void onResume() {
		
		// The list is reloaded before a new adapter is set so the adapter counts the fresh rows;
		// the left menu is recreated on each resume, and the point task later writes the fetched
		// value into it.
		selectUserList();
        userListView.setAdapter(new UserAdapter());
        userListView.setOnItemClickListener(new MyOnItemClickListener());

		// 왼쪽 메뉴 처리를 위한 추가
		dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler,this);
		dbHandler.close();
		lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, this);
		super.onResume();
	}

    // 사용자 목록 조회
    private void selectUserList() {
        
    	// Reads columns by fixed index: 0 id, 2 name, 3 solar date, 4 lunar date, 5 birth time, 6
    	// solar or lunar flag, 7 the youn flag, 8 married index, 9 sex; column 1 is not read.
    	GuideUnseUser user;
    	
    	userList = new ArrayList<GuideUnseUser>();
    	
	    // SQL
        SQL_DBHandler dbHandler = SQL_DBHandler.open(this);
    	
	    // 변수에 담기
        try {
        	// On any exception below, userList keeps the rows read so far and memberCount keeps
        	// its previous value.
        	Cursor curData = dbHandler.selectData(aconfig.getSql(null, 4));

        	while(curData.moveToNext()) {
            	
        		user = new GuideUnseUser();
        		
            	user._id = curData.getInt(0);
            	user.userName = curData.getString(2);
            	user.user_solar_birthdate = curData.getString(3);	
            	user.user_lunar_birthdate = curData.getString(4);
            	user.user_birth_time = curData.getString(5);
            	user.user_solunar = curData.getInt(6);
            	user.user_youn = curData.getInt(7);
            	user.userMarried = curData.getInt(8);
            	user.userSex = curData.getString(9);
               
            	userList.add(user);
            }
        	memberCount = userList.size();
        	curData.close();
		} catch(Exception e) {
			Log.d(TAG, "database error");
		}
         
        dbHandler.close();
    }

    // 슬라이딩 애니메이션 처리
    void menuLeftSlideAnimationToggle() {
        // Opening shows the menu panel, slides the main panel right by 0.75 of its width, disables
        // everything under the parent of ll_fragment except bt_left, and shows ll_empty as a cover
        // whose touch closes the menu; closing reverses each step.
        if (isLeftExpanded == false) {
            isLeftExpanded = true;
            leftMenuPanel.setVisibility(View.VISIBLE);
            new ExpandAnimation(slidingPanel, panelWidth, "left", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) 0.75, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f );
            enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), false);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            // Returning true consumes the touch, so the covered views do not receive it.
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
            	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
        } else {
            isLeftExpanded = false;
            new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, (float) 0.75, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		    enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), true);
            ((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }
    
    public void menuRightSlideAnimationToggle() {
		// Mirror of the left toggle with a negative 0.75 shift; the left menu panel is hidden so
		// it does not show on the wrong side.
		if (isRightExpanded == false) {
			isRightExpanded = true;
			leftMenuPanel.setVisibility(View.GONE);
			new ExpandAnimation(slidingPanel, panelWidth, "right", Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) -0.75, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f );
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), false);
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
			new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, (float) -0.75, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), true);
			((LinearLayout)findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);
		}
	}
    
    /**
     * Walks the tree depth first, setting every child's enabled state and recursing into nested
     * groups, so a whole screen can be locked while a panel is open.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) { 
    	   int childCount = viewGroup.getChildCount(); 

    	   for (int i = 0; i < childCount; i++) { 
			   View view = viewGroup.getChildAt(i);
    		   // A view with the bt_left id is skipped together with its children, which keeps the
    		   // menu toggle button usable.
    		   if(view.getId() != R.id.bt_left) {
    	            view.setEnabled(enabled); 
    	            if (view instanceof ViewGroup) { 
    	                enableDisableViewGroup((ViewGroup) view, enabled); 
    	            } 
    		   } 
    	   } 
    	}
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide_unse_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings1:
			// 업체 정보
			aconfig.companyInfoView(this);
			return true;
		// Starts the settings screen and then finishes this one at once with RESULT_OK, so the
		// screen that opened this one receives RESULT_OK too.
		case R.id.action_settings2:
			// 설정 페이지 오픈
			startActivityForResult(new Intent(this, GuideUnseSetting.class), GO_HOME);
			this.setResult(RESULT_OK);
			finish();
			return true;
		case R.id.action_settings3:
			// 앱 종료
			aconfig.finishApp(this);
			return true;
		default:
			// Returning false for items with a submenu lets the system open the submenu; any other
			// unknown item just shows its title in a toast.
			if (item.hasSubMenu()) {
				return false;
			} else {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
	}

	@Override
	protected void onStop() {
        // Only the left panel is closed here; the right flag is left as it is.
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
		super.onStop();
	}

	
	/**
	 * Selecting a row makes that user the active one in the database and then refreshes the
	 * screen.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
			
			// Row 0 is already the current user, so only later rows change the selection.
			if(position > 0 ) {
			
				GuideUnseUser guideUnseUser = userList.get(position);
				
			    // SQL
		        SQL_DBHandler dbHandler = SQL_DBHandler.open(GuideUnseUserList.this);

		        // user_using_chk 다 0 으로 만들
	        	String tempNum[] = {"0", " user_using_chk='1'"};
	        	// Clearing the flag on rows where it is 1 has to happen before the clicked row is
	        	// flagged, or that condition would clear the new flag as well.
	        	dbHandler.cmdExecDB(aconfig.getSql(tempNum, 8));
		        
		        aconfig.setUserId(guideUnseUser._id, dbHandler);

	        	String tempNum1[] = {"1", " _id='"+ guideUnseUser._id +"'"};
	        	dbHandler.cmdExecDB(aconfig.getSql(tempNum1, 8));

	            dbHandler.close();
	            
	            // Calling onResume directly reloads the list and the left menu so the new
	            // selection is shown.
	            onResume();
	            
	            Toast toast = Toast.makeText(GuideUnseUserList.this, R.string.message40, Toast.LENGTH_LONG);
                toast.show();
			}
		}
	}
	
	/**
	 * Builds each row from userList; tempId holds the id of the row at position 0, and the delete
	 * handler compares against it to refuse deleting that user.
	 */
	class UserAdapter extends BaseAdapter {
        
		int tempId;

		public int getCount() {
			return userList.size();
		}

		public Object getItem(int position) {
			return userList.get(position);
		}
 
		public long getItemId(int position) {
			// Every item reports id 0; click handling in this class goes by position and by view
			// tags, not by item id.
			return 0;
		}
 
		public View getView(int position, View convertView, ViewGroup parent) {
		  
			// A new row is inflated on every call; convertView is not reused.
			View userListView = getLayoutInflater().inflate(R.layout.user_list, null);
               
	        // ListView에 아이템 추가
			GuideUnseUser guideUnseUser = userList.get(position);

			if(position < 1) {
				// Set only when position 0 is built, so it reflects the first row shown by this
				// adapter.
				this.tempId = guideUnseUser._id;
			}

			TextView tv_user_text_name = (TextView) userListView.findViewById(R.id.user_text_name);
			TextView tv_user_text_saju = (TextView) userListView.findViewById(R.id.user_text_saju);

			String userTextName = guideUnseUser.userName;

			userTextName += "(";
			// If userSex equals the first entry of getUserSexArr2, the first character of the
			// first display label is shown, otherwise the first character of the second; any
			// non-matching value falls into the second.
			userTextName += (guideUnseUser.userSex.equals(aconfig.getUserSexArr2()[0]) ? aconfig.getUserSexArr()[0].substring(0, 1) : aconfig.getUserSexArr()[1].substring(0, 1)) + ")";
			// userMarried is used directly as an index, so it must be within the bounds of the
			// married label array.
			userTextName += " , " + aconfig.getUserMarriedArr()[guideUnseUser.userMarried];
			
			tv_user_text_name.setText(userTextName);
			
			String userTextSaju = "";
			// Shows the solar date when user_solunar is 1 and the lunar date otherwise, then the
			// birth time, then a calendar label: index 2 when user_youn is 1, else 0 for solar or
			// 1 for lunar; for example solunar 0 and youn 1 give lunar date, time and label 2.
			userTextSaju = ((guideUnseUser.user_solunar == 1) ? guideUnseUser.user_solar_birthdate : guideUnseUser.user_lunar_birthdate );
			userTextSaju +=  "/" + guideUnseUser.user_birth_time + "/";
			userTextSaju +=  (guideUnseUser.user_youn == 1)?aconfig.getSolarLunarArr()[2]:((guideUnseUser.user_solunar == 1) ? aconfig.getSolarLunarArr()[0] : aconfig.getSolarLunarArr()[1]);
			
			tv_user_text_saju.setText(userTextSaju);

			// The check mark appears only on the first row, marking the current user.
			if(position == 0) {
            	ImageView imageView = (ImageView) userListView.findViewById(R.id.iv_user_list_chkbx_on);
            	imageView.setVisibility(View.VISIBLE);
            }
            
            TextView userImgButtonEdit = (TextView) userListView.findViewById(R.id.userImgButtonEdit);
            // The row's database id is kept in the tag so the shared listener code can recover
            // which user was tapped.
            userImgButtonEdit.setTag(guideUnseUser._id);
            // 수정 이벤트 설정
            userImgButtonEdit.setOnClickListener(new View.OnClickListener() {
            	
            	@Override
            	public void onClick(View view) {
            		
            		Intent intent = new Intent(GuideUnseUserList.this, GuideUnseUserAdd.class);
            		// The "userKey" extra here carries the row's integer id, not the encrypted
            		// userKey field of this activity.
            		intent.putExtra("userKey", Integer.parseInt(view.getTag().toString()));
            		intent.putExtra("memberCount", memberCount);
            		// Started without a result; on return onResume reloads the list, so edits show
            		// up.
            		startActivity(intent);
            		
           	   }
              });
            
            TextView userImgButtonDel = (TextView) userListView.findViewById(R.id.userImgButtonDel);
            userImgButtonDel.setTag(guideUnseUser._id);
            // 사용자 삭제 이벤트 설정
            userImgButtonDel.setOnClickListener(new View.OnClickListener() {
            	
            	@Override
            	public void onClick(View view) {
            		
            		final String temp_id = view.getTag().toString();

            		// Deletion is offered only when the tapped id differs from tempId; confirming
            		// runs query 2 with that id, reloads through onResume and shows a toast, while
            		// a match only shows a message with a close button.
            		if(UserAdapter.this.tempId != Integer.parseInt(temp_id)) {
	            		AlertDialog.Builder dialog1 = new AlertDialog.Builder(GuideUnseUserList.this);
						dialog1.setMessage("선택하신 사용자 사주 정보를 삭제 하시겠습니까?");
						dialog1.setPositiveButton(R.string.button1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
			
										// SQL
								        SQL_DBHandler dbHandler = SQL_DBHandler.open(GuideUnseUserList.this);
										String tempNum[] = {temp_id};
							        	dbHandler.cmdExecDB(aconfig.getSql(tempNum, 2));
										dbHandler.close();
										GuideUnseUserList.this.onResume();
										Toast toast = Toast.makeText(GuideUnseUserList.this, R.string.message43, Toast.LENGTH_LONG);
										toast.show();
									}
								});
						dialog1.setNegativeButton(R.string.button4,
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
									}
								});
						dialog1.show();
            		} else {
            			// 대표 사용자 삭제 불가
            			AlertDialog.Builder dialog1 = new AlertDialog.Builder(GuideUnseUserList.this);
						dialog1.setMessage("대표 사용자는 삭제할 수 없습니다.");
						dialog1.setNegativeButton(R.string.button4,
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
									}
										});
						dialog1.show();
            		}
            		
           	   }
            });
            
			return userListView;
		}
	}

	/**
	 * Fetches the user's point balance off the main thread and stores it on the main thread
	 * afterwards; any network or read failure leaves the result empty.
	 */
	private class RetriveTweetTask2 extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			// The encrypted userKey from onCreate identifies the user; if encryption failed it is
			// sent empty.
			String strUrl = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "android/get_point.asp?user_key="+userKey;
			HttpURLConnection conn = null;
			String strResult = "";

			try {
				URL url = new URL(strUrl);
				conn = (HttpURLConnection) url.openConnection();

				try {
					// read the result from the server
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

					// The response is decoded as EUC-KR and its lines are joined without
					// separators, so a single number like 1200 comes back as "1200".
					BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "EUC-KR"));

					StringBuilder stringBuilder = new StringBuilder();

					String line = null;
					// Read Server Response
					while((line = reader.readLine()) != null) {
						// Append server response in string
						stringBuilder.append(line);
					}

					strResult += stringBuilder.toString();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is closed whether reading succeeded or not.
					conn.disconnect();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Empty when the connection or the read failed.
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// "-1" skips all updates; any other text is treated as a number.
			if(!"-1".equals(result))
			{
				try {
					// Parsing comes first, so an empty or non-numeric result throws and is caught
					// below before the config, the menu or the database change; for "1200" the
					// config gets 1200, the left menu shows "1200", and the value is written
					// through query 7 in its fourth slot.
					aconfig.setUserPoint(Integer.parseInt(result));

					lms.setPoint(result);

					SQL_DBHandler dbHandler = SQL_DBHandler.open(GuideUnseUserList.this);
					String queryParams[] = {"", "", "", result};
					dbHandler.cmdExecDB(aconfig.getSql(queryParams, 7));
					dbHandler.close();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		/**
		 * Adds nothing beyond the default cancel handling; a cancelled task does not reach
		 * onPostExecute.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
