/*
 * Shows a server page, chosen by the intent's "mode" extra, in a WebView. A hidden background
 * WebView sits beside it, along with a bottom menu bar and a left slide-out menu. onCreate wires
 * the bar, the bridge and both web views, and sizes the panels. onResume rebuilds the left menu
 * from the database each time and hands it to the bridge. The slide menu flips between open and
 * closed by shifting the screen-wide panel, and passes false or true to
 * GuideUnseMain.enableDisableViewGroup for the content area. A GO_HOME result of RESULT_OK from a
 * child screen is passed upward, and this screen then finishes.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.guideunse.anim.CloseAnimation;
import com.alvitia.guideunse.anim.ExpandAnimation;
import com.alvitia.guideunse.util.CustomeWebChromeClient;
import com.alvitia.guideunse.util.CustomeWebView;
import com.alvitia.guideunse.util.CustomeWebViewClient;

/**
 * 서브 페이지 화면: 서버의 페이지(base?mode=..)를 WebView 로 보여준다.
 */
public class GuideUnseSub extends AppCompatActivity {

	/**
	 * The flag is static, so every instance of this screen shares one open/closed flag and it
	 * outlives the screen. onStop resets it by closing the panel.
	 */
	private static boolean isLeftExpanded;

	/**
	 * Request code for child screens. Only this code together with RESULT_OK makes
	 * onActivityResult finish this screen.
	 */
	private final int GO_HOME = 2;

	AppConfig aconfig;
	LeftMenuSetting lms;
	BottomMenuBar bottomMenuBar;
	WebView mWeb;
	WebView wvWebviewBackground;
	AndroidBridge ab;

	SQL_DBHandler dbHandler;
	TextView tv_title;
	ProgressBar progressBar;

	/**
	 * Three quarters of the screen width. It is used both as the left menu's width and as the
	 * slide distance.
	 */
	private int panelWidth;

	View ic_leftslidemenu;
	LinearLayout slidingPanel;
	LinearLayout leftMenuPanel;

	String mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_unse_sub);

		aconfig = AppConfig.getInstance();

		// 하단 메뉴: 다른 화면으로 가면 이 화면은 닫고 결과는 RESULT_OK (홈으로)
		bottomMenuBar = (BottomMenuBar) findViewById(R.id.tl_bottom_menu_bar);
		bottomMenuBar.cmdSetAcitivityFinish(true);
		bottomMenuBar.cmdSetActivityResult(true, this);
		bottomMenuBar.cmdSetButtonOn(0);

		tv_title = (TextView) findViewById(R.id.tv_title);

		progressBar = (ProgressBar) findViewById(R.id.pb1);
		WebView webview = (WebView) findViewById(R.id.wv_webview1);
		webview.setWebChromeClient(new CustomeWebChromeClient(this, this, progressBar));
		webview.setWebViewClient(new CustomeWebViewClient(this, this, progressBar));

		CustomeWebView cw = new CustomeWebView();
		cw.setWebView(webview);
		mWeb = cw.getWebView();

		// 메일 보내기 등 화면에 안 보이는 요청용 웹뷰
		wvWebviewBackground = (WebView) findViewById(R.id.wv_webview_background);
		// Only JavaScript is enabled on the hidden view; no custom clients are set on it.
		wvWebviewBackground.getSettings().setJavaScriptEnabled(true);

		// 좋아요, 즐겨찾기, 메일, 추천, 전화 버튼이 쓰는 웹뷰
		bottomMenuBar.setWebView(mWeb);
		bottomMenuBar.setWvWebviewBackground(wvWebviewBackground);

		// The bridge receives both web views, then the bar and the title view, before the page can
		// reach it as AndroidBridge.
		ab = new AndroidBridge(mWeb, this, this, wvWebviewBackground);
		ab.setBottomMenuBar(bottomMenuBar);
		ab.setTextView(tv_title);
		mWeb.addJavascriptInterface(ab, "AndroidBridge");

		// 보여줄 페이지
		mode = getIntent().getStringExtra("mode");
		mWeb.loadUrl("https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "?mode=" + mode);

		// 좌우 슬라이드 메뉴
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, a screen 1080 pixels wide gives 810.
		panelWidth = (int) ((metrics.widthPixels) * 0.75);

		ImageView bt_left = (ImageView) findViewById(R.id.bt_left);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuLeftSlideAnimationToggle();
			}
		});

		ic_leftslidemenu = findViewById(R.id.ic_leftslidemenu);

		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		// The sliding panel is made full width so that the content keeps its size while the panel
		// is shifted right by panelWidth.
		params.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(params);

		leftMenuPanel = (LinearLayout) findViewById(R.id.leftMenuPanel);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) leftMenuPanel.getLayoutParams();
		params2.width = panelWidth;
		leftMenuPanel.setLayoutParams(params2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 하위 화면에서 홈으로 가라고 하면 이 화면도 닫는다
		if (requestCode == GO_HOME && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// The database is open only while LeftMenuSetting is being built. On every resume a new
		// menu object replaces the old one in the bridge.
		dbHandler = SQL_DBHandler.open(this);
		lms = new LeftMenuSetting(ic_leftslidemenu, dbHandler, this);
		ab.setLeftMenuSetting(lms);
		dbHandler.close();

		lms.cmdSetAcitivityFinish(true);
		lms.cmdSetActivityResult(true, this);

		super.onResume();
	}

	void menuLeftSlideAnimationToggle() {
		if (!isLeftExpanded) {
			isLeftExpanded = true;
			leftMenuPanel.setVisibility(View.VISIBLE);
			// Moves the sliding panel from 0 to 0.75 of its own width. Because the panel is
			// screen-wide, that distance equals panelWidth. The vertical offset stays at 0.
			new ExpandAnimation(slidingPanel, panelWidth, "left", TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);
			GuideUnseMain.enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), false);
			// 빈 곳을 누르면 메뉴가 닫힘
			((LinearLayout) findViewById(R.id.ll_empty)).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_empty).setEnabled(true);
			// Any touch on the empty strip closes the menu, and returning true consumes the touch.
			findViewById(R.id.ll_empty).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					menuLeftSlideAnimationToggle();
					return true;
				}
			});
		} else {
			isLeftExpanded = false;
			new CloseAnimation(slidingPanel, panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.75f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);
			GuideUnseMain.enableDisableViewGroup((FrameLayout) findViewById(R.id.ll_fragment).getParent(), true);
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
		switch (item.getItemId()) {
		case R.id.action_settings1:
			aconfig.companyInfoView(this);
			return true;
		case R.id.action_settings2:
			// This screen sends RESULT_OK to its caller and finishes right after launching the
			// settings screen, instead of staying beneath it.
			startActivityForResult(new Intent(this, GuideUnseSetting.class), GO_HOME);
			setResult(RESULT_OK);
			finish();
			return true;
		case R.id.action_settings3:
			aconfig.finishApp(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 뒤로 버튼: 페이지 이력이 있으면 페이지 뒤로
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		if (isLeftExpanded) menuLeftSlideAnimationToggle();   // 닫힌 것으로 두려면 패널도 닫는다
		super.onStop();
	}
}
