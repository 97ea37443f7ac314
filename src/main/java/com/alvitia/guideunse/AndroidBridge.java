/*
 * Exposes native device, storage and sharing features to the page in a WebView through methods
 * marked with JavascriptInterface. Most methods post their work to a Handler so that views,
 * dialogs, toasts and activity launches run on the thread that built the bridge, and they answer
 * the page by loading a "javascript:" URL that calls a named page function. User data flows
 * between the page, the AppConfig singleton and an SQL_DBHandler that each task opens and closes
 * itself. The bottom bar, left menu and title view are injected after construction, and methods
 * that touch them need those setters called first.
 */
package com.alvitia.guideunse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.Base64;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StoryLink;
import com.alvitia.guideunse.util.StringEncrypter;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AndroidBridge {


	/**
	 * Main page WebView; every reply in this class is sent by loading a "javascript:" URL into it.
	 */
	WebView wv;
	WebView wv_background;
	BottomMenuBar bmb;
	TextView tv;
	Context context;
	AppCompatActivity activity;
	
	/**
	 * Shared by every method that shows a dialog; each call replaces it with a new builder, so it
	 * holds only the latest dialog.
	 */
	AlertDialog.Builder builder;
	
	/**
	 * Shared across tasks; it is reassigned on each query and closed at the end of that task's try
	 * block.
	 */
	Cursor cursor;
	/**
	 * Reassigned by each database task and closed at the end of that task, so it never keeps a
	 * connection between calls.
	 */
	SQL_DBHandler dbHandler;

	EscapeUnescape eu;
	
	LeftMenuSetting lms;
	
	AppConfig aconfig;
	ConnectivityManager manager;
	
	
	/**
	 * Reused by cmdFacebook2 and cmdSubOpen; each call overwrites the previous intent before
	 * starting it.
	 */
	Intent intent;
	
	/**
	 * Request code passed to startActivityForResult in cmdSubOpen, so the calling activity can
	 * match the result it gets back.
	 */
	private final int GO_HOME  = 2;

	
	/**
	 * The bottom bar, left menu and title view start out null; setBottomMenuBar,
	 * setLeftMenuSetting and setTextView must run before the page calls methods that use them.
	 */
	public AndroidBridge(WebView wv, Context context, AppCompatActivity activity, WebView wv_background) {

		this.wv = wv;
		this.wv_background = wv_background;
		this.context = context;
		this.activity = activity;
		
		// 싱글턴 패턴 인스턴스 생성
		aconfig = AppConfig.getInstance();
		
		// 각종 인코딩 객체
		eu = new EscapeUnescape();
		
        // 네트워크 연결 체크 최신 준비작업
        // ACCESS_NETWORK_STATE 퍼미션 필요함
		manager = (ConnectivityManager) this.context.getSystemService(this.context.CONNECTIVITY_SERVICE);
		
		
	}
	
	/**
	 * Plain setter; the five-int overload of the same name is the one the page calls.
	 */
	public void setBottomMenuBar(BottomMenuBar bmb) {
		
		this.bmb = bmb;
		
	}
	
	public void setLeftMenuSetting(LeftMenuSetting lms) {
		this.lms = lms;
	}
	
	public void setTextView(TextView tv) {
		
		this.tv = tv;
		
	}
	
	
	// 레거시 코드 소스
	private static boolean getNetworkConnect_old(Context context, int trasport) {
		
		// Used below API 28: the transport constant is mapped to the legacy network type, and only
		// that network's connected state is read.
		try {
			boolean isConnect = false;

			ConnectivityManager connectManager =
					(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

			int idx = -1;

			// Only WIFI and CELLULAR are mapped; any other transport leaves idx at -1, so the
			// method returns false.
			switch (trasport) {
				case NetworkCapabilities.TRANSPORT_WIFI: idx = ConnectivityManager.TYPE_WIFI; break;
				case NetworkCapabilities.TRANSPORT_CELLULAR: idx = ConnectivityManager.TYPE_MOBILE; break;
			}

			if (idx > -1) {
				isConnect = connectManager.getNetworkInfo(idx).isConnected();
			}

			return isConnect;

		}
		catch (Exception e) {

			// Any exception during the lookup is logged and reported as not connected.
			e.printStackTrace();

			return false;

		}

	}
	
	private static boolean getNetworkConnect_new(Context context, int trasport) {

		// Checks only the currently active network, so with Wi-Fi active a cellular query returns
		// false even if mobile data is also up.
		try {
			boolean isConnect = false;

			ConnectivityManager connectManager =
					(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

			NetworkCapabilities networkCapabilities =
					connectManager.getNetworkCapabilities(connectManager.getActiveNetwork());

			int idx = -1;

			switch (trasport) {
				case NetworkCapabilities.TRANSPORT_WIFI: idx = NetworkCapabilities.TRANSPORT_WIFI; break;
				case NetworkCapabilities.TRANSPORT_CELLULAR: idx = NetworkCapabilities.TRANSPORT_CELLULAR; break;
			}

			if (idx > -1) {
				// The transport value is passed through unchanged; the switch only filters out
				// unsupported transports.
				isConnect = networkCapabilities.hasTransport(idx);
			}

			return isConnect;

		}
		catch (Exception e) {

			// Any exception, including a failed capability lookup, is logged and reported as
			// false.
			e.printStackTrace();

			return false;

		}

	}
	
	
	/**
	 * Replies with two 'true'/'false' strings, cellular first and Wi-Fi second; on Wi-Fi only the
	 * page gets cmdSetNetwork('false','true').
	 */
	@JavascriptInterface
	public void cmdGetIsNetwork() {
		
		
		// JavaScript interface methods run on a WebView background thread, so the reply is posted
		// to the handler before it touches the WebView.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				
				
				// api 체크
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					
					// 최신버전
					wv.loadUrl("javascript:cmdSetNetwork('"+getNetworkConnect_new(context, NetworkCapabilities.TRANSPORT_CELLULAR)+"','"+getNetworkConnect_new(context, NetworkCapabilities.TRANSPORT_WIFI)+"')");
					
				}
				else {
					
					// 레거시 버전 API 이하 28 버전 이하
					wv.loadUrl("javascript:cmdSetNetwork('"+getNetworkConnect_old(context, NetworkCapabilities.TRANSPORT_CELLULAR)+"','"+getNetworkConnect_old(context, NetworkCapabilities.TRANSPORT_WIFI)+"')");
					
				}
				
				
				
			}
		});
		
	}
	
	/**
	 * Overloads the plain setter with the same name; the five flags go straight to the bottom bar,
	 * which must already be injected.
	 */
	@JavascriptInterface
	public void setBottomMenuBar(final int modeVisible1, final int modeVisible2, final int modeVisible3, final int modeVisible4, final int modeVisible5) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				bmb.cmdSetVisibleButton(modeVisible1, modeVisible2, modeVisible3, modeVisible4, modeVisible5);
				
			}
		});
		
		
	}
	
	/**
	 * Not posted to the handler, so the count is stored in AppConfig on the calling JavaScript
	 * thread.
	 */
	@JavascriptInterface
	public void cmdCouponCount(final int couponCount) {
		
		aconfig.setCouponCount(couponCount);
		
	}
	
	/**
	 * The page chooses the raw result code; the caller receives it only when this activity
	 * finishes.
	 */
	@JavascriptInterface
	public void cmdSetResultOk(final int result_ok) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				activity.setResult(result_ok);
				
			}
		});
		
		
	}
	
	/**
	 * Returns its value directly to the calling script, unlike most methods here, which reply
	 * through a page callback.
	 */
	@JavascriptInterface
	public String cmdGetRegId() {
		
		return aconfig.getRegId();
		
	}
	
	/**
	 * Runs on the calling JavaScript thread; it throws NameNotFoundException if this app's own
	 * package info cannot be read.
	 */
	@JavascriptInterface
	public void cmdKakaoStoryShare(String linkId, String executeUrl,  String labels, String actionIntentMthods, String title, String desc, String imageUrl, String type) throws PackageManager.NameNotFoundException {

		// The table grows past its initial capacity of 1 as the four entries are added.
		Map<String, Object> urlTableParam = new Hashtable<>(1);


		urlTableParam.put("title",    title);
		urlTableParam.put("desc",     desc);
		// The image URL is wrapped in a one-element array; only the "imageurl" entry is stored in
		// that form.
		urlTableParam.put("imageurl", new String[]{imageUrl});
		urlTableParam.put("type",     type);


		final StoryLink storyLink = StoryLink.getLink(activity);

		// 카카오스토리 설치 확인
		if (!storyLink.isAvailableIntent()) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + "com.kakao.story"));

			context.startActivity(intent);

			return;

		}
		else {

			// Passes this app's package name, its version name and "UTF-8" as the encoding with
			// the link id, execute URL and parameter table.
			storyLink.openKakaoLink(activity, linkId, context.getPackageName(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, executeUrl, "UTF-8", urlTableParam);

		}
		
		
		
	}
	
	@JavascriptInterface
	public void cmdFacebook(final String contentTitle, final String sendUrl) {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				// Finds the send targets for plain text; the placeholder EXTRA_TEXT is only a
				// query value and is replaced once a target is chosen.
				List<ResolveInfo> activityList;
                int revInfoCheck = 0;
 
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Content to share");
 
                final PackageManager packageManager = context.getPackageManager();
                activityList = packageManager.queryIntentActivities(intent, 0);
 
                for (final ResolveInfo app : activityList) {
                    // Matches on the activity class name, and the first match wins because of the
                    // break below.
                    if ((app.activityInfo.name).contains("facebook")) {
                        // Inside this loop, activity is the target's ActivityInfo and shadows the
                        // bridge's activity field.
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);
                        // Overwrites the placeholder text, so the shared text is the URL, with the
                        // title as the subject.
                        intent.putExtra(Intent.EXTRA_TEXT, sendUrl);
                        context.startActivity(intent);
                        
                        revInfoCheck = 1;
                        break;
                    }
                }
                // When no matching app is installed, the page URL is appended to the sharer
                // address and opened in a viewer instead.
                if (revInfoCheck == 0) {
                	
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + sendUrl;
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                    context.startActivity(facebookIntent);
                    
                }
                
            }

		});

	}
	
	/**
	 * Skips the app lookup and always opens the sharer address; it runs on the calling thread and
	 * reuses the shared intent field.
	 */
	@JavascriptInterface
	public void cmdFacebook2(final String contentTitle, final String sendUrl) {
		
        String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + sendUrl;
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        
        context.startActivity(intent);

	}
	
	
	@JavascriptInterface
	public void cmdTweeter(final String contentTitle, final String sendUrl) {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				
		        Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, "Content to share");
		        
		        // Same lookup as cmdFacebook: the first plain-text send target whose class name
		        // contains "twitter" receives the title as subject and the URL as text.
		        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
		        boolean twitterFound = false;
		        for (ResolveInfo info : resInfo) {
					
		        	if (info.activityInfo.name.contains("twitter")) {
		        		
		                
		                intent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);
		                intent.putExtra(Intent.EXTRA_TEXT, sendUrl);
		                
		                ActivityInfo activity = info.activityInfo;
		                
		                ComponentName name = new ComponentName(
		                        activity.applicationInfo.packageName,
		                        activity.name);
		                intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		                intent.setComponent(name);
		                
		                context.startActivity(intent);
		                
		                twitterFound = true;
		                break;
		                
		        	}
		        	
					
				}
				
		        // When no matching app is found, a message is shown and the local intent is
		        // replaced with one that opens the app's store page.
		        if (!twitterFound) {
		        	
		            Toast.makeText(context, R.string.message50, Toast.LENGTH_SHORT).show();
		            
		            intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse("market://details?id=" + "com.twitter.android"));
		            context.startActivity(intent);
		            
		        }
		        
		        
			}
		});

	}
	
	
	/**
	 * Posted so that AppConfig updates keep the same order as the other handler tasks.
	 */
	@JavascriptInterface
	public void setContentCode(final String contentCode) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				
				aconfig.setContentCode(contentCode);
				
			}
		});

	}

	@JavascriptInterface
	public void setSendMailInfo(final String guplNoid, final String gmNoid) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				aconfig.setSendMailInfo(guplNoid, gmNoid);

			}
		});

	}


	/**
	 * Integer.parseInt runs first, so a non-numeric point throws before the menu or database is
	 * changed; the exception is logged and the handler is still closed.
	 */
	@JavascriptInterface
	public void setPoint(final String point) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				dbHandler = SQL_DBHandler.open(context);

				try {

					aconfig.setUserPoint(Integer.parseInt(point));
					lms.setPoint(point);
					
					// Only the fourth slot carries a value; the other three are empty for query
					// kind 7.
					String data[] = {"","","", point};

					dbHandler.cmdExecDB(aconfig.getSql(data, 7));


				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
				dbHandler.close();
				
			}
		});
		
		
		
	}
	
	@JavascriptInterface
	public void cmdToast(final String text) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				
			}
		});
		
		
	}
	
	/**
	 * Replies with androidGetVersionRegid(version, token, regId); version and token stay "" when
	 * their lookups fail.
	 */
	@JavascriptInterface
	public void cmdGetVersion() {
		
	
		handler.post(new Runnable() {
					
			@Override
			public void run() {
				
				PackageInfo pi = null;
				String ver = "";

				try {
					pi = activity.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
					ver = pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					
					e.printStackTrace();
					
				}
				
				// The device id is loaded from the database only when AppConfig still holds an
				// empty one, so later calls skip the open.
				if("".equals(aconfig.getUserInfoDeviceId())) {
					
					dbHandler = SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
					
				}
				String token = "" ;
				
				try {
					
					// Encrypts the device id with the configured key and IV, then Base64-encodes
					// the bytes of the encrypted string.
					token = Base64.encode(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()).getBytes());
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
				wv.loadUrl("javascript:androidGetVersionRegid('"+ver+"','"+token+"','"+aconfig.getRegId()+"')");
				
			}
			
		});
		
		
		
	}

	/**
	 * Bound to the looper of the thread that constructs the bridge; all posted tasks run there in
	 * the order they were posted.
	 */
	final Handler handler = new Handler();

	
	/**
	 * Sends the device id encrypted and then escaped; cmdGetUserKey2 calls the same page function
	 * with the plain id.
	 */
	@JavascriptInterface
	public void cmdGetUserKey() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// This local encoder shadows the eu field.
					EscapeUnescape eu = new EscapeUnescape();
					
					StringEncrypter st = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
					
					if ("".equals(aconfig.getUserInfoDeviceId())) {

						dbHandler = SQL_DBHandler.open(context);
						aconfig.setUserInfoDeviceId(dbHandler);
						dbHandler.close();
						
					}
					
					// A failure in encryption or escaping is only logged, and the page gets no
					// reply.
					wv.loadUrl("javascript:androidGetUserKey('"+eu.escape(st.encrypt(aconfig.getUserInfoDeviceId()))+"')");
					
					
				} catch (Exception e) {

					e.printStackTrace();
					
					
				}
				
				
			}
		});
		
		
	}
	
	@JavascriptInterface
	public void cmdGetUserKey2() {
		
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				if ("".equals(aconfig.getUserInfoDeviceId())) {
					
					dbHandler = SQL_DBHandler.open(context);
					aconfig.setUserInfoDeviceId(dbHandler);
					dbHandler.close();
					
				}
		
				wv.loadUrl("javascript:androidGetUserKey('"+aconfig.getUserInfoDeviceId()+"')");
				
			}
		});
		
	}
	
	
	/**
	 * Not posted to the handler, so the database work, toast and finish() run on the calling
	 * JavaScript thread.
	 */
	@JavascriptInterface
	public void cmdSetAppUserAdd(String insertDate, String name, String sex, String birthDate, String birthTime, String push, String pushChkNum) {
		
		try {

			dbHandler = SQL_DBHandler.open(context);
			
			String field1[];
			String field2[];
			String data1[];
			
			
			
			// The literal string "null" also counts as missing, so the id is reloaded from the
			// database in that case too.
			if ("null".equals(aconfig.getUserInfoDeviceId()) || "".equals(aconfig.getUserInfoDeviceId())) {
				
				aconfig.setUserInfoDeviceId(dbHandler);
				
			}

			String uid = aconfig.getUserInfoDeviceId();
			
			field1 = aconfig.getTableField(7);
			field2 = aconfig.getTableField(3);
			
			
			// Field set 7 must have at least 12 columns, since slots 0 to 11 are filled below; the
			// same birth date goes into slots 2 and 3.
			data1 = new String[field1.length];
			data1[0] = uid;
			data1[1] = name;
			data1[2] = birthDate;
			data1[3] = birthDate;
			data1[4] = birthTime;
			// push "1" gives slots 5 and 6 the values "1","0", push "-1" gives "0","1", and any
			// other value gives "0","0".
			data1[5] = push.equals("1") ? "1" : "0";
			data1[6] = push.equals("-1") ? "1" : "0";
			data1[7] = insertDate;
			// sex is a numeric index into the sex array, so "1" picks its second element; a
			// non-numeric or out-of-range value throws into the catch.
			data1[8] = aconfig.getUserSexArr2()[Integer.parseInt(sex)];
			
			
			Calendar c = Calendar.getInstance();
			int year = c.get(c.YEAR);                        //년 추출
		    int month = c.get(c.MONTH);                  //월 추출 (January=0, December=11)
		    int date = c.get(c.DATE);                     //일 추출
			int hourOfDay = c.get(c.HOUR_OF_DAY);        //시간
			int minute = c.get(c.MINUTE);                    //분
			int second = c.get(c.SECOND);                    //초
			    
		    
		    // Calendar months are zero-based, so March comes back as 2 and is written as 3 before
		    // padding.
		    String curDate = year + "-" + aconfig.pad(month + 1)+ "-" + aconfig.pad(date) + " " + aconfig.pad(hourOfDay) + ":" + aconfig.pad(minute) + ":" + aconfig.pad(second);
		    
		    data1[9] = curDate;
		    data1[10] = aconfig.getDaejungsu()+"";
		    Log.d("#@#",data1[10]);
		    data1[11] = "1";

			dbHandler.insert(field1, data1, aconfig.getTableNames(0));
			
			int pushChk = Integer.parseInt(pushChkNum);
			// The update has no WHERE clause, so both push columns are set to pushChk on every row
			// of that table.
			String sql_push = "update "+aconfig.getTableNames(1)+" set "+field2[3]+"='"+pushChk+"',"+field2[4]+"='"+pushChk+"' ";
			dbHandler.cmdExecDB(sql_push);
			aconfig.setAppPushChk(pushChk, dbHandler);
			dbHandler.close();


			Toast.makeText(context, R.string.message41, Toast.LENGTH_LONG).show();

			aconfig.setMemberZero(false);


			// cmdGetVersion only posts its work, so the page receives the version and token after
			// finish() has been requested.
			activity.setResult(Activity.RESULT_OK);
			
			cmdGetVersion();
			activity.finish();
			
		} catch (Exception e) {

			e.printStackTrace();
			// Closes the handler if the failure came after it was opened; earlier steps such as
			// the insert are not undone.
			if (dbHandler != null) dbHandler.close();
		}
		
	}
	
	
	@JavascriptInterface
	public void cmdGetUserInfo() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				dbHandler = SQL_DBHandler.open(context);

				try {


					String data[] = {"1"};

					// Only the first row of query kind 1 is used; with no row, nothing is sent to
					// the page.
					cursor = dbHandler.selectData(aconfig.getSql(data, 1));

					if(cursor.moveToNext()) {
						
						String arr_date[];
						String arr_time[];
						
						// A user_solunar value of "0" selects the lunar birth date, and any other
						// value selects the solar one.
						if(cursor.getString(cursor.getColumnIndex("user_solunar")).equals("0")) {
							
							arr_date = cursor.getString(cursor.getColumnIndex("user_lunar_birthdate")).split("-");
							
						} else {
							
							arr_date = cursor.getString(cursor.getColumnIndex("user_solar_birthdate")).split("-");
							
						}
						arr_time =	cursor.getString(cursor.getColumnIndex("user_birth_time")).split(":");
						
						// Backslashes are escaped before quotes so that the backslash added for a
						// quote is not doubled. Month, day, hour and minute go through parseInt to
						// drop leading zeros, so "1990-03-07 08:05" is sent as
						// '1990','3','7','8','5'.
						wv.loadUrl("javascript:androidGetUserInfo('"
								+cursor.getString(cursor.getColumnIndex("user_name")).replace("\\", "\\\\").replace("'", "\\'")+"','"
								+arr_date[0]+"','"
								+Integer.parseInt(arr_date[1])+"','"
								+Integer.parseInt(arr_date[2])+"','"
								+Integer.parseInt(arr_time[0])+"','"
								+Integer.parseInt(arr_time[1])+"','"
								+cursor.getString(cursor.getColumnIndex("user_solunar"))+"','"
								+cursor.getString(cursor.getColumnIndex("user_youn"))+"','"
								+cursor.getString(cursor.getColumnIndex("user_married"))+"','"
								+cursor.getString(cursor.getColumnIndex("user_sex"))+"')");
						
					}

					cursor.close();

				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
				dbHandler.close();
				
			}
		});
		
	}
	
	
	@JavascriptInterface
	public void cmdGetUserPoint() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				wv.loadUrl("javascript:androidGetUserPoint('"+aconfig.getUserPoint()+"')");
				
			}
		});
		
		
	}
	
	@JavascriptInterface
	public void cmdGetDeviceInfo() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				wv.loadUrl("javascript:androidGetDeviceInfo('"+android.os.Build.MODEL+"')");
				
			}
		});
		
	}
	
	/**
	 * Closes only this activity; cmdExit hands the whole app to AppConfig.finishApp.
	 */
	@JavascriptInterface
	public void cmdFinish() {
		try {
			activity.finish();
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	@JavascriptInterface
	public void cmdExit() {
		try {
			
			aconfig.finishApp(activity);
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	@JavascriptInterface
	public void cmdDeleteUser() {
		
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Runs query kind 16 with "0" in the fourth slot.
				dbHandler = SQL_DBHandler.open(context);

				try {

					String data[] = {"","","", "0"};

					dbHandler.cmdExecDB(aconfig.getSql(data, 16));

					
				} catch (Exception e) {

					e.printStackTrace();
					
				}

				dbHandler.close();
			}
			
			
		});
		
		
		
	}
	
	@JavascriptInterface
	public void cmdGetUserInfoList(final int mode) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				dbHandler = SQL_DBHandler.open(context);

				try {


					String data[] = {""};

					// Every row and column is copied into arrays before the cursor is closed, so
					// the dialog listener still has the data after cursor.close().
					cursor = dbHandler.selectData(aconfig.getSql(data, 4));
					
					String userNameArr[] = new String[cursor.getCount()];
					final String userInfo[][] = new String[cursor.getCount()][cursor.getColumnCount()];
					
					int i = 0;
					
					while(cursor.moveToNext()) {
						
						// Column 2 is the name shown in the list; the click handler below reads
						// the other fields by the same positions.
						userNameArr[i] = cursor.getString(2);
						
						for (int j = 0; j < userInfo[i].length; j++) {
							
							userInfo[i][j] = cursor.getString(j);
							
						}
						
						i++;
						
						
					}

					builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.title8);
					builder.setItems(userNameArr, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String arr_date[];
							String arr_time[];
							
							// Column 6 picks the date as in cmdGetUserInfo: "0" selects column 4,
							// and anything else selects column 3; column 5 holds the time.
							if(userInfo[which][6].equals("0")) {
								
								arr_date = userInfo[which][4].split("-");
								
							} else {
								
								arr_date = userInfo[which][3].split("-");
								
							}
							arr_time =	userInfo[which][5].split(":");
							String androidGetUserInfo = "androidGetUserInfo";
							
							// Mode 0 answers the page's own user callback, and any other mode
							// answers androidGetPartInfo with the same argument list.
							if (mode != 0) {
								
								androidGetUserInfo = "androidGetPartInfo";
								
							}
							
							wv.loadUrl("javascript:"+androidGetUserInfo+"('"+userInfo[which][2].replace("\\", "\\\\").replace("'", "\\'")+"','"+arr_date[0]+"','"+Integer.parseInt(arr_date[1])+"','"+Integer.parseInt(arr_date[2])+"','"+Integer.parseInt(arr_time[0])+"','"+Integer.parseInt(arr_time[1])+"','"+userInfo[which][6]+"','"+userInfo[which][7]+"','"+userInfo[which][8]+"','"+userInfo[which][9]+"')");
							
						}
					});
					
					builder.show();
					

					cursor.close();

				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
				dbHandler.close();
				
			}
		});
		
		
		
		
	}
	
	
	
	@JavascriptInterface
	public void cmdSubOpen(final String mode, final String action,final int requestMode) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// While AppConfig reports no members, the requested screen is replaced by the
				// user-add screen and the action and mode are ignored.
				if (aconfig.getMemberZero()) {
					
					Intent intent = new Intent(context, GuideUnseUserAdd.class);
					
					intent.putExtra("memberCount", 0);
					
					context.startActivity(intent);
					Toast.makeText(context, R.string.message1, Toast.LENGTH_LONG).show();
					
				} else {
					
					
					
					intent = new Intent(action);
					
					intent.putExtra("mode", mode);
					
					// requestMode 0 starts the action without a result; any other value first sets
					// the result flag on the bar and menu, then starts it with GO_HOME as the
					// request code.
					if (requestMode == 0) {
						context.startActivity(intent);	
					} else {
						
						if (bmb != null) {
			        		
			        		bmb.cmdSetActivityResult(true, activity);
			        		
			        	}
			        	if (lms != null) {
			        		
			        		lms.cmdSetActivityResult(true, activity);
			        		
			        	}
						activity.startActivityForResult(intent, GO_HOME);
						
					}
				
				}
				
				
			}

		});
		
	}
	
	
	
	@JavascriptInterface
	public void cmdActionView(final String url) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Whatever URI string the page sends is opened with ACTION_VIEW.
				intent.setData(Uri.parse(url));
				
				context.startActivity(intent);
				
			}
			
		});
		
	}
	
	@JavascriptInterface
	public void cmdCacheRemove() {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// The argument true also clears the WebView's cached files on disk, not only in
				// memory.
				wv.clearCache(true);
				wv.clearHistory();
				wv.clearFormData();
				
			}
		});
		
		
		
	}
	
	
	@JavascriptInterface
	public void cmdWebViewVisibility(final int visible) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// The int is passed through unchanged, so the page must send a View constant: 0
				// for visible, 4 for invisible or 8 for gone.
				wv.setVisibility(visible);
				
			}
		});
		
	}
	
	@JavascriptInterface
	public void sendMessage(final String arg) {
		
			
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.title1);
				// The page sends the message escaped; it is unescaped here before it is shown.
				builder.setMessage(eu.unescape(arg));
				builder.setPositiveButton(R.string.button1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						
					}
				});
				builder.show();
				
				
			}
		});
		
		
		
	}
	
	@JavascriptInterface
	public void cmdTitle(final String subTitle) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// The title view must already have been supplied through setTextView.
				tv.setText(subTitle);
				
			}
		});
		
		
	}
	
	@JavascriptInterface
	public void cmdNewChk(int chk, int count_page) {
		
	}
	
	
	private void alert(String message) {
	    new AlertDialog.Builder(activity)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.app_name)
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok, null)
	        .create()
	        .show();
	}
	

	
}
