/*
 * Acts as a splash screen that, about one second after launch, fetches start-up data from a server
 * on a background task and then hands off to GuideUnseMain. onCreate reads the "inputNum" extra
 * and an optional "url" query parameter from the launch Intent, then posts irun on a Handler.
 * RetriveTweetTask.doInBackground stores the device id, builds the request URL and reads the reply
 * as one string. onPostExecute splits that reply on "<>", applies member, point and coupon values
 * to AppConfig and the database, passes the rest as extras, and finishes. onDestroy empties the
 * app cache directory.
 */
package com.alvitia.guideunse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.MarketVersionChecker;
import com.alvitia.guideunse.util.StringEncrypter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GuideUnseIntro extends AppCompatActivity {
    
    private final String TAG = "GuideUnseIntro";
    
    /**
     * Request code for onActivityResult: an OK result for it reruns the start-up task, and any
     * other result closes the splash.
     */
    private final int USER_ADD_OK = 1;
        
    AppConfig aconfig; 
    Context mContext;
    Handler h;
    String inputNum;
    /**
     * Empty when the launch Intent has no "url" parameter; a non-empty value later replaces
     * inputNum with "8000" and is forwarded to the main screen.
     */
    String go_url;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        
        aconfig = AppConfig.getInstance();
        mContext = getApplicationContext();   
        
        Intent pIntent = getIntent();         
        inputNum = pIntent.getStringExtra("inputNum");
              
        // A launch Intent without a data Uri makes getData return null, so getQueryParameter
        // throws; the catch turns that into an empty go_url.
        try {
        	Uri data = pIntent.getData();
        	go_url = data.getQueryParameter("url");

            if(go_url==null)
            	go_url = "";
        	
        	Log.d("#@#", "gourl"+go_url);
            
        } catch(Exception e) {
        	go_url = "";
        }        
        
		
        
    	// irun is kept in a field so onBackPressed can remove it before its one-second delay runs
    	// out.
    	h = new Handler();
    	h.postDelayed(irun, 1000);    	         
    }
    
    Runnable irun =new Runnable() {						
		@Override
		public void run() {
			new RetriveTweetTask().execute(null,null,null);				
		}
	}; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == USER_ADD_OK) {
	
			if (resultCode == RESULT_OK) {
				new RetriveTweetTask().execute(null,null,null);
			} else {
				finish();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		
		// Stops the task from starting after the user leaves; once irun has run, this has no
		// effect.
		h.removeCallbacks(irun);
				
	}    
	
	/**
	 * Called with null, it starts at the app cache directory. It recurses into subdirectories and
	 * deletes only files, so directories stay. When listFiles returns null, the loop throws and
	 * the empty catch ends the whole pass.
	 */
	private void clearApplicationCache(java.io.File dir){
	    if(dir==null)
	        dir = getCacheDir();
	    if(dir==null)
	        return;
	    java.io.File[] children = dir.listFiles();
	    try{
	        for(int i=0;i<children.length;i++)
	            if(children[i].isDirectory())
	                clearApplicationCache(children[i]);
	            else children[i].delete();

	    }catch(Exception e){}
	}	
	
	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
				
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		clearApplicationCache(null);
	};

	private class RetriveTweetTask extends AsyncTask<Void, Void, String> {
		
        protected String doInBackground(Void... params) {
        	String returnStr = "";
        	         
            // The device id must be in AppConfig before the URL below reads it through
            // getUserInfoDeviceId.
            SQL_DBHandler sqlHandler = SQL_DBHandler.open(GuideUnseIntro.this);
            
        	aconfig.setUserInfoDeviceId(sqlHandler);    
        	
        	sqlHandler.close();
        	
        	
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            
            // Stays empty if the package lookup fails, so the request is sent with "version=".
            String version="";
            try {
                pi = pm.getPackageInfo(getApplicationInfo().packageName, 0);
                version = pi.versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }        	

       	    String urlString = "https://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=1&market_num="+aconfig.getMarketNum()+"&version="+version;
       	    
       	    // The whole append is in one try, so if encryption throws, both user_key and regid are
       	    // left out of the URL.
       	    try {
				urlString = urlString + "&user_key="+new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()))+"&regid="+ aconfig.getRegId();    	    
       	    } catch (Exception e) {
				e.printStackTrace();
			}

       		HttpURLConnection urlConnection;
            URL url = null;

			try {
                url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();

	            try {
	            	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	            	
	            	// Lines are joined with no separator, so the reply is handled as a single
	            	// "<>"-delimited string.
	            	BufferedReader br = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
	            	
			        String temp;

			        while((temp = br.readLine()) != null) {
			        	returnStr = returnStr + temp;
			        }
			        
			        // For market 2 the store version is appended as one more field, and
			        // onPostExecute then takes it from the last position.
			        if(aconfig.getMarketNum() == 2 ) {
			        	MarketVersionChecker mvcn = new MarketVersionChecker();
			        	returnStr = returnStr + "<>" + mvcn.getMarketVersionFast(pm.getPackageInfo(getPackageName(), 0).packageName);				            		   
			        }			        
			        
	            } catch (IOException e) {
	                e.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                urlConnection.disconnect();
	            }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure leaves this empty, which onPostExecute treats as "skip parsing and use
            // defaults".
            return returnStr;    
            
        }     
        
        protected void onPostExecute(String returnStr) {
        	super.onPostExecute(returnStr);
        	
        	// These defaults are what the main screen gets for any field the reply lacks.
        	String popup = "0", needLastVersion = "", needLastVersionCode = "", version_update_chk = "";        	
            
	        SQL_DBHandler sqlHandler = null;
	        try {
	        	// Fields are read by position: 3 is member status, 4 points, 5 popup, 6 to 8
	        	// version data, 9 coupon count. Example: "a<>b<>c<>2<>150<>1" sets the member-zero
	        	// flag, runs SQL 16, stores 150 points if they differ, and sets popup to "1". A
	        	// reply with fewer than four fields throws at index 3, and the catch leaves every
	        	// default unchanged.
	        	String[] returnArr = returnStr.split("<>");
	        	
	        	sqlHandler = SQL_DBHandler.open(GuideUnseIntro.this);
	        	
	        	if("".equals(returnStr)) {
	        		
	        	} else {
	            	if(returnArr[3].equals("1") || returnArr[3].equals("2")) {

	            		if(returnArr[3].equals("2")) {
	            			
	                    	aconfig.setMemberZero(true);
	                    	sqlHandler.cmdExecDB(aconfig.getSql(null, 16)); 
	            		}
	                    
	            	} 
	            	
	            	if(returnArr.length > 4) {
		            	if(!"".equals(returnArr[4]) && !"0".equals(returnArr[4])) {
		            		// A non-numeric points field throws here, which skips every later
		            		// field.
		            		if(Integer.parseInt(returnArr[4]) != aconfig.getUserPoint()) {
			                    // The point value goes in slot 3 of the arguments for SQL template
			                    // 7.
			                    String txtBox[] = {"", "", "", returnArr[4]};
			                    sqlHandler.cmdExecDB(aconfig.getSql(txtBox, 7));
			                    aconfig.setUserPoint(Integer.parseInt(returnArr[4]));
		            		}
		            	}
	            	}
        	    	
	            	if(returnArr.length > 5) {
		            	if(!"".equals(returnArr[5])) {
		            		popup = returnArr[5];
		            	}		            		
	            	}

	            	if(returnArr.length > 6) {
		            	if(!"".equals(returnArr[6])) {
		            		needLastVersion = returnArr[6];
		            	}		            	
	            	}		        
	            	
	            	if(returnArr.length > 7) {
		            	if(!"".equals(returnArr[7])) {
		            		needLastVersionCode = returnArr[7];
		            	}		            	
	            	}		        	            	
	            	
	            	if(returnArr.length > 8) {
		            	if(!"".equals(returnArr[8])) {
		            		version_update_chk = returnArr[8];
		            	}		            	
	            	}		            	

	            	if(returnArr.length > 9) {
		            	if(!"".equals(returnArr[9])) {
		            		aconfig.setCouponCount(Integer.parseInt(returnArr[9]));
		            	}	            	
	            	}	           
	            	
	        		// Overrides needLastVersion with the last field, which for market 2 is the
	        		// appended store version. Example: "...<>1.2<>...<>1.5" yields "1.5".
	        		if(aconfig.getMarketNum() == 2) {
	        				needLastVersion = returnArr[returnArr.length - 1];            			
	        		}		            	
	        	}
	        	
	        } catch(IllegalStateException e) {
	        	e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	// Runs even after a parse failure, so the handler opened above is always closed.
	        	if (sqlHandler != null) sqlHandler.close();
	        }
	        
	        Intent intent = new Intent(GuideUnseIntro.this, GuideUnseMain.class);
	        
	        // A deep-link url takes precedence over any inputNum passed in by the launcher.
	        if(!go_url.equals("")) {
	        	inputNum = "8000";
	        	intent.putExtra("go_url", go_url);
	        }
	        
	        
	        intent.putExtra("inputNum", inputNum);
	        intent.putExtra("popup", popup);
	        
            	intent.putExtra("needLastVersion", needLastVersion);
            	intent.putExtra("needLastVersionCode", needLastVersionCode);
            	
            intent.putExtra("version_update_chk", version_update_chk);
	        
	        startActivity( intent );
            // Finishing keeps the splash out of the back stack, and the fade transition is set
            // right after the new screen is started.
            finish();
            
            overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);	        
	        
        }
		@Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }     
	
}
