/*
 * Stand-in for the purchase screen of market 1 (the store's in-app billing, which is not rebuilt here: it needs the
 * store's app and the maker's seller account). It takes the product GuideUnsePointCharge sends (PID, pName, pTid,
 * pBpInfo, number), tells the user the purchase was not completed and returns RESULT_CANCELED: nothing is paid.
 */
package com.alvitia.guideunse.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class IAPPopup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unpaid(this);
	}

	static void unpaid(Activity activity) {
		Intent in = activity.getIntent();
		Intent result = new Intent();
		result.putExtra("PID", in.getStringExtra("PID"));
		result.putExtra("pTid", in.getStringExtra("pTid"));
		result.putExtra("pBpInfo", in.getStringExtra("pBpInfo"));
		result.putExtra("number", in.getIntExtra("number", -1));

		Toast.makeText(activity, in.getStringExtra("pName") + " 결제가 완료되지 않아 충전되지 않았습니다.", Toast.LENGTH_LONG).show();
		activity.setResult(RESULT_CANCELED, result);
		activity.finish();
	}
}
