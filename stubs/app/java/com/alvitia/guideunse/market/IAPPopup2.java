/*
 * Stand-in for the purchase screen of market 2 (Google Play billing, which is not rebuilt here: it needs Google's
 * servers and the maker's Play account). Same extras and answer as IAPPopup: not paid, RESULT_CANCELED.
 */
package com.alvitia.guideunse.market;

import android.app.Activity;
import android.os.Bundle;

public class IAPPopup2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAPPopup.unpaid(this);
	}
}
