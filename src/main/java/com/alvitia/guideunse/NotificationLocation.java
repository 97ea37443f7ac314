/*
 * Acts as a pass-through screen for a notification tap: it either opens the intro screen with the
 * inputNum extra or hands a server URL to whatever app handles ACTION_VIEW, then finishes itself
 * at once.
 */
package com.alvitia.guideunse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class NotificationLocation extends AppCompatActivity {
	WebView wv1;
	Boolean flag = true;
	AlertDialog.Builder builder;
	AppConfig aconfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_circle_webview);
		aconfig = AppConfig.getInstance();
		Intent intent = getIntent();

		// A missing inputNum2 extra is null, which does not equal "0", so it takes the URL branch.
		if ("0".equals(intent.getStringExtra("inputNum2"))) {
			Intent intent1 = new Intent(NotificationLocation.this, GuideUnseIntro.class);
			intent1.putExtra("inputNum", intent.getStringExtra("inputNum"));
			startActivity(intent1);
		} else {
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setData(Uri.parse("https://"+aconfig.getServerUrl(0) +aconfig.getServerUrl(6) + "?mode=2&inputNum="+intent.getStringExtra("inputNum")+"&market_num=" + aconfig.getMarketNum()));
			startActivity(intent1);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
