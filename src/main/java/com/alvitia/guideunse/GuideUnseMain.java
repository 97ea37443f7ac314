/*
 * Main screen activity: it shows a server page in a web view and exposes a JavaScript bridge to
 * it, tagging requests with an escaped, encrypted device key (userKey). It also sends the Firebase
 * messaging token to the server on a worker thread. onCreate computes userKey first, because the
 * token upload, the launch-extra routing to GuideUnseSub and the main page URL all read it. Launch
 * extras can also raise a store-update dialog when the installed version is older than the one
 * requested. Two static flags track the sliding side panel, and a handler clears the back-press
 * flag for the two-press exit. Every sixth onResume starts a background request whose reply may
 * open PopUp.
 */
package com.alvitia.guideunse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.Base64Encoder;
import com.alvitia.guideunse.util.CustomeWebChromeClient;
import com.alvitia.guideunse.util.CustomeWebView;
import com.alvitia.guideunse.util.CustomeWebViewClient;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.MarketVersionChecker;
import com.alvitia.guideunse.util.StringEncrypter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener; onCreate registers it on bt_left.
 */
public class GuideUnseMain extends AppCompatActivity implements View.OnClickListener {

    EscapeUnescape eu;

    /**
     * Request codes compared in onActivityResult: RESTART_CHK relaunches the process and SHUT_DOWN
     * calls finishApp.
     */
    private final int RESTART_CHK = 3;
    private final int SHUT_DOWN = 4;
    /**
     * Main page view, taken from the CustomeWebView wrapper after the clients are attached; the
     * AndroidBridge is added to it.
     */
    WebView mWeb;
    /**
     * Second web view with JavaScript enabled; sendEmail loads into it, and onDestroy clears its
     * history and cache.
     */
    WebView mWebBackground;
    AndroidBridge ab;
    SQL_DBHandler dbHandler;
    GuideUnseUserDataSet guuds;
    LeftMenuSetting lms;
    Intent intent;
    AppConfig aconfig;
    AlertDialog.Builder builder;
    ProgressBar progressBar;
    TextView tv_title;
    /**
     * Array filled by setUserSajuData; the 8999 branch reads indices 2 to 9.
     */
    String[] userCheckValue;
    private ImageView bt_left;
    /**
     * Static, so the open or closed state is shared by all instances of this activity and outlives
     * any one of them.
     */
    private static boolean isLeftExpanded;
    public static boolean isRightExpanded;
    /**
     * Set on the first back press and cleared by mHandler 2000 ms later; a second press while it
     * is true exits.
     */
    boolean mFlag = false;
    View ic_leftslidemenu;
    Handler mHandler;

    /**
     * Width of the left menu panel, 75% of the screen width; for example 1080 px wide gives (int)
     * 810.0 = 810.
     */
    private int panelWidth;
    private LinearLayout leftMenuPanel;
    private LinearLayout slidingPanel;
    private DisplayMetrics metrics;
    private android.widget.FrameLayout.LayoutParams leftMenuPanelParameters;
    private android.widget.FrameLayout.LayoutParams slidingPanelParameters;
    /**
     * Escaped, encrypted device id; it stays "" if encryption throws in onCreate.
     */
    String userKey = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Counts onResume calls so the popup request runs only on every sixth one.
     */
    private int popChkNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_unse_main);

        aconfig = AppConfig.getInstance();

        TextView menu_button_right = (TextView) findViewById(R.id.bt_right);

        ImageView iv_search_button = (ImageView) findViewById(R.id.iv_search_button);
        // The search icon opens GuideUnseSub with mode "91".
        iv_search_button.setVisibility(View.VISIBLE);
        iv_search_button.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                intent.putExtra("mode", "91");
                startActivity(intent);
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);

        int[] tmpCurrentDateTimeInt = aconfig.getCurrentDateTimeInt();
        // Builds "Y년 M월 D일(X)" from the first three date ints, where X is the first character of
        // element 5 of getCurrentDateTimeString.
        String tmpCurrentDateTimeString = tmpCurrentDateTimeInt[0] + "년 " + tmpCurrentDateTimeInt[1] + "월 " + tmpCurrentDateTimeInt[2] + "일(" + aconfig.getCurrentDateTimeString()[5].substring(0, 1) + ")";
        menu_button_right.setText(tmpCurrentDateTimeString);
        eu = new EscapeUnescape();
        progressBar = (ProgressBar) findViewById(R.id.pb1);


        WebView mWebView = (WebView) findViewById(R.id.wv_webview1);

        // Both clients receive the same progressBar, and the bridge is reachable from page scripts
        // under the name "AndroidBridge".
        mWebView.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
        mWebView.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));
        CustomeWebView mCustomeWebView = new CustomeWebView();
        mCustomeWebView.setWebView(mWebView);
        mWeb = mCustomeWebView.getWebView();
        ab = new AndroidBridge(mWeb, this, this, null);
        ab.setTextView(tv_title);
        mWeb.addJavascriptInterface(ab, "AndroidBridge");

        mWebBackground = (WebView) findViewById(R.id.wv_webview_background);
        // javascript 사용 가능하도록 합니다.
        mWebBackground.getSettings().setJavaScriptEnabled(true);

        // 사용자 아이디 설정
        if (!"".equals(aconfig.getUserInfoDeviceId())) {
        } else {
            // The database is opened only when no device id is cached yet, and it is closed right
            // after setUserInfoDeviceId reads it.
            dbHandler = SQL_DBHandler.open(this);
            aconfig.setUserInfoDeviceId(dbHandler);
            dbHandler.close();
        }

        String enc = "";

        // Encrypts the device id with the configured key and IV; userKey is a second encryption of
        // the same id, run through escape so it can go in query strings. If either step throws,
        // userKey keeps its previous value.
        try {
            // StringEncrypter(String Key, String IV)
            StringEncrypter enc1 = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV());
            Log.d("userKey: ", aconfig.getUserInfoDeviceId());
            enc = enc1.encrypt(aconfig.getUserInfoDeviceId());

            userKey = eu.escape(enc1.encrypt(aconfig.getUserInfoDeviceId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Base64Encoder.encode(enc.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 사용자 아이디 끝
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // enableDefaults turns on StrictMode's default thread and VM checks, which flag network
        // access on the main thread; the token upload below runs on its own thread for that
        // reason.
        StrictMode.enableDefaults();

        // The callback runs once the instance id task finishes; on failure it only logs. On
        // success it posts newToken and user_key to server entries 0 and 7, reading userKey, which
        // onCreate has already set above.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("FB :", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                Log.w("FB :", "사용자 FCM 토큰 수신");

                final String disURL = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(7);
                final HashMap<String, String> map = new HashMap<String, String>();

                map.put("newToken", token);
                map.put("user_key", userKey);
                // 네트워크는 메인 스레드 밖에서
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SendToken(map, disURL);
                    }
                }).start();
            }
        });

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // Any of these extras may be null when the activity is opened without them.
        intent = getIntent();
        String inputNum = intent.getStringExtra("inputNum");
        String needLastVersion = intent.getStringExtra("needLastVersion");
        String needLastVersionCode = intent.getStringExtra("needLastVersionCode");
        String version_update_chk = intent.getStringExtra("version_update_chk");
        String go_url = intent.getStringExtra("go_url");
        String fcm = intent.getStringExtra("fcm");
        String mode = intent.getStringExtra("mode");
        Log.d("fcm : ", "pushMode : " + mode);

        // Push routing happens only when fcm is exactly "FCM_sendNotification". Modes "1", "2",
        // "3" and "4" open GuideUnseSub with modes 39, 32, 97 and 37, and any other mode opens
        // nothing. This activity still goes on to load its own page.
        if ("FCM_sendNotification".equals(fcm)) {//fcm으로 푸쉬 내용 만들었을 경우
            if ("1".equals(mode)) {
                String faq_project_num = "39&faq_project_num=" + aconfig.getProjectNum() + "&user_key=" + userKey;
                Log.d("fcm main Redirect: ", faq_project_num);
                Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                intent.putExtra("mode", faq_project_num);
                startActivity(intent);
            } else if ("2".equals(mode)) {
                Log.d("fcm notice Redirect: ", mode);
                Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                intent.putExtra("mode", "32" + "&user_key=" + userKey + "&faq_project_num=" + aconfig.getProjectNum());
                startActivity(intent);
            } else if ("3".equals(mode)) {
                Log.d("fcm notice Redirect: ", mode);
                Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                intent.putExtra("mode", "97" + "&user_key=" + userKey + "&faq_project_num=" + aconfig.getProjectNum());
                startActivity(intent);
            } else if ("4".equals(mode)) {
                Log.d("fcm notice Redirect: ", mode);
                Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                intent.putExtra("mode", "37" + "&user_key=" + userKey);
                startActivity(intent);
            }
        }
        // The version check runs unless the extra is exactly "no", which includes the case where
        // the extra is missing.
        if (!"no".equals(version_update_chk)) {
            cmdVersionUp(needLastVersion, needLastVersionCode, version_update_chk);
        }

        // Normalised to "" so the page URL below carries an empty input_num instead of the text
        // "null".
        if (inputNum == null) inputNum = "";
        if ("8999".equals(inputNum)) {
            try {
                // A user id of 0 is replaced through setUserId(0, db) before the user record is
                // read.
                if (aconfig.getUserId() == 0) {
                    dbHandler = SQL_DBHandler.open(this);
                    aconfig.setUserId(0, dbHandler);/*사용자DB인덱스지정*/
                    dbHandler.close();
                }
                guuds = new GuideUnseUserDataSet(this);
                userCheckValue = guuds.setUserSajuData(aconfig.getUserId());

                String testUserName = userCheckValue[2];
                String userBirthYSolar = userCheckValue[3];
                String userBirthYLunar = userCheckValue[4];
                // Birth time is stored as "hour:minute"; element 0 becomes userBirthHour and
                // element 1 becomes userBirthMin.
                String[] getDateM = userCheckValue[5].split(":");
                String userMName = userCheckValue[6];
                String userLeap = userCheckValue[7];
                String userBirthY[];
                String userMType = "1";

                // A calendar flag of "1" selects the solar date with type "1". Otherwise the lunar
                // date is used with type "0", or "-1" when the leap flag is "1"; for example lunar
                // with leap "1" sends userBirthMType=-1.
                if (userMName.equals("1")) {
                    // The date is expected as "Y-M-D"; indices 0 to 2 become year, month and day.
                    userBirthY = userBirthYSolar.split("-");
                } else {
                    userBirthY = userBirthYLunar.split("-");
                    userMType = "0";

                    if (userLeap.equals("0"))
                        userMType = "0";
                    else if (userLeap.equals("1")) {
                        userMType = "-1";
                    }
                }

                String testUserMarry = userCheckValue[8];
                String testUserSex = userCheckValue[9];
                Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
                // Only the name is escaped; the other values go into the mode string as stored.
                intent.putExtra("mode", "13" + "&userName=" + eu.escape(testUserName) + "&userSex=" + testUserSex + "&userBirthY=" + userBirthY[0] + "&userBirthM=" + userBirthY[1] + "&userBirthD=" + userBirthY[2] + "&userBirthHour=" + getDateM[0] + "&userBirthMin=" + getDateM[1] + "&userBirthMType=" + userMType + "&userMarry=" + testUserMarry);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("8997".equals(inputNum)) {
            Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
            intent.putExtra("mode", "46");
            startActivity(intent);
        } else if ("9997".equals(inputNum)) {
            Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
            intent.putExtra("mode", "39" + "&user_key=" + userKey);
            startActivity(intent);
        } else if ("9998".equals(inputNum)) {
            Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
            intent.putExtra("mode", "37" + "&user_key=" + userKey);
            startActivity(intent);
        } else if ("9996".equals(inputNum)) {
            Intent intent = new Intent(GuideUnseMain.this, GuideUnseSub.class);
            intent.putExtra("mode", "32" + "&user_key=" + userKey);
            startActivity(intent);
        } else if ("8000".equals(inputNum)) {
            Intent intent2 = new Intent(GuideUnseMain.this, GuideUnseSub.class);
            // go_url is inserted as received, so a missing extra becomes the text "null" in the
            // mode string.
            intent2.putExtra("mode", "&go_url=" + go_url + "&user_key=" + userKey);
            startActivity(intent2);
        }

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //밀도구하기 추가
        int height = metrics.heightPixels;
        float density = metrics.density;
        // Converts screen height from pixels to dp; for example 1920 px at density 3.0 gives
        // 640.0.
        float float_screenHeight_dpi = Float.parseFloat("" + height) / density;

        // The page request carries the dp height, density, input code, market number and userKey
        // as query parameters.
        mWeb.loadUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?height_for_density=" + float_screenHeight_dpi + "&density=" + density + "&input_num=" + inputNum + "&market_num=" + aconfig.getMarketNum() + "&user_key=" + userKey);

        panelWidth = (int) (metrics.widthPixels * 0.75);
        bt_left = (ImageView) findViewById(R.id.bt_left);
        bt_left.setOnClickListener(this);
        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
        slidingPanelParameters = (android.widget.FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        // The sliding panel is made exactly screen-wide so the expand animation can shift it
        // sideways while the 75%-wide left panel shows underneath.
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
        leftMenuPanelParameters = (android.widget.FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
        leftMenuPanelParameters.width = panelWidth;
        leftMenuPanel.setLayoutParams(leftMenuPanelParameters);

        // Created on the main thread, so it handles messages there; message 0, sent by
        // onBackPressed after 2000 ms, re-arms the two-press exit.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0)
                    mFlag = false;
            }
        };
    }

    /*
     * usage
     * valuse value type is HashMap<String, String>
     * 사용법 값은 값 유형이 HashMap <String, String>입니다.
     */
    private String SendToken(HashMap<String, String> values, String url) {
        // Returns the response body prefixed by a label, or the exception text on failure; the
        // thread that calls it ignores the return value.
        String result = "";
        String tmpresult;

        URL conURL = null;
        HttpURLConnection conn = null;

        try {
            conURL = new URL(url);
            Log.d("url", "Firebase Update : " + conURL);
            conn = (HttpURLConnection) conURL.openConnection();


            //웹 연결 설정
            conn.setUseCaches(false);
            // POST with 8-second connect and read timeouts; setDoOutput(true) is needed before
            // getOutputStream can write the form body.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Log.d("title", "getPostString(values) keys : " + values.keySet());
            if (values != null) {
                //데이터를 넣기위한 부분
                OutputStream outstream = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outstream, "UTF-8"));
                Log.d("title", "sendString(values) keys : " + values.keySet());
                // The body is the form-encoded map from getPostString, written as UTF-8.
                writer.write(getPostString(values));
                writer.flush();
                writer.close();
                outstream.close();
            }


            //실제 전송
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("url", "HTTP 성공여부 : " + conn.getResponseCode());
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                tmpresult = "";

                while ((tmpresult = br.readLine()) != null) result += tmpresult;
                br.close();
            } else {
                Log.d("상태 :", "실패");
                Log.d("상태 :", Integer.toString(conn.getResponseCode()));
            }

            //접속 종료
            conn.disconnect();
        } catch (MalformedURLException localMalformedURLException) {
            localMalformedURLException.printStackTrace();
            return localMalformedURLException.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return "SendToken 결과값 : " + result;
    }

    // SendToken 용
    private String getPostString(HashMap<String, String> params) {
        // Joins entries as key=value pairs separated by "&", each part URL-encoded as UTF-8. For
        // example newToken "a b" and user_key "x" give "newToken=a+b&user_key=x", in HashMap
        // iteration order, which is not fixed. A null value makes encode throw after "key=" is
        // already appended, and the loop moves on.
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                sb.append("&");
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * 버전 업을 시키기 위한 메소드
     */
    private static int getVersionCode_old(final Context context) {
        // Pre-API-28 path using the int versionCode field; returns 0 if the package lookup fails.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static int getVersionCode_new(final Context context) {
        int versionCode = 0;

        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // getLongVersionCode exists from API 28; the cast keeps only the low 32 bits.
            // versionCode stays 0 on failure.
            versionCode = (int) packageInfo.getLongVersionCode();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 버전 업을 시키기 위한 메소드
     */
    public void cmdVersionUp(String needLastVersion, String needLastVersionCode, final String version_update_chk) {
        // bVer comes from the dotted version name and bVerC from the numeric version code; the
        // dialog shows if either is true.
        boolean bVer = false;
        boolean bVerC = false;
        try {
            if (null != needLastVersion && !"".equals(needLastVersion)) {
                try {
                    // 버전 비교
                    String[] asLastVersion = needLastVersion.split("\\.");
                    int ilv_last = Integer.parseInt(asLastVersion[0]);
                    Log.d("#@#", ilv_last + ";");
                    int mlv_last = Integer.parseInt(asLastVersion[1]);
                    int slv_last = Integer.parseInt(asLastVersion[2]);

                    String currentVersion = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;
                    String[] asCurrentVersion = currentVersion.split("\\.");
                    int ilv = Integer.parseInt(asCurrentVersion[0]);
                    int mlv = Integer.parseInt(asCurrentVersion[1]);
                    int slv = Integer.parseInt(asCurrentVersion[2]);

                    // If the patch number is lower, an update is needed when the major is lower,
                    // or equal with minor ≤. For example installed 1.2.3 against 1.2.5 gives 3<5,
                    // the same major and 2≤2, so true. If instead the minor is lower, major ≤ is
                    // enough: 1.1.9 against 1.2.0 gives true. Otherwise only a lower major counts:
                    // 2.0.0 against 1.5.0 gives false.
                    if (slv < slv_last) {
                        if (ilv < ilv_last || (ilv == ilv_last && mlv <= mlv_last)) {
                            bVer = true;
                        }
                    } else if (mlv < mlv_last) {
                        if (ilv <= ilv_last) {
                            bVer = true;
                        }
                    } else {
                        if (ilv < ilv_last) {
                            bVer = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != needLastVersionCode && !"".equals(needLastVersionCode)) {
                try {
                    int needVersionCode = Integer.parseInt(needLastVersionCode);
                    // 버전 코드 비교
                    int currentVersionCode = 0;
                    // API 28 (P) and later read the long version code; earlier releases read the
                    // int field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        currentVersionCode = getVersionCode_new(this);
                    } else {
                        currentVersionCode = getVersionCode_old(this);
                    }

                    // Example: an installed code of 41 against a required "42" sets bVerC.
                    if (currentVersionCode < needVersionCode) {//현재 버전이 필요 버전 보다 낮다면...
                        bVerC = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // OK opens the store URL at index marketNum-1 and finishes this activity. A cancel
            // button is added only when version_update_chk is "cancel", and it only closes the
            // dialog. setCancelable(false) blocks back and outside touches, so without "cancel" OK
            // is the only way out.
            if (bVer || bVerC) {
                try {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.title1);
                    builder.setMessage(R.string.message44);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                            marketLaunch.setData(Uri.parse(aconfig.getMarketUrl(aconfig.getMarketNum() - 1)));
                            startActivity(marketLaunch);
                            finish();
                        }
                    });
                    if ("cancel".equals(version_update_chk)) {
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                    }
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 관리자에게 메일 보내기
     */
    public void sendEmail() {
        // Loads the mail request in the second web view, using server entry 1 plus path entry 6,
        // so the main page stays on screen.
        mWebBackground.loadUrl("https://" + aconfig.getServerUrl(1) + aconfig.getServerUrl(6) + "include/sendmail.asp?gm_noid=10&gupl_noid=328");
    }

    /**
     * 웹 화면은 안 움직이게 함
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recursively enables or disables every descendant of viewGroup but not viewGroup itself.
        // bt_left and everything inside it are skipped, because the recursion happens inside the
        // id check, so the menu button stays usable while the content is locked.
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
     * 좌우 nav slide
     */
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

    /**
     * Each toggle flips the static flag. Opening shows the left panel, shifts slidingPanel right
     * by 0.75 of its own width, locks the views under ll_fragment's parent and shows the ll_empty
     * overlay. Closing reverses each of these steps.
     */
    void menuLeftSlideAnimationToggle() {

        if (!isLeftExpanded) {
            isLeftExpanded = true;
            leftMenuPanel.setVisibility(View.VISIBLE);

            new ExpandAnimation(slidingPanel, panelWidth, "left",
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), false);
            // 클릭하면 메뉴가 닫힘
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);
            // The overlay consumes every touch and closes the menu, so taps meant for the locked
            // content close the panel instead.
            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    menuLeftSlideAnimationToggle();
                    return true;
                }
            });
        } else {
            isLeftExpanded = false;
            new CloseAnimation(slidingPanel, panelWidth,
                    Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), true);
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    /**
     * Mirror of the left toggle: the left panel is hidden and slidingPanel shifts by -0.75 of its
     * width, exposing space on the right. It reuses the same ll_empty overlay, whose touch
     * listener is replaced with this toggle.
     */
    public void menuRightSlideAnimationToggle() {
        if (!isRightExpanded) {
            isRightExpanded = true;

            leftMenuPanel.setVisibility(View.GONE);
            new ExpandAnimation(slidingPanel, panelWidth, "right",
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), false);

            // 클릭하면 메뉴가 닫힘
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
            new CloseAnimation(slidingPanel, panelWidth,
                    Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), true);

            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guide_unse_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 메뉴를 클릭하면 반응
        // 메뉴에 관한 결과를 얻어옴.
        switch (item.getItemId()) {
            case R.id.action_settings1:
                aconfig.companyInfoView(this);
                return true;
            case R.id.action_settings2:
                // With no stored members, the settings item sends the user to the member-add
                // screen with memberCount 0 instead of the settings screen.
                if (aconfig.getMemberZero()) {//멤버가 없을 때는 최초 진입으로 간주하고 회원 입력으로 보냄.
                    Intent intent = new Intent(this, GuideUnseUserAdd.class);
                    intent.putExtra("memberCount", 0);
                    startActivity(intent);
                    Toast.makeText(this, R.string.message1, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, GuideUnseSetting.class));
                }
                return true;
            case R.id.action_settings3:
                aconfig.finishApp(this);
                return true;
            default:
                // 서브 메뉴를 가정, 서브 메뉴가 있으면 처리하지 않음.
                if (item.hasSubMenu() == false) {
                    Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
                    return true;
                }

                return false;
        }
    }


    @Override
    public void onBackPressed() {// '뒤로' bttn

        // The first press shows a toast and arms mFlag for 2000 ms; a second press inside that
        // window reaches super, which finishes the activity.
        if(!mFlag){
            Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            mFlag = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // 액티비티가 사용자에게 보여지기 전에 호출.
        super.onStart();
    }

    @Override
    protected void onResume() {
        // 액티비티가 시작할 때 호출, 이전 상태의 복원.
        super.onResume();
        // Rebuilds the left menu from the database on every resume, which needs ic_leftslidemenu
        // from onCreate. A member count of 0 sets memberZero true, and nothing here sets it back
        // to false.
        try {
            dbHandler = SQL_DBHandler.open(this);
            lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
            lms.cmdSetActivityResult(true, this);
            if (lms.getMemberCount() == 0)
                aconfig.setMemberZero(true);
            lms.setGum(this);
            dbHandler.close();
            popChkNum++;
            // 6번째 호출마다 팝업 확인
            if ((popChkNum % 6) == 0) {
                RetriveTweetTask retriveTweenTask = new RetriveTweetTask();
                retriveTweenTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        //현재 액티비티의 기능 실행이 끝남.
        //다른 액티비티가 전체 화면으로 실행될 경우 추가 호출됨.
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both web views have their history and disk cache cleared. The WebView database files
        // named below are then deleted.
        mWeb.clearHistory();
        //클리어 캐쉬합니다.
        mWeb.clearCache(true);
        mWebBackground.clearHistory();
        mWebBackground.clearCache(true);

        CookieManager.getInstance().setAcceptCookie(true);
        //웹뷰의 캐쉬파일에 대해서 삭제합니다.
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // On RESTART_CHK with RESULT_OK, an alarm relaunches a copy of the current intent 100 ms
        // later. The task is then moved back and finished, and the process is killed, so the
        // relaunch starts a fresh process with fresh static state.
        if (requestCode == RESTART_CHK) {
            if (resultCode == RESULT_OK) {
                //==============  재시작  ==============
                PendingIntent mPendingintent;
                AlarmManager mAlarmManager;

                mPendingintent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getIntent()), PendingIntent.FLAG_UPDATE_CURRENT);
                mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingintent);

                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (requestCode == SHUT_DOWN) {
            if (resultCode == RESULT_OK) {
                aconfig.finishApp(this);
            }
        }
    }

    /**
     * Popup check run from onResume. The background step builds a GET URL for mode 86 and reads
     * the reply as EUC-KR. onPostExecute opens PopUp when the reply's sixth "<>"-separated field
     * is a usable id.
     */
    private class RetriveTweetTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            SQL_DBHandler handler = SQL_DBHandler.open(GuideUnseMain.this);
            // Reloads the device id from the database before encrypting it; if encryption throws,
            // the URL goes out without user_key and regid.
            aconfig.setUserInfoDeviceId(handler);
            handler.close();
            String url = "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=" + 86 + "&market_num=" + aconfig.getMarketNum();
            try {
                String encStr = new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
                url += "&user_key=" + encStr + "&regid=" + aconfig.getRegId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String line = "";
            URL getUrl;

            try {
                getUrl = new URL(url);

                HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();

                try {
                    BufferedInputStream buf = new BufferedInputStream(conn.getInputStream());
                    BufferedReader bufreader = new BufferedReader(new InputStreamReader(buf, "EUC-KR"));

                    String line1 = "";

                    while ((line1 = bufreader.readLine()) != null) {
                        line += line1;
                    }

                    // 마켓 번호가 2이면 마켓에 등록된 버전을 결과 뒤에 붙임
                    String marketVersion = "";
                    // For market number 2, the store version is appended as an extra "<>" field
                    // after the server reply.
                    if (aconfig.getMarketNum() == 2) {
                        MarketVersionChecker mvc = new MarketVersionChecker();
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String packName = packageInfo.packageName;
                            marketVersion = mvc.getMarketVersionFast(packName);
                            line += "<>" + marketVersion;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    conn.disconnect();
                }// end of try -catch

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns "" when the URL, connection or read fails before any line is read.
            return line;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The reply needs at least six fields, and field 5 must be non-empty and not "0"
                // or "-1". For example "a<>b<>c<>d<>e<>17" opens PopUp with noid "17", while an
                // empty reply or a field 5 of "0" opens nothing.
                String aResult[] = result.split("<>");
                if (!"".equals(result) && aResult.length > 5) {
                    if (!"".equals(aResult[5]) && !"0".equals(aResult[5]) && !"-1".equals(aResult[5])) {
                        if(!"".equals(aResult[5])){
                            Intent intent = new Intent(GuideUnseMain.this, PopUp.class);
                            intent.putExtra("noid", aResult[5]);
                            startActivity(intent);
                        }
                    }
                }
                // Closes the activity's shared dbHandler field; exceptions in this step are caught
                // and logged.
                dbHandler.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
