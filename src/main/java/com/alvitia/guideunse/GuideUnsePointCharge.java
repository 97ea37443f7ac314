/*
 * Runs the point-purchase screen. It shows the current point balance, offers six purchase tiles,
 * and loads server pages into a WebView whose script bridge also drives the side menu and the
 * bottom bar. At creation the device id is read from the database, encrypted and escaped into
 * userKey, which is appended to the server requests. Tile taps confirm the price in a dialog and
 * then start one of two purchase activities, chosen by the market number. Balance replies from the
 * server update AppConfig, the side menu, the balance label and the local database together. The
 * left and right slide menus share static open flags and cover the content with a touch-catching
 * overlay while open.
 */
package com.alvitia.guideunse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.market.IAPPopup;
import com.alvitia.guideunse.market.IAPPopup2;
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

public class GuideUnsePointCharge extends AppCompatActivity {

	/**
	 * Static, so both open flags are shared by every instance of this activity and outlive each
	 * one. Each toggle method flips its flag first and then opens or closes to match it.
	 */
	public static boolean isRightExpanded;
	private static boolean isLeftExpanded;

	private final String TAG = GuideUnsePointCharge.class.getSimpleName();
	
	/**
	 * Request code for the purchase activities. The same value is also given to the bottom bar at
	 * setup to mark its button as on.
	 */
	private final int GO_CHARGE = 3;
	/**
	 * Request code for screens that, when they return RESULT_OK here, make this activity finish
	 * with RESULT_OK as well.
	 */
	private final int GO_HOME = 2;
	
	AppConfig aconfig;
	LeftMenuSetting lms;
	BottomMenuBar bottomMenuBar;
	WebView mWeb;
	AndroidBridge ab;
	
	SQL_DBHandler dbHandler;
	AlertDialog.Builder adb;
	AlertDialog.Builder builder;
	TextView tvCharge1, tvCharge2, tvCharge3, tvCharge4;
	LinearLayout llCharge1, llCharge2, llCharge3, llCharge4, llCharge5, llCharge6, llCharge7;
	ScrollView svCharge1;
	TextView tv_title;
	
	private static int status;
	ProgressBar progressBar;
	boolean mFlag = false;

	private int panelWidth;
	Intent intent;
	
	View ic_leftslidemenu;
	LinearLayout slidingPanel;
	LinearLayout leftMenuPanel;
	int memberCount = 0;
	/**
	 * Encrypted, URL-escaped device id. It stays empty if encryption throws, and requests then
	 * carry an empty user_key.
	 */
	String userKey;
	
	Context context;
	
	final Handler handler = new Handler();
	EscapeUnescape eu;
	
	/**
	 * freePoint and freeCost are set by setChargePoint2 and read by RetriveTweetTask. chargePoint
	 * and chargeCost hold the tile last chosen in setChargePoint.
	 */
	int freePoint = 0, freeCost = 0, chargePoint = 0, chargeCost = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_guide_unse_charge);
	
		aconfig = AppConfig.getInstance();
		bottomMenuBar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
		bottomMenuBar.cmdSetAcitivityFinish(true);
		bottomMenuBar.cmdSetButtonOn(GO_CHARGE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		eu = new EscapeUnescape();
		
		progressBar = (ProgressBar)findViewById(R.id.pb1);
		WebView webview = (WebView)findViewById(R.id.wv_webview1);
		webview.setWebChromeClient(new CustomeWebChromeClient(this,this,progressBar));
		webview.setWebViewClient(new CustomeWebViewClient(this,this,progressBar));
		
		CustomeWebView cw = new CustomeWebView();
		cw.setWebView(webview);
		mWeb = cw.getWebView();

		ab = new AndroidBridge(mWeb, this, this, null);
		ab.setBottomMenuBar(bottomMenuBar);
		ab.setTextView(tv_title);
		// The bridge object is exposed to page scripts under the name AndroidBridge. It is
		// registered before any page is loaded.
		mWeb.addJavascriptInterface(ab, "AndroidBridge");
		
		userKey = "";
		// The device id must be loaded into AppConfig before the encryption below reads it. The
		// handler is closed as soon as that is done.
		dbHandler = SQL_DBHandler.open(this);
		aconfig.setUserInfoDeviceId(dbHandler);
		dbHandler.close();
		
		try {
			StringEncrypter en = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
			userKey = eu.escape(en.encrypt(aconfig.getUserInfoDeviceId()));
		} catch(Exception e) {
			Log.d("#@#", e.getMessage());
		}
		
		svCharge1 = (ScrollView) findViewById(R.id.sv_charge1);
		llCharge1 = (LinearLayout) findViewById(R.id.ll_charge1);
		tvCharge1 = (TextView) findViewById(R.id.tv_charge1);
		// Shows the purchase list and hides the web area. Clearing the web history means the back
		// key in onKeyDown then leaves the screen instead of stepping back through pages.
		tvCharge1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				svCharge1.setVisibility(View.VISIBLE);
				llCharge1.setVisibility(View.GONE);
				
				mWeb.clearHistory();
			}
		});

		tvCharge2 = (TextView) findViewById(R.id.tv_charge2);
		// Swaps the other way, hiding the list and showing the web area, then loads the server
		// page with mode=63 for this user.
		tvCharge2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				svCharge1.setVisibility(View.GONE);
				llCharge1.setVisibility(View.VISIBLE);
				
				cmdWebViewUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=63&user_key=" + userKey);
			}
		});

		tvCharge3 = (TextView) findViewById(R.id.tv_charge3);
		// Opens the sub screen with mode "80" and then finishes this activity with RESULT_OK right
		// after starting it.
		tvCharge3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GuideUnseSub.class);
				intent.putExtra("mode", "80");
				startActivityForResult(intent, GO_HOME);
				setResult(RESULT_OK);
				finish();
			}
		});

		tvCharge4 = (TextView) findViewById(R.id.tv_charge4);
		llCharge2 = (LinearLayout) findViewById(R.id.ll_charge2);
		llCharge3 = (LinearLayout) findViewById(R.id.ll_charge3);
		llCharge4 = (LinearLayout) findViewById(R.id.ll_charge4);
		llCharge5 = (LinearLayout) findViewById(R.id.ll_charge5);
		llCharge6 = (LinearLayout) findViewById(R.id.ll_charge6);
		llCharge7 = (LinearLayout) findViewById(R.id.ll_charge7);
		
		setClickListener();
		
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The left menu takes 75% of the screen width; for example, 1080 px wide gives 810. This
		// matches the 0.75 fractions used in the slide animations.
		panelWidth = (int) ((metrics.widthPixels)*0.75);
		
		ImageView ic_menu_w = (ImageView) findViewById(R.id.bt_left);
		ic_menu_w.setOnClickListener(new View.OnClickListener() {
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
		
		// Fetches the balance once at startup. Its result handler writes to lms, which onResume
		// assigns.
		new RetriveTweetTask2().execute(null, null, null);
		
		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		// The sliding content panel is forced to the full screen width so that sliding it by 75%
		// uncovers the menu panel, which is sized to panelWidth.
		params.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(params);
		
		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		params2.width = panelWidth;
		leftMenuPanel.setLayoutParams(params2);
	}
	
	/**
	 * number is a tile index from 0 to 5, as set in setClickListener. It picks the points and the
	 * price from AppConfig's arrays. Market 1 uses getPID and IAPPopup, market 2 uses getPIDGoogle
	 * and IAPPopup2, and any other market number shows no dialog at all.
	 */
	public void setChargePoint(int number) {
		chargePoint = aconfig.getPPointArr(number);
		chargeCost = aconfig.getPMoneyArr(number);
		
		// Round-tripping the int through a double and then rounding leaves the value unchanged;
		// %,d adds grouping separators. For example, 10000 becomes "10,000", so the button label
		// reads "10,000P/…".
		final String str1 = String.format("%,d", Math.round(Double.parseDouble("" + chargePoint)));
		final String str2 = String.format("%,d", Math.round(Double.parseDouble("" + chargeCost)));
		
		if(aconfig.getMarketNum() == 1) {
			adb = new AlertDialog.Builder(this);
			adb.setPositiveButton(str1 + "P/" + str2 + "원", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Before starting the purchase, the mode=65 page for the current market is
					// loaded into the WebView.
					cmdWebViewUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=65&market_num=" + aconfig.getMarketNum() + "&user_key=" + userKey);
					String BP_INFO = aconfig.getUserInfoDeviceId();

					Intent i_IAP = new Intent(GuideUnsePointCharge.this, IAPPopup.class);
					String PID = aconfig.getPID(number);
					String PNAME = getResources().getString(R.string.sidemenustr15);
					// The transaction id is the product id, a comma, and then the raw device id.
					// Note that this uses the unencrypted id, not userKey.
					String PTID = PID + ',' + BP_INFO;
	
					i_IAP.putExtra("PID", PID);
					i_IAP.putExtra("pName", PNAME);
					i_IAP.putExtra("pTid", PTID);
					i_IAP.putExtra("pBpInfo", BP_INFO);
					i_IAP.putExtra("number", number);
					// Whatever result this purchase activity returns, onActivityResult finishes
					// this screen with RESULT_OK.
					startActivityForResult(i_IAP, GO_CHARGE);	
					dialog.dismiss();
				}
			});
			adb.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.setTitle(R.string.title1);
			adb.setMessage(getString(R.string.message16, str1, str2));
			adb.show();
		} else if(aconfig.getMarketNum() == 2) {
			adb = new AlertDialog.Builder(this);
			adb.setPositiveButton(str1 + "P/" + str2 + "원", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cmdWebViewUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=65&market_num=" + aconfig.getMarketNum() + "&user_key=" + userKey);
					String BP_INFO = aconfig.getUserInfoDeviceId();
					Intent i_IAP = new Intent(GuideUnsePointCharge.this, IAPPopup2.class);
	
					String PID = aconfig.getPIDGoogle(number);
					String PNAME = getResources().getString(R.string.sidemenustr15);
					String PTID = PID + ',' + BP_INFO;
	
					i_IAP.putExtra("PID", PID);
					i_IAP.putExtra("pName", PNAME);
					i_IAP.putExtra("pTid", PTID);	
					i_IAP.putExtra("pBpInfo", BP_INFO);
					i_IAP.putExtra("number", number);
					startActivityForResult(i_IAP, GO_CHARGE);	
					dialog.dismiss();
				}
			});
			adb.setNegativeButton(R.string.button4, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.setTitle(R.string.title1);
			adb.setMessage(getString(R.string.message16, str1, str2));
			adb.show();
		}
	}
	
	/**
	 * Stores the free point amount and its cost, then sends both to the server in the background.
	 * The balance in the reply is applied by RetriveTweetTask.onPostExecute.
	 */
	public void setChargePoint2(int mid, int pointCost, String gpCost) {
		freePoint = mid;
		freeCost = pointCost;
		
		new RetriveTweetTask().execute(null, null, null);
	}
	
	/**
	 * Binds the six tiles llCharge2 to llCharge7 to tile indexes 0 to 5. Each index is kept in a
	 * field of its own anonymous listener.
	 */
	public void setClickListener() {
		llCharge2.setOnClickListener(new View.OnClickListener() {
			int number = 0;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});

		llCharge3.setOnClickListener(new View.OnClickListener() {
			int number = 1;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});

		llCharge4.setOnClickListener(new View.OnClickListener() {
			int number = 2;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});

		llCharge5.setOnClickListener(new View.OnClickListener() {
			int number = 3;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});
		
		llCharge6.setOnClickListener(new View.OnClickListener() {
			int number = 4;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});
		
		llCharge7.setOnClickListener(new View.OnClickListener() {
			int number = 5;
			@Override
			public void onClick(View v) {
				setChargePoint(number);
			}
		});
	}
	
	/**
	 * History is cleared after each load so that the back key does not return to pages from before
	 * it.
	 */
	public void cmdWebViewUrl(String webUrl) {
		mWeb.loadUrl(webUrl);
		mWeb.clearHistory();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// GO_HOME finishes this screen only on RESULT_OK. GO_CHARGE finishes it for any result
		// code, including a cancelled purchase.
		switch(requestCode) {
		case GO_HOME:
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} break;
		case GO_CHARGE:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// The left menu is rebuilt from the database on every resume and handed to the bridge. The
		// handler is closed as soon as the menu is built.
		dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		ab.setLeftMenuSetting(lms);
		dbHandler.close();
		
		// Shows AppConfig's cached balance. For example, 2500 is shown as "2,500 P". The
		// background tasks overwrite this label when a reply arrives.
		tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble("" + aconfig.getUserPoint()))) + " P");
		
		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);
		
		super.onResume();
	}
	
	/**
	 * Opening shows the left menu panel and slides the content by 75% of its width. It also
	 * disables every view under ll_fragment's parent except bt_left and shows the ll_empty
	 * overlay, where any touch calls this method again to close the menu. Closing undoes each of
	 * these steps.
	 */
	void menuLeftSlideAnimationToggle() {
		if(!isLeftExpanded) {
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			@SuppressWarnings({ "unused" })
			ExpandAnimation expandAni = new ExpandAnimation(slidingPanel, panelWidth, "left", Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			// Disabling the content keeps taps from reaching it while the menu covers it. Only
			// bt_left stays enabled, so the menu can still be toggled from its button.
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), false);
			((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isLeftExpanded = false;
			@SuppressWarnings("unused")
			CloseAnimation closeAni = new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), true);
			((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);
		}
	}
	
	/**
	 * Mirrors the left toggle: it hides the left menu panel, slides by -0.75 in the opposite
	 * direction, and uses the same overlay to close.
	 */
	public void menuRightSlideAnimationToggle() {
		if(!isRightExpanded) {
			isRightExpanded = true;
			leftMenuPanel.setVisibility(View.GONE);
			@SuppressWarnings({ "unused" })
			ExpandAnimation expandAni = new ExpandAnimation(slidingPanel, panelWidth, "right", Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), false);
			((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					menuRightSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isRightExpanded = false;
			@SuppressWarnings("unused")
			CloseAnimation closeAni = new CloseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			enableDisableViewGroup((FrameLayout)findViewById(R.id.ll_fragment).getParent(), true);
			((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
			findViewById(R.id.ll_empty).setEnabled(false);
		}
	}
	
	/**
	 * Walks the tree depth-first and sets the enabled state of every descendant. Any view with id
	 * bt_left is skipped, together with its children.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
				if (view.getId() == R.id.bt_left)
			    continue;
				view.setEnabled(enabled); 
			if(view instanceof ViewGroup){
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guide_unse_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_settings1:
			aconfig.companyInfoView(this);
			return true;
		case R.id.action_settings2:
			// Opens the settings screen and finishes this one straight away with RESULT_OK.
			startActivityForResult(new Intent(this, GuideUnseSetting.class), GO_HOME);
			setResult(RESULT_OK);
			finish();
			return true;
		case R.id.action_settings3:
			aconfig.finishApp(this);
			return true;
		}
		
		// Any other item without a submenu shows its title in a toast and is counted as handled.
		if(!item.hasSubMenu()) {
			Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back in web history while there is any. Otherwise it falls through to
		// the default behaviour.
		if((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the free point amount and its cost with mode=65 and returns the raw reply. If the
	 * request fails, it returns what was read so far, which may be "".
	 */
	private class RetriveTweetTask extends AsyncTask<Void, Void, String> {
		@Override
	    protected String doInBackground(Void... paramss) {
			String strUrl = "";
			
			strUrl = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=65&market_num=" + aconfig.getMarketNum() + "&free_point=" + freePoint + "&gp_cost=" + freeCost + "&user_key=" + userKey;

			String jsonString ="";
			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(strUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				try{
				    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
				    // The reply is decoded as EUC-KR and its lines are joined with no separator,
				    // so line breaks are dropped.
				    BufferedReader rd = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
				    String line = "";
				    while ((line = rd.readLine()) != null) {
				        jsonString += line;
				    }
				} catch(IOException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is released whether reading succeeded or threw.
					urlConnection.disconnect();
					urlConnection = null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return jsonString;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        
	        try {
	            // The reply is split on "<>", and the second field is taken as the new balance.
	            // For example, "A<>1500" sets the balance to 1500 and the label to "1,500 P".
	            String[] dataArr = result.split("<>");
	            
	            // The balance is applied only when the reply is non-empty, has at least two
	            // fields, and the second field is non-empty.
	            if (!"".equals(result) && dataArr.length > 1) {
					if (!"".equals(dataArr[1])) {
						// A second field that is not an integer throws here, before anything is
						// updated. The catch below then leaves AppConfig, the menu, the label and
						// the database unchanged.
						aconfig.setUserPoint(Integer.parseInt(dataArr[1]));
						lms.setPoint(dataArr[1]);
						tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble("" + dataArr[1]))) + " P");
						
						SQL_DBHandler pointDb = SQL_DBHandler.open(GuideUnsePointCharge.this);
						// The new balance goes in the fourth slot of the arguments to AppConfig's
						// SQL template 7; the other slots are empty.
						String tmpStr[] = {"", "", "", dataArr[1]};
						pointDb.cmdExecDB(aconfig.getSql(tmpStr, 7));
						pointDb.close();
					}
				}
		    } catch(IllegalStateException e){
	            e.printStackTrace();
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	}

	/**
	 * Reads the user's balance from get_point.asp. The whole reply body is taken as the point
	 * value.
	 */
	private class RetriveTweetTask2 extends AsyncTask<Void, Void, String> {
		@Override
	    protected String doInBackground(Void... paramss) {
			String strUrl = "";
			strUrl = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "android/get_point.asp?user_key=" + userKey;
			String jsonString = "";
			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(strUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				try{
				    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
				    BufferedReader rd = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
				    String line = "";
				    while ((line = rd.readLine()) != null) {
				        jsonString += line;
				    }
				} catch(IOException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					urlConnection.disconnect();
					urlConnection = null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return jsonString;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        
	        try {
				// A reply of "-1" is skipped. An empty reply, for example after a failed request,
				// fails at parseInt and is caught, so the balance stays as it was.
				if (!"-1".equals(result)) {
					aconfig.setUserPoint(Integer.parseInt(result));
					lms.setPoint(result);
					tvCharge4.setText(String.format("%,d", Math.round(Double.parseDouble(result))) + " P");
					
					SQL_DBHandler pointDb = SQL_DBHandler.open(GuideUnsePointCharge.this);
					// As in RetriveTweetTask, the balance is persisted through SQL template 7,
					// using the fourth argument slot.
					String tmpStr[] = {"", "", "", result};
					pointDb.cmdExecDB(aconfig.getSql(tmpStr, 7));
					pointDb.close();
				}
		    } catch(IllegalStateException e){
	            e.printStackTrace();
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
		super.onStop();
	}
}
