/*
 * Shows the installed app version beside the latest published version and, when the two differ,
 * turns the download image into a button that opens the market page and closes this screen.
 * onCreate reads the installed version, sizes the sliding panels and starts RetriveTweetTask. That
 * task looks up the latest version off the main thread, through MarketVersionChecker or the app's
 * own server, and onPostExecute shows the result. The same screen carries a sliding settings
 * panel. The toggle methods animate it, disable the page beneath it through
 * enableDisableViewGroup, and use the ll_empty overlay to catch the tap that closes it.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.MarketVersionChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GuideUnseVersionCheck extends AppCompatActivity {
    private final String TAG = GuideUnseVersionCheck.class.getSimpleName();

    ProgressBar progressBar; // 프로그래스바
    SQL_DBHandler dbHandler; // 로컬DB
    EscapeUnescape eu; // 이스케이프, 언이스케이프 처리 객체
    AndroidBridge ab;

    AppConfig aconfig;
    BottomMenuBar bottomMenuBar; // 메뉴바

    /**
     * Request code for starting GuideUnseSetting; onActivityResult reacts only to results carrying
     * this code.
     */
    private final int GO_HOME = 2;

    // 환경설정 아이콘 처리
    private static boolean isLeftExpanded;
    /**
     * Both expansion flags are static, so their state is shared across instances of this activity
     * and outlives each one; each toggle flips its own flag before animating, and onStop closes an
     * open left panel so it is not left set to true.
     */
    public static boolean isRightExpanded;
    /**
     * Set in onCreate to 75% of the screen width, for example 810 px on a 1080 px wide display; it
     * sizes leftMenuPanel and is passed to every expand and close animation.
     */
    private int panelWidth; //사이드메뉴 넓이(px)

    LeftMenuSetting lms; // 환경설정 클래스

    Intent intent;

    boolean mFlag = false;
    int memberCount = 0;
    final Handler handler = new Handler();

    ImageView iv_version2; //다운로드 버튼
    View ic_leftslidemenu;
    LinearLayout slidingPanel;
    LinearLayout leftMenuPanel;


    TextView tv_version2;
    TextView tv_version4;

    /**
     * Filled from the package info in onCreate and stays null if that lookup fails; onPostExecute
     * compares the fetched version against it.
     */
    String currentVersion;
    /**
     * Written by the background task on its worker thread and returned from doInBackground;
     * onPostExecute receives the same value as a parameter that shadows this field.
     */
    String lastVersion;
    String packageName;
    String userKey;

    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_unse_version);

        aconfig = AppConfig.getInstance();

        // 하단 메뉴바 버튼
        bottomMenuBar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
        bottomMenuBar.cmdSetAcitivityFinish(true);
        bottomMenuBar.cmdSetActivityResult(true, GuideUnseVersionCheck.this);
        bottomMenuBar.cmdSetButtonOn(0);

        iv_version2 = (ImageView) findViewById(R.id.iv_version2);
        tv_version2 = (TextView) findViewById(R.id.tv_version2);
        tv_version4 = (TextView) findViewById(R.id.tv_version4);

        // 현재 버전
        try {
            // Flag 0 asks for no extra package data, since only versionName and packageName are
            // needed; packageName is later handed to MarketVersionChecker.
            PackageInfo i= getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = i.versionName;
            packageName = i.packageName;
            tv_version2.setText(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure currentVersion and packageName stay null, so tv_version2 keeps its layout
            // text and a market lookup receives a null package name.
            e.printStackTrace();
        }

        // 환경설정
        // 디스플레이 크기 구하기
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Full display width in pixels, used both for the 75% panel width and as the sliding
        // panel's own width.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //panel 넓이 지정
        panelWidth = (int) (displayMetrics.widthPixels * 0.75);

        ImageView bt_left = (ImageView) findViewById(R.id.bt_left);
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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

        // Started before the panels are sized; onPostExecute runs later on the main thread and
        // writes into tv_version4 and iv_version2, which are already bound above.
        new RetriveTweetTask().execute(null, null, null);

        // left 메뉴
        ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel) ;
        FrameLayout.LayoutParams slidingPanelParams = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        // The sliding panel spans the whole screen, so moving it by 0.75 of its own width equals
        // panelWidth, which is also 75% of the screen.
        slidingPanelParams.width = displayMetrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParams);

        // 왼쪽 환경설정
        leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
        FrameLayout.LayoutParams leftMenuPanelParams = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
        leftMenuPanelParams.width = panelWidth;
        leftMenuPanel.setLayoutParams(leftMenuPanelParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the screen started with GO_HOME is passed on to this screen's caller
        // before finishing, so a chain of screens can close together.
        if(requestCode == GO_HOME){
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // 왼쪽 메뉴 가젯 이벤트 로드
        dbHandler = SQL_DBHandler.open(this); // 로컬 DB
        // A new LeftMenuSetting is built on every resume, with a database handle that is open only
        // for the constructor call and closed on the next line.
        lms = new LeftMenuSetting(GuideUnseVersionCheck.this.ic_leftslidemenu, dbHandler, GuideUnseVersionCheck.this);
        dbHandler.close();
        lms.cmdSetAcitivityFinish(true);
        lms.cmdSetActivityResult(true, GuideUnseVersionCheck.this);

        super.onResume();
    }

    // 환경설정 메뉴 좌측
    void menuLeftSlideAnimationToggle() {
        // Opening makes leftMenuPanel visible and slides the content right by 0.75 of its width;
        // closing reverses those offsets and re-enables the page.
        if (!this.isLeftExpanded) {
            this.isLeftExpanded = true;
            leftMenuPanel.setVisibility(View.VISIBLE);
            // expand the menu
            new ExpandAnimation(slidingPanel,
                    panelWidth, "left",
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            FrameLayout fragment_home_container = (FrameLayout) findViewById(R.id.ll_fragment).getParent();
            // While the panel is open, the page under it is disabled except for bt_left. The
            // full-screen ll_empty overlay is also shown, so a touch on it calls this toggle again
            // to close the panel.
            enableDisableViewGroup(fragment_home_container, false);
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_empty).setEnabled(true);

            findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    menuLeftSlideAnimationToggle();
                    return true;
                }
            });

        } else {
            this.isLeftExpanded = false;
            // reverse the animation
            new CloseAnimation(slidingPanel,
                    panelWidth,
                    Animation.RELATIVE_TO_SELF, 0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            FrameLayout fragment_home_container = (FrameLayout) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(fragment_home_container, true);
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    // 환경설정 메뉴 우측
    public void menuRightSlideAnimationToggle() {
        // Works like the left toggle but with negative offsets, so the content slides left, and it
        // hides leftMenuPanel instead of showing it.
        if (!isRightExpanded) {
            isRightExpanded = true;
            leftMenuPanel.setVisibility(View.GONE);
            // expand the menu
            new ExpandAnimation(slidingPanel,
                    panelWidth, "right",
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            FrameLayout fragment_home_container = (FrameLayout) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(fragment_home_container, false);
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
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
            // reverse the animation
            new CloseAnimation(slidingPanel,
                    panelWidth,
                    Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            FrameLayout fragment_home_container = (FrameLayout) findViewById(R.id.ll_fragment).getParent();
            enableDisableViewGroup(fragment_home_container, true);
            ((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.GONE);
            findViewById(R.id.ll_empty).setEnabled(false);
        }
    }

    // activate, inactivate 해야 하는 페이지
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Walks the view tree depth first and sets enabled on every descendant. A child with id
        // bt_left is skipped together with its subtree, which keeps the panel toggle usable while
        // the page is disabled.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if(view.getId() != R.id.bt_left){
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
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings1:
                aconfig.companyInfoView(this);
                return true;

            case R.id.action_settings2:
                // 이벤트만 제거하고 히스토리는 살림
                startActivityForResult(new Intent(this, GuideUnseSetting.class), GO_HOME);
                setResult(RESULT_OK);
                finish();

                return true;

            case R.id.action_settings3:
                aconfig.finishApp(this);
                return true;
        }

        // Items not handled above: a leaf item only shows its title in a toast and counts as
        // handled, while an item with a submenu returns false so default processing continues.
        if(!item.hasSubMenu()){
            Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
            return true;
        }else{
            return false;
        }

    }

    @Override
    protected void onStop() {
        // 닫혀야 함
        if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다

        // Closing the left panel before stopping keeps its static flag from staying true for the
        // next instance of this screen.
        super.onStop();
    }

    // 백그라운드에서 최신 버전 조회
    private class RetriveTweetTask extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... param) {
            // 백그라운드 처리
            try {
                // Market number 2 reads the version through MarketVersionChecker; every other
                // number asks the app's own server, passing the number in the query string.
                if( aconfig.getMarketNum() == 2 ){ //마켓 API 이용
                    // API를 이용하여 현재 최신버전을 조회한다.
                    MarketVersionChecker marketVersionChecker = new MarketVersionChecker();
                    lastVersion = marketVersionChecker.getMarketVersionFast(packageName); //실제 마켓의 최신버전
                }else{ //그 외 마켓은 자체 서버 값 참조
                    // 최신버전 번호 가져오기
                    String getUrl = "https://" +aconfig.getServerUrl(1)+aconfig.getServerUrl(6)+ "android/version_check_ok.asp?market_num=" + aconfig.getMarketNum();
                    URL url = new URL(getUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                        // The response body is decoded as EUC-KR, and its lines are joined without
                        // separators before splitting.
                        BufferedReader buf = new BufferedReader( new InputStreamReader(bis, "EUC-KR"));
                        String oneLine;
                        String wholeLine = "";
                        while (( oneLine = buf.readLine()) != null ){
                            wholeLine += oneLine;
                        }
                        // 응답은 "<>"로 구분되며 두 번째 값이 최신버전
                        String[] returnArr = wholeLine.split("<>");
                        // For a body such as a<>1.2.3<>b, the split gives a, 1.2.3 and b, and
                        // 1.2.3 is taken. A body without the separator throws
                        // ArrayIndexOutOfBoundsException, which is caught below and leaves
                        // lastVersion unchanged.
                        lastVersion = returnArr[1];
                    } catch  (Exception ex) {
                        ex.printStackTrace();
                    }finally {
                        // Runs on success and on failure, releasing the connection once reading
                        // ends.
                        conn.disconnect();
                    }
                }
            } catch (Exception np) {
                // Catches failures from building the URL, opening the connection or the market
                // lookup; the task then returns whatever lastVersion holds, which is null if it
                // was never set.
                np.printStackTrace();
            }

            return lastVersion;
        }

        @Override
        protected void onPostExecute(final String lastVersion) {
            // 백그라운드 처리가 끝난후 이벤트
            super.onPostExecute(lastVersion);

            try {
                // There are three outcomes. Null shows the installed version as the latest and
                // leaves the button inactive; a different string activates the download button; an
                // equal string changes nothing else. The comparison is exact string equality, so
                // any textual difference, such as 1.10 against 1.1.0, counts as new.
                tv_version4.setText(lastVersion);
                if (lastVersion == null) {
                    tv_version4.setText(tv_version2.getText());
                } else if ( !lastVersion.equals(currentVersion) ){
                    iv_version2.setBackgroundResource(R.drawable.btn_new_version_down_on);
                    iv_version2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market URL index is the market number minus one, so market
                            // number 2 reads entry 1; after opening the link this screen returns
                            // RESULT_OK and closes.
                            intent.setData(Uri.parse(aconfig.getMarketUrl(aconfig.getMarketNum()-1)));
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
