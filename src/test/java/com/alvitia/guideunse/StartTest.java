/*
 * Starts the app the way the launcher does and follows it to the main screen, against a local
 * StubServer whose host the app reads from the system property "guideunse.server". The first test
 * checks several results of the launch: the extras handed to GuideUnseMain, the device id saved in
 * the settings row, the mode=1 request the server recorded, the date label and the page the web
 * view loads. The second test stops the server before launching and checks that the main screen
 * and its page are still reached.
 */
package com.alvitia.guideunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvitia.guideunse.start.AppStart;
import com.alvitia.guideunse.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The start: the launcher intent, GuideUnseIntro asking the server, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherAsksTheServerAndOpensTheMainPage() throws Exception {
		StubServer server = StubServer.start(0);
		// The port is read back from the running server rather than assumed, so the property names
		// the port the server actually listens on.
		System.setProperty("guideunse.server", "localhost:" + server.port());
		// The third value, "no", is expected back as the version_update_chk extra, and "1.5.6" as
		// needLastVersion.
		server.setLatestVersion("1.5.6", 100, "no");
		try {
			Activity main = AppStart.launchToNextScreen();

			assertTrue(main instanceof GuideUnseMain);
			assertEquals("no", main.getIntent().getStringExtra("version_update_chk"));
			assertEquals("1.5.6", main.getIntent().getStringExtra("needLastVersion"));

			// the device id was made and stored in the settings row
			SQL_DBHandler db = SQL_DBHandler.open(RuntimeEnvironment.getApplication());
			// Statement 0 selects the settings row; its column 1 holds the device id.
			Cursor row = db.selectData(AppConfig.getInstance().getSql(null, 0));
			assertTrue(row.moveToNext());
			String deviceId = row.getString(1);
			row.close();
			db.close();
			assertFalse(deviceId.isEmpty());
			assertEquals(deviceId, AppConfig.getInstance().getUserInfoDeviceId());

			String mode1 = server.lastRequest("mode=1&");
			// Only the fixed part of the query is checked here; the user_key value after it is
			// compared with the page's on the last assertion.
			assertTrue(mode1, mode1.startsWith("/guide/?mode=1&market_num=1&version=1.5.6&user_key="));

			Calendar c = Calendar.getInstance();
			String[] days = {"일", "월", "화", "수", "목", "금", "토"};
			// Calendar months count from 0, so one is added; DAY_OF_WEEK runs from 1 for Sunday to
			// 7, so one is subtracted to index the day names, which start at Sunday.
			assertEquals(c.get(Calendar.YEAR) + "년 " + (c.get(Calendar.MONTH) + 1) + "월 " + c.get(Calendar.DAY_OF_MONTH)
					+ "일(" + days[c.get(Calendar.DAY_OF_WEEK) - 1] + ")",
					((TextView) main.findViewById(R.id.bt_right)).getText().toString());

			Uri page = Uri.parse(shadowOf((WebView) main.findViewById(R.id.wv_webview1)).getLastLoadedUrl());
			assertEquals("localhost:" + server.port(), page.getEncodedAuthority());
			assertEquals("/guide/", page.getPath());
			// the page gets the same user_key the server was asked with
			assertEquals(Uri.parse("http://x" + mode1).getQueryParameter("user_key"), page.getQueryParameter("user_key"));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void withTheServerDownTheAppStillReachesTheMainScreen() throws Exception {
		StubServer server = StubServer.start(0);
		// Starting and then stopping a server yields a port that nothing listens on.
		int closedPort = server.port();
		server.stop();
		System.setProperty("guideunse.server", "localhost:" + closedPort);

		Activity main = AppStart.launchToNextScreen();

		assertTrue(main instanceof GuideUnseMain);
		// Even with no answer from the server, the page URL is still built over https with the
		// closed port as host.
		assertTrue(shadowOf((WebView) main.findViewById(R.id.wv_webview1)).getLastLoadedUrl()
				.startsWith("https://localhost:" + closedPort + "/guide/?"));
	}
}
