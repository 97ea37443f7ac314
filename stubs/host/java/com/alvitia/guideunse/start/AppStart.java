package com.alvitia.guideunse.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvitia.guideunse.R;
import com.alvitia.guideunse.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): the app's server stand-in up, then the launcher activity started in its host,
 * Robolectric, through the manifest's launcher intent, until the main screen; prints what it shows.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("guideunse.port", 8580)).logTo(System.out);
		System.setProperty("guideunse.server", "localhost:" + server.port());
		try {
			Activity main = launchToNextScreen();
			System.out.println("screen: " + main.getClass().getSimpleName());
			System.out.println("date: " + ((TextView) main.findViewById(R.id.bt_right)).getText());
			System.out.println("page: " + shadowOf((WebView) main.findViewById(R.id.wv_webview1)).getLastLoadedUrl());
		} finally {
			server.stop();
		}
	}

	/** 매니페스트의 런처 인텐트로 첫 화면을 띄우고, 그 화면이 여는 다음 화면을 띄워서 돌려준다. */
	public static Activity launchToNextScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// 인트로 화면은 1초 뒤 서버에 물어보고 다음 화면을 연다
		Intent next = null;
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(screen).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) throw new IllegalStateException("the intro did not open the next screen");
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}
}
